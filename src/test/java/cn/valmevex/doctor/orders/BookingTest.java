/*
 * Covers booking from end to end. That includes the order tab's doctor list filtered by department
 * and day, the confirm screen with its map and its dial-then-book flow, and the order detail
 * screen. It also covers a refused booking and a signed-out confirm. The helpers doctors, nextDay,
 * litStars and text come from DoctorTest, and call reads the server directly to find schedules and
 * check what was stored. Booking needs signUp first. confirm builds the confirm screen with the
 * extras the detail screen sends, and callThenConfirm ends a call, accepts the dialog that follows
 * and returns whatever opened.
 */
package cn.valmevex.doctor.orders;

import static cn.valmevex.doctor.orders.DoctorTest.doctors;
import static cn.valmevex.doctor.orders.DoctorTest.litStars;
import static cn.valmevex.doctor.orders.DoctorTest.nextDay;
import static cn.valmevex.doctor.orders.DoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.main.ui.MainActivity;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;
import cn.valmevex.doctor.orders.entity.Schedule;
import cn.valmevex.doctor.orders.ui.ConfirmAppointmentActivity;
import cn.valmevex.doctor.orders.ui.DoctorDetailActivity;
import cn.valmevex.doctor.orders.ui.HosLocaActivity;
import cn.valmevex.doctor.orders.ui.HospitalDetailActivity;
import cn.valmevex.doctor.orders.ui.OrderDetailActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BookingTest extends AppTestBase {

    /** Job 27: department from the PopMenu, day from the TimeDialog; /doctors lists that day's doctors; a row opens one. */
    @Test
    public void orderTabListsTheDaysDoctorsOfTheDepartment() throws Exception {
        MainActivity activity = startSynced();
        activity.findViewById(R.id.layout_order_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pull-to-refresh widget wraps the real ListView, and getRefreshableView returns it so
        // the adapter rows can be read.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrListview)).getRefreshableView();

        LocalDate today = LocalDate.now();
        // ISO weekday numbering: 1 is Monday and 7 is Sunday.
        int todayWeekday = today.getDayOfWeek().getValue();
        assertEquals("内科", text(activity, R.id.id_department_choice));
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 1 depends on today's weekday. Monday, Wednesday or Friday (1, 3, 5) give one name;
        // Tuesday, Thursday and the weekend (2, 4, 6, 7) give the other.
        assertEquals(todayWeekday % 2 == 1 && todayWeekday < 6 ? "李明" : "王芳", name(list, 1));

        activity.findViewById(R.id.id_department_choice).performClick();
        // The department chooser is a PopupWindow, so it comes from the application shadow, not
        // from ShadowDialog.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView departments = (ListView) pop.getContentView().findViewById(R.id.id_department_listView);
        assertEquals(3, departments.getAdapter().getCount());
        // Clicking row 1 of the three departments selects the second one. The label changes at
        // once, and the list then reloads.
        departments.performItemClick(null, 1, 1);
        assertEquals("外科", text(activity, R.id.id_department_choice));
        waitFor(() -> list.getAdapter().getCount() > 2);

        activity.findViewById(R.id.id_date_choice).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) time.findViewById(R.id.layout_date_selector)).getChildAt(0)).setValue(1);
        // Wheel value 1 is tomorrow, since value 0 is today. Confirm writes the date into the
        // chooser with the month and day zero-padded.
        time.findViewById(R.id.tv_confirm).performClick();
        LocalDate day = today.plusDays(1);
        assertEquals(String.format("%d年%02d月%02d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth()),
                text(activity, R.id.id_date_choice));
        int weekday = day.getDayOfWeek().getValue();
        // Tomorrow's row 1 is one name on Friday or Sunday (5 or 7) and the other on any other
        // day. A Saturday (6) adds a fourth item to the list.
        String first = weekday == 5 || weekday == 7 ? "陈静" : "张伟";
        waitFor(() -> list.getAdapter().getCount() == (weekday == 6 ? 4 : 3));
        assertEquals(first, name(list, 1));

        // The detail screen gets the clicked doctor, the chosen department and the ISO date from
        // LocalDate.toString.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, ((Doctor) next.getParcelableExtra("doctor")).getName());
        assertEquals("外科", ((Department) next.getParcelableExtra("department")).getName());
        assertEquals(day.toString(), next.getStringExtra("date"));
    }

    /**
     * Job 11 and issue 13's second mend: the slot's details and the map; confirm dials, and after the call
     * the dialog books doctor 21's evening at hospital 102 and opens the order. Issue 17: once the screen
     * is gone, a call brings no dialog.
     */
    @Test
    public void confirmDialsThenBooksAndOpensTheOrder() throws Exception {
        signUp();
        // This is the first Friday, Saturday or Sunday from today (weekday 5, 6 or 7).
        String date = nextDay(5, 6, 7);
        // The screen is driven by the first schedule the server returns for that doctor and date,
        // so the ids in the extras match what the server holds.
        List<Schedule> schedules = new Gson().fromJson(call("GET", "/schedules?doctor=21&date=" + date, null).get("data"),
                new TypeToken<List<Schedule>>() {
                }.getType());
        Schedule schedule = schedules.get(0);
        ActivityController<ConfirmAppointmentActivity> controller = confirm(schedule.getId(), date, schedule.getDoctor(), schedule.getHospital());
        ConfirmAppointmentActivity activity = controller.get();

        assertEquals("陈静", text(activity, R.id.user_name_tv));
        assertEquals("外科", text(activity, R.id.doctor_depart_tv));
        assertEquals("上海浦东仁和医院", text(activity, R.id.doctor_hospital_tv));
        // The time label is the date followed by 晚上, the text for the detailTime "3" that confirm
        // puts.
        assertEquals(date + "晚上", text(activity, R.id.doctor_time_tv));
        assertEquals(4, litStars(activity.findViewById(R.id.star_layout)));
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // The map centre must equal the hospital's coordinates to within 1e-9, and exactly one
        // overlay must be drawn.
        assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(121.5130, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(map, "overlays")).size());

        activity.findViewById(R.id.confirm_bt).performClick();
        // Confirm opens the dialer first with a tel: URI. Booking only starts once the call ends.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000004", dial.getDataString());
        Intent order = callThenConfirm(activity);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order screen gets detailTime "3", which is the same slot code the server stores as
        // time.
        assertEquals("3", order.getStringExtra("detailTime"));
        // The appointment is stored in the background, so the list is polled until it holds one
        // entry.
        waitFor(() -> call("GET", "/appointments", null).getAsJsonArray("data").size() == 1);
        JsonObject held = call("GET", "/appointments", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(date, held.get("date").getAsString());
        assertEquals("3", held.get("time").getAsString());
        assertEquals("上海浦东仁和医院", held.getAsJsonObject("hospital").get("name").getAsString());

        // The count of shown dialogs is taken before teardown. Ending a call after destroy must
        // not raise it.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().stop().destroy();
        endCall(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Job 12: the appointment's date, place and people, and the four taps. */
    @Test
    public void orderDetailShowsTheAppointmentAndOpensItsScreens() throws Exception {
        Doctor doctor = doctors("李明").get(0);
        LocalDate day = LocalDate.now().plusDays(3);
        // The intent uses the first doctor's hospital at index 1, a date three days ahead and
        // evening slot "3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("scheduleId", "1").putExtra("date", day.toString()).putExtra("detailTime", "3")
                .putExtra("doctor", doctor).putExtra("hospital", doctor.getHospitals().get(1))
                .putExtra("department", doctor.getProfessional());
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();

        // The date is shown without padding as year年month月day日, followed by 晚上 for slot 3.
        assertEquals(day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日晚上", text(activity, R.id.order_time_tv));
        assertEquals("上海市浦东新区世纪大道100号", text(activity, R.id.location_tv));
        assertEquals("上海浦东仁和医院", text(activity, R.id.hospital_tv));
        assertEquals("内科", text(activity, R.id.depart_tv));
        assertEquals("李明", text(activity, R.id.doctor_tv));
        // 距离3天 follows from a date exactly three days after today.
        assertEquals("距离3天", text(activity, R.id.time_deadline_tv));

        // These arrays are parallel: each layout tap must start the screen at the same index.
        int[] taps = {R.id.location_layout, R.id.hospital_layout, R.id.doctor_layout};
        Class<?>[] screens = {HosLocaActivity.class, HospitalDetailActivity.class, DoctorDetailActivity.class};
        for (int i = 0; i < taps.length; i++) {
            activity.findViewById(taps[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }

    /** Issue 17: a booking the server refuses (刘洋 has no Saturday) says so and opens no order. */
    @Test
    public void refusedBookingOpensNoOrder() throws Exception {
        signUp();
        Doctor doctor = doctors("刘洋").get(0);
        String date = nextDay(6);
        // The id is the date without dashes followed by -5-103, the same shape as the ids
        // DoctorTest checks. The server refuses this booking.
        ConfirmAppointmentActivity activity = confirm(date.replace("-", "") + "-5-103", date, doctor, doctor.getHospitals().get(0)).get();
        activity.findViewById(R.id.confirm_bt).performClick();
        // The dialer Intent is taken off the queue so that callThenConfirm returns only the screen
        // opened after the server replies.
        shadowOf(activity).getNextStartedActivity();
        assertNull(callThenConfirm(activity));
        assertEquals("预约失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rules: a hospital without coordinates gets a toast and no marker; a doctor without rating lights no
     * star (issue 17); a signed-out confirm goes to login.
     */
    @Test
    public void noCoordinatesToastAndSignedOutConfirmGoesToLogin() throws Exception {
        Doctor doctor = doctors("刘洋").get(0);
        // Clearing star by reflection gives a doctor with no rating without touching the server's
        // data.
        ReflectionHelpers.setField(doctor, "star", null);
        ConfirmAppointmentActivity activity = confirm("1", LocalDate.now().toString(), doctor, doctor.getHospitals().get(0)).get();
        assertEquals(0, litStars(activity.findViewById(R.id.star_layout)));
        assertEquals("没有获取到医院经纬度~", ShadowToast.getTextOfLatestToast());
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // With no coordinates the map status has no target, and no overlay is added.
        assertNull(map.getMapStatus().target);
        assertTrue(((List<?>) ReflectionHelpers.getField(map, "overlays")).isEmpty());

        // No signUp ran, so confirm shows a toast, starts LoginActivity and finishes this screen.
        activity.findViewById(R.id.confirm_bt).performClick();
        assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Ends a call, confirms the dialog that follows and returns the screen opened once the server replied. */
    private static Intent callThenConfirm(ConfirmAppointmentActivity activity) throws Exception {
        endCall(activity);
        // Idling runs whatever ending the call posted, which shows the dialog. Its OK button sends
        // the booking.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The wait ends once the latest toast is no longer the "request sent" text, which means
        // the server has answered.
        waitFor(() -> !"预约请求已经发出！".equals(ShadowToast.getTextOfLatestToast()));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** ConfirmAppointmentActivity with the extras DoctorDetailActivity puts for an evening slot. */
    private static ActivityController<ConfirmAppointmentActivity> confirm(String scheduleId, String date, Doctor doctor, Hospital hospital) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmAppointmentActivity.class)
                .putExtra("scheduleId", scheduleId).putExtra("date", date).putExtra("detailTime", "3")
                .putExtra("doctor", doctor).putExtra("hospital", hospital).putExtra("department", doctor.getProfessional());
        return Robolectric.buildActivity(ConfirmAppointmentActivity.class, intent).setup();
    }

    private static String name(ListView list, int position) {
        // getView with a null convertView inflates and binds a new row, so the name can be read
        // without the list being laid out.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.user_name_tv);
    }
}
