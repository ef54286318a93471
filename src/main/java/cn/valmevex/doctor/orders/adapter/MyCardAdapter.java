/*
 * List adapter for the user's insurance cards, one row per MyInsuranceItem. Rows are recycled
 * through a CardViewHolder kept in the view tag. Each bind sets the card's name, or 待关联 when the
 * name is null or empty, and sets the default_head drawable as the row picture.
 */
package cn.valmevex.doctor.orders.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.insurances.entity.MyInsuranceItem;

import java.util.List;

/**
 * 我的保险卡列表适配器：卡名，未关联方案的卡显示"待关联"
 */
public class MyCardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; the caller updates it and then calls notifyDataSetChanged.
     */
    private List<MyInsuranceItem> cardList;

    public MyCardAdapter(Context context, List<MyInsuranceItem> list) {
        mContext = context;
        cardList = list;
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        if (convertView == null) {
            holder = new CardViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_insurance_list, null);
            holder.cardImage = (ImageView) convertView.findViewById(R.id.insurance_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.insurance_value_tv);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        String name = cardList.get(position).getName();
        // TextUtils.isEmpty covers both null and zero length, so a card not yet linked to a plan
        // shows 待关联.
        holder.nameView.setText(TextUtils.isEmpty(name) ? "待关联" : name);
        // Set on every bind, so a recycled row never keeps another card's picture.
        holder.cardImage.setImageResource(R.drawable.default_head);
        return convertView;
    }

    class CardViewHolder {
        ImageView cardImage;
        TextView nameView;
    }
}
