/*
 * Loads the meter readings of the order given by the "id" extra into the public readings list and
 * shows them through a ReadingAdapter in the ListView. onCreate opens a writable database for the
 * query. onDestroy closes it together with the adapter's own database field.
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
 * Lists the meter readings of one order, passed by its id in the "id" extra. ReadingAdapter stores
 * the new values as they are typed.
 */
public class ReadingActivity extends AppCompatActivity {
    int orderId;
    SQLiteDatabase database;
    ReadingAdapter readingAdapter;
    public ArrayList<Reading> readings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_reading);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        database = new DBHelper(this).getWritableDatabase();

        orderId = getIntent().getIntExtra("id", 0);

        // There is no ORDER BY, so readings appear in the order SQLite returns them; a missing
        // extra gives id 0.
        Cursor c = database.rawQuery("SELECT * FROM readings WHERE order_id = ?", new String[]{String.valueOf(orderId)});
        // An empty result skips the loop and leaves the list empty.
        if (c.moveToFirst()) {
            do {
                readings.add(new Reading(c));
            } while (c.moveToNext());
        }
        c.close();

        ListView lvReading = findViewById(R.id.lvReading);
        readingAdapter = new ReadingAdapter(this, readings);
        lvReading.setAdapter(readingAdapter);
    }

    @Override
    protected void onDestroy() {
        database.close();
        // The adapter keeps a separate connection, so it is closed too; readingAdapter is set at
        // the end of onCreate.
        readingAdapter.database.close();
        super.onDestroy();
    }
}
