/*
 * Shows upload progress in a dialog as a bar plus an "n/100" label, and ignores touches outside
 * it.
 */
package cn.valmevex.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valmevex.doctor.R;

/**
 * 上传进度
 */

public class ProgressUpload extends Dialog {

    private Context mContext;
    private ProgressBar progressbar;
    private int progress = 0;
    private TextView id_persent;

    public ProgressUpload(Context context) {
        super(context, R.style.AlertDialogTheme);
        this.mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.upload_progress);
        setCanceledOnTouchOutside(false);
        progressbar = (ProgressBar) findViewById(R.id.my_progress);
        progressbar.setProgress(progress);
        id_persent = (TextView) findViewById(R.id.id_persent);

    }


    public void setProgressBar(int num) {
        // The number travels as the message's what field, so 42 becomes the label "42/100". The
        // bar is set directly, while the label changes only when the handler's thread processes
        // the message.
        mHandler.sendEmptyMessage(num);
        progressbar.setProgress(num);
    }

    public int getProgressBar() {
         return progressbar.getProgress();
    }


    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * dialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            id_persent.setText(msg.what + "/100");
        }

    };

}
