/*
 * Names every table and column of the app's local SQLite database and creates or recreates the
 * schema. Other classes use these constants in queries, inserts and updates so the names stay in
 * one place. onCreate builds nine tables and seeds one settings row. onUpgrade drops all of them
 * and calls onCreate, so any version change starts from an empty database apart from that row. The
 * tables have no keys or constraints, so unique ids and links between tables depend on the code
 * that writes them.
 */
package alex.stanovskih.citymaster;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Changing this number makes the next database open run onUpgrade, which discards all local
     * orders, checklists, photo records and readings.
     */
    private static final int DATABASE_VERSION = 18;
    public static final String DATABASE_NAME = "local_database";
    public static final String STATE_TABLE_NAME = "states";
    public static final String STATE_ID = "id";
    public static final String STATE_NAME = "name";
    public static final String STATE_COLOR = "statecolor";
    public static final String STATE_COMPLETED = "сompleted";
    public static final String STREET_TABLE_NAME = "street";
    public static final String STREET_ID = "id";
    public static final String STREET_NAME = "name";
    public static final String WORKSYSTEM_TABLE_NAME = "worksystem";
    public static final String WORKSYSTEM_ID = "id";
    public static final String WORKSYSTEM_NAME = "name";
    public static final String EMPLOYEE_TABLE_NAME = "employee";
    public static final String EMPLOYEE_ID = "id";
    public static final String EMPLOYEE_NAME = "name";
    public static final String ORDER_TABLE_NAME = "orders";
    public static final String ORDER_ID = "id";
    public static final String ORDER_COMPLETED = "completed";
    public static final String ORDER_SENDED = "sended";
    public static final String ORDER_NUMBER = "number";
    public static final String ORDER_STATE_ID = "state_id";
    public static final String ORDER_DATE = "order_date";
    public static final String ORDER_PHONE = "phone";
    public static final String ORDER_CITIZEN = "citizen";

    public static final String ORDER_STREET_ID = "street_id";
    public static final String ORDER_HOUSE = "house";
    public static final String ORDER_FLAT = "flat";
    public static final String ORDER_PLAN_DATE = "plan_date";
    public static final String ORDER_DESCRIPTION = "description";
    public static final String ORDER_WORKSYSTEM_ID = "worksystem_id";
    public static final String ORDER_FACT_DESCRIPTION = "fact_description";
    public static final String ORDER_EMPLOYEE_TEXT = "employee_text";

    public static final String SETTINGS_TABLE_NAME = "settings";
    public static final String SETTINGS_ID = "id";
    public static final String SETTINGS_CUR_USER = "userid";
    public static final String SETTINGS_SERVER = "server";
    public static final String SETTINGS_LAST_UPDATE = "last_update";
    public static final String SETTINGS_CUR_USER_LOGIN = "userlogin";

    public static final String CHECKLIST_TABLE_NAME = "checklist";
    public static final String CHECKLIST_ID = "id";
    /**
     * CheckListAdapter also uses this constant as the order column when inserting into photos;
     * both this and PHOTOS_ORDER_ID are "order_id", so the column matches.
     */
    public static final String CHECKLIST_ORDER_ID = "order_id";
    public static final String CHECKLIST_POS = "pos";
    public static final String CHECKLIST_NAME = "name";
    public static final String CHECKLIST_ROW_TYPE = "row_type";
    public static final String CHECKLIST_VALUE = "value";
    public static final String CHECKLIST_ELEMENTS = "elements";

    public static final String PHOTOS_TABLE_NAME = "photos";
    public static final String PHOTOS_ID = "id";
    public static final String PHOTOS_ORDER_ID = "order_id";
    public static final String PHOTOS_GUID = "guid";
    public static final String PHOTOS_FILENAME = "filename";
    public static final String PHOTOS_COMMENT = "comment";
    public static final String PHOTOS_CHECKLIST_ID = "checklist_id";

    public static final String READINGS_TABLE_NAME = "readings";
    public static final String READINGS_ID = "id";
    public static final String READINGS_ORDER_ID = "order_id";
    public static final String READINGS_NUMBER = "number";
    public static final String READINGS_MODEL = "model";
    public static final String READINGS_RESOURCE = "resource";
    public static final String READINGS_PERIOD = "period";
    public static final String READINGS_VALUE1 = "value1";
    public static final String READINGS_VALUE2 = "value2";
    public static final String READINGS_NEW_VALUE1 = "new_value1";
    public static final String READINGS_NEW_VALUE2 = "new_value2";
    public static final String READINGS_UPDATED_AT = "updated_at";

    /**
     * Only records the name and version. The file is opened or created, and onCreate or onUpgrade
     * runs, when a readable or writable database is first requested.
     */
    public DBHelper(Context context) { super(context, DATABASE_NAME, null, DATABASE_VERSION); }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // states uses a TEXT id, so orders.state_id holds text keys such as the "accepted" value
        // set for new orders.
        sqLiteDatabase.execSQL("CREATE TABLE " + STATE_TABLE_NAME + " (" + STATE_ID + " TEXT, "+ STATE_NAME + " TEXT, " + STATE_COLOR + " TEXT, "+ STATE_COMPLETED + " INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE " + STREET_TABLE_NAME + " (" + STREET_ID + " INTEGER, "+ STREET_NAME + " TEXT" + ") ");
        sqLiteDatabase.execSQL("CREATE TABLE " + WORKSYSTEM_TABLE_NAME + " (" + WORKSYSTEM_ID + " INTEGER, "+ WORKSYSTEM_NAME + " TEXT" + ") ");
        sqLiteDatabase.execSQL("CREATE TABLE " + EMPLOYEE_TABLE_NAME + " (" + EMPLOYEE_ID + " INTEGER, "+ EMPLOYEE_NAME + " TEXT" + ") ");

        // Order ids are supplied by the app rather than generated, and street_id and worksystem_id
        // hold ids from the street and worksystem tables.
        sqLiteDatabase.execSQL("CREATE TABLE " + ORDER_TABLE_NAME + " (" + ORDER_ID + " INTEGER, "+ ORDER_COMPLETED + " INTEGER, " + ORDER_SENDED + " INTEGER, "+ ORDER_NUMBER + " TEXT, "+ ORDER_STATE_ID + " TEXT, "+ ORDER_DATE + " TEXT, "+ ORDER_PHONE + " TEXT, "+ ORDER_CITIZEN + " TEXT, "+ ORDER_STREET_ID + " INTEGER, "+ ORDER_HOUSE + " TEXT, "+ORDER_FLAT + " TEXT, "+ ORDER_PLAN_DATE + " TEXT, "+ ORDER_DESCRIPTION + " TEXT, "+ ORDER_WORKSYSTEM_ID + " INTEGER, "+ ORDER_FACT_DESCRIPTION + " TEXT,"+ ORDER_EMPLOYEE_TEXT + " TEXT"+") ");
        // The checklist table has no photo_count column, so a query feeding the CheckList cursor
        // constructor must supply one itself.
        sqLiteDatabase.execSQL("CREATE TABLE " + CHECKLIST_TABLE_NAME + " (" + CHECKLIST_ID + " INTEGER, "+ CHECKLIST_ORDER_ID + " INTEGER, " + CHECKLIST_POS + " INTEGER, "+ CHECKLIST_NAME + " TEXT, "+  CHECKLIST_ROW_TYPE + " TEXT, "+ CHECKLIST_VALUE + " TEXT, "+ CHECKLIST_ELEMENTS + " TEXT" +") ");
        // photos links each file name to an order and a checklist row through order_id and
        // checklist_id.
        sqLiteDatabase.execSQL("CREATE TABLE " + PHOTOS_TABLE_NAME + " (" + PHOTOS_ID + " INTEGER, "+ PHOTOS_ORDER_ID + " INTEGER, " + PHOTOS_GUID + " TEXT, "+ PHOTOS_FILENAME + " TEXT, "+ PHOTOS_COMMENT + " TEXT,"+ PHOTOS_CHECKLIST_ID + " INTEGER) ");
        sqLiteDatabase.execSQL("CREATE TABLE " + READINGS_TABLE_NAME + " (" + READINGS_ID + " INTEGER, "+ READINGS_ORDER_ID + " INTEGER, " + READINGS_NUMBER + " TEXT, "+ READINGS_MODEL + " TEXT, "+ READINGS_RESOURCE + " TEXT, "+ READINGS_PERIOD + " TEXT, "+  READINGS_VALUE1 + " TEXT, "+ READINGS_VALUE2 + " TEXT, "+  READINGS_NEW_VALUE1 + " TEXT, "+ READINGS_NEW_VALUE2 + " TEXT, "+ READINGS_UPDATED_AT + " TEXT) ");
        // Settings are one row. The seeded row has id 1 and userid 0, with server, last update and
        // login left NULL until written.
        sqLiteDatabase.execSQL("CREATE TABLE " + SETTINGS_TABLE_NAME + " (" + SETTINGS_ID + " INTEGER, "+ SETTINGS_CUR_USER + " INTEGER, "+ SETTINGS_SERVER + " TEXT, "+ SETTINGS_LAST_UPDATE + " TEXT, "+ SETTINGS_CUR_USER_LOGIN + " TEXT) ");
        sqLiteDatabase.execSQL("INSERT INTO " + SETTINGS_TABLE_NAME + " (" + SETTINGS_ID + ","+ SETTINGS_CUR_USER + ") VALUES (1,0)"  );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Drops every table whatever the old and new versions are; with no foreign keys, the drop
        // order does not matter.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + STATE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + STREET_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + EMPLOYEE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + WORKSYSTEM_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CHECKLIST_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PHOTOS_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + READINGS_TABLE_NAME);
        // Recreates the schema and the seed settings row, so the stored server and user are reset
        // too.
        onCreate(sqLiteDatabase);
    }
}
