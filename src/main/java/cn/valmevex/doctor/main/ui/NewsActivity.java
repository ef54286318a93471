/*
 * Message center that loads messages page by page into a pull-to-refresh list. initData sets the
 * list to pull only from the end and shows a progress dialog for the first load. Each pull-up sets
 * the cursor from the last loaded message before calling getDataFromNet. Responses append to
 * newsList, which the inner NewsAdapter reads directly, and both the success and error callbacks
 * end the refresh and hide the dialog.
 */
package cn.valmevex.doctor.main.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class NewsActivity extends BaseActivity {
    private TextView titleText;
    private PullToRefreshListView newsListView;
    private NewsAdapter newsAdapter = new NewsAdapter();
    private ProDialog proDialog;
    private Handler mHandler = new Handler();
    /**
     * 每条消息是 {id, content, createdAt}
     */
    private List<JSONObject> newsList = new ArrayList<JSONObject>();
    /**
     * Keeps its initial value for the first page and is replaced only in onPullUpToRefresh.
     */
    private String cursor = "";
    /**
     * Sent with every request and never changed here.
     */
    private String count = "10";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_news);
        titleText = (TextView) findViewById(R.id.tvTop);
        newsListView = (PullToRefreshListView) findViewById(R.id.id_news_listview);
        proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
    }

    @Override
    protected void initData() {
        titleText.setText("消息中心");
        titleText.getPaint().setFakeBoldText(true);
        newsListView.setAdapter(newsAdapter);
        // Only a pull up at the end triggers loading, which is why onPullDownToRefresh stays
        // empty.
        newsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    // 以最后一条消息的id作为下一页的游标
                    if (!newsList.isEmpty()) {
                        // With ten messages loaded, the tenth one's id becomes the cursor. While
                        // the list is still empty, for example after a failed first load, the
                        // cursor keeps its last value.
                        cursor = newsList.get(newsList.size() - 1).optString("id");
                    }
                    getDataFromNet();
                } else {
                    // Posted so the refresh view is reset after this callback returns, rather than
                    // from inside it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            newsListView.onRefreshComplete();
                        }
                    });
                    ToastUtils.show(context, getResources().getString(R.string.net_work_err));
                }
            }
        });
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            proDialog.show();
            getDataFromNet();
        } else {
            ToastUtils.show(context, getResources().getString(R.string.net_work_err));
        }
    }

    private void getDataFromNet() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Called on every response, even when parsing fails below, so the list never stays
                // stuck in its refreshing state.
                newsListView.onRefreshComplete();
                proDialog.dismiss();
                try {
                    // "data" is read as a string and parsed again, which works whether it arrives
                    // as a JSON array or as text holding one.
                    JSONArray data = new JSONArray(new JSONObject(result).getString("data"));
                    for (int i = 0; i < data.length(); i++) {
                        // Pages are appended and never cleared. An empty array leaves the list as
                        // it is, so the next pull sends the same cursor.
                        newsList.add(data.getJSONObject(i));
                    }
                    newsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A malformed body is only logged, and newsList keeps what it already had.
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure nothing is added, so a later pull-up retries from the same last
                // message.
                proDialog.dismiss();
                newsListView.onRefreshComplete();
            }
        };
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/messages", true, cursor, count, listener, errorListener);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Reads newsList directly, so the notifyDataSetChanged after each append is what makes new
     * rows appear.
     */
    private class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int i) {
            return newsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_news, null);
            }
            // Rows are recycled, but each bind looks both text views up again; optString does not
            // throw when a key is missing.
            JSONObject news = newsList.get(position);
            ((TextView) convertView.findViewById(R.id.id_news_date)).setText(news.optString("createdAt"));
            ((TextView) convertView.findViewById(R.id.id_news_content)).setText(news.optString("content"));
            return convertView;
        }
    }
}
