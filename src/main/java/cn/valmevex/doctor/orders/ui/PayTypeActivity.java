/*
 * Lets the user pick how an order is paid and hands the choice back to the calling activity
 * through setResult followed by finish. Two cash buttons return payment "cash" with an integer
 * discount extra. Rows of insurance companies and plans, read from the local database by two
 * background tasks into insurancesList and planList, return payment "card" with the chosen company
 * and plan. Rows of insurance items fetched from the server return "card" with one insuranceItem.
 * The add-card entry opens AddInsuranceCardActivity without finishing, and initView must run
 * before initData, which uses the views to wire listeners and start the loads.
 */
package cn.valmevex.doctor.orders.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.insurances.entity.MyInsuranceItem;
import cn.valmevex.doctor.insurances.ui.AddInsuranceCardActivity;
import cn.valmevex.doctor.orders.adapter.MyCardAdapter;
import cn.valmevex.doctor.orders.adapter.PayAdapter;
import cn.valmevex.doctor.orders.entity.Insurances;
import cn.valmevex.doctor.orders.entity.Plans;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付类型
 */
public class PayTypeActivity extends Activity implements View.OnClickListener {
    //title
    private TextView titleTextView;

    private Context mContext;

    private Button cashZheButton;

    private Button cashAllButton;

    private ListView listView;

    private ListView mylistView;

    private PayAdapter payAdapter;

    private MyCardAdapter myCardAdapter;

    private TextView addmycard;

    private ProDialog proDialog;

    /**
     * Replaced rather than refilled when the server response arrives; until then mylistView has no
     * adapter, so there are no card rows to tap.
     */
    private List<MyInsuranceItem> myInsuranceItems = new ArrayList<MyInsuranceItem>();

    /**
     * Only ever cleared and refilled, never reassigned, so it stays the same list object that was
     * handed to PayAdapter.
     */
    private ArrayList<Insurances> insurancesList = new ArrayList<Insurances>();

    /**
     * Kept the same way as insurancesList, for plans.
     */
    private ArrayList<Plans> planList = new ArrayList<Plans>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay_type);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.tvTop);
        cashZheButton = (Button) findViewById(R.id.id_zhekou);
        cashAllButton = (Button) findViewById(R.id.id_quanhan);
        listView = (ListView) findViewById(R.id.id_payListView);
        mylistView = (ListView) findViewById(R.id.id_mypayListView);
        addmycard = (TextView) findViewById(R.id.id_add_my_card);
        cashZheButton.setOnClickListener(this);
        cashAllButton.setOnClickListener(this);
        addmycard.setOnClickListener(this);
    }

    private void initData() {
        titleTextView.setText("我的支付");
        titleTextView.getPaint().setFakeBoldText(true);
        proDialog = new ProDialog(mContext, getString(R.string.request_loading));
        // The progress dialog is shown only when a network is available, and only the server
        // request's success or error listener dismisses it; without a network the card list never
        // gets an adapter.
        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
            proDialog.show();
            syncAppConfig();
        } else {
            ToastUtils.show(mContext, getString(R.string.net_work_err));
        }
        //从本地数据库获取保险和套餐
        getPlanData(getBuilder());
        getDataFromDatabase(getBuilder());
        // The adapter is created after both tasks start but before either can deliver:
        // onPostExecute runs on this main thread only after initData returns, which is why
        // payAdapter is set by the time those callbacks use it.
        payAdapter = new PayAdapter(mContext, insurancesList, planList, new PayAdapter.PayClickListener() {
            @Override
            public void clickItem(Insurances insurances, Plans productPlan) {
                // The company and plan objects travel as extras, so their types must be ones
                // Intent.putExtra accepts, such as Serializable or Parcelable.
                Intent comIntent = new Intent();
                comIntent.putExtra("payment","card");
                comIntent.putExtra("company", insurances);
                comIntent.putExtra("companyPlan", productPlan);
                setResult(RESULT_OK, comIntent);
                finish();
            }
        });
        listView.setAdapter(payAdapter);
        mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent comIntent = new Intent();
                comIntent.putExtra("payment", "card");
                // The field is read at click time, so it sees the list that syncAppConfig stored.
                comIntent.putExtra("insuranceItem", myInsuranceItems.get(position));
                setResult(RESULT_OK, comIntent);
                finish();
            }
        });
    }

    /**
     * The two cash buttons differ only in the discount extra, 1 for id_zhekou and 0 for
     * id_quanhan. The add-card entry uses startActivity, so no result comes back here from that
     * screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_zhekou:
                Intent zkIntent = new Intent();
                zkIntent.putExtra("payment","cash");// 支付类型：折扣
                zkIntent.putExtra("discount", 1);
                setResult(RESULT_OK, zkIntent);
                finish();
                break;
            case R.id.id_quanhan:
                Intent qhIntent = new Intent();
                qhIntent.putExtra("payment","cash");
                qhIntent.putExtra("discount", 0);
                setResult(RESULT_OK, qhIntent);
                finish();
                break;
            case R.id.id_add_my_card:
                Intent intent = new Intent(mContext, AddInsuranceCardActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 同步应用配置
     */
    private void syncAppConfig() {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            public void onResponse(Object response) {
                // Dismissed before parsing, so the dialog closes even when the body cannot be
                // parsed.
                proDialog.dismiss();
                try {
                    // Expects a String body holding an object whose data value, read as text,
                    // parses to an object with an insuranceItems array. A malformed body or a
                    // missing key throws JSONException, which is caught below, and the card list
                    // then keeps its previous state.
                    JSONObject responseJson = new JSONObject((String) response);
                    String content = responseJson.getString("data");
                    JSONObject json = new JSONObject(content);
                    if (ValmevexApplication.getApplication().getCurrentUser() != null) {
                        json.getString("insuranceItems");
                    }
                    if (json.getString("insuranceItems") != null) {
                        String myinsurences = json.getString("insuranceItems");
                        Gson gson = new Gson();
                        // The TypeToken subclass keeps the generic List<MyInsuranceItem> type at
                        // runtime; with a plain List class Gson would produce generic maps instead
                        // of MyInsuranceItem objects.
                        myInsuranceItems = gson.fromJson(myinsurences, new TypeToken<List<MyInsuranceItem>>() {
                        }.getType());
                        myCardAdapter = new MyCardAdapter(mContext, myInsuranceItems);
                        // mylistView gets its adapter only here, so card rows appear only after a
                        // successful response.
                        mylistView.setAdapter(myCardAdapter);
                        myCardAdapter.notifyDataSetChanged();
                        Log.v("MYIN:", myinsurences);
                    } else {
                        Log.v("my;", "无");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog is closed; the card list stays without an adapter and
                // no message is shown.
                proDialog.dismiss();
            }
        };
        RequestUtils.createRequest_GET(this, Urls.getMopHostUrl(), "/schedules/static", false, "", "", listener, errorListener);
    }

    /**
     * Each load gets its own new builder, whose expression is the text of an empty StringBuilder.
     */
    private WhereBuilder getBuilder() {
        WhereBuilder builder = WhereBuilder.b();
        StringBuilder builderString = new StringBuilder("");
        builder.expr(builderString.toString());
        return builder;
    }

    /**
     * 从数据库获取保险列表
     *
     * @param builder 查询条件
     */
    private void getDataFromDatabase(final WhereBuilder builder) {
        new AsyncTask<Void,Void, List<Insurances>> (){

            @Override
            protected List<Insurances> doInBackground(Void... params) {
                Selector selector;
                // The where clause is applied unless the builder is null or prints as a single
                // space; in both branches rows are ordered by id from offset 0.
                if (builder != null && !" ".equals(builder.toString())) {
                    selector = Selector.from(Insurances.class).where(builder).offset(0).orderBy("id", false);
                } else {
                    selector = Selector.from(Insurances.class).offset(0).orderBy("id", false);
                }
                List<Insurances> dataList = null;
                try {
                    // A DbException is printed and the task returns null, which onPostExecute
                    // treats like an empty result.
                    dataList = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return dataList;
            }

            @Override
            protected void onPostExecute(List<Insurances> dataList) {
                // A null or empty result leaves insurancesList as it was instead of clearing it.
                if (dataList != null && dataList.size() > 0) {
                    // Refilling in place keeps the list object the adapter was given;
                    // notifyDataSetChanged then has the list view redraw.
                    insurancesList.clear();
                    insurancesList.addAll(dataList);
                    payAdapter.notifyDataSetChanged();
                }else{
                    Log.v("获取保险：","空");
                }
                super.onPostExecute(dataList);
            }
        }.execute();
    }

    private WhereBuilder getPlanBuilder() {
        WhereBuilder builder = WhereBuilder.b();
        StringBuilder builderString = new StringBuilder("");
        builder.expr(builderString.toString());
        return builder;
    }

    /**
     * 从数据库获取套餐列表
     *
     * @param builder 查询条件
     */
    private void getPlanData(final WhereBuilder builder) {
        new AsyncTask<Void,Void,List<Plans>> (){

            @Override
            protected List<Plans> doInBackground(Void... params) {
                Selector selector;
                // Same selection rule as the insurance query, applied to Plans.
                if (builder != null && !" ".equals(builder.toString())) {
                    selector = Selector.from(Plans.class).where(builder).offset(0).orderBy("id", false);
                } else {
                    selector = Selector.from(Plans.class).offset(0).orderBy("id", false);
                }
                List<Plans> dataList = null;
                try {
                    dataList = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return dataList;
            }

            @Override
            protected void onPostExecute(List<Plans> dataList) {
                // As with insurances, a null or empty result keeps the current plans.
                if (dataList != null && dataList.size() > 0) {
                    planList.clear();
                    planList.addAll(dataList);
                    payAdapter.notifyDataSetChanged();
                }else{
                    Log.v("获取保险：","空");
                }
                super.onPostExecute(dataList);
            }
        }.execute();
    }
}
