/*
 * Starts MainActivity and checks the bottom tab bar and the configuration sync that runs at
 * launch. The first test waits until the local plans table has rows, then checks the saved CDN
 * host and the cached departments and plans. The second test walks the non-home tabs in order,
 * checking each one's fragment, label colour and foot mark, and then the back-key behaviour from
 * the home tab.
 */
package cn.valmevex.doctor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.index.ui.IndexFragment;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.main.ui.MineFragment;
import cn.valmevex.doctor.main.ui.ServerFragment;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Plans;
import cn.valmevex.doctor.orders.ui.OrderFragment;

import com.chinaway.framework.swordfish.db.sqlite.Selector;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /** Job 1: the home tab shows and is marked; /static and /schedules/static are kept locally. */
    @Test
    public void startShowsHomeAndSyncsConfiguration() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // DbHelper with code 1 is read directly, so the test sees what the sync actually stored
        // rather than what the screen shows.
        waitFor(() -> !DbHelper.getDbUtils((short) 1).findAll(Selector.from(Plans.class)).isEmpty());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRoot) instanceof IndexFragment);
        assertEquals(activity.getResources().getColor(R.color.title_color),
                ((TextView) activity.findViewById(R.id.id_tv_index)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_foot_index).getVisibility());
        // The stored CDN key must equal only the authority of the mop host URL (host and port),
        // not the whole URL.
        assertEquals(Uri.parse(Urls.getMopHostUrl()).getAuthority(), PrefUtils.getQiNiuCDN(activity, "qiniu", "qiniu_key", ""));
        List<Department> departments = DbHelper.getDbUtils((short) 1).findAll(Selector.from(Department.class));
        assertEquals("内科", departments.get(0).getName());
        List<Plans> plans = DbHelper.getDbUtils((short) 1).findAll(Selector.from(Plans.class));
        assertEquals("1", plans.get(0).getCompany());
    }

    /** Job 2 and 28: each tab replaces fragmentRoot and marks itself; the service tab lists departments. */
    @Test
    public void tabsSwitchFragmentsAndMarks() throws Exception {
        MainActivity activity = startSynced();

        // The four arrays are parallel: index i pairs a tab with its label, its foot mark and the
        // fragment it must put in fragmentRoot.
        int[] tabs = {R.id.layout_order_id, R.id.layout_server_id, R.id.layout_mine_id};
        int[] labels = {R.id.id_tv_order, R.id.id_tv_service, R.id.id_tv_mine};
        int[] marks = {R.id.id_foot_order, R.id.id_foot_service, R.id.id_foot_mine};
        Class<?>[] fragments = {OrderFragment.class, ServerFragment.class, MineFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // A fragment transaction committed with commit() runs later on the main thread, so the
            // looper is idled before fragmentRoot is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRoot)));
            assertEquals(activity.getResources().getColor(R.color.title_color),
                    ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
            assertEquals(View.VISIBLE, activity.findViewById(marks[i]).getVisibility());
            // On every other tab the home label turns gray and its mark hides, so only one tab is
            // marked at a time.
            assertEquals(activity.getResources().getColor(R.color.gray),
                    ((TextView) activity.findViewById(R.id.id_tv_index)).getCurrentTextColor());
            assertEquals(View.GONE, activity.findViewById(R.id.id_foot_index).getVisibility());
            if (fragments[i] == ServerFragment.class) {
                ListView list = (ListView) activity.findViewById(R.id.id_server_listview);
                assertEquals("内科", list.getAdapter().getItem(0));
            }
        }

        // A first back key only shows the toast asking for a second press.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.layout_index_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After returning to the home tab, onBackPressed finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
