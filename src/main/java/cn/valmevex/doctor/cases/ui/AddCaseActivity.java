/*
 * Form screen for a new medical record. initView wires the three fields and the save button, and a
 * click posts them to /medicalRecords through submitAndFinish, which closes the screen once the
 * server replies.
 */
package cn.valmevex.doctor.cases.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加病历
 */
public class AddCaseActivity extends BaseActivity {
    private TextView titleView;
    private EditText hospitalName, date, desc;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_case);
        titleView = (TextView) findViewById(R.id.tvTop);
        hospitalName = (EditText) findViewById(R.id.id_case_hospital);
        date = (EditText) findViewById(R.id.id_case_date);
        desc = (EditText) findViewById(R.id.id_case_desc);
        // Only the save button gets this listener, so onClick does not check which view was
        // clicked.
        findViewById(R.id.id_case_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("添加病历");
        titleView.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("hospitalName", hospitalName.getText().toString());
        params.put("date", date.getText().toString());
        params.put("desc", desc.getText().toString());
        // Any empty field blocks the submit; whitespace counts as filled, and the date is sent
        // exactly as typed, without parsing.
        if (params.containsValue("")) {
            ToastUtils.show(context, "请填写完整的病历信息");
        } else {
            submitAndFinish("/medicalRecords", params, "病历添加失败");
        }
    }
}
