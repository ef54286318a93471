/*
 * Builds the user's profile tab, routing each row to a screen and gating most of them behind
 * login. onCreateView inflates the layout and prepares an error dialog and a preferences helper.
 * onActivityCreated then binds views and listeners and calls initData, which onResume calls again
 * so the name and avatar refresh when the user returns from another screen. The logout row clears
 * the application's user and saved state before opening login. The update row requests the
 * server's current version and offers a download with a progress dialog when it differs from the
 * installed one.
 */
package cn.valmevex.doctor.main.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.DownloadProgress;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SharePreHelper;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.base.utils.UpgradeHelper;
import cn.valmevex.doctor.cases.ui.MyCaseActivity;
import cn.valmevex.doctor.insurances.ui.MyInsuranceActivity;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.orders.ui.MyOrderActivity;
import cn.valmevex.doctor.view.MessageDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.chinaway.framework.swordfish.util.PackageInfoUtils;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的主界面
 * 
 */

public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 头像
	 */
	private ImageView userAvatar_iv;
	/**
	 * 用户名
	 */
	private TextView user_name_tv;
	/**
	 * 日程
	 */
	private LinearLayout schedule_layout;
	/**
	 * 问诊记录
	 */
	private LinearLayout case_layout;
	/**
	 * 商保
	 */
	private LinearLayout insurance_layout;
	/**
	 * 消息中心
	 */
	private LinearLayout news_layout;
	/**
	 * 设置
	 */
	private LinearLayout settings_layout;
	/**
	 * 收藏
	 */
	private LinearLayout collect_layout;
	/**
	 * 检查更新
	 */
	private LinearLayout update_layout;
	/**
	 * 注销
	 */
	private TextView exit_btn;

	private FragmentManager fm;

	private TextView titleTextView;

	private View rootView;

	/**
	 * Preferences helper set in onCreateView, used at logout and to store the server version.
	 */
	private SharePreHelper spHelper;

	/**
	 * Shows the installed version name, replaced by the server's current version once a version
	 * check gets a response.
	 */
	private TextView version_name_tv;
	private TextView file_percentage_tv;

	public MineFragment() {
		super();
	}
	
	/**
	 * Taken at construction; the current user is still fetched from it each time initData runs.
	 */
	private ValmevexApplication app = ValmevexApplication.getApplication();
	private User user;
	/**
	 * One fixed avatar file location, the same whichever user is signed in.
	 */
	private String path = FileUtils.path + "user/user_head.png";
	/**
	 * Shared error dialog, built in onCreateView and reused by the upgrade callbacks.
	 */
	private MessageDialog mMessageDialog;

	@SuppressWarnings({ "deprecation" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也提醒更新
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.activity_mine, container, false);
		
		// The listener passed in dismisses the dialog when clicked.
		mMessageDialog = new MessageDialog(getActivity(), "错误", false,new  View.OnClickListener() {@Override
			public void onClick(View v) {
				mMessageDialog.dismiss();				
			}
		}, null);
		mMessageDialog.setCancelable(false);
		
		fm = getFragmentManager();
		spHelper = SharePreHelper.getSpHelper(getActivity()
				.getApplicationContext());
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here rather than in onCreateView, so initData, which writes to them,
		// must not run before this point.
		titleTextView = (TextView) rootView.findViewById(R.id.tvTop);
		titleTextView.setText("我的");
		titleTextView.getPaint().setFakeBoldText(true);
		
		file_percentage_tv = (TextView) rootView.findViewById(R.id.file_percentage_tv);
		userAvatar_iv = (ImageView) rootView.findViewById(R.id.user_avatar_iv);
		user_name_tv = (TextView) rootView.findViewById(R.id.user_name_tv);
		schedule_layout = (LinearLayout) rootView
				.findViewById(R.id.schedule_layout);
		case_layout = (LinearLayout) rootView.findViewById(R.id.case_layout);
		insurance_layout = (LinearLayout) rootView
				.findViewById(R.id.insurance_layout);
		settings_layout = (LinearLayout) rootView
				.findViewById(R.id.settings_layout);
		news_layout = (LinearLayout) rootView.findViewById(R.id.news_layout);
		collect_layout = (LinearLayout) rootView
				.findViewById(R.id.collect_layout);
		update_layout = (LinearLayout) rootView
				.findViewById(R.id.update_layout);
		exit_btn = (TextView) rootView.findViewById(R.id.exit_btn);
		version_name_tv = (TextView) rootView.findViewById(R.id.version_name_tv);
		
		userAvatar_iv.setOnClickListener(this);
		schedule_layout.setOnClickListener(this);
		case_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);
		insurance_layout.setOnClickListener(this);
		news_layout.setOnClickListener(this);
		collect_layout.setOnClickListener(this);
		update_layout.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		// Fills the views once here; onResume repeats this on every return to the fragment.
		initData();
	}
	
	/**
	 * Reads the current user afresh on each call. When signed in, the avatar comes from the fixed
	 * file if it exists and from the default image otherwise, the nickname is shown and the logout
	 * button is made visible. The signed-out branch shows a prompt and the default image but
	 * leaves the logout button's visibility as it was.
	 */
	private void initData(){
		user = app.getCurrentUser();
		if(user!=null){
			File fi = new File(path);
			if (fi.exists ()){
				// decodeFile yields null for a file it cannot decode, and a null bitmap clears the
				// image view.
				Bitmap bm = BitmapFactory.decodeFile(fi.getPath());
				userAvatar_iv.setImageBitmap(bm);
			}else{
				userAvatar_iv.setImageResource(R.drawable.default_head);
			}
			user_name_tv.setText(user.getNickName());
			exit_btn.setVisibility(View.VISIBLE);
		}else{
			user_name_tv.setText("您还没有登录哦");
			userAvatar_iv.setImageResource(R.drawable.default_head);
		}
		// The installed version name is shown in both cases, overwriting any server version shown
		// by an earlier check.
		version_name_tv.setText(PackageInfoUtils.getVersionName(mContext));
	}

	@Override
	public void onClick(View v) {
		// Rows other than update and logout check the application's current user at click time,
		// not the cached user field, so a sign-in done elsewhere counts at once; with no user they
		// open LoginActivity instead.
		switch (v.getId()) {
		// 注销登录
		case R.id.exit_btn: {
			// Clears the in-memory user and the stored state before opening login, then finishes
			// the hosting activity so back does not return to the tabs.
			app.setUser(null);
			spHelper.clearState();
			ToastUtils.show(mContext, "您已退出登录~");
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		}
		// 日程
		case R.id.schedule_layout: {
			if (ValmevexApplication.getApplication().getCurrentUser() != null) {
				Intent intent = new Intent(mContext, MyOrderActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}

		case R.id.news_layout: {
			if (ValmevexApplication.getApplication().getCurrentUser() != null) {
				Intent intent = new Intent(mContext, NewsActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}

		case R.id.case_layout: {
			if (ValmevexApplication.getApplication().getCurrentUser() != null) {
				Intent intent = new Intent(mContext, MyCaseActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}

		// 保险

		case R.id.insurance_layout: {
			if (ValmevexApplication.getApplication().getCurrentUser() != null) {
				Intent intent = new Intent(mContext,
						MyInsuranceActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}

		// 检查更新
		case R.id.update_layout: {
			// Connectivity is checked first so an offline tap gets the hint at once instead of
			// waiting for a request to fail.
			if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
				checkVersion();
			}else{
				ToastUtils.show(mContext, "联网失败，请重试~");
			}

			break;
		}
		
		//收藏
		case R.id.collect_layout: {
			if (ValmevexApplication.getApplication().getCurrentUser() == null) {
				Intent intent = new Intent(mContext,LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
		
		// 用户头像
		case R.id.user_avatar_iv: {
			if (ValmevexApplication.getApplication().getCurrentUser() != null) {
				Intent intent = new Intent(mContext,UserInfoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}

	}
	
	/**
	 * GETs /version and reads data.current and data.min. getString throws for a missing key, so a
	 * response without min stops before any dialog or toast, though current has already been saved
	 * and displayed by then.
	 */
	private void checkVersion() {
		Response.Listener<String> loginListener = new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					final JSONObject jsd = new JSONObject(response);
					String data = jsd.getString("data");
					JSONObject dajs = new JSONObject(data);
					String vercode = dajs.getString("current");
					spHelper.saveVersionCode(vercode);
					version_name_tv.setText(vercode);
					dajs.getString("min");
					// Any difference counts as new, not only a higher version: installed 1.2.0
					// against current 1.2.1 shows the prompt, and 1.2.1 against 1.2.1 shows the
					// up-to-date toast. String.valueOf turns a null version name into "null", so
					// the comparison does not throw on null.
					if (!(String.valueOf(PackageInfoUtils.getVersionName(mContext)).equals(vercode))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("发现新版本，是否更新？");
						builder.setMessage("自动更新检测");
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										// The download reports through this callback; its progress
										// dialog is created together with the callback, bound to
										// the hosting activity at that moment.
										UpgradeHelper upgradeHelper = new UpgradeHelper(mContext, new DownloadProgress() {
											public ProgressDialog pd = new ProgressDialog(getActivity());

											@Override
											public void progress(int percent) {
												// Every progress callback updates and shows the one
												// dialog made with the download, which error and
												// complete dismiss.
												pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												pd.setMessage("正在下载更新");
												pd.setProgress(percent);
												pd.show();
											}
											@Override
											public void error() {
												// On failure the progress dialog is closed and the
												// shared error dialog is shown with the
												// upgrade-failed message.
												pd.dismiss();
												mMessageDialog.setMsg("升级失败");
												mMessageDialog.show();
											}
											@Override
											public void complete() {
												pd.dismiss();
											}
										});
										upgradeHelper.downloadInBackground("");
									}

								});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								});
						builder.show();
					}else{
						ToastUtils.show(mContext,"已经是最新版本");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Request failures are logged and told to the user.
				volleyError.printStackTrace();
				ToastUtils.show(mContext, "联网失败，请重试~");
			}
		};

		RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(),
				"/version", false, "", "", loginListener, loginErrorListener);
	}
	
	@Override
	public void onResume() {
		// Refreshes before calling super so the name, avatar and version reflect changes made
		// while another screen was in front.
		initData();
		super.onResume();
	}
}
