package com.galmeto.meshow.room.UI.vert.mgr;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.enterRoom;
import static com.galmeto.meshow.room.UI.vert.mgr.GiftSendTest.pkRoom;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * PK props: in a room whose actor is in a PK the room asks for the PK prop catalog, and once the
 * server's catalog (the data's pkProps) arrives the prop icon shows; it opens the catalog's props.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PkPropsTest {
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
    public void propCatalogShowsThePropIcon() throws Exception {
        MeshowRoomFragment fragment = enterRoom(screens, pkRoom);
        View propIcon = fragment.getView().findViewById(R.id.pkprop_icon);
        waitFor(propIcon::isShown);

        // the icon opens the catalog's props, each with the count the viewer holds
        propIcon.performClick();
        RecyclerView props = waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? (RecyclerView) popup.getContentView().findViewById(R.id.pk_props_rv) : null;
        });
        JSONArray pkProps = AppTestSupport.startData().getJSONArray("pkProps");
        assertEquals(pkProps.length(), props.getAdapter().getItemCount());
        for (int i = 0; i < pkProps.length(); i++) {
            String count = pkProps.getJSONObject(i).getString("count");
            waitFor(() -> findText(props, count) != null);
        }
    }
}
