/*
 * Shows the booking summary for one doctor's schedule slot and books it after a phone call.
 * initView finds the views and the map. initData relies on those views and fills them from the
 * intent: the doctor, hospital and department objects plus the scheduleId, date and detailTime
 * strings. It also draws the rating stars, centres the map on the hospital and picks an avatar.
 * Tapping confirm opens the dialer and starts TeleListener, which shares oldState with the
 * activity and opens a confirmation dialog when a call ends. Confirming sends the booking request,
 * and on success it opens OrderDetailActivity with the same extras this screen received.
 */
package cn.valmevex.doctor.orders.ui;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.CommonUtils;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：确认预约
 * </p>
 */
public class ConfirmAppointmentActivity extends BaseActivity {

    private TextView doctorName_tv,  doctortime_tv, depart_tv, hospital_tv;
    private ImageView doctorAvatar_iv;
    private LinearLayout star_layout;

    /**
     * Only assigned when the user is not logged in and is sent to the login screen.
     */
    private Intent intent;
    private Doctor doctor;
    private Hospital hospital;
    private Department department;

    private TextView titleTextView;
    private Button confirm_bt;

    private MapView mMapView = null;
    BaiduMap mBaiduMap = null;

    private TelephonyManager mTelephonyMgr;
    /**
     * One instance is created with the activity. onClick registers it and onDestroy unregisters
     * it, so both calls must pass this same object.
     */
    private TeleListener teleListener = new TeleListener();

    /**
     * scheduleId, date and detailTime are read from the intent and sent again both in the request
     * and to the detail screen.
     */
    private String date, time, detailTime, scheduleId;

    private List<View> viewList = new ArrayList<>();
    /**
     * Drawable id used when no local avatar file exists. It starts as the women's head and the
     * gender check in initData may replace it.
     */
    private int bitmap = R.drawable.head_women;
    /**
     * Last call state seen by TeleListener. Starting at idle means no dialog opens until a call
     * has gone off-hook.
     */
    private int oldState = CALL_TYPE_IDEL;

    /**
     * These are this class's own state codes, not the TelephonyManager constants, and TeleListener
     * translates between the two.
     */
    public static final int CALL_TYPE_IDEL = 0;
    public static final int CALL_TYPE_CALLING = 1;
    public static final int CALL_TYPE_RING = 2;

    @Override
    protected void initView() {
        // The Baidu map SDK has to be initialized before setContentView inflates the layout that
        // holds the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_confirm_appointment);
        doctorName_tv = (TextView) findViewById(R.id.user_name_tv);
        depart_tv = (TextView) findViewById(R.id.doctor_depart_tv);
        hospital_tv = (TextView) findViewById(R.id.doctor_hospital_tv);
        doctortime_tv = (TextView) findViewById(R.id.doctor_time_tv);
        doctorAvatar_iv = (ImageView) findViewById(R.id.user_avatar_iv);
        star_layout = (LinearLayout) findViewById(R.id.star_layout);
        titleTextView = (TextView) findViewById(R.id.tvTop);
        confirm_bt = (Button) findViewById(R.id.confirm_bt);
        // The activity is its own click listener, and onClick tells the buttons apart by view id.
        confirm_bt.setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    @Override
    protected void initData() {

        titleTextView.setText("确认预约");
        titleTextView.getPaint().setFakeBoldText(true);

        Intent intent = getIntent();
        // If any of these three extras is missing, the setText calls below throw a
        // NullPointerException.
        doctor = intent.getParcelableExtra("doctor");
        hospital = intent.getParcelableExtra("hospital");
        department = intent.getParcelableExtra("department");

        scheduleId = intent.getStringExtra("scheduleId");
        date = intent.getStringExtra("date");
        detailTime = intent.getStringExtra("detailTime");
        // Turns the detailTime code into a label: "1" is morning, "2" afternoon and "3" evening.
        // Any other code leaves time null, so the label shows the date followed by the text
        // "null".
        String time = null;
        if("1".equals(detailTime)){
            time = "上午";
        }
        if("2".equals(detailTime)){
            time = "下午";
        }
        if("3".equals(detailTime)){
            time = "晚上";
        }
        doctorName_tv.setText(doctor.getName());
        depart_tv.setText(department.getName());
        hospital_tv.setText(hospital.getName());
        doctortime_tv.setText(date + time);

        // The rating is truncated, not rounded: "4.5" gives 4 filled stars; no rating gives none.
        // A non-numeric star throws.
        int starNum = TextUtils.isEmpty(doctor.getStar()) ? 0 : (int) Float.parseFloat(doctor.getStar());
        initStar(starNum);

        String lat = hospital.getLatitude();
        String lng = hospital.getLongitude();
        // Both coordinates must be non-empty. Double.valueOf then throws on text that is not
        // numeric. If both are present, the map centres on the hospital at zoom 14 with a marker
        // on it.
        if(!TextUtils.isEmpty(lat) & !TextUtils.isEmpty(lng)){
            LatLng ll = new LatLng(Double.valueOf(lat),Double.valueOf(lng));
            MapStatus.Builder builder = new MapStatus.Builder();
            MapStatus mapStatus = builder.target(ll).zoom(14.0f).build();
            MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(msu);

            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_marka);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(ll)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
        } else {
            // The map is left at its default view.
            ToastUtils.show(context,"没有获取到医院经纬度~");
        }

        /*设置医生头像*/
        if(null == doctor || null == doctor.getGender()) {
            bitmap = R.drawable.head_women;
        } else if(doctor.getGender().equals("true")){
            bitmap = R.drawable.head_men;
        } else if( doctor.getGender().equals("false")){
            bitmap = R.drawable.head_women;
        }
        // Only a file already saved at FileUtils.path plus the avatar name is decoded. Otherwise
        // the gender fallback is shown, and nothing is downloaded here.
        if(null != doctor && null != doctor.getAvatar() && !TextUtils.isEmpty(doctor.getAvatar())){
            String path = FileUtils.path + doctor.getAvatar();
            File fi = new File(path);
            if(fi.exists()){
                doctorAvatar_iv.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
            } else {
                doctorAvatar_iv.setImageResource(bitmap);
            }
        } else {
            doctorAvatar_iv.setImageResource(bitmap);
        }
    }


    /**
     * Draws starNum filled dots followed by empty ones to make five in total. For example, 3 gives
     * 3 filled and 2 empty. A value above 5 gives that many filled dots, because the second loop
     * then does not run.
     */
    private void initStar(int starNum) {
        star_layout.removeAllViews();
        for (int i = 0; i < starNum; i ++){
            View view = new View(context);
            view.setBackgroundResource(R.drawable.room_select);
            // Each dot is 9dp converted to pixels. Its margins are 5 raw pixels and are set after
            // setLayoutParams, which still works because the view holds this same params object.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 9),CommonUtils.dip2px(context, 9));
            view.setLayoutParams(layoutParams);
            layoutParams.setMargins(5, 0, 5, 0);
            star_layout.addView(view);
            viewList.add(view);
        }
        for (int i = 0; i < 5 - starNum; i ++){
            View view = new View(context);
            view.setBackgroundResource(R.drawable.room_unselect);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 9),CommonUtils.dip2px(context, 9));
            view.setLayoutParams(layoutParams);
            layoutParams.setMargins(5, 0, 5, 0);
            star_layout.addView(view);
            viewList.add(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_bt:
                //确认按钮：拨号，通话结束后弹出dialog，确定后跳转。
                String phonenum = "";
                if(!TextUtils.isEmpty(doctor.getPhoneNumber()))
                    phonenum = doctor.getPhoneNumber();
                else if(!TextUtils.isEmpty(hospital.getPhoneNumber()))
                    phonenum = hospital.getPhoneNumber();

                // Only a logged-in user can dial. Anyone else is sent to login, and this screen is
                // finished.
                if(null != ValmevexApplication.getApplication().getCurrentUser()){
                    Uri uri = Uri.parse("tel:"+phonenum);
                    // ACTION_DIAL only fills in the number in the dialer, so the user places the
                    // call and no call permission is needed.
                    Intent it = new Intent(Intent.ACTION_DIAL, uri); //隐式意图
                    startActivity(it);
                    // The same listener is registered again on every click, so it stays one.
                    mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE); //开始监听
                } else{
                    ToastUtils.show(context,"请先登录~");
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }


    /**
     * A system AlertDialog version of the confirmation. Confirm sends the booking and toasts, and
     * cancel just closes it.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认预约么？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmAppointment();
                ToastUtils.show(context, "预约请求已经发出！");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The back key cannot close the dialog, so the user has to pick one of the buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    /*自定义的dailog*/
    private void defineDialog() {
        // The confirmation dialog that TeleListener opens when a call ends. It is not cancelable,
        // so only its two buttons close it.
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
            public void onClick(View v) {
                // Sends the request; the order detail opens once the booking succeeds. The toast
                // says the request was sent, not that it succeeded.
                confirmAppointment();
                ToastUtils.show(context, "预约请求已经发出！");
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    //确认预约
    private void confirmAppointment() {
        // Parses the response as a JSON string and reads its "data" field. If the body is not JSON
        // or has no "data" field, the JSONException is only printed, so there is no success toast
        // and no navigation.
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject en = new JSONObject((String)response);
                    String result = en.getString("data");
                    LogUtils.i("AppointmentDate=" + result);
                    ToastUtils.show(context, "预约成功！");
                    // Passes on the same slot and entity extras so the detail screen can show the
                    // booking.
                    Intent intent = new Intent(context, OrderDetailActivity.class);

                    Bundle bd = new Bundle();
                    bd.putString("scheduleId",scheduleId);
                    bd.putString("date",date);
                    bd.putString("detailTime",detailTime);
                    bd.putParcelable("doctor",doctor);
                    bd.putParcelable("hospital",hospital);
                    bd.putParcelable("department",department);
                    intent.putExtras(bd);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Shows a failure toast, and logs the raw response body when the server sent one.
        Response.ErrorListener errorListener = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(context, "预约失败");
                LogUtils.i("---------");
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.v("DETAIL:", new String(error.networkResponse.data));
                }
            }
        };
        // time carries the detailTime code as received, such as "2", not the label built in
        // initData.
        Map<String, String> params = new HashMap<>();
        params.put("schedule",scheduleId);
        params.put("date",date);
        params.put("time",detailTime); //上午/下午/晚上
         /*发出预约请求*/
        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/appointments", true,
                params, true, listener, errorListener);
    }

    @Override
    protected void onPause() {
        // The MapView must be told about each lifecycle step for the map to pause, resume and
        // release its resources.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so call-state changes no longer reach this destroyed activity
        // or try to open a dialog from it.
        mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 电话状态
     *
     */
    class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 系统处于闲置状态
                    if(oldState == CALL_TYPE_CALLING){
                        defineDialog();
                    }
                    oldState = CALL_TYPE_IDEL;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 系统处于摘机（或通话）状态
                    oldState = CALL_TYPE_CALLING;
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 系统处于振铃状态
                    oldState = CALL_TYPE_RING;
                    // 电话拨入时
                    break;
            }
        }
    }
}
