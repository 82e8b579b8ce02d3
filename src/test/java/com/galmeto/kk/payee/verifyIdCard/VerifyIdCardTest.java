package com.galmeto.kk.payee.verifyIdCard;

import static com.galmeto.kk.AppTestSupport.findText;
import static com.galmeto.kk.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.galmeto.kk.AppTestSupport;
import com.galmeto.kk.R;
import com.galmeto.kk.payee.iamactor.IamActorActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.stubserver.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * ID verification: an actor who has sent no ID pictures opens the verification from the actor
 * page, takes a picture of each side, and submits them; the app uploads both and the picture it
 * makes of them to the upload stand-in and sends their addresses to the server, which makes the
 * verification pending: the result page says the pictures are sent and the actor page shows it
 * under way.
 */
@RunWith(RobolectricTestRunner.class)
// the sandbox of StartTest: MeshowApp loads the native stand-ins into one class loader only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyIdCardTest {
    static StandInServer server;
    static JSONObject account;
    /** Another actor, with a wallet of its own and no ID pictures sent. */
    static JSONObject secondAccount;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = AppTestSupport.startData();
        account = data.getJSONArray("accounts").getJSONObject(0);
        // no ID pictures sent yet
        data.getJSONArray("wallets").getJSONObject(0).getJSONObject("verify").put("idPicStatus", -1);
        secondAccount = data.getJSONArray("accounts").getJSONObject(4);
        data.getJSONArray("wallets").put(new JSONObject(data.getJSONArray("wallets").getJSONObject(0).toString())
                .put("userId", secondAccount.getLong("userId")));
        server = AppTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(server);
    }

    @Rule
    public final AppTestSupport screens = new AppTestSupport();

    @Test
    public void idPicturesSentMakeTheVerificationPending() throws Exception {
        // a phone with its storage in place, where the pictures go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.logIn(account);
        Application app = RuntimeEnvironment.getApplication();
        CommonUtil.startPushLive(app);
        ActivityController<? extends Activity> actorController = screens.startController(shadowOf(app).getNextStartedActivity());
        IamActorActivity actor = (IamActorActivity) actorController.get();
        TextView idArrow = actor.findViewById(R.id.kk_imactor_id_arrow);
        waitFor(() -> actor.getString(R.string.kk_upload_now).contentEquals(idArrow.getText()));
        actor.findViewById(R.id.kk_imactor_id).performClick();
        Activity prompt = screens.start(shadowOf(app).getNextStartedActivity());
        assertTrue(prompt instanceof VerifyIdCardResultActivity);
        prompt.findViewById(R.id.btn_apply).performClick();
        Intent verifyIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyIdCardActivity.class.getName(), verifyIntent.getComponent().getClassName());
        Activity verify = screens.start(verifyIntent);
        assertFalse(verify.findViewById(R.id.btn_apply).isEnabled());

        // the first tap shows the sample; its OK goes on to the camera
        verify.findViewById(R.id.kk_front_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        takePicture(verify, "front.jpg", Color.BLUE);
        verify.findViewById(R.id.kk_back_img).performClick();
        takePicture(verify, "back.jpg", Color.GREEN);
        waitFor(() -> verify.findViewById(R.id.btn_apply).isEnabled());

        verify.findViewById(R.id.btn_apply).performClick();
        if (CommonUtil.isMobileNetwork()) {
            // on a mobile network the app asks before it uploads
            clickText(ShadowDialog.getLatestDialog(), verify.getString(R.string.kk_continue));
        }
        waitFor(verify::isFinishing);
        Intent resultIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyIdCardResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        Activity result = screens.start(resultIntent);
        assertEquals(result.getString(R.string.kk_payee_verify_id_handling), ((TextView) result.findViewById(R.id.txt_info)).getText().toString());

        actorController.pause().stop().restart().start().resume();
        TextView idState = actor.findViewById(R.id.kk_imactor_id_state);
        waitFor(() -> actor.getString(R.string.kk_verify_ing).contentEquals(idState.getText()) && idState.isShown());
    }

    /**
     * A gallery that answers OK without a picture leaves the screen as it was: the front side
     * stays to pick, submitting stays off until both sides are taken.
     */
    @Test
    public void galleryAnsweringWithoutAPictureChangesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.logIn(account);
        Activity verify = screens.start(new Intent(RuntimeEnvironment.getApplication(), VerifyIdCardActivity.class));
        verify.findViewById(R.id.kk_front_img).performClick();
        if (ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null) {
            // the sample, on the first tap
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        clickText(ShadowDialog.getLatestDialog(), verify.getString(R.string.kk_poster_album));
        ShadowActivity.IntentForResult gallery = shadowOf(verify).getNextStartedActivityForResult();
        shadowOf(verify).receiveResult(gallery.intent, Activity.RESULT_OK, null);
        assertFalse(verify.isFinishing());
        assertTrue(verify.findViewById(R.id.kk_add_front).isShown());
        assertFalse(verify.findViewById(R.id.btn_apply).isEnabled());

        verify.findViewById(R.id.kk_front_img).performClick();
        takePicture(verify, "front.jpg", Color.BLUE);
        verify.findViewById(R.id.kk_back_img).performClick();
        takePicture(verify, "back.jpg", Color.GREEN);
        waitFor(() -> verify.findViewById(R.id.btn_apply).isEnabled());
    }

    @Test
    public void aPictureOfTheSheetsOwnSizeIsSentToo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.logIn(secondAccount);
        Application app = RuntimeEnvironment.getApplication();
        Activity verify = screens.start(new Intent(app, VerifyIdCardActivity.class));
        // this phone has shown the sample before (put back after, for the other test's first tap)
        boolean sampleShown = AppSettings.getInstance().getIdPictureSampleVerified();
        AppSettings.getInstance().setIdPictureSampleVerified(true);
        try {
            verify.findViewById(R.id.kk_front_img).performClick();
            // the front picture already has the size the merged sheet gives each side
            takePicture(verify, "front-392.jpg", Color.BLUE, 392, 246);
            verify.findViewById(R.id.kk_back_img).performClick();
            takePicture(verify, "back-640.jpg", Color.GREEN);
        } finally {
            AppSettings.getInstance().setIdPictureSampleVerified(sampleShown);
        }
        waitFor(() -> verify.findViewById(R.id.btn_apply).isEnabled());

        verify.findViewById(R.id.btn_apply).performClick();
        if (CommonUtil.isMobileNetwork()) {
            clickText(ShadowDialog.getLatestDialog(), verify.getString(R.string.kk_continue));
        }
        waitFor(verify::isFinishing);
        Intent resultIntent = shadowOf(app).getNextStartedActivity();
        Activity result = screens.start(resultIntent);
        assertEquals(result.getString(R.string.kk_payee_verify_id_handling), ((TextView) result.findViewById(R.id.txt_info)).getText().toString());
    }

    /** Picks the camera in the source menu and answers as the camera screen does, with a picture of one colour. */
    static void takePicture(Activity verify, String name, int color) throws Exception {
        takePicture(verify, name, color, 640, 400);
    }

    static void takePicture(Activity verify, String name, int color, int width, int height) throws Exception {
        clickText(ShadowDialog.getLatestDialog(), verify.getString(R.string.kk_take_photo));
        ShadowActivity.IntentForResult camera = shadowOf(verify).getNextStartedActivityForResult();
        assertEquals(VerifyCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File picture = new File(verify.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(verify).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("img_path", picture.getPath()));
    }

    static void clickText(Dialog dialog, String text) {
        AppTestSupport.clickItem(findText(dialog.getWindow().getDecorView(), text));
    }
}
