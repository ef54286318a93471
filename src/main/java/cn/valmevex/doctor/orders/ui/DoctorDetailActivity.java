/*
 * Shows one doctor's profile, day schedule and user comments, and lets the user book a slot or
 * write a comment. initView binds the views and registers this activity as the click listener, and
 * initData fills the static profile from the "doctor" parcelable in the launching intent. initData
 * then starts two GET requests: getDoctorSchedule for the chosen date and getData for comments.
 * Schedule responses bind up to three slots (codes 1, 2, 3) to the morning, afternoon and evening
 * buttons, which startConfirmActivity passes on to ConfirmAppointmentActivity. Comments go into
 * commentList, which MyListViewAdapter reads directly; setListViewHeight sizes the ListView by
 * hand because it sits inside a ScrollView.
 */
package cn.valmevex.doctor.orders.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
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
import cn.valmevex.doctor.orders.entity.Schedule;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类名称：DoctorDetailActivity
 * 类描述：医生详情
 
 */
public class DoctorDetailActivity extends BaseActivity {

	private TextView title_top;
	private ProDialog proDialog;
	private ScrollView sv_container;
	private ImageView doctor_avatar_iv;
	private TextView depart_value_tv;
	private TextView experience_value_tv;
	private TextView special_value_tv;
	private TextView date_tv;
	private RelativeLayout mShowMore;
	private ImageView mImageSpread;
	private ImageView mImageShrinkUp;
	private TextView more_tv;
	
	private TextView doctor_name_tv;
	private RatingBar doctor_rb;
	private ImageButton right_bt;
	private ImageButton left_bt;
	private TextView commentNum_tv;
 	private TextView oneup;
	private TextView onemid;
	private TextView onedown;
	private TextView twoup;
	private TextView twomid;
	private TextView twodown;
	private TextView threeup;
	private TextView threemid;
	private TextView threedown;
	private TextView no_tv1;
	private TextView no_tv2;
	private TextView no_tv3;
	private RelativeLayout morning_bt;
	private RelativeLayout afternoon_bt;
	private RelativeLayout evening_bt;

	private Doctor doctor;
	private String departmentId;
	private Department department;
	
	private ListView listView;
	private Button comment_bt;
	private MyListViewAdapter listviewAdapter;
	private List<Comment> commentList = new ArrayList<Comment>();
	private LinearLayout star_layout;
	private TextView desc_value_tv;
	private List<View> viewList = new ArrayList<View>();
	private String doctorId;
	private String date;

	/**
	 * Avatar cache shared by the doctor avatar and every comment row. Its imagepath is overwritten
	 * with a directory before each network load.
	 */
	private SaveImage bitmapCache = new SaveImage();
	
	/**
	 * Scratch fields reused by initData and by every getView call: pathname holds the CDN key and
	 * path holds the local file path.
	 */
	private String pathname;
	private String path;
	
	/**
	 * Placeholder drawable id for avatar loads. initData picks it from the doctor's gender, and
	 * getView resets it to default_head for each row, so its value depends on which ran last.
	 */
	private int bitmap = R.drawable.head_women;

	/**
	 * Paging arguments for the comments request. Nothing here changes cursor, so each load asks
	 * for the same first page of up to 10.
	 */
	private String cursor = "";
	private String count = "10";
	
	/**
	 * Collapsed description height in lines. The state constants mark the description as collapsed
	 * (1) or expanded (2); onClick only toggles between those two.
	 */
	private static final int DESC_MAX_LINE = 3 ;
	private static final int SHOW_CONTENT_NONE_STATE = 0 ;
	private static final int SHRINK_UP_STATE = 1 ;
	private static final int SPREAD_STATE = 2 ;
	/**
	 * Schedules bound to the morning, afternoon and evening slots. Null means the slot is not
	 * bookable, and startConfirmActivity then only shows a toast.
	 */
	private Schedule firstSchedule;
	private Schedule secondSchedule;
	private Schedule thirdSchedule;

    /**
     * Expanded or collapsed state of the description; each screen starts collapsed, like the arrow
     * icons and more_tv in the layout.
     */
    private int mState = SHRINK_UP_STATE ;

	@Override
	protected void initView() {
		// Looks up every view and sends clicks from the seven controls to onClick, which
		// dispatches on view id.
		setContentView(R.layout.activity_doctor_detail);
		// The title text lives inside the included header layout, so it is found through that
		// include's root.
		title_top = (TextView) findViewById(R.id.id_include).findViewById(R.id.tvTop);
		title_top.setText("医生详情");
		title_top.getPaint().setFakeBoldText(true);

		sv_container = (ScrollView) findViewById(R.id.container_sv);

		doctor_avatar_iv = (ImageView) findViewById(R.id.user_avatar_iv);
		depart_value_tv = (TextView) findViewById(R.id.depart_value_tv);
		doctor_name_tv = (TextView) findViewById(R.id.user_name_tv);
		experience_value_tv = (TextView) findViewById(R.id.experience_value_tv);
		special_value_tv = (TextView) findViewById(R.id.special_value_tv);
		date_tv = (TextView) findViewById(R.id.date_tv);
		right_bt = (ImageButton) findViewById(R.id.right_bt);
		left_bt = (ImageButton) findViewById(R.id.left_bt);
		commentNum_tv = (TextView) findViewById(R.id.commentNum_tv);
		oneup = (TextView) findViewById(R.id.id_one_up);
		onemid = (TextView) findViewById(R.id.id_one_mid);
		onedown = (TextView) findViewById(R.id.id_one_down);
		twoup = (TextView) findViewById(R.id.id_two_up);
		twomid = (TextView) findViewById(R.id.id_two_mid);
		twodown = (TextView) findViewById(R.id.id_two_down);
		threeup = (TextView) findViewById(R.id.id_three_up);
		threemid = (TextView) findViewById(R.id.id_three_mid);
		threedown = (TextView) findViewById(R.id.id_three_down);
		no_tv1 = (TextView) findViewById(R.id.no_tv1);
		no_tv2 = (TextView) findViewById(R.id.no_tv2);
		no_tv3= (TextView) findViewById(R.id.no_tv3);
		morning_bt = (RelativeLayout) findViewById(R.id.morning_bt);
		afternoon_bt=(RelativeLayout) findViewById(R.id.afternoon_bt);
		evening_bt=(RelativeLayout) findViewById(R.id.evening_bt);
		listView = (ListView) findViewById(R.id.comment_lv);
		comment_bt = (Button) findViewById(R.id.comment_bt);
		star_layout = (LinearLayout) findViewById(R.id.star_layout);
		desc_value_tv = (TextView) findViewById(R.id.desc_value_tv);
		mShowMore = (RelativeLayout) findViewById(R.id.show_more) ;
		mImageSpread = (ImageView) findViewById(R.id.spread) ;
		mImageShrinkUp = (ImageView) findViewById(R.id.shrink_up) ;
		more_tv= (TextView) findViewById(R.id.more_tv);
		mShowMore.setOnClickListener(this);
		left_bt.setOnClickListener(this);
		right_bt.setOnClickListener(this);
		morning_bt.setOnClickListener(this);
		afternoon_bt.setOnClickListener(this);
		evening_bt.setOnClickListener(this);
		comment_bt.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Stops the ListView from taking focus, so the enclosing ScrollView is not pulled down to
		// it, then scrolls back to the top.
		listView.setFocusable(false);
		sv_container.smoothScrollTo(0, 0);
		// Reloads comments on every resume, so comments added while the user was away, such as
		// through CreateCommentActivity, are picked up. This reads the doctor field, which must
		// already be set.
		if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
			getData(doctor.getId());
		} else {
			ToastUtils.show(context, R.string.net_work_err);
		}
		super.onResume();
	}
	@Override
	protected void initData() {
		// The "doctor" extra is required: every later step dereferences it.
		doctor = getIntent().getParcelableExtra("doctor");
		doctorId = doctor.getId();
		// A Department parcelable is preferred. It is also kept in the field so getDoctorSchedule
		// can take the department id from it. Otherwise only the "departmentname" text is shown.
		if (getIntent().getParcelableExtra("department") != null) {
			department = getIntent().getParcelableExtra("department");
			depart_value_tv.setText(department.getName());
		} else {
			depart_value_tv.setText(getIntent().getStringExtra("departmentname"));
		}
		date = getIntent().getStringExtra("date");
		doctor_name_tv.setText(doctor.getName());
		int career;
		if(!TextUtils.isEmpty(doctor.getCareer())){
			career = Integer.parseInt(doctor.getCareer());
			// Career is parsed as an integer, and non-numeric text throws NumberFormatException.
			// Values 0 and negatives match no branch and leave the layout's text.
			if (career >0&&career<5) {
				experience_value_tv.setText("五年以下");
			}else if(career >=5&&career<10){
				experience_value_tv.setText("五年以上");
			}else if(career >=10){
				experience_value_tv.setText("十年以上");
			}
		}
 		if(!TextUtils.isEmpty(doctor.getSpecial())){
			String special = "特长：" + doctor.getSpecial();
			SpannableStringBuilder specailStyle = new SpannableStringBuilder(special);
			// The span covers characters 0 to 3, the three-character prefix, so only the label is
			// coloured.
			specailStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bluedark)), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			special_value_tv.setText(specailStyle);
		}else{
			special_value_tv.setVisibility(View.GONE);
		}
		String desc = "简介：" + doctor.getDesc();
		SpannableStringBuilder descStyle = new SpannableStringBuilder(desc);
		descStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bluedark)), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		desc_value_tv.setText(descStyle);
		setDateText(date);
		
		
		// The "show more" control appears only when the description runs past
		// DESC_MAX_LINE lines, which is known once the text is laid out.
		desc_value_tv.post(new Runnable() {
			@Override
			public void run() {
		if(desc_value_tv.getLineCount()>DESC_MAX_LINE){
			mShowMore.setVisibility(View.VISIBLE);
		}
			}
		});
		
		
		// The star value is truncated, e.g. "3.7" gives 3. initStar draws that many filled dots
		// and then 5 - starNum empty ones, so 5 dots in total for values 0 to 5. No rating: 0.
		int starNum = TextUtils.isEmpty(doctor.getStar()) ? 0 : (int) Float.parseFloat(doctor.getStar());
		initStar(starNum);
		// Created before the first schedule fetch because the date arrows in onClick show this
		// same dialog. Both schedule listeners dismiss it.
		proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
		// Only the schedule request drives the dialog; the comments request never shows or
		// dismisses it.
		if(NetWorkDetectionUtils.checkNetworkAvailable(context)){
			proDialog.show();
			getDoctorSchedule(date);
			getData(doctor.getId());	
		}else{
			ToastUtils.show(context, R.string.net_work_err);
		}
		// Only the exact strings "true" and "false" change the placeholder; any other value keeps
		// the initial head_women.
		if (doctor.getGender() != null) {
			if (doctor.getGender().equals("true")) {
				bitmap = R.drawable.head_men;
			}
			else if (doctor.getGender().equals("false")) {
				bitmap = R.drawable.head_women;
			}
		}
		// A local copy at FileUtils.path plus the raw avatar path is tried first and decoded on
		// this thread. Next comes the in-memory cache, then a network load from the CDN key.
		if (doctor.getAvatar() != null && !TextUtils.isEmpty(doctor.getAvatar())) {
			pathname = doctor.getAvatar();
			try {
				// Builds the CDN key from the file name without its extension, URL-encoded, with
				// ".jpg" appended. Example: "a/b/photo.png" gives "doctor/photo.jpg", and
				// "a/b/photo" gives the same.
				pathname = "doctor/" + URLEncoder.encode(pathname.substring(pathname.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", ""), "UTF-8") + ".jpg";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			path = FileUtils.path + doctor.getAvatar();
			File fi = new File(path);
			if (fi.exists()) {
				doctor_avatar_iv.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
			} else {
				// The host is read through PrefUtils with the shown arguments. The key built above
				// is appended after a slash.
				final String url ="http://www."+PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key", "cdn.images.example")+"/"+pathname;
				if (bitmapCache.getBitmap(url) != null) {
					doctor_avatar_iv.setImageBitmap(bitmapCache.getBitmap(url));
				} else {
					// Keeps the directory part of path, up to and including the last slash; for
					// example, a path ending in "a/b/photo.png" gives one ending in "a/b/".
					bitmapCache.imagepath = path.substring(0,path.lastIndexOf("/") + 1);
					ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context),bitmapCache);
					// The same placeholder is used while loading and on failure.
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(doctor_avatar_iv,bitmap,bitmap);
					imageLoader.get(url, listener);
				}
			}
		} else {
			doctor_avatar_iv.setImageResource(bitmap);
		}
	}

	/**
	 * Expects date as "yyyy-MM-dd". Calendar months are zero-based, hence the +1. DAY_OF_WEEK runs
	 * 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weekDays from Sunday; a Wednesday gives
	 * 4, index 3.
	 */
	private void setDateText(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dateFormat = null;
		try {
			dateFormat = sdf.parse(date);
		} catch (ParseException e) {
 			e.printStackTrace();
		}
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFormat);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day < 0) {
            day = 0;
        }
        String weekDay = weekDays[day];
		date_tv.setText("出诊时间 "+month+"月"+dayOfMonth+"日"+weekDay);
	}

	/**
	 * Clears the row first so repeated calls do not stack dots. Dot size is 9dp converted to
	 * pixels, while margins are 5 raw pixels. With starNum above 5, the second loop runs zero
	 * times; for example, 7 draws 7 filled dots.
	 */
	private void initStar(int starNum) {
		star_layout.removeAllViews();
		for (int i = 0; i < starNum; i++) {
			View view = new View(context);
			view.setBackgroundResource(R.drawable.room_select);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 9), CommonUtils.dip2px(context, 9));
			view.setLayoutParams(layoutParams);
			layoutParams.setMargins(5, 0, 5, 0);
			star_layout.addView(view);
			// Every dot created here is also appended to viewList, which this method never clears.
			viewList.add(view);
		}
		for (int i = 0; i < 5 - starNum; i++) {
			View view = new View(context);
			view.setBackgroundResource(R.drawable.room_unselect);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 9), CommonUtils.dip2px(context, 9));
			view.setLayoutParams(layoutParams);
			layoutParams.setMargins(5, 0, 5, 0);
			star_layout.addView(view);
			viewList.add(view);
		}
	}

	/**
	 * Fetches the doctor's comments from /doctors/{id}/comments with the paging fields.
	 */
	private void getData(String doctorId) {
		Response.Listener listener = new Response.Listener() {

			@Override
			public void onResponse(Object object) {
				try {
					Gson gson = new Gson();
					JSONObject jo = new JSONObject((String) object);
					String data = jo.getString("data");
					// A "data" value of exactly "[]" leaves the previous list, count text and
					// adapter untouched. Any other array replaces commentList as a whole.
					if (!"[]".equals(data)) {
						commentList = gson.fromJson(data,new TypeToken< List< Comment > >() {}.getType());
						commentNum_tv.setText("用户点评（" + commentList.size() + "）");
						// processData ignores its argument. The first call attaches the adapter;
						// every call, including those from reloads in onResume, measures the list
						// height again over the whole commentList.
						for (int i = 0; i < commentList.size(); i++) {
								processData(commentList.get(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Failures are ignored, so the comment section keeps whatever it showed before.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		};
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/doctors/" + doctorId + "/comments",true, cursor, count, listener, errorListener);
	}

	/**
	 * The first call creates and attaches the adapter, and later calls only notify it. Both paths
	 * then resize the list, because inside a ScrollView it would otherwise not show all rows.
	 */
	public void processData(Comment comment) {
		if (listviewAdapter == null) {
			listviewAdapter = new MyListViewAdapter();
			listView.setAdapter(listviewAdapter);
			setListViewHeight(listView);
		} else {
			listviewAdapter.notifyDataSetChanged();
			setListViewHeight(listView);
		}
	}

 
 

	@Override
	public void onClick(View view) {
 		switch (view.getId()) {
		
		// Switches the description between DESC_MAX_LINE lines and unlimited lines and swaps the
		// arrow icons and label to match. requestLayout makes the new line limit take effect.
		case R.id.show_more:
			if (mState == SPREAD_STATE) {
				 desc_value_tv.setMaxLines(DESC_MAX_LINE) ;
	             desc_value_tv.requestLayout() ;

	             mImageShrinkUp.setVisibility(View.GONE) ;
	             mImageSpread.setVisibility(View.VISIBLE) ;

	             more_tv.setText("更多") ;

	             mState = SHRINK_UP_STATE ;
	           }else if(mState == SHRINK_UP_STATE){
	        	   desc_value_tv.setMaxLines(Integer.MAX_VALUE) ;
	               desc_value_tv.requestLayout() ;

	               mImageShrinkUp.setVisibility(View.VISIBLE) ;
	               mImageSpread.setVisibility(View.GONE) ;

	               more_tv.setText("收起") ;

	               mState = SPREAD_STATE ;
	           }
			break;
		// Moves back one day only while the chosen date is strictly after today, so today is the
		// earliest date reachable. With today selected, after() is false and a toast is shown
		// instead.
		case R.id.left_bt:
			if (!TextUtils.isEmpty(date)) {
				String nowStrDate = CommonUtils.getNowStringDate();
				Date nowDate = CommonUtils.strToDate(nowStrDate);
				Date chooseDate = CommonUtils.strToDate(date);
				if (chooseDate.after(nowDate)) {
					date = CommonUtils.getDateStr(date,-1);
					setDateText(date);
					proDialog.show();
					getDoctorSchedule(date);
				} else {
					ToastUtils.show(context, "请选择今天或者以后的时间！");
				}
			} else {
				ToastUtils.show(context, "预约时间为空");
			}
			break;
		// Moves forward one day with no upper limit, then refetches the schedule for the new date.
		case R.id.right_bt:
			if (!TextUtils.isEmpty(date)) {
				date = CommonUtils.getDateStr(date, 1);
				setDateText(date);
				proDialog.show();
				getDoctorSchedule(date);
			} else {
				ToastUtils.show(context, "时间null");
			}
			break;
		// The slot codes "1", "2" and "3" match the time codes used in getDoctorSchedule.
		case R.id.morning_bt:
			startConfirmActivity(firstSchedule,"1");
			break;
		case R.id.afternoon_bt:
			startConfirmActivity(secondSchedule,"2");
			break;
		case R.id.evening_bt:
			startConfirmActivity(thirdSchedule,"3");
			break;
		// Writing a comment needs a logged-in user; otherwise the login screen opens.
		case R.id.comment_bt:
			if (ValmevexApplication.getApplication().getCurrentUser() != null) {
				Intent intent = new Intent(context, CreateCommentActivity.class);
				intent.putExtra("docId", doctor.getId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}

			break;
 
		}
	}

	/**
	 * Loads the schedules for this doctor on the given "yyyy-MM-dd" date and rebuilds the three
	 * slot buttons.
	 */
	private void getDoctorSchedule(String str) {
		if (department != null) {
			departmentId = department.getId();
		} else {
			departmentId = doctor.getDepartmentId();
		}
		Response.Listener listener = new Response.Listener() {

			@Override
			public void onResponse(Object object) {
 				// Dismissed first so the dialog closes even when parsing below throws.
 				proDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject jo = new JSONObject((String) object);
					String data = jo.getString("data");
					if (!"[]".equals(data)) {
						List<Schedule> scheduleList = gson.fromJson(data,new TypeToken<List< Schedule>>() {}.getType());
						List<Schedule> schelist = new ArrayList<>();
						// Collects schedules whose time list holds 1, then those holding 2, then
						// 3, with no duplicates. Schedules holding none of these codes are
						// dropped, so the list is ordered by each schedule's lowest slot code.
						int[] time={1,2,3};
						for (int j = 0; j < time.length; j++) {
							for (int i = 0; i < scheduleList.size(); i++) {
								if(scheduleList.get(i).getTime().contains(time[j])&&!schelist.contains(scheduleList.get(i))){
									schelist.add(scheduleList.get(i));
								}
							}
						}
                        // A slot is enabled and bound to the schedule whose time list contains
                        // its code; it is shown as unavailable only while no schedule holds it.
                        firstSchedule = secondSchedule = thirdSchedule = null;
                        // Example with A{1} and B{2}. On A, slot 1 binds A, and slots 2 and 3 are
                        // disabled because nothing is bound yet. On B, slot 1 stays bound to A,
                        // slot 2 binds B, and slot 3 stays disabled. When two schedules share a
                        // code, the later one wins.
                        for(int sh=0;sh<schelist.size();sh++) {
                                if (schelist.get(sh).getTime().contains(1)) {
                                    no_tv1.setVisibility(View.GONE);
                                    morning_bt.setClickable(true);
                                    morning_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button));
                                    oneup.setVisibility(View.VISIBLE);
                                    onemid.setVisibility(View.GONE);
                                    onedown.setVisibility(View.VISIBLE);
                                    onedown.setText(schelist.get(sh).getHospital().getShortName());
                                    firstSchedule = schelist.get(sh);
                                } else if (firstSchedule == null) {
                                    no_tv1.setVisibility(View.VISIBLE);
                                    morning_bt.setClickable(false);
                                    morning_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button_small));
                                    oneup.setVisibility(View.GONE);
                                    onemid.setVisibility(View.VISIBLE);
                                    onedown.setVisibility(View.GONE);
                                }
                                if (schelist.get(sh).getTime().contains(2)) {
                                    no_tv2.setVisibility(View.GONE);
                                    afternoon_bt.setClickable(true);
                                    afternoon_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button));
                                    twoup.setVisibility(View.VISIBLE);
                                    twomid.setVisibility(View.GONE);
                                    twodown.setVisibility(View.VISIBLE);
                                    twodown.setText(schelist.get(sh).getHospital().getShortName());
                                    secondSchedule = schelist.get(sh);
                                } else if (secondSchedule == null) {
                                    no_tv2.setVisibility(View.VISIBLE);
                                    afternoon_bt.setClickable(false);
                                    afternoon_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button_small));
                                    twoup.setVisibility(View.GONE);
                                    twomid.setVisibility(View.VISIBLE);
                                    twodown.setVisibility(View.GONE);
                                }
                                if (schelist.get(sh).getTime().contains(3)) {
                                    no_tv3.setVisibility(View.GONE);
                                    evening_bt.setClickable(true);
                                    evening_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button));
                                    threeup.setVisibility(View.VISIBLE);
                                    threemid.setVisibility(View.GONE);
                                    threedown.setVisibility(View.VISIBLE);
                                    threedown.setText(schelist.get(sh).getHospital().getShortName());
                                    thirdSchedule = schelist.get(sh);
                                } else if (thirdSchedule == null) {
                                    no_tv3.setVisibility(View.VISIBLE);
                                    evening_bt.setClickable(false);
                                    evening_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button_small));
                                    threeup.setVisibility(View.GONE);
                                    threemid.setVisibility(View.VISIBLE);
                                    threedown.setVisibility(View.GONE);
                                }
						}

					} else {
						firstSchedule = secondSchedule = thirdSchedule = null;
						morning_bt.setClickable(false);
						afternoon_bt.setClickable(false);
						evening_bt.setClickable(false);
						no_tv1.setVisibility(View.VISIBLE);
						no_tv2.setVisibility(View.VISIBLE);
						no_tv3.setVisibility(View.VISIBLE);
						morning_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button_small));
						afternoon_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button_small));
						evening_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_bg_button_small));
						oneup.setVisibility(View.GONE);
						twoup.setVisibility(View.GONE);
						threeup.setVisibility(View.GONE);
						onemid.setVisibility(View.VISIBLE);
						twomid.setVisibility(View.VISIBLE);
						threemid.setVisibility(View.VISIBLE);
						onedown.setVisibility(View.GONE);
						twodown.setVisibility(View.GONE);
						threedown.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// On failure, the dialog closes and a toast is shown; slot buttons and bindings keep their
		// previous state.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				proDialog.dismiss();
				ToastUtils.show(context,"sorry~服务器开小差了~");
			}
		};
		// doctorId and the date are concatenated into the query as they are, without URL encoding.
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),"/schedules?doctor="+doctorId+"&date="+str, false, "", "", listener, errorListener);

	}

	/**
	 * Passes the schedule id, this screen's current date and the slot code. The doctor, hospital
	 * and department come from the schedule itself, not from this screen's fields.
	 */
	private void startConfirmActivity(Schedule schedule, String detailTime) {
		if (schedule!=null&&!TextUtils.isEmpty(detailTime)) {
			Intent intent = new Intent(context, ConfirmAppointmentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("scheduleId", schedule.getId());
			bundle.putString("date", date);
			bundle.putString("detailTime", detailTime);
			bundle.putParcelable("doctor", schedule.getDoctor());
			bundle.putParcelable("hospital", schedule.getHospital());
			bundle.putParcelable("department", schedule.getDepartment());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			ToastUtils.show(context, "服务器开小差了~~");
		}

	}

	/**
	 * Caches the row's child views in the row's tag so reused rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView doctorDesc;
		TextView commentDate;
	}

	/**
	 * Reads commentList directly, so replacing the list and notifying is enough to refresh.
	 * getItem and getItemId return fixed values.
	 */
	private class MyListViewAdapter extends BaseAdapter {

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
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View view;
			ViewHolder holder;
			// A recycled row is reused only when it is a LinearLayout; anything else is inflated
			// again and given a new holder.
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(context, R.layout.item_doctor_comment, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) view.findViewById(R.id.user_avatar_iv);
				holder.userName = (TextView) view.findViewById(R.id.user_name_tv);
				holder.doctorDesc = (TextView) view.findViewById(R.id.doctorDesc_tv);
				holder.commentDate = (TextView) view.findViewById(R.id.comment_date_tv);
				view.setTag(holder);
			}
				// The comment field is overwritten for each row, so it only holds the row being
				// built.
				comment = commentList.get(position);
  				   User user = commentList.get(position).getUser();
				   // Comment avatars always fall back to default_head, whatever the gender. This
				   // writes the activity-wide bitmap field shared with initData.
				   bitmap = R.drawable.default_head;
				   if (user.getGender() != null) {
				   bitmap = R.drawable.default_head;

				   }
				   if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar())) {
				   pathname = user.getAvatar();
				   try {
					   // Same key scheme as the doctor avatar, but under the "user/" prefix; for
					   // example, "x/face.png" gives "user/face.jpg".
					   pathname = "user/" + URLEncoder.encode(pathname.substring(pathname.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", ""), "UTF-8") + ".jpg";
					   } catch (UnsupportedEncodingException e) {
					   e.printStackTrace();
				   }
				   path = FileUtils.path + user.getAvatar();
				   File fi = new File(path);
				   if (fi.exists()) {
					   holder.avatar.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
				   } else {
					   final String url ="http://www."+PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key", "cdn.images.example")+"/"+pathname;
					   if (bitmapCache.getBitmap(url) != null) {
						   holder.avatar.setImageBitmap(bitmapCache.getBitmap(url));
					   } else {
						   bitmapCache.imagepath = path.substring(0,path.lastIndexOf("/") + 1);
						   ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context),bitmapCache);
						   ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.avatar,bitmap,bitmap);
						   imageLoader.get(url, listener);
					   }
				   }
				   } else {
					   holder.avatar.setImageResource(bitmap);
				   }
				   holder.userName.setText(comment.getUser().getNickName());
			holder.doctorDesc.setText(comment.doctorDesc);
			// Keeps the first 10 characters of createdAt, the "yyyy-MM-dd" part of a timestamp. A
			// shorter string throws StringIndexOutOfBoundsException.
			holder.commentDate.setText(comment.createdAt.substring(0, 10));

			return view;
		}

	}

	/**
	 * Builds each row through the adapter and measures it with unspecified size (0, 0). It then
	 * sets the list height to the sum plus one divider between each pair of rows. For example, 3
	 * rows of 120px with 2px dividers give 364px.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int len = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Passes every message straight to the default Handler handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
		}
	};

}
