/*
 * Shows the hospital results for one search keyword, which arrive from the launching intent, and
 * pages in more results when the list is pulled up from its end. initData reads the keyword and
 * the first page from the "keyword" and "hosplist" extras. It binds that list to the adapter and
 * opens the hospital detail screen when an item is tapped. A pull-up sets the cursor to the id of
 * the last hospital shown and repeats the search. The response appends matching hospitals to the
 * same list the adapter holds and also stores them in the local database.
 */
package cn.valmevex.doctor.index.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.index.adapter.HospitalAdapter;
import cn.valmevex.doctor.orders.entity.Hospital;
import cn.valmevex.doctor.orders.ui.HospitalDetailActivity;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索到多个医院所显示的列表
 *
 */
public class HospitalActivity extends Activity {
    private TextView titleView;
    private PullToRefreshListView hospitallistview;
    private Context mContext;
    private ProDialog proDialog;
    private Handler mHandler = new Handler();
    private HospitalAdapter hospitalAdapter;
    /**
     * This is the same list object the adapter displays, so pages appended to it in place are
     * shown by calling notifyDataSetChanged.
     */
    private ArrayList<Hospital> hosplist; //医院
    private String searchWord = "";
    /**
     * Set from the last loaded hospital's id just before each follow-up search, so each request
     * carries the position reached so far.
     */
    private String cursor = "";//从哪条开始拉取
    /**
     * Page size sent with every search request from this screen.
     */
    private String count = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hospital_list);
        mContext = this;
        initView();
        initData();
    }

    /**
     * 初始化
     */
    private void initView() {
        proDialog = new ProDialog(mContext, getResources().getString(R.string.request_loading));
        titleView = (TextView) findViewById(R.id.tvTop);
        hospitallistview = (PullToRefreshListView) findViewById(R.id.id_hospital_listview);
        // Only pulling from the end is enabled, which is why the pull-down callback below does
        // nothing.
        hospitallistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        titleView.setText("搜索: " + getIntent().getStringExtra("keyword"));
        titleView.getPaint().setFakeBoldText(true);
        hosplist = (ArrayList<Hospital>) (getIntent().getSerializableExtra("hosplist"));
        searchWord=getIntent().getStringExtra("keyword");
        hospitalAdapter = new HospitalAdapter(mContext, hosplist);
        hospitallistview.setAdapter(hospitalAdapter);
        hospitalAdapter.notifyDataSetChanged();
        hospitallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent it = new Intent(mContext, HospitalDetailActivity.class);
                // Positions from the pull-to-refresh list count its header row, so one is
                // subtracted to index hosplist. For example, tapping the first hospital reports
                // position 1 and reads element 0.
                Hospital hospital = hosplist.get(position - 1);
                LogUtils.i("hospital=" + hospital);
                Bundle bundle = new Bundle();
                bundle.putParcelable("hospital", hospital);
                it.putExtras(bundle);
                startActivity(it);
            }
        });
        hospitallistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    // Example: if the last shown hospital has id 57, the repeated search sends
                    // cursor "57" with count "10".
                    cursor = String.valueOf(hosplist.get(hosplist.size() - 1).getId());
                    //重新搜索一次
                    searchFromNet(searchWord);
                } else {
                    // The indicator must be reset even though no request is sent; otherwise the
                    // list would stay in its loading state.
                    refreshComplete();
                    ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                }
            }
        });
    }

    /**
     * 从网络上进行搜索
     *
     * @param searchword 需要搜索的条件
     */
    private void searchFromNet(String searchword) {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                // The dialog and the pull indicator are both cleared before parsing, so they reset
                // even when the body fails to parse.
                proDialog.dismiss();
                hospitallistview.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject((String) o);
                    String Data = jsonObject.getString("data");
                    // An empty JSON array means there are no further results; the list stays
                    // unchanged and only a toast is shown.
                    if (!Data.equals("[]")) {
                        JSONArray arry = new JSONArray(Data);
                        // Only the first element's _type is checked, so a page whose first item is
                        // not a Hospital is ignored entirely.
                        JSONObject jb = (JSONObject) arry.get(0);
                        String _type = jb.getString("_type");
                        if (_type.equals("Hospital")) {
                            Gson gson = new Gson();
                            List<Hospital> hospitals = gson.fromJson(Data, new TypeToken<List<Hospital>>() {
                            }.getType());
                            hosplist.addAll(hospitals);
                            hospitalAdapter.notifyDataSetChanged();
                            DbUtils dbUtils = DbHelper.getDbUtils((short) 1);
                            // Results are saved after they are shown. A DbException is only
                            // printed and leaves the appended rows on screen.
                            dbUtils.saveOrUpdateAll(hospitals);
                        }
                    } else {
                        ToastUtils.show(mContext, "暂时没有了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the indicator and dialog are reset and the list keeps what it already
                // had.
                hospitallistview.onRefreshComplete();
                proDialog.dismiss();
            }
        };
        try {
            // The keyword is URL-encoded as UTF-8 into the q parameter of the search path. The
            // current cursor and count are sent with it.
            RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(),
                    "/search?q=" + URLEncoder.encode(searchword, "UTF-8"), true, cursor, count, listener, errorListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复上拉的状态
     */
    private void refreshComplete() {
        // The reset is posted to the main-thread queue instead of running inline, so it runs after
        // the current pull callback has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hospitallistview.onRefreshComplete();
            }
        });
    }
}
