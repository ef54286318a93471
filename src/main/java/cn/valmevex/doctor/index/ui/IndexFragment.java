/*
 * Home screen fragment with an auto-scrolling ad banner, a list of recommendations for the chosen
 * city, and a keyword search box. onActivityCreated runs intView to bind the views and the search
 * action, then initData. initData fetches the ads and recommendations, attaches the list adapter,
 * starts the banner timer and builds the fixed list of two cities. A search of at least two
 * characters opens a hospital or a doctor result screen, chosen by the first result's _type. A
 * Timer task advances the banner; onPause pauses it, and a watcher thread wakes it after onResume,
 * polling until onDestroy sets isExit.
 */
package cn.valmevex.doctor.index.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.index.adapter.ImageAdapter;
import cn.valmevex.doctor.index.adapter.IndexAdapter;
import cn.valmevex.doctor.index.entity.AppointImages;
import cn.valmevex.doctor.index.entity.City;
import cn.valmevex.doctor.index.entity.Recommends;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;
import cn.valmevex.doctor.view.CityDialog;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Context mContext;
    private EditText searchEditView;
    private ListView listView; //推荐给我
    private ImageAdapter imageAdapter; //图片轮播适配器
    private IndexAdapter indexAdapter; //首页适配器
    private ProDialog proDialog;
    public GuideGallery images_ga;  //图片
    private TextView leveRecomend; //等级就诊
    private LinearLayout searchBackground;//搜索背景
    /**
     * Created in setTimeTask. onPause and the watcher thread toggle its timeCondition.
     */
    public ImageTimerTask timeTaks = null;
    private Thread timeThread = null;
    private List<AppointImages> imagelist = new ArrayList<AppointImages>();
    /**
     * Handshake with the watcher thread: onResume sets it to false to request a wake-up, and the
     * watcher sets it back to true after waking the task. It starts as true, so no wake-up is
     * requested before the first resume.
     */
    public boolean timeFlag = true;
    /**
     * Volatile because the main thread writes it in onDestroy while the watcher thread's loop
     * reads it.
     */
    private volatile boolean isExit = false;
    private LinearLayout pointLinear;
    /**
     * Index of the dot in pointLinear that is currently drawn as the current one; the image
     * adapter callback updates it.
     */
    private int positon = 0;
    /**
     * Next banner position, computed on the Timer thread and handed to autoGalleryHandler.
     */
    int gallerypisition = 0;
    /**
     * Its background thread runs timeTaks every 5 seconds; onDestroy cancels it.
     */
    Timer autoGallery = new Timer();
    private static final String TAG = "IndexFragment";
    private TextView btAddress; //定位
    private ArrayList<City> citylist = new ArrayList<City>();//城市列表
    private DbUtils dbUtils;
    private ArrayList<Recommends> mList = new ArrayList<Recommends>();//推荐给我的列表数据
    /**
     * Never reassigned in this class, so every recommendation and search request here sends an
     * empty cursor with count "10".
     */
    private String cursor = "";
    private String count = "10";
    private RelativeLayout id_index_layout_search;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(R.layout.activity_index_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // intView must run first, because initData uses the views it binds, such as listView,
        // images_ga and btAddress.
        intView();
        initData();
    }

    /**
     * 初始化view
     */
    private void intView() {
        searchBackground = (LinearLayout) rootView.findViewById(R.id.id_search_backgroud);
        leveRecomend = (TextView) rootView.findViewById(R.id.id_leve_recommend);
        btAddress = (TextView) rootView.findViewById(R.id.id_index_choose_address);
        searchEditView = (EditText) rootView.findViewById(R.id.id_search);
        listView = (ListView) rootView.findViewById(R.id.id_listview);
        id_index_layout_search = (RelativeLayout) rootView.findViewById(R.id.id_index_layout_search);
        images_ga = (GuideGallery) rootView.findViewById(R.id.image_wall_gallery);
        pointLinear = (LinearLayout) rootView.findViewById(R.id.gallery_point_linear);
        // The drawable's alpha is then set to 10 out of 255, which leaves the dot strip nearly
        // transparent.
        pointLinear.setBackgroundColor(Color.argb(200, 135, 135, 152));
        pointLinear.getBackground().setAlpha(10);
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is handled and consumed. Other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchEditView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // At least two characters are required. A one-character query only shows a
                    // toast and sends nothing.
                    if (!TextUtils.isEmpty(searchEditView.getText().toString()) && searchEditView.getText().toString().length() >= 2) {
                        if (NetWorkDetectionUtils
                                .checkNetworkAvailable(mContext)) {
                            proDialog.show();
                            searchFromNet(searchEditView.getText().toString()); //搜索
                        } else {
                            ToastUtils.show(mContext, getString(R.string.net_work_err));
                        }
                    } else {
                        ToastUtils.show(mContext, "请输入至少两个关键字");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Each time the data is initialized, the stored city id is set to "1", the id given to the
        // 北京 entry built below.
        PrefUtils.setUserCityPreference(mContext, "user_location",
                "userlocation", "1");
        proDialog = new ProDialog(mContext, getString(R.string.request_loading));
        dbUtils = DbHelper.getDbUtils((short) 1);
        // Both requests need the network. Offline, neither is sent, but the adapter, timer and
        // city list are still set up.
        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
            getImagesFromNet(); //顶部报广图片
            proDialog.show();
            getRecommendData(); //推荐给我的是数据
        } else {
            ToastUtils.show(mContext, getString(R.string.net_work_err));
        }
        leveRecomend.getPaint().setFakeBoldText(true);
        // The adapter wraps mList, which the recommendation listener refills in place.
        indexAdapter = new IndexAdapter(mContext, mList);
        listView.setAdapter(indexAdapter);
        images_ga.setImageActivity(this);
        btAddress.setOnClickListener(this); //切换城市
        // Starts the banner timer and the watcher thread whether or not any ads were requested.
        setTimeTask();
        // The city choices are fixed: id "1" for 北京 and id "2" for 上海. Every tap on the address
        // label passes them to CityDialog.
        City beijin = new City();
        beijin.setId("1");
        beijin.setCityname("北京");
        citylist.add(beijin);
        City shanghai = new City();
        shanghai.setId("2");
        shanghai.setCityname("上海");
        citylist.add(shanghai);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks the watcher thread to wake the timer task. This happens within its next 1.5-second
        // poll.
        timeFlag = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the timer task block on its next run until the watcher lifts the pause after
        // onResume. This relies on setTimeTask having run in initData.
        timeTaks.timeCondition = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the watcher thread and the banner ticks with the fragment.
        isExit = true;
        autoGallery.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_index_choose_address:
                CityDialog cityDialog = new CityDialog(mContext, citylist, new CityDialog.CityListerner() {
                    @Override
                    public void refreshCity(City city) {
                        // Shows the picked city, saves its id under the same preference that
                        // initData writes, and reloads recommendations for it when online.
                        btAddress.setText(city.getCityname());
                        PrefUtils.setUserCityPreference(mContext, "user_location",
                                "userlocation", city.getId());
                        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                            proDialog.show();
                            getRecommendData(); //推荐给我的
                        } else {
                            ToastUtils.show(mContext, getString(R.string.net_work_err));
                        }
                    }
                });
                cityDialog.setTitle("选择城市");
                cityDialog.show();
                break;
        }
    }

    /**
     * 获取推荐给我的数据
     */
    private void getRecommendData() {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                proDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject((String) o);
                    String Data = obj.getString("data");
                    if (!"[]".equals(Data)) {
                        Gson gson = new Gson();
                        List<Recommends> recommend = gson.fromJson(Data, new TypeToken<List<Recommends>>() {
                        }.getType());
                        // The list is replaced rather than appended, so after a city switch only
                        // the new city's recommendations are shown.
                        mList.clear();
                        mList.addAll(recommend);
                        indexAdapter.notifyDataSetChanged();
                        // Saved after display. A DbException is only printed and the shown list
                        // stays.
                        dbUtils.saveOrUpdateAll(recommend);
                    } else {
                        // An empty result still clears the list, so items from the previous city
                        // do not remain.
                        mList.clear();
                        indexAdapter.notifyDataSetChanged();
                        ToastUtils.show(mContext, "暂时没有数据");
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
                proDialog.dismiss();
                ToastUtils.show(mContext, "获取推荐数据失败");
            }
        };
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(),
                "/recommends", false, cursor, count, listener, errorListener);
    }

    /**
     * 根据所给的关键字进行搜索
     *
     * @param searchword 关键字
     */
    private void searchFromNet(final String searchword) {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                proDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject((String) o);
                    String data = jsonObject.getString("data");
                    // An empty array means nothing matched, and only a toast is shown.
                    if (!data.equals("[]")) {
                        JSONArray arry = new JSONArray(data);
                        JSONObject jb = (JSONObject) arry.get(0);
                        // The first element's _type chooses the screen. "Hospital" opens
                        // HospitalActivity with the list and keyword, "Doctor" opens
                        // SearchDoctorListActivity, and any other type does nothing.
                        String _type = jb.getString("_type");
                        if (_type.equals("Hospital")) {
                            Gson gson = new Gson();
                            List<Hospital> hospitals = gson.fromJson(data, new TypeToken<List<Hospital>>() {
                            }.getType());
                            // Results are saved before navigating. If saving throws, control jumps
                            // to the DbException catch and startActivity is skipped.
                            dbUtils.saveOrUpdateAll(hospitals);
                            Intent intent = new Intent(mContext, HospitalActivity.class);
                            // The cast relies on Gson building List targets as ArrayList.
                            intent.putParcelableArrayListExtra("hosplist", (ArrayList) hospitals);
                            // HospitalActivity repeats the search with this keyword when it pages.
                            intent.putExtra("keyword", searchword);
                            startActivity(intent);
                        } else if (_type.equals("Doctor")) {
                            Gson gson = new Gson();
                            List<Doctor> docList = gson.fromJson(data, new TypeToken<List<Doctor>>() {
                            }.getType());
                            dbUtils.saveOrUpdateAll(docList);
                            Intent intent = new Intent(mContext, SearchDoctorListActivity.class);
                            intent.putParcelableArrayListExtra("doclist", (ArrayList) docList);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.show(mContext, "未搜到");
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
                proDialog.dismiss();
            }
        };
        try {
            RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(),
                    "/search?q=" + URLEncoder.encode(searchword, "UTF-8"), true, cursor, count, listener, errorListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取顶部图片
     */
    private void getImagesFromNet() {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                try {
                    JSONObject obj = new JSONObject((String) o);
                    String Data = obj.getString("data");
                    if (!"[]".equals(Data)) {
                        Gson gson = new Gson();
                        // Replaces the field with the parsed list. One dot view is added per image
                        // below, with the first drawn as current.
                        imagelist = gson.fromJson(Data, new TypeToken<List<AppointImages>>() {
                        }.getType());
                        for (int i = 0; i < imagelist.size(); i++) {
                            ImageView view = new ImageView(mContext);
                            if (i == 0) {
                                view.setBackgroundResource(R.drawable.feature_point_cur);
                            } else {
                                view.setBackgroundResource(R.drawable.feature_point);
                            }
                            pointLinear.addView(view);
                        }
                        // The adapter reports the index being shown. The callback moves the
                        // highlight from the dot at positon to the dot at i; for example, going
                        // from 0 to 1 resets dot 0 and highlights dot 1. An index with no matching
                        // dot gives null and is skipped.
                        imageAdapter = new ImageAdapter(imagelist, mContext, new ImageAdapter.IndexImageListener() {
                            @Override
                            public void refreshImage(final int i) {
                                View view = pointLinear.getChildAt(positon);
                                View cu = pointLinear.getChildAt(i);
                                if (view != null && cu != null) {
                                    final ImageView cur = (ImageView) cu;
                                    final ImageView imageView = (ImageView) view;
                                    imageView.setBackgroundResource(R.drawable.feature_point);
                                    cur.setBackgroundResource(R.drawable.feature_point_cur);
                                    positon = i;
                                }
                            }
                        });
                        images_ga.setAdapter(imageAdapter);
                        imageAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(mContext, "");
                        // With no ads, the search layout is collapsed to a height of 1 pixel.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) id_index_layout_search.getLayoutParams();
                        params.height = 1;
                        id_index_layout_search.setLayoutParams(params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Failures are ignored, so the banner stays empty and no dots are added.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
        // Ads are requested with an empty cursor and an empty count, unlike the paged requests.
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/ads", false, "", "", listener, errorListener);
    }

    //自动轮训的定时器
    class ImageTimerTask extends TimerTask {
        /**
         * Volatile because onPause and the watcher thread write it while the Timer thread reads
         * it. While it is false, run blocks before advancing the banner.
         */
        public volatile boolean timeCondition = true;

        @Override
        public void run() {
            // The task waits on its own monitor, which the watcher thread locks before calling
            // notifyAll, and the loop rechecks the flag after each wake-up. While this blocks, the
            // Timer's thread is held; because the schedule is fixed-rate, runs missed during a
            // pause execute back to back once it wakes.
            synchronized (this) {
                while (!timeCondition) {
                    try {
                        Thread.sleep(100);
                        this.wait();
                    } catch (InterruptedException ex) {
                        // Clears the interrupt status and loops to recheck the flag.
                        Thread.interrupted();
                    }
                }
            }
            try {
                // Targets the item after the current one. The change is posted to the handler so
                // the gallery is changed on the handler's thread and not on the Timer thread. Any
                // exception is caught here so the Timer thread keeps running.
                gallerypisition = images_ga.getSelectedItemPosition() + 1;
                Message msg = new Message();
                Bundle date = new Bundle();
                date.putInt("pos", gallerypisition);
                msg.setData(date);
                msg.what = 1;
                autoGalleryHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //设置定时
    private void setTimeTask() {
        timeTaks = new ImageTimerTask();
        // The first tick comes after 5 seconds, then one every 5 seconds.
        autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
        timeThread = new Thread() {
            public void run() {
                while (!isExit) {
                    try {
                        // Polls every 1.5 seconds until isExit is set.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // notifyAll needs the task's monitor, and holding it pairs the flag change
                    // with the task's wait loop.
                    synchronized (timeTaks) {
                        if (!timeFlag) {
                            timeTaks.timeCondition = true;
                            timeTaks.notifyAll();
                            timeFlag = true;
                        }
                    }
                }
            }
        };
        timeThread.start();
    }

    /**
     * Created with the fragment, so it is bound to the thread that constructs the fragment and
     * applies the positions that the Timer thread computes.
     */
    final Handler autoGalleryHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // pos holds the index computed by ImageTimerTask, which is the selected
                    // position plus one.
                    images_ga.setSelection(msg.getData().getInt("pos"));
                    break;
            }
        }
    };
}
