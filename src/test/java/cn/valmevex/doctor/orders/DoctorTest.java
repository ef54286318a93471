/*
 * Checks the doctor screens against the server's data: the search result list, the detail screen
 * with its day slots, comments and date arrows, and the comment form. Tests fetch doctors through
 * the same /search call the app uses. Each screen is then built with the extras the screen before
 * it would send. Because content loads in the background, checks wait on views. BookingTest also
 * uses the static helpers doctors, nextDay, litStars and text, so a change to them affects both
 * files.
 */
package cn.valmevex.doctor.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.index.ui.SearchDoctorListActivity;
import cn.valmevex.doctor.main.ui.login.LoginActivity;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.entity.Hospital;
import cn.valmevex.doctor.orders.ui.ConfirmAppointmentActivity;
import cn.valmevex.doctor.orders.ui.CreateCommentActivity;
import cn.valmevex.doctor.orders.ui.DoctorDetailActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DoctorTest extends AppTestBase {

    /** Job 8: rows show head (from the CDN), name, first hospital, stars and comment count; a row opens the doctor for today. */
    @Test
    public void doctorRowsOpenTheDoctorForToday() throws Exception {
        startSynced();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDoctorListActivity.class);
        // The list screen is handed the doctors for the search word instead of fetching them
        // itself.
        intent.putParcelableArrayListExtra("doclist", doctors("小儿"));
        SearchDoctorListActivity activity = Robolectric.buildActivity(SearchDoctorListActivity.class, intent).setup().get();

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrListview)).getRefreshableView();
        // Row 1 is built straight from the adapter with no convertView, so it is inflated and
        // bound even though the list was never laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("刘洋", text(row, R.id.user_name_tv));
        assertEquals("上海徐汇儿童医院", text(row, R.id.hospital_name_tv));
        assertEquals(4, litStars(row.findViewById(R.id.star_layout)));
        assertEquals("77", text(row, R.id.comment_num_tv));
        // The avatar loads in the background from the CDN host saved by startSynced, so the test
        // waits for the picture.
        waitForPicture((ImageView) row.findViewById(R.id.user_avatar_iv), 0xFF8050C0);

        // The click passes row 2's view, position and id. The detail screen gets that doctor,
        // their first hospital and today's ISO date.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("赵敏", ((Doctor) next.getParcelableExtra("doctor")).getName());
        assertEquals("上海徐汇儿童医院", ((Hospital) next.getParcelableExtra("hospital")).getName());
        assertEquals(LocalDate.now().toString(), next.getStringExtra("date"));
    }

    /**
     * Job 9 and issue 9's third mend: doctor 1 on a Monday or Wednesday has morning [1] at 东城中心 and
     * [2,3] at 浦东仁和; every slot stays bookable, bound to the schedule that holds it. Heads come from the CDN.
     * Issue 17: on the next day, which has no schedule, every slot shows 无 again.
     */
    @Test
    public void detailShowsDoctorSlotsAndComments() throws Exception {
        startSynced();
        signUp();
        // This is the first Monday or Wednesday from today (weekday 1 or 3).
        String date = nextDay(1, 3);
        DoctorDetailActivity activity = detail(doctors("李明").get(0), date).setup().get();
        // Seeing two comments and the evening slot's 无 hidden means both the comments and the
        // schedule have loaded.
        waitFor(() -> text(activity, R.id.commentNum_tv).equals("用户点评（2）")
                && activity.findViewById(R.id.no_tv3).getVisibility() == View.GONE);

        assertEquals("李明", text(activity, R.id.user_name_tv));
        assertEquals("内科", text(activity, R.id.depart_value_tv));
        assertEquals("十年以上", text(activity, R.id.experience_value_tv));
        assertEquals("特长：高血压、冠心病", text(activity, R.id.special_value_tv));
        assertTrue(text(activity, R.id.desc_value_tv).startsWith("简介：心内科主任医师"));
        assertEquals(4, litStars(activity.findViewById(R.id.star_layout)));
        ListView comments = (ListView) activity.findViewById(R.id.comment_lv);
        assertEquals("小明", text(comments.getAdapter().getView(0, null, comments), R.id.user_name_tv));
        waitForPicture((ImageView) activity.findViewById(R.id.user_avatar_iv), 0xFF3070C0);
        waitForPicture((ImageView) comments.getAdapter().getView(1, null, comments).findViewById(R.id.user_avatar_iv), 0xFF30A0A0);

        int[] slots = {R.id.morning_bt, R.id.afternoon_bt, R.id.evening_bt};
        int[] none = {R.id.no_tv1, R.id.no_tv2, R.id.no_tv3};
        int[] names = {R.id.id_one_down, R.id.id_two_down, R.id.id_three_down};
        String[] hospitals = {"东城中心", "浦东仁和", "浦东仁和"};
        String id = date.replace("-", "");
        // Each id is the date without dashes, then -1-, then a hospital id. The morning slot comes
        // from one schedule, and afternoon and evening from another.
        String[] schedules = {id + "-1-1", id + "-1-102", id + "-1-102"};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, activity.findViewById(none[i]).getVisibility());
            assertEquals(hospitals[i], text(activity, names[i]));
            activity.findViewById(slots[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ConfirmAppointmentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(schedules[i], next.getStringExtra("scheduleId"));
            // detailTime is the slot number: 1, 2 or 3 for morning, afternoon and evening.
            assertEquals(String.valueOf(i + 1), next.getStringExtra("detailTime"));
        }
        // From a Monday or Wednesday the next day is a Tuesday or Thursday. For those days each
        // slot's 无 must show again and its hospital name must hide.
        activity.findViewById(R.id.right_bt).performClick();
        for (int i = 0; i < 3; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int slot = i;
            waitFor(() -> activity.findViewById(none[slot]).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(names[i]).getVisibility());
        }

        activity.findViewById(R.id.comment_bt).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("docId"));
    }

    /**
     * Job 10 and issue 13's third mend: empty text is refused; stars and text are posted, and back on a
     * doctor that already showed a comment, the list is measured again and draws every row.
     */
    @Test
    public void commentIsPostedAndShowsOnTheDoctor() throws Exception {
        signUp();
        Doctor doctor = doctors("陈静").get(0);
        // A comment posted beforehand makes the detail screen draw one row first, so the later
        // reload must measure the list again to fit the new total.
        call("POST", "/doctors/" + doctor.getId() + "/comments", "doctorStar=4&doctorDesc=" + URLEncoder.encode("首诊很细致", "UTF-8"));
        ActivityController<DoctorDetailActivity> detail = detail(doctor, LocalDate.now().toString()).setup();
        waitFor(() -> ((ListView) detail.get().findViewById(R.id.comment_lv)).getChildCount() == 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCommentActivity.class).putExtra("docId", doctor.getId());
        CreateCommentActivity activity = Robolectric.buildActivity(CreateCommentActivity.class, intent).setup().get();
        // Submitting with empty text only shows a toast, and the form stays open.
        activity.findViewById(R.id.id_comment_submit).performClick();
        assertEquals("请输入点评内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) activity.findViewById(R.id.id_comment_star)).setRating(5);
        ((EditText) activity.findViewById(R.id.id_comment_desc)).setText("复查很及时");
        activity.findViewById(R.id.id_comment_submit).performClick();
        // A successful post finishes the form.
        waitFor(activity::isFinishing);

        JsonArray held = call("GET", "/doctors/" + doctor.getId() + "/comments", null).getAsJsonArray("data");
        // The last comment on the server is the one just sent. Its rating is stored as the string
        // "5".
        JsonObject mine = held.get(held.size() - 1).getAsJsonObject();
        assertEquals("复查很及时", mine.get("doctorDesc").getAsString());
        assertEquals("5", mine.get("doctorStar").getAsString());

        // Pausing and resuming reloads the comments. Both the header count and the drawn rows must
        // match the server's total.
        detail.pause().resume();
        DoctorDetailActivity shown = detail.get();
        waitFor(() -> text(shown, R.id.commentNum_tv).equals("用户点评（" + held.size() + "）"));
        ListView comments = (ListView) shown.findViewById(R.id.comment_lv);
        // getChildCount counts only rows that were actually laid out, so equality shows the list
        // grew to hold every comment.
        waitFor(() -> comments.getChildCount() == held.size());
        assertEquals("复查很及时", text(comments.getChildAt(held.size() - 1), R.id.doctorDesc_tv));
    }

    /**
     * Rules: "3.7" draws 3 lit stars of 5; a description of four lines offers 更多; the left arrow stops at
     * today; a signed-out 写点评 opens login.
     */
    @Test
    public void starsTruncateArrowsStopAtTodayAndSignedOutCommentGoesToLogin() throws Exception {
        Doctor doctor = doctors("张伟").get(0);
        // A four-line description overflows the collapsed text, which makes the 更多 view visible.
        ReflectionHelpers.setField(doctor, "desc", "一\n二\n三\n四");
        DoctorDetailActivity activity = detail(doctor, LocalDate.now().toString()).setup().get();
        waitFor(() -> activity.findViewById(R.id.show_more).getVisibility() == View.VISIBLE);
        ViewGroup stars = (ViewGroup) activity.findViewById(R.id.star_layout);
        assertEquals(3, litStars(stars));
        assertEquals(5, stars.getChildCount());

        String today = text(activity, R.id.date_tv);
        // Today is the earliest allowed day, so left shows a toast and leaves the date label
        // unchanged.
        activity.findViewById(R.id.left_bt).performClick();
        assertEquals("请选择今天或者以后的时间！", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(activity, R.id.date_tv));
        activity.findViewById(R.id.right_bt).performClick();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The label contains the next day as a space, then month月day日 without padding.
        assertTrue(text(activity, R.id.date_tv).contains(" " + tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日"));
        // Toasts are cleared so the check below can confirm that moving back to today shows none.
        ShadowToast.reset();
        activity.findViewById(R.id.left_bt).performClick();
        assertEquals(today, text(activity, R.id.date_tv));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.comment_bt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        settle();
    }

    /** The doctors /search gives for the word, as IndexFragment parses them. */
    static ArrayList<Doctor> doctors(String word) throws Exception {
        // The word is URL-encoded as UTF-8 before it goes into the query string. The TypeToken
        // makes Gson build Doctor objects rather than maps.
        JsonElement data = call("GET", "/search?q=" + URLEncoder.encode(word, "UTF-8"), null).get("data");
        return new Gson().fromJson(data, new TypeToken<ArrayList<Doctor>>() {
        }.getType());
    }

    /** The first day from today whose weekday (1 = Monday) is one of those given. */
    static String nextDay(int... weekdays) {
        // Callers must pass at least one weekday from 1 to 7, because the loop ends only by
        // returning. From a Tuesday, nextDay(1, 3) returns the next day, a Wednesday.
        for (LocalDate day = LocalDate.now(); ; day = day.plusDays(1)) {
            for (int weekday : weekdays) {
                if (day.getDayOfWeek().getValue() == weekday) {
                    return day.toString();
                }
            }
        }
    }

    /** Counts the filled stars of a star row. */
    static int litStars(View layout) {
        int lit = 0;
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            // A star counts as lit only when its background was inflated from room_select.
            lit += shadowOf(((ViewGroup) layout).getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.room_select ? 1 : 0;
        }
        return lit;
    }

    /**
     * Both overloads read a TextView's text by id, one from a whole activity and one from a single
     * row view.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** DoctorDetailActivity with the extras SearchDoctorListActivity puts. */
    private static ActivityController<DoctorDetailActivity> detail(Doctor doctor, String date) {
        // The doctor's first hospital is passed, just as the list screen does for a tapped row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class)
                .putExtra("date", date).putExtra("doctor", doctor)
                .putExtra("hospital", doctor.getHospitals().get(0)).putExtra("department", doctor.getProfessional());
        // The controller is returned before setup() so callers can run it and keep the controller
        // for pause and resume.
        return Robolectric.buildActivity(DoctorDetailActivity.class, intent);
    }
}
