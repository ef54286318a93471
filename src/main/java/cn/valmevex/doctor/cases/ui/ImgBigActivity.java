/*
 * Only inflates activity_img_big and looks up its ViewPager and dot container; initData and
 * onClick are empty, so no pages or dots are filled.
 */
package cn.valmevex.doctor.cases.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;

public class ImgBigActivity extends BaseActivity {
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private LinearLayout dot_layout; // 引导原点

	@Override
	protected void initView() {
		setContentView(R.layout.activity_img_big);
		viewPager = (ViewPager) findViewById(R.id.img_vp);
		dot_layout = (LinearLayout) findViewById(R.id.dot_layout);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
