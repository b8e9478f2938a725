/*
 * Lists the photos of one order and adds new ones from the camera or from a picked document,
 * recording each as a photos row. onCreate opens a writable database and loads the rows for the
 * "id" extra, joined with checklist, into the shared photos list shown by PhotoAdapter. Camera
 * captures use request code 0 and write to tempFile through a FileProvider URI. Gallery picks use
 * request code 1 and are copied into Pictures/citymaster under a new name. Both paths insert a
 * row, append a Photo to the list and notify the adapter.
 */
package alex.stanovskih.citymaster;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class PhotoActivity extends AppCompatActivity {
    int orderId;
    SQLiteDatabase database;
    Menu optionsMenu;
    PhotoAdapter photoAdapter;
    /**
     * The adapter displays this same list, so adding a Photo followed by notifyDataSetChanged
     * shows it without reloading.
     */
    public ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Target file of the pending camera capture. It is set in getPhotoFromCamera, kept across a
     * recreation of the screen and read back for request code 0.
     */
    File tempFile;

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.photo_menu, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.miPhotoFromCamera){
            // With permission granted, the capture starts at once. Otherwise a request is made
            // only when no rationale should be shown, so in the rationale case the tap does
            // nothing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==
                    PackageManager.PERMISSION_GRANTED) {
                getPhotoFromCamera(0);
            }else{
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1000);
                }
            }

            return true;
        }

        if(item.getItemId() == R.id.miPhotoFromGallery){
            getPhotoFromFile(1);
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_photo);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        database = new DBHelper(this).getWritableDatabase(); // открываем базу данных для записи

        orderId = getIntent().getIntExtra("id", 0);
        // Restoring tempFile lets a camera result that arrives after the screen was recreated
        // still find its target file name.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }

        // The left join keeps photos that have no checklist link. The aliases checklist_name and
        // checklist_value match what Photo(Cursor) reads.
        Cursor cPhotos = database.rawQuery("SELECT photos.*, checklist.name as checklist_name," +
                "checklist.value as checklist_value  FROM photos " +
                "LEFT JOIN checklist ON photos.checklist_id = checklist.id " +
                "WHERE photos.order_id =" + String.valueOf(orderId), null);

        // moveToFirst returns false on an empty result, leaving the list empty.
        if (cPhotos.moveToFirst()) {
            do {
                photos.add(new Photo(cPhotos));
            } while (cPhotos.moveToNext());
        }
        cPhotos.close();

        photoAdapter = new PhotoAdapter(this, photos);
        ListView lvPhotos = findViewById(R.id.lvPhotos);
        lvPhotos.setAdapter(photoAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    protected void onDestroy() {
        database.close();
        // The adapter holds its own connection, which is closed here along with the activity's.
        photoAdapter.database.close();
        super.onDestroy();
    }

    public void openPhoto(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void getPhotoFromCamera(int requestCode) {

        // mkdir creates only the last folder, so it succeeds only when the Pictures directory
        // itself exists.
        File tempDirHome = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
                + "/citymaster");

        if (!tempDirHome.exists()) {
            tempDirHome.mkdir();
        }

        // The name is the order id plus the current milliseconds. For example, order 42 at 123456
        // ms gives "42_123456.jpg", so repeated captures get distinct names.
        tempFile = new File(tempDirHome.getAbsolutePath(), String.valueOf(orderId) + "_" + new Date().getTime() + ".jpg");

        // The authority is the package name plus ".fileprovider" and must match the provider the
        // app declares. The camera app writes the image through this content URI.
        Uri uri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".fileprovider", tempFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // These grants let the camera app read and write the URI without holding storage
        // permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("tempFile", tempFile.getName());
        startActivityForResult(intent, requestCode);
    }


    private void getPhotoFromFile(int requestCode){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Copies in 1 KB chunks until read returns no more bytes. The nested finally blocks close the
     * output and then the input even when a read or write throws, and dst is overwritten.
     */
    public static void copyfile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try{
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Cancelled results are ignored, so no row is added for them.
        if(resultCode == RESULT_OK) {
            // Depends on tempFile being set by getPhotoFromCamera or restored state. The row
            // stores only order_id and filename.
            if(requestCode == 0){

                ContentValues values = new ContentValues();
                values.put("order_id", orderId);
                values.put("filename", tempFile.getName());
                database.insert("photos", null, values);

                // The in-memory Photo gets id 0 and an empty guid and comment, because the row id
                // that insert returns is not read back.
                photos.add(new Photo(0, "", tempFile.getName(), ""));
                photoAdapter.notifyDataSetChanged();
            }
            // A pick needs resultData, since the chosen URI travels in it.
            if (resultData != null && requestCode == 1) {
                Uri uri = resultData.getData();
                // The content URI is turned into a file path so the image can be read with
                // FileInputStream in copyfile.
                String new_path = FileHelper.getRealPathFromURI(getBaseContext(), uri);

                File file = new File(new_path);

                File tempDirHome = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        + "/citymaster");

                if (!tempDirHome.exists()) {
                    tempDirHome.mkdir();
                }

                // This local variable shadows the field, so a gallery pick leaves a pending camera
                // target untouched.
                File tempFile = new File(tempDirHome.getAbsolutePath(), String.valueOf(orderId) + "_" + new Date().getTime() + ".jpg");
                // A failed copy is logged, and no row is added for the missing file.
                try{
                    copyfile(file, tempFile);
                }catch (IOException e){
                    Log.d("TAG", "ошибка копирования файла" + e.getMessage());
                    return;
                }

                ContentValues values = new ContentValues();
                values.put("order_id", orderId);
                values.put("filename", tempFile.getName());
                database.insert("photos", null, values);

                photos.add(new Photo(0, "", tempFile.getName(), ""));
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for a comment in a text dialog and stores it on the given photo. The update matches by
     * filename rather than id, which also works for photos added this session whose in-memory id
     * is 0; every row with that filename receives the comment.
     */
    private void showTextInputDialog(Photo p) {
        // Создание диалогового окна
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Описание фото");

        // Установка пользовательского макета в диалоговое окно
        final EditText input = new EditText(this);
        builder.setView(input);

        // Установка кнопок OK и Cancel
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String enteredText = input.getText().toString();

                // The Photo object is changed in place and the adapter is notified, so the list
                // shows the new comment without a reload.
                p.setComment(enteredText);

                ContentValues values = new ContentValues();
                values.put("comment", enteredText);
                database.update("photos", values, "filename = ?",
                        new String[]{String.valueOf(p.filename)});

                photoAdapter.notifyDataSetChanged();

            }
        });

        builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only dismisses the dialog; neither the photo nor the database changes.
                dialog.cancel();
            }
        });

        // Показ диалогового окна
        builder.show();
    }
}
