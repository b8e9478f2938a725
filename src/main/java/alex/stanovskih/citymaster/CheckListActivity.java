/*
 * Loads the checklist rows of the order given by the "id" extra, each with a count of its photos,
 * sorted by pos, and shows them through a CheckListAdapter in the ListView. onCreate opens a
 * writable database and fills the public checklist list before the adapter is built. onDestroy
 * closes both this connection and the adapter's own database field, so the adapter must exist by
 * then.
 */
package alex.stanovskih.citymaster;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

/**
 * Lists the checklist rows of one order, passed by its id in the "id" extra, in pos order.
 * CheckListAdapter stores the values and photos.
 */
public class CheckListActivity extends AppCompatActivity {
    int orderId;
    SQLiteDatabase database;
    CheckListAdapter checkListAdapter;
    public ArrayList<CheckList> checklist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_check_list);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        database = new DBHelper(this).getWritableDatabase();

        // Without the extra the id is 0, and the query then matches only rows whose order_id is 0.
        orderId = getIntent().getIntExtra("id", 0);

        // photo_count is what CheckList(Cursor) reads: the number of photos taken for the row.
        Cursor c = database.rawQuery("SELECT checklist.*, (SELECT count(*) FROM photos WHERE photos.checklist_id = checklist.id) as photo_count " +
                "FROM checklist WHERE checklist.order_id = ? ORDER BY checklist.pos", new String[]{String.valueOf(orderId)});
        // On an empty result moveToFirst is false, so no CheckList is built and the adapter gets
        // an empty list.
        if (c.moveToFirst()) {
            do {
                checklist.add(new CheckList(c));
            } while (c.moveToNext());
        }
        // Each CheckList was already built from its row, so the cursor can be closed before the
        // list reaches the adapter.
        c.close();

        ListView lvCheckList = findViewById(R.id.lvCheckList);
        checkListAdapter = new CheckListAdapter(this, checklist);
        lvCheckList.setAdapter(checkListAdapter);
    }

    @Override
    protected void onDestroy() {
        database.close();
        // The adapter keeps a separate database field, so it is closed here as well as this
        // activity's own connection.
        checkListAdapter.database.close();
        super.onDestroy();
    }
}
