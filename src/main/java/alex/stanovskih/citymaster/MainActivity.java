/*
 * Shows the locally stored list of work orders and keeps it in step with a server over HTTP. At
 * startup the activity reads the server address and user from the settings row, then
 * fillOrderFromDB loads orders into the list behind OrderAdapter, optionally narrowed by the
 * plan-date filter field. Menu items start background tasks. Login (Auth) saves the user and then
 * chains into the dictionary download (GetDict). Order refresh (RefreshOrders) posts finished
 * orders one by one and, only when that succeeds, chains into GetOrders, which merges the server's
 * orders into the database and reloads the list. All tasks share the activity's database handle,
 * server address, user id and filter field.
 */
package alex.stanovskih.citymaster;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Backing list handed to OrderAdapter in onCreate. fillOrderFromDB clears and refills this
     * same object rather than replacing it, and every caller follows a refill with
     * notifyDataSetChanged so the list view redraws.
     */
    public ArrayList<Order> orders = new ArrayList<>();
    OrderAdapter orderAdapter;

    /**
     * Opened writable once in onCreate and used by every query, including from the background
     * tasks in both doInBackground and onPostExecute. It must be assigned before fillOrderFromDB
     * first runs.
     */
    SQLiteDatabase database;
    /**
     * Server-side user id, loaded from settings and replaced after a successful login. 0 is the
     * default when no settings row is found, and the refresh menu item treats it as not
     * authorized.
     */
    int userId;
    String userLogin;
    /**
     * Base address that each request path is appended to, such as "/mobile/dicts". It is saved to
     * settings as soon as the login dialog is confirmed, before the login reply arrives.
     */
    String serverAdress;
    /**
     * Plan-date filter. It holds either an empty string or the year-month-day text built by the
     * date picker. fillOrderFromDB reads it, and so does RefreshOrders when it builds the
     * follow-up download URL.
     */
    EditText eFilterPlanDate;
    Menu optionsMenu;
    /**
     * Progress dialog shared through this field: RefreshOrders creates and shows it before the
     * upload and dismisses it when the task finishes.
     */
    ProgressDialog pd;
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Keeps the menu reference after inflating; returning true makes the menu visible.
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        optionsMenu=menu;
        return true;
    }

    /**
     * Dispatches on the chosen menu item id. Each handled branch returns true, and any other item
     * falls through to false so the framework can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){


        // пункт добавить заявку
        if(item.getItemId()==R.id.miAddOrder){
            // Request code 1000 is also used when opening an existing order. onActivityResult does
            // not tell them apart and reloads whenever a result intent comes back.
            Intent intentOrder = new Intent(getBaseContext(), AddOrderActivity.class);
            startActivityForResult(intentOrder, 1000);
            return true;
        }

        // пункт обновить справочники
        if(item.getItemId()==R.id.refresh_dict1){
            String url = this.serverAdress+"/mobile/dicts";
            // Dictionary refresh needs no login check. The thread-pool executor lets this task run
            // alongside other tasks instead of queuing behind them.
            new GetDict().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
            return true;
        }
        // пункт обновить заявки
        if(item.getItemId()==R.id.miRefreshOrders){
            // Order exchange needs a positive user id from an earlier successful login and a
            // stored server address; otherwise only a message is shown.
            if(this.userId>0 && !this.serverAdress.isEmpty()) {
                String url = this.serverAdress+"/mobile/orderupdate";
                new MainActivity.RefreshOrders().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
            } else {
                Toast toast = Toast.makeText(getBaseContext(),"Нет АВТОРИЗАЦИИ",Toast.LENGTH_SHORT);
                toast.show();
            }
            return true;
        }

        if(item.getItemId()==R.id.miAuth){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Авторизация");
            // Pre-fills the login and server fields from the current values, so a repeated login
            // only needs the changed field edited.
            View customLayout = getLayoutInflater().inflate(R.layout.login, null);
            EditText eLogin = customLayout.findViewById(R.id.eLogin);
            EditText eServer = customLayout.findViewById(R.id.eServer);
            if (userLogin!=null && !userLogin.isEmpty()){
                eLogin.setText(userLogin);
            }
            if (serverAdress!=null && !serverAdress.isEmpty()){
                eServer.setText(serverAdress);
            }
            builder.setView(customLayout);


            // Only an OK button is set, so closing the dialog any other way changes nothing.
            builder.setPositiveButton("OK", (dialog, which) -> {

                sendDialogDataToActivity(eServer.getText().toString(), eLogin.getText().toString());
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        return false;
    }

    /**
     * Reloads from the database whenever the child activity returned a data intent, regardless of
     * request or result code. A null intent leaves the list untouched.
     */
    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {

            super.onActivityResult(requestCode, resultCode, data);

            if (data == null) {
                return;
            } else {
                fillOrderFromDB();
                this.orderAdapter.notifyDataSetChanged();
            }

    }

    /**
     * Builds the screen in a fixed order: insets, storage permission requests, settings load,
     * filter binding, first list fill, adapter and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Pads the root view by the system bar insets so content is not drawn under the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // запрашиваем разрешения на работу с хранилищем
        if (ContextCompat.checkSelfPermission(getBaseContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Each permission is requested only while it is not granted and the system does not
            // ask for a rationale to be shown. Both requests use code 1000.
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            requestPermissions(perms, 1000);
        }

        if (ContextCompat.checkSelfPermission(getBaseContext(),
                "android.permission.MANAGE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            String[] perms = {"android.permission.MANAGE_EXTERNAL_STORAGE"};
            requestPermissions(perms, 1000);
        }

        // Settings live in the row with id 1. If no row matches, the fields keep their defaults
        // (null strings, user id 0); if several rows came back, the last one read would win.
        DBHelper dbHelper = new DBHelper(this);
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT server, userid, userlogin from settings where id=1 ", null);
        if (cursor.moveToFirst()) {
            do {
                this.serverAdress = cursor.getString(0);
                this.userId = cursor.getInt(1);
                this.userLogin = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // подключаем поля для фильтров
        eFilterPlanDate = findViewById(R.id.eFilterPlanDate);

        ImageButton bClearPlanDate = findViewById(R.id.bClearPlanDate);

        // заполнение списка заявками из БД, с условием (если есть фильтр)
        fillOrderFromDB();

        // eFilterPlanDate has to be bound before the first fillOrderFromDB call above, because
        // that method reads its text. The adapter is then built over the already filled list.
        orderAdapter = new OrderAdapter(this, orders);

        // находим список
        ListView lvOrders = findViewById(R.id.lvOrders);
        // присваиваем адаптер списку
        lvOrders.setAdapter(orderAdapter);

        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The clicked position is mapped to an order through the adapter, and only the
                // order id is passed to OrderActivity in the intent extras.
                Order curOrder = orderAdapter.getOrder(pos);

                Intent intentOrder = new Intent(getBaseContext(), OrderActivity.class);
                intentOrder.putExtra("id",curOrder.id);
                startActivityForResult(intentOrder, 1000);
            }
        });

        // установка слушателя для плановой даты, вызов календаря и заполнение данных
        eFilterPlanDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on the date already shown in the
                // filter.
                Calendar c = Calendar.getInstance();
                int cYear = c.get(Calendar.YEAR);
                int cMonth = c.get(Calendar.MONTH);
                int cDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, so one is added, and single digits are
                        // zero-padded. For example, monthOfYear 2 becomes "3" and then "03", and
                        // day 7 becomes "07". The result is a year-month-day text that can
                        // prefix-match stored plan_date values.
                        String amonthOfYear = String.valueOf(monthOfYear + 1);
                        String adayOfMonth = String.valueOf(dayOfMonth);

                        if (amonthOfYear.length() == 1) {
                            amonthOfYear = "0" + amonthOfYear;
                        }
                        if (adayOfMonth.length() == 1) {
                            adayOfMonth = "0" + adayOfMonth;
                        }

                        String order_date = String.valueOf(year) + "-" + amonthOfYear + "-" + adayOfMonth;
                        eFilterPlanDate.setText(order_date);

                        // Picking a date immediately reloads the list under the new filter.
                        fillOrderFromDB();
                        orderAdapter.notifyDataSetChanged();
                    }
                }, cYear, cMonth, cDay);
                dpd.show();
            }

        });

        // чистим плановую дату (по кнопке)
        bClearPlanDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty filter makes fillOrderFromDB fall back to the unfiltered query.
                eFilterPlanDate.setText("");
                fillOrderFromDB();
                orderAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Rebuilds orders from the database, creating one Order per joined row. Street and state names
     * come from LEFT JOINs, so orders whose street or state is missing from the dictionaries still
     * appear, with null names. photo_count is a per-order correlated count, and worksystem_name is
     * always an empty string.
     */
    public void fillOrderFromDB() {
        this.orders.clear();
        Cursor cursor;
        String datePlan = eFilterPlanDate.getText().toString();

        Log.d("TAG", datePlan);

        // With no filter, the newest 300 orders by id are loaded. With a filter, every matching
        // order is loaded, with no limit.
        if (datePlan.equals("")) {
            cursor = database.rawQuery("SELECT street.name as street_name, states.statecolor as state_color, states.name as state_name, (select count(photos.filename) from photos where photos.order_id = orders.id) as photo_count,'' as worksystem_name, orders.* " +
                    "FROM orders " +
                    "LEFT JOIN street ON orders.street_id = street.id " +
                    "LEFT JOIN states ON orders.state_id = states.id " +
                    "ORDER BY orders.id DESC " +
                    "LIMIT 300", null);
        } else {
            // Prefix match with a bound argument. The filter text plus "%" also matches plan_date
            // values that GetOrders stored with a period suffix after the date.
            cursor = database.rawQuery("SELECT street.name as street_name, states.statecolor as state_color, states.name as state_name, (select count(photos.filename) from photos where photos.order_id = orders.id) as photo_count,'' as worksystem_name, orders.* " +
                    "FROM orders " +
                    "LEFT JOIN street ON orders.street_id = street.id " +
                    "LEFT JOIN states ON orders.state_id = states.id " +
                    "WHERE orders.plan_date like ? " +
                    "ORDER BY orders.id DESC", new String[]{datePlan + "%"});
        }
        // An empty result leaves orders empty, since the list was cleared at the start.
        if (cursor.moveToFirst()) {
            do {
                this.orders.add(new Order(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    // отправка результата (из диалога авторизации)
    private void sendDialogDataToActivity(String server, String login) {
        // The server address is saved in memory and in settings row 1 before the login is checked,
        // so it persists even if the login then fails. Auth receives the login URL and the login
        // as its two arguments.
        String url = server+"/mobile/login?login="+login;
        ContentValues values = new ContentValues();
        this.serverAdress = server;
        values.put("server", server);
        database.update("settings", values, "id = " + String.valueOf(1),null);
        new Auth().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url,login);
    }



    // Класс для обновления справочников
    private class GetDict extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Downloads the dictionary reply as text, one line at a time, appending a newline to
            // each. A malformed URL or an I/O error is only printed and leaves the result null,
            // which onPostExecute reports as a connection problem.
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String resultJson = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;

                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }
                resultJson = buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Connection and reader are released in finally whether or not the read succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            if (strJson!=null){

            // the three tables are replaced together or, on an error in the reply, not at all
            database.beginTransaction();
            try {
                // The reply must be an object holding the arrays states, streets and worksystems.
                // A missing key or a wrong type throws JSONException, which skips
                // setTransactionSuccessful, so endTransaction undoes the deletes that already ran.
                JSONObject dataJsonObj = new JSONObject(strJson);
                JSONArray dictionary = dataJsonObj.getJSONArray("states");

                // Each table is emptied before its rows are inserted, so entries missing from the
                // reply disappear locally. Ids are read from the JSON as strings.
                database.execSQL("delete from states");

                for (int i = 0; i < dictionary.length(); i++) {
                    Log.d("JSON_STATE", dictionary.toString());

                    ContentValues values = new ContentValues();
                    values.put("id", dictionary.getJSONObject(i).getString("id"));
                    values.put("name", dictionary.getJSONObject(i).getString("name"));
                    values.put("\u0441ompleted", dictionary.getJSONObject(i).getBoolean("\u0441ompleted"));

                    Log.d("JSON_STATE", values.toString());

                    // The reply's color key is stored in the statecolor column, which
                    // fillOrderFromDB reads as state_color.
                    values.put("statecolor", dictionary.getJSONObject(i).getString("color"));

                    Log.d("JSON_STATE", values.toString());

                    database.insert("states", null, values);
                }

                dictionary = dataJsonObj.getJSONArray("streets");

                database.execSQL("delete from street");

                for (int i = 0; i < dictionary.length(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("id", dictionary.getJSONObject(i).getString("id"));
                    values.put("name", dictionary.getJSONObject(i).getString("name"));
                    database.insert("street", null, values);
                }

                dictionary = dataJsonObj.getJSONArray("worksystems");

                database.execSQL("delete from worksystem");

                for (int i = 0; i < dictionary.length(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("id", dictionary.getJSONObject(i).getString("id"));
                    values.put("name", dictionary.getJSONObject(i).getString("name"));
                    database.insert("worksystem", null, values);
                }
                // Marked successful only after all three tables are filled; endTransaction in
                // finally then commits.
                database.setTransactionSuccessful();

                Toast toast = Toast.makeText(getBaseContext(),"справочники УСПЕШНО обновлены", Toast.LENGTH_SHORT);
                toast.show();
            } catch (JSONException e) {
                Log.d("JSONException", e.toString());
                Toast toast = Toast.makeText(getBaseContext(),"Нет интернета или проблемы с сервером", Toast.LENGTH_SHORT);
                toast.show();
            } finally {
                database.endTransaction();
            }
        } else {
                Toast toast = Toast.makeText(getBaseContext(),"Нет интернета или проблемы с сервером", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    // Класс для отправки заявок на сервер
    private class RefreshOrders extends AsyncTask<String, String, String> {

        /**
         * Shows the shared progress dialog on the UI thread before the upload starts. Dismissing
         * it by hand does not stop the task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Загрузка...");
            pd.setCancelable(true);
            pd.show();
        }

        /**
         * Uploads orders one HTTP POST at a time. It returns "1" when every upload got a parseable
         * reply, or null as soon as one fails, which leaves later orders unsent for this run.
         */
        @Override
        protected String doInBackground(String... strings) {

            // по всем заявкам со статусом завершено, но не отправлено
            Cursor cursor = database.rawQuery("SELECT street.name as street_name, states.statecolor as state_color, states.name as state_name,'' as worksystem_name, 0 as photo_count, orders.* " +
                    "FROM orders " +
                    "LEFT JOIN street ON orders.street_id = street.id " +
                    "LEFT JOIN states ON orders.state_id = states.id " +
                    "WHERE (orders.completed = 1 and orders.sended = 0) or (orders.sended = -1)", null);
            // проходим по списку и передаем на сервер
            if (cursor.moveToFirst()) {
                // Rows are picked when they are completed and not yet sent (sended 0), or when
                // sended is -1. Unlike fillOrderFromDB, photo_count is a constant 0 in this query.
                do {

                    JSONObject json_order = new JSONObject();
                    JSONArray json_photos = new JSONArray();
                    JSONArray json_checklist = new JSONArray();
                    JSONArray json_readings = new JSONArray();

                    // The select list carries the same aliased columns as fillOrderFromDB, and the
                    // same Order constructor reads the row.
                    Order order = new Order(cursor);
                    // для каждой заявки ищем фотки, чек-листы, показания и кладем все в одну строку для отправки
                    Cursor cursor1 = database.rawQuery("SELECT photos.*, checklist.name as checklist_name,checklist.value as checklist_value FROM photos LEFT JOIN checklist ON photos.checklist_id = checklist.id WHERE photos.order_id = " + String.valueOf(order.id), null);
                    // Each photo row is joined to its checklist row, so the cursor also carries
                    // checklist_name and checklist_value; photos with no checklist get nulls
                    // there.
                    if (cursor1.moveToFirst()) {
                        do {
                            Photo photo = new Photo(cursor1);
                            json_photos.put(photo.photoToJSON());
                        } while (cursor1.moveToNext());
                    }
                    cursor1.close();
                    Cursor cursor2 = database.rawQuery("SELECT *, 0 as photo_count FROM checklist WHERE order_id = " + String.valueOf(order.id), null);
                    if (cursor2.moveToFirst()) {
                        do {
                            CheckList checklist = new CheckList(cursor2);
                            json_checklist.put(checklist.checklistToJSON());
                        } while (cursor2.moveToNext());
                    }
                    cursor2.close();

                    Cursor cursor3 = database.rawQuery("SELECT * FROM readings WHERE order_id = " + String.valueOf(order.id), null);
                    if (cursor3.moveToFirst()) {
                        do {
                            Reading reading = new Reading(cursor3);
                            json_readings.put(reading.readingToJSON());
                        } while (cursor3.moveToNext());
                    }
                    cursor3.close();
                    // пакуем в JSON
                    try {
                        // The payload is one JSON object per order: the selected order fields plus
                        // photos, checklist and readings arrays, any of which may be empty.
                        json_order.put("id", order.id);
                        json_order.put("fact_description", order.fact_description);
                        json_order.put("street_id", order.street_id);
                        json_order.put("house", order.house);
                        json_order.put("flat", order.flat);
                        json_order.put("citizen", order.citizen);
                        json_order.put("phone", order.phone);
                        json_order.put("worksystem_id", order.worksystem_id);
                        json_order.put("description", order.description);
                        json_order.put("plan_date", order.plan_date);
                        json_order.put("photos", json_photos);
                        json_order.put("checklist", json_checklist);
                        json_order.put("readings", json_readings);
                        Log.d("ORDERS", json_order.toString());

                        HttpURLConnection urlConnection = null;
                        BufferedReader reader = null;

                        try {
                            // userId goes in the query string and the order in the body. Writing
                            // the body already opens the connection, so the later connect call has
                            // no further effect.
                            URL url = new URL(serverAdress+"/mobile/orderupdate?userid=" + String.valueOf(userId));
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            urlConnection.setDoOutput(true);

                            try (OutputStream os = urlConnection.getOutputStream()) {
                                // The body is sent as UTF-8 bytes of the JSON text.
                                byte[] input = json_order.toString().getBytes("utf-8");
                                os.write(input, 0, input.length);
                            }


                            urlConnection.connect();

                            // getInputStream throws IOException on an HTTP error status, which
                            // ends the whole run through the IOException branch below.
                            InputStream inputStream = urlConnection.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(inputStream));

                            StringBuffer buffer = new StringBuffer();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line + "\n");
                                Log.d("Response: ", "> " + line);
                            }

                            if (buffer.toString() != null) {
                                try {
                                    JSONObject dataJsonObj = new JSONObject(buffer.toString());// создается главный объект
                                    // The reply's result is the order id the server assigned. For
                                    // example, a local order with id 1000005 answered by result 42
                                    // has its orders row renumbered to 42 and its photos' order_id
                                    // moved to 42. If result equals the local id, only sended is
                                    // set to 1.
                                    int new_order_id = dataJsonObj.getInt("result");
                                    Log.d("TAG", String.valueOf(new_order_id));

                                    ContentValues values = new ContentValues();
                                    values.put("sended", 1);
                                    if (new_order_id < order.id){
                                        values.put("id", new_order_id);

                                        ContentValues valuesPhoto = new ContentValues();
                                        valuesPhoto.put("order_id", new_order_id);
                                        database.update("photos", valuesPhoto, "order_id = " + String.valueOf(order.id), null);
                                    }
                                    // The order row is matched by its old id. With sended set to
                                    // 1, the row no longer fits the upload query.
                                    database.update("orders", values, "id = " + String.valueOf(order.id),null);
                                } catch (JSONException e2) {
                                    // An unparseable reply ends the run with null. Orders already
                                    // renumbered or marked in earlier loop turns stay that way.
                                    Log.d("JSON Orders", e2.toString());
                                    cursor.close();
                                    return null;
                                }
                            }


                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            cursor.close();
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            cursor.close();
                            return null;
                        } finally {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e1) {
                        // Errors while putting values into the JSON object are rethrown unchecked
                        // rather than reported as a failed upload.
                        throw new RuntimeException(e1);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Also reached when no order matched the query, so an empty upload still counts as
            // success and triggers the download.
            return "1";
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            // The dialog is dismissed only if it is still showing, since the user may already have
            // closed it.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // если успешно передали данные на сервер, то получаем свежие данные по списку заявок
            if (strJson!=null) {
                // The download asks for this user's orders. When a plan-date filter is set, it is
                // appended as "&plandate=" followed by the year-month-day text.
                String url = serverAdress+"/mobile/ordersapp?userid=" + String.valueOf(userId);
                String datePlan = eFilterPlanDate.getText().toString();

                // Если в фильтре задана плановая дата
                if (!datePlan.equals("")) {
                    url = url + "&plandate=" + datePlan;
                }

                // GetOrders starts only after the upload succeeded, so local changes reach the
                // server before the server copy is merged back.
                new MainActivity.GetOrders().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

                Toast toast = Toast.makeText(getBaseContext(), "Заявки отправлены на сервер УСПЕШНО", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getBaseContext(), "Нет интернета или проблемы с сервером", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    // Класс для авторизации
    private class Auth extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same GET-and-read pattern as GetDict: the whole body is returned as text, or null on a
         * malformed URL or an I/O error.
         */
        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String resultJson = null;


            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;

                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }
                resultJson = buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            if (strJson!=null) {

                try {
                    JSONObject dataJsonObj = new JSONObject(strJson);
                    Log.d("TAG", dataJsonObj.toString());
                    // A positive result means the login was accepted. The reply's name and id then
                    // replace userLogin and userId and are written to settings row 1, next to the
                    // server address saved earlier.
                    if (dataJsonObj.getInt("result") > 0) {
                        // Обновляем БД

                        userLogin = dataJsonObj.getString("name");
                        userId = dataJsonObj.getInt("id");
                        ContentValues values = new ContentValues();
                        values.put("userid", userId);
                        values.put("userlogin", userLogin);
                        database.update("settings", values, "id = " + String.valueOf(1), null);

                        Toast toast = Toast.makeText(getBaseContext(), "Авторизация УСПЕШНО", Toast.LENGTH_SHORT);
                        toast.show();
                        // обновляем справочники по заявкам
                        String url = serverAdress+"/mobile/dicts";
                        // Dictionaries are refreshed after each successful login, so a new server
                        // or user starts with current states, streets and work systems.
                        new GetDict().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);

                    } else {
                        Toast toast = Toast.makeText(getBaseContext(), "Неверный логин", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (JSONException e) {
                    // A malformed login reply is only logged, and no message is shown.
                    Log.d("TAG", e.toString());
                }
            } else {
                Toast toast = Toast.makeText(getBaseContext(),"Нет интернета или проблемы с сервером", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    // Класс для получения заявок с сервера
    private class GetOrders extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same GET-and-read pattern: the body is returned as text, or null on any connection
         * error.
         */
        @Override
        protected String doInBackground(String... strings) {
            Log.d("TAG", "orders_list - " + strings[0]);
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String resultJson = null;
            try {

                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;

                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }
                resultJson = buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            // Merges the reply into the database without a transaction, so orders written before a
            // JSONException stay written.
            if (strJson!=null) {
                try {
                    JSONObject dataJsonObj = new JSONObject(strJson);// создается главный объект

                    JSONArray jsonOrders = dataJsonObj.getJSONArray("orders");

                    for (int i = 0; i < jsonOrders.length(); i++) {
                        // Строим дату плана
                        long order_id = jsonOrders.getJSONObject(i).getInt("id");
                        String plan_date = jsonOrders.getJSONObject(i).getString("plan_date");
                        if (jsonOrders.getJSONObject(i).getString("plan_period").equals("during")){
                            plan_date = plan_date+", в течении";
                        }
                        if (jsonOrders.getJSONObject(i).getString("plan_period").equals("until")){
                            plan_date = plan_date+", до";
                        }
                        if (jsonOrders.getJSONObject(i).getString("plan_period").equals("after")){
                            plan_date = plan_date+", после";
                        }

                        // Основные сведения по заявке
                        ContentValues values = new ContentValues();
                        values.put("id", jsonOrders.getJSONObject(i).getInt("id"));
                        values.put("order_date", jsonOrders.getJSONObject(i).getString("order_date"));
                        values.put("state_id", jsonOrders.getJSONObject(i).getString("state_id"));
                        values.put("street_id", jsonOrders.getJSONObject(i).getInt("street_id"));
                        values.put("house", jsonOrders.getJSONObject(i).getString("house"));
                        values.put("flat", jsonOrders.getJSONObject(i).getString("flat"));
                        values.put("citizen", jsonOrders.getJSONObject(i).getString("citizen"));
                        values.put("phone", jsonOrders.getJSONObject(i).getString("phone"));
                        values.put("flat", jsonOrders.getJSONObject(i).getString("flat"));
                        values.put("plan_date", plan_date);
                        // если в ответе worksystem_id = null, то в БД пишем 0
                        values.put("worksystem_id", jsonOrders.getJSONObject(i).isNull("worksystem_id")?0:jsonOrders.getJSONObject(i).getInt("worksystem_id"));
                        values.put("description", jsonOrders.getJSONObject(i).getString("description"));
                        values.put("fact_description", jsonOrders.getJSONObject(i).getString("fact_description"));
                        values.put("number", jsonOrders.getJSONObject(i).getString("number"));
                        values.put("employee_text", jsonOrders.getJSONObject(i).getString("employee_text"));

                        // Если в БД уже есть заявка с данным идентификатором, то обновляем
                        Cursor c = database.query("orders",  new String[] {"id"}, "id = ?", new String[]{String.valueOf(order_id)}, null, null, null);
                        if (c.moveToFirst()) {
                            database.update("orders", values, "id = ?", new String[]{String.valueOf(order_id)});
                        } else { // В другом случае добавляем заявку с системными метками
                            values.put("sended", 0);
                            values.put("completed", 0);
                            database.insert("orders", null, values);
                        }
                        c.close();
                        // Чек-листы по заявкам, если еще не добавлены
                        JSONArray checklist_table = jsonOrders.getJSONObject(i).getJSONArray("checklist");
                        for (int c2 = 0; c2 < checklist_table.length(); c2++) {
                            ContentValues values2 = new ContentValues();
                            int id_check = checklist_table.getJSONObject(c2).getInt("id");
                            values2.put("id", checklist_table.getJSONObject(c2).getInt("id"));
                            values2.put("name", checklist_table.getJSONObject(c2).getString("name"));
                            values2.put("pos", checklist_table.getJSONObject(c2).getInt("pos"));
                            values2.put("elements", checklist_table.getJSONObject(c2).getString("elements"));
                            values2.put("row_type", checklist_table.getJSONObject(c2).getString("row_type"));
                            values2.put("value", checklist_table.getJSONObject(c2).getString("value"));
                            values2.put("order_id", order_id);
                            Cursor c2_1 = database.query("checklist", new String[] {"id"}, "id = ?", new String[]{String.valueOf(id_check)}, null, null, null);
                            if (!c2_1.moveToFirst()) {
                                database.insert("checklist", null, values2);
                            }
                            c2_1.close();
                        }
                        // Показания по заявкам
                        JSONArray readings = jsonOrders.getJSONObject(i).getJSONArray("reading");
                        for (int c3 = 0; c3 < readings.length(); c3++) {
                            ContentValues values3 = new ContentValues();
                            int id_reading = readings.getJSONObject(c3).getInt("id");
                            values3.put("id", readings.getJSONObject(c3).getInt("id"));
                            values3.put("model", readings.getJSONObject(c3).getString("model"));
                            values3.put("number", readings.getJSONObject(c3).getString("number"));
                            values3.put("resource", readings.getJSONObject(c3).getString("resource"));
                            values3.put("period", readings.getJSONObject(c3).getString("period"));
                            values3.put("value1", readings.getJSONObject(c3).getString("value1"));
                            values3.put("value2", readings.getJSONObject(c3).getString("value2"));
                            values3.put("order_id", order_id);
                            Cursor c3_1 = database.query("readings", new String[] {"id"}, "id = ?", new String[]{String.valueOf(id_reading)}, null, null, null);
                            if (!c3_1.moveToFirst()) {
                                database.insert("readings", null, values3);
                            }
                            c3_1.close();
                        }
                        // фотографии по заявкам
                        JSONArray photo = jsonOrders.getJSONObject(i).getJSONArray("photos");
                        for (int c4 = 0; c4 < photo.length(); c4++) {
                            ContentValues values4 = new ContentValues();
                            // Photos are matched by filename after "fotos/" is stripped, so
                            // "fotos/p1.jpg" is stored as "p1.jpg". A filename that is already
                            // present is skipped, even if it belongs to another order.
                            String name = jsonOrders.getJSONObject(i).getJSONArray("photos").getJSONObject(c4).getString("filename").replace("fotos/","");
                            values4.put("filename", name);
                            values4.put("order_id", order_id);
                            Cursor c4_1 = database.query("photos", new String[] {"filename"}, "filename = ?", new String[]{name}, null, null, null);
                            if (!c4_1.moveToFirst()) {
                                database.insert("photos", null, values4);
                            }
                            c4_1.close();
                        }
                    }
                    Toast toast = Toast.makeText(getBaseContext(),"Список с заявками обновлен УСПЕШНО", Toast.LENGTH_SHORT);
                    toast.show();
                } catch (JSONException e) {
                    Log.d("JSON Orders", e.toString());
                    Toast toast = Toast.makeText(getBaseContext(),"Нет интернета или проблемы с сервером", Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Runs after both a full merge and a parse failure, so the list always shows
                // whatever the database now holds.
                fillOrderFromDB();
                orderAdapter.notifyDataSetChanged();
            } else {
                Toast toast = Toast.makeText(getBaseContext(),"Нет интернета или проблемы с сервером", Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }
}
