/*
 * Hosts the app's four bottom tabs and, on start, pulls shared configuration from the server into
 * preferences and the local database. onCreate shows the index tab, wires the tab bar through
 * initBottomButtons and opens the database. Only when a network is available does it also fire two
 * GET requests, whose listeners parse JSON and store it. Each tab click recolors the bar and
 * replaces the fragment container, pushing every switch onto one back stack held in a static field
 * that saveFirstFragment can trim from anywhere. onBackPressed finishes from the index tab, while
 * onKeyDown asks for a second back press within two seconds.
 */
package cn.valmevex.doctor.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.index.ui.IndexFragment;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Hospital;
import cn.valmevex.doctor.orders.entity.Insurances;
import cn.valmevex.doctor.orders.entity.Plans;
import cn.valmevex.doctor.orders.entity.Relations;
import cn.valmevex.doctor.orders.ui.OrderFragment;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all four tab layouts; onClick tells them apart by view id.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * 底部布局4个
	 */
	private RelativeLayout indexButton, orderButton, serverButton, mineButton;
	/**
	 * 底部TextView 4个
	 */
	private TextView indexTextView, orderTextView, serviceTextView,
			mineTextView;
	/**
	 * 底部4个底部标记
	 */
	private View footIndexView, footOrderView, footServiceView, footMineView;
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * Static so the static saveFirstFragment can reach it; it holds the manager of the most
	 * recently created instance, so saveFirstFragment needs onCreate to have run at least once.
	 */
	private static FragmentManager fragmentManager;

	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the platform rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_main);
		mContext = this;
		fragmentManager = this.getSupportFragmentManager();
		// This field serves only the first transaction; onClick opens its own local transactions.
		ft = fragmentManager.beginTransaction();
		IndexFragment fragment = new IndexFragment();
		ft.replace(R.id.fragmentRoot, fragment, "indexFragment");
		// The starting index fragment is itself a back-stack entry, so the stack starts with one
		// entry; saveFirstFragment keeps this bottom entry and onBackPressed avoids popping it.
		ft.addToBackStack("indexFragment"); 
		ft.commit();
		initBottomButtons(); // 初始化底部按钮
		// Obtained before the requests below are sent, because the sync listener writes through
		// this field.
		dbUtils = DbHelper.getDbUtils((short) 1);
		// 有网络时同步配置
		if (NetWorkDetectionUtils.checkNetworkAvailable(MainActivity.this)) {
			getStaticConfig();
			syncAppConfig();
		}
	}

	/**
	 * 获取七牛CDN
	 */
	private void getStaticConfig() {
		// The data text is parsed again as an object and its cdn string saved to preferences.
		// getString throws when a key is absent, so a missing qa or cdn stops the save, while a
		// missing qq only stops the reads after the save.
		Response.Listener<String> listener = new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					JSONObject jsd = new JSONObject(response);
					String data = jsd.getString("data");
					JSONObject jsd_ = new JSONObject(data);
					jsd_.getString("qa");
					final String cdn = jsd_.getString("cdn");
					PrefUtils.setQiNiuCDN(mContext, "qiniu", "qiniu_key", cdn);
					final String qq = jsd_.getString("qq");
					JSONObject qqjs = new JSONObject(qq);
					qqjs.getString("appKey");
					qqjs.getString("appSecret");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		};

		// Sent to the host's /static path; the error listener does nothing, so a failed request
		// leaves preferences unchanged.
		RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(),
				"/static", false, "", "", listener, errorListener);
	}

	/**
	 * Downloads departments, hospitals, relations and insurance companies from /schedules/static
	 * and saves or updates each list in the local database, then stores each company's plans
	 * tagged with that company's id.
	 */
	private void syncAppConfig() {
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The steps run in order inside one try, so a JSON or database exception at any
				// step skips the rest while lists already saved stay saved; a missing relations
				// key, for example, keeps departments and hospitals but writes no relations,
				// companies or plans.
				try {
					JSONObject jsonObject = new JSONObject(response);
					String data = jsonObject.getString("data");
					JSONObject dataJson = new JSONObject(data);
					// 同步科室
					String department = dataJson.getString("professionals");
					List<Department> departmentList = new Gson().fromJson(
							department,
							new TypeToken<List<Department>>() {
							}.getType());
					
					dbUtils.saveOrUpdateAll(departmentList);
					
					//同步医院
					String hospital = dataJson.getString("hospitals");
					List<Hospital> hospitalsList = new Gson().fromJson(
							hospital,
							new TypeToken<List<Hospital>>() {
							}.getType());
					dbUtils.saveOrUpdateAll(hospitalsList);
					
					//同步关系
					String relations = dataJson.getString("relations");
					List<Relations> relationsList = new Gson().fromJson(
							relations,
							new TypeToken<List<Relations>>() {
							}.getType());
					dbUtils.saveOrUpdateAll(relationsList);
					
					//同步保险
					String insurences = dataJson.getString("insuranceCompanies");
					List<Insurances> insurancesList = new Gson().fromJson(
							insurences,
							new TypeToken<List<Insurances>>() {
							}.getType());
					dbUtils.saveOrUpdateAll(insurancesList);
					//同步保险产品
					JSONArray jsonArray1 = new JSONArray(insurences);
					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject js = (JSONObject) jsonArray1.get(i);
						// The int id is turned into text for setCompany; a company with id 7 and
						// two plans gets both plans saved with company "7".
						String id = "" + js.getInt("id");
						String pl = js.getString("plans");
						List<Plans> plList = new Gson().fromJson(
								pl,
								new TypeToken<List<Plans>>() {
								}.getType());
						for (int j = 0 ; j < plList.size() ; j ++){
							Plans p = plList.get(j);
							p.setCompany(id);
						}
						dbUtils.saveOrUpdateAll(plList);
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
			}
		};

		RequestUtils.createRequest_GET(MainActivity.this, Urls.getMopHostUrl(),
				"/schedules/static", false, "", "", listener, errorListener);
	}

	/**
	 * 初始化底部布局按钮
	 */
	private void initBottomButtons() {
		// Looks up the tab layouts, labels and underline markers from activity_main, so it must
		// run after setContentView.
		indexButton = (RelativeLayout) findViewById(R.id.layout_index_id);
		orderButton = (RelativeLayout) findViewById(R.id.layout_order_id);
		serverButton = (RelativeLayout) findViewById(R.id.layout_server_id);
		mineButton = (RelativeLayout) findViewById(R.id.layout_mine_id);

		indexTextView = (TextView) findViewById(R.id.id_tv_index);
		orderTextView = (TextView) findViewById(R.id.id_tv_order);
		serviceTextView = (TextView) findViewById(R.id.id_tv_service);
		mineTextView = (TextView) findViewById(R.id.id_tv_mine);

		footIndexView = findViewById(R.id.id_foot_index);
		footOrderView = findViewById(R.id.id_foot_order);
		footServiceView = findViewById(R.id.id_foot_service);
		footMineView = findViewById(R.id.id_foot_mine);

		// 首页布局按钮
		indexButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		serverButton.setOnClickListener(this);
		mineButton.setOnClickListener(this);

		// Marks the index tab as selected to match the fragment shown in onCreate; the other tabs
		// keep their layout-defined look.
		indexTextView.setTextColor(getResources().getColor(R.color.title_color));
		footIndexView.setVisibility(View.VISIBLE);

	}

	/**
	 * 如果栈里面存在旧的Fragment，则清除
	 */
	public static void saveFirstFragment() {
		// Pops all entries but the bottom one: with 4 entries popCount is 3 and only the index
		// entry from onCreate stays, while with 0 entries popCount is -1 and the loop does
		// nothing. Each popBackStack call is queued and carried out later, not before this method
		// returns.
		int entryCount = fragmentManager.getBackStackEntryCount();
		int popCount = entryCount - 1;
		for (int i = 0; i < popCount; i++) {
			fragmentManager.popBackStack();
		}
	}

	@Override
	public void onBackPressed() {
		// When the tagged index fragment is on screen the activity finishes instead of popping,
		// since popping would undo the first transaction and leave the container empty.
		if( fragmentManager.findFragmentByTag("indexFragment")!=null&& fragmentManager.findFragmentByTag("indexFragment").isVisible()){
			MainActivity.this.finish();
		}
		else{
			// From any other tab, the default handling pops the latest tab switch.
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		/* 每次选中之前先清楚掉上次的选中状态 */
		
		switch (v.getId()) {
		// 第一个选项卡
		case R.id.layout_index_id: {
			indexTextView.setTextColor(getResources().getColor(
					R.color.title_color));
			footIndexView.setVisibility(View.VISIBLE);

			orderTextView.setTextColor(getResources().getColor(R.color.gray));
			footOrderView.setVisibility(View.GONE);

			serviceTextView.setTextColor(getResources().getColor(R.color.gray));
			footServiceView.setVisibility(View.GONE);

			mineTextView.setTextColor(getResources().getColor(R.color.gray));
			footMineView.setVisibility(View.GONE);

			IndexFragment indexFragment = new IndexFragment();
			// A fresh local transaction is needed because a committed transaction cannot be
			// committed again.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragmentRoot, indexFragment, "indexFragment");
			ft.addToBackStack("indexFragment"); // 加入回退栈
			ft.commit();
			break;
		}
		// 第二个选项卡
		case R.id.layout_order_id: {
			indexTextView.setTextColor(getResources().getColor(R.color.gray));
			footIndexView.setVisibility(View.GONE);
			orderTextView.setTextColor(getResources().getColor(
					R.color.title_color));
			footOrderView.setVisibility(View.VISIBLE);
			serviceTextView.setTextColor(getResources().getColor(R.color.gray));
			footServiceView.setVisibility(View.GONE);
			mineTextView.setTextColor(getResources().getColor(R.color.gray));
			footMineView.setVisibility(View.GONE);
			OrderFragment orderFragment = new OrderFragment();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragmentRoot, orderFragment, "orderFragment");
			ft.addToBackStack("orderFragment"); // 加入回退栈
			ft.commit();
			break;
		}
		// 第三个选项卡
		case R.id.layout_server_id: {
			indexTextView.setTextColor(getResources().getColor(R.color.gray));
			footIndexView.setVisibility(View.GONE);
			orderTextView.setTextColor(getResources().getColor(R.color.gray));
			footOrderView.setVisibility(View.GONE);
			serviceTextView.setTextColor(getResources().getColor(
					R.color.title_color));
			footServiceView.setVisibility(View.VISIBLE);
			mineTextView.setTextColor(getResources().getColor(R.color.gray));
			footMineView.setVisibility(View.GONE);
			ServerFragment serverFragment = new ServerFragment();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragmentRoot, serverFragment, "serverFragment");
			ft.addToBackStack("serverFragment"); // 加入回退栈
			ft.commit();
			break;
		}
		// 第四个选项卡
		case R.id.layout_mine_id: {
			indexTextView.setTextColor(getResources().getColor(R.color.gray));
			footIndexView.setVisibility(View.GONE);
			orderTextView.setTextColor(getResources().getColor(R.color.gray));
			footOrderView.setVisibility(View.GONE);
			serviceTextView.setTextColor(getResources().getColor(R.color.gray));
			footServiceView.setVisibility(View.GONE);
			mineTextView.setTextColor(getResources().getColor(
					R.color.title_color));
			footMineView.setVisibility(View.VISIBLE);
			MineFragment mineFragment = new MineFragment();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragmentRoot, mineFragment, "mineFragment");
			ft.addToBackStack("mineFragment"); // 加入回退栈
			ft.commit();
			break;
		}

		default:
			break;
		}

	}

	private DbUtils dbUtils;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) { // 如果返回键按下
			// Two presses count as a double press only within 2000 ms: a press at t shows the hint
			// and stores t, a press at t+1500 moves the task to the back, and one at t+2500 shows
			// the hint again and restarts the window.
			if ((System.currentTimeMillis() - exitime) > 2000) {
				ToastUtils.show(mContext, "再按一次退出");
				exitime = System.currentTimeMillis();
			} else {
				// Moves the whole task behind others; the activity is not finished here.
				moveTaskToBack(true);
			}
			// Back key-down events are consumed in both branches, so they do not reach the default
			// key handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
