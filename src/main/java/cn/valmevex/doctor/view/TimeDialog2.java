/*
 * Builds an untitled dialog from the same layout TimeDialog uses, keeping the order time and
 * listener passed in.
 */
package cn.valmevex.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.valmevex.doctor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 时间弹层
 */
public class TimeDialog2 extends Dialog {
    /**
     * 上下文对象
     */
    private Context mContext;

    private DatePicker date;

    private String orderTime;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private TimeDialogListener timeDialogListener;

    public TimeDialog2(Context context, String orderTime, TimeDialogListener timeDialogListener) {
        super(context);
        this.mContext = context;
        this.orderTime = orderTime;
        this.timeDialogListener = timeDialogListener;
        // The layout is set up in the constructor, so the dialog is ready before any show call.
        create();
    }

    public void create() {
        // Has to run before setContentView; window features cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_dialog);
        TextView view = (TextView) findViewById(R.id.tv_confirm);
    }


    public interface TimeDialogListener {
        /**
         * Same shape as TimeDialog's callback: a display string followed by a timestamp string.
         */
        void refreshTime(String time, String timestamp);
    }

}
