/*
 * Shows a form for a new order, fills the street and work-system spinners from local tables, and
 * inserts the entered data into the orders table on save. onCreate opens one writable database and
 * keeps it in a field. The spinner loads, the save click and saveOrder all use that connection,
 * and onDestroy closes it. Street and work-system names go to the spinners while their ids go to
 * parallel arrays, so a selected position picks the id at the same index. A successful save
 * returns RESULT_OK with a "result" extra of "ok" to the caller and finishes the activity.
 */
package alex.stanovskih.citymaster;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Calendar;

public class AddOrderActivity extends AppCompatActivity {
    SQLiteDatabase database;
    Spinner eStreet;
    Spinner eWorkSystem;
    String serverAdress;
    /**
     * Ids in the same order as the street spinner's names; index k holds the id of the k-th street
     * shown.
     */
    int[] streetsIds;
    /**
     * Ids in the same order as the work-system spinner's names, filled in the same loop step as
     * each name.
     */
    int[] worksystemsIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_order);
        // Edge-to-edge lets content run under the status and navigation bars, so the root view is
        // padded by the system-bar insets to keep the form clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        final EditText eDescription = findViewById(R.id.eAddOrderDescription);
        final EditText eHouse = findViewById(R.id.eAddOrderHouse);
        final EditText eFlat = findViewById(R.id.eAddOrderFlat);
        final EditText eCitizen = findViewById(R.id.eAddOrderCitizen);
        final EditText ePhone = findViewById(R.id.eAddOrderPhone);

        database = (new DBHelper(this)).getWritableDatabase();

        // Reads every street row. Both arrays are sized from the row count, so the loop fills each
        // index exactly once. An empty table gives empty arrays, and because moveToFirst returns
        // false the loop is skipped.
        Cursor cStreets = database.rawQuery("SELECT * from street", null);
        String[] streets = new String[cStreets.getCount()];
        streetsIds = new int[cStreets.getCount()];

        int i = 0;
        if (cStreets.moveToFirst()) {
            do {
                streets[i] = cStreets.getString(cStreets.getColumnIndexOrThrow("name"));
                streetsIds[i] = cStreets.getInt(cStreets.getColumnIndexOrThrow("id"));
                i=i+1;
            } while (cStreets.moveToNext());
        }
        cStreets.close();

        eStreet = findViewById(R.id.eAddOrderStreet);
        ArrayAdapter<String> streetsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, streets);
        streetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eStreet.setAdapter(streetsAdapter);

        // Same pattern as the streets: names for the spinner, ids in a parallel array at matching
        // indexes.
        Cursor cWorkSystem = database.rawQuery("SELECT * from worksystem", null);
        String[] worksystems = new String[cWorkSystem.getCount()];
        worksystemsIds = new int[cWorkSystem.getCount()];

        int j = 0;
        if (cWorkSystem.moveToFirst()) {
            do {
                worksystems[j] = cWorkSystem.getString(cWorkSystem.getColumnIndexOrThrow("name"));
                worksystemsIds[j] = cWorkSystem.getInt(cWorkSystem.getColumnIndexOrThrow("id"));
                j=j+1;
            } while (cWorkSystem.moveToNext());
        }
        cWorkSystem.close();

        eWorkSystem = findViewById(R.id.eAddOrderWorkSystem);
        ArrayAdapter<String> workSystemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, worksystems);
        workSystemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eWorkSystem.setAdapter(workSystemAdapter);

        final EditText ePlanDate = findViewById(R.id.eAddOrderPlanDate);

        ePlanDate.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view)
           {
               // The picker opens on the current date taken from the device calendar.
               final Calendar cldr = Calendar.getInstance();
               int day = cldr.get(Calendar.DAY_OF_MONTH);
               int month = cldr.get(Calendar.MONTH);
               int year = cldr.get(Calendar.YEAR);
               DatePickerDialog picker = new DatePickerDialog(AddOrderActivity.this, new DatePickerDialog.OnDateSetListener() {
                   @Override
                   public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                       // The picker's month is zero-based, so one is added, and single digits are
                       // zero-padded. Picking the fifth day of the third month gives month 2,
                       // which becomes "03", and day "05", so the field reads the chosen year
                       // followed by -03-05.
                       String month_ = String.valueOf(month + 1);
                       String day_ = String.valueOf(dayOfMonth);

                       if (month_.length() == 1) {
                           month_ = "0" + month_;
                       }
                       if (day_.length() == 1) {
                           day_ = "0" + day_;
                       }
                       String selectedDate = String.valueOf(year) + "-" + month_ + "-" + day_;
                       ePlanDate.setText(selectedDate);
                   }
               }, year, month, day);
               picker.show();
           }
        });

        Button bSave = findViewById(R.id.bAddOrderSave);

        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the house number and description are required, and they are checked in that
                // order. When both are empty, only the house message appears and nothing is saved.
                if (eHouse.getText().toString().equals("")) {
                    Toast.makeText(getBaseContext(), "Не указан Номер дома", Toast.LENGTH_SHORT).show();
                } else {
                    if (eDescription.getText().toString().equals("")) {
                        Toast.makeText(getBaseContext(), "Не указано Содержание", Toast.LENGTH_SHORT).show();
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(DBHelper.ORDER_DESCRIPTION, eDescription.getText().toString());
                        values.put(DBHelper.ORDER_HOUSE, eHouse.getText().toString());
                        values.put(DBHelper.ORDER_FLAT, eFlat.getText().toString());
                        values.put(DBHelper.ORDER_CITIZEN, eCitizen.getText().toString());
                        values.put(DBHelper.ORDER_PHONE, ePhone.getText().toString());
                        values.put(DBHelper.ORDER_PLAN_DATE, ePlanDate.getText().toString());
                        // The spinner position indexes the id array built alongside its names; for
                        // example, position 2 stores the id of the third street row read.
                        values.put(DBHelper.ORDER_STREET_ID, streetsIds[eStreet.getSelectedItemPosition()]);
                        values.put(DBHelper.ORDER_WORKSYSTEM_ID, worksystemsIds[eWorkSystem.getSelectedItemPosition()]);

                        // The row is written before the result is set and the activity finishes,
                        // so the caller gets RESULT_OK only after the insert call.
                        saveOrder(values);
                        Intent intent = new Intent();
                        intent.putExtra("result", "ok");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Closes the connection opened in onCreate before the activity goes away.
        database.close();
        super.onDestroy();
    }

    /**
     * Stores the form's values as a new order; EditOrderActivity updates its order instead.
     */
    void saveOrder(ContentValues values) {
        // The new id is the current largest order id plus 20000. If the highest id is 37, the new
        // order gets 20037, and a later save reading that maximum would get 40037.
        Cursor cId = database.rawQuery("SELECT max(id) from orders", null);
        cId.moveToFirst();
        values.put(DBHelper.ORDER_ID, cId.getInt(0) + 20000);
        // Besides the form values, each new order gets completed 0, sended -1 and state_id
        // "accepted".
        values.put(DBHelper.ORDER_COMPLETED, 0);
        values.put(DBHelper.ORDER_SENDED, -1);
        values.put(DBHelper.ORDER_STATE_ID, "accepted");
        database.insert(DBHelper.ORDER_TABLE_NAME, null, values);
        cId.close();
    }
}
