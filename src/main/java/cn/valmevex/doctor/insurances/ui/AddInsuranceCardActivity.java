/*
 * Screen where the user types an insurance card number and submits it. initView wires the submit
 * button to onClick and initData sets the title. onClick either warns on an empty number or sends
 * it as cardNumber to /insuranceItems through BaseActivity's submitAndFinish, together with a
 * message for failure.
 */
package cn.valmevex.doctor.insurances.ui;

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
 * 添加保险卡：只提交卡号，关联到保险计划之前显示为待关联
 */
public class AddInsuranceCardActivity extends BaseActivity {
    private TextView titleView;
    private EditText cardNumber;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_insurance_card);
        titleView = (TextView) findViewById(R.id.tvTop);
        cardNumber = (EditText) findViewById(R.id.id_card_number);
        findViewById(R.id.id_card_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("添加保险卡");
        titleView.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {
        String number = cardNumber.getText().toString();
        // Only a zero-length entry is refused; spaces count as content and are sent as typed.
        if (TextUtils.isEmpty(number)) {
            ToastUtils.show(context, "请输入保险卡号");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("cardNumber", number);
            submitAndFinish("/insuranceItems", params, "保险卡添加失败");
        }
    }
}
