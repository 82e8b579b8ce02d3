/*
 * Opens the room's popups over a plain Robolectric activity, with a StandInServer that the whole
 * class shares. A RoomPopup takes its content from the view attached with attachHost and then
 * shows at a default spot or a gravity. RankPopup and RoomSharePop are shown directly. The main
 * looper is idled before most checks, so that work posted while showing runs before visibility is
 * read.
 */
package com.galmeto.meshow.room.poplayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.R;
import com.galmeto.stubserver.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The room's gift panel, gift receiver list and gift rank popups open over a screen with their content views. */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomPopupsTest {
    /**
     * This server is started once before the class's tests and stopped after all of them, so every
     * test here reads the same start data.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer(AppTestSupport.startData());
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void giftReceiverAndRankPopupsOpen() {
        // The activity's content view is the anchor that every popup in this test is built and
        // shown against.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.findViewById(android.R.id.content);

        RoomPopup gifts = new RoomPopup(anchor);
        gifts.attachHost(new RoomGiftPopup(activity, anchor));
        gifts.showAtDefault();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gifts.isShowing());
        // isShown is true only when the view and each of its ancestors are visible, so this proves
        // the gift scroller is actually on screen.
        assertTrue(gifts.getPopupWindow().getContentView().findViewById(R.id.giftscroller).isShown());

        ArrayList<RoomMember> members = new ArrayList<>(Arrays.asList(new RoomMember(20001, "星河夜话"), new RoomMember(20002, "晚风")));
        RoomPopup receivers = new RoomPopup(anchor);
        receivers.attachHost(new SendToPopLayout(activity, members));
        receivers.showAtDefault();
        assertTrue(receivers.isShowing());
        // There are two members, so the receiver list's adapter holds two rows, one per member.
        assertEquals(2, ((ListView) receivers.getPopupWindow().getContentView().findViewById(R.id.send_list)).getAdapter().getCount());

        RankPopup rank = new RankPopup(activity, null, 20001, anchor, null);
        rank.show();
        // The ids and ranks pair by index: 30001 has rank 2 and 30002 has rank 1.
        rank.updateRank(new ArrayList<>(Arrays.asList(30001L, 30002L)), new ArrayList<>(Arrays.asList(2, 1)));
        assertTrue(rank.isShowing());
        assertEquals(activity.getString(R.string.kk_ranklist_title), ((TextView) rank.getContentView().findViewById(R.id.kk_title_text)).getText().toString());
        // the rows the list shows, in rank order
        shadowOf(Looper.getMainLooper()).idle();
        // collectText appends the text of the list's rows into this builder, so the order of the
        // ids can be compared.
        StringBuilder shown = new StringBuilder();
        AppTestSupport.collectText(rank.getContentView().findViewById(R.id.listview), shown);
        // Rank 1 comes first, so 30002 must be found and must appear before 30001. The collected
        // text is the failure message.
        assertTrue(shown.toString(), shown.indexOf("30002") >= 0 && shown.indexOf("30002") < shown.indexOf("30001"));
    }

    @Test
    public void sharePopOpensWithItsTwoPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.findViewById(android.R.id.content);

        // as the screen capture manager sets up the pop before it shows a capture
        RoomSharePop share = new RoomSharePop(activity, null);
        // resetToDefault is called before showAtBottom, the same order the capture setup uses.
        share.resetToDefault();
        share.showAtBottom(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isShowing());
        // The share pop's ViewPager reports exactly two pages.
        assertEquals(2, ((ViewPager) share.getContentView().findViewById(R.id.viewpage)).getAdapter().getCount());
    }

    @Test
    public void memberCardsWithoutRoomInfoOpenAndTakeTheMoreTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.findViewById(android.R.id.content);

        // an owner's card for a member with medals, given no room info
        RoomMember member = new RoomMember(20001, "星河夜话");
        // An empty medal list, not null, is set on the member.
        member.setMedals(new ArrayList<>());
        RoomPopup card = new RoomPopup(anchor);
        card.attachHost(new RoomMemMenuPop(activity, "星河夜话", 20001, false, member, null, true, false, false));
        card.showAtGravity(Gravity.CENTER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.isShowing());
        // The nine-argument card, with no room info, hides the more button entirely (GONE).
        assertEquals(View.GONE, card.getPopupWindow().getContentView().findViewById(R.id.more_icon).getVisibility());

        // a card from the short constructor shows its more button; a tap on it keeps the card open
        RoomPopup plainCard = new RoomPopup(anchor);
        plainCard.attachHost(new RoomMemMenuPop(activity, "晚风", 20002, false, new RoomMember(20002, "晚风")));
        plainCard.showAtGravity(Gravity.CENTER);
        shadowOf(Looper.getMainLooper()).idle();
        View more = plainCard.getPopupWindow().getContentView().findViewById(R.id.more_icon);
        assertEquals(View.VISIBLE, more.getVisibility());
        // After the click, the looper is idled so that any work the click posted runs before
        // isShowing is checked.
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plainCard.isShowing());
    }
}
