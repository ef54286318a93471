/*
 * Shows a list of Plans as plain text cells, putting each plan's name into a TextView inflated
 * from the item_pay_grid layout. The adapter reads straight from the list it is given, so the list
 * has to be changed on the caller's side before the view is refreshed.
 */
package cn.valmevex.doctor.orders.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.orders.entity.Plans;

import java.util.ArrayList;

/**
 * <p>
 * 描述：指定方案list的适配器
 * </p>
 */
public class PlansAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference rather than copied. A null list makes getCount throw.
     */
    private ArrayList<Plans> pList;

    public PlansAdapter(Context context, ArrayList<Plans> pList){
        mContext = context;
        this.pList = pList;
    }

    @Override
    public int getCount(){
        return pList.size();
    }

    @Override
    public Object getItem(int position){
        return pList.get(position);
    }
    @Override
    public long getItemId(int position){
        // Uses the position itself as the id, so ids are not stable once the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        PlanViewHolder holder;

        // A recycled row carries its holder in the view tag, so the lookup by id only happens when
        // a row is first inflated.
        if(convertView == null){
            holder = new PlanViewHolder();
            // Inflating with a null parent means any layout params set on the item's root are not
            // applied to the cell.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_pay_grid, null);
            holder.planButton = (TextView)convertView.findViewById(R.id.id_plans);

            convertView.setTag(holder);
        }else{
            holder = (PlanViewHolder) convertView.getTag();
        }
        Plans plans = pList.get(position);

        holder.planButton.setText(plans.getName());

        return convertView;
    }

    class PlanViewHolder {
        TextView planButton;
    }
}
