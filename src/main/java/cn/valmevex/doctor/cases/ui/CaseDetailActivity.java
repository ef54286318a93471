/*
 * Shows one medical record fetched by the id in the launching intent's "caseId" extra. initData
 * needs the views found in initView. When the network is up, initData shows a loading dialog and
 * calls getCaseData. Its listener parses the reply's "data" field with Gson into medical and then
 * calls processData. processData fills the hospital, date and description views, gives the image
 * path list to a CaseDetailAdapter for the ViewPager, builds one dot per image with initDot, and
 * only then registers this activity as page-change listener, so onPageSelected finds imageViews
 * filled.
 */
package cn.valmevex.doctor.cases.ui;

import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.cases.adapter.CaseDetailAdapter;
import cn.valmevex.doctor.cases.entity.MedicalRecords;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private TextView titleView;
	private TextView hospital_name;
	private TextView date_tv;
	private TextView desc_tv;
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private LinearLayout dot_layout; // 引导原点
	private ProDialog proDialog;
	
	/**
	 * One dot per image, indexed like the ViewPager pages; null until processData calls initDot.
	 */
	private ImageView[] imageViews; // 原点视图数组
	
	private int oldPosition = 0;
	/**
	 * Description text with a three-character label in front, built in processData.
	 */
	private String desc;
	/**
	 * Record parsed from the server reply; stays null until a response parses.
	 */
	private MedicalRecords medical;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_case_detail);
		titleView = (TextView) findViewById(R.id.tvTop);
		viewPager = (ViewPager) findViewById(R.id.img_vp);
		hospital_name = (TextView) findViewById(R.id.hospital_name);
		date_tv = (TextView) findViewById(R.id.date_tv);
		desc_tv = (TextView) findViewById(R.id.desc_tv);
		dot_layout = (LinearLayout) findViewById(R.id.dot_layout);
		// Created here so initData and both response listeners can show and dismiss the same
		// dialog.
		proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
	}

	@Override
	protected void initData() {
		titleView.setText("病历详情");
		titleView.getPaint().setFakeBoldText(true);
		// This id is appended to the request path in getCaseData.
		String caseId=getIntent().getStringExtra("caseId");
		// Without a network no request is made, and the views keep whatever the layout gives them.
		if(NetWorkDetectionUtils.checkNetworkAvailable(context)){
			proDialog.show();
			getCaseData(caseId);
		}else{
			ToastUtils.show(context, "网络连接不可用");
		}
	}

	private void getCaseData(String caseId){
		Response.Listener<String> listener=new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				// Dismissed before parsing so the dialog closes whether or not parsing succeeds.
				proDialog.dismiss();
				try {
					JSONObject jObject=new JSONObject(result);
					// getString throws JSONException when "data" is absent; the catch then leaves
					// medical unchanged and processData is not called.
					String data=jObject.getString("data");
					LogUtils.i("data="+data);
					Gson gson=new Gson();
					// If "data" is JSON null, getString yields the text "null", Gson returns null,
					// and processData then does nothing.
					medical=gson.fromJson(data, MedicalRecords.class);
					processData();
				} catch (JSONException e) {
					e.printStackTrace();
					proDialog.dismiss();
				}
			}
		};
		// A failed request only closes the dialog; no message is shown.
		Response.ErrorListener errorListener=new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				proDialog.dismiss();
			}
		};
		// GET on the host from Urls with path "/medicalRecords/" plus caseId; the outcome arrives
		// later in listener or errorListener.
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/medicalRecords/"+caseId, false, "", "", listener, errorListener);
	}
	
	private void processData(){
		// With no parsed record the screen is left untouched.
		if(medical!=null){
			// A null or empty field falls back to the placeholder "无"; the date below follows the
			// same rule.
			if(!TextUtils.isEmpty(medical.getHospitalName()))
				hospital_name.setText(medical.getHospitalName());
			else {
				hospital_name.setText("无");
			}
			
			if(!TextUtils.isEmpty(medical.getDate()))
				date_tv.setText(medical.getDate());
			else {
				date_tv.setText("无");
			}
			
			if(!TextUtils.isEmpty(medical.getDesc())){
				// desc always starts with the same three-character label, so the span below can
				// use fixed indices 0 to 3.
				desc="描述："+medical.getDesc();
			}
			else {
				desc="描述："+"无";
			}
			SpannableStringBuilder style = new SpannableStringBuilder(desc);   //设置字色
	        // SPAN_EXCLUSIVE_INCLUSIVE also colours text later inserted at the span's end, but not
	        // text inserted before index 0.
	        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bluedark)),0,3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); //0,3是"描述："的开始和结束位置
			desc_tv.setText(style); 
			// imgUrls must be non-null here, since the loop, the adapter and initDot all use it.
			ArrayList<String> imgUrls=medical.getImages();
			for(int i=0;i<imgUrls.size();i++){
				// Each full URL joins the CDN host read from preferences, or the given default,
				// with the image path. It is only shown in a toast, and the adapter below receives
				// the unprefixed paths.
				String url="http://www."+PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key",
						"img-cdn.example")+"/"+imgUrls.get(i);
				ToastUtils.show(context, url);
			}
			CaseDetailAdapter caseDetailAdapter=new CaseDetailAdapter(imgUrls, context);
			viewPager.setAdapter(caseDetailAdapter);
			// 3.设置滑动监听器
			LogUtils.e("imgUrls.size"+imgUrls.size());
			// Dots are built before the listener is set, so onPageSelected never sees a null
			// array.
			initDot(imgUrls.size());
			viewPager.setOnPageChangeListener(this);
		}
	}

	/**
	 * 动态初始化原点
	 */
	private void initDot(int size) {
		// A size of 0 gives an empty array and adds no dots.
		imageViews = new ImageView[size]; // 根据图片列表的大小声明原点视图数量
		for (int i = 0; i < size; i++) { // 动态添加ImageView到线性布局容器
			ImageView imageView = new ImageView(this);
			// 设置ImageView的宽高
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(20, 20);
			// 为ImageView设置 layout_width, layout_height
			imageView.setLayoutParams(p);
			// 为ImageView设置 padding
			imageView.setPadding(20, 0, 20, 0);
			// 将ImageView 存放到 ImageView 数组中
			imageViews[i] = imageView;
			// The first dot starts highlighted because the ViewPager opens on page 0.
			if (i == 0) { // 选中当前初始状态
				imageViews[i].setBackgroundResource(R.drawable.feature_point_cur);
			} else { // 其余为默认状态
				imageViews[i].setBackgroundResource(R.drawable.feature_point);
			}
			// 定义LayoutParams布局参数
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 5; // 设置原点之间的间距 5像素
			lp.rightMargin = 5;
			// 调用 LinearLayout#addView 方法添加 LayoutParams
			dot_layout.addView(imageViews[i], lp);
		}
	}//end initDot()

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * 当position页面被选中时执行
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置当前选中的原点为选中状态
		for (int i = 0; i < imageViews.length; i++) {
			// position must be below imageViews.length, which holds because both follow the size
			// of the same image list.
			imageViews[position].setBackgroundResource(R.drawable.feature_point_cur); // 设置当前点的背景为亮点
			// 那么其余点为默认点
			if (position != i) {
				// Example with four images and position 2: dot 2 gets the highlighted background,
				// and dots 0, 1 and 3 get the default one.
				imageViews[i].setBackgroundResource(R.drawable.feature_point);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
