/*
 * Shows a list of doctors passed in by the caller and opens a detail screen for the one tapped.
 * `onCreate` sets up the header and a pull-to-refresh list, then `initData` takes the list from
 * the intent and wires the click and pull listeners. The adapter and the click handler share the
 * same `doctlist`, so a row's index in the list is its index in the data. On a pull-up with a
 * network, it flags `isMore` and records the last doctor's id in `cursor`. Without a network, it
 * ends the refresh spinner through `refreshComplete` and shows an error toast.
 */
package cn.valmevex.doctor.index.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.utils.CommonUtils;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SaveImage;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.index.adapter.DoctorListAdapter;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;
import cn.valmevex.doctor.orders.ui.DoctorDetailActivity;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchDoctorListActivity extends Activity {
  private Context mContext;

  private TextView title_top;
  /**
   * Set to true on each pull-up gesture taken while the network is available.
   */
  private boolean isMore = false;
  private ArrayList<Doctor> doctlist = new ArrayList<Doctor>();
  private List<View> viewList = new ArrayList<View>();
  private LinearLayout id_choice_linear;
  private LinearLayout id_line;
  private String cursor = "";// 直接传doctlist.get(*).getId
  private String count = "10";
  private DoctorListAdapter listviewAdapter;
  private PullToRefreshListView pullToRefreshListView;
  private Handler mHandler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_doctor_list);
    mContext = this;
    id_choice_linear = (LinearLayout) findViewById(R.id.id_choice_linear);
    // The layout's choice row and its divider are hidden, so only the title bar and the list are
    // shown.
    id_choice_linear.setVisibility(View.GONE);
    id_line = (LinearLayout) findViewById(R.id.id_line);
    id_line.setVisibility(View.GONE);
    title_top = (TextView) findViewById(R.id.id_include).findViewById(R.id.tvTop);
    title_top.setText("搜索医生");
    title_top.getPaint().setFakeBoldText(true);
    pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrListview);
    // Only the pull-up gesture is enabled, so the pull-down callback below is not reached.
    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    initData();
  }

  private void initData() {
    // Replaces the field's initial empty list with the list the caller put under the "doclist"
    // extra; the adapter below is built on this same instance.
    doctlist = (ArrayList<Doctor>) getIntent().getSerializableExtra("doclist");
    listviewAdapter = new DoctorListAdapter(mContext, doctlist);
    pullToRefreshListView.setAdapter(listviewAdapter);
    pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is offset by the list's header row, so position 1 maps to doctlist
        // index 0.
        Doctor doctor = doctlist.get(position - 1);
        Intent intent = new Intent(mContext, DoctorDetailActivity.class);
        // Only the doctor's first hospital is passed on, so each doctor needs at least one
        // hospital or `get(0)` throws.
        Hospital hospital = doctor.getHospitals().get(0);
        Department department = doctor.getProfessional();
        // Today's date is sent as a four-digit year, month and day joined by dashes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        bundle.putParcelable("doctor", doctor);
        bundle.putParcelable("hospital", hospital);
        bundle.putParcelable("department", department);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });
    pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
          isMore = true;
          // With an empty list the cursor keeps its previous value, which starts as "". For
          // example, if the last of ten doctors has id 57, the cursor becomes "57".
          if (doctlist.size() > 0) {
            cursor = String.valueOf(doctlist.get(doctlist.size() - 1).getId());
          }
        } else {
          // The spinner must be ended here because no load follows on this branch.
          refreshComplete();
          ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
        }
      }
    });
  }

  @Override
  protected void onStop() {
    super.onStop();

  }

  private void refreshComplete() {
    // Call Refresh Complete on the Handler, which will
    // post a runnable to the message loop which calls
    // Refresh Complete
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // Call onRefreshComplete when the list has been refreshed.
        pullToRefreshListView.onRefreshComplete();
      }
    });
  }
}
