/*
 * Binds Reading objects to reading_item rows, showing number, model, resource, period and previous
 * values, plus two edit fields for new values. Each edit is copied into the Reading and written at
 * once to the readings table by id. The writes go through a writable database opened once in the
 * constructor, so memory and storage stay in step without a separate save.
 */
package alex.stanovskih.citymaster;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class ReadingAdapter extends BaseAdapter {

        Context ctx;
        LayoutInflater lInflater;
        ArrayList<Reading> objects;
        SQLiteDatabase database;

    public ReadingAdapter(Context context, ArrayList<Reading> readings) {
        ctx = context;
        objects = readings;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DBHelper dbHelper = new DBHelper(ctx);
        database = dbHelper.getWritableDatabase();

    }

        // кол-во элементов
        @Override
        public int getCount () {
            return objects.size();
        }

        // элемент по позиции
        @Override
        public Object getItem ( int position){
            return objects.get(position);
        }

        // id по позиции
        @Override
        public long getItemId ( int position){
            // The row id is the position, not Reading.id.
            return position;
        }

        // пункт списка
        @Override
        public View getView ( int position, View convertView, ViewGroup parent){

            View view = convertView;
            if (view == null) {
                view = lInflater.inflate(R.layout.reading_item, parent, false);
            }

            // Final so the watchers can capture it; they write to the Reading bound when this
            // getView ran.
            final Reading rdg = getReading(position);

            TextView tvNumber = view.findViewById(R.id.tvReadingNumber);
            tvNumber.setText(rdg.number);

            TextView tvModel = view.findViewById(R.id.tvReadingModel);
            tvModel.setText(rdg.model);

            TextView tvResource = view.findViewById(R.id.tvReadingResource);
            tvResource.setText(rdg.resource);

            TextView tvPeriod = view.findViewById(R.id.tvReadingPeriod);
            tvPeriod.setText(rdg.period);

            TextView tvValue1 = view.findViewById(R.id.tvReadingValue1);
            tvValue1.setText(rdg.value1);

            TextView tvValue2 = view.findViewById(R.id.tvReadingValue2);
            tvValue2.setText(rdg.value2);

            final EditText eNew1 = view.findViewById(R.id.eReadingNew1);
            // A recycled row still holds the watchers of the reading it showed before (kept in
            // the tag), so they go first. Both setText calls come before addTextChangedListener,
            // so filling a row triggers no database write.
            eNew1.removeTextChangedListener((TextWatcher) eNew1.getTag());
            eNew1.setText(rdg.new_value1);

            final EditText eNew2 = view.findViewById(R.id.eReadingNew2);
            eNew2.removeTextChangedListener((TextWatcher) eNew2.getTag());
            eNew2.setText(rdg.new_value2);

            TextWatcher watcher1 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    rdg.setValue1(eNew1.getText().toString());

                    ContentValues upd = new ContentValues();

                    upd.put("new_value1", eNew1.getText().toString());
                    database.update("readings", upd, "id = ?", new String[]{String.valueOf(rdg.id)});

                }
            };

            TextWatcher watcher2 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Same path for the second field, into new_value2.
                @Override
                public void afterTextChanged(Editable s) {
                    rdg.setValue2(eNew2.getText().toString());

                    ContentValues upd = new ContentValues();
                    upd.put("new_value2", eNew2.getText().toString());

                    database.update("readings", upd, "id = ?", new String[]{String.valueOf(rdg.id)});

                }
            };
            eNew1.addTextChangedListener(watcher1);
            eNew1.setTag(watcher1);
            eNew2.addTextChangedListener(watcher2);
            eNew2.setTag(watcher2);

            return view;
        }

        // показание по позиции
        public Reading getReading ( int position){
            return ((Reading) getItem(position));
        }

}
