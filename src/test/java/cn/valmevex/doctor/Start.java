/*
 * A manual launcher rather than a check. It starts the API server on the configured port, runs
 * MainActivity through Robolectric, and gives startup replies time to arrive. It then prints the
 * visible text of the window's view tree, indented by depth, and stops the server.
 */
package cn.valmevex.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.valmevex.doctor.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the API replacement on the configured address, then MainActivity under
 * Robolectric, and prints what the opened screen shows. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(android.net.Uri.parse(cn.valmevex.doctor.base.common.Urls.getMopHostUrl()).getPort());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs 100 rounds of an idle and a 20 ms sleep, about two seconds, with no condition to
        // wait on.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A hidden view skips its whole subtree, so text inside a GONE or INVISIBLE container is
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and each level of nesting adds two spaces of indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
