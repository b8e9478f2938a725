/*
 * Binds a list of CheckList rows to list items, each showing the row's name, an editable value
 * with optional drop-down choices, and a photo button. It holds its own writable database, used
 * for two writes. A photo row is inserted when the camera is launched, and the checklist value is
 * updated when the value field loses focus. The "логическое" and "список" types get a drop-down,
 * while "раздел" and "подраздел" rows show only a heading. The adapter keeps the caller's list
 * itself, so value and photo changes made to its CheckList objects are visible to whoever supplied
 * it.
 */
package alex.stanovskih.citymaster;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CheckListAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<CheckList> objects;
    SQLiteDatabase database;

    public CheckListAdapter(Context context, ArrayList<CheckList> checklist){
        ctx = context;
        objects = checklist;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This handle serves the photo and focus listeners of every row the adapter binds.
        database = (new DBHelper(ctx)).getWritableDatabase();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are list positions, not checklist ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep whatever the previous row set, so each property below is set on both
        // branches of its check.
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.checklist_item, parent, false);
        }
        CheckList chl = getChecklist(position);

        ImageButton ibDropDown = view.findViewById(R.id.ibDropDown);
        ImageButton ibMakePhoto = view.findViewById(R.id.ibCheckListPhoto);
        TextView tvName = view.findViewById(R.id.tvChecklistName);
        tvName.setText(chl.name);

        final AutoCompleteTextView tvValue = view.findViewById(R.id.tvCheckListValue);
        // A stored text of "null" is shown as a single space. The leading-whitespace strip on
        // focus loss turns it into an empty value when saved.
        if (chl.value.equals("null")){
            tvValue.setText(" ");
        }else { tvValue.setText(chl.value);}

        String[] elements = {};

        if (chl.row_type.equals("логическое")){
            elements = new String[] {"да", "нет"};
        }

        if (chl.row_type.equals("список")){
            // Options are separated by semicolons, so elements "a;b;c" gives three choices. Other
            // row types keep the empty array and get no drop-down.
            elements = chl.elements.split(";");
        }

        if (elements.length>0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_dropdown_item_1line, elements);
            tvValue.setAdapter(adapter);
            // With a threshold of 30 typed characters, suggestions rarely open by themselves, so
            // the drop-down button is the usual way to show the choices.
            tvValue.setThreshold(30);
            ibDropDown.setVisibility(View.VISIBLE);
            ibDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvValue.showDropDown();
                }
            });
        } else {
            ibDropDown.setVisibility(View.INVISIBLE);
            }

if (chl.photo_count>0){ibMakePhoto.setBackgroundColor(Color.parseColor("#74FBFF"));} else {
ibMakePhoto.setBackgroundColor(Color.parseColor("#DDDDDD"));}

        ibMakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the order that owns this checklist row so the photo file name and photo
                // record can carry its id.
                Cursor c = database.rawQuery("SELECT order_id FROM checklist WHERE id = "+String.valueOf(chl.id),null);
                c.moveToFirst();
                int order_id = c.getInt(0);
                c.close();
                // The adapter's context must be an Activity, since this cast fails otherwise.
                Activity origin = (Activity) ctx;
                Log.d("TAG", String.valueOf(chl.id));

                // Photos go to a citymaster folder under the shared Pictures directory, created if
                // absent. The file name is the order id, an underscore and the current time in
                // milliseconds, for example 512_<millis>.jpg.
                File tempDirHome = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/citymaster");
                if(!tempDirHome.exists()){
                    tempDirHome.mkdir();
                }
                File tempFile = new File(tempDirHome.getAbsolutePath(), String.valueOf(order_id) +"_"+ (new Date()).getTime() +".jpg");

                // The authority is the package name plus ".fileprovider", so a FileProvider
                // declared with that authority must cover this directory or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(ctx,ctx.getApplicationContext().getPackageName() + ".fileprovider", tempFile);

                // The camera app is granted read and write access to the URI and writes the
                // picture into that file.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("tempFile",tempFile.getName());

                ContentValues values = new ContentValues();
                values.put(DBHelper.CHECKLIST_ORDER_ID,order_id);
                values.put(DBHelper.PHOTOS_CHECKLIST_ID,chl.id);
                values.put(DBHelper.PHOTOS_FILENAME,tempFile.getName());

                // The photo record is inserted and the button recoloured before the camera starts,
                // so the record exists whether or not a picture is actually taken.
                database.insert(DBHelper.PHOTOS_TABLE_NAME, null, values);
                chl.photo_count=1;
                ibMakePhoto.setBackgroundColor(Color.parseColor("#74FBFF"));
                origin.startActivity(intent);
            }
        });

        tvValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion keeps focus on the field, so the later loss of focus saves
                // the chosen text.
                tvValue.requestFocus();
            }
        });

        tvValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Saving happens only on focus loss. Leading whitespace is stripped, the shared
                // CheckList object is updated, and the checklist row with the same id gets the new
                // value.
                if (!hasFocus) {
                    chl.setValue(tvValue.getText().toString().stripLeading());
                    ContentValues values = new ContentValues();
                    values.put(DBHelper.CHECKLIST_VALUE, tvValue.getText().toString().stripLeading());
                    database.update(DBHelper.CHECKLIST_TABLE_NAME, values, DBHelper.CHECKLIST_ID + " = ?", new String[]{String.valueOf(chl.id)});
                    Log.d("lostfocus", String.valueOf(hasFocus) + " " + String.valueOf(chl.id) + " " + tvValue.getText().toString());}
            }
        });

        // Section rows hide the value field and show a bold name, at 18 sp for "раздел" and 16 sp
        // for "подраздел"; every other row uses 14 sp normal text.
        if (chl.row_type.equals("раздел") || chl.row_type.equals("подраздел")){
            tvName.setTypeface(null, Typeface.BOLD);
            tvValue.setVisibility(View.INVISIBLE);

            if (chl.row_type.equals("раздел")){ tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,18); }
            else {tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);}
        } else{
            tvName.setTypeface(null, Typeface.NORMAL);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tvValue.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Casts the stored item back to CheckList; positions follow the list order.
     */
    public CheckList getChecklist(int position) {

        return ((CheckList) getItem(position));
    }

}
