/*
 * Binds a list of Photo objects to photo_item rows, showing each photo's checklist name, comment,
 * file name and image. The constructor opens a writable database and reads the server address from
 * settings row 1. Every row's listeners then share that handle and address. getView loads the
 * image from Pictures/citymaster through a FileProvider URI and lets a dialog write the comment to
 * both the Photo and the photos table. A tap opens the photo in a viewer, or the server copy when
 * the local file is absent.
 */
package alex.stanovskih.citymaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Photo> objects;
    String serverAdress;
    SQLiteDatabase database;

    // конструктор
    public PhotoAdapter(Context context, ArrayList<Photo> photos) {
        ctx = context;
        objects = photos;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DBHelper dbHelper = new DBHelper(ctx);
        database = dbHelper.getWritableDatabase();

        // получаем адрес сервера из настроек
        Cursor c = database.rawQuery("SELECT server, userid, userlogin from settings where id=1 ", null);
        if (c.moveToFirst()) {
            do {
                serverAdress = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
    }

    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a null convertView is inflated; a recycled row keeps its views, and everything
        // below is rebound for the new position.
        if (view == null) {
            view = lInflater.inflate(R.layout.photo_item, parent, false);
        }

        Photo p = getPhoto(position);

        // название контрольного листа

        ((TextView) view.findViewById(R.id.tvPhotoActivityCheckListName)).setText(p.checklist_name);

        // Кнопка добавления описания фото

        ImageButton bAddComment = view.findViewById(R.id.bPhotoActivityAddComment);
        bAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Описание фото");

                final EditText input = new EditText(ctx);
                builder.setView(input);

                // OK stores the text on the Photo and in every photos row with the same filename.
                // tvPhotoComment is set only in getView, so the new text shows once the row is
                // rebound.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String enteredText = input.getText().toString();
                        p.setComment(enteredText);
                        ContentValues update = new ContentValues();
                        update.put("comment", enteredText);
                        database.update("photos", update, "filename = ?", new String[]{String.valueOf(p.filename)});
                    }
                });

                builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            }
        });

        // описание фото

        ((TextView)view.findViewById(R.id.tvPhotoComment)).setText(p.comment);
        // имя файла

        final ImageView ivPhoto = view.findViewById(R.id.ivPhoto);
        TextView tvPhotoFileName = view.findViewById(R.id.tvPhotoFileName);
        tvPhotoFileName.setText(p.filename);

        File tempDirHome = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/citymaster");
        final File tempFile = new File(tempDirHome.getAbsolutePath(), p.filename);

        // The authority is the package name plus the fileprovider suffix. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        final Uri uri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".fileprovider", tempFile);

        // Специальным образом получаем изображение из внутренней памяти

        Bitmap bitmap = null;
        // Decodes the image on the calling thread while binding. On IOException, such as a missing
        // file, the stack trace is printed and the ImageView is cleared, so a recycled row shows no
        // image of the photo it held before.
        try {
            bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), uri);
            ivPhoto.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            ivPhoto.setImageBitmap(null);
        }

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Assumes the adapter was built with an Activity context; any other Context throws
                // ClassCastException on tap.
                Activity origin = (Activity)ctx;

                if (tempFile.exists()){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Log.d("TAG", uri.toString());

                    intent.setDataAndType(uri, "image/jpeg");
                    // The read grant lets the external viewer open this content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    origin.startActivity(intent);
                } else {

                    // With serverAdress "S" and filename "a.jpg" the opened address is
                    // "S/media/fotos/a.jpg".
                    Uri address = Uri.parse(serverAdress + "/media/fotos/"+p.filename);
                    Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                    origin.startActivity(openlink);

                }
            }
        });

        return view;
    }

    // фото по позиции в списке
    public Photo getPhoto(int position) {
        return ((Photo) getItem(position));
    }

    /**
     * Only logs; nothing in this adapter calls it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.d("MyAdapter", "onActivityResult");
    }

}
