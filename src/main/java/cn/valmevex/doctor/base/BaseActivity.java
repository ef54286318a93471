package cn.valmevex.doctor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 所有界面的基类：先initView（设置布局），再initData
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initView();
		initData();
	}

	protected abstract void initView();

	protected abstract void initData();
}
