/*
 * Represents one stored photo row and builds the JSON object for sending it. The image file is
 * embedded as Base64 of a low-quality JPEG recompression. Rows come from a query that left-joins
 * checklist, so the checklist columns may be null, and isNull turns those into empty text before
 * they are combined into one label.
 */
package alex.stanovskih.citymaster;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo {
    public int id;
    public String guid;
    public String filename;
    public String comment;
    public int checklist_id;
    public String checklist_name;

    public void setComment(String newComment){
        this.comment = newComment;
    }

    /**
     * Maps null to "". For example, checklist name "Meter" with a null value gives "Meter - ",
     * never "null".
     */
    public static String isNull(String data){
        if (data == null) {
            return "";
        }
        return data;
    }

    /**
     * This constructor leaves checklist_id at 0 and checklist_name null. photoToJSON then sends a
     * comment "x" as "x | null".
     */
    public Photo(int id, String guid, String filename, String comment) {
        this.id = id;
        this.guid = guid;
        this.filename = filename;
        this.comment = comment;
    }

    public Photo(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        this.guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
        this.filename = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
        this.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        this.checklist_id = cursor.getInt(cursor.getColumnIndexOrThrow("checklist_id"));
        this.checklist_name = isNull(cursor.getString(cursor.getColumnIndexOrThrow("checklist_name"))) + " - " +
                              isNull(cursor.getString(cursor.getColumnIndexOrThrow("checklist_value")));
    }

    public JSONObject photoToJSON(){
        JSONObject data = new JSONObject();

        try {
            data.put("id", this.id);
            data.put("filename", this.filename);
            data.put("comment", this.comment + " | " + this.checklist_name);
            data.put("checklist_id", this.checklist_id);

            // The file is looked up under Pictures/citymaster, the folder PhotoActivity writes
            // captured and copied photos to.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES)
                    + "/citymaster",
                    filename);

            // An empty filename is rejected before the disk is touched. Missing files and
            // zero-length files also get no image.
            if(!filename.equals("") && file.exists() && file.length() > 0){

                Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();

                // Quality 10 out of 100 shrinks the payload sharply at the cost of detail.
                bm.compress(Bitmap.CompressFormat.JPEG, 10, bOut);

                // Base64.DEFAULT wraps the output with line breaks. The receiver must accept
                // wrapped Base64.
                String base64Image = Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);

                data.put("photo", base64Image);
            }else{
                // With Android's org.json, putting null removes the key. The object then has no
                // "photo" entry rather than a JSON null.
                data.put("photo", null);
            }

        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }

        return data;
    }
}
