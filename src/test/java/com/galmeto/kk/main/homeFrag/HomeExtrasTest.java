package com.galmeto.kk.main.homeFrag;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.OnLiveRoomActivity;
import com.galmeto.kk.payee.iamactor.IamActorActivity;
import com.galmeto.kk.widget.StoryGuideDialog;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowReq;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The home page's extras for a signed-in user: the story guide of the actor the user is bound to,
 * the followed actors on live in the "my actors" panel, the start-live button; and for a first-time
 * guest the recommend card.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest and ScreensTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeExtrasTest {
    static StandInServer server;
    static JSONObject liveBound;
    static JSONObject offlineBound;
    static final String LONG_RANK_NAME = "星河漫游者的深夜长谈电台与晚风故事会";

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        // the data's account bound to a live actor's story, and one bound to an offline actor (20005)
        // its live-apply record: passed (status 1)
        liveBound = data.getJSONArray("accounts").getJSONObject(0).put("storyActorId", 20001)
                .put("userRecord", new JSONObject().put("status", 1));
        offlineBound = new JSONObject(liveBound.toString()).put("account", "wanxing12").put("phoneNum", "13800000012")
                .put("userId", 30012).put("nickname", "晚星").put("storyActorId", 20005);
        offlineBound.remove("userRecord");
        data.getJSONArray("accounts").put(offlineBound);
        // rooms enough for the home list to scroll past a screen
        for (int i = 0; i < 40; i++) {
            data.getJSONArray("rooms").put(new JSONObject(data.getJSONArray("rooms").getJSONObject(3).toString())
                    .put("roomId", 21000 + i).put("userId", 21000 + i).put("nickname", "房间" + i));
        }
        // the hour rank's first room, named too long for the rank row (no city: in no other list)
        JSONArray rooms = new JSONArray().put(new JSONObject(data.getJSONArray("rooms").getJSONObject(2).toString())
                .put("roomId", 20099).put("userId", 20099).put("nickname", LONG_RANK_NAME).put("city", "")
                .put("channels", new JSONArray().put(12)));
        for (int i = 0; i < data.getJSONArray("rooms").length(); i++) {
            rooms.put(data.getJSONArray("rooms").get(i));
        }
        data.put("rooms", rooms);
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    private StoryGuideDialog storyGuide() throws InterruptedException {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof StoryGuideDialog && dialog.isShowing() ? (StoryGuideDialog) dialog : null;
        });
    }

    @Test
    public void storyGuideOpensTheLiveActorsRoom() throws Exception {
        AppTestSupport.logIn(liveBound);
        screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        storyGuide().findViewById(R.id.btn_ok).performClick();
        started(KKRoomActivity.class);
    }

    @Test
    public void storyGuideFollowsTheOfflineActor() throws Exception {
        AppTestSupport.logIn(offlineBound);
        screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        StoryGuideDialog guide = storyGuide();
        guide.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !guide.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kk_follow_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myActorsPanelShowsTheFollowedActorsOnLive() throws Exception {
        AppTestSupport.logIn(liveBound);
        // 20002 is live, 20005 is not
        AtomicInteger followed = new AtomicInteger();
        for (long actorId : new long[]{20002, 20005}) {
            TaskQueue.getInstance().add(new FollowReq(RuntimeEnvironment.getApplication(), actorId, 0L, result -> followed.incrementAndGet()));
        }
        waitFor(() -> followed.get() == 2);
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> main.findViewById(R.id.home_my_actors).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.home_my_recommend).getVisibility());
        // the panel opens the list of the followed actors on live
        main.findViewById(R.id.home_my_actors).performClick();
        Activity onLive = screens.start(started(OnLiveRoomActivity.class));
        View shown = onLive.getWindow().getDecorView();
        waitFor(() -> findText(shown, "橘子汽水") != null);
        assertTrue(findText(shown, "午夜书房") == null);
    }

    @Test
    public void myActorsPageOpenedOfflineOffersARetry() throws Exception {
        AppTestSupport.logIn(liveBound);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity onLive = screens.start(new Intent(RuntimeEnvironment.getApplication(), OnLiveRoomActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // the list's page shows the retry in place of the loading animation
        assertTrue(retryShown(onLive.getWindow().getDecorView()));
    }

    @Test
    public void startLiveOpensTheActorPageForAPassedApplication() throws Exception {
        AppTestSupport.logIn(liveBound);
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // the bound-phone check reads the profile that the start's own-info request saves; and the
        // start's own apply-state request is answered (a tap while it is on its way is dropped by
        // the queue as the same request)
        waitFor(() -> !TextUtils.isEmpty(CommonSetting.getInstance().getSignature())
                && LiveApplyHelper.getInstance().applyState == 1);
        main.findViewById(R.id.actor_start).performClick();
        started(IamActorActivity.class);
    }

    /** The hour rank's first room, named too long for the rank row, scrolls along it from its first showing. */
    @Test
    public void longFirstHourRankNameScrolls() throws Exception {
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TextView first = waitFor(() -> findText(main.getWindow().getDecorView(), LONG_RANK_NAME, true));
        // the row as drawn, until it turns to the next room
        View row = (View) first.getParent();
        waitFor(() -> {
            row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
            return first.getScrollX() != 0 || first.getTranslationY() != 0;
        });
        assertNotEquals(0, first.getScrollX());
    }

    /** The next screen of that class the app started, once it has (other screens started before it are passed over). */
    private static Intent started(Class<?> screen) throws InterruptedException {
        return waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    return next;
                }
            }
            return null;
        });
    }

    /** Whether a retry of a progress view under view is up (the pager's other pages hold one each). */
    private static boolean retryShown(View view) {
        if (view.getId() == R.id.loading_retry && view.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (retryShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger drag up the list by about a third of its height. */
    private static void drag(View list) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() / 15f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y - list.getHeight() / 3f, 0));
    }

    /**
     * The shown list that holds the most rows under view, once one has any (the pager keeps the
     * tabs beside the current one shown, and the city tab's short list may fill first).
     */
    private static AbsListView shownList(View view) {
        AbsListView most = null;
        if (view instanceof AbsListView && view.isShown() && ((AbsListView) view).getCount() > 0) {
            most = (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null && (most == null || found.getCount() > most.getCount())) {
                    most = found;
                }
            }
        }
        return most;
    }

    @Test
    public void firstTimeGuestSeesTheRecommendCard() throws Exception {
        // a first-time guest has picked no area; the app's settings object outlives Robolectric's
        // storage of each test, and holds the area an earlier test's user picked
        Field prefs = AppSettings.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(AppSettings.getInstance())).edit().remove("saved_area").commit();
        Activity main = screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View card = main.findViewById(R.id.home_my_recommend);
        // the card is asked for once the user has scrolled the room list past a screen
        waitFor(() -> {
            AbsListView rooms = shownList(main.getWindow().getDecorView());
            if (rooms != null) {
                drag(rooms);
            }
            return card.isShown();
        });
        // the first of the nearby rooms the server recommends
        assertTrue(findText(card, "星河夜话") != null);
    }
}
