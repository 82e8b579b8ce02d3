package com.galmeto.kk.main.rank;

import static com.galmeto.kk.AppTestSupport.clickItem;
import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.LiveRoomNode;
import com.galmeto.meshow.struct.RoomDetailBean;
import com.galmeto.stubserver.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ranks from the gifts the data's users gave its actors (rankGifts): the hour rank, the star
 * rank by period and the rich rank, each most first, and the week star of each gift, whose
 * detail names who received it this week.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankTest {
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
    public void ranksByTabAndPeriod() throws Exception {
        Activity ranks = screens.start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
        // this hour: the gifts given today
        waitForTopTwo(ranks, "清晨的歌", "橘子汽水");

        tap(ranks, "明星榜");
        waitForTopTwo(ranks, "清晨的歌", "橘子汽水");
        // all time holds the gifts of 40 days ago too
        tap(ranks, "总榜");
        waitForTopThree(ranks, "星河夜话", "清晨的歌", "橘子汽水");

        tap(ranks, "富豪榜");
        waitForTopTwo(ranks, "月光收藏家", "星野旅人");

        // the week star: each gift with the actors who received it this week
        tap(ranks, "周星榜");
        ListView list = ranks.findViewById(R.id.viewpage_list);
        TextView gift = waitFor(() -> {
            // the user scrolls down to the gifts, under the header
            list.setSelection(list.getCount() - 1);
            return findText(list, "星光棒");
        });
        clickItem(gift);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RankGiftDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = screens.start(next);
        // the name follows a space, before the level icon
        assertNotNull(waitFor(() -> findText(detail.findViewById(R.id.rank_list), "橘子汽水", true)));
        assertNull(findText(detail.findViewById(R.id.rank_list), "清晨的歌", true));
    }

    /**
     * The gift rank's list, scrolled on while the first member's avatar is still on its way: the
     * row that showed the first member now shows another, and keeps that member's avatar when
     * the first one's arrives.
     */
    @Test
    public void lateAvatarStaysOffTheRowShowingAnotherMember() throws Exception {
        CountDownLatch firstAvatarSent = new CountDownLatch(1);
        // the avatars' host: member i's avatar is a picture of colour(i); the first one's waits
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            int member = Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("\\D", ""));
            try {
                if (member == 0) {
                    firstAvatarSent.await(AppTestSupport.WAIT_MS, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    picture.setRGB(x, y, colour(member));
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        ExecutorService answering = Executors.newCachedThreadPool();
        host.setExecutor(answering);
        host.start();
        try {
            RoomDetailBean rank = new RoomDetailBean();
            rank.roomName = "星光棒";
            rank.members = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                LiveRoomNode member = new LiveRoomNode();
                member.userId = 30001 + i;
                member.roomName = "送礼人" + i;
                member.avatar = "http://127.0.0.1:" + host.getAddress().getPort() + "/avatar/" + i + ".png";
                rank.members.add(member);
            }
            Activity detail = screens.start(new Intent(RuntimeEnvironment.getApplication(), RankGiftDetailActivity.class)
                    .putExtra("GiftRankInfo", rank));
            ListView list = detail.findViewById(R.id.rank_list);
            View firstRow = waitFor(() -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
            ImageView avatar = firstRow.findViewById(R.id.avatar);
            View item = firstRow.findViewById(R.id.item_bg);
            assertEquals(0, item.getTag(R.string.kk_rank_idx_tag));

            // the user scrolls down until the first member's row is used for another
            int shown = waitFor(() -> {
                list.scrollListBy(list.getHeight() / 2);
                int at = (Integer) item.getTag(R.string.kk_rank_idx_tag);
                return firstRow.getParent() == list && at != 0 ? at : null;
            });
            waitFor(() -> colourOf(avatar) == colour(shown));

            // the first member's avatar arrives; Glide hands it to every request waiting for it at once
            int size = (int) (AppEnvironment.screenDensity * 40.0F);
            AtomicBoolean arrived = new AtomicBoolean();
            Glide.with(RuntimeEnvironment.getApplication()).load(rank.members.get(0).avatar).asBitmap().override(size, size)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            arrived.set(true);
                        }
                    });
            firstAvatarSent.countDown();
            waitFor(arrived::get);
            assertEquals(colour(shown), colourOf(avatar));
        } finally {
            firstAvatarSent.countDown();
            host.stop(0);
            answering.shutdownNow();
        }
    }

    /** A colour of its own for each member, of full or no red, green and blue, which a picture's decoding keeps. */
    static int colour(int member) {
        return new int[]{0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF}[member];
    }

    /** The colour the image view shows at its picture's first pixel, or -1 for a picture that is not a bitmap. */
    static int colourOf(ImageView view) {
        Drawable shown = view.getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) & 0xFFFFFF : -1;
    }

    static void tap(Activity screen, String tab) {
        TextView view = findText(screen.findViewById(R.id.viewpage_list), tab);
        assertNotNull("no tab " + tab, view);
        view.performClick();
    }

    /** The first two shown, and the third place waiting for someone. */
    static void waitForTopTwo(Activity screen, String first, String second) throws InterruptedException {
        waitForTopThree(screen, first, second, RuntimeEnvironment.getApplication().getString(R.string.rank_wait));
    }

    static void waitForTopThree(Activity screen, String first, String second, String third) throws InterruptedException {
        View list = screen.findViewById(R.id.viewpage_list);
        waitFor(() -> first.contentEquals(((TextView) list.findViewById(R.id.rank_1_name)).getText())
                && second.contentEquals(((TextView) list.findViewById(R.id.rank_2_name)).getText())
                && third.contentEquals(((TextView) list.findViewById(R.id.rank_3_name)).getText()));
    }
}
