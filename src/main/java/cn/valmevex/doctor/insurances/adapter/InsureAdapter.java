/*
 * Builds one row per insurance company, each holding a grid of that company's plans, and reports a
 * tapped plan through a callback. A plan belongs to a company when the plan's company value equals
 * the insurance's id. `getView` redoes this filtering on every bind. It then gives the grid a
 * fresh `PlansAdapter` and click listener, so recycled rows never keep an earlier row's plans. The
 * constructor stores the caller's lists and listener without copying them.
 */
package cn.valmevex.doctor.insurances.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.orders.adapter.PlansAdapter;
import cn.valmevex.doctor.orders.entity.Insurances;
import cn.valmevex.doctor.orders.entity.Plans;

import java.util.ArrayList;

public class InsureAdapter extends BaseAdapter {
  private Context mContext;
  private ArrayList<Insurances> insurList;
  private ArrayList<Plans> plist;
  private AddInsureListener addInsureListener;

  public InsureAdapter(Context context, ArrayList<Insurances> list, ArrayList<Plans> pList, AddInsureListener listener) {
    mContext = context;
    insurList = list;
    plist = pList;
    addInsureListener = listener;
  }

  @Override
  public int getCount() {
    return insurList.size();
  }

  @Override
  public Object getItem(int position) {
    return insurList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflated views keep their title and grid in a holder stored as the tag, so recycled rows
    // skip the `findViewById` lookups.
    InsurViewHolder holder;
    if (convertView == null) {
      holder = new InsurViewHolder();
      convertView = LayoutInflater.from(mContext)
          .inflate(R.layout.item_pay_list, null);
      holder.titleView = (TextView) convertView.findViewById(R.id.id_insurance_name);
      holder.gridView = (GridView) convertView.findViewById(R.id.id_pay_plans);
      convertView.setTag(holder);
    } else {
      holder = (InsurViewHolder) convertView.getTag();
    }
    final Insurances insur = insurList.get(position);
    holder.titleView.setText(insur.getName());
    // Scans every plan on each bind. With plans whose companies are A, B and A and an insurance id
    // of A, the grid gets two plans. Each plan's company must be non-null, since `equals` is
    // called on it.
    final ArrayList<Plans> pl = new ArrayList<Plans>();
    for (Plans p : plist) {
      if (p.getCompany().equals(insur.getId())) {
        pl.add(p);
      }
    }
    holder.gridView.setAdapter(new PlansAdapter(mContext, pl));
    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Here `position` is the grid's own index into the filtered `pl`, not into `plist`;
        // `insur` and `pl` are the values captured for this row.
        addInsureListener.addInsure(insur, pl.get(position));
      }
    });
    return convertView;
  }

  class InsurViewHolder {
    TextView titleView;
    GridView gridView;
  }

  /**
   * Receives the chosen insurance and plan; the listener passed in must be non-null, as every grid
   * click calls it.
   */
  public interface AddInsureListener {
    public void addInsure(Insurances insur, Plans p);

  }

}
