/*
 * Offers a wheel of dates from today to the end of next month and reports the picked one to a
 * TimeDialogListener. The constructor calls notifyDay twice to fill timelist with unpadded
 * "year-month-day" strings, then builds the wheel from that list. On confirm the chosen string is
 * parsed and reformatted, and both forms go to the listener.
 */
package cn.valmevex.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.view.time.ArrayWheelAdapter;
import cn.valmevex.doctor.view.time.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间弹层
 */
public class TimeDialog extends Dialog {
    /**
     * 上下文对象
     */
    private Context mContext;

    private DatePicker date;

    /**
     * 保存月份
     */
    private List<String> big_months;
    private List<String> little_months;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private TimeDialogListener timeDialogListener;

    private ArrayList<String> timelist = new ArrayList<String>();

    public TimeDialog(Context context, TimeDialogListener timeDialogListener) {
        super(context);
        this.mContext = context;
        this.timeDialogListener = timeDialogListener;
        // 初始化大小月份集合
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};
        big_months = Arrays.asList(months_big);
        little_months = Arrays.asList(months_little);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so month + 1 is the current month in 1-based form and
        // month + 2 is the next month, which is what notifyDay expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        for (int i = 1; i < 3; i++) {
            // 跨年时月份回到1月，年份加一
            int showYear = year;
            int showMonth = month + i;
            // If Calendar.MONTH is 11, i = 2 gives 13, which wraps to month 1 of the following
            // year.
            if (showMonth > 12) {
                showMonth -= 12;
                showYear++;
            }
            // The current month starts at today's day; the next month starts at day 1.
            if (i > 1) {
                notifyDay(showYear, showMonth, 1);
            } else {
                notifyDay(showYear, showMonth, day);
            }
        }
        create();
    }

    public void create() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_dialog);
        LinearLayout llDateSelector = (LinearLayout) findViewById(R.id.layout_date_selector);
        llDateSelector.setVisibility(View.VISIBLE);
        final WheelView catalogWheel = new WheelView(mContext);
        catalogWheel.setVisibleItems(5);
        catalogWheel.setCyclic(false);
        // The wheel gets an array copy of timelist taken now, and the confirm handler maps the
        // wheel index back into timelist, so both must keep the same order.
        catalogWheel.setAdapter(new ArrayWheelAdapter<String>(timelist.toArray(new String[timelist.size()])));
        llDateSelector.addView(catalogWheel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unpadded entry such as month 3, day 5 is parsed by the yyyy-MM-dd pattern,
                // which accepts single-digit fields, and then shown with two-digit month and day.
                // The raw string goes out as the second argument.
                String time = timelist.get(catalogWheel.getCurrentItem());
                Date dime;
                try {
                    dime = new SimpleDateFormat("yyyy-MM-dd").parse(time);
                    String timess = new SimpleDateFormat("yyyy年MM月dd日").format(dime);
                    timeDialogListener.refreshTime(timess,time);
                    dismiss();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface TimeDialogListener {
        void refreshTime(String time,String timestamp);
    }

    /**
     * Appends one entry per day, from the given day through the month's last day. That is 31 for
     * big_months and 30 for little_months; February gets 29 in leap years (divisible by 4 but not
     * 100, or by 400) and 28 otherwise. A start day past the end of the month adds nothing.
     */
    protected void notifyDay(int year, int month, int day) {
        if (big_months.contains(String.valueOf(month))) {
            for (int j = day; j < 32; j++) {
                timelist.add(year + "-" + month + "-" + j);
            }
        } else if (little_months.contains(String.valueOf(month))) {
            for (int k = day; k < 31; k++) {
                timelist.add(year + "-" + month + "-" + k);
            }
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                for (int k = day; k < 30; k++) {
                    timelist.add(year + "-" + month + "-" + k);
                }
            } else {
                for (int k = day; k < 29; k++) {
                    timelist.add(year + "-" + month + "-" + k);
                }
            }
        }
    }


}
