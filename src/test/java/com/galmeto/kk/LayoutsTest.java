package com.galmeto.kk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galmeto.stubserver.StandInServer;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every layout of the app inflates through the app's own resources and theme (appcompat's own
 * layouts under the appcompat theme they are made for). A layout naming a view class of the
 * project that is still on the pom's excludes list is let through until that class compiles.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // MeshowApp's start requests go to this server on 127.0.0.1
        server = AppTestSupport.startServer(new JSONObject());
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context appcompat = new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light);
        StringBuilder failures = new StringBuilder();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            Context context = isAppcompatLayout(field.getName()) ? appcompat : activity;
            try {
                // a <merge> layout needs a parent to attach to
                LayoutInflater.from(context).inflate(field.getInt(null), new FrameLayout(context), true);
                inflated++;
            } catch (RuntimeException | LinkageError e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if (!isExcludedClass(cause)) {
                    failures.append(field.getName()).append(": ").append(e).append(" <- ").append(cause).append('\n');
                }
            }
        }
        assertTrue(failures.toString(), failures.length() == 0);
        assertTrue(inflated > 300);
    }

    static boolean isAppcompatLayout(String name) {
        try {
            android.support.v7.appcompat.R.layout.class.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    /** A project class that has its source but was not compiled: one on the excludes list. */
    static boolean isExcludedClass(Throwable cause) {
        return cause instanceof ClassNotFoundException
                && new File("src/main/java/" + cause.getMessage().replace('.', '/') + ".java").exists();
    }
}
