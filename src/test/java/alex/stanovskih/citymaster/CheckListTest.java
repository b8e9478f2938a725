/*
 * Robolectric tests that open order 101's checklist through the app's own list and menus
 * (AppTest.orderScreen) and check the row order, heading rows, choice lists, saving a value on
 * focus loss and the photo button. The h1200dp qualifier gives a screen tall enough to lay out all
 * five rows, because row() reads laid-out children.
 */
package alex.stanovskih.citymaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The checklist screen and how CheckListAdapter shows and stores each kind of row. */
@Config(qualifiers = "h1200dp")
public class CheckListTest extends AppTest {

    /**
     * getChildAt reaches only rows the ListView has laid out, and the child index equals the
     * position only because the list starts at position 0.
     */
    static View row(CheckListActivity screen, int position) {
        ListView lvCheckList = screen.findViewById(R.id.lvCheckList);
        return lvCheckList.getChildAt(position);
    }

    static AutoCompleteTextView value(View row) {
        return row.findViewById(R.id.tvCheckListValue);
    }

    /**
     * Reads the drop-down adapter's items as strings, in adapter order.
     */
    static String[] choices(View row) {
        ListAdapter adapter = value(row).getAdapter();
        String[] choices = new String[adapter.getCount()];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = (String) adapter.getItem(i);
        }
        return choices;
    }

    @Test
    public void rowsShowInPosOrderAndAValueIsStoredWhenLeft() {
        CheckListActivity screen = orderScreen(R.id.miOpenCheckListActivity, CheckListActivity.class);
        String[] names = new String[5];
        for (int i = 0; i < 5; i++) {
            names[i] = OrdersTest.text(row(screen, i), R.id.tvChecklistName);
        }
        assertArrayEquals(new String[]{"Осмотр", "Стояк", "Течь устранена", "Материал трубы", "Примечание"}, names);

        AutoCompleteTextView note = value(row(screen, 4));
        // The note row starts with a single space as its text.
        assertEquals(" ", note.getText().toString());
        note.setText(" Трубы заменены");
        // Calling the focus listener with false acts like leaving the field; the leading space
        // typed in is gone in the stored value.
        note.getOnFocusChangeListener().onFocusChange(note, false);
        assertEquals("Трубы заменены", rows("SELECT value FROM checklist WHERE id = 1005"));
    }

    @Test
    public void yesNoAndListRowsOfferTheirChoicesThroughTheDropDownButton() {
        CheckListActivity screen = orderScreen(R.id.miOpenCheckListActivity, CheckListActivity.class);
        View yesNo = row(screen, 2);
        View list = row(screen, 3);
        assertArrayEquals(new String[]{"да", "нет"}, choices(yesNo));
        assertArrayEquals(new String[]{"сталь", "медь", "пластик"}, choices(list));

        list.findViewById(R.id.ibDropDown).performClick();
        assertTrue(value(list).isPopupShowing());
        // A free-text row keeps the drop-down button INVISIBLE rather than GONE, so it still takes
        // its place in the layout.
        assertEquals(View.INVISIBLE, row(screen, 4).findViewById(R.id.ibDropDown).getVisibility());
    }

    @Test
    public void sectionsAndSubsectionsAreHeadingsWithoutAValue() {
        CheckListActivity screen = orderScreen(R.id.miOpenCheckListActivity, CheckListActivity.class);
        for (int i = 0; i < 2; i++) {
            TextView name = row(screen, i).findViewById(R.id.tvChecklistName);
            assertEquals(Typeface.BOLD, name.getTypeface().getStyle());
            // The first two rows are bold headings whose value field is hidden.
            assertEquals(View.INVISIBLE, value(row(screen, i)).getVisibility());
        }
        assertEquals(View.VISIBLE, value(row(screen, 2)).getVisibility());
    }

    @Test
    public void photoButtonRecordsAPhotoOfTheRowAndStartsTheCamera() {
        CheckListActivity screen = orderScreen(R.id.miOpenCheckListActivity, CheckListActivity.class);
        View button = row(screen, 2).findViewById(R.id.ibCheckListPhoto);

        // One tap both adds a photos row and starts the camera.
        button.performClick();

        Intent shot = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        String name = shot.getStringExtra("tempFile");
        assertEquals("content://alex.stanovskih.citymaster.fileprovider/citymaster/" + name,
                shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The photo row is tied to order 101 and to checklist row 1003, the third row.
        assertEquals("101|1003", rows("SELECT order_id || '|' || checklist_id FROM photos WHERE filename = ?", name));
        // The button's background turns this colour once the row has a photo.
        assertEquals(Color.parseColor("#74FBFF"), ((ColorDrawable) button.getBackground()).getColor());
    }
}
