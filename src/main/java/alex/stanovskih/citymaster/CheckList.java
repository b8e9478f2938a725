/*
 * Holds one checklist row: its id, label, row type, option list, entered value and photo count. It
 * is built either from explicit values or from a cursor positioned on a row. checklistToJSON
 * exports only the id and the current value.
 */
package alex.stanovskih.citymaster;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckList {
    public int id;
    public String name;
    public String row_type;
    public String elements;
    public String value;
    public int photo_count;

    /**
     * photo_count is not taken here and stays 0.
     */
    public CheckList(int id, String name, String row_type, String elements, String value){
        this.id = id;
        this.name = name;
        this. row_type = row_type;
        this.elements = elements;
        this.value = value;
    }

    public void setValue(String value){this.value = value; }
    /**
     * The cursor must already be on a row and include all six columns; a missing column makes
     * getColumnIndexOrThrow throw.
     */
    public CheckList(Cursor cursor){
        this.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        this. row_type = cursor.getString(cursor.getColumnIndexOrThrow("row_type"));
        this.elements = cursor.getString(cursor.getColumnIndexOrThrow("elements"));
        this.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        this.photo_count = cursor.getInt(cursor.getColumnIndexOrThrow("photo_count"));
    }

    public void setName(String name){this.name=name;}

    public JSONObject checklistToJSON(){
        JSONObject data = new JSONObject();
        try {
            data.put("id",this.id);
            data.put("value", this.value);
        } catch (JSONException e) { throw new RuntimeException(e); }
        return data;
    }
}
