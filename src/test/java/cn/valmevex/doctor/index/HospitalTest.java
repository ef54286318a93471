/*
 * Covers the hospital screens: the paged result list, the detail page with stars, the description
 * toggle, comments and pictures, booking through a phone call, the map, and the signed-out rule.
 * Each screen is built by start from an Intent whose extras come from live server replies, parsed
 * by Gson into Hospital, Doctor and Department the way the app passes them. text and row read
 * TextViews, and map opens HosLocaActivity and returns its BaiduMap. MONDAY is computed once and
 * used both to look up the schedule and to check the booked order's date.
 */
package cn.valmevex.doctor.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.index.ui.HospitalActivity;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;
import cn.valmevex.doctor.orders.ui.HosLocaActivity;
import cn.valmevex.doctor.orders.ui.HospitalDetailActivity;
import cn.valmevex.doctor.orders.ui.OrderDetailActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HospitalTest extends AppTestBase {

    private static final Gson GSON = new Gson();
    /**
     * TemporalAdjusters.next always moves to a later day, never today; on a Monday it gives the
     * Monday a week ahead, so the booking is always in the future.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    /** Job 6: rows for a first page; pull-up appends the hospitals after the last id; a row opens its detail. */
    @Test
    @SuppressWarnings("unchecked")
    public void hospitalRowsPageOnPullUpAndOpenDetail() throws Exception {
        // The list starts with the first two search hits, as a search would hand them on, together
        // with the keyword.
        Intent intent = new Intent().putParcelableArrayListExtra("hosplist", hospitals("医院", 2)).putExtra("keyword", "医院");
        Activity activity = start(HospitalActivity.class, intent).get();
        PullToRefreshListView results = activity.findViewById(R.id.id_hospital_listview);
        ListView list = results.getRefreshableView();
        // The list's adapter includes a header at position 0, so position 1 is the first hospital
        // and position 2 the second.
        assertEquals("北京海淀人民医院", row(list, 2));
        pullUp(results);
        // Only data rows are counted: the two seeded hospitals plus the two appended by the
        // pull-up.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        assertEquals("上海徐汇儿童医院", row(list, 4));

        // Position 1 is the first hospital, the one whose detail is checked below.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HospitalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("北京东城中心医院", ((Hospital) detail.getParcelableExtra("hospital")).getName());
    }

    /**
     * Job 7 (issue 9, mend 2): name, stars, 更多/收起, photo and comments; a commenter without a head, and
     * (issue 17) one whose head has no extension.
     */
    @Test
    public void hospitalDetailShowsHospitalAndComments() throws Exception {
        // The third entry of the server's users field is edited in place, so its comment gets a
        // head path with no extension.
        JsonObject laochen = ReflectionHelpers.<List<JsonObject>>getField(server, "users").get(2);
        laochen.addProperty("avatar", "user/laochen");
        startSynced();
        Activity activity = start(HospitalDetailActivity.class, new Intent().putExtra("hospital", hospitals("东城", 1).get(0)))
                .get();
        assertEquals("北京东城中心医院", text(activity.findViewById(R.id.tvTop)));
        LinearLayout stars = activity.findViewById(R.id.star_layout);
        // Child indexes start at 0, so these are the fourth and fifth stars.
        assertEquals(5, stars.getChildCount());
        assertEquals(R.drawable.room_select, shadowOf(stars.getChildAt(3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.room_unselect, shadowOf(stars.getChildAt(4).getBackground()).getCreatedFromResId());
        // Opened with only a hospital extra, the screen hides button_layout.
        assertEquals(View.GONE, activity.findViewById(R.id.button_layout).getVisibility());

        // show_more's visibility is left out: Robolectric's text layout never wraps a line.
        TextView desc = activity.findViewById(R.id.desc_value_tv);
        // The toggle switches the description between unlimited lines and five lines, and the
        // label changes with it.
        activity.findViewById(R.id.show_more).performClick();
        assertEquals("收起", text(activity.findViewById(R.id.more_tv)));
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        activity.findViewById(R.id.show_more).performClick();
        assertEquals("更多", text(activity.findViewById(R.id.more_tv)));
        assertEquals(5, desc.getMaxLines());

        // Comments arrive after the page is built, so the test waits for the count header before
        // reading the list.
        waitFor(() -> text(activity.findViewById(R.id.commentNum_tv)).equals("用户点评（3）"));
        ListView comments = activity.findViewById(R.id.comment_lv);
        // getView is called directly, so a row can be read without laying out the list.
        View first = comments.getAdapter().getView(0, null, comments);
        assertEquals("小明", text(first.findViewById(R.id.user_name_tv)));
        ImageView head = first.findViewById(R.id.user_avatar_iv);
        assertEquals(R.drawable.default_head, shadowOf(head.getDrawable()).getCreatedFromResId());
        // The third commenter's head path has no extension but must still load; waitForPicture
        // waits for the given colour in the image.
        waitForPicture(comments.getAdapter().getView(2, null, comments).findViewById(R.id.user_avatar_iv), 0xFF906030);
        laochen.addProperty("avatar", "user/laochen.png");

        // The hospital's own photo loads separately from the comments and is checked last.
        waitForPicture(activity.findViewById(R.id.hospital_iv), 0xFF46AA5A);
    }

    /** Job 7: with a date and time, the call button dials; after the call the dialog books and opens the order. */
    @Test
    public void callThenConfirmBooksAppointment() throws Exception {
        signUp();
        ActivityController<? extends Activity> controller = start(HospitalDetailActivity.class, booking());
        Activity activity = controller.get();
        activity.findViewById(R.id.comment_bt).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65550001", dial.getData().toString());

        // Pausing and resuming around endCall takes the activity through leaving for the dialler
        // and coming back, which brings up the booking dialog.
        controller.pause();
        endCall(activity);
        controller.resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.appointment_dialog), text(dialog.findViewById(R.id.textview_message)));
        // Confirming books the schedule; the order read back must carry MONDAY, slot "2" and
        // hospital 1, the values from booking's extras.
        dialog.findViewById(R.id.button_ok).performClick();
        waitFor(() -> "预约成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OrderDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The user created by signUp has no other appointments, so the first entry is this
        // booking.
        JsonObject order = call("GET", "/appointments", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(MONDAY.toString(), order.get("date").getAsString());
        assertEquals("2", order.get("time").getAsString());
        assertEquals("1", order.getAsJsonObject("hospital").get("id").getAsString());
    }

    /** Job 13: the map is centred on the hospital with a marker; without coordinates a toast and no marker. */
    @Test
    public void hospitalMapCentresOnHospitalOrToasts() throws Exception {
        BaiduMap map = map(hospitals("东城", 1).get(0));
        // Coordinates are compared with a tolerance of 1e-6 because they are doubles.
        assertEquals(39.9288, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(116.4160, map.getMapStatus().target.longitude, 1e-6);
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(map, "overlays")).size());

        // This hospital has no coordinates, so the map keeps no target and gets no overlay.
        map = map(hospitals("徐汇", 1).get(0));
        assertEquals("没有获取到医院经纬度~", ShadowToast.getTextOfLatestToast());
        assertNull(map.getMapStatus().target);
        assertTrue(((List<?>) ReflectionHelpers.getField(map, "overlays")).isEmpty());
    }

    /** Job 7's rule: signed out, the call button opens LoginActivity instead of dialling. */
    @Test
    public void signedOutCallGoesToLogin() throws Exception {
        Activity detail = start(HospitalDetailActivity.class, booking()).get();
        detail.findViewById(R.id.comment_bt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Signed out, the detail screen also finishes itself after opening login.
        assertTrue(detail.isFinishing());
    }

    /** The hospitals the server finds for the query, as IndexFragment's search hands them on. */
    private static ArrayList<Hospital> hospitals(String query, int count) throws Exception {
        // The query is URL-encoded so the Chinese text survives, and count limits the number of
        // hits returned.
        JsonObject reply = call("GET", "/search?q=" + URLEncoder.encode(query, "UTF-8") + "&count=" + count, null);
        return GSON.fromJson(reply.get("data"), new TypeToken<ArrayList<Hospital>>() { }.getType());
    }

    /** The extras of a booking: 张伟's Monday schedule at 东城中心, afternoon. */
    private static Intent booking() throws Exception {
        // Takes the first schedule for doctor 3 on MONDAY; its nested objects become the typed
        // extras.
        JsonObject schedule = call("GET", "/schedules?doctor=3&date=" + MONDAY, null)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        return new Intent().putExtra("doctor", GSON.fromJson(schedule.get("doctor"), Doctor.class))
                .putExtra("hospital", GSON.fromJson(schedule.get("hospital"), Hospital.class))
                .putExtra("department", GSON.fromJson(schedule.get("department"), Department.class))
                .putExtra("scheduleId", schedule.get("id").getAsString())
                .putExtra("date", MONDAY.toString()).putExtra("detailTime", "2");
    }

    private static ActivityController<? extends Activity> start(Class<? extends Activity> screen, Intent extras) {
        // setClass makes the Intent point at the screen while keeping its extras; setup takes the
        // activity through create, start and resume.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view and reads only its name field.
        return text(list.getAdapter().getView(position, null, list).findViewById(R.id.id_hospital_name));
    }

    private static BaiduMap map(Hospital hospital) {
        Activity activity = start(HosLocaActivity.class, new Intent().putExtra("hospital", hospital)).get();
        // getMap returns the map whose status and overlays field the tests inspect.
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }
}
