/*
 * List adapter that shows each medical record's hospital name and date and reuses row views
 * through a holder kept in the view's tag. It keeps the caller's list by reference, so the caller
 * calls notifyDataSetChanged after changing that list.
 */
package cn.valmevex.doctor.cases.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.cases.entity.MedicalRecords;

import java.util.List;

/**
 * 我的病历列表适配器：每行医院和日期
 */
public class MyCaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<MedicalRecords> caseList;

	public MyCaseAdapter(Context context, List<MedicalRecords> list) {
		mContext = context;
		caseList = list;
	}

	@Override
	public int getCount() {
		return caseList.size();
	}

	@Override
	public Object getItem(int position) {
		return caseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CaseViewHolder holder;
		if (convertView == null) {
			holder = new CaseViewHolder();
			// Inflated with no parent, so the layout root's own layout parameters are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_case, null);
			holder.hospitalView = (TextView) convertView.findViewById(R.id.id_case_hospital);
			holder.dateView = (TextView) convertView.findViewById(R.id.id_case_date);
			convertView.setTag(holder);
		} else {
			holder = (CaseViewHolder) convertView.getTag();
		}
		MedicalRecords record = caseList.get(position);
		holder.hospitalView.setText(record.getHospitalName());
		holder.dateView.setText(record.getDate());
		return convertView;
	}

	class CaseViewHolder {
		TextView hospitalView;
		TextView dateView;
	}
}
