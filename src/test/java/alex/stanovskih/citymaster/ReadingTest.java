/*
 * Opens the readings screen of an order and checks that the first list row shows reading 501 as
 * seeded. It then types new values into that row and checks they reach the readings table exactly
 * as typed. The same row view is rebound to the second reading, as a scrolling list reuses it.
 * Finally, order 101 is marked completed, orders are refreshed, and the server's stored orders
 * must carry the typed values.
 */
package alex.stanovskih.citymaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.net.URL;

/** The meter readings screen. */
public class ReadingTest extends AppTest {

    @Test
    public void readingsShowAndNewValuesAreStoredAsTypedAndSent() throws Exception {
        ReadingActivity screen = orderScreen(R.id.miOpenReadings, ReadingActivity.class);
        ListView lvReading = screen.findViewById(R.id.lvReading);
        View row = lvReading.getChildAt(0);
        assertEquals("12345", OrdersTest.text(row, R.id.tvReadingNumber));
        assertEquals("СВК-15", OrdersTest.text(row, R.id.tvReadingModel));
        assertEquals("ХВС", OrdersTest.text(row, R.id.tvReadingResource));
        assertEquals("2026-11", OrdersTest.text(row, R.id.tvReadingPeriod));
        assertEquals("120.5", OrdersTest.text(row, R.id.tvReadingValue1));
        assertEquals("0", OrdersTest.text(row, R.id.tvReadingValue2));

        ((EditText) row.findViewById(R.id.eReadingNew1)).setText("130.5");
        ((EditText) row.findViewById(R.id.eReadingNew2)).setText("2");
        // Joining both columns with '|' checks both typed values of reading 501 in one assertion,
        // with no save step between typing and the query.
        assertEquals("130.5|2", rows("SELECT new_value1 || '|' || new_value2 FROM readings WHERE id = 501"));

        // scrolled, the row shows the next reading: filling and typing into it leaves the first one
        lvReading.getAdapter().getView(1, row, lvReading);
        ((EditText) row.findViewById(R.id.eReadingNew1)).setText("46");
        assertEquals("130.5|2", rows("SELECT new_value1 || '|' || new_value2 FROM readings WHERE id = 501"));
        assertEquals("46", rows("SELECT new_value1 FROM readings WHERE id = 502"));

        // A completed order with sended = 0 is one the refresh has to upload, so the typed
        // readings travel with it.
        db.execSQL("UPDATE orders SET completed = 1, sended = 0 WHERE id = 101");
        menu(launch(), R.id.miRefreshOrders);
        String orders = new String(new URL(server.url() + "/mobile/ordersapp?userid=7").openStream().readAllBytes(), "UTF-8");
        assertTrue(orders, orders.contains("\"new_value1\":\"130.5\",\"new_value2\":\"2\""));
    }
}
