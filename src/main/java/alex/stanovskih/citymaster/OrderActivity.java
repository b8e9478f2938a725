/*
 * Shows one order from the local database and lets the user mark it completed and write a fact
 * description. onCreate opens a writable database, kept until onDestroy, and loads the order whose
 * id arrives in the "id" extra. It then fills the views and wires the Save and Edit buttons. Save
 * writes to the orders row, returns RESULT_OK to the caller and finishes. The menu items and Edit
 * launch related screens with the same id under request code 1000.
 */
package alex.stanovskih.citymaster;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class OrderActivity extends AppCompatActivity {
    int orderId;
    Order order;
    SQLiteDatabase database;
    Switch swCompleted;
    Switch swSended;
    Menu optionsMenu;

    /**
     * Treats both null and the literal text "null" as empty. For example, isNull("null") and
     * isNull(null) both return "", while isNull("x") returns "x".
     */
    public static String isNull(String data){
        if (data == null) {
            return "";
        } else if (data.equals("null")) {
            return "";
        }
        return data;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.order_menu, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch passes the order id as extra "id" and uses request code 1000. An unmatched
        // item returns false so the framework keeps handling it.
        if(item.getItemId() == R.id.miOpenFotoActivity){
            Intent intentOrder = new Intent(getBaseContext(), PhotoActivity.class);
            intentOrder.putExtra("id", orderId);
            startActivityForResult(intentOrder, 1000);
            return true;
        }
        if(item.getItemId() == R.id.miOpenCheckListActivity){
            Intent intentOrder = new Intent(getBaseContext(), CheckListActivity.class);
            intentOrder.putExtra("id", orderId);
            startActivityForResult(intentOrder, 1000);
            return true;
        }
        if(item.getItemId() == R.id.miOpenReadings){
            Intent intentOrder = new Intent(getBaseContext(), ReadingActivity.class);
            intentOrder.putExtra("id", orderId);
            startActivityForResult(intentOrder, 1000);
            return true;
        }
        if(item.getItemId() == R.id.miOpenSign){
            Intent intentOrder = new Intent(getBaseContext(), SignActivity.class);
            intentOrder.putExtra("id", orderId);
            startActivityForResult(intentOrder, 1000);
            return true;
        }
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_order);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        database = new DBHelper(this).getWritableDatabase(); // открываем базу данных для записи

        // Defaults to 0 when the extra is absent. The query below then finds a row only if an
        // order with id 0 exists.
        orderId = getIntent().getIntExtra("id", 0);

        // Aliases make the column names match what Order(Cursor) requires. worksystem_name and
        // photo_count are filled with the constants '' and 0, and the remaining required columns,
        // such as employee_text, must come from orders.*. The left joins keep the order even when
        // its street or state row is missing, leaving those names null.
        Cursor c = database.rawQuery(
                "SELECT street.name as street_name, states.statecolor as state_color, states.name as state_name, '' as worksystem_name, 0 as photo_count, orders.* " +
                        "FROM orders " +
                        "LEFT JOIN street ON orders.street_id = street.id " +
                        "LEFT JOIN states ON orders.state_id = states.id " +
                        "WHERE orders.id = " + String.valueOf(orderId), null);
        // Order(c) reads the current row, so the cursor is moved onto the first result before
        // construction and closed only after it.
        c.moveToFirst();

        order = new Order(c);
        c.close();

        TextView tvOrderNumber = findViewById(R.id.tvOrderActivityNumber);
        // Shows the id followed by the number in parentheses. For example, id 42 with number "A-7"
        // gives "42(A-7)".
        tvOrderNumber.setText(String.valueOf(order.id) + "(" + order.number + ")");

        TextView tvOrderAddress = findViewById(R.id.tvOrderActivityAddress);
        tvOrderAddress.setText(order.street_name + " д. " + order.house + " кв. " + order.flat);

        TextView tvOrderDescr = findViewById(R.id.tvOrderActivityDescr);
        tvOrderDescr.setText(order.description);

        TextView tvCitizen = findViewById(R.id.tvOrderActivityCitizen);
        tvCitizen.setText(order.citizen);

        TextView tvPhone = findViewById(R.id.tvOrderActivityPhone);
        tvPhone.setText(order.phone);

        TextView tvPlanDate = findViewById(R.id.tvOrderActivityPlanDate);
        // Both dates pass through isNull, so a missing side shows blank. If both are null, the
        // text is " / ".
        tvPlanDate.setText(isNull(order.order_date) + " / " + isNull(order.plan_date));

        EditText etFactDescription = findViewById(R.id.etOrderActivityFactDescription);
        etFactDescription.setText(isNull(order.fact_description));

        swCompleted = findViewById(R.id.swOrderActivityCompleted);
        // The switch is set only when completed is exactly 1. Any other value leaves the state the
        // layout gives it.
        if(order.completed == 1){
            swCompleted.setChecked(true);
        }

        Button bSave = findViewById(R.id.bOrderActivitySave);
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();

                // The switch is stored as 1 or 0. sended is reset to 0, so OrderAdapter, which
                // shows its sent marker only for sended == 1, hides that marker for this order
                // afterwards.
                values.put("completed", (swCompleted.isChecked()) ? 1: 0);
                values.put("fact_description", etFactDescription.getText().toString());
                values.put("sended", 0);

                // The id is bound as a parameter, so exactly the rows with this order id are
                // updated.
                database.update("orders", values, "id = ?",
                        new String[]{String.valueOf(orderId)});


                // The caller receives RESULT_OK with "result" set to "ok" only through Save;
                // leaving by Back sets no result here.
                Intent intent = new Intent();
                intent.putExtra("result", "ok");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Button bEdit = findViewById(R.id.bEditOrder);
        bEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentOrder = new Intent(getBaseContext(), EditOrderActivity.class);
                intentOrder.putExtra("id", orderId);
                startActivityForResult(intentOrder, 1000);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Closes the connection opened in onCreate, which the Save listener also uses.
        database.close();
        super.onDestroy();
    }
}
