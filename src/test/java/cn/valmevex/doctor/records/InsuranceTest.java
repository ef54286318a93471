package cn.valmevex.doctor.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.insurances.entity.MyInsuranceItem;
import cn.valmevex.doctor.insurances.ui.AddInsuranceActivity;
import cn.valmevex.doctor.insurances.ui.AddInsuranceCardActivity;
import cn.valmevex.doctor.insurances.ui.MyInsuranceActivity;
import cn.valmevex.doctor.main.entity.User;
import cn.valmevex.doctor.orders.entity.Insurances;
import cn.valmevex.doctor.orders.entity.Plans;
import cn.valmevex.doctor.orders.ui.PayTypeActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class InsuranceTest extends AppTestBase {

    /** Job 24: 添加 lists the synced companies with their plans; the plan picked is posted and then lists. */
    @Test
    public void pickedPlanIsPostedAndListed() throws Exception {
        startSynced();
        signUp();
        MyInsuranceActivity mine = Robolectric.buildActivity(MyInsuranceActivity.class).setup().get();
        waitFor(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));

        mine.findViewById(R.id.add_bt).performClick();
        Intent request = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(AddInsuranceActivity.class.getName(), request.getComponent().getClassName());
        AddInsuranceActivity add = Robolectric.buildActivity(AddInsuranceActivity.class, request).setup().get();
        GridView plans = plans((ListView) add.findViewById(R.id.id_insure_listview), "康宁保险");
        assertEquals(2, plans.getAdapter().getCount());

        add.findViewById(R.id.id_add_insure_card_none).performClick();
        assertEquals(AddInsuranceCardActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        plans.performItemClick(null, 1, 1);
        assertTrue(add.isFinishing());
        shadowOf(mine).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> call("GET", "/insuranceItems", null).getAsJsonArray("data").size() == 1);
        JsonObject held = call("GET", "/insuranceItems", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("康宁住院险", held.get("name").getAsString());

        MyInsuranceActivity again = Robolectric.buildActivity(MyInsuranceActivity.class).setup().get();
        assertEquals("康宁住院险", firstRow((PullToRefreshListView) again.findViewById(R.id.insurance_lv)));
    }

    /** Issue 17: a pull-up on an empty list asks again and ends, and so does one that fails (expired sign-in). */
    @Test
    public void pullUpEndsOnEmptyListAndOnFailure() throws Exception {
        User user = signUp();
        MyInsuranceActivity mine = Robolectric.buildActivity(MyInsuranceActivity.class).setup().get();
        PullToRefreshListView list = mine.findViewById(R.id.insurance_lv);
        waitFor(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
        for (String token : new String[]{user.getToken(), "expired"}) {
            ReflectionHelpers.setField(user, "token", token);
            list.setRefreshing(false);
            pullUp(list);
            waitFor(() -> !list.isRefreshing());
        }
    }

    /** Job 25: an empty card number is refused; a number is posted and lists as 待关联. */
    @Test
    public void cardNumberIsPostedAndListsUnlinked() throws Exception {
        signUp();
        AddInsuranceCardActivity card = Robolectric.buildActivity(AddInsuranceCardActivity.class).setup().get();
        card.findViewById(R.id.id_card_submit).performClick();
        assertEquals("请输入保险卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(card.isFinishing());

        ((EditText) card.findViewById(R.id.id_card_number)).setText("6222000011112222");
        card.findViewById(R.id.id_card_submit).performClick();
        waitFor(card::isFinishing);
        JsonObject held = call("GET", "/insuranceItems", null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("6222000011112222", held.get("cardNumber").getAsString());

        MyInsuranceActivity mine = Robolectric.buildActivity(MyInsuranceActivity.class).setup().get();
        assertEquals("待关联", firstRow((PullToRefreshListView) mine.findViewById(R.id.insurance_lv)));
    }

    /** Job 26: the cash buttons, a company plan and one of my cards each return their payment. */
    @Test
    public void payTypeReturnsTheChosenPayment() throws Exception {
        startSynced();
        signUp();
        String cardId = call("POST", "/insuranceItems", "cardNumber=6222000033334444")
                .getAsJsonObject("data").get("id").getAsString();

        PayTypeActivity discount = Robolectric.buildActivity(PayTypeActivity.class, new Intent()).setup().get();
        discount.findViewById(R.id.id_zhekou).performClick();
        assertEquals("cash", result(discount).getStringExtra("payment"));
        assertEquals(1, result(discount).getIntExtra("discount", -1));

        PayTypeActivity all = Robolectric.buildActivity(PayTypeActivity.class, new Intent()).setup().get();
        all.findViewById(R.id.id_quanhan).performClick();
        assertEquals("cash", result(all).getStringExtra("payment"));
        assertEquals(0, result(all).getIntExtra("discount", -1));

        PayTypeActivity plan = Robolectric.buildActivity(PayTypeActivity.class, new Intent()).setup().get();
        plans((ListView) plan.findViewById(R.id.id_payListView), "福佑人寿").performItemClick(null, 0, 0);
        assertEquals("card", result(plan).getStringExtra("payment"));
        assertEquals("福佑人寿", ((Insurances) result(plan).getParcelableExtra("company")).getName());
        assertEquals("福佑百万医疗", ((Plans) result(plan).getParcelableExtra("companyPlan")).getName());

        PayTypeActivity card = Robolectric.buildActivity(PayTypeActivity.class, new Intent()).setup().get();
        ListView cards = (ListView) card.findViewById(R.id.id_mypayListView);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        cards.performItemClick(null, 0, 0);
        assertEquals("card", result(card).getStringExtra("payment"));
        assertEquals(cardId, ((MyInsuranceItem) result(card).getParcelableExtra("insuranceItem")).getId());
    }

    /** The plan grid in the company row named so, once the database reads are in. */
    private static GridView plans(ListView companies, String company) throws Exception {
        waitFor(() -> companies.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = companies.getAdapter().getView(i, null, companies);
            if (company.equals(((TextView) row.findViewById(R.id.id_insurance_name)).getText().toString())) {
                return (GridView) row.findViewById(R.id.id_pay_plans);
            }
        }
        throw new AssertionError("no row for " + company);
    }

    private static String firstRow(PullToRefreshListView list) throws Exception {
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
        waitFor(() -> rows.getWrappedAdapter().getCount() == 1);
        View row = rows.getWrappedAdapter().getView(0, null, list.getRefreshableView());
        return ((TextView) row.findViewById(R.id.insurance_value_tv)).getText().toString();
    }

    private static Intent result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
