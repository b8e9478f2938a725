/*
 * Holds one meter reading, built either from explicit values or from the current row of a Cursor.
 * It turns into JSON carrying only its id and the newly entered values. The setters change only
 * new_value1 and new_value2, so value1 and value2 keep what was loaded.
 */
package alex.stanovskih.citymaster;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Reading {

    int id;
    String number;
    String model;
    String resource;
    String period;
    String value1;
    String value2;
    String new_value1;
    String new_value2;
    String updated_at;

    public Reading(int id,
                   String number,
                   String model,
                   String resource,
                   String period,
                   String value1,
                   String value2,
                   String new_value1,
                   String new_value2,
                   String updated_at)
    {
        this.id = id;
        this.number = number;
        this.model = model;
        this.resource = resource;
        this.period = period;
        this.value1 = value1;
        this.value2 = value2;
        this.new_value1 = new_value1;
        this.new_value2 = new_value2;
        this.updated_at = updated_at;

    }

    /**
     * The cursor must already point at a row. Columns are looked up by name, so a missing column
     * throws IllegalArgumentException instead of reading a wrong field.
     */
    public Reading(Cursor rdg)
    {

        this.id = rdg.getInt(rdg.getColumnIndexOrThrow("id"));
        this.number = rdg.getString(rdg.getColumnIndexOrThrow("number"));
        this.model = rdg.getString(rdg.getColumnIndexOrThrow("model"));
        this.resource = rdg.getString(rdg.getColumnIndexOrThrow("resource"));
        this.period = rdg.getString(rdg.getColumnIndexOrThrow("period"));
        this.value1 = rdg.getString(rdg.getColumnIndexOrThrow("value1"));
        this.value2 = rdg.getString(rdg.getColumnIndexOrThrow("value2"));
        this.new_value1 = rdg.getString(rdg.getColumnIndexOrThrow("new_value1"));
        this.new_value2 = rdg.getString(rdg.getColumnIndexOrThrow("new_value2"));
        this.updated_at = rdg.getString(rdg.getColumnIndexOrThrow("updated_at"));

    }

    public void setValue1(String value1)
    {
        this.new_value1 = value1;
    }

    public void setValue2(String value2)
    {
        this.new_value2 = value2;
    }

    /**
     * Android's JSONObject.put drops a key whose value is null. A reading with no new_value2
     * therefore serializes as just id and new_value1. The checked JSONException is rethrown
     * unchecked.
     */
    public JSONObject readingToJSON() {

        JSONObject data = new JSONObject();
        try
        {
            data.put("id", this.id);
            data.put("new_value1", this.new_value1);
            data.put("new_value2", this.new_value2);
        }
        catch (JSONException e)
        {throw new RuntimeException(e);}

        return data;

    }


}
