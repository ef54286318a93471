/*
 * Shows a paged list of appointment orders fetched with GET from the host's /appointments path,
 * and opens a detail screen for the order that is tapped. onCreate builds the views, and initData
 * starts the first fetch and wires up the list. Each later page is requested by pulling up from
 * the bottom of the list. myOrderList is shared by the adapter, the paging listener and the click
 * handler. Every successful response appends to it, so pages accumulate instead of replacing each
 * other, and the parsed orders are also written to the local database.
 */
package cn.valmevex.doctor.orders.ui;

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
import cn.valmevex.doctor.orders.adapter.MyOrderAdapter;
import cn.valmevex.doctor.orders.entity.MyOrder;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.exception.DbException;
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

/**
 * 我的预约
 */
public class MyOrderActivity extends Activity {
    private static final String TAG = "MyOrderActivity";
    private Context mContext;
    private TextView titleText;
    private PullToRefreshListView myOrderListView;
    private MyOrderAdapter myOrderAdapter;
    private ProDialog proDialog;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here touch
     * the list view on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Backing list handed to MyOrderAdapter; it is only appended to in place, and the adapter sees
     * new rows after notifyDataSetChanged.
     */
    private List<MyOrder> myOrderList = new LinkedList<>();
    /**
     * Paging cursor sent with every request; empty means the first page, after that it holds the
     * id of the last loaded order.
     */
    private String cursor = "";
    /**
     * Page size, sent as a string: ten orders per request.
     */
    private String count = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_order_list);
        mContext = this;
        // initView must run first, since initData uses titleText, myOrderListView and proDialog.
        initView();
        initData();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.tvTop);
        myOrderListView = (PullToRefreshListView) findViewById(R.id.id_my_order_listview);
        proDialog = new ProDialog(mContext, getResources().getString(R.string.request_loading));
    }

    private void initData() {
        titleText.setText("我的预约");
        titleText.getPaint().setFakeBoldText(true);
        // Without a network only a toast is shown, and the list stays empty until a pull-up
        // succeeds.
        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
            proDialog.show();
            getDataFromNet();
        } else {
            ToastUtils.show(mContext, this.getResources().getString(R.string.net_work_err));
        }
        myOrderAdapter = new MyOrderAdapter(mContext, myOrderList);
        myOrderListView.setAdapter(myOrderAdapter);
        // Only pulling from the end is enabled, so onPullUpToRefresh is the callback that does the
        // paging.
        myOrderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        myOrderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    // page from the last loaded order; keep the current cursor when nothing is loaded yet
                    if (!myOrderList.isEmpty()) {
                        // For example, if the last loaded order has id 57, the next request sends
                        // cursor "57".
                        cursor = String.valueOf(myOrderList.get(myOrderList.size() - 1).getId());
                    }
                    getDataFromNet();
                } else {
                    // The pull indicator is ended even though no request is made, so it does not
                    // keep spinning.
                    refreshComplete();
                    ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                }
            }
        });
        myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                // Click positions are offset by one from myOrderList, so position 1 maps to the
                // first order.
                MyOrder order = myOrderList.get(position - 1);
                bundle.putParcelable("doctor", order.getDoctor());
                bundle.putParcelable("hospital", order.getHospital());
                bundle.putParcelable("department", order.getDepartment());
                bundle.putString("date", order.getDate());
                bundle.putString("detailTime", order.getTime());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests one page at the current cursor; whichever callback runs, it ends the pull indicator
     * and dismisses the loading dialog.
     */
    private void getDataFromNet() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                myOrderListView.onRefreshComplete();
                proDialog.dismiss();
                try {
                    // The body is read as a JSON string whose "data" field holds an array of
                    // orders; a JSONException skips both the append and the save.
                    JSONObject jsonObject = new JSONObject((String) object);
                    String myOrder = jsonObject.getString("data");
                    LogUtils.e("myOrder=" + myOrder);

                    Gson gson = new Gson();
                    List<MyOrder> myOrders = gson.fromJson(myOrder, new TypeToken<List<MyOrder>>() {
                    }.getType());
                    // New orders go after the existing ones, so a second page of ten gives twenty
                    // rows.
                    myOrderList.addAll(myOrders);
                    myOrderAdapter.notifyDataSetChanged();

                    // Stores the same page locally; a DbException is only printed, and the list
                    // already shows the new orders.
                    DbHelper.getDbUtils((short) 1).saveOrUpdateAll(myOrders);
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
                proDialog.dismiss();
                myOrderListView.onRefreshComplete();
            }
        };
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/appointments", true, cursor, count, listener, errorListener);
    }

    /**
     * Posts the completion so it runs after the current pull callback has returned.
     */
    private void refreshComplete() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                myOrderListView.onRefreshComplete();
            }
        });
    }

    /**
     * Ends any running refresh, then starts the refresh animation again 100 ms later with
     * setRefreshing(true).
     */
    private void reRefreshing() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                myOrderListView.onRefreshComplete();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myOrderListView.setRefreshing(true);
                    }
                }, 100);
            }
        });
    }
}
