package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.enterRoom;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.gift;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.logIn;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.openGiftPanel;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.pkRoom;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ThreeButtonDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The PK score job: in a room whose actor is in a PK the PK view shows the two sides' totals; a gift
 * to the room's actor adds its price to the room's side (on a server of its own: the gift spends the
 * user's money that GiftSendTest counts on).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkScoreTest {
    @BeforeClass
    public static void startServer() throws Exception {
        GiftSendTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        GiftSendTest.stopServer();
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void giftAddsToTheRoomsPkScore() throws Exception {
        logIn(screens);
        MeshowRoomFragment fragment = enterRoom(screens, pkRoom);
        View pkView = fragment.getView().findViewById(R.id.pk_root);
        TextView score = fragment.getView().findViewById(R.id.pk_left_num);
        waitFor(() -> pkView.isShown() && "0".contentEquals(score.getText()));
        PopupWindow panel = openGiftPanel(fragment);
        clickItem(findText(panel.getContentView(), gift.getString("giftName")));
        panel.getContentView().findViewById(R.id.send_gift_btn).performClick();

        String total = CommonUtil.formatNumber(gift.getLong("sendPrice"));
        waitFor(() -> total.contentEquals(score.getText()));
    }

    /** A tap on a side's gift logo asks first whether to send that gift; a touch outside the question closes it, as the PK view asks. */
    @Test
    public void giftQuestionClosesOnATouchOutside() throws Exception {
        logIn(screens);
        MeshowRoomFragment fragment = enterRoom(screens, pkRoom);
        View logo = fragment.getView().findViewById(R.id.pk_left_gift_icon);
        waitFor(logo::isShown);
        logo.performClick();
        Dialog question = waitFor(() -> ShadowDialog.getLatestDialog() instanceof ThreeButtonDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);

        question.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        waitFor(() -> !question.isShowing());
    }

    /** In the PK's contribution ranks a tap on the follow button beside the other side's player follows that player. */
    @Test
    public void rankFollowButtonFollowsThePlayer() throws Exception {
        logIn(screens);
        MeshowRoomFragment fragment = enterRoom(screens, pkRoom);
        View progress = fragment.getView().findViewById(R.id.progress_line);
        waitFor(progress::isShown);
        progress.performClick();
        PopupWindow ranks = waitFor(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing() && shown.getContentView().findViewById(R.id.pk_rank_right) != null ? shown : null;
        });
        View follow = ranks.getContentView().findViewById(R.id.pk_rank_right).findViewById(R.id.pk_rank_follow);
        waitFor(follow::isShown);
        long player = pkRoom.getLong("pkTargetId");
        follow.performClick();
        waitFor(() -> AppSettings.getInstance().isFollowed(player));
    }
}
