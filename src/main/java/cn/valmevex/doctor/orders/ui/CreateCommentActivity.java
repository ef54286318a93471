/*
 * Lets the user rate a doctor and write a comment on them. initView inflates the layout and routes
 * the submit button's clicks here; it must run before initData, which writes to titleView.
 * initData takes the doctor id from the launching Intent's docId extra. onClick builds the form
 * and passes it to submitAndFinish, with the path built from that id.
 */
package cn.valmevex.doctor.orders.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 写点评：星级和内容，提交后回到医生详情（其 onResume 重新加载点评）
 */
public class CreateCommentActivity extends BaseActivity {
    private TextView titleView;
    private RatingBar starBar;
    private EditText descEdit;
    private String docId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_comment);
        titleView = (TextView) findViewById(R.id.tvTop);
        starBar = (RatingBar) findViewById(R.id.id_comment_star);
        descEdit = (EditText) findViewById(R.id.id_comment_desc);
        // Only the submit button uses this activity as its click listener, so onClick does not
        // check which view was pressed.
        findViewById(R.id.id_comment_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("写点评");
        titleView.getPaint().setFakeBoldText(true);
        docId = getIntent().getStringExtra("docId");
    }

    @Override
    public void onClick(View v) {
        String desc = descEdit.getText().toString();
        // An empty comment is refused with a toast and nothing is sent; the star rating alone is
        // never submitted.
        if (TextUtils.isEmpty(desc)) {
            ToastUtils.show(context, "请输入点评内容");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // The cast drops the fraction, so a rating of 3.5 is sent as "3".
            params.put("doctorStar", String.valueOf((int) starBar.getRating()));
            params.put("doctorDesc", desc);
            submitAndFinish("/doctors/" + docId + "/comments", params, "点评提交失败");
        }
    }
}
