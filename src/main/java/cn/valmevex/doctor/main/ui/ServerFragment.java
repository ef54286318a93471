/*
 * Service tab that lists department names read from the local database. onCreateView only inflates
 * the layout. onActivityCreated then sets the title, loads every stored Department through
 * DbHelper, copies their names into departmentNames and hands that list to a ServeressAdapter.
 */
package cn.valmevex.doctor.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.utils.DbHelper;
import cn.valmevex.doctor.main.ui.adapter.ServeressAdapter;
import cn.valmevex.doctor.orders.entity.Department;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务：本地保存的科室列表
 */
public class ServerFragment extends Fragment {
    private View rootView;
    private List<String> departmentNames = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_server, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView title = (TextView) rootView.findViewById(R.id.tvTop);
        title.setText("服务");
        title.getPaint().setFakeBoldText(true);
        try {
            // The query runs on the calling thread before the list is set up.
            List<Department> departments = DbHelper.getDbUtils((short) 1).findAll(Selector.from(Department.class));
            // A null result, like a DbException, leaves the name list as it was, so the screen
            // shows no new rows instead of failing.
            if (departments != null) {
                for (Department department : departments) {
                    // Names are appended in the order findAll returns them, and the field is not
                    // cleared first.
                    departmentNames.add(department.getName());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        ListView listView = (ListView) rootView.findViewById(R.id.id_server_listview);
        listView.setAdapter(new ServeressAdapter(getActivity(), departmentNames));
    }
}
