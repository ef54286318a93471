/*
 * List adapter for the user's appointments. It binds each MyOrder to a row showing the doctor
 * name, the hospital name, and the date followed by a time-of-day label. Rows reuse an
 * OrderViewHolder taken from the view tag, and the time code is mapped to its label by three
 * string comparisons.
 */
package cn.valmevex.doctor.orders.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.orders.entity.MyOrder;

import java.util.List;

/**
 * 我的预约列表适配器：医生、医院、日期和时段
 */
public class MyOrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyOrder> orderList;

    public MyOrderAdapter(Context context, List<MyOrder> list) {
        mContext = context;
        orderList = list;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
            holder.doctorView = (TextView) convertView.findViewById(R.id.id_order_doctor);
            holder.hospitalView = (TextView) convertView.findViewById(R.id.id_order_hospital);
            holder.dateView = (TextView) convertView.findViewById(R.id.id_order_date);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        MyOrder order = orderList.get(position);
        // getDoctor and getHospital are dereferenced directly, so every order must carry both.
        holder.doctorView.setText(order.getDoctor().getName());
        holder.hospitalView.setText(order.getHospital().getName());
        // time "1", "2" and "3" are morning, afternoon and evening, as on OrderDetailActivity.
        String time = "";
        // equals is called on the literal, so a null time matches nothing and throws nothing.
        if ("1".equals(order.getTime()))
            time = "上午";
        if ("2".equals(order.getTime()))
            time = "下午";
        if ("3".equals(order.getTime()))
            time = "晚上";
        // For time "2" the row reads the date, a space, then 下午; any other code leaves only the
        // date and a trailing space.
        holder.dateView.setText(order.getDate() + " " + time);
        return convertView;
    }

    class OrderViewHolder {
        TextView doctorView;
        TextView hospitalView;
        TextView dateView;
    }
}
