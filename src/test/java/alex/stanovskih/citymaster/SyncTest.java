/*
 * Drives the app against the stub server. Signing in stores the server, user id and login and
 * loads the dictionaries. A wrong login, an unreachable server or a malformed dictionary reply
 * each end in an error toast without storing the failed result. Refreshing orders needs a sign-in;
 * it uploads completed and new orders with their checklist values, readings and photos, then keeps
 * the server's orders, optionally only those of one plan date.
 */
package alex.stanovskih.citymaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import server.StubServer;

/** Sign-in, dictionaries and the order sync with the server. */
public class SyncTest extends AppTest {

    @Test
    public void signInStoresTheUserAndLoadsDictionaries() {
        MainActivity main = launch();
        signIn(main, "ivanov", server.url());

        // The settings row with id 1 holds the address typed as server, the id 7 the stub answered
        // for the login, and the login itself.
        assertEquals(server.url() + "|7|ivanov", rows("SELECT server || '|' || userid || '|' || userlogin FROM settings WHERE id = 1"));
        assertEquals("справочники УСПЕШНО обновлены", ShadowToast.getTextOfLatestToast());
        assertEquals("ул. Ленина;ул. Мира", rows("SELECT name FROM street"));
        assertEquals("Водоснабжение;Отопление", rows("SELECT name FROM worksystem"));

        // the dialog offers the stored login and server again, and OK signs the same user in
        menu(main, R.id.miAuth);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("ivanov", ((EditText) again.findViewById(R.id.eLogin)).getText().toString());
        // Emptying the streets before pressing OK means the later check can only pass if the
        // second sign-in loads the dictionaries again.
        db.execSQL("DELETE FROM street");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ул. Ленина;ул. Мира", rows("SELECT name FROM street"));
    }

    @Test
    public void signInRefusesAnUnknownLoginAndReportsAServerThatIsNotThere() throws Exception {
        MainActivity main = launch();
        signIn(main, "nobody", server.url());
        assertEquals("Неверный логин", ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Port 0 makes the system pick a free port; the socket is closed when the try ends, so
        // nothing listens there and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        signIn(main, "ivanov", "http://127.0.0.1:" + closedPort);
        assertEquals("Нет интернета или проблемы с сервером", ShadowToast.getTextOfLatestToast());
        assertEquals("0", rows("SELECT userid FROM settings WHERE id = 1"));
    }

    @Test
    public void refreshDictionariesReplacesTheOldOnesOrNoneOnABadReply() throws Exception {
        MainActivity main = launch();
        signIn(main, "ivanov", server.url());
        // A street the server does not list and an empty states table make the refresh show
        // whether it removes old rows as well as adding missing ones.
        db.execSQL("INSERT INTO street (id, name) VALUES (99, 'ул. Старая')");
        db.execSQL("DELETE FROM states");

        menu(main, R.id.refresh_dict1);

        assertEquals("ул. Ленина;ул. Мира", rows("SELECT name FROM street"));
        assertEquals("accepted|0;work|0;done|1", rows("SELECT id || '|' || " + DBHelper.STATE_COMPLETED + " FROM states"));

        // a reply whose second street has no name changes no dictionary and is not reported as done
        JSONObject seed = new JSONObject(Files.readString(Path.of("stubs/seed.json")));
        // The stub serves whatever JSON it holds, so the second street without a name reaches the
        // app as is; a second stub on its own port serves this copy.
        seed.getJSONArray("streets").getJSONObject(1).remove("name");
        Path broken = Files.writeString(Files.createTempFile("seed", ".json"), seed.toString());
        StubServer older = new StubServer(broken);
        signIn(main, "ivanov", older.url());
        older.stop();
        assertEquals("Нет интернета или проблемы с сервером", ShadowToast.getTextOfLatestToast());
        // The first street in the bad reply was valid, yet the table still holds the earlier
        // names, so none of the reply was stored.
        assertEquals("ул. Ленина;ул. Мира", rows("SELECT name FROM street"));
        assertEquals("accepted|0;work|0;done|1", rows("SELECT id || '|' || " + DBHelper.STATE_COMPLETED + " FROM states"));
    }

    @Test
    public void refreshOrdersNeedsASignIn() {
        MainActivity main = launch();
        menu(main, R.id.miRefreshOrders);
        assertEquals("Нет АВТОРИЗАЦИИ", ShadowToast.getTextOfLatestToast());
        assertEquals("0", rows("SELECT count(*) FROM orders"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refreshOrdersSendsCompletedAndNewOrdersThenStoresTheServersOrders() throws Exception {
        MainActivity main = loaded();
        assertEquals("1001;1002;1003;1004;1005", rows("SELECT id FROM checklist WHERE order_id = 101 ORDER BY pos"));
        assertEquals("12345|120.5;67890|45.2", rows("SELECT number || '|' || value1 FROM readings WHERE order_id = 101 ORDER BY id"));
        assertEquals("101_1765900000000.jpg", rows("SELECT filename FROM photos WHERE order_id = 101"));

        db.execSQL("UPDATE orders SET completed = 1, sended = 0, fact_description = 'Готово' WHERE id = 101");
        db.execSQL("UPDATE checklist SET value = 'да' WHERE id = 1003");
        db.execSQL("UPDATE readings SET new_value1 = '130' WHERE id = 501");
        // Id 20102 is unknown to the stub, so its orderUpdate creates a new order numbered from
        // one past the highest seeded id and answers that id.
        db.execSQL("INSERT INTO orders (id, completed, sended, state_id, street_id, house, flat, description, plan_date, worksystem_id) "
                + "VALUES (20102, 0, -1, 'accepted', 2, '1', '2', 'Новая', '2026-12-18', 1)");
        PICTURES.mkdirs();
        // NATIVE graphics mode lets the bitmap be encoded to real JPEG bytes here and decoded
        // again when the width is checked at the end.
        Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(PICTURES, "20102_1.jpg"))) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        db.execSQL("INSERT INTO photos (order_id, filename) VALUES (20102, '20102_1.jpg')");

        menu(main, R.id.miRefreshOrders);

        // Order 101 comes back marked sent, 102 arrives from the server with sended 0, and the
        // local row 20102 is gone, replaced by 104 under the id the server answered.
        assertEquals("104|1;102|0;101|1", rows("SELECT id || '|' || sended FROM orders ORDER BY id DESC"));
        assertEquals("104", rows("SELECT order_id FROM photos WHERE filename = '20102_1.jpg'"));
        assertEquals("104 102 101", OrdersTest.ids(main));
        String sent = new String(new URL(server.url() + "/mobile/ordersapp?userid=7")
                .openStream().readAllBytes(), "UTF-8");
        assertTrue(sent, sent.contains("\"fact_description\":\"Готово\"") && sent.contains("\"value\":\"да\"")
                && sent.contains("\"new_value1\":\"130\"") && sent.contains("\"description\":\"Новая\""));
        HttpURLConnection photo = (HttpURLConnection) new URL(server.url() + "/media/fotos/20102_1.jpg").openConnection();
        assertEquals("image/jpeg", photo.getContentType());
        assertEquals(4, BitmapFactory.decodeStream(photo.getInputStream()).getWidth());
    }

    @Test
    public void refreshOrdersWithAPlanDateBringsOnlyThatDay() {
        MainActivity main = launch();
        signIn(main, "ivanov", server.url());
        OrdersTest.pickDate(main.findViewById(R.id.eFilterPlanDate), 2026, 11, 20);

        menu(main, R.id.miRefreshOrders);

        // The stub keeps a user's order only when its plan_date starts with the plandate
        // parameter, so the picked day leaves order 102 alone.
        assertEquals("102", rows("SELECT id FROM orders"));
    }
}
