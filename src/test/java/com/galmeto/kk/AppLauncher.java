package com.galmeto.kk;

import static com.galmeto.kk.AppTestSupport.STEP;
import static com.galmeto.kk.AppTestSupport.runFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.main.Loading;
import com.galmeto.kk.main.MainActivity;
import com.galmeto.stubserver.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: `mvn -B test -Dtest=AppLauncher`. Does the host's part and no more: starts the
 * stand-in server with a data file (src/test/resources/stand-in/start-data.json, or the file
 * given by -Dstart.data=FILE) and points the app at it (server.address); Robolectric creates
 * MeshowApp from the manifest; the launcher starts Loading, grants the permissions it asks for,
 * runs the main looper past its timers and follows each activity the app starts itself until the
 * main screen is up. A first-time guest's start ends on the login screen: the launcher then starts
 * the app a second time, as its user would, and Loading hands on to the main screen. Each screen reached is written to target/screens as
 * NAME.txt (its visible text as a view tree) and NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    static final long START_TIMEOUT_MS = 60_000;
    /** Real time the main screen gets for its first requests before it is written. */
    static final long SETTLE_MS = 5_000;

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        String data = System.getProperty("start.data");
        server = AppTestSupport.startServer(data != null ? StandInServer.fromFile(data)
                : StandInServer.fromStream(AppLauncher.class.getResourceAsStream("/stand-in/start-data.json")));
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void start() throws Exception {
        launch(new File("target/screens"));
    }

    /**
     * Starts Loading and follows the activities the app starts until MainActivity is up (starting
     * the app again after a first-time guest's login screen); writes each screen into dir and
     * returns the main screen.
     */
    public static Activity launch(File dir) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Loading.class).setup();
        writeScreen(controller.get(), dir);
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        while (!(controller.get() instanceof MainActivity)) {
            if (controller.get() instanceof UserLogin) {
                // a first-time guest's start ends on the login screen; the user starts the app again
                // (the login screen goes away as the system takes it), and Loading now decides for
                // the main screen
                runFor(STEP.toMillis());
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(Loading.class).setup();
                writeScreen(controller.get(), new File(dir, "second-start"));
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no main screen after " + controller.get().getClass().getSimpleName());
            }
            grantRequestedPermissions(controller.get());
            runFor(STEP.toMillis() / 5);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            if (answerPermissionRequest(controller.get(), next)) {
                continue;
            }
            ActivityController<? extends Activity> previous = controller;
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            // the screen the app finished goes away, as the system would take it
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            }
            writeScreen(controller.get(), dir);
        }
        runFor(SETTLE_MS);
        writeScreen(controller.get(), dir);
        return controller.get();
    }

    /** A request made through Activity.requestPermissions: granted and answered. */
    static void grantRequestedPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || activity.checkSelfPermission(request.requestedPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /** A request made through a fragment (the permission screen intent): granted and answered; false for any other intent. */
    static boolean answerPermissionRequest(Activity activity, Intent intent) {
        if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return false;
        }
        String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        return true;
    }

    /** Writes the activity's visible views as NAME.txt and its drawing as NAME.png. */
    static void writeScreen(Activity activity, File dir) throws IOException {
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), StandardCharsets.UTF_8)) {
            writeTree(root, "", out);
        }
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            DisplayMetrics display = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, display.widthPixels, display.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void writeTree(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeTree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
