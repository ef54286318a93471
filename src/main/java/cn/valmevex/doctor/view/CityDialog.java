/*
 * Shows a dialog listing city names and, when a row is tapped, passes that City to the
 * CityListerner and closes itself. The constructor stores the caller's list and listener before
 * init sets the layout, adapter and click handler, because all three read those fields.
 */
package cn.valmevex.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.index.entity.City;

import java.util.ArrayList;

/**
 * 城市选择 dialog
 */
public class CityDialog extends Dialog {
    /** 上下文对象 */
    private Context mContext;
    /** 城市 */
    private ArrayList<City> citylist= new ArrayList<City>();
    private CityListerner cityListerner;

    public CityDialog(Context context, ArrayList<City> citylist,CityListerner cityListerner) {
        super(context);
        mContext = context;
        // The field now refers to the caller's list itself. It must not be null, because getCount
        // and the click handler read it directly.
        this.citylist=citylist;
        this.cityListerner=cityListerner;
        init();
    }

    private void init() {
        setContentView(R.layout.activity_city_dialog);
        ListView cityListView=(ListView)findViewById(R.id.id_city_list);
        CityAdapter cityAdapter=new CityAdapter();
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The listener runs before dismiss and receives the City at the tapped position; a
               // null listener would throw here on the first tap.
               cityListerner.refreshCity(citylist.get(position));
               dismiss();
            }
        });
    }

    public interface CityListerner {
        void refreshCity(City selectedCity);

    }
    //城市列表数据适配器
    class CityAdapter extends BaseAdapter {
        public CityAdapter() {
        }
        public int getCount() {
            return citylist.size();
        }
        public Object getItem(int position) {
            return citylist.get(position);
        }
        public long getItemId(int position) {
            // Row ids are plain positions, so they do not stay tied to a city if the list changes.
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder = null;
            // Rows are recycled: a row is inflated only when convertView is null, and its TextView
            // is cached in the tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new CityViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
                holder.cityName=(TextView)convertView.findViewById(R.id.id_city);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }
            holder.cityName.setText(citylist.get(position).getCityname());
            return convertView;
        }
    }

    class CityViewHolder {

        TextView cityName;

    }
}
