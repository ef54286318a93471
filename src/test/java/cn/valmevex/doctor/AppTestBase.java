/*
 * Base class for the Robolectric app tests. A @Before hook makes sure one ApiServer listens on the
 * port of the app's configured host and sets its currentVersion to 1.0. Static helpers drive the
 * main looper until replies land, simulate user and phone events, and query the server directly.
 * The server sits in a static field and is not stopped here, so later tests see whatever earlier
 * ones left in it. signUp therefore draws phone numbers from a counter, so that each call creates
 * a new user.
 */
package cn.valmevex.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;

import apiserver.ApiServer;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.orders.entity.Plans;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the API replacement from stubs/ once for the run, on the address the app is set to,
 * and lets tests wait for its replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static and never stopped in this class, so later tests reuse the server the first one
     * started.
     */
    protected static ApiServer server;
    /**
     * Counts sign-ups in this run so that each generated phone number differs.
     */
    private static int users;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(Uri.parse(Urls.getMopHostUrl()).getPort());
        }
        // Set before every test, so a test that changes currentVersion does not carry it into the
        // next one.
        server.currentVersion = "1.0";
    }

    /** Runs the main looper until the condition holds; replies arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows at most 3000 rounds of an idle plus a 10 ms sleep, about 30 seconds, before
        // failing.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Sleeping in real time gives the server and network threads time to progress between
            // idles.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the queued requests and their replies run. */
    protected static void settle() throws Exception {
        // Runs a fixed 30 rounds of about 10 ms, then a last idle so that work posted during the
        // final sleep also runs. Unlike waitFor it checks nothing and never fails.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the view shows the picture of that colour that the CDN stand-in serves; Volley hands it over 100 ms later. */
    protected static void waitForPicture(ImageView view, int color) throws Exception {
        waitFor(() -> {
            // Advancing the looper clock by 100 ms on each try lets the delayed delivery run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the top-left pixel is compared with the expected ARGB colour, so any picture
            // whose corner has that colour passes.
            return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) == color;
        });
    }

    /** The phone goes off the hook and back to idle, as when a call made from the dialer ends. */
    protected static void endCall(Context context) {
        TelephonyManager phone = context.getSystemService(TelephonyManager.class);
        // Going OFFHOOK then IDLE gives any registered phone-state listener both transitions, in
        // that order.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /** Starts MainActivity and waits until its sync has filled the local database (plans come last). */
    protected static MainActivity startSynced() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // startup code has run before the wait begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the Plans table is polled; the other tables are taken to be filled by the time
        // plans appear.
        waitFor(() -> !DbHelper.getDbUtils((short) 1).findAll(Selector.from(Plans.class)).isEmpty());
        return activity;
    }

    /** Runs the pull-up listener the screen set, as a drag past the list's end does. */
    protected static void pullUp(PullToRefreshListView list) {
        // Reads PullToRefreshListView's private listener field by name and calls it directly; the
        // list's own refresh state is not touched.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(list, "mOnRefreshListener2")
                .onPullUpToRefresh(list);
    }

    /** Signs a new user up through the server and keeps it as the app's signed-in user. */
    protected static User signUp() throws Exception {
        // The counter is zero-padded to eight digits after 139, giving an eleven-digit number that
        // differs for every call in the run.
        String phone = String.format("139%08d", ++users);
        JsonObject reply = call("POST", "/auth/local/signup",
                "phoneNumber=" + phone + "&password=secret&code=1234");
        // The reply's data member is read as the User, including the token that call later sends.
        User user = new Gson().fromJson(reply.get("data"), User.class);
        // Setting the user on the application makes both the app under test and call act as this
        // user.
        ValmevexApplication.getApplication().setUser(user);
        return user;
    }

    /** A request straight to the server, as the signed-in user, to see what it holds. */
    protected static JsonObject call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Urls.getMopHostUrl() + path).openConnection();
        connection.setRequestMethod(method);
        User user = ValmevexApplication.getApplication().getCurrentUser();
        // With no signed-in user the request goes out without an Authorization header.
        if (user != null) {
            connection.setRequestProperty("Authorization", "Bearer " + user.getToken());
        }
        // A null form sends no body; a non-null form is written as the raw UTF-8 request body.
        if (form != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // Statuses of 400 and above are read from the error stream, so failed replies are parsed
        // and returned instead of getInputStream throwing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        // The whole body is parsed as one JSON object, so a reply that is not a JSON object makes
        // Gson throw.
        return new Gson().fromJson(body.toString("UTF-8"), JsonObject.class);
    }
}
