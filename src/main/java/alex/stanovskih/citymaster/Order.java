/*
 * Holds one service order as public fields, filled either one by one or from a database cursor
 * positioned on a row. The cursor constructor looks up every column by name. The query behind it
 * must therefore supply street_name, state_name, state_color, worksystem_name, photo_count and
 * employee_text as well as the orders columns. OrderActivity and OrderAdapter read these fields
 * directly to fill their views.
 */
package alex.stanovskih.citymaster;

import android.database.Cursor;

import org.json.JSONObject;

public class Order {
    public int id;
    public int street_id;
    public String house;
    public String flat;
    public String citizen;
    public String phone;
    public String order_date;
    public String plan_date;
    public String description;
    public int worksystem_id;
    public String worksystem_name;
    public String street_name;
    public String status_name;
    public String status_color;
    public int completed;
    public int sended;
    public String fact_description;
    public String number;
    public String state_id;
    public int photo_count;
    public String employee_text;

    /**
     * This constructor leaves worksystem_name and employee_text null and photo_count 0, because it
     * takes no arguments for them.
     */
    public Order(int id, String state_id, String order_date, int street_id, String house, String flat, String citizen, String phone, String plan_date, String description, int worksystem_id, String street_name, String status_name, String status_color, int completed, int sended, String number, String fact_description) {
        this.id = id;
        this.state_id = state_id;
        this.order_date = order_date;
        this.street_id = street_id;
        this.house = house;
        this.flat = flat;
        this.citizen = citizen;
        this.phone = phone;
        this.plan_date = plan_date;
        this.description = description;
        this.worksystem_id = worksystem_id;
        this.street_name = street_name;
        this.status_name = status_name;
        this.status_color = status_color;
        this.completed = completed;
        this.sended = sended;
        this.number = number;
        this.fact_description = fact_description;
    }

    /**
     * The cursor must already sit on a row. Each getColumnIndexOrThrow throws
     * IllegalArgumentException when its column is absent from the query, so a missing alias fails
     * here rather than yielding null.
     */
    public Order(Cursor c){
        id = c.getInt(c.getColumnIndexOrThrow("id"));
        state_id = c.getString(c.getColumnIndexOrThrow("state_id"));
        order_date = c.getString(c.getColumnIndexOrThrow("order_date"));
        street_id = c.getInt(c.getColumnIndexOrThrow("street_id"));
        house = c.getString(c.getColumnIndexOrThrow("house"));
        flat = c.getString(c.getColumnIndexOrThrow("flat"));
        citizen = c.getString(c.getColumnIndexOrThrow("citizen"));
        phone = c.getString(c.getColumnIndexOrThrow("phone"));
        plan_date = c.getString(c.getColumnIndexOrThrow("plan_date"));
        description = c.getString(c.getColumnIndexOrThrow("description"));
        worksystem_id = c.getInt(c.getColumnIndexOrThrow("worksystem_id"));
        street_name = c.getString(c.getColumnIndexOrThrow("street_name"));
        // Status name and colour are read from the columns state_name and state_color, not
        // status_*. OrderActivity's query produces these as aliases of states.name and
        // states.statecolor.
        status_name = c.getString(c.getColumnIndexOrThrow("state_name"));
        status_color = c.getString(c.getColumnIndexOrThrow("state_color"));
        completed = c.getInt(c.getColumnIndexOrThrow("completed"));
        sended = c.getInt(c.getColumnIndexOrThrow("sended"));
        number = c.getString(c.getColumnIndexOrThrow("number"));
        fact_description = c.getString(c.getColumnIndexOrThrow("fact_description"));
        worksystem_name = c.getString(c.getColumnIndexOrThrow("worksystem_name"));
        photo_count = c.getInt(c.getColumnIndexOrThrow("photo_count"));
        employee_text = c.getString(c.getColumnIndexOrThrow("employee_text"));
    }

    public JSONObject OrderToJSON(int orderId){

        return null;
    }


}
