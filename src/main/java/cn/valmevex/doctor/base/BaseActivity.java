/*
 * Base screen for every activity. onCreate stores the activity as context and then calls initView
 * before initData, so subclasses set their layout and look up views first and fill them second.
 * submitAndFinish gives subclasses one shared way to submit a form: it checks the network, then
 * posts through RequestUtils to the api_host server behind a loading dialog, and closes the screen
 * only when a reply arrives.
 */
package cn.valmevex.doctor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.util.Map;

/**
 * 所有界面的基类：先initView（设置布局），再initData
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initView runs, so subclasses can use context in both hooks.
		context = this;
		initView();
		initData();
	}

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * Posts a form behind a loading dialog: a reply closes this screen, an error shows failure.
	 */
	protected void submitAndFinish(String path, Map<String, String> params, final String failure) {
		// With no network nothing is sent and no dialog is shown, and the screen stays open.
		if (!NetWorkDetectionUtils.checkNetworkAvailable(context)) {
			ToastUtils.show(context, getResources().getString(R.string.net_work_err));
			return;
		}
		final ProDialog proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
		proDialog.show();
		RequestUtils.createRequest(context, Urls.getMopHostUrl(), path, true, params, true,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						proDialog.dismiss();
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						proDialog.dismiss();
						ToastUtils.show(context, failure);
					}
				});
	}
}
