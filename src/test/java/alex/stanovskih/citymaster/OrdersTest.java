/*
 * Robolectric tests for the order list screen, driven through the app's own menus and dialogs on
 * top of AppTest. Each test starts from loaded(), which signs in and pulls orders 101 and 102 from
 * the test server. A test then acts on the list, the plan-date filter, the add form or the edit
 * form, and checks both the visible rows and the stored orders row through rows(). Screens are
 * chained with next(), and back() hands a finished screen's result to its caller so the list can
 * update.
 */
package alex.stanovskih.citymaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order list, its plan-date filter, and adding, completing and editing an order. */
public class OrdersTest extends AppTest {

    /**
     * getView with a null convertView builds a fresh row view for the position each time, with no
     * layout pass.
     */
    static View row(MainActivity main, int position) {
        ListView lvOrders = main.findViewById(R.id.lvOrders);
        return lvOrders.getAdapter().getView(position, null, lvOrders);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Ids in the list's display order, separated by spaces.
     */
    static String ids(MainActivity main) {
        StringBuilder ids = new StringBuilder();
        for (Order order : main.orders) {
            ids.append(order.id).append(' ');
        }
        return ids.toString().trim();
    }

    /** Taps the date field and picks the day in the date picker. */
    static void pickDate(View field, int year, int month, int day) {
        // Tapping the field opens a DatePickerDialog, which is taken as the latest dialog.
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2026, 11, 17 is 17 December 2026 and gives "2026-12-17".
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void launchListsLocalOrdersWithTextsAndMarkers() {
        loaded();
        // The flags are changed straight in the database after loading, so the fresh launch must
        // take its markers from local data.
        db.execSQL("UPDATE orders SET completed = 1, sended = 1 WHERE id = 101");

        // A second MainActivity lists the stored orders without another refresh.
        MainActivity main = launch();

        // Order 102 is listed before 101.
        assertEquals("102 101", ids(main));
        View done = row(main, 1);
        assertEquals("101(А-101)", text(done, R.id.tvOrderId));
        assertEquals("ул. Ленина, д.5 кв.12", text(done, R.id.tvAddress));
        assertEquals(" В работе ", text(done, R.id.tvStatus));
        assertEquals(Color.parseColor("#FB8C00"), ((TextView) done.findViewById(R.id.tvStatus)).getCurrentTextColor());
        assertEquals("Течь под раковиной", text(done, R.id.tvDescription));
        assertEquals("дата: 2026-12-10 / план: 2026-12-17, в течении", text(done, R.id.tvOrdersDates));
        // The photo count of 1 is the photo the server seeds for order 101.
        assertEquals("1", text(done, R.id.tvOrderPhotoCount));
        assertEquals("Исп.: Иванов И.И.", text(done, R.id.tvEmployeeText));
        assertEquals(View.VISIBLE, done.findViewById(R.id.ivPointStatus).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.ivPointSended).getVisibility());
        // The added-locally marker stays hidden for orders that came from the server.
        assertEquals(View.INVISIBLE, done.findViewById(R.id.ivAddOrder).getVisibility());
        View open = row(main, 0);
        assertEquals(View.INVISIBLE, open.findViewById(R.id.ivPointStatus).getVisibility());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.ivPointSended).getVisibility());
    }

    @Test
    public void planDateFilterListsThatDayAndClearListsAll() {
        MainActivity main = loaded();

        pickDate(main.findViewById(R.id.eFilterPlanDate), 2026, 11, 17);
        assertEquals("2026-12-17", ((EditText) main.findViewById(R.id.eFilterPlanDate)).getText().toString());
        // With the filter set, only the order planned for that day is listed.
        assertEquals("101", ids(main));

        main.findViewById(R.id.bClearPlanDate).performClick();
        // Clearing the filter lists both orders again.
        assertEquals("102 101", ids(main));
    }

    @Test
    public void addOrderChecksHouseThenDescriptionAndStoresANewOrder() {
        MainActivity main = loaded();
        menu(main, R.id.miAddOrder);
        AddOrderActivity add = next(main, AddOrderActivity.class);
        View save = add.findViewById(R.id.bAddOrderSave);

        ((EditText) add.findViewById(R.id.eAddOrderDescription)).setText("Новая течь");
        // The house is checked first: with a description but no house, the house message is shown.
        save.performClick();
        assertEquals("Не указан Номер дома", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.eAddOrderHouse)).setText("9");
        ((EditText) add.findViewById(R.id.eAddOrderDescription)).setText("");
        save.performClick();
        // With the house filled and the description blank, the description message is shown
        // instead.
        assertEquals("Не указано Содержание", ShadowToast.getTextOfLatestToast());
        // A failed check keeps the form open.
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.eAddOrderDescription)).setText("Новая течь");
        ((EditText) add.findViewById(R.id.eAddOrderFlat)).setText("4");
        ((Spinner) add.findViewById(R.id.eAddOrderStreet)).setSelection(1);
        ((Spinner) add.findViewById(R.id.eAddOrderWorkSystem)).setSelection(1);
        // Month 11 is December, so the plan date becomes 2026-12-18.
        pickDate(add.findViewById(R.id.eAddOrderPlanDate), 2026, 11, 18);
        save.performClick();
        assertTrue(add.isFinishing());
        // The add screen's result goes back to the list, which then shows the new order.
        back(add, main);

        // The new order gets id 20102 and is listed first.
        assertEquals("20102 102 101", ids(main));
        // Only a locally added order shows this marker.
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.ivAddOrder).getVisibility());
        // The stored row has sended -1, completed 0 and state accepted; spinner position 1 is
        // stored as id 2 for both street and work system, followed by house 9, flat 4 and the
        // picked plan date.
        assertEquals("-1|0|accepted|2|2|9|4|2026-12-18", rows("SELECT sended || '|' || completed || '|' || state_id || '|' || street_id || '|' "
                + "|| worksystem_id || '|' || house || '|' || flat || '|' || plan_date FROM orders WHERE id = 20102"));
    }

    @Test
    public void completingAnOrderStoresItUnsentAndMarksTheRow() {
        MainActivity main = loaded();
        ListView lvOrders = main.findViewById(R.id.lvOrders);
        // Position 1 is order 101.
        lvOrders.performItemClick(row(main, 1), 1, 1);
        OrderActivity order = next(main, OrderActivity.class);
        assertEquals("101(А-101)", text(order.getWindow().getDecorView(), R.id.tvOrderActivityNumber));
        assertEquals("ул. Ленина д. 5 кв. 12", text(order.getWindow().getDecorView(), R.id.tvOrderActivityAddress));

        ((Switch) order.findViewById(R.id.swOrderActivityCompleted)).setChecked(true);
        ((EditText) order.findViewById(R.id.etOrderActivityFactDescription)).setText("Заменена прокладка");
        order.findViewById(R.id.bOrderActivitySave).performClick();
        assertTrue(order.isFinishing());
        back(order, main);

        // Completing sets completed to 1 and sended to 0, so the order is stored as unsent.
        assertEquals("1|0|Заменена прокладка", rows("SELECT completed || '|' || sended || '|' || fact_description FROM orders WHERE id = 101"));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.ivPointStatus).getVisibility());
    }

    @Test
    public void editShowsTheOrderSavesChangesAndRefusesAnEmptyHouse() {
        MainActivity main = loaded();
        ((ListView) main.findViewById(R.id.lvOrders)).performItemClick(row(main, 0), 0, 0);
        OrderActivity order = next(main, OrderActivity.class);
        order.findViewById(R.id.bEditOrder).performClick();
        EditOrderActivity edit = next(order, EditOrderActivity.class);
        EditText house = edit.findViewById(R.id.eAddOrderHouse);
        Spinner street = edit.findViewById(R.id.eAddOrderStreet);
        assertEquals("14", house.getText().toString());
        assertEquals("Не греет батарея", ((EditText) edit.findViewById(R.id.eAddOrderDescription)).getText().toString());
        // The plan-date field shows the stored text as is, including its ", до" suffix.
        assertEquals("2026-12-20, до", ((EditText) edit.findViewById(R.id.eAddOrderPlanDate)).getText().toString());
        assertEquals("ул. Мира", street.getSelectedItem());

        house.setText("");
        edit.findViewById(R.id.bAddOrderSave).performClick();
        assertEquals("Не указан Номер дома", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the stored house unchanged.
        assertEquals("14", rows("SELECT house FROM orders WHERE id = 102"));

        house.setText("16");
        street.setSelection(0);
        ((Spinner) edit.findViewById(R.id.eAddOrderWorkSystem)).setSelection(1);
        edit.findViewById(R.id.bAddOrderSave).performClick();
        assertTrue(edit.isFinishing());
        // Street position 0 is stored as id 1 and work-system position 1 as id 2; state, completed
        // and sended keep their earlier values.
        assertEquals("16|1|2|accepted|0|0", rows("SELECT house || '|' || street_id || '|' || worksystem_id || '|' || state_id || '|' "
                + "|| completed || '|' || sended FROM orders WHERE id = 102"));
    }
}
