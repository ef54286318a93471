/*
 * Shows the insurance companies and plans stored in the local database so the user can pick one,
 * and returns the pick to the calling activity. Two background tasks read the Insurances and Plans
 * tables and fill, in place, the two lists that the adapter was given. A pick from the adapter's
 * callback is put into the result intent, and the activity then closes. The "none" view opens the
 * screen for adding an insurance card instead. initView must have run before initData, because
 * initData uses the views it looks up.
 */
package cn.valmevex.doctor.insurances.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.insurances.adapter.InsureAdapter;
import cn.valmevex.doctor.orders.entity.Insurances;
import cn.valmevex.doctor.orders.entity.Plans;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class AddInsuranceActivity extends BaseActivity {

    private Context mContext;
    private TextView titleView;

    private InsureAdapter insureAdapter;

    private ListView listView;
    private ArrayList<Insurances> insurancesList = new ArrayList<Insurances>();
    private ArrayList<Plans> planList = new ArrayList<Plans>();

    private TextView noneView;


    @Override
    protected void initView() {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_insurance);
        mContext = this;
        titleView = (TextView) findViewById(R.id.tvTop);
        listView = (ListView) findViewById(R.id.id_insure_listview);
        noneView = (TextView) findViewById(R.id.id_add_insure_card_none);
    }

    @Override
    protected void initData() {
        titleView.setText("添加保险");
        TextPaint paint = titleView.getPaint();
        paint.setFakeBoldText(true);
        // Both loads run in the background and deliver results on the main thread, so if initData
        // runs on that thread, the adapter below is assigned before either result arrives.
        getPlanData(getBuilder());
        getDataFromDatabase(getBuilder());
        // The adapter holds these same list objects, which is why the tasks refill them with clear
        // and addAll and never replace them.
        insureAdapter = new InsureAdapter(mContext, insurancesList, planList, new InsureAdapter.AddInsureListener() {
            @Override
            public void addInsure(Insurances ins, Plans p) {
                // The keys "company" and "companyPlan" are the ones MyInsuranceActivity reads back
                // with getParcelableExtra, so both entities must stay Parcelable.
                Intent comIntent = new Intent();
                comIntent.putExtra("company", ins);
                comIntent.putExtra("companyPlan",p);
                setResult(RESULT_OK, comIntent);
                finish();
            }
        });
        listView.setAdapter(insureAdapter);
        noneView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_add_insure_card_none:
                Intent intent = new Intent(mContext, AddInsuranceCardActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The expression comes from an empty StringBuilder. Whether a task then filters depends only
     * on whether this builder's text is exactly one space.
     */
    private WhereBuilder getBuilder() {
        WhereBuilder builder = WhereBuilder.b();
        StringBuilder sb = new StringBuilder();
        builder.expr(sb.toString());
        return builder;
    }

    private void getDataFromDatabase(final WhereBuilder builder) {
        new AsyncTask<Void, Void, List<Insurances>>() {
            @Override
            protected List<Insurances> doInBackground(Void... params) {
                List<Insurances> result = null;
                Selector selector;
                // A where clause is added only for a non-null builder whose text is not a single
                // space; otherwise every row is read, starting at offset 0 and ordered by id.
                if (builder != null && !" ".equals(builder.toString())) {
                    selector = Selector.from(Insurances.class).where(builder).offset(0).orderBy("id", false);
                } else {
                    selector = Selector.from(Insurances.class).offset(0).orderBy("id", false);
                }
                try {
                    // A DbException is printed and swallowed, which leaves result null;
                    // onPostExecute treats null the same as an empty table.
                    result = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Insurances> result) {
                // Only a non-empty result replaces the list. An empty or failed read keeps
                // whatever was shown before and only logs.
                if (result != null && result.size() > 0) {
                    insurancesList.clear();
                    insurancesList.addAll(result);
                    insureAdapter.notifyDataSetChanged();
                } else {
                    Log.v("获取保险：", "空");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    private WhereBuilder getPlanBuilder() {
        WhereBuilder builder = WhereBuilder.b();
        StringBuilder sb = new StringBuilder();
        builder.expr(sb.toString());
        return builder;
    }

    private void getPlanData(final WhereBuilder builder) {
        new AsyncTask<Void, Void, List<Plans>>() {
            @Override
            protected List<Plans> doInBackground(Void... params) {
                List<Plans> result = null;
                Selector selector;
                if (builder != null && !" ".equals(builder.toString())) {
                    selector = Selector.from(Plans.class).where(builder).offset(0).orderBy("id", false);
                } else {
                    selector = Selector.from(Plans.class).offset(0).orderBy("id", false);
                }
                try {
                    result = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Plans> result) {
                // This task does not notify the adapter. New plans reach the screen only when the
                // adapter next redraws, for example after the insurances task calls
                // notifyDataSetChanged.
                if (result != null && result.size() > 0) {
                    planList.clear();
                    planList.addAll(result);
                } else {
                    Log.v("获取保险：", "空");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

}
