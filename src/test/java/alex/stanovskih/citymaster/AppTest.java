package alex.stanovskih.citymaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

import server.StubServer;

/** What the tests share: the server stand-in, the external storage and the user's steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // one folder for the whole run, as FileProvider keeps its roots across tests
    static final Path STORAGE = Path.of(System.getProperty("java.io.tmpdir"), "citymaster-storage");
    static final File PICTURES = STORAGE.resolve("Pictures/citymaster").toFile();

    StubServer server;
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Files.createDirectories(STORAGE.resolve("Pictures"));
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        server = new StubServer(Path.of("stubs/seed.json"));
        db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void tearDown() {
        server.stop();
        File[] files = PICTURES.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    /** The first column of the query's rows, joined by ';'. */
    String rows(String sql, String... args) {
        StringJoiner rows = new StringJoiner(";");
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        c.close();
        return rows.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the screen's own options menu. */
    static void menu(Activity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        idle();
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Signs in through the menu's dialog. */
    static void signIn(MainActivity main, String login, String serverUrl) {
        menu(main, R.id.miAuth);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eLogin)).setText(login);
        ((EditText) dialog.findViewById(R.id.eServer)).setText(serverUrl);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The app signed in as ivanov with the server's orders loaded. */
    MainActivity loaded() {
        MainActivity main = launch();
        signIn(main, "ivanov", server.url());
        menu(main, R.id.miRefreshOrders);
        return main;
    }

    /** A screen of order 101, opened from the list and the order's menu. */
    <T extends Activity> T orderScreen(int itemId, Class<T> screen) {
        MainActivity main = loaded();
        ((ListView) main.findViewById(R.id.lvOrders)).performItemClick(null, 1, 1);
        OrderActivity order = next(main, OrderActivity.class);
        menu(order, itemId);
        return next(order, screen);
    }

    /** Starts the screen that the activity asked for, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
