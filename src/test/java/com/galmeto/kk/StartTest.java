package com.galmeto.kk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kk.main.MainActivity;
import com.galmeto.stubserver.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: from Loading the app reaches its main screen, whose home feed shows the server's rooms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    static final String ROOM_NAME = "晚风电台";

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // the launcher's data file, with its first room renamed: the name can only come from here
        try (InputStream in = StartTest.class.getResourceAsStream("/stand-in/start-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            data.getJSONArray("rooms").getJSONObject(0).put("nickname", ROOM_NAME);
            server = StandInServer.fromStream(new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8)));
        }
        server.start(0);
        System.setProperty("server.address", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("server.address");
        server.stop();
    }

    @Test
    public void mainScreenShowsTheServersRooms() throws Exception {
        Activity screen = AppLauncher.launch(new File("target/screens/start-test"));
        assertTrue(screen instanceof MainActivity);
        StringBuilder text = new StringBuilder();
        collectText(screen.getWindow().getDecorView(), text);
        assertTrue(text.toString(), text.indexOf(ROOM_NAME) >= 0);
    }

    static void collectText(View view, StringBuilder out) {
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
