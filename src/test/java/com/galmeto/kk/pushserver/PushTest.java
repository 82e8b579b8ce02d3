package com.galmeto.kk.pushserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.kk.main.TransActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.stubserver.StandInServer;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pushes, handed to the app's push service (GexinReceiver) as the push SDK hands them: a room's
 * "playing" push shows its notification, and a tap opens the room (through Loading and the main
 * screen when the app isn't running); a private message ("immsg") shows its sender and text, and
 * a tap opens the chat with its sender; a background push opens its room without a notification.
 * The job the system runs for the app starts the app's push service.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startServer(AppTestSupport.startData());
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    /** The app's start work before each test; after it the screens close as the system would close them. */
    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void playingPushOpensItsRoomFromTheStart() throws Exception {
        push("{\"type\":\"playing\",\"roomId\":20001,\"roomSource\":8,\"title\":\"开播提醒\",\"content\":\"星河夜话开播了\"}");
        Notification notification = onlyNotification();
        assertEquals("开播提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("星河夜话开播了", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the app isn't running: the tap starts it with the push, and Loading hands the push on to the main screen
        Intent loading = startedBy(tap(notification));
        assertEquals(Loading.class.getName(), loading.getComponent().getClassName());
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(loading.getExtras());
        Intent room = startedBy(main);
        assertEquals(KKRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20001, room.getLongExtra("roomId", -1));
    }

    @Test
    public void privateMessagePushShowsItsTextAndOpensTheChat() throws Exception {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // a push with no type shows nothing
        push("{}");
        assertTrue(notifications().isEmpty());
        push("{\"type\":\"immsg\",\"messageTitle\":\"新私信\",\"messageContent\":\"今晚一起听歌吗\",\"senderId\":30001,\"j\":30001,\"senderName\":\"星野旅人\"}");
        Notification notification = onlyNotification();
        assertEquals("新私信", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("星野旅人:今晚一起听歌吗", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent chat = startedBy(tap(notification));
        assertEquals(MeshowIMDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bang_30001", chat.getStringExtra("identify"));
    }

    @Test
    public void topicPushKeepsTheDynamicPushOfTheSameId() throws Exception {
        push("{\"type\":\"dynamic\",\"dynamicId\":7,\"title\":\"动态\",\"content\":\"你关注的人发了新动态\"}");
        push("{\"type\":\"topic\",\"topicId\":7,\"title\":\"话题\",\"content\":\"你参与的话题有新回复\"}");
        List<String> shown = notifications().stream()
                .map(notification -> notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
                .sorted().collect(Collectors.toList());
        assertEquals(List.of("你关注的人发了新动态", "你参与的话题有新回复"), shown);
    }

    @Test
    public void backgroundPushOpensItsRoomWithoutNotification() throws Exception {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        push("{\"type\":\"playing\",\"roomId\":20002,\"isBackground\":true}");
        Intent room = AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(KKRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(20002, room.getLongExtra("roomId", -1));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void scheduledJobStartsThePushService() {
        // the system runs the app's job: it starts the app's push service, the one the manifest declares
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        job.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
    }

    /** The payload handed to the app's push service, as the push SDK hands a transmitted message. */
    static void push(String payload) {
        GexinReceiver service = Robolectric.buildService(GexinReceiver.class).create().get();
        GTTransmitMessage message = new GTTransmitMessage();
        message.setPayload(payload.getBytes(StandardCharsets.UTF_8));
        service.onReceiveMessageData(service, message);
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static Notification onlyNotification() {
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** The screen the notification's tap starts. */
    static Intent tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TransActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the screen and answers the app's screen it starts (past the system's permission requests). */
    Intent startedBy(Intent intent) throws Exception {
        screens.start(intent);
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no screen started", next);
        } while (next.getComponent() == null);
        return next;
    }
}
