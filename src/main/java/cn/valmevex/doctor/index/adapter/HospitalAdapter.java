/*
 * List adapter that shows each hospital's name, star rating and address and reuses row views
 * through a holder stored in the view's tag. It keeps the caller's list by reference and reads it
 * on every getView.
 */
package cn.valmevex.doctor.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.orders.entity.Hospital;

import java.util.ArrayList;

/**
 * 搜索到的医院列表适配器
 */
public class HospitalAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Hospital> hosplist;

    public HospitalAdapter(Context context, ArrayList<Hospital> list) {
        mContext = context;
        hosplist = list;
    }

    @Override
    public int getCount() {
        return hosplist.size();
    }

    @Override
    public Object getItem(int position) {
        return hosplist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HospitalViewHolder holder;
        if (convertView == null) {
            holder = new HospitalViewHolder();
            // Inflated without a parent, so the root layout params from item_hospital are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hospital, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.id_hospital_name);
            holder.starView = (TextView) convertView.findViewById(R.id.id_hospital_star);
            holder.addressView = (TextView) convertView.findViewById(R.id.id_hospital_address);
            convertView.setTag(holder);
        } else {
            holder = (HospitalViewHolder) convertView.getTag();
        }
        Hospital hospital = hosplist.get(position);
        holder.nameView.setText(hospital.getName());
        // Whatever getStar returns becomes text through concatenation, so a rating of 4 shows as
        // "4星".
        holder.starView.setText(hospital.getStar() + "星");
        holder.addressView.setText(hospital.getAddress());
        return convertView;
    }

    class HospitalViewHolder {
        TextView nameView;
        TextView starView;
        TextView addressView;
    }
}
