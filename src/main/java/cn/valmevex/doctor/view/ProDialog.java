/*
 * Shows a modal progress dialog with a fixed message, built once in the constructor; touches
 * outside it do not close it.
 */
package cn.valmevex.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.valmevex.doctor.R;

/**
 * 
 * progress dialog
 */

public class ProDialog extends Dialog {
    private CharSequence mMsg="";
	
	private TextView mTvMessage;

	public ProDialog(Context context, CharSequence message) {
		super(context, R.style.AlertDialogTheme);
        // Stored before init, which copies it into the TextView.
        mMsg=message;
        init();		
	}

	private void init(){
		setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
        mTvMessage=(TextView)findViewById(R.id.tv_message);
        mTvMessage.setText(mMsg);
	}

	

	

}
