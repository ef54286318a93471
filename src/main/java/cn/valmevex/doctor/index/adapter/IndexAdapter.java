/*
 * Lists the home page recommendations, one row per Recommends showing its name and description.
 * Rows are recycled through a holder stored in the view's tag, so the two text views are looked up
 * once for each inflated view rather than on every bind.
 */
package cn.valmevex.doctor.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.index.entity.Recommends;

import java.util.ArrayList;

/**
 * 首页"推荐给我的"适配器
 */
public class IndexAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; after changing it the caller must call notifyDataSetChanged for the list
     * to redraw.
     */
    private ArrayList<Recommends> mList;

    public IndexAdapter(Context context, ArrayList<Recommends> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder;
        if (convertView == null) {
            holder = new RecommendViewHolder();
            // No parent is given, so the root layout params in item_recommend are not applied and
            // the list supplies its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.id_recommend_name);
            holder.descView = (TextView) convertView.findViewById(R.id.id_recommend_desc);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder that was set when it was inflated.
            holder = (RecommendViewHolder) convertView.getTag();
        }
        Recommends recommend = mList.get(position);
        holder.nameView.setText(recommend.getName());
        holder.descView.setText(recommend.getDesc());
        return convertView;
    }

    class RecommendViewHolder {
        TextView nameView;
        TextView descView;
    }
}
