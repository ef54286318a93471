/*
 * Drives the sign-in screen: a phone-and-password form posts to the auth signin endpoint, while
 * the QQ, Sina Weibo and WeChat buttons authorize through ShareSDK and then post the platform
 * identifier to the same endpoint. A successful response is parsed with Gson into a User, stored
 * on the application object and in SharePreHelper, and leads to MainActivity. ShareSDK listener
 * callbacks and the third-party success path report progress by posting MSG_* codes through
 * UIHandler back to this activity's handleMessage. initView must run before initData and onClick,
 * since it sets mContext, spHelper and the views they use. The shared ProDialog is shown before
 * each request and dismissed in the result paths.
 */
package cn.valmevex.doctor.main.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SharePreHelper;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.main.ui.register.RegisterActivity;
import cn.valmevex.doctor.main.ui.resetpassword.ForgetPassActivity;
import cn.valmevex.doctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Handler.Callback,
        PlatformActionListener {

    private Context mContext;
    private Intent intent;

    private SharePreHelper spHelper;

    private ImageButton qqLogin, sinaLogin, weixinLogin;

    private EditText phoneNumber;

    private EditText password;

    private Button login;

    private TextView register, forgetPass, textTop;

    private ProDialog proDialog;

    /**
     * Message codes posted through UIHandler; handleMessage switches on them, so each value must
     * stay distinct.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    private final static String TAG = "LoginActivity";

    @Override
    protected void initView() {
        mContext = this;
        // Obtained before the fields are filled, because the saved account and password are read
        // from it right below.
        spHelper = SharePreHelper.getSpHelper(getApplicationContext());
        setContentView(R.layout.activity_login);
        textTop = (TextView) findViewById(R.id.tvTop);
        phoneNumber = (EditText) findViewById(R.id.phone_ed);
        phoneNumber.setText(spHelper.getAccount());
        // Moves the cursor to the end of the prefilled text; an empty saved value has length 0, so
        // the cursor sits at the start.
        phoneNumber.setSelection(phoneNumber.getText().length());
        password = (EditText) findViewById(R.id.password_ed);
        password.setText(spHelper.getPassword());
        password.setSelection(password.getText().length());
        login = (Button) findViewById(R.id.finish_bt);
        register = (TextView) findViewById(R.id.register_tv);
        forgetPass = (TextView) findViewById(R.id.forget_tv);
        qqLogin = (ImageButton) findViewById(R.id.qq_login);
        sinaLogin = (ImageButton) findViewById(R.id.sina_login);
        weixinLogin = (ImageButton) findViewById(R.id.weixin_login);

        // Initialises ShareSDK before any platform object is created in onClick; onDestroy stops
        // it again.
        ShareSDK.initSDK(mContext);
        // The activity itself handles every click, and onClick dispatches on the view id.
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPass.setOnClickListener(this);

        qqLogin.setOnClickListener(this);
        sinaLogin.setOnClickListener(this);
        weixinLogin.setOnClickListener(this);


    }

    @Override
    protected void initData() {
        textTop.setText(getString(R.string.title_login));
        // Needs mContext, so it must run after initView; the same dialog instance is reused for
        // every login attempt.
        proDialog = new ProDialog(mContext, "正在登录...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //登录
            case R.id.finish_bt:
                String login = phoneNumber.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                // Both trimmed values must be non-empty; input made only of spaces counts as empty
                // and no request is sent.
                if (TextUtils.isEmpty(login) || TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(mContext, getString(R.string.login_null_error));
                } else {

                    // Checking the network first avoids showing the progress dialog for a request
                    // that cannot go out.
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        proDialog.show();
                        login(login, pwd);
                    } else {
                        ToastUtils.show(mContext, getString(R.string.net_work_err));
                    }
                }
                break;

            //qq 登录
            case R.id.qq_login:
                // Signs out a previously authorized platform before the chosen one is authorized.
                exitThirdLogin();
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    authorize(new QQ(this));
                } else {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                }

                break;
            //新浪登录
            case R.id.sina_login:
                exitThirdLogin();
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    authorize(new SinaWeibo(this));
                } else {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                }
                break;
            //微信登录
            case R.id.weixin_login:
                exitThirdLogin();
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    proDialog.show();
                    authorize(new Wechat(this));
                } else {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                }
                break;
            //注册
            case R.id.register_tv:
                intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
                // Finishing the login screen means pressing back from registration does not return
                // here.
                finish();
                break;
            //忘记密码
            case R.id.forget_tv:
                intent = new Intent(mContext, ForgetPassActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }


    //第三方登录之前退出
    private void exitThirdLogin() {
        // Checks QQ, then Sina Weibo, then WeChat, and removes the account of only the first one
        // found valid; with none valid nothing changes.
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        Platform weChet = ShareSDK.getPlatform(this, Wechat.NAME);
        if (qq.isValid()) {
            qq.removeAccount(true);
        } else if (sina.isValid()) {
            sina.removeAccount(true);
        } else if (weChet.isValid()) {
            weChet.removeAccount(true);
        }
    }

    private void authorize(Platform plat) {
        // A platform that is already valid with a stored user id skips the user-info request:
        // MSG_USERID_FOUND is posted and the server login starts at once.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (userId != null) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                completeThirdPartyLogin(plat);

                return;
            }
        }
        // Otherwise the listener is registered before showUser, so onComplete, onError or onCancel
        // receives the user-info result.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    /**
     * Only the platform name travels in the message; handleMessage then shows the success toast
     * and opens MainActivity.
     */
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }


    /**
     * 登录
     *
     * @param login
     * @param password
     */
    private void login(final String login, final String password) {
        // Runs on success: the body is expected to be a JSON string whose data field holds the
        // user object.
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                proDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    String data = jsonObject.getString("data");
                    //json 转对象
                    User user = new Gson().fromJson(data, User.class);
                    // The user is set on the application before MainActivity is started below.
                    ValmevexApplication.getApplication().setUser(user);

                    //保存登录状态，username,password,
                    spHelper.saveState();
                    // The trimmed values captured in onClick are saved, so initView prefills them
                    // on the next launch.
                    spHelper.saveLoginAccount(login);
                    spHelper.savePassword(password);
                    spHelper.saveNickName(user.getNickName());
                    spHelper.saveUserId(user.getId());

                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack once MainActivity
                    // starts.
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(mContext, "服务器异常");
                }
            }
        };

        Response.ErrorListener errorListner = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                proDialog.dismiss();
                // No network response means the request got no HTTP reply, so the network error
                // message is shown instead of reading a body.
                if (volleyError.networkResponse == null) {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                    return;
                }
                String body = new String(volleyError.networkResponse.data);
                Log.v(TAG, body);
                // Status 500 or 502 is reported as a server error; any other status, for example
                // 400 or 401, is shown as a wrong password.
                if (volleyError.networkResponse.statusCode == 502 ||
                        volleyError.networkResponse.statusCode == 500) {
                    ToastUtils.show(mContext, "服务器异常");
                } else {
                    ToastUtils.show(mContext, getString(R.string.pass_error));
                }
            }
        };
        // Form fields sent to the signin path on the host returned by Urls.getMopHostUrl.
        Map<String, String> params = new HashMap<String, String>();
        params.put("login", login);
        params.put("password", password);

        Log.v(TAG, "login=" + login);

        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/auth/local/signin", false, params, true, listener, errorListner);
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        LogUtils.i("执行了onComplete");
        // Only the user-info action counts; it is the one started by showUser in authorize.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            completeThirdPartyLogin(platform);
        }
        LogUtils.v(res.toString());
    }

    //  完成第三方登录
    private void completeThirdPartyLogin(Platform platform) {
        // Defaults to weibo, so a platform name other than the three cases keeps weibo; for
        // example getName "QQ" yields "qq" and "Wechat" yields "wechat".
        String provider = "weibo";

        switch (platform.getName()) {
            case "SinaWeibo":
                provider = "weibo";
                break;

            case "QQ":
                provider = "qq";
                break;

            case "Wechat":
                provider = "wechat";
                break;
        }
        PlatformDb platformDb = platform.getDb();
        final String identifier = platformDb.getUserId();
        final String token = platformDb.getToken();
        // The expiry time from PlatformDb is turned into a Date and formatted in the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String std = sdf.format(new Date(platformDb.getExpiresTime()));

        Log.v("TOK:", std);

        // Third-party profile data is saved to preferences before the server answers, so it stays
        // saved even if the request below fails.
        spHelper.saveState();
        spHelper.saveNickName(platformDb.getUserName());
        spHelper.saveUserId(platformDb.getUserId());
        spHelper.saveThirdImageUrl(platformDb.getUserIcon());

        final Map<String, String> pas = new HashMap<String, String>();
        pas.put("accessToken", token);
        pas.put("expires", std);

        // On success the user is stored and login posts MSG_LOGIN, whose handler opens
        // MainActivity; the dialog is dismissed first.
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                proDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    String data = jsonObject.getString("data");
                    LogUtils.e("data=" + data);
                    //json 转对象
                    User user = new Gson().fromJson(data, User.class);
                    ValmevexApplication.getApplication().setUser(user);
                    LogUtils.i("第三方登录：" + user.toString());
                    login(platform.getName(), identifier, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                proDialog.dismiss();
                // Without an HTTP reply a network error is shown; any HTTP error status shows the
                // use_null message.
                if (volleyError.networkResponse == null) {
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                    return;
                }
                Log.v("ERR:", new String(volleyError.networkResponse.data));
                ToastUtils.show(mContext, getString(R.string.use_null));
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        // The request carries provider and identifier, where identifier is the platform user id
        // read from PlatformDb above.
        params.put("provider", provider);
        params.put("identifier", identifier);
        String string = "{";
        for ( Iterator<Map.Entry<String, String>> it = pas.entrySet().iterator ( ); it.hasNext ( ); ) {
            Map.Entry<String, String> e = it.next ( );
            string += e.getKey ( )+"=";
            string += e.getValue ( )+",";
        }
        string = string.substring(0, string.lastIndexOf(","));
        string = string + "}";
        LogUtils.i("TT:" + params.toString());

        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/auth/local/signin", false, params, true, listener, errorListener);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Error and cancel handling covers only the user-info action; for other actions the dialog
        // stays shown and here only the stack trace is printed.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
            proDialog.dismiss();
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled authorization dismisses the dialog here, and handleMessage shows the
        // auth_cancel toast.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
            proDialog.dismiss();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_LOGIN and MSG_AUTH_CANCEL change the UI; the other codes only write to the log.
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                LogUtils.i("用户信息已存在，正在跳转登录操作…");
            }
            break;
            case MSG_LOGIN: {
                Toast.makeText(this, getString(R.string.login_seccess), Toast.LENGTH_SHORT).show();

                proDialog.dismiss();
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                LogUtils.i("授权操作已取消");
            }
            break;
            case MSG_AUTH_ERROR: {
                LogUtils.i("授权操作遇到错误，请阅读Logcat输出; 如微信登录，需要微信客户端");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                LogUtils.i("授权成功，正在跳转登录操作…");
            }
            break;
        }
        // Returns false for every code, which under Handler.Callback means the message is not
        // marked as fully handled.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops ShareSDK before the activity is torn down, pairing with initSDK in initView.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
}
