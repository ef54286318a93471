/*
 * Password reset in two steps: request an SMS code, then send the phone number, code and new
 * password to the server. The code button validates the phone number and asks SMSSDK for a code.
 * SMSSDK reports back through an EventHandler, which forwards the event and result as a Message to
 * handler; handler then starts a 60-second lock on the button. The reset button posts to
 * /auth/local/reset and, on success, opens LoginActivity and closes this screen. onDestroy
 * unregisters the SDK handlers.
 */
package cn.valmevex.doctor.main.ui.resetpassword;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.main.ui.register.RegisterActivity;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：短信验证码 + 新密码
 */
public class ForgetPassActivity extends BaseActivity {
    private TextView textTop;
    private EditText et_phoneNum, et_verCode, et_password;
    private Button verCodeButton, submitButton;
    /**
     * Created in initData and shown before each request; every reply path dismisses it.
     */
    private ProDialog proDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_pass);
        textTop = (TextView) findViewById(R.id.tvTop);
        et_phoneNum = (EditText) findViewById(R.id.id_phone_ed);
        et_verCode = (EditText) findViewById(R.id.id_vercode_ed);
        et_password = (EditText) findViewById(R.id.id_new_password);
        verCodeButton = (Button) findViewById(R.id.id_get_vercode);
        submitButton = (Button) findViewById(R.id.id_reset_password);
        verCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        textTop.setText("忘记密码");
        textTop.getPaint().setFakeBoldText(true);
        proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
        // Must run before the event handler is registered and before any code request in onClick.
        SMSSDK.initSDK(context, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // The event goes in arg1 and the result in arg2, and handleMessage reads them in
                // that layout.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Built along with the activity, so the no-argument constructor binds it to the main thread's
     * looper; this is how SDK callbacks get to touch the views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message dismisses the dialog, including one that matches neither branch, such
            // as a success for some other event.
            proDialog.dismiss();
            if (msg.arg2 == -1 && msg.arg1 == 2) { // 验证码已发送
                ToastUtils.show(context, "验证码已经发送");
                verCodeButton.setEnabled(false);
                // Runs 60 s in 1 s steps. Each tick shows whole seconds by integer division, so
                // 59999 ms left reads as 59, and onFinish re-enables the button.
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        verCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.getvercode_more));
                    }

                    @Override
                    public void onFinish() {
                        verCodeButton.setText(getResources().getString(R.string.regetvercode));
                        verCodeButton.setEnabled(true);
                    }
                }.start();
            } else if (msg.arg2 != -1) {
                ToastUtils.show(context, "验证码获取失败");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // All three fields are read for either button, but only the reset path uses the code and
        // the password.
        String phone_num = et_phoneNum.getText().toString();
        String ver_code = et_verCode.getText().toString();
        String password = et_password.getText().toString();
        switch (v.getId()) {
            case R.id.id_get_vercode:
                // 与注册页相同的手机号校验
                if (!RegisterActivity.validatePhoneNum(phone_num)) {
                    ToastUtils.show(context, getResources().getString(R.string.right_phone_num));
                } else if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    proDialog.show();
                    SMSSDK.getVerificationCode("86", phone_num);
                } else {
                    ToastUtils.show(context, getResources().getString(R.string.net_work_err));
                }
                break;
            case R.id.id_reset_password:
                // The reset path checks only for empty fields, not the phone format that is
                // checked before sending a code.
                if (TextUtils.isEmpty(phone_num) || TextUtils.isEmpty(ver_code) || TextUtils.isEmpty(password)) {
                    ToastUtils.show(context, getString(R.string.register_null));
                } else if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    proDialog.show();
                    resetPassword(phone_num, ver_code, password);
                } else {
                    ToastUtils.show(context, getResources().getString(R.string.net_work_err));
                }
                break;
        }
    }

    private void resetPassword(String phone_num, String ver_code, String password) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is not inspected, so any successful reply counts as a reset.
                proDialog.dismiss();
                ToastUtils.show(context, "密码已重置，请重新登录");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                proDialog.dismiss();
                ToastUtils.show(context, "密码重置失败，请检查手机号和验证码");
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNumber", phone_num);
        params.put("code", ver_code);
        params.put("password", password);
        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/auth/local/reset", true, params, true, listener, errorListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the SDK handlers, so SDK events that arrive late no longer reach this
        // destroyed activity.
        SMSSDK.unregisterAllEventHandler();
    }
}
