package com.galmeto.kk.news;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowReq;
import com.galmeto.meshow.room.struct.NewsUserInfo;
import com.galmeto.stubserver.StandInServer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The notices list (MessageNotification, system notices): a user who was followed sees the
 * server's notice of it, unread the first time the list opens and read the next time. A comment's
 * row shows its user and stays unread until tapped. A notice's picture offers the login to a guest.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticesTest {
    static StandInServer server;
    static JSONArray accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        accounts = data.getJSONArray("accounts");
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void aFollowIsListedAsANoticeReadOnce() throws Exception {
        JSONObject user = accounts.getJSONObject(0);
        JSONObject fan = AppTestSupport.account(accounts, "juzi02");
        AppTestSupport.logIn(fan);
        AtomicBoolean followed = new AtomicBoolean();
        TaskQueue.getInstance().add(new FollowReq(RuntimeEnvironment.getApplication(), user.getLong("userId"), 0,
                result -> followed.set(result.getCode() == 0)));
        waitFor(followed::get);
        CommonSetting.getInstance().logout();
        AppTestSupport.logIn(user);

        View row = openNotices();
        assertEquals("新粉丝", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_readflag).getVisibility());
        // opened again, the notice has been read
        assertEquals(View.INVISIBLE, openNotices().findViewById(R.id.news_readflag).getVisibility());
    }

    @Test
    public void aCommentShowsItsUserUnreadUntilTapped() throws Exception {
        Activity comments = screens.start(new Intent(RuntimeEnvironment.getApplication(), MessageNotification.class).putExtra("msgType", 3));
        NewsUserInfo user = new NewsUserInfo();
        user.nickname = "橘子汽水";
        user.info = "评论了你的动态";
        user.time = System.currentTimeMillis();
        user.unread = 1;
        NewsUserAdapter adapter = new NewsUserAdapter(comments, 3);
        adapter.setItems(Collections.singletonList(new NewsItem<>(user, 0)), LoadMoreAdapter.maxValue);
        ListView list = comments.findViewById(R.id.list);

        // the first row: no recycled view is handed in
        View row = adapter.getView(0, null, list);
        assertEquals("橘子汽水 评论了你的动态", ((TextView) row.findViewById(R.id.news_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_readflag).getVisibility());
        // tapped, the comment is read, and the row shown again in the same view says so
        row.findViewById(R.id.news_user_item_root).performClick();
        assertEquals(View.INVISIBLE, adapter.getView(0, row, list).findViewById(R.id.news_readflag).getVisibility());
    }

    @Test
    public void aNoticePictureOpensTheLoginForAGuestOnly() throws Exception {
        Activity picture = screens.start(new Intent(RuntimeEnvironment.getApplication(), DetailImageShow.class).putExtra("url", "/20001.jpg"));
        picture.findViewById(R.id.right_bt).performClick();
        assertEquals("com.galmeto.kk.account.UserLogin", shadowOf(picture).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.logIn(accounts.getJSONObject(0));
        picture.findViewById(R.id.right_bt).performClick();
        assertNull(shadowOf(picture).getNextStartedActivity());
    }

    /** The system notices list, once it shows the fan's notice; its row. */
    View openNotices() throws Exception {
        Activity notices = screens.start(new Intent(RuntimeEnvironment.getApplication(), MessageNotification.class).putExtra("msgType", 4));
        View list = notices.findViewById(R.id.list);
        TextView text = waitFor(() -> findText(list, "橘子汽水 关注了你"));
        return (View) text.getParent();
    }
}
