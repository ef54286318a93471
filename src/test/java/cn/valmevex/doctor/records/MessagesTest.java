package cn.valmevex.doctor.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.R;
import cn.valmevex.doctor.main.ui.NewsActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends AppTestBase {

    /** Job 29: the user's messages, newest first, the latest booking's message included. */
    @Test
    public void messagesShowTheNewestBookingFirst() throws Exception {
        signUp();
        // 2030-01-07 is a Monday: 李明 works the morning at hospital 1 and the afternoon at hospital 102.
        call("POST", "/appointments", "schedule=20300107-1-1&date=2030-01-07&time=1");
        call("POST", "/appointments", "schedule=20300107-1-102&date=2030-01-07&time=2");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.id_news_listview);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
        waitFor(() -> rows.getWrappedAdapter().getCount() == 2);

        View newest = rows.getWrappedAdapter().getView(0, null, list.getRefreshableView());
        assertEquals("预约成功: 李明医生, 2030-01-07 下午, 上海浦东仁和医院",
                ((TextView) newest.findViewById(R.id.id_news_content)).getText().toString());
        assertFalse(((TextView) newest.findViewById(R.id.id_news_date)).getText().toString().isEmpty());
        View older = rows.getWrappedAdapter().getView(1, null, list.getRefreshableView());
        assertEquals("预约成功: 李明医生, 2030-01-07 上午, 北京东城中心医院",
                ((TextView) older.findViewById(R.id.id_news_content)).getText().toString());
    }
}
