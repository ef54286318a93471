/*
 * Finishes registration: it takes the phone number and verification code sent by RegisterActivity,
 * collects a password typed twice, and posts number, password and code to the signup endpoint.
 * onClick checks that both password fields are filled, that they match and that a network is
 * available, then shows the dialog and calls completRegister. On success the response's data field
 * is turned into a User by Gson, stored on the application object, MainActivity is opened and this
 * screen finished. On error the dialog is dismissed and the status code logged.
 */
package cn.valmevex.doctor.main.ui.register;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理注册完成逻辑
 */
public class RegisterCompleActivity extends BaseActivity {
    private static final String TAG = "RegisterCompleActivity";
    private Context mContext;
    private TextView textTop;
    private EditText password, passwordTrue;
    private Button completButton;
    /**
     * phone_num and ver_code are set once in initData, while pwd_num and pwd_num_two are refreshed
     * on each click.
     */
    private String phone_num, ver_code, pwd_num, pwd_num_two;
    private ProDialog proDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register_complet);
        mContext = this;
        textTop = (TextView) findViewById(R.id.tvTop);
        password = (EditText) findViewById(R.id.password_layout);
        passwordTrue = (EditText) findViewById(R.id.id_password_two);
        completButton = (Button) findViewById(R.id.id_complet);
        completButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        textTop.setText(getString(R.string.title_register));
        Intent intent = getIntent();
        // getStringExtra gives null when an extra is absent, and that null goes into the signup
        // params as is.
        phone_num = intent.getStringExtra("phoneNum");
        ver_code = intent.getStringExtra("verCode");
        proDialog = new ProDialog(mContext, getResources().getString(R.string.request_loading));
    }

    private void completRegister() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The dialog closes before parsing, so a JSONException leaves the user on this
                // screen with only a stack trace.
                proDialog.dismiss();
                try {
                    String dataJson =new JSONObject((String) response).getString("data");
                    // getString returns a nested object as its JSON text, which Gson then maps
                    // onto User's fields.
                    User user = new Gson().fromJson(dataJson,User.class);
                    ValmevexApplication.getApplication().setUser(user);

                    Log.v(TAG, dataJson);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    // finish removes this screen, so Back from MainActivity does not return to the
                    // password form.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();
                error.printStackTrace();
                // 超时或无网络时没有响应
                Log.e(TAG + ":", "Error:" + (error.networkResponse != null ? error.networkResponse.statusCode : -1));
            }
        };
        // The keys phoneNumber, password and code form the signup body. Only the key set is
        // logged, so the password value stays out of the log.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNumber", phone_num);
        params.put("password", pwd_num);
        params.put("code", ver_code);

        Log.v(TAG, params.keySet().toString());
        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/auth/local/signup",
                true, params, true, listener, errorListener);
    }

    @Override
    public void onClick(View v) {
        pwd_num = password.getText().toString();
        pwd_num_two = passwordTrue.getText().toString();
        switch (v.getId()) {
            case R.id.id_complet:
                // If either field is empty nothing happens and no toast is shown. Only a mismatch
                // or a missing network produces a message.
                if (!TextUtils.isEmpty(pwd_num) && !TextUtils.isEmpty(pwd_num_two)) {
                    if (pwd_num.equals(pwd_num_two)) {
                        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                            proDialog.show();
                            completRegister();
                        } else {
                            ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                        }
                    } else {
                        ToastUtils.show(mContext, getResources().getString(R.string.password_not_same));
                    }
                }
                break;
        }
    }


}
