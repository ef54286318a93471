/*
 * Shows one hospital passed in by the previous screen: its name, a five-dot star rating, a
 * description that can be expanded or collapsed, and a photo. It also fetches the hospital's user
 * comments into a list that is sized to fit inside a scroll view. A logged-in user can press the
 * booking button to open the dialer, which also starts a call-state listener. When a call goes
 * from off-hook back to idle, that listener sets a flag, and the next onResume shows a
 * confirmation dialog. Confirming posts the appointment and, on success, opens the order detail
 * screen with the same extras this screen received. initData reads views that initView binds, so
 * it relies on initView having run first.
 */
package cn.valmevex.doctor.orders.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.CommonUtils;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SaveImage;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.orders.entity.Comment;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalDetailActivity extends BaseActivity {
    private TextView title_top;
    private ImageView hospital_iv;
    private LinearLayout star_layout;
    private TextView desc_value_tv;
    /**
     * Every star dot created by initStar, filled dots first and then hollow ones, appended on each
     * call.
     */
    private List<View> viewList = new ArrayList<View>();
    private TextView commentNum_tv;
    private ListView listView;
    /**
     * Replaced as a whole by each comment response; the adapter reads this field directly, so its
     * row count follows whichever list is current.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    private ScrollView scroll_layout;
    private RelativeLayout button_layout;
    private Button comment_bt;
    private String scheduleId;
    private String date;
    private String detailTime;
    private Doctor doctor;
    private Hospital hospital;
    private Department department;
    private Intent intent;
    private ImageView mImageShrinkUp;
    /**
     * Starts collapsed; each show_more click flips it between SHRINK_UP_STATE and SPREAD_STATE.
     */
    private int mState = SHRINK_UP_STATE;
    private ImageView mImageSpread;
    private static final int DESC_MAX_LINE = 5;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    private static final int SHOW_CONTENT_NONE_STATE = 0;
    private RelativeLayout mShowMore;
    private TextView more_tv;
    private TelephonyManager mTelephonyMgr;
    /**
     * A single listener instance, registered for call-state changes when the booking button dials
     * and unregistered in onDestroy.
     */
    private TeleListener teleListener = new TeleListener();
    /**
     * Call states as this screen tracks them in oldState; TeleListener maps TelephonyManager's
     * states onto these values.
     */
    public final static int CALL_TYPE_IDEL = 0;
    public final static int CALL_TYPE_CALLING = 1;
    public final static int CALL_TYPE_RING = 2;
    /**
     * Set by TeleListener when a call ends; onResume consumes it once and then clears it.
     */
    private Boolean showDialog = false;
    private MyListViewAdapter listviewAdapter = null;
    /**
     * Resource id used both as the loading and error placeholder and as the fallback avatar;
     * getView resets it for every row.
     */
    private int bitmap = R.drawable.default_head;
    /**
     * One cache shared by the hospital photo and all avatars; its imagepath field is reassigned
     * before each network load.
     */
    private SaveImage bitmapCache = new SaveImage();
    /**
     * Per-row avatar name and local file path, overwritten on every getView call.
     */
    private String pathname, path;
    /**
     * The last call state seen; it lets an off-hook to idle change be told apart from a ring to
     * idle change.
     */
    private int oldState = CALL_TYPE_IDEL;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hospital_detail);
        title_top = (TextView) findViewById(R.id.id_include).findViewById(R.id.tvTop);
        title_top.getPaint().setFakeBoldText(true);
        hospital_iv = (ImageView) findViewById(R.id.hospital_iv);
        star_layout = (LinearLayout) findViewById(R.id.star_layout);
        desc_value_tv = (TextView) findViewById(R.id.desc_value_tv);
        commentNum_tv = (TextView) findViewById(R.id.commentNum_tv);
        scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
        listView = (ListView) findViewById(R.id.comment_lv);
        button_layout = (RelativeLayout) findViewById(R.id.button_layout);
        comment_bt = (Button) findViewById(R.id.comment_bt);
        desc_value_tv = (TextView) findViewById(R.id.desc_value_tv);
        mShowMore = (RelativeLayout) findViewById(R.id.show_more);
        mImageSpread = (ImageView) findViewById(R.id.spread);
        mImageShrinkUp = (ImageView) findViewById(R.id.shrink_up);
        more_tv = (TextView) findViewById(R.id.more_tv);
        mShowMore.setOnClickListener(this);
        comment_bt.setOnClickListener(this);
        // Only fetched here; call-state listening starts later, when the booking button dials.
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Reads the extras, hides booking when there is no slot, and fills the header, stars and
     * description. It then requests comments if the network is up, and loads the photo from a
     * local file, then the memory cache, then the network, in that order.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void initData() {
        //上一界面传过来的值
        doctor = getIntent().getParcelableExtra("doctor");
        hospital = getIntent().getParcelableExtra("hospital");
        department = getIntent().getParcelableExtra("department");
        scheduleId = getIntent().getStringExtra("scheduleId");
        date = getIntent().getStringExtra("date");
        detailTime = getIntent().getStringExtra("detailTime");
        LogUtils.e("hospital=" + hospital);
        //如果date和detailTime都为空，屏蔽掉预约按钮
        if (TextUtils.isEmpty(date) && TextUtils.isEmpty(detailTime)) {
            button_layout.setVisibility(View.GONE);
        }
        //取出医院id
        String hospitalId = null;
        // Without a hospital extra, the header, description and stars stay as laid out, and
        // hospitalId stays null.
        if (hospital != null) {

            hospitalId = hospital.getId();
            desc_value_tv.setText(hospital.getDesc());
            // 更多/收起 shows only for a description longer than DESC_MAX_LINE lines.
            desc_value_tv.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so that it runs after layout, since getLineCount depends on it; a
                    // 7-line description shows the toggle, a 5-line one does not.
                    if (desc_value_tv.getLineCount() > DESC_MAX_LINE) {
                        mShowMore.setVisibility(View.VISIBLE);
                    }
                }
            });
            title_top.setText(hospital.getName());


            int starNum = 0;
            if (!TextUtils.isEmpty(hospital.getStar())) {
                String starString = hospital.getStar();
                // The star string is parsed as a float and truncated, so "3.5" gives 3 filled dots
                // and 2 hollow ones.
                starNum = (int) Float.parseFloat(starString);
            }
            initStar(starNum);
        }

        //判断网络是否可用，true为可用
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            // The request is asynchronous; the count text and the list are filled later, in its
            // response listener.
            getCommentData(hospitalId);
        } else {
            ToastUtils.show(context, "请联网后再试");
        }


        //加载医院图片
        hospital_iv.setScaleType(ImageView.ScaleType.CENTER_CROP); //拉伸规则
        String url = hospital != null ? hospital.getUrl() : null;
        // The local copy is looked up by the last URL segment inside the hospitalDesc folder;
        // ".../img/h1.jpg" maps to imgPath + "/h1.jpg".
        String imgPath = FileUtils.path + "hospitalDesc";
        if (!TextUtils.isEmpty(url)) {
            File fi = new File(imgPath + "/" + url.substring(url.lastIndexOf("/") + 1));
            if (fi.exists()) {
                // The local file is decoded through smartImage with 480 and 800, the same numbers
                // the network request uses below.
                hospital_iv.setImageBitmap(bitmapCache.smartImage(fi.getPath(), 480, 800));
            } else if (bitmapCache.getBitmap(url) != null) {
                hospital_iv.setImageBitmap(bitmapCache.getBitmap(url));
            } else {
                // Set before the loader is built, so the cache receives this folder for the
                // download.
                bitmapCache.imagepath = imgPath;
                ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context), bitmapCache);
                ImageLoader.ImageListener listener = ImageLoader
                        .getImageListener(hospital_iv,
                                R.drawable.plugin_camera_no_pictures,
                                R.drawable.plugin_camera_no_pictures);
                // The same placeholder resource covers both the loading state and a failed load.
                imageLoader.get(url, listener, 480, 800);
            }
        }
    }

    /**
     * 填充医院等级星星
     */
    private void initStar(int starNum) {

        // Clearing first keeps repeated calls from stacking dots.
        star_layout.removeAllViews();
        // 填充已点亮的小圆圈
        for (int i = 0; i < starNum; i++) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.room_select);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    CommonUtils.dip2px(context, 10),
                    CommonUtils.dip2px(context, 10));
            view.setLayoutParams(layoutParams);
            // The margins go on the same params object already attached, so they still apply; they
            // are raw pixels, unlike the dip-converted 10×10 size.
            layoutParams.setMargins(5, 0, 5, 0);
            star_layout.addView(view);
            // 添加到集合中
            viewList.add(view);
        }
        // 留下未点亮的空心的圆圈
        for (int i = 0; i < 5 - starNum; i++) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.room_unselect);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    CommonUtils.dip2px(context, 10),
                    CommonUtils.dip2px(context, 10));
            view.setLayoutParams(layoutParams);
            layoutParams.setMargins(5, 0, 5, 0);
            star_layout.addView(view);
            // 添加到集合中
            viewList.add(view);
        }

    }


    @Override
    protected void onResume() {
        // Keeps the embedded list from taking focus, and the scroll view is then reset to its top.
        listView.setFocusable(false);
        // 回到界面顶部
        scroll_layout.smoothScrollTo(0, 0);
        // Returning after a finished call shows the booking confirmation once; clearing the flag
        // stops later resumes from showing it again.
        if (showDialog) {
            defineDialog();
        }
        showDialog = false;

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops call-state callbacks so that the listener no longer sets flags on this activity
        // after it is gone.
        mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }


    /**
     * 得到要在listview中显示的评论数据
     */
    private void getCommentData(String hospitalId) {
        // 拿到用户评论数据
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 将json字符串数据存放到一个list集合中
                    Gson gson = new Gson();
                    // The body must be a JSON object whose "data" holds the comment array; Gson
                    // turns it into a new list that replaces commentList.
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    commentList = gson.fromJson(data, new TypeToken<List<Comment>>() {
                    }.getType());
                    // 将从服务器上拿到的评论数填充到评论数的地方
                    commentNum_tv.setText("用户点评（" + commentList.size() + "）");
                    // processData only creates the adapter or notifies it, so the loop's effect is
                    // one adapter attach on the first response; with zero comments it never runs,
                    // no adapter is set, and the count reads 0.
                    for (int i = 0; i < commentList.size(); i++) {
                        processData(commentList.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 没有服务器响应时（如超时）无错误内容可读
                if (error.networkResponse == null) {
                    return;
                }
                String errorInfo = new String(error.networkResponse.data);
                if (!TextUtils.isEmpty(errorInfo)) {
                    LogUtils.i(errorInfo);
                }
            }
        };
        // A GET to the host's "/hospitals/{id}/comments" path, answered through the two listeners
        // above.
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/hospitals/" + hospitalId + "/comments", true, "", "", listener, errorListener);

    }


    /**
     * 在listview中显示评论数据
     */
    public void processData(Comment comment) {
        // commentList is already complete before the first call, so the attach-time height
        // measurement sees every row; later calls only notify and do not re-measure.
        if (listviewAdapter == null) {
            listviewAdapter = new MyListViewAdapter();
            listView.setAdapter(listviewAdapter);
            // Sizing the list to all its rows lets the outer ScrollView scroll through them as
            // part of the page.
            setListViewHeight(listView);
        } else {
            listviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_more:
                // Collapsing restores the DESC_MAX_LINE limit and swaps the arrow icons and the
                // label back to "更多".
                if (mState == SPREAD_STATE) {
                    desc_value_tv.setMaxLines(DESC_MAX_LINE);
                    desc_value_tv.requestLayout();
                    mImageShrinkUp.setVisibility(View.GONE);
                    mImageSpread.setVisibility(View.VISIBLE);
                    more_tv.setText("更多");
                    mState = SHRINK_UP_STATE;
                } else if (mState == SHRINK_UP_STATE) {
                    // Integer.MAX_VALUE lifts the line limit so the full description shows;
                    // collapsing goes back to DESC_MAX_LINE.
                    desc_value_tv.setMaxLines(Integer.MAX_VALUE);
                    desc_value_tv.requestLayout();
                    mImageShrinkUp.setVisibility(View.VISIBLE);
                    mImageSpread.setVisibility(View.GONE);
                    more_tv.setText("收起");
                    mState = SPREAD_STATE;
                }
                break;
            case R.id.comment_bt:
                //点击预约按钮拨打电话
                String phonenum = "";
                // The doctor's number is preferred, then the hospital's; if both are empty the
                // dialer opens with a bare "tel:".
                if (!TextUtils.isEmpty(doctor.getPhoneNumber())) {
                    phonenum = doctor.getPhoneNumber();
                } else if (!TextUtils.isEmpty(hospital.getPhoneNumber())) {
                    phonenum = hospital.getPhoneNumber();
                }
                // Only a logged-in user may dial; otherwise the login screen opens and this
                // activity finishes.
                if (ValmevexApplication.getApplication().getCurrentUser() != null) {
                    Uri uri = Uri.parse("tel:" + phonenum);
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call there.
                    intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    // Listening starts only after dialing, so that TeleListener's off-hook to idle
                    // change reflects this call.
                    mTelephonyMgr.listen(teleListener,
                            PhoneStateListener.LISTEN_CALL_STATE);// 用PhoneStateListener来获取拨打电话的状态
                } else {
                    ToastUtils.show(context, "请先登录~");
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认预约么？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same flow as the button in defineDialog: send the request; the order
                        // detail opens once it succeeds.
                        confirmAppointment();
                        ToastUtils.show(context, "预约请求已经发出！");
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void defineDialog() {
        // A custom dialog with its own layout, centered and not cancelable; the message comes from
        // the appointment_dialog string.
        final Dialog dialog = new Dialog(this, R.style.Transparent);
        dialog.setContentView(R.layout.activity_logout_dialog2);
        dialog.setTitle("提示");
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        TextView content_text = (TextView) dialog.findViewById(R.id.textview_message);
        content_text.setText(getString(R.string.appointment_dialog));
        Button btn_ok = (Button) dialog.findViewById(R.id.button_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.button_cancel);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The request is only sent here; "预约成功" and OrderDetailActivity follow from the
                // response listener.
                confirmAppointment();
                ToastUtils.show(context, "预约请求已经发出！");
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void confirmAppointment() {
        // On success it shows "预约成功！" and opens OrderDetailActivity with the same six values this
        // screen received.
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // A body without a "data" field raises JSONException, which is only printed,
                    // so neither the success toast nor the order detail appears.
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    LogUtils.i("AppointmentDate=" + data);
                    ToastUtils.show(context, "预约成功！");
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("scheduleId", scheduleId);
                    bundle.putString("date", date);
                    bundle.putString("detailTime", detailTime);
                    bundle.putParcelable("doctor", doctor);
                    bundle.putParcelable("hospital", hospital);
                    bundle.putParcelable("department", department);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure shows "预约失败"; the server body is logged only when one exists.
                ToastUtils.show(context, "预约失败");
                LogUtils.i("---------");
                // 没有服务器响应时（如超时）无错误内容可读
                if (error.networkResponse != null) {
                    Log.v("DETAIL:",
                            new String(error.networkResponse.data));
                }
            }
        };
        // The three values come straight from this screen's intent extras; the button that leads
        // here is hidden when date and detailTime are both empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("schedule", scheduleId);
        params.put("date", date);
        params.put("time", detailTime);

        // Sends the schedule, date and time to the host's "/appointments" path with the listeners
        // above.
        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/appointments", true, params, true, listener, errorListener);
    }

    //动态测量listview的高度
    public void setListViewHeight(ListView listView) {
        // Each row is built and measured with measure(0, 0), meaning unspecified width and height,
        // and the results are added up together with the dividers between rows.
        ListAdapter listAdapter = listView.getAdapter(); //得到该listview的adapter
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();//将每一个子view的高度都加起来
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            //getDividerHeight()方法获得分割线的高度
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Reads commentList from the activity directly; getItem and getItemId return fixed values, and
     * getView does all the binding.
     */
    private class MyListViewAdapter extends BaseAdapter {
        /**
         * Holds the comment most recently bound by getView.
         */
        Comment comment = null;

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A recycled row is reused only when it is a LinearLayout; any other view is inflated
            // fresh, and its child views are cached in a ViewHolder tag.
            if (convertView != null && convertView instanceof LinearLayout) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(context, R.layout.item_hopital_comment,
                        null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) view.findViewById(R.id.user_avatar_iv);
                holder.userName = (TextView) view.findViewById(R.id.user_name_tv);
                holder.hospitalDesc = (TextView) view.findViewById(R.id.hospital_desc_tv);
                holder.commentDate = (TextView) view.findViewById(R.id.comment_date_tv);
                view.setTag(holder);
            }
            comment = commentList.get(position);
            holder.userName.setText(comment.getUser().getNickName());
            holder.hospitalDesc.setText(comment.doctorDesc);
            // Keeps the first 10 characters of createdAt, such as a yyyy-MM-dd date at the start
            // of a timestamp.
            holder.commentDate.setText(comment.createdAt.substring(0, 10));
            User user = commentList.get(position).getUser();
            // Reset for each row so that a recycled row never keeps an earlier value.
            bitmap = R.drawable.default_head;
            if (!TextUtils.isEmpty(user.getAvatar())) {
                pathname = user.getAvatar();
                try {
                    // Keeps the name after the last "/" without its extension, URL-encodes it and
                    // forces a .jpg extension; e.g. "/a/my pic.png" becomes "user/my+pic.jpg".
                    pathname = "user/" + URLEncoder.encode(pathname.substring(pathname.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", ""), "UTF-8") + ".jpg";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The local lookup uses the raw avatar string under FileUtils.path, while the
                // remote URL uses the encoded pathname built above.
                path = FileUtils.path + user.getAvatar();
            File fi = new File(path);
            if (fi.exists()) {
                holder.avatar.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
            } else {
                String url = "http://www." + PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key", "avatar-cdn.example") + "/" + pathname;
                if (bitmapCache.getBitmap(url) != null) {
                    holder.avatar.setImageBitmap(bitmapCache.getBitmap(url));
                } else {
                    // The folder part of path, including its trailing "/"; ".../u/a.png" gives
                    // ".../u/".
                    bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                    ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context), bitmapCache);
                    ImageLoader.ImageListener listener = ImageLoader
                            .getImageListener(holder.avatar, bitmap,
                                    bitmap);
                    // Unlike the hospital photo, this request passes no size numbers.
                    imageLoader.get(url, listener);
                }
            }
            } else {
                // Rows whose user has no avatar show the default head.
                holder.avatar.setImageResource(bitmap);
            }
            return view;
        }

    }

    /**
     * Caches a row's four child views so that a reused row skips the findViewById calls.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView hospitalDesc;
        TextView commentDate;
    }

    //监听电话状态
    class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Dialing gives OFFHOOK, then IDLE after hanging up, which sets showDialog for the
            // next onResume. Ringing then IDLE without answering leaves the flag unset, while an
            // answered incoming call (RINGING, OFFHOOK, IDLE) also sets it.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 从接听到挂断
                    if (oldState == CALL_TYPE_CALLING) {
                        showDialog = true;
                    }
                    oldState = CALL_TYPE_IDEL;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    oldState = CALL_TYPE_CALLING;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    oldState = CALL_TYPE_RING;
                    break;
                default:
                    break;
            }
        }

    }
}
