/*
 * Lists the user's insurance items from the server one page at a time and lets the user add one by
 * picking a plan. The first page loads in initData, and each pull-up at the list's end asks for
 * the page after the last loaded item's id. Every response is appended to the same insuranceList
 * that the inner adapter reads. The add button starts AddInsuranceActivity for a result, and the
 * chosen plan's id is posted to /insuranceItems; that reply is only logged. Each row shows its
 * name and first image, taken from a local file, the bitmap cache or a download.
 */
package cn.valmevex.doctor.insurances.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SaveImage;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.insurances.entity.MyInsuranceItem;
import cn.valmevex.doctor.orders.entity.Insurances;
import cn.valmevex.doctor.orders.entity.Plans;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInsuranceActivity extends BaseActivity {
    private static final String TAG = "MyInsuranceActivity";

    private TextView tvTitle;
    private PullToRefreshListView insuranceLvLV;
    private Button add_bt;
    private MyListViewAdapter listViewAdapter;
    private List<MyInsuranceItem> insuranceList = new ArrayList<MyInsuranceItem>();
    /**
     * The empty string asks for the first page; before each later load it becomes the id of the
     * last loaded item. count is the page size sent with every GET.
     */
    private String cursor = "";
    private String count = "10";
    private ProDialog proDialog;
    private SaveImage bitmapCache;

    /**
     * Scratch values that getView overwrites for each row that has an image; they carry nothing
     * from one row to the next.
     */
    private String pathname = "";
    private String path = "";

    /**
     * The request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int ACTION_ADD_INSURE = 1;


    /**
     * Made when the activity is constructed, so it posts to that thread's looper.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void initView() {
        this.setContentView(R.layout.activity_my_insurance);
        bitmapCache = new SaveImage();
        tvTitle = (TextView) findViewById(R.id.tvTop);
        insuranceLvLV = (PullToRefreshListView) findViewById(R.id.insurance_lv);
        add_bt = (Button) findViewById(R.id.add_bt);
        proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
        add_bt.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvTitle.setText("我的保险");
        TextPaint paint = tvTitle.getPaint();
        paint.setFakeBoldText(true);
        listViewAdapter = new MyListViewAdapter();
        insuranceLvLV.setAdapter(listViewAdapter);
        // Only a pull at the bottom of the list triggers a load, which is why onPullDownToRefresh
        // is left empty.
        insuranceLvLV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        insuranceLvLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //回调方法 加载更多
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    // With no items loaded there is no last id to use as cursor, so the first page
                    // is asked for again.
                    if (insuranceList.size() > 0) {
                        // For example, if the last loaded item has id 57, the next request sends
                        // cursor "57".
                        cursor = String.valueOf(insuranceList.get(insuranceList.size() - 1).getId());
                    }
                    getNetData();
                } else {
                    refreshComplete();
                    ToastUtils.show(context, getResources().getString(R.string.net_work_err));
                }
            }
        });

        // The dialog is shown only for this first load; both response listeners in getNetData
        // dismiss it.
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            proDialog.show();
            getNetData();
        } else {
            ToastUtils.show(context, getResources().getString(R.string.net_work_err));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_bt:
                Intent intent = new Intent(context, AddInsuranceActivity.class);
                startActivityForResult(intent, ACTION_ADD_INSURE);
                break;
        }
    }

    /***
     * Activity 返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is checked first, so a cancelled pick, which may come with null data, never
        // reaches getParcelableExtra.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case ACTION_ADD_INSURE:
                        Insurances isn = data.getParcelableExtra("company");
                        Plans plan = data.getParcelableExtra("companyPlan");
                        ToastUtils.show(context, isn.getName() + ":" + plan.getName());
                        // Only the plan goes to the server; the company is used only in the toast.
                        addInsuranceItem(plan);
                        break;
                }
                break;
        }
    }

    /**
     * Posts the chosen plan as a new insurance item. A reply is logged and nothing more; on error,
     * the response body is logged when one exists. insuranceList is not reloaded here.
     */
    private void addInsuranceItem( Plans pl){
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(TAG,s);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    Log.v(TAG+"post",new String(volleyError.networkResponse.data));
                }
            }
        };
        Map<String,String> params = new HashMap<String, String>();

        // The request carries a single parameter, "plan", holding the plan id as a string.
        params.put("plan",pl.getId());
        Log.v("params:",params.toString());
        RequestUtils.createRequest(context,Urls.getMopHostUrl(),"/insuranceItems",false,params,true,listener,errorListener);
    }

    private class MyListViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return insuranceList.size();
        }

        @Override
        public Object getItem(int i) {
            return insuranceList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, not the item's server id.
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as a tag, which skips the inflate and
            // the view lookups.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_insurance_list, null);
                viewHolder = new ViewHolder();
                viewHolder.insurance_iv = (ImageView) convertView.findViewById(R.id.insurance_iv);
                viewHolder.insurance_value_tv = (TextView) convertView.findViewById(R.id.insurance_value_tv);
                convertView.setTag(viewHolder);
            }
            // Items with no name show a placeholder label.
            if (insuranceList.get(i).getName() == null) {
                viewHolder.insurance_value_tv.setText("待关联");
            } else {
                viewHolder.insurance_value_tv.setText(insuranceList.get(i).getName());
            }
            // This default drawable appears when an item has no images, and while a download is
            // loading or after it fails.
            int be = R.drawable.default_head;
            if (insuranceList.get(i).getImages() != null && insuranceList.get(i).getImages().size() > 0) {
                // Only the first image is used. It is looked up as a local file under
                // FileUtils.path, then by CDN URL in the cache, and is otherwise downloaded.
                pathname = insuranceList.get(i).getImages().get(0);
                path = FileUtils.path + pathname;
                File fi = new File(path);

                if (fi.exists()) {
                    // A local file is decoded through smartImage with 100 and 100 as its size
                    // arguments.
                    viewHolder.insurance_iv.setImageBitmap(bitmapCache.smartImage(path, 100, 100));
                } else {
                    String url = "http://www." + PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key", "cdn.example") + "/" + pathname;
                    if (bitmapCache.getBitmap(url) != null) {
                        viewHolder.insurance_iv.setImageBitmap(bitmapCache.getBitmap(url));
                    } else {
                        // Sets the cache's directory to everything up to the last slash: for
                        // pathname "a/b.jpg" it becomes FileUtils.path + "a/".
                        bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                        ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context), bitmapCache);
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.insurance_iv, be, be);
                        // The listener sets the downloaded bitmap into this row's ImageView, and
                        // 320 and 480 are passed as the maximum width and height.
                        imageLoader.get(url, listener, 320, 480);

                    }
                }
            } else {
                viewHolder.insurance_iv.setImageResource(be);
            }

            return convertView;
        }

    }

    /**
     * Requests one page of at most count items after cursor. Both listeners dismiss the dialog and
     * end the pull-up refresh, so neither stays on screen after a reply or an error.
     */
    private void getNetData() {
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                proDialog.dismiss();
                insuranceLvLV.onRefreshComplete();
                JSONObject jsonObject;
                String data;
                try {
                    Gson gson = new Gson();
                    jsonObject = new JSONObject(s);
                    data = jsonObject.getString("data");
                    // The check is on the raw text: "[]" means no more pages and only shows a
                    // toast, while any other array is parsed and appended.
                    if (!"[]".equals(data)) {
                        List<MyInsuranceItem> mylist = gson.fromJson(data, new TypeToken<List<MyInsuranceItem>>() {
                        }.getType());
                        // Each page is appended rather than replacing the list, because each load
                        // fetches the page after the items already shown.
                        insuranceList.addAll(mylist);
                    } else {
                        ToastUtils.show(context, "没有了");
                    }
                    Log.v("data:", data);
                    listViewAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // If the JSON cannot be read, the list and adapter are left as they were.
                    e.printStackTrace();
                }
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                proDialog.dismiss();
                insuranceLvLV.onRefreshComplete();
            }
        };
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/insuranceItems", true, cursor, count, listener, errorListener);
    }

    private void refreshComplete() {
        // Posted so that the refresh ends after onPullUpToRefresh has returned, not inside it. It
        // is used when there is no network.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                insuranceLvLV.onRefreshComplete();
            }
        });
    }

    /**
     * Holds a row's two views; getView stores it as the row's tag so that recycled rows reuse it.
     */
    private class ViewHolder {
        ImageView insurance_iv;
        TextView insurance_value_tv;
    }
}
