/*
 * Shows a screenshot or a recorded video in a bottom popup with a two-page pager of share entries,
 * and sends it to WeChat, QQ, Qzone or the in-app dynamic feed. Callers run bindViews first, which
 * looks up the views. They then call setRoomInfo to build shareInfo, then showCaptureImage or
 * showRecordedVideo, then showAtBottom. For an image, the listeners share straight away. For a
 * video, they upload it first, and dispatchShare finishes the share from the upload callback,
 * using the shareType the listener stored. While shown, the popup is registered with
 * RequestDispatcher under shareTag. It unregisters on dismiss or after its first result.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.struct.UserDetail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.MediaUtils;
import com.galmeto.kkcommon.util.QrCodeUtils;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.screencapture.TextureVideoPlayer;
import com.galmeto.upload.UploadCallback;
import com.galmeto.upload.UploadManager;
import com.galmeto.upload.UploadRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 房间分享弹窗
 */
public class RoomSharePop extends BasePopWindow implements ResultCallback {
    /**
     * Root of the inflated kk_room_capture_pop layout; every view lookup in this class goes
     * through it.
     */
    private final View contentView;
    Context context;
    private ViewPager viewPager;
    private ImageView indicator1;
    private ImageView indicator2;
    private List<View> pageViews;
    private ViewPagerAdapter pagerAdapter;
    ImageView captureView;
    TextureVideoPlayer
            recordView;
    /**
     * Built by setRoomInfo and then changed by the show methods, the listeners and the upload
     * callback (type, shareType, prefixUrl, videoUrl). The click listeners use it without a null
     * check, so setRoomInfo must run before any share entry is clicked.
     */
    private ShareInfo shareInfo;
    /**
     * Key returned by registerForKey in showAtBottom; dismiss and onResult both unregister with
     * it.
     */
    private String shareTag;
    /**
     * May be null. When set, it runs the video thumbnail extraction and the upload-failure toast
     * as posted tasks.
     */
    private Handler handler;
    /**
     * Set by bindViews; when true, dismiss deletes the recorded video unless the save flag was
     * raised first.
     */
    private boolean deleteOnDismiss;
    /**
     * True after showRecordedVideo, so a share click uploads first. uploadVideo clears it, so
     * clicks after a successful upload share directly. Cancel and failure set it back to true so
     * the next click uploads again.
     */
    private boolean isVideoMode;
    /**
     * Non-empty means a video is shown. It selects the report remark, the title string, the WeChat
     * loginType and the QQ/Qzone call variant.
     */
    private String videoPath;
    /**
     * Image handed to the share targets. For a capture it holds the raw file until
     * saveShareQrImage replaces it with the watermarked copy. For a video it holds the extracted
     * thumbnail.
     */
    private String thumbPath;

    private LoadingProgressDialog progressDialog;
    private IWXAPI wxApi;
    /**
     * Most recent upload; cancelled by dismiss and by cancelling the progress dialog.
     */
    private UploadRequest uploadTask;
    /**
     * Once set, upload callbacks that arrive later do nothing. It is reset by showAtBottom and by
     * each new upload.
     */
    private boolean uploadCancelled;

    /**
     * Inflates the layout with no parent; handler may be null.
     */
    public RoomSharePop(Context ctx, Handler handler) {
        super(LayoutInflater.from(ctx).inflate(
                R.layout.kk_room_capture_pop, null));
        context = ctx;
        this.handler = handler;
        contentView = getContentView();
    }

    @Override
    public void dismiss() {
        // Unregisters first so no response reaches the popup after it starts closing.
        RequestDispatcher.getInstance().unregister(shareTag);
        TextureVideoPlayer videoView = (TextureVideoPlayer) contentView.findViewById(R.id.record_view);
        videoView.stop();
        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            if (deleteOnDismiss) {
                // removeExtra both reads and clears the save flag that saveAlbumListener and
                // uploadVideo raise. A saved or uploaded video survives one dismiss, and the flag
                // does not carry over to the next recording.
                boolean isSave = Boolean.TRUE.equals(KKCommonApplication.getInstance().removeExtra(BasicLibUtils.PrefKeys.danceSaveVideo));
                if (videoFile.exists() && !isSave) {
                    videoFile.delete();
                }
            }
        }
        // Cleared so a later screenshot on the same popup is not treated as a video by the
        // listeners.
        videoPath = null;
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        super.dismiss();
    }

    /**
     * Rebinds as not living, keeping files on dismiss and reserving no slot for the dynamic entry.
     */
    public void resetToDefault() {
        bindViews(false, false, false);
    }

    @Override
    public void showAtBottom(View anchorView) {
        // Re-arms the upload callbacks and registers for responses under the key "roomSharePop"
        // before the window appears.
        uploadCancelled = false;
        shareTag = RequestDispatcher.getInstance().registerForKey(this, "roomSharePop");
        super.showAtBottom(anchorView);
    }

    /**
     * Must run before showCaptureImage or showRecordedVideo, because it fills captureView,
     * recordView and the pager fields those methods use.
     */
    public void bindViews(boolean isLiving, boolean deleteOnDismiss, boolean dynamicEnable) {

        Button btnClose = (Button) contentView.findViewById(R.id.btn_close);
        this.deleteOnDismiss = deleteOnDismiss;
        if (btnClose != null) {
            //取消图片
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close click is reported under a different page pair depending on whether
                    // a video or a screenshot is shown.
                    if (TextUtils.isEmpty(videoPath)) {
                        RemarkReporter.insertNormalPage(context, "94", "9406");
                    } else {
                        RemarkReporter.insertNormalPage(context, "99", "9902");
                    }
                    RoomSharePop.this.dismiss();
                }
            });
        }
        captureView = (ImageView) contentView
                .findViewById(R.id.capture_view);
        recordView = (TextureVideoPlayer) contentView.findViewById(R.id.record_view);
        setupViewPager(isLiving, dynamicEnable);
    }

    private void setupViewPager(boolean isLiving, boolean dynamicEnable) {
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpage);
        indicator1 = (ImageView) contentView
                .findViewById(R.id.indicator_1);
        indicator2 = (ImageView) contentView
                .findViewById(R.id.indicator_2);
        pageViews = new ArrayList<View>();
        pageViews.add(new LinearLayout(context));
        pageViews.add(new LinearLayout(context));
        ((Activity) context).getLayoutInflater();
        // Page 0 and page 1 are the two rows added above. Share items fill page 0 first and then
        // page 1.
        LinearLayout firstPage = (LinearLayout) pageViews.get(0);
        LinearLayout newer = (LinearLayout) pageViews.get(1);
        LinearLayout chooseLayout;
        int[] itemRes = new int[0];
        int[] idRes = new int[0];
        //点击监听
        View.OnClickListener[] clickRes = {shareWeixinFriendListener, shareWeixinTimelineListener, shareQqListener, shareQzoneListener, placeholderClickListener};
        chooseLayout = firstPage;
        // count tracks share slots across both pages: being live and the dynamic entry each take
        // one slot. An item goes to the second page once count reaches 4. With isLiving true,
        // count starts at 1, so the fourth item (i = 3, count 4) is the first one on the second
        // page. Without it, the fifth item is.
        int count = 0;
       if (isLiving) {
            count++;
        }
        // itemRes, idRes and clickRes are read with the same index, so their orders must match
        // entry for entry.
        for (int i = 0; i < itemRes.length; i++) {
            if (count == 4) {
                chooseLayout = newer;
            }
            addShareItem(itemRes[i], idRes[i], clickRes[i], chooseLayout);
            count++;
        }
        if (dynamicEnable) {
            count++;
        }
        for (; count < 8; count++) {

        }
        // The adapter holds the same list object, so the two pages it shows are the LinearLayouts
        // filled above.
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Only two pages exist, so the indicators swap between pressed and normal
                // drawables for index 0 or 1; other indices leave them unchanged.
                switch (index) {
                    case 0:
                        indicator1
                                .setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
                        indicator2
                                .setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
                        break;
                    case 1:
                        indicator1
                                .setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
                        indicator2
                                .setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * @param layoutId
     * @param id
     * @param clickListener
     * @param layout        添加ViewPager 中显示入口的View
     */
    private void addShareItem(int layoutId, int id,
                              View.OnClickListener clickListener, LinearLayout layout) {
        // With attachToRoot true, inflate returns the parent layout rather than the new item.
        // findViewById therefore searches the whole page, so ids must be unique within a page. A
        // null listener leaves the item without a click handler.
        final View item = LayoutInflater.from(context).inflate(layoutId, layout, true);
        if (clickListener != null) {
            item.findViewById(id).setOnClickListener(clickListener);
        }
    }


    //----------------------share-----------------------------

    public void showCaptureImage(String imageFilePath) {
        // thumbPath first points at the raw capture; saveShareQrImage overwrites it only if the QR
        // code is created.
        thumbPath = imageFilePath;
        // 17: monitor share keeps its type, others become screen capture (10)
        if (shareInfo != null && shareInfo.type != 17) {
            shareInfo.type = 10;
        }
        try {
            // If decoding throws OutOfMemoryError, the view keeps its previous bitmap, no QR
            // watermark is made, and thumbPath stays the raw file.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
            captureView.setImageBitmap(bitmap);
            saveShareQrImage(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        captureView.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.GONE);
        // Image mode, so share clicks go straight to the targets without uploading.
        isVideoMode = false;
        viewPager.setCurrentItem(0);
    }

    public void showRecordedVideo(final String path, int videoWidth, int videoHeight) {
        videoPath = path;

        Logger.info("uploadVideo", "saveVideoThumbByVideoPath start=" + videoPath);
        // With a handler the thumbnail is written later as a posted task, so the end log below can
        // still show the previous thumbPath. Without one it is extracted synchronously on this
        // thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RoomSharePop.this.thumbPath = CommonUtil.saveVideoThumb(path, AppEnvironment.thumbnailsDir + "screenrecordthumb.jpg");
                }
            });
        } else {
            thumbPath = CommonUtil.saveVideoThumb(path, AppEnvironment.thumbnailsDir + "screenrecordthumb.jpg");
        }
        // 16: dance share, 12: screen record
        if (shareInfo != null && shareInfo.type == 16) {
            // A dance share (16) keeps its type and title and only takes the video size.
            shareInfo.videoWidth = videoWidth;
            shareInfo.videoHeight = videoHeight;
        } else if (shareInfo != null) {
            shareInfo.type = 12;
            shareInfo.videoWidth = videoWidth;
            shareInfo.videoHeight = videoHeight;
            shareInfo.prefixUrl = context.getString(R.string.kk_share_room_screen_record, shareInfo.roomName);
        }
        Logger.info("uploadVideo", "saveVideoThumbByVideoPath end=" + thumbPath);

        captureView.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);
        // The video loops until dismiss stops the player.
        recordView.setVideoPath(path, null);
        recordView.setAutoReplay(true);
        recordView.start();

        // Share clicks will now upload the video before sharing.
        isVideoMode = true;
        viewPager.setCurrentItem(0);

        Logger.info("uploadVideo", "init end=");
    }

    /**
     * Pages are the views themselves: instantiateItem returns the page view as the key, and
     * isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only from the container; the list keeps it, so instantiateItem can
            // re-add the same view later.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Marks the share as a dynamic publish (7). In video mode the upload runs first and
     * dispatchShare calls publishToDynamic from the success callback. In image mode
     * publishToDynamic runs at once and publishes only if shareInfo.videoUrl is already set.
     */
    protected View.OnClickListener publishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 7: publish to dynamic
            shareInfo.shareType = 7;

            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                if (TextUtils.isEmpty(videoPath)) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2152", new String[]{"remark", "11"});
                }
                publishToDynamic();
            }
        }
    };

    /**
     * Copies the video into the album and raises the save flag, so a following dismiss keeps the
     * file. If the file is gone, it shows the failure toast and closes the popup.
     */
    protected View.OnClickListener saveAlbumListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (new File(videoPath).exists()) {
                if (!TextUtils.isEmpty(videoPath)) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2151", new String[]{"remark", "11"});
                }
                KKCommonApplication.getInstance().putExtra(BasicLibUtils.PrefKeys.danceSaveVideo, true);
                MediaUtils.insertVideoToAlbum(context, videoPath);
                CommonUtil.showToast(ResourceUtil.getStringRes(R.string.kk_video_save_to_album));
                if (!TextUtils.isEmpty(videoPath)) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2171", new String[]{"remark", "11"});
                }
            } else {
                CommonUtil.showToast(ResourceUtil.getStringRes(R.string.kk_video_save_to_album_fail));
                dismiss();
            }
        }
    };

    /**
     * 分享给微信好友
     */
    protected View.OnClickListener shareWeixinFriendListener = new View.OnClickListener() {

        // Each share click is reported under its own event id (2103 here, 2104, 2105 and 2106 for
        // the other targets) with a remark: 11 for a dance video (type 16), 10 for another video,
        // 12 for a type 17 image and 9 for any other image.
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.type == 16) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2103", new String[]{"remark", "11"});
                } else {
                    RemarkReporter.insertNormalRemarkPairs("21", "2103", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.type == 17) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2103", new String[]{"remark", "12"});
                } else {
                    RemarkReporter.insertNormalRemarkPairs("21", "2103", new String[]{"remark", "9"});
                }
            }
            if (v != null) {
                v.setTag(false);
            }
            // 3: WeChat session
            shareInfo.shareType = 3;

            // A missing title is filled with the room title for an image, or the screen-record
            // title for a video, both formatted with the room name.
            if (TextUtils.isEmpty(shareInfo.prefixUrl)) {
                shareInfo.prefixUrl = context.getString(TextUtils.isEmpty(videoPath)
                        ? R.string.kk_share_room_title : R.string.kk_share_room_screen_record, shareInfo.roomName);
            }

            // In video mode the rest happens after upload, where dispatchShare reads shareType 3
            // and repeats the WeChat checks.
            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                // A WeChat client must be installed and report a supported API at least this
                // value; otherwise a toast is shown and nothing is shared. A failed registerApp
                // returns silently.
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                if (!wxApi.isWXAppInstalled()
                        || wxApi.getWXAppSupportAPI() < 553713665) {
                    CommonUtil.showToast(R.string.kk_room_share_weixin_none);
                    return;
                }
                if (!wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
                    return;
                }

                shareToWeixinSession(v);
            }
        }

    };

    /**
     * 分享到微信朋友圈
     */
    protected View.OnClickListener shareWeixinTimelineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.type == 16) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2104", new String[]{"remark", "11"});
                } else {
                    RemarkReporter.insertNormalRemarkPairs("21", "2104", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.type == 17) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2104", new String[]{"remark", "12"});
                } else {
                    RemarkReporter.insertNormalRemarkPairs("21", "2104", new String[]{"remark", "9"});
                }
            }

            if (v != null) {
                v.setTag(false);
            }
            // 5: WeChat timeline
            shareInfo.shareType = 5;
            // Timeline shares (shareType 5) take the same upload-or-direct split as the session
            // share.
            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                if (!wxApi.isWXAppInstalled()
                        || wxApi.getWXAppSupportAPI() < 553713665) {
                    CommonUtil.showToast(R.string.kk_room_share_weixin_none);
                    return;
                }

                if (!wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
                    return;
                }

                // wxApi was just created and registered above, which shareToWeixinTimeline relies
                // on for its own API check.
                shareToWeixinTimeline(v);
            }
        }

    };

    /**
     * 分享到qq
     */
    protected View.OnClickListener shareQqListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.type == 16) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2105", new String[]{"remark", "11"});
                } else {
                    RemarkReporter.insertNormalRemarkPairs("21", "2105", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.type == 17) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2105", new String[]{"remark", "12"});
                } else {
                    RemarkReporter.insertNormalRemarkPairs("21", "2105", new String[]{"remark", "9"});
                }
            }
            if (v != null) {
                v.setTag(false);
            }

            // 4: QQ
            shareInfo.shareType = 4;

            if (TextUtils.isEmpty(shareInfo.prefixUrl)) {
                shareInfo.prefixUrl = context.getString(TextUtils.isEmpty(videoPath)
                        ? R.string.kk_share_room_title : R.string.kk_share_room_screen_record, shareInfo.roomName);
            }

            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                // Without a thumbnail, a fixed default share image address is used.
                String pickImage = thumbPath;
                if (TextUtils.isEmpty(pickImage)) {
                    pickImage = "http://img.example/share/default_share.png";
                }
                // No video means a local screenshot, shared with shareLocalImageToQQ. With
                // videoPath set but not in video mode (after a successful upload), shareToQQ is
                // used instead.
                if (TextUtils.isEmpty(videoPath)) {
                    CommonUtil.shareLocalImageToQQ(context, shareInfo.prefixUrl, getShareUrl(),
                            ShareInfo.buildRoomShareUrl(shareInfo), pickImage, shareInfo.type, shareInfo);
                } else {
                    CommonUtil.shareToQQ(context, shareInfo.prefixUrl, getShareUrl(),
                            ShareInfo.buildRoomShareUrl(shareInfo), pickImage, shareInfo.type, shareInfo);
                }
            }

        }

    };

    /**
     * 分享到qzone
     */
    protected View.OnClickListener shareQzoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.type == 16) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2106", new String[]{"remark", "11"});
                } else {
                    RemarkReporter.insertNormalRemarkPairs("21", "2106", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.type == 17) {
                    RemarkReporter.insertNormalRemarkPairs("21", "2106", new String[]{"remark", "12"});
                } else {
                    RemarkReporter.insertNormalRemarkPairs("21", "2106", new String[]{"remark", "9"});
                }
            }

            if (v != null) {
                v.setTag(false);
            }

            // 1: Qzone
            shareInfo.shareType = 1;

            // Same split as QQ: upload first in video mode; otherwise publishToQzone for a
            // screenshot or shareToQzone for an uploaded video.
            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                String pickImage = thumbPath;
                if (TextUtils.isEmpty(pickImage)) {
                    pickImage = "http://img.example/share/default_share.png";
                }
                if (TextUtils.isEmpty(videoPath)) {
                    CommonUtil.publishToQzone(context, shareInfo.prefixUrl, getShareUrl(),
                            ShareInfo.buildRoomShareUrl(shareInfo), pickImage, shareInfo.type, shareInfo);
                } else {
                    CommonUtil.shareToQzone(context, shareInfo.prefixUrl, getShareUrl(),
                            ShareInfo.buildRoomShareUrl(shareInfo), pickImage, shareInfo.type, shareInfo);
                }
            }

        }

    };


    /**
     * Does nothing on click; it fills the fifth position of clickRes.
     */
    protected View.OnClickListener placeholderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }

    };

    /**
     * Sends shareInfo to the app's own WXEntryActivity, looked up by name under the package. If
     * that class is absent, the exception is printed and nothing opens. isPrivate false and
     * isToCircle false mark a chat share. The returned text of getShareUrl is discarded; the call
     * only runs ShareInfo.buildShareText against shareInfo before it is sent.
     */
    private void shareToWeixinSession(final View anchor) {
        shareInfo.isPrivate = false;
        shareInfo.shareNote = thumbPath;
        getShareUrl();
        try {

            Intent intent = new Intent(context,
                    Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.putExtra("loginType", TextUtils.isEmpty(videoPath) ? "wechat_imgshare" : "wechat_share");
            intent.putExtra("share", shareInfo);
            intent.putExtra("isToCircle", false);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses wxApi without creating it, so a caller must create and register it first, as the
     * timeline listener and dispatchShare do. A second, higher API level is required for timeline
     * sharing; below it only the toast is shown.
     */
    protected void shareToWeixinTimeline(final View anchor) {

        if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
            shareInfo.isPrivate = true;
            shareInfo.shareNote = thumbPath;
            getShareUrl();

            try {
                Intent intent = new Intent(context,
                        Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
                intent.putExtra("loginType", TextUtils.isEmpty(videoPath) ? "wechat_imgshare" : "wechat_share");
                intent.putExtra("share", shareInfo);
                // isToCircle true and isPrivate true tell WXEntryActivity to post to the timeline
                // instead of a chat.
                intent.putExtra("isToCircle", true);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            CommonUtil.showToast(R.string.kk_room_share_weixin_none);
        }
    }

    /**
     * Replaces shareInfo entirely, dropping any earlier type, shareType or videoUrl. The type and
     * title depend on videoPath at call time. Called before showRecordedVideo, it gives type 10
     * and the followers title, which showRecordedVideo then changes to 12 and the screen-record
     * title unless the type is 16.
     */
    public void setRoomInfo(GiftListInfo roomInfo) {
        shareInfo = new ShareInfo();
        shareInfo.userId = CommonSetting.getInstance().getSelfId();
        shareInfo.type = TextUtils.isEmpty(videoPath) ? 10
                : 12;
        shareInfo.roomId = roomInfo.getRoomId();
        shareInfo.roomName = roomInfo.getRoomName();
        shareInfo.category = roomInfo.getCategory();
        shareInfo.nickname = roomInfo.getNickname();
        // For an image the title is the followers format string from the app config with the room
        // name inserted. Locale.US keeps the formatting independent of the device language.
        shareInfo.prefixUrl = TextUtils.isEmpty(videoPath) ? String.format(Locale.US,
                ConfigManager.getInstance().getAppConfig().getFollowers(),
                roomInfo.getRoomName()) : context.getString(R.string.kk_share_room_screen_record,
                roomInfo.getRoomName());
        shareInfo.coverUrl = roomInfo.iconUrl;
        shareInfo.extraInfo = roomInfo.desc;
    }

    /**
     * Returns null when setRoomInfo has not run. For a dance share (16) it builds the text but
     * returns shareTitle; otherwise it returns the built text itself.
     */
    private String getShareUrl() {
        String url = null;
        if (shareInfo == null) {
            return null;
        }
        if (shareInfo.type == 16) {
            ShareInfo.buildShareText(context, shareInfo);
            url = shareInfo.shareTitle;
        } else {
            url = ShareInfo.buildShareText(context, shareInfo);
        }
        return url;
    }

    /**
     * Encodes the share URL as a QR image with the kk_qr bitmap and writes it to a fixed cache
     * file. It decodes that file back and stamps it onto the capture, saving the result under a
     * timestamped name that becomes thumbPath. If createQrCode returns false, thumbPath keeps the
     * raw capture.
     */
    public void saveShareQrImage(Bitmap captureImage) {
        String targetPath = AppEnvironment.avatarCacheDir + "/capsharecode.jpg";
        long time = System.currentTimeMillis();
        if (QrCodeUtils.createQrCode(ShareInfo.buildShareUrl(shareInfo),
                ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_qr)).getBitmap(),
                targetPath)) {
            Bitmap logo = BitmapFactory.decodeFile(targetPath);
            thumbPath = AppEnvironment.avatarCacheDir + "KK_Share_" + time + ".jpg";
            // A type 17 share puts the code at the bottom centre; every other type puts it at the
            // bottom right.
            if (shareInfo.type == 17) {
                QrCodeUtils.addBottomCenterWatermark(captureImage, logo, thumbPath);
            } else {
                QrCodeUtils.addBottomRightWatermark(captureImage, logo, thumbPath);
            }

        }
    }

    //上传视频时的加载框
    public void showUploadProgress() {
        // Closes any dialog still showing so only one progress dialog exists at a time.
        hideUploadProgress();
        progressDialog = new LoadingProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.kk_record_video_uploading));
        // Outside touches are ignored, but back still cancels, because setCancelable is true
        // below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling makes the upload callbacks do nothing and restores video mode, so the
                // next share click starts a fresh upload; the running task is cancelled too.
                uploadCancelled = true;
                isVideoMode = true;
                if (uploadTask != null) {
                    uploadTask.cancel();
                }
                Logger.debug("hsw", "progress cancel");
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug("hsw", "progress dismiss");
            }
        });
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideUploadProgress() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Continues a share after a successful upload, routed by the shareType the clicked listener
     * stored. The WeChat checks are repeated because this runs from the upload callback. QQ and
     * Qzone use the video variants, since videoPath is set. Any other shareType does nothing.
     */
    private void dispatchShare() {
        switch (shareInfo.shareType) {
            case 5: // WeChat timeline
            case 3: // WeChat session
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                if (!wxApi.isWXAppInstalled()
                        || wxApi.getWXAppSupportAPI() < 553713665) {
                    CommonUtil.showToast(R.string.kk_room_share_weixin_none);
                    return;
                }
                if (!wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
                    return;
                }
                if (shareInfo.shareType == 3) {
                    shareToWeixinSession(null);
                } else {
                    shareToWeixinTimeline((View) null);
                }
                break;
            case 4: // QQ
            case 1: // Qzone
                String pickImage = thumbPath;
                if (TextUtils.isEmpty(pickImage)) {
                    pickImage = "http://img.example/share/default_share.png";
                }
                if (shareInfo.shareType == 4) {
                    CommonUtil.shareToQQ(context, shareInfo.prefixUrl, getShareUrl(),
                            ShareInfo.buildRoomShareUrl(shareInfo), pickImage, shareInfo.type, shareInfo);
                } else {
                    CommonUtil.shareToQzone(context, shareInfo.prefixUrl, getShareUrl(),
                            ShareInfo.buildRoomShareUrl(shareInfo), pickImage, shareInfo.type, shareInfo);
                }
                break;
            case 7: // dynamic
                publishToDynamic();
                break;
        }
    }

    /**
     * Packs the publish data into a UserDetail: province holds the dance title string, city the
     * share baseUrl, and profileExtra.title the local video path. Publishing happens only when the
     * upload has set videoUrl and the Router returns a KKService.
     */
    private void publishToDynamic() {
        UserDetail user = new UserDetail();
        user.heartCount = UserDetail.DEFAULT_PAGE_SIZE;
        user.userId = CommonSetting.getInstance().getSelfId();
        user.province = ResourceUtil.getStringRes(R.string.kk_meshow_dance_title);
        user.city = shareInfo.baseUrl;
        if (user.profileExtra == null) {
            user.profileExtra = new AdInfo();
        }
        if (!TextUtils.isEmpty(shareInfo.videoUrl)) {
            user.profileExtra.title = videoPath;

            KKService kkService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
            if (kkService != null) {
                kkService.publishVideo(user, context);
            }
        }
    }


    @Override
    public void onResult(ResponseParser object) throws Exception {
        // Only a response with this state that is a ParseResultHolder is handled. Its flag selects
        // the success or failure toast.
        if (object.getState() == -65437) {
            if (object instanceof ParseResultHolder) {
                if (((ParseResultHolder) object).getFlag()) {
                    CommonUtil.showToast(ResourceUtil.getStringRes(R.string.kk_share_to_dynamic_success));
                    RemarkReporter.insertNormalRemarkPairs("21", "2172", new String[]{"remark", "11"});

                    // On success, the share type and shareInfo are forwarded to the receiver
                    // registered as "MainActivity" with result code 10088.
                    RequestDispatcher.getInstance().sendToKeyWithResultCode("MainActivity",
                            10088, 0L,
                            new Serializable[]{shareInfo.type, shareInfo});
                } else {
                    CommonUtil.showToast(ResourceUtil.getStringRes(R.string.kk_share_to_dynamic_fail));
                }
            }
        }
        // Unregisters after any response, so later responses are not delivered until showAtBottom
        // registers again.
        RequestDispatcher.getInstance().unregister(shareTag);
    }

    /**
     * Raises the save flag so dismiss keeps the file being uploaded, and leaves video mode before
     * starting so that shares after success go out directly.
     */
    private void uploadVideo(String path) {
        KKCommonApplication.getInstance().putExtra(BasicLibUtils.PrefKeys.danceSaveVideo, true);
        uploadCancelled = false;
        showUploadProgress();
        isVideoMode = false;

        Logger.info("uploadVideo", "start=" + path);

        UploadCallback uploadCallback = new UploadCallback() {
            @Override
            public void onProgress(int currentBytes, int totalBytes, JSONObject object) {
                Logger.info("uploadVideo", "pos=" + currentBytes);
            }

            @Override
            public void onSuccess(final JSONObject object) {
                // Once the upload is cancelled, a late success is ignored and no share is sent.
                if (!uploadCancelled) {
                    Logger.info("uploadVideo", "obj=" + object);
                    if (shareInfo != null) {
                        // The uploaded key becomes videoUrl, which publishToDynamic requires
                        // before it publishes.
                        shareInfo.videoUrl = object.optString("key");
                    }
                    dispatchShare();
                    hideUploadProgress();
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject object) {
                // On failure the dialog is closed and a toast is posted only if the dialog is
                // still showing and a handler exists. Video mode is restored so the next click
                // retries the upload.
                if (!uploadCancelled) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        hideUploadProgress();

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(R.string.kk_record_video_upload_fail);
                                }
                            });
                        }
                    }

                    isVideoMode = true;
                }
            }
        };

        // upload category: 4097 for dance videos, 9 otherwise
        uploadTask = new UploadRequest(context,
                shareInfo.type == 16 ? 4097 : 9,
                path, uploadCallback);
        // Starts the upload through UploadManager; the callbacks above run when it reports
        // progress, success or failure.
        UploadManager.getInstance().upload(uploadTask);
    }
}
