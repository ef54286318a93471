/*
 * A dialog without a title bar that shows a title, a message, an OK button and an optional cancel
 * button. The constructor inflates the layout, fills in the title and attaches the listeners in
 * one step, so setMsg can be called at any time after construction and before or after show.
 */
package cn.valmevex.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.valmevex.doctor.R;

/**
 * 消息提示 dialog
 * The OK button runs the first listener; the cancel button shows only when showCancel is true and
 * runs the second listener.
 */
public class MessageDialog extends Dialog {
    private TextView messageView;

    public MessageDialog(Context context, String title, boolean showCancel,
                         View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context, R.style.AlertDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_logout_dialog2);
        ((TextView) findViewById(R.id.textview_title)).setText(title);
        messageView = (TextView) findViewById(R.id.textview_message);
        // The OK button never closes the dialog by itself; okListener must dismiss it if that is
        // wanted.
        findViewById(R.id.button_ok).setOnClickListener(okListener);
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        // A true showCancel with a null listener also hides the button, so a visible cancel button
        // always has a listener.
        if (showCancel && cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void setMsg(String msg) {
        messageView.setText(msg);
    }
}
