/*
 * Drives the first registration step: it checks a phone number's format, asks the server whether
 * the number is already registered, requests an SMS code through SMSSDK, and passes number and
 * code on to RegisterCompleActivity. onClick copies both text fields into phone_num and ver_code,
 * which the existence-check listener and handler read later. SMSSDK results reach an EventHandler
 * that only repacks event, result and data into a Message for handler, and handler does the UI
 * work. A successful code-sent event starts a 60-second TimeCount that keeps the get-code button
 * disabled, and onDestroy unregisters the SMS handlers and cancels that timer.
 */
package cn.valmevex.doctor.main.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理注册逻辑
 */
public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    private Context mContext;
    private TextView textTop;
    private EditText et_phoneNum, et_verCode;
    private Button verCodeButton, nextTep;
    /**
     * Overwritten from the two text fields at the start of every onClick, so the later callbacks
     * see whatever was typed at the last click.
     */
    private String phone_num, ver_code;
    private ProDialog proDialog;

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls, which would otherwise return null.
        setContentView(R.layout.activity_register);
        mContext = this;
        textTop = (TextView) findViewById(R.id.tvTop);
        et_phoneNum = (EditText) findViewById(R.id.id_phone_ed);
        et_verCode = (EditText) findViewById(R.id.id_vercode_ed);
        verCodeButton = (Button) findViewById(R.id.id_get_vercode);
        nextTep = (Button) findViewById(R.id.id_nexttep);
        verCodeButton.setOnClickListener(this);
        nextTep.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        textTop.setText(getString(R.string.title_register));
        // SMSSDK is initialised and the handler registered here, and getVerificationCode in
        // repeatPhoneNum relies on both.
        SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // afterEvent does no UI work itself; handler.sendMessage hands the result over to
        // handleMessage.
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);

        proDialog = new ProDialog(mContext, getResources().getString(R.string.request_loading));
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * handleMessage runs there and can show toasts and change views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            Log.e("result", "result=" + result);

            // Any result other than -1 counts as a failure, and data is then cast to Throwable.
            if (result == -1) { // 操作完成
                if (event == 3) { // 提交验证码
                    Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, RegisterCompleActivity.class);
                    intent.putExtra("phoneNum", phone_num);
                    intent.putExtra("verCode", ver_code);
                    startActivity(intent);
                } else if (event == 2) { // 获取验证码
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                    // Closes the dialog opened in onClick and starts the lockout of the get-code
                    // button.
                    proDialog.dismiss();
                    startCount();
                } else if (event == 1) { // 获取支持的国家列表
                    Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                ((Throwable) data).printStackTrace();
                proDialog.dismiss();
                // getStringRes looks the SDK string up by name; a value of 0 or less means it was
                // not found, so only the generic toast appears.
                int resId = cn.smssdk.framework.utils.R.getStringRes(RegisterActivity.this, "smssdk_network_error");
                Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                if (resId > 0) {
                    Toast.makeText(RegisterActivity.this, resId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, whichever button was pressed.
        phone_num = et_phoneNum.getText().toString();
        ver_code = et_verCode.getText().toString();
        switch (v.getId()) {
            case R.id.id_get_vercode:
                // The checks run in order: format first, then connectivity, then the server
                // existence check. The SMS code is requested only once the server reports the
                // number as free.
                if (validatePhoneNum(phone_num)) {
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        proDialog.show();
                        // The dialog shown above is dismissed in the existed branch, on an
                        // unreadable reply, in the error listener, or when the code-sent or a
                        // failed event reaches handler.
                        repeatPhoneNum(phone_num); //检查手机号是否可以注册(已被注册的手机号无法注册)
                    } else {
                        ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                    }
                } else {
                    ToastUtils.show(mContext, getResources().getString(R.string.right_phone_num));
                }
                break;
            case R.id.id_nexttep:
                // This branch only needs non-empty number and code and a network. The code is not
                // checked with SMSSDK here; it travels on to the signup request.
                if (!TextUtils.isEmpty(phone_num) && !TextUtils.isEmpty(ver_code)) {
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                            Intent intent = new Intent(mContext, RegisterCompleActivity.class);
                            intent.putExtra("phoneNum", phone_num);
                            intent.putExtra("verCode", ver_code);
                            startActivity(intent);
                    } else {
                        ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                    }
                } else {
                    ToastUtils.show(mContext, getString(R.string.register_null));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a GET with the number appended to the query. The reply's data field is read as a
     * string and parsed again, so {"data":{"existed":true}} and {"data":"{\"existed\":\"true\"}"}
     * both give "true".
     */
    private void repeatPhoneNum(String phonenum) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(TAG, s);
                try {
                    String data = new JSONObject(s).getString("data");
                    String isexiste = new JSONObject(data).getString("existed");
                    // Any value other than "true", including "false", goes on to request the code,
                    // and the dialog stays open until handler receives that event.
                    if ("true".equals(isexiste)) {
                        proDialog.dismiss();
                        ToastUtils.show(mContext, getResources().getString(R.string.repeat_phone_num));
                    } else {
                        // Country code 86 is fixed; the field phone_num matches the argument
                        // because onClick passes it.
                        SMSSDK.getVerificationCode("86", phone_num);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                proDialog.dismiss();
            }
        };
        // The number is joined into the path without encoding; validatePhoneNum has already
        // limited it to 11 digits.
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(), "/auth/local/existed?phoneNumber=" + phonenum, false,
                "", "", listener, errorListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this runs, no afterEvent can reach handler, and cancelling the timer stops onTick
        // and onFinish from touching this activity's views.
        SMSSDK.unregisterAllEventHandler();
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * Null until the first code-sent event. startCount replaces it each time, so onDestroy cancels
     * only the most recent timer.
     */
    private TimeCount mTimeCount;

    private void startCount() {
        verCodeButton.setEnabled(false);
        // 60000 ms in 1000 ms steps gives about 60 ticks before onFinish enables the button again.
        mTimeCount = new TimeCount(60000, 1000);
        mTimeCount.start();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕
            verCodeButton.setText(getResources().getString(R.string.regetvercode));
            verCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, so 59400 ms left shows 59 followed by the
            // getvercode_more text.
            verCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.getvercode_more));
        }
    }

    /**
     * Accepts exactly 11 digits that start with 1 followed by 3, 4, 5 or 8. For example,
     * 13812345678 passes, while 17012345678 and the ten-digit 1381234567 fail. Null or empty input
     * returns false without building the pattern.
     */
    public static boolean validatePhoneNum(String phoneNum) {
        boolean isMobile = false;
        if (!TextUtils.isEmpty(phoneNum)) {
            String str = "^1[3458][0-9]{9}$";
            Pattern pat = Pattern.compile(str);
            Matcher mat = pat.matcher(phoneNum);
            isMobile = mat.matches();
        }
        return isMobile;
    }
}
