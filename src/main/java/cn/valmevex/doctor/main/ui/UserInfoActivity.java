/*
 * Profile screen showing the signed-in user's avatar, nickname and phone number. initView finds
 * the views, and initData fills them from the application's current user and a cached avatar file,
 * so a current user must be set before this screen opens.
 */
package cn.valmevex.doctor.main.ui;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.main.entity.User;

import java.io.File;

/**
 * 个人信息：头像、昵称、手机号
 */
public class UserInfoActivity extends BaseActivity {
    private TextView titleText;
    private ImageView userHead;
    private TextView nickName;
    private TextView phoneNumber;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_info);
        titleText = (TextView) findViewById(R.id.tvTop);
        userHead = (ImageView) findViewById(R.id.id_user_head);
        nickName = (TextView) findViewById(R.id.id_user_nick_name);
        phoneNumber = (TextView) findViewById(R.id.id_user_phone);
    }

    @Override
    protected void initData() {
        titleText.setText("个人信息");
        titleText.getPaint().setFakeBoldText(true);
        User user = ValmevexApplication.getApplication().getCurrentUser();
        // 与“我的”页相同的本地头像缓存
        File head = new File(FileUtils.path + "user/user_head.png");
        // Without the cached file, the bundled default_head drawable is shown; decodeFile reads
        // the whole file at full size.
        if (head.exists()) {
            userHead.setImageBitmap(BitmapFactory.decodeFile(head.getPath()));
        } else {
            userHead.setImageResource(R.drawable.default_head);
        }
        // Labels are prefixed in Chinese, so a nickname X shows as 昵称：X.
        nickName.setText("昵称：" + user.getNickName());
        phoneNumber.setText("手机号：" + user.getPhoneNumber());
    }

    @Override
    public void onClick(View v) {
    }
}
