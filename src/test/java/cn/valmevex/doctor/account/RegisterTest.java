/*
 * Walks the two registration screens. RegisterActivity checks the phone number, asks the server
 * whether it is already taken, requests an SMS code and counts down on the code button. It then
 * hands the phone and code to RegisterCompleActivity, which compares the two passwords and signs
 * the user up. SMSSDK.setFailure makes code requests fail and is reset in finally so that the
 * retry succeeds. The main looper only moves forward when the test idles it, so the countdown is
 * advanced by hand.
 */
package cn.valmevex.doctor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.SMSSDK;
import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.main.ui.register.RegisterActivity;
import cn.valmevex.doctor.main.ui.register.RegisterCompleActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

    /** Job 16: bad and taken numbers refused; a failed code request lets go; a free one gets a code and a 60 s countdown; two steps sign up. */
    @Test
    public void registerInTwoSteps() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.id_phone_ed);
        Button codeButton = (Button) activity.findViewById(R.id.id_get_vercode);
        // This number fails the local format check, so the toast is read without waiting.
        phone.setText("12812345678");
        codeButton.performClick();
        assertEquals(activity.getString(R.string.right_phone_num), ShadowToast.getTextOfLatestToast());

        // This number is already registered, and the refusal comes in a server reply, hence the
        // waitFor.
        phone.setText("13800000002");
        codeButton.performClick();
        waitFor(() -> activity.getString(R.string.repeat_phone_num).equals(ShadowToast.getTextOfLatestToast()));

        // 158 plus the last eight digits of nanoTime gives an 11-digit number; %08d pads the
        // digits, so 1234567 becomes 01234567.
        String number = String.format("158%08d", System.nanoTime() % 100000000);
        phone.setText(number);
        SMSSDK.setFailure(new Throwable("no SMS service"));
        try {
            codeButton.performClick();
            // A failed code request shows the error toast and closes the progress dialog, which
            // leaves the button usable for the retry below.
            waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            SMSSDK.setFailure(null);
        }
        codeButton.performClick();
        // A successful request disables the button while the countdown runs.
        waitFor(() -> !codeButton.isEnabled());
        assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());
        // Either 60 or 59 may show, depending on whether the first tick has already run.
        assertTrue(codeButton.getText().toString().matches("(60|59)" + activity.getString(R.string.getvercode_more)));
        // After 55 seconds the countdown is still running; after 6 more, 61 in total, it has ended
        // and the button shows the retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertFalse(codeButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(codeButton.isEnabled());
        assertEquals(activity.getString(R.string.regetvercode), codeButton.getText().toString());

        ((EditText) activity.findViewById(R.id.id_vercode_ed)).setText("4321");
        // The next step checks nothing locally; it forwards the phone and code as the extras
        // phoneNum and verCode.
        activity.findViewById(R.id.id_nexttep).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterCompleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(number, next.getStringExtra("phoneNum"));
        assertEquals("4321", next.getStringExtra("verCode"));

        RegisterCompleActivity complete = Robolectric.buildActivity(RegisterCompleActivity.class, next).setup().get();
        EditText password = (EditText) complete.findViewById(R.id.password_layout);
        EditText again = (EditText) complete.findViewById(R.id.id_password_two);
        password.setText("pass01");
        again.setText("pass02");
        complete.findViewById(R.id.id_complet).performClick();
        // Mismatched passwords are refused on the click itself, and the next line confirms the
        // number is still free on the server.
        assertEquals(complete.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
        assertFalse(call("GET", "/auth/local/existed?phoneNumber=" + number, null).toString().contains("true"));

        again.setText("pass01");
        complete.findViewById(R.id.id_complet).performClick();
        // With matching passwords the user is registered, signed in and sent to MainActivity.
        waitFor(() -> ValmevexApplication.getApplication().getCurrentUser() != null);
        assertEquals(number, ValmevexApplication.getApplication().getCurrentUser().getPhoneNumber());
        assertEquals(MainActivity.class.getName(),
                shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call("POST", "/auth/local/signin", "login=" + number + "&password=pass01").has("data"));
    }
}
