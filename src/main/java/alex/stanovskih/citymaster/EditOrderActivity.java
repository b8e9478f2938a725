package alex.stanovskih.citymaster;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

/**
 * AddOrderActivity's form filled from one order, passed by its id in the "id" extra. Save updates
 * that order's row; its state, completed and sended flags stay as they were.
 */
public class EditOrderActivity extends AddOrderActivity {
    int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getIntExtra("id", 0);

        Cursor c = database.rawQuery("SELECT * FROM orders WHERE id = ?", new String[]{String.valueOf(orderId)});
        c.moveToFirst();
        int[] fields = {R.id.eAddOrderHouse, R.id.eAddOrderFlat, R.id.eAddOrderCitizen, R.id.eAddOrderPhone, R.id.eAddOrderDescription, R.id.eAddOrderPlanDate};
        String[] columns = {DBHelper.ORDER_HOUSE, DBHelper.ORDER_FLAT, DBHelper.ORDER_CITIZEN, DBHelper.ORDER_PHONE, DBHelper.ORDER_DESCRIPTION, DBHelper.ORDER_PLAN_DATE};
        for (int k = 0; k < fields.length; k++) {
            ((EditText) findViewById(fields[k])).setText(c.getString(c.getColumnIndexOrThrow(columns[k])));
        }
        eStreet.setSelection(position(streetsIds, c.getInt(c.getColumnIndexOrThrow(DBHelper.ORDER_STREET_ID))));
        eWorkSystem.setSelection(position(worksystemsIds, c.getInt(c.getColumnIndexOrThrow(DBHelper.ORDER_WORKSYSTEM_ID))));
        c.close();
    }

    // Spinner position of the id, the first one when the id is not in the dictionary.
    static int position(int[] ids, int id) {
        for (int k = 0; k < ids.length; k++) {
            if (ids[k] == id) {
                return k;
            }
        }
        return 0;
    }

    @Override
    void saveOrder(ContentValues values) {
        database.update(DBHelper.ORDER_TABLE_NAME, values, DBHelper.ORDER_ID + " = ?", new String[]{String.valueOf(orderId)});
    }
}
