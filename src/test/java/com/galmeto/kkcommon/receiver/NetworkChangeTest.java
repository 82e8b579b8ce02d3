package com.galmeto.kkcommon.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.stubserver.StandInServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A network change, as the system broadcasts it, reaches the manifest's receivers: NetWorkStateReceiver
 * (-65467) and PhoneReceiver (-65419) hand the new network type on to the app's listeners.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins, which a JVM loads into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkChangeTest {
    static StandInServer server;
    /** The network type each listened task last handed on, by task id. */
    final Map<Integer, Integer> handedOn = new HashMap<>();
    String registration;

    @BeforeClass
    public static void startServer() throws Exception {
        // MeshowApp's start requests go to this server on 127.0.0.1
        server = AppTestSupport.startServer(new JSONObject());
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @After
    public void unregister() {
        RequestDispatcher.getInstance().unregister(registration);
    }

    @Test
    public void networkChangeHandsOnTheNetworkType() {
        registration = RequestDispatcher.getInstance().register(response -> {
            if (response instanceof ParseResultHolder) {
                handedOn.put(response.getState(), ((ParseResultHolder) response).getStatus());
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // on wifi: type 4
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcastConnectivityChange(app);
        assertEquals(Integer.valueOf(4), handedOn.get(-65467));
        assertEquals(Integer.valueOf(4), handedOn.get(-65419));

        // no network: type 0
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcastConnectivityChange(app);
        assertEquals(Integer.valueOf(0), handedOn.get(-65467));
        assertEquals(Integer.valueOf(0), handedOn.get(-65419));
    }

    static void broadcastConnectivityChange(Context app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
