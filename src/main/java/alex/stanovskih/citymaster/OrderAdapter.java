/*
 * Binds a list of Order objects to rows of a list view. A recycled row view is reused when one is
 * passed in; otherwise order_item is inflated. Each call to getView rewrites every text and marker
 * of the row from the order at that position. The adapter keeps the caller's list reference, so
 * changes to that list show after the adapter is notified.
 */
package alex.stanovskih.citymaster;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
    /**
     * Unlike OrderActivity.isNull, this version maps only null, to "-". The text "null" passes
     * through unchanged.
     */
    public static String isNull(String data){
        if (data == null) {
            return "-";
        }
        return data;
    }
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Order> objects;
    public OrderAdapter(Context context, ArrayList<Order> orders){
        ctx = context;
        objects = orders;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an order's id changes when items are inserted or
        // removed before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if(v==null){
            v = lInflater.inflate(R.layout.order_item, viewGroup, false);
        }

        // getOrder casts getItem, so the position must be within 0 to getCount() - 1.
        Order order = getOrder(i);

        ((TextView)v.findViewById(R.id.tvOrderId)).setText(String.valueOf(order.id) + "(" + isNull(order.number) + ")");
        ((TextView)v.findViewById(R.id.tvAddress)).setText(order.street_name + ", д." + order.house + " кв." + order.flat);
        ((TextView)v.findViewById(R.id.tvStatus)).setText(" " + order.status_name + " ");
        ((TextView)v.findViewById(R.id.tvStatus)).setTextColor(Color.parseColor(order.status_color));
        ((TextView)v.findViewById(R.id.tvDescription)).setText(order.description);
        ((TextView)v.findViewById(R.id.tvOrdersDates)).setText("дата: " + isNull(order.order_date) + " / план: " + isNull(order.plan_date));
        ((TextView)v.findViewById(R.id.tvOrderPhotoCount)).setText(String.valueOf(order.photo_count));
        ((TextView)v.findViewById(R.id.tvEmployeeText)).setText("Исп.: " + order.employee_text);


        // Each marker's visibility is set in both branches because a recycled row may still show
        // markers from the order it displayed before.
        if(order.completed == 1){
            v.findViewById(R.id.ivPointStatus).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.ivPointStatus).setVisibility(View.INVISIBLE);
        }

        if(order.sended == 1){
            v.findViewById(R.id.ivPointSended).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.ivPointSended).setVisibility(View.INVISIBLE);
        }
        // A negative sended shows the ivAddOrder marker. With 0, none of the sent markers show;
        // with 1, only ivPointSended shows.
        if(order.sended < 0){
            v.findViewById(R.id.ivAddOrder).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.ivAddOrder).setVisibility(View.INVISIBLE);
        }

        return v;
    }

    public Order getOrder(int position) {
        return ((Order) getItem(position));
    }


}
