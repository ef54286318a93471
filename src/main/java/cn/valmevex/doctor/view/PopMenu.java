/*
 * Wraps a PopupWindow that drops down a list of department names below an anchor view. Callers
 * build it with the department list, attach an item click listener, then call showAsDropDown and
 * later dismiss. setSelected stores an index and asks the list to redraw. The list view, adapter
 * and window are created once in the constructor and reused on every showing.
 */
package cn.valmevex.doctor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.orders.entity.Department;

import java.util.ArrayList;

/**
 * 弹层工具
 */
public class PopMenu {
    private Context context;
    /**
     * Starts at 0 and changes through setSelected or, since it is public, through direct writes.
     */
    public int index = 0; // 当前选中的值

    private ArrayList<Department> itemList;
    private ListView listView;
    private PopAdapter adapter;

    private PopupWindow popupWindow;

    public PopMenu(Context context, ArrayList<Department> itemList) {
        this.context = context;
        this.itemList = itemList;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_department_list, null);
        listView = (ListView) view.findViewById(R.id.id_department_listView);
        adapter = new PopAdapter();
        listView.setAdapter(adapter);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);
        // The window sizes itself to its content in both directions.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set because on older Android versions PopupWindow handles
        // outside touches and the back key only when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showAsDropDown(View parent) {
        // Shown directly below the anchor, shifted 10 pixels right. Focus and outside-touch flags
        // are changed after the window is already showing, so the update call that follows is
        // needed for them to take effect.
        popupWindow.showAsDropDown(parent, 10, 0);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 刷新状态
        popupWindow.update();
    }

    // 隐藏菜单
    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        listView.setOnItemClickListener(itemClickListener);
    }

    // 设置选择的项目
    public void setSelected(int index) {
        this.index = index;
        adapter.notifyDataSetChanged();
    }

    public final class PopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled rows and caches the name TextView in the tag. itemList must not be
            // null, because getCount and getView read it directly.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_department, null);
                holder = new ViewHolder();
                holder.groupItem = (TextView) convertView.findViewById(R.id.id_department_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.groupItem.setText(itemList.get(position).getName());
            return convertView;
        }

        public final class ViewHolder {
            TextView groupItem;
        }
    }
}
