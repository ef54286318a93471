package cn.valmevex.doctor.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.cases.ui.AddCaseActivity;
import cn.valmevex.doctor.cases.ui.CaseDetailActivity;
import cn.valmevex.doctor.cases.ui.MyCaseActivity;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.orders.ui.MyOrderActivity;
import cn.valmevex.doctor.orders.ui.OrderDetailActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RecordsTest extends AppTestBase {

    /** Job 20: the user's appointments, ten a page, the next page on a pull-up; a row opens its detail. */
    @Test
    public void myAppointmentsPageAndOpenTheTappedOne() throws Exception {
        signUp();
        // 2030-01-07 is a Monday: 李明 mornings at hospital 1, 刘洋 all day at hospital 103.
        call("POST", "/appointments", "schedule=20300107-1-1&date=2030-01-07&time=1");
        for (int i = 0; i < 10; i++) {
            call("POST", "/appointments", "schedule=20300107-5-103&date=2030-01-07&time=2");
        }
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.id_my_order_listview);
        waitFor(() -> rows(list).getCount() == 10);
        pullUp(list);
        waitFor(() -> rows(list).getCount() == 11);
        assertEquals("李明", text(list, 0, R.id.id_order_doctor));

        list.getRefreshableView().performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("李明", ((Doctor) next.getParcelableExtra("doctor")).getName());
        assertEquals("1", next.getStringExtra("detailTime"));
    }

    /** Job 21 (issue 9, mend 1): the first row opens the first record; 添加 opens AddCaseActivity. */
    @Test
    public void myRecordsOpenTheTappedRecord() throws Exception {
        signUp();
        String first = call("POST", "/medicalRecords", "hospitalName=甲医院&date=2024-01-02&desc=咳嗽")
                .getAsJsonObject("data").get("id").getAsString();
        call("POST", "/medicalRecords", "hospitalName=乙医院&date=2024-02-03&desc=头痛");
        MyCaseActivity activity = Robolectric.buildActivity(MyCaseActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.id_cases_listview);
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("甲医院", text(list, 0, R.id.id_case_hospital));

        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, next.getStringExtra("caseId"));

        activity.findViewById(R.id.add_btn).performClick();
        assertEquals(AddCaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 22: a record's hospital, date and description, its pictures from the CDN, one dot each, the shown one marked. */
    @Test
    public void recordDetailShowsTheRecordAndMarksTheShownImage() throws Exception {
        startSynced();
        User seedUser = new Gson().fromJson(call("POST", "/auth/local/signin",
                "login=13800000001&password=123456").get("data"), User.class);
        ValmevexApplication.getApplication().setUser(seedUser);
        Intent intent = new Intent().putExtra("caseId", "1");
        CaseDetailActivity activity = Robolectric.buildActivity(CaseDetailActivity.class, intent).setup().get();
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dot_layout);
        waitFor(() -> dots.getChildCount() == 2);

        assertEquals("北京东城中心医院", ((TextView) activity.findViewById(R.id.hospital_name)).getText().toString());
        assertEquals("2024-05-10", ((TextView) activity.findViewById(R.id.date_tv)).getText().toString());
        assertEquals("描述：感冒发烧，开药三天。", ((TextView) activity.findViewById(R.id.desc_tv)).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.img_vp);
        assertEquals(2, pager.getAdapter().getCount());
        waitForPicture((ImageView) pager.getChildAt(0), 0xFFE0D060);
        waitForPicture((ImageView) pager.getChildAt(1), 0xFF6080A0);
        assertEquals(R.drawable.feature_point_cur, dot(dots, 0));
        assertEquals(R.drawable.feature_point, dot(dots, 1));

        pager.setCurrentItem(1);
        assertEquals(R.drawable.feature_point, dot(dots, 0));
        assertEquals(R.drawable.feature_point_cur, dot(dots, 1));
    }

    /** Job 23: empty fields are refused; a full record is posted and lists on the next pull-up. */
    @Test
    public void addedRecordIsPostedAndListed() throws Exception {
        signUp();
        call("POST", "/medicalRecords", "hospitalName=甲医院&date=2024-01-02&desc=咳嗽");
        MyCaseActivity cases = Robolectric.buildActivity(MyCaseActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) cases.findViewById(R.id.id_cases_listview);
        waitFor(() -> rows(list).getCount() == 1);

        AddCaseActivity add = Robolectric.buildActivity(AddCaseActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.id_case_hospital)).setText("北京海淀人民医院");
        add.findViewById(R.id.id_case_save).performClick();
        assertEquals("请填写完整的病历信息", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.id_case_date)).setText("2024-03-04");
        ((EditText) add.findViewById(R.id.id_case_desc)).setText("复查");
        add.findViewById(R.id.id_case_save).performClick();
        waitFor(add::isFinishing);
        JsonArray held = call("GET", "/medicalRecords", null).getAsJsonArray("data");
        assertEquals(2, held.size());
        assertEquals("复查", held.get(1).getAsJsonObject().get("desc").getAsString());

        pullUp(list);
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("北京海淀人民医院", text(list, 1, R.id.id_case_hospital));
        assertEquals("2024-03-04", text(list, 1, R.id.id_case_date));
    }

    private static ListAdapter rows(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static String text(PullToRefreshListView list, int row, int id) {
        View view = rows(list).getView(row, null, list.getRefreshableView());
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int dot(LinearLayout dots, int i) {
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }
}
