/*
 * Exercises the mine tab of MainActivity both signed in and signed out, the update check started
 * from that tab, and UserInfoActivity. openMineTab builds MainActivity, switches to the tab and
 * drains the main looper so the tab's views are filled. opened clicks an entry and takes the next
 * started Intent, returning null when the click started nothing. ENTRIES and the screens array in
 * mineTabSignedIn are matched by index, so both must keep the same order.
 */
package cn.valmevex.doctor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.cases.ui.MyCaseActivity;
import cn.valmevex.doctor.insurances.ui.MyInsuranceActivity;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.main.ui.NewsActivity;
import cn.valmevex.doctor.main.ui.UserInfoActivity;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.orders.ui.MyOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MinePageTest extends AppTestBase {

    /**
     * These entries need a user: signed in, each opens its own screen; signed out, each leads to
     * LoginActivity.
     */
    private static final int[] ENTRIES = {R.id.schedule_layout, R.id.news_layout, R.id.case_layout,
            R.id.insurance_layout, R.id.user_avatar_iv};

    private static MainActivity openMineTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.layout_mine_id).performClick();
        // Runs the work posted by the tab switch, so the tab's views are filled before the tests
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String opened(MainActivity activity, int entry) {
        activity.findViewById(entry).performClick();
        // getNextStartedActivity also removes the Intent from Robolectric's queue, so each call
        // sees only what its own click started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Job 18, signed in: nick name, version, each entry opens its screen; 注销 signs out to login. */
    @Test
    public void mineTabSignedIn() throws Exception {
        User user = signUp();
        MainActivity activity = openMineTab();
        assertEquals(user.getNickName(), ((TextView) activity.findViewById(R.id.user_name_tv)).getText().toString());
        // The label shows the installed version; checkForUpdate shows that it changes to the
        // server's version once a newer one is found.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version_name_tv)).getText().toString());
        Class<?>[] screens = {MyOrderActivity.class, NewsActivity.class, MyCaseActivity.class,
                MyInsuranceActivity.class, UserInfoActivity.class};
        for (int i = 0; i < ENTRIES.length; i++) {
            assertEquals(screens[i].getName(), opened(activity, ENTRIES[i]));
        }

        // The exit button signs the user out, opens LoginActivity and closes the main screen.
        assertEquals(LoginActivity.class.getName(), opened(activity, R.id.exit_btn));
        assertNull(ValmevexApplication.getApplication().getCurrentUser());
        assertTrue(activity.isFinishing());
    }

    /** Job 18, signed out: the prompt, the default head, and every entry but 检查更新 opens login. */
    @Test
    public void mineTabSignedOutLeadsToLogin() throws Exception {
        MainActivity activity = openMineTab();
        assertEquals("您还没有登录哦", ((TextView) activity.findViewById(R.id.user_name_tv)).getText().toString());
        ImageView head = (ImageView) activity.findViewById(R.id.user_avatar_iv);
        // getCreatedFromResId reports which drawable resource the image was built from.
        assertEquals(R.drawable.default_head, shadowOf(head.getDrawable()).getCreatedFromResId());
        for (int entry : ENTRIES) {
            assertEquals(LoginActivity.class.getName(), opened(activity, entry));
        }
        assertEquals(LoginActivity.class.getName(), opened(activity, R.id.collect_layout));
        // The update entry needs no user, so signed out it starts no activity.
        assertNull(opened(activity, R.id.update_layout));
    }

    /** Job 19: same version says so; a newer one asks, and 确定 downloads with progress and offers the package. */
    @Test
    public void checkForUpdate() throws Exception {
        MainActivity activity = openMineTab();
        activity.findViewById(R.id.update_layout).performClick();
        // The server first reports the installed version, so only a toast appears and no dialog.
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the server's currentVersion makes the next check find a newer version.
        server.currentVersion = "2.0";
        activity.findViewById(R.id.update_layout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否更新？", shadowOf(ask).getTitle().toString());
        // The version label already shows the server's version before the user answers the dialog.
        assertEquals("2.0", ((TextView) activity.findViewById(R.id.version_name_tv)).getText().toString());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts a download shown in a ProgressDialog, which is captured here
        // so its state can be checked once the download ends.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        // peekNextStartedActivity leaves the Intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The Intent must point at a file that exists and is not empty, and the progress dialog
        // must be closed by that time.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
        assertFalse(progress.isShowing());
    }

    /** Job 30: the signed-in user's head, nick name and phone number. */
    @Test
    public void userInfoShowsSignedInUser() throws Exception {
        User user = signUp();
        // The Intent is empty, so the name, phone and picture come from the signed-in user.
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ImageView head = (ImageView) activity.findViewById(R.id.id_user_head);
        assertEquals(R.drawable.default_head, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertEquals("昵称：" + user.getNickName(),
                ((TextView) activity.findViewById(R.id.id_user_nick_name)).getText().toString());
        assertEquals("手机号：" + user.getPhoneNumber(),
                ((TextView) activity.findViewById(R.id.id_user_phone)).getText().toString());
    }
}
