/*
 * Opens each custom dialog and popup on top of ImgBigActivity and checks that each one inflates
 * its own layout and shows, or passes on, the values it was given. All widgets share one activity
 * as their context. TimeDialog gets the longest check: its day wheel is compared with dates
 * computed from today with java.time, and one pick is followed through to its callback.
 */
package cn.valmevex.doctor.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.cases.ui.ImgBigActivity;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.view.MessageDialog;
import cn.valmevex.doctor.view.PopMenu;
import cn.valmevex.doctor.view.ProDialog;
import cn.valmevex.doctor.view.ProgressUpload;
import cn.valmevex.doctor.view.TimeDialog;
import cn.valmevex.doctor.view.TimeDialog2;
import cn.valmevex.doctor.view.time.WheelView;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 31 (CityDialog runs in IndexFragmentTest's city job). */
public class WidgetsTest extends AppTestBase {

    /** Each widget opens with its layout; TimeDialog lists today to the end of next month and hands the choice on. */
    @Test
    public void widgetsOpenWithTheirLayouts() throws Exception {
        // ImgBigActivity is both a screen under test and the context and anchor view for every
        // widget below.
        ImgBigActivity activity = Robolectric.buildActivity(ImgBigActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.img_vp));
        assertNotNull(activity.findViewById(R.id.dot_layout));

        ArrayList<Department> departments = new ArrayList<Department>();
        // The department is built from JSON with Gson, giving the menu exactly one row to compare
        // against.
        departments.add(new Gson().fromJson("{\"id\":\"2\",\"name\":\"外科\"}", Department.class));
        new PopMenu(activity, departments).showAsDropDown(activity.findViewById(R.id.dot_layout));
        // PopMenu shows as a drop-down PopupWindow rather than a dialog, so it is found through
        // the application shadow's latest popup.
        ListView items = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.id_department_listView);
        assertEquals(departments.get(0), items.getItemAtPosition(0));

        ProDialog loading = new ProDialog(activity, "正在加载...");
        loading.show();
        assertEquals("正在加载...", ((TextView) loading.findViewById(R.id.tv_message)).getText().toString());

        ProgressUpload upload = new ProgressUpload(activity);
        upload.show();
        upload.setProgressBar(45);
        // The looper is idled so any update posted by setProgressBar has run. The label then shows
        // the value over 100.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, ((ProgressBar) upload.findViewById(R.id.my_progress)).getProgress());
        assertEquals("45/100", ((TextView) upload.findViewById(R.id.id_persent)).getText().toString());

        TimeDialog2 time2 = new TimeDialog2(activity, "2026-01-05", (time, timestamp) -> { });
        time2.show();
        assertNotNull(time2.findViewById(R.id.tv_confirm));

        boolean[] ok = new boolean[1];
        // With false passed, the cancel button is expected GONE. The OK listener sets the flag,
        // and null is given as the other listener.
        MessageDialog message = new MessageDialog(activity, "错误", false, view -> ok[0] = true, null);
        message.setMsg("升级失败");
        message.show();
        assertEquals("错误", ((TextView) message.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("升级失败", ((TextView) message.findViewById(R.id.textview_message)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.button_cancel).getVisibility());
        message.findViewById(R.id.button_ok).performClick();
        assertTrue(ok[0]);

        String[] chosen = new String[2];
        TimeDialog dialog = new TimeDialog(activity, (time, timestamp) -> {
            chosen[0] = time;
            chosen[1] = timestamp;
        });
        dialog.show();
        // The day wheel is the first child of the date selector, and its displayed values use the
        // unpadded yyyy-M-d form.
        WheelView wheel = (WheelView) dialog.<LinearLayout>findViewById(R.id.layout_date_selector).getChildAt(0);
        DateTimeFormatter raw = DateTimeFormatter.ofPattern("yyyy-M-d");
        // The range runs from today to the last day of next month, both ends included. From the
        // 5th of a 31-day month followed by a 28-day month, that is 27 + 28 = 55 values.
        LocalDate today = LocalDate.now(), last = today.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
        String[] days = wheel.getDisplayedValues();
        assertEquals(today.format(raw), days[0]);
        assertEquals(last.format(raw), days[days.length - 1]);
        assertEquals(ChronoUnit.DAYS.between(today, last) + 1, days.length);

        // Selecting the last index picks the final day. Confirm then passes a padded yyyy年MM月dd日
        // text and the raw date to the callback, and closes the dialog.
        wheel.setValue(days.length - 1);
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(last.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), chosen[0]);
        assertEquals(last.format(raw), chosen[1]);
        assertFalse(dialog.isShowing());
    }
}
