package cn.valmevex.doctor.cases.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加病历
 */
public class AddCaseActivity extends BaseActivity {
    private TextView titleView;
    private EditText hospitalName, date, desc;
    private ProDialog proDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_case);
        titleView = (TextView) findViewById(R.id.tvTop);
        hospitalName = (EditText) findViewById(R.id.id_case_hospital);
        date = (EditText) findViewById(R.id.id_case_date);
        desc = (EditText) findViewById(R.id.id_case_desc);
        findViewById(R.id.id_case_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("添加病历");
        titleView.getPaint().setFakeBoldText(true);
        proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("hospitalName", hospitalName.getText().toString());
        params.put("date", date.getText().toString());
        params.put("desc", desc.getText().toString());
        if (params.containsValue("")) {
            ToastUtils.show(context, "请填写完整的病历信息");
        } else if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            proDialog.show();
            RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/medicalRecords", true, params, true,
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
                            ToastUtils.show(context, "病历添加失败");
                        }
                    });
        } else {
            ToastUtils.show(context, getResources().getString(R.string.net_work_err));
        }
    }
}
