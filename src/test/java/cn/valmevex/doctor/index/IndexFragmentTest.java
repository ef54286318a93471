/*
 * Drives the home fragment inside a real MainActivity under Robolectric and checks four things
 * against the seeded data: the banner, the city choice, the search and the empty-data case. Each
 * test builds a fresh activity and then polls with waitFor, because loads finish on other threads.
 * The private helpers read the dot drawables, run one banner tick on its own thread, build touch
 * events and carry a search through to the screen it opens. The empty-data test rewrites the
 * inherited server seed, so it must restore that seed in its finally block before any later test
 * builds an activity.
 */
package cn.valmevex.doctor.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.index.entity.Recommends;
import cn.valmevex.doctor.index.ui.HospitalActivity;
import cn.valmevex.doctor.index.ui.IndexFragment;
import cn.valmevex.doctor.index.ui.SearchDoctorListActivity;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class IndexFragmentTest extends AppTestBase {

    /**
     * Job 3: one dot per ad follows the picture shown; a tick waits while touched and while paused;
     * (issue 17) the watcher thread ends with the fragment.
     */
    @Test
    public void bannerDotsFollowPictureAndPauseWhileTouchedOrPaused() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and its timers are running before the test looks it up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        IndexFragment home = (IndexFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRoot);
        LinearLayout dots = controller.get().findViewById(R.id.gallery_point_linear);
        // The test runs the 5 s ticks itself.
        ((Timer) ReflectionHelpers.getField(home, "autoGallery")).cancel();
        // Two dots mean two ads. The wait also needs the first dot marked and timeFlag true, so
        // the tick run below starts from picture 0.
        waitFor(() -> dots.getChildCount() == 2 && marked(dots, 0) && home.timeFlag);

        // The fragment's own timer was cancelled above, so calling run() directly is the only
        // thing that advances the gallery here.
        TimerTask tick = home.timeTaks;
        tick.run();
        // After one tick the gallery is at position 1, and only dot 1 is marked.
        waitFor(() -> home.images_ga.getSelectedItemPosition() == 1 && marked(dots, 1) && !marked(dots, 0));

        // A press with no release leaves the banner touched, so the tick started next must block
        // until ACTION_UP is sent.
        home.images_ga.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        tickWaitsFor(tick, () -> home.images_ga.dispatchTouchEvent(touch(MotionEvent.ACTION_UP)));
        // The released tick still advances, to position 2. With two ads, position 2 marks dot 0,
        // because 2 % 2 = 0, so the dot follows the position modulo the ad count.
        waitFor(() -> home.images_ga.getSelectedItemPosition() == 2 && marked(dots, 0));
        // Pausing must hold a tick as well, and resume() is the release that lets it finish.
        controller.pause();
        tickWaitsFor(tick, controller::resume);

        // The watcher is read before teardown because the check is that destroy ends it. join
        // waits at most 3 s, so a thread that stays alive fails the assert instead of hanging the
        // run.
        Thread watcher = ReflectionHelpers.getField(home, "timeThread");
        controller.pause().stop().destroy();
        watcher.join(3000);
        assertFalse(watcher.isAlive());
    }

    /** Job 4: 选择城市 上海 stores "2" and the list reloads with that city's recommendations. */
    @Test
    public void choosingShanghaiReloadsRecommendations() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.id_listview);
        // Row 0 with id "1" proves the default city's list has loaded before the city changes, so
        // the later id check can only pass after a reload.
        waitFor(() -> list.getCount() == 2 && "1".equals(((Recommends) list.getItemAtPosition(0)).getId()));

        activity.findViewById(R.id.id_index_choose_address).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView cities = dialog.findViewById(R.id.id_city_list);
        assertEquals(2, cities.getCount());
        // Position 1 picks the second of the two cities. idle() drains the main looper so the
        // dismissal, the label change and the save all run before the asserts.
        cities.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("上海", activity.<TextView>findViewById(R.id.id_index_choose_address).getText().toString());
        // The chosen city is read back as the id "2" from the user_location preferences under the
        // userlocation key, with "" as the default.
        assertEquals("2", PrefUtils.getUserCityPreference(activity, "user_location", "userlocation", ""));
        // Ids 3 and 4 differ from the first load's ids, which shows the list was fetched again for
        // city 2.
        waitFor(() -> list.getCount() == 2 && "3".equals(((Recommends) list.getItemAtPosition(0)).getId()));
        assertEquals("4", ((Recommends) list.getItemAtPosition(1)).getId());
    }

    /** Job 5: a hospital name opens HospitalActivity, a doctor's name SearchDoctorListActivity. */
    @Test
    public void searchOpensHospitalsOrDoctors() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A place name matches hospitals. The started Intent targets HospitalActivity and carries
        // both the keyword and the hosplist of results.
        Intent hospitals = search(activity, "北京");
        assertEquals(HospitalActivity.class.getName(), hospitals.getComponent().getClassName());
        assertEquals("北京", hospitals.getStringExtra("keyword"));
        ArrayList<Hospital> found = hospitals.getParcelableArrayListExtra("hosplist");
        assertEquals("北京海淀人民医院", found.get(1).getName());

        // A person's name matches doctors instead, and is routed to SearchDoctorListActivity with
        // a doclist extra.
        Intent doctors = search(activity, "李明");
        assertEquals(SearchDoctorListActivity.class.getName(), doctors.getComponent().getClassName());
        ArrayList<Doctor> docs = doctors.getParcelableArrayListExtra("doclist");
        assertEquals("李明", docs.get(0).getName());
    }

    /** Rules: no ads shrink the banner, an empty list says so, a short or unknown query opens nothing. */
    @Test
    public void emptyListsAndShortOrUnknownQueries() throws Exception {
        // The server's seed holds no ads and no recommendations for this test only.
        JsonObject seed = ReflectionHelpers.getField(server, "seed");
        // The original arrays are kept so the finally block can put them back, because seed is
        // shared by every test.
        JsonArray ads = seed.getAsJsonArray("ads"), recommends = seed.getAsJsonArray("recommends");
        seed.add("ads", new JsonArray());
        seed.add("recommends", new JsonArray());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A search-layout height of 1 shows the banner collapsed when there are no ads. The
            // toast shows that the recommendation list came back empty.
            waitFor(() -> activity.findViewById(R.id.id_index_layout_search).getLayoutParams().height == 1
                    && ShadowToast.showedToast("暂时没有数据"));
            assertEquals(0, activity.<LinearLayout>findViewById(R.id.gallery_point_linear).getChildCount());

            // A single character is refused before any screen opens: search returns null, and a
            // toast asks for at least two characters.
            assertNull(search(activity, "李"));
            assertEquals("请输入至少两个关键字", ShadowToast.getTextOfLatestToast());
            // A term that matches nothing also opens no screen and only shows a toast.
            assertNull(search(activity, "皮肤科"));
            assertEquals("未搜到", ShadowToast.getTextOfLatestToast());
        } finally {
            seed.add("ads", ads);
            seed.add("recommends", recommends);
        }
    }

    private static boolean marked(LinearLayout dots, int i) {
        // A dot counts as marked only when its background was inflated from feature_point_cur.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur;
    }

    /** Runs a tick on its own thread: it must wait until release has run, then finish. */
    private static void tickWaitsFor(TimerTask tick, Runnable release) throws Exception {
        // The first join of 300 ms must end with the thread still alive, which proves the tick is
        // blocked. After release, the second join allows up to 4 s for it to finish.
        Thread thread = new Thread(tick);
        thread.start();
        thread.join(300);
        assertTrue(thread.isAlive());
        release.run();
        thread.join(4000);
        assertFalse(thread.isAlive());
    }

    private static MotionEvent touch(int action) {
        // Down time and event time are both the current uptime, at x=10, y=10 with meta state 0;
        // callers vary only the action.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    /** Types the query, presses the search key and returns the screen that opens (null: none). */
    private static Intent search(MainActivity activity, String query) throws Exception {
        EditText field = activity.findViewById(R.id.id_search);
        field.setText(query);
        shadowOf(activity).setCurrentFocus(field);
        // The toast text before the search is remembered. The wait below ends when an activity
        // starts or when the latest toast text differs from this one.
        String toast = ShadowToast.getTextOfLatestToast();
        // Action code 3 is EditorInfo.IME_ACTION_SEARCH, the keyboard's search key.
        field.onEditorAction(3);
        // getNextStartedActivity removes the Intent from the queue, so the lambda keeps it in this
        // one-element array for the return.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null
                || !Objects.equals(toast, ShadowToast.getTextOfLatestToast()));
        return opened[0];
    }
}
