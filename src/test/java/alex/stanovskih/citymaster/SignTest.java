/*
 * Draws a three-point stroke on the signature screen and saves it through the menu. It checks that
 * the screen closes with RESULT_OK, that a new non-empty file is recorded as a photo of order 101,
 * and that the photo screen opened with the same intent lists it.
 */
package alex.stanovskih.citymaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The signature screen. */
public class SignTest extends AppTest {

    @Test
    public void aSignatureDrawnAndSavedBecomesAPhotoOfTheOrder() {
        SignActivity screen = orderScreen(R.id.miOpenSign, SignActivity.class);
        int[][] stroke = {{40, 60}, {120, 160}, {220, 90}};
        for (int i = 0; i < stroke.length; i++) {
            // The first point is a press, the last a release and any others are moves; with three
            // points that gives DOWN, MOVE and UP at times 0, 10 and 20.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            screen.drawingView.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, stroke[i][0], stroke[i][1], 0));
        }

        menu(screen, R.id.miSaveSign);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String name = rows("SELECT filename FROM photos WHERE order_id = 101 AND filename <> ?", PhotoTest.SEED_PHOTO);
        assertTrue(new File(PICTURES, name).length() > 0);
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, screen.getIntent()).setup().get();
        assertEquals(name, photos.photos.get(1).filename);
    }
}
