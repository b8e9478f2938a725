/*
 * Captures a finger-drawn signature for the order given by the "id" extra. onCreate adds a
 * CustomDrawingView to the main layout. The miSaveSign menu item calls saveSign, which renders
 * that view onto a white bitmap, writes it as a JPEG into Pictures/citymaster, adds a photos row
 * for the order, then finishes with RESULT_OK and a "result" extra of "ok". If the file cannot be
 * written, the error is only logged and the screen stays open with no row added.
 */
package alex.stanovskih.citymaster;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Signature of one order, passed by its id in the "id" extra, drawn with a finger on a
 * CustomDrawingView. miSaveSign stores it as a photo of the order in Pictures/citymaster.
 */
public class SignActivity extends AppCompatActivity {
    int orderId;
    SQLiteDatabase database;
    CustomDrawingView drawingView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_sign, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.miSaveSign){
            saveSign();
            return true;
        }
        // Any other item is left unhandled.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_sign);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        database = new DBHelper(this).getWritableDatabase();

        orderId = getIntent().getIntExtra("id", 0);

        drawingView = new CustomDrawingView(this);
        ((ViewGroup) findViewById(R.id.main)).addView(drawingView);
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    private void saveSign() {
        File tempDirHome = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
                + "/citymaster");
        if (!tempDirHome.exists()) {
            // mkdir creates only the last folder and its result is ignored; if the folder is still
            // missing, opening the stream below throws and the catch returns.
            tempDirHome.mkdir();
        }
        // Named like PhotoActivity's photos, so the photos screen lists it and RefreshOrders sends it.
        File file = new File(tempDirHome.getAbsolutePath(), String.valueOf(orderId) + "_" + new Date().getTime() + ".jpg");

        // The bitmap takes the view's laid-out size in pixels, so the image holds what is on
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(drawingView.getWidth(), drawingView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB bitmap is transparent and JPEG has no alpha, so it is filled white before the
        // strokes are drawn on top.
        canvas.drawColor(Color.WHITE);
        drawingView.draw(canvas);
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality is on a 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.d("TAG", "ошибка сохранения подписи" + e.getMessage());
            // Returning here skips the insert, so no photos row is added when saving fails.
            return;
        }

        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        // Only the file name is stored, not the folder.
        values.put("filename", file.getName());
        // No checklist_id is set, so the signature counts as a photo of the whole order.
        database.insert("photos", null, values);

        Intent intent = new Intent();
        intent.putExtra("result", "ok");
        setResult(RESULT_OK, intent);
        finish();
    }
}
