/*
 * Robolectric tests for the photos screen of order 101, opened through the app's menus via
 * AppTest. They cover the camera path (permission request, cancelled and taken shots, and a shot
 * that arrives after the activity is recreated), the gallery path (a picked content: Uri resolved
 * through the Picker provider and copied into PICTURES), the comment dialog, and opening a photo
 * either from the local file or from the server. Results are checked against the photos table
 * through count() and against the listed rows.
 */
package alex.stanovskih.citymaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The photos screen: camera, gallery, comments and opening a photo. */
public class PhotoTest extends AppTest {
    /**
     * The photo the server seeds for order 101; it has no local file until a test writes one.
     */
    static final String SEED_PHOTO = "101_1765900000000.jpg";

    /** The document picker's side: a content provider that knows where the picked image lies. */
    public static class Picker extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric, so the test sets the
         * path before the query runs.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A one-row cursor with only the _data column, which is what
            // FileHelper.getRealPathFromURI reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    PhotoActivity photos() {
        return orderScreen(R.id.miOpenFotoActivity, PhotoActivity.class);
    }

    View row(PhotoActivity screen, int position) {
        ListView lvPhotos = screen.findViewById(R.id.lvPhotos);
        return lvPhotos.getAdapter().getView(position, null, lvPhotos);
    }

    /**
     * The where text is joined into the SQL, while the value is bound as its single argument.
     */
    String count(String where, String value) {
        return rows("SELECT count(*) FROM photos WHERE order_id = 101 AND " + where, value);
    }

    @Test
    public void cameraAsksForItsPermissionAndAddsOnlyATakenShot() throws Exception {
        PhotoActivity screen = photos();
        menu(screen, R.id.miPhotoFromCamera);
        // Without the permission, the first tap only requests CAMERA.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the same item starts the capture.
        menu(screen, R.id.miPhotoFromCamera);
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        String name = shot.intent.getStringExtra("tempFile");
        // The shot is named from the order id, an underscore and a number, plus .jpg.
        assertTrue(name, name.matches("101_\\d+\\.jpg"));
        assertEquals("content://alex.stanovskih.citymaster.fileprovider/citymaster/" + name,
                shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        // A cancelled shot adds no row.
        assertEquals("0", count("filename = ?", name));

        // The file is written where the camera would have saved it; RESULT_OK then adds a row and
        // a second entry after the seeded photo.
        Files.write(new File(PICTURES, name).toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("1", count("filename = ?", name));
        assertEquals(2, screen.photos.size());
        assertEquals(name, OrdersTest.text(row(screen, 1), R.id.tvPhotoFileName));
    }

    @Test
    public void aShotStillLandsWhenTheScreenWasRecreatedMeanwhile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A separate controller on the same intent makes it possible to recreate this activity.
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, photos().getIntent()).setup();
        menu(controller.get(), R.id.miPhotoFromCamera);
        ShadowActivity.IntentForResult shot = shadowOf(controller.get()).getNextStartedActivityForResult();

        // recreate replaces the activity instance, and the result is delivered to the new one.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The row still appears under the name from the capture intent, even though no file was
        // written in this test.
        assertEquals("1", count("filename = ?", shot.intent.getStringExtra("tempFile")));
    }

    @Test
    public void galleryCopiesThePickedImageIntoPicturesAndListsIt() throws Exception {
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{4, 5, 6});
        Picker.path = picked.getPath();
        Robolectric.setupContentProvider(Picker.class, "media");
        PhotoActivity screen = photos();

        menu(screen, R.id.miPhotoFromGallery);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));

        // The copied image is listed second, under a name chosen by the app.
        String name = screen.photos.get(1).filename;
        // The copy in PICTURES has exactly the picked file's bytes.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(PICTURES, name).toPath()));
        assertEquals("1", count("filename = ?", name));
    }

    @Test
    public void aFileUriIsItsOwnPath() {
        // A file: Uri needs no lookup; its path is returned directly.
        assertEquals("/sdcard/a.jpg", FileHelper.getRealPathFromURI(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a.jpg")));
    }

    @Test
    public void commentDialogStoresTheTextOnOkAndNothingOnCancel() {
        PhotoActivity screen = photos();
        View row = row(screen, 0);

        row.findViewById(R.id.bPhotoActivityAddComment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("не то");
        // The negative button stores nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("0", count("comment = ?", "не то"));

        row.findViewById(R.id.bPhotoActivityAddComment).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Счётчик до замены");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button stores the text on the seeded photo's row.
        assertEquals("1", count("comment = 'Счётчик до замены' AND filename = ?", SEED_PHOTO));
    }

    @Test
    public void tapOpensTheLocalFileOrElseTheServersCopy() throws Exception {
        PhotoActivity screen = photos();

        row(screen, 0).findViewById(R.id.ivPhoto).performClick();
        // With no local file, the tap opens the server's copy at /media/fotos/ followed by the
        // file name.
        assertEquals(server.url() + "/media/fotos/" + SEED_PHOTO, shadowOf(screen).getNextStartedActivity().getData().toString());

        // mkdirs is needed because tearDown deletes only the files, and the folder may not exist
        // yet in this run.
        PICTURES.mkdirs();
        Files.write(new File(PICTURES, SEED_PHOTO).toPath(), new byte[]{1});
        row(screen, 0).findViewById(R.id.ivPhoto).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Once the local file exists, it is opened through the FileProvider content Uri instead.
        assertEquals("content://alex.stanovskih.citymaster.fileprovider/citymaster/" + SEED_PHOTO, view.getData().toString());
    }
}
