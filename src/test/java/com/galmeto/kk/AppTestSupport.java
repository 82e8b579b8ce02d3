package com.galmeto.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kk.account.AccountManager;
import com.galmeto.kk.account.StartKKLogin;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.account.openplatform.OpenPlatformManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.AppInitializer;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.meshow.AppSettings;
import com.galmeto.statistics.StatManager;
import com.galmeto.statistics.StatisticsDatabase;
import com.galmeto.stubserver.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests that run the app share. The stand-in server: started on a data file and named to
 * the app as server.address. As a rule of a test: the start work that Loading has the app do once
 * its permissions are granted (MeshowApp.initialize) before each test, and after it the screens
 * the test started close as the system would close them, and a user left logged in logs out, so
 * the next tests of the sandbox start with a guest. The waits run the main looper, as the
 * servers answer on other threads.
 */
public class AppTestSupport extends ExternalResource {
    public static final Duration STEP = Duration.ofMillis(100);
    /** How long a wait for the servers' answers lasts at most. */
    public static final long WAIT_MS = 10_000;

    final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        // a new run of the app: no click before it (Robolectric starts the clock again for each
        // test, so an earlier test's last click would lie ahead and refuse this test's taps)
        for (String field : new String[]{"lastClickTime", "lastNotFastClickTime"}) {
            Field lastClick = CommonUtil.class.getDeclaredField(field);
            lastClick.setAccessible(true);
            lastClick.setLong(null, Long.MIN_VALUE / 2);
        }
        // nor an app object of an earlier run: the initializer that remembers how rooms were opened
        // (made once, it kept the first test's application, whose stores held an earlier test's
        // rooms) and the statistics manager (an upload whose answer was posted to an earlier test's
        // looper never ends, and the manager sends nothing while it waits) with its database (an
        // upload sends the hundred oldest records, and earlier tests' records would fill it), and the
        // two keepers of the accounts signed in on the phone (their database, of the first test's
        // application, would gather every test's accounts, and past ten the oldest go)
        forgetInstance(AppInitializer.class);
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).init("kk");
        forgetInstance(StatManager.class);
        forgetInstance(StatisticsDatabase.class);
        forgetInstance(OpenPlatformManager.class);
        forgetInstance(AccountManager.class);
        initializeApp();
    }

    @Override
    protected void after() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        if (!AppSettings.getInstance().isVisitor()) {
            CommonSetting.getInstance().logout();
        }
        // the requests a test left in flight go no further, as when the app exits (MeshowApp.exit):
        // their answers would otherwise land in the next test; one whose answer is being handled
        // goes on all the same (an error's toast is posted to the main looper, where the next
        // test's start would run it), so the test first waits for those on their way to end
        waitForRequests();
        TaskQueue.getInstance().cancelAll();
    }

    /** Waits until TaskQueue holds no request (each leaves it at the end of its run), at most WAIT_MS; the main looper is left as it is. */
    @SuppressWarnings("unchecked")
    public static void waitForRequests() {
        try {
            Field field = TaskQueue.class.getDeclaredField("queues");
            field.setAccessible(true);
            Map<?, ? extends List<?>> queues = (Map<?, ? extends List<?>>) field.get(TaskQueue.getInstance());
            for (long end = System.currentTimeMillis() + WAIT_MS; System.currentTimeMillis() < end; Thread.sleep(10)) {
                synchronized (TaskQueue.getInstance()) {
                    if (queues.values().stream().allMatch(List::isEmpty)) {
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void forgetInstance(Class<?> type) throws ReflectiveOperationException {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the screen the intent names (create, start, resume, visible); it closes after the test. */
    public Activity start(Intent intent) throws Exception {
        return startController(intent).get();
    }

    public ActivityController<? extends Activity> startController(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A screen the test started itself, which closes after the test. */
    public <A extends Activity> ActivityController<A> closeAfterTest(ActivityController<A> controller) {
        started.add(controller);
        return controller;
    }

    /**
     * Closes a room screen the test started itself, as the user leaves the room before entering the
     * next: what the room had on its way ends first, as in the app, where the next room opens only
     * after the main looper has run it (its requests answered, and the socket's messages posted to
     * the main looper, such as the room's mode, delivered to nobody; else they reach the next room,
     * and one naming another kind of room reopens that room as that kind, never connecting it).
     */
    public static void leaveRoom(ActivityController<? extends Activity> room) {
        room.pause().stop().destroy();
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the login screen (where a guest is sent) to the account login screen, with the account and password typed in. */
    public Activity openAccountLogin(String name, String password) throws Exception {
        Activity userLogin = start(new Intent(RuntimeEnvironment.getApplication(), UserLogin.class));
        userLogin.findViewById(R.id.kk_user_login_more_kk).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartKKLogin.class.getName(), next.getComponent().getClassName());
        Activity kkLogin = start(next);
        ((EditText) kkLogin.findViewById(R.id.edit_phone)).setText(name);
        ((EditText) kkLogin.findViewById(R.id.edit_verify_code)).setText(password);
        return kkLogin;
    }

    /** The start work that Loading has the app do once its permissions are granted. */
    public static void initializeApp() {
        ((MeshowApp) RuntimeEnvironment.getApplication()).initialize(RuntimeEnvironment.getApplication());
    }

    /** The launcher's data file, src/test/resources/stand-in/start-data.json. */
    public static JSONObject startData() throws IOException, JSONException {
        try (InputStream in = AppTestSupport.class.getResourceAsStream("/stand-in/start-data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The data's account of that account name. */
    public static JSONObject account(JSONObject data, String name) throws JSONException {
        return account(data.getJSONArray("accounts"), name);
    }

    /** The account of that account name among accounts. */
    public static JSONObject account(JSONArray accounts, String name) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (name.equals(accounts.getJSONObject(i).getString("account"))) {
                return accounts.getJSONObject(i);
            }
        }
        throw new JSONException("no account " + name);
    }

    /** Starts the stand-in server on the data and points the app at it. */
    public static StandInServer startServer(JSONObject data) throws IOException {
        return startServer(StandInServer.fromStream(new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8))));
    }

    public static StandInServer startServer(StandInServer server) throws IOException {
        server.start(0);
        System.setProperty("server.address", server.getAddress());
        return server;
    }

    public static void stopServer(StandInServer server) {
        // requests still on their way would go to the next test class's server
        TaskQueue.getInstance().cancelAll();
        System.clearProperty("server.address");
        server.stop();
    }

    /** The data's account logged in, as the account login screen (StartKKLogin, login type -2) does it. */
    public static void logIn(JSONObject account) throws Exception {
        LoginManager.getInstance().loginWithCredentials(account.getString("account"), account.getString("password"), null, -2);
        waitFor(() -> !AppSettings.getInstance().isVisitor());
        // and the requests the login sets off (the user's sync and refresh) answered: a late answer
        // writes this user's profile over that of a login that follows
        waitForRequests();
    }

    /**
     * Gives the host a device memory of totalMem bytes (Robolectric's reads 0, the lowest device
     * tier, for which the room builds no landscape fragment); 0 puts the host's own back. The app
     * reads the memory once (DeviceInfo) and keeps the tier's figure (AppEnvironment.totalRamGb).
     */
    public static void setDeviceMemory(long totalMem) throws ReflectiveOperationException {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = totalMem;
        shadowOf(manager).setMemoryInfo(memory);
        manager.getMemoryInfo(DeviceInfo.getInstance().memoryInfo);
        Field ramGb = AppEnvironment.class.getDeclaredField("totalRamGb");
        ramGb.setAccessible(true);
        ramGb.setFloat(null, -1);
    }

    /** Runs the main looper until the condition holds, at most WAIT_MS. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", waitUpTo(WAIT_MS, () -> condition.getAsBoolean() ? Boolean.TRUE : null) != null);
    }

    /** Runs the main looper until the supplier gives a value, at most WAIT_MS. */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        T got = waitUpTo(WAIT_MS, value);
        assertTrue("timed out", got != null);
        return got;
    }

    /** Runs the main looper until the supplier gives a value, for about realMillis of real time; null if none came. */
    public static <T> T waitUpTo(long realMillis, Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + realMillis; ; ) {
            T got = value.get();
            if (got != null || System.currentTimeMillis() >= end) {
                return got;
            }
            step();
        }
    }

    /** Idles the main looper in steps of STEP for about realMillis of real time, so that requests answered on other threads reach it. */
    public static void runFor(long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
        Thread.sleep(20);
    }

    /** The room screen's fragment of the type, once it has its view; else null. */
    public static <F extends Fragment> F roomFragment(KKRoomActivity roomScreen, Class<F> type) {
        for (Fragment each : roomScreen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(each) && each.getView() != null) {
                return type.cast(each);
            }
        }
        return null;
    }

    /** Taps the item that shows the view: the view or the nearest parent that listens for clicks. */
    public static void clickItem(View view) {
        View item = view;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** A shown TextView under view whose text is text. */
    public static TextView findText(View view, String text) {
        return findText(view, text, false);
    }

    /** A shown TextView under view whose text is text, or (part) holds it. */
    public static TextView findText(View view, String text, boolean part) {
        if (view instanceof TextView && view.isShown()) {
            String shown = ((TextView) view).getText().toString();
            if (part ? shown.contains(text) : shown.equals(text)) {
                return (TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of every TextView under view, a line each. */
    public static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
