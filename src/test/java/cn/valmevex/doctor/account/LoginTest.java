/*
 * Drives LoginActivity and ForgetPassActivity under Robolectric by clicking their buttons, then
 * reads toasts, started activities and the application's current user. It checks password sign-in,
 * QQ sign-in through ShareSDK, both paths with the server stopped, and password reset. The reset
 * is confirmed by calling the sign-in endpoint directly. ShareSDK.setAccount is a static setting,
 * so every test that sets a QQ account clears it again in finally; otherwise later tests would
 * start with that account present.
 */
package cn.valmevex.doctor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.utils.SharePreHelper;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.main.ui.resetpassword.ForgetPassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /** Job 14: the stored pair is filled in; an empty field, a wrong and the right password. */
    @Test
    public void signInWithStoredAccount() throws Exception {
        // signUp leaves the new user signed in. Clearing the user lets the null check after the
        // wrong password prove that no sign-in happened.
        User user = signUp();
        ValmevexApplication.getApplication().setUser(null);
        SharePreHelper prefs = SharePreHelper.getSpHelper(RuntimeEnvironment.getApplication());
        // The saved phone and password are written before the activity is built, because the
        // asserts below show that setup copies them into the fields.
        prefs.saveLoginAccount(user.getPhoneNumber());
        // The real password is "secret", as the later successful sign-in shows, so this saved
        // value must fail.
        prefs.savePassword("wrong");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.phone_ed);
        EditText password = (EditText) activity.findViewById(R.id.password_ed);
        assertEquals(user.getPhoneNumber(), phone.getText().toString());
        assertEquals("wrong", password.getText().toString());

        activity.findViewById(R.id.finish_bt).performClick();
        // The server rejects the wrong password in a later reply, so the test waits for the toast
        // instead of asserting at once.
        waitFor(() -> activity.getString(R.string.pass_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ValmevexApplication.getApplication().getCurrentUser());

        // With the phone emptied, the refusal happens on the click itself; the toast is asserted
        // without waiting.
        phone.setText("");
        activity.findViewById(R.id.finish_bt).performClick();
        assertEquals(activity.getString(R.string.login_null_error), ShadowToast.getTextOfLatestToast());

        phone.setText(user.getPhoneNumber());
        password.setText("secret");
        activity.findViewById(R.id.finish_bt).performClick();
        // On success the typed password replaces the saved one, MainActivity opens, and the login
        // screen finishes.
        waitFor(() -> ValmevexApplication.getApplication().getCurrentUser() != null);
        assertEquals(user.getId(), ValmevexApplication.getApplication().getCurrentUser().getId());
        assertEquals("secret", prefs.getPassword());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Job 15: the QQ button signs in with the stand-in's account, which the server links to a user. */
    @Test
    public void thirdPartySignIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.qq_login).performClick();
        // With no QQ account set, the click must end quietly: nothing is started, no user is set,
        // and the latest dialog is already closed.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ValmevexApplication.getApplication().getCurrentUser());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The uid includes System.nanoTime(), so each run offers an id that has not been seen
        // before.
        ShareSDK.setAccount(QQ.NAME, new PlatformDb("qq-" + System.nanoTime(), "tok", 4102444800000L, "qq友", ""));
        try {
            activity.findViewById(R.id.qq_login).performClick();
            waitFor(() -> ValmevexApplication.getApplication().getCurrentUser() != null);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(ValmevexApplication.getApplication().getCurrentUser().getNickName().startsWith("qq用户"));
        } finally {
            ShareSDK.setAccount(QQ.NAME, null);
        }
    }

    /** Jobs 14 and 15 with the server down: a message each, and no main screen without a user. */
    @Test
    public void signInWithoutServer() throws Exception {
        // Stopping the server makes every request fail, so both sign-in paths below must end in
        // the network-error toast.
        server.stop();
        server = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone_ed)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.password_ed)).setText("secret");
        activity.findViewById(R.id.finish_bt).performClick();
        waitFor(() -> activity.getString(R.string.net_work_err).equals(ShadowToast.getTextOfLatestToast()));

        // Clears the first toast, so the next waitFor cannot pass on the earlier message.
        ShadowToast.reset();
        ShareSDK.setAccount(QQ.NAME, new PlatformDb("qq-" + System.nanoTime(), "tok", 4102444800000L, "qq友", ""));
        try {
            activity.findViewById(R.id.qq_login).performClick();
            waitFor(() -> activity.getString(R.string.net_work_err).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The dialog shown during the QQ attempt must be closed again after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ShareSDK.setAccount(QQ.NAME, null);
        }
    }

    /** Job 17: 忘记密码 opens the reset screen; empty fields are refused; the new password then signs in. */
    @Test
    public void resetPasswordThenSignIn() throws Exception {
        User user = signUp();
        ValmevexApplication.getApplication().setUser(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click only starts ForgetPassActivity; its Intent is then passed to buildActivity, so
        // the screen gets whatever the login screen put into it.
        login.findViewById(R.id.forget_tv).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPassActivity.class.getName(), next.getComponent().getClassName());

        ForgetPassActivity activity = Robolectric.buildActivity(ForgetPassActivity.class, next).setup().get();
        ((EditText) activity.findViewById(R.id.id_phone_ed)).setText(user.getPhoneNumber());
        // Only the phone is filled, so the code and new password are empty and the reset is
        // refused at once, without waiting.
        activity.findViewById(R.id.id_reset_password).performClick();
        assertEquals(activity.getString(R.string.register_null), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.id_vercode_ed)).setText("1234");
        ((EditText) activity.findViewById(R.id.id_new_password)).setText("fresh1");
        activity.findViewById(R.id.id_reset_password).performClick();
        // After a successful reset, the screen returns to LoginActivity.
        waitFor(() -> "密码已重置，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Signing in at the endpoint shows the change took effect on the server: the new password
        // gets data back, and the old one gets a message.
        assertTrue(call("POST", "/auth/local/signin", "login=" + user.getPhoneNumber() + "&password=fresh1").has("data"));
        assertTrue(call("POST", "/auth/local/signin", "login=" + user.getPhoneNumber() + "&password=secret").has("message"));
    }
}
