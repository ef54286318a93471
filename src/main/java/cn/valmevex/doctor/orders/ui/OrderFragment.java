/*
 * Lists, page by page, the doctors who have a schedule for a chosen department and date.
 * onActivityCreated wires the views, loads the saved departments from the local database into the
 * drop-down menu, selects the first one and calls reload. Choosing another department or date also
 * calls reload, which empties the list and resets the cursor before fetching the first page.
 * Pulling up past the end fetches the next page, with the last doctor's id as cursor. Each reply
 * is appended to doctlist, which the adapter shows and the item click reads.
 */
package cn.valmevex.doctor.orders.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.index.adapter.DoctorListAdapter;
import cn.valmevex.doctor.orders.entity.Department;
import cn.valmevex.doctor.orders.entity.Doctor;
import cn.valmevex.doctor.view.PopMenu;
import cn.valmevex.doctor.view.ProDialog;
import cn.valmevex.doctor.view.TimeDialog;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约：按科室和日期列出有排班的医生
 */
public class OrderFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Context mContext;
    private TextView departmentChoice, dateChoice;
    private PullToRefreshListView pullToRefreshListView;
    private DoctorListAdapter listviewAdapter;
    private PopMenu popMenu;
    private ProDialog proDialog;
    /**
     * This Handler is bound to the looper of the thread that constructs the fragment.
     * refreshComplete posts through it, so the list's refreshing state is cleared in a later turn
     * of that loop rather than from inside the pull-up callback.
     */
    private Handler mHandler = new Handler();
    /**
     * Filled once from the database and shared with popMenu, so a menu position is directly an
     * index into this list.
     */
    private ArrayList<Department> departmentList = new ArrayList<Department>();
    /**
     * This is the same list object the adapter displays, so it must be changed in place (clear,
     * addAll) and never replaced, or the adapter would keep showing the old one.
     */
    private ArrayList<Doctor> doctlist = new ArrayList<Doctor>();
    /**
     * Stays null until the database yields at least one department. getDataFromNet reads it, and
     * is only reached from reload once it is set, or from a pull-up with a non-empty list, which
     * only a request made with a set department can have filled.
     */
    private Department department;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The query date starts as today in yyyy-MM-dd, fixed when the fragment object is created.
     * dateChoice shows the same day in its Chinese display form.
     */
    private String date = format.format(new Date());
    /**
     * An empty cursor means the first page. It is set to the last shown doctor's id before a
     * pull-up fetch, and reload clears it again.
     */
    private String cursor = "";
    /**
     * The page size sent with each request, as text.
     */
    private String count = "10";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(R.layout.activity_doctor_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar sits inside the included layout, so tvTop is looked up within id_include.
        TextView title = (TextView) rootView.findViewById(R.id.id_include).findViewById(R.id.tvTop);
        title.setText("预约");
        title.getPaint().setFakeBoldText(true);
        departmentChoice = (TextView) rootView.findViewById(R.id.id_department_choice);
        dateChoice = (TextView) rootView.findViewById(R.id.id_date_choice);
        departmentChoice.setOnClickListener(this);
        dateChoice.setOnClickListener(this);
        dateChoice.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
        proDialog = new ProDialog(mContext, getString(R.string.request_loading));
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ptrListview);
        // Only pulling from the end is enabled, which is why the pull-down callback below does
        // nothing.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listviewAdapter = new DoctorListAdapter(mContext, doctlist);
        pullToRefreshListView.setAdapter(listviewAdapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头占了第0行
                Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                // With the header in row 0, tapping the first doctor gives position 1 and reads
                // doctlist index 0.
                intent.putExtra("doctor", doctlist.get(position - 1));
                // The current department and query date travel with the doctor; a row can only
                // exist once a request with a non-null department has filled the list.
                intent.putExtra("department", department);
                intent.putExtra("date", date);
                startActivity(intent);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the pull is ended at once, so the list leaves its refreshing
                // state.
                if (!NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    refreshComplete();
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                } else if (!doctlist.isEmpty()) {
                    // 以最后一位医生的id作为下一页的游标
                    cursor = doctlist.get(doctlist.size() - 1).getId();
                    // No progress dialog is shown for a page fetch; the pull indicator stands in
                    // for it until a listener ends it.
                    getDataFromNet();
                } else {
                    // An empty list has no last id to page from, so the pull just ends; only
                    // reload fetches a first page.
                    refreshComplete();
                }
            }
        });
        try {
            // Departments are read from the local database, not fetched here. A DbException or a
            // null result leaves the list empty, and reload then shows the no-department toast.
            List<Department> saved = DbHelper.getDbUtils((short) 1).findAll(Selector.from(Department.class));
            if (saved != null) {
                departmentList.addAll(saved);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The menu is built over departmentList itself, so the click handler below can index that
        // list with the menu position.
        popMenu = new PopMenu(mContext, departmentList);
        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the chosen row and closes the menu before reloading from the first page
                // for the new department.
                popMenu.setSelected(position);
                popMenu.dismiss();
                department = departmentList.get(position);
                departmentChoice.setText(department.getName());
                reload();
            }
        });
        // Defaults to the first saved department. With none, department stays null and no request
        // is ever made.
        if (!departmentList.isEmpty()) {
            department = departmentList.get(0);
            departmentChoice.setText(department.getName());
        }
        reload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_department_choice:
                popMenu.showAsDropDown(departmentChoice);
                break;
            case R.id.id_date_choice:
                // The dialog hands back a display label and a date string; only a date that parses
                // replaces the query date and triggers a reload.
                new TimeDialog(mContext, new TimeDialog.TimeDialogListener() {
                    @Override
                    public void refreshTime(String time, String timestamp) {
                        try {
                            // 弹层给出的是 yyyy-M-d，统一成 yyyy-MM-dd
                            date = format.format(format.parse(timestamp));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // On a parse failure the query date and its label both stay as they
                            // were, and nothing is reloaded.
                            return;
                        }
                        dateChoice.setText(time);
                        reload();
                    }
                }).show();
                break;
        }
    }

    /**
     * 科室或日期变了：从第一页重新加载
     */
    private void reload() {
        // Clearing the list and the cursor first means a failed or skipped request leaves an empty
        // list, never doctors from the previous department or date.
        doctlist.clear();
        cursor = "";
        listviewAdapter.notifyDataSetChanged();
        if (department == null) {
            ToastUtils.show(mContext, "暂无科室信息");
        } else if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
            // Either listener in getDataFromNet closes this dialog, whether the request succeeds
            // or fails.
            proDialog.show();
            getDataFromNet();
        } else {
            ToastUtils.show(mContext, getString(R.string.net_work_err));
        }
    }

    private void refreshComplete() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the Handler's looper thread, after the current callback has returned.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private void getDataFromNet() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both the success and error paths close the dialog and end the pull, because
                // either a reload or a pull-up may have started the request.
                proDialog.dismiss();
                pullToRefreshListView.onRefreshComplete();
                try {
                    // The reply is JSON whose data member holds the doctor array. Gson turns it
                    // into Doctor objects, which are appended so that a later page extends the
                    // current one. A body that is not such JSON is only logged and leaves the list
                    // unchanged.
                    String data = new JSONObject(response).getString("data");
                    List<Doctor> doctors = new Gson().fromJson(data, new TypeToken<List<Doctor>>() {
                    }.getType());
                    doctlist.addAll(doctors);
                    listviewAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                proDialog.dismiss();
                pullToRefreshListView.onRefreshComplete();
            }
        };
        // The query is built from the current department and date, while cursor and count go to
        // RequestUtils separately; a page therefore always belongs to whatever department and date
        // are selected when it is requested.
        RequestUtils.createRequest_GET(mContext, Urls.getMopHostUrl(),
                "/doctors?professional=" + department.getId() + "&date=" + date, true, cursor, count, listener, errorListener);
    }
}
