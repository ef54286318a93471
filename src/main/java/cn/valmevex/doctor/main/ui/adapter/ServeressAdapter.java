/*
 * Feeds a list of department names to an AdapterView, showing each string in the
 * id_department_name TextView of an item_department row and reusing rows through a small view
 * holder.
 */
package cn.valmevex.doctor.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.doctor.R;

import java.util.ArrayList;
import java.util.List;

//科室adapter
public class ServeressAdapter extends BaseAdapter {

    private Context context;

    /**
     * Replaced by the caller's list in the constructor, so the adapter reads that same list, and
     * later changes to it appear after notifyDataSetChanged.
     */
    private List<String> asklist = new ArrayList<String>();

    public ServeressAdapter(Context mc, List<String> sl) {
        context = mc;
        asklist = sl;
    }

    @Override
    public int getCount() {
        return asklist.size();
    }

    @Override
    public Object getItem(int i) {
        return asklist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AskViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so inflation and findViewById run
        // only for newly created rows.
        if (convertView == null) {
            viewHolder = new AskViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_department, null);
            viewHolder.departTextView = (TextView) convertView.findViewById(R.id.id_department_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AskViewHolder) convertView.getTag();
        }
        viewHolder.departTextView.setText(asklist.get(position));

        return convertView;
    }

    class AskViewHolder {
        TextView departTextView;
    }
}
