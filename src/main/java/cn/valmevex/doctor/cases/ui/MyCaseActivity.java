/*
 * Lists the user's medical records and loads more when the list is pulled up. initData requests
 * the first page when online, then binds MyCaseAdapter to mCaseList. Each parsed reply appends its
 * "data" array to mCaseList and notifies the adapter, so pages pile up and are never cleared. A
 * pull-up sets cursor to the id of the last loaded record and requests the next page. Tapping a
 * row opens CaseDetailActivity with that record's id, and the add button opens AddCaseActivity.
 */
package cn.valmevex.doctor.cases.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.cases.adapter.MyCaseAdapter;
import cn.valmevex.doctor.cases.entity.MedicalRecords;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCaseActivity extends BaseActivity{

	private TextView titleView;
	private PullToRefreshListView caseListView;
	private MyCaseAdapter myCaseAdapter;
	/**
	 * Bound to the thread that creates the activity; refreshComplete posts through it.
	 */
	private Handler mHandler = new Handler();
	private Button add_bt;
	private ProDialog proDialog;
	
	/**
	 * Shared by the adapter and the response listener; the adapter reads it after
	 * notifyDataSetChanged.
	 */
	private List<MedicalRecords> mCaseList = new LinkedList<MedicalRecords>();

	// 分页游标与每页条数
	private String cursor = "";
	/**
	 * Sent with every request as the page size, alongside cursor, which stays empty for the first
	 * page.
	 */
	private String count = "10";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_case);
		titleView = (TextView) findViewById(R.id.tvTop);
		caseListView = (PullToRefreshListView) findViewById(R.id.id_cases_listview);
		add_bt = (Button) findViewById(R.id.add_btn);
		proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
		add_bt.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		titleView.setText("我的病历");
		titleView.getPaint().setFakeBoldText(true);
		
		if(NetWorkDetectionUtils.checkNetworkAvailable(context)){
			proDialog.show();			
			getDataFromNet();
		}else{
			ToastUtils.show(context, "网络连接不可用");
		}
		
		// The response listener uses myCaseAdapter, so it must be assigned before a reply is
		// handled.
		myCaseAdapter = new MyCaseAdapter(context, mCaseList);
		
		caseListView.setAdapter(myCaseAdapter);
		
		// Only the pull-up gesture is enabled, which is why the pull-down callback is empty.
		caseListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		caseListView.getRefreshableView().setDividerHeight(2);
		
		caseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断网络是否可用
				if(NetWorkDetectionUtils.checkNetworkAvailable(context)){
					// 以最后一条病历的id作为下一页的游标
					if(!mCaseList.isEmpty()){
						// With an empty list, cursor keeps its previous value, which is empty at
						// first, so the first page is requested again.
						cursor=String.valueOf(mCaseList.get(mCaseList.size()-1).getId());
					}
					getDataFromNet();
				}else{
					// No request will end the indicator here, so it is ended through the Handler.
					refreshComplete();
					ToastUtils.show(context, getResources().getString(R.string.net_work_err));
				}
			}

		});
		// 条目点击事件的监听
		caseListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				ToastUtils.show(context, "您点击了"+position);
				Intent intent=new Intent(MyCaseActivity.this, CaseDetailActivity.class);
				// PullToRefreshListView counts its own header row, so positions start at 1.
				intent.putExtra("caseId", mCaseList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}
	//从网络获取病历列表
	private void getDataFromNet() {
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				proDialog.dismiss();
				try {
					Gson gson=new Gson();
					JSONObject jObject=new JSONObject(result);
					// A missing "data" field throws, and the catch ends the refresh without adding
					// any rows.
					String data=jObject.getString("data");
					LogUtils.i("data="+data);
					List<MedicalRecords> caseList=gson.fromJson(data, new TypeToken<List<MedicalRecords>>() {}.getType());
					// Records are appended, never replaced, so a second request with the same
					// cursor adds those records twice.
					mCaseList.addAll(caseList);
					myCaseAdapter.notifyDataSetChanged();
					// Ends the pull-up indicator after the new rows are shown.
					caseListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					proDialog.dismiss();
					caseListView.onRefreshComplete();
				}
			}
		};
		// On failure the dialog and the refresh indicator close, and the list keeps its rows.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				proDialog.dismiss();
				caseListView.onRefreshComplete();
			}
		};
		// cursor and count go with the request to choose which page of records comes back.
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),
				"/medicalRecords", true, cursor, count, listener, errorListener);
	}

	private void refreshComplete(){
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				caseListView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only add_btn is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.add_btn:
			Intent intent=new Intent(context, AddCaseActivity.class);
			startActivity(intent);
			break;
		}
	}

}
