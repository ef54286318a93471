/*
 * Shows one appointment from intent extras: the date and period, the days remaining, the hospital,
 * the department and the doctor with an avatar. initView binds the views and routes three rows and
 * the call button to onClick, and initData fills them in using those views. The avatar comes from
 * a local file if one exists, otherwise from the bitmap cache, and otherwise it is downloaded from
 * the CDN by an ImageLoader that shares that cache. onClick passes the held doctor, hospital and
 * department on to further screens, or opens the dialer.
 */
package cn.valmevex.doctor.orders.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.utils.CommonUtils;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SaveImage;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;
import cn.valmevex.doctor.view.widget.CircularImage;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;

public class OrderDetailActivity extends BaseActivity {
    private TextView titleText;
    //订单状态
    private TextView order_state_tv;
    //预约时间
    private TextView order_time_tv;
    //等待时间
    private TextView time_deadline_tv;
    //位置层
    private LinearLayout location_layout;
    private TextView location_tv;
    //医院层
    private LinearLayout hospital_layout;
    private TextView hospital_tv;
    private TextView depart_tv;
    //医生层
    private LinearLayout doctor_layout;
    private CircularImage doctor_avatar_iv;
    private TextView doctor_tv;
    private TextView doctor_desc__tv;

    private Button call_btn;

    private Doctor doctor;
    private Hospital hospital;
    private Department department;
    private String scheduleId;
    private String date;
    private String detailTime;

    /**
     * Reused by every branch of onClick for the screen being launched.
     */
    private Intent intent;
    /**
     * Days until the appointment; it stays 0 if the dates cannot be parsed.
     */
    private int days;

    //判断性别放入默认头像
    private int bitmap = R.drawable.head_women;
    /**
     * Serves as the ImageLoader's cache; initData sets its imagepath to the local avatar folder
     * before a download.
     */
    private SaveImage bitmapCache = new SaveImage();
    //本地保存图片地址
    private String path;
    //七牛云保存图片地址
    private String pathname;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detail);
        titleText = (TextView) findViewById(R.id.tvTop);
        order_state_tv = (TextView) findViewById(R.id.order_state_tv);
        order_time_tv = (TextView) findViewById(R.id.order_time_tv);
        time_deadline_tv = (TextView) findViewById(R.id.time_deadline_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        hospital_tv = (TextView) findViewById(R.id.hospital_tv);
        depart_tv = (TextView) findViewById(R.id.depart_tv);
        doctor_tv = (TextView) findViewById(R.id.doctor_tv);
        doctor_desc__tv = (TextView) findViewById(R.id.doctor_desc__tv);

        doctor_avatar_iv = (CircularImage) findViewById(R.id.doctor_avatar_iv);
        location_layout = (LinearLayout) findViewById(R.id.location_layout);
        hospital_layout = (LinearLayout) findViewById(R.id.hospital_layout);
        doctor_layout = (LinearLayout) findViewById(R.id.doctor_layout);
        call_btn = (Button) findViewById(R.id.call_btn);

        // All four views go to the same onClick, which switches on their ids.
        location_layout.setOnClickListener(this);
        hospital_layout.setOnClickListener(this);
        doctor_layout.setOnClickListener(this);
        call_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleText.setText("预约详情");
        titleText.getPaint().setFakeBoldText(true);

        // The doctor, hospital and department extras must be present, since their getters are
        // called below without checks.
        doctor = getIntent().getParcelableExtra("doctor");
        hospital = getIntent().getParcelableExtra("hospital");
        department = getIntent().getParcelableExtra("department");
        scheduleId = getIntent().getStringExtra("scheduleId");
        date = getIntent().getStringExtra("date");
        detailTime = getIntent().getStringExtra("detailTime");
        LogUtils.i("date=" + date);
        LogUtils.i("doctor=" + doctor);
        LogUtils.i("hospital=" + hospital);
        LogUtils.i("department=" + department);
        LogUtils.i("detailTime=" + detailTime);

        // The date string is parsed by strToDate, reformatted as year, month and day, and then
        // given a period suffix.
        String strDate = CommonUtils.getFormatDate(CommonUtils.strToDate(date), "yyyy年M月d日");
        String time = null;
        // detailTime "1", "2" and "3" map to morning, afternoon and evening; for example, "2"
        // appends 下午 after the formatted day.
        if ("1".equals(detailTime))
            time = "上午";
        if ("2".equals(detailTime))
            time = "下午";
        if ("3".equals(detailTime))
            time = "晚上";
        order_time_tv.setText(strDate + time);//时间

        location_tv.setText(hospital.getAddress());//位置

        hospital_tv.setText(hospital.getName());
        depart_tv.setText(department.getName());

        doctor_tv.setText(doctor.getName());
        doctor_desc__tv.setText(doctor.getDesc());//医生信息

        String nowDate = CommonUtils.getNowStringDate();
        try {
            // Counts from today's date string to the appointment date; on a ParseException days
            // keeps its last value, which starts at 0.
            days = CommonUtils.daysBetween(nowDate, date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        time_deadline_tv.setText("距离" + days + "天");
        //设置图片
        if (doctor.getGender() != null) {
            if (doctor.getGender().equals("true")) {
                bitmap = R.drawable.head_men;
            } else if (doctor.getGender().equals("false")) {
                bitmap = R.drawable.head_women;
            }
        }

        // The avatar value serves both as the source of the CDN key and as a path relative to
        // FileUtils.path.
        if (doctor.getAvatar() != null && !TextUtils.isEmpty(doctor.getAvatar())) {
            //七牛云
            pathname = doctor.getAvatar();
            try {
                // The remote key is the avatar's file name without folder or extension,
                // URL-encoded, placed under doctor/ with .jpg, so "img/123.png" becomes
                // "doctor/123.jpg"; a name without extension is kept whole.
                pathname = "doctor/" + URLEncoder.encode(pathname.substring(pathname.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", ""), "UTF-8") + ".jpg";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //本地
            path = FileUtils.path + doctor.getAvatar();
            // A copy already on disk is decoded directly, with no network request.
            File fi = new File(path);
            if (fi.exists()) {
                doctor_avatar_iv.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
            } else {
                //http://xxx/doctor/14510149260607412.jpg
                String url = "http://www." + PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key", "cdn.example") + "/" + pathname;

                // The cache is looked up by the full URL before any download is started.
                if (bitmapCache.getBitmap(url) != null) {
                    doctor_avatar_iv.setImageBitmap(bitmapCache.getBitmap(url));
                } else {
                    // Keeps everything up to and including the last slash, so avatar "img/123.png"
                    // gives FileUtils.path plus "img/".
                    bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                    ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context), bitmapCache);
                    // The gender placeholder is shown while the image loads and also if the
                    // download fails.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(doctor_avatar_iv,
                            bitmap, bitmap);
                    imageLoader.get(url, listener);
                }
            }
        } else {
            // With no avatar, only the placeholder chosen above is shown.
            doctor_avatar_iv.setImageResource(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // The map screen gets the hospital, the hospital screen gets the doctor, hospital and
        // department, and the doctor screen gets the date, doctor and department.
        switch (v.getId()) {
            case R.id.location_layout:
                intent = new Intent(this, HosLocaActivity.class);
                Bundle bundleLoca = new Bundle();
                bundleLoca.putParcelable("hospital", hospital);
                intent.putExtras(bundleLoca);
                startActivity(intent);
                break;
            case R.id.hospital_layout:
                intent = new Intent(this, HospitalDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("doctor", doctor);
                bundle.putParcelable("hospital", hospital);
                bundle.putParcelable("department", department);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.doctor_layout:
                intent = new Intent(this, DoctorDetailActivity.class);
                Bundle bundleDoc = new Bundle();
                bundleDoc.putString("date", date);
                bundleDoc.putParcelable("doctor", doctor);
                bundleDoc.putParcelable("department", department);
                intent.putExtras(bundleDoc);
                startActivity(intent);
                break;
            case R.id.call_btn:
                // The doctor's number is preferred, then the hospital's; with neither, the dialer
                // opens with an empty tel: URI.
                String phonenum = "";
                if (!TextUtils.isEmpty(doctor.getPhoneNumber())) {
                    phonenum = doctor.getPhoneNumber();
                } else if (!TextUtils.isEmpty(hospital.getPhoneNumber())) {
                    phonenum = hospital.getPhoneNumber();
                }
                Uri uri = Uri.parse("tel:" + phonenum);
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call itself.
                intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
        }
    }
}
