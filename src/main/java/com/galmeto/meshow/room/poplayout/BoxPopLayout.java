/*
 * Shows a fixed-size box image in the top-right corner of a RelativeLayout, using an image file
 * taken from the first downloaded resource bundle. The constructor builds the container and
 * inflates the layout into it, but nothing is attached until showBox finds the bundle image on
 * disk. Only then are the click listener and container attached and the image loaded. The listener
 * is read inside showBox, so setClickListener must come first. loadBoxImage keeps the
 * AnimatedDrawable that the loader delivers, and release stops it and detaches the container
 * again.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.RoomTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceDownloadManager;
import com.galmeto.kkcommon.util.animation.AnimatedDrawable;
import com.galmeto.kkcommon.util.animation.AnimationLoader;
import com.galmeto.kkcommon.util.animation.listener.LoadListener;
import com.galmeto.meshow.room.R;

/**
 * 宝箱
 */
public class BoxPopLayout {

    private RelativeLayout container;
    private Context context;
    private ImageView boxImage;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView label;
    private RoomTask boxInfo;
    private RelativeLayout.LayoutParams layoutParams;
    private View clearView;
    /**
     * Null until the loader's onLoaded runs; once set, loadBoxImage restarts this drawable instead
     * of loading the file again.
     */
    private AnimatedDrawable boxAnimation;
    private View.OnClickListener clickListener;
    /**
     * Only stored and read through the accessors; nothing in this class changes its behaviour by
     * it.
     */
    private boolean ready = false;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public BoxPopLayout(Context context, RoomTask boxInfo, View clearView) {
        this.context = context;
        this.boxInfo = boxInfo;
        // The child with id can_clear is kept, not the passed view itself; showBox and release
        // cast it to RelativeLayout, so that child must be one.
        this.clearView = clearView.findViewById(R.id.can_clear);
        initViews();
    }

    public int getLayoutId() {
        return R.layout.kk_box_pop;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public void initViews() {
        container = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(
                CommonUtil.dpToPx(60.0f), CommonUtil.dpToPx(65.64f));
        // Top margin is 108 dp minus the status bar height; for example, if dpToPx(108) gives 324
        // px and the status bar is 72 px, the box sits 252 px below the parent's top.
        layoutParams.setMargins(0, CommonUtil.dpToPx(108.0f) - AppEnvironment.statusBarHeight, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // With container as the root, inflate attaches the layout and returns container, so the
        // lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), container);
        boxImage = view.findViewById(R.id.box_image);
        progressLayout = view.findViewById(R.id.progress_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        label = view.findViewById(R.id.text);
        boxImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        boxImage.setImageResource(R.drawable.kk_room_box);
    }

    public void showBox() {
        if (ResourceDownloadManager.getInstance().getBundleItems() != null &&
                ResourceDownloadManager.getInstance().getBundleItems().get(0) != null) {
            String baseDir = ResourceDownloadManager.getInstance().getBundleItems().get(0).getBaseDir();
            String uri = CommonUtil.filePathToUri(baseDir + "kk_box_inroom.png");
            // If the file is missing, nothing is attached or loaded and the box stays off screen.
            if (CommonUtil.fileExists(baseDir + "kk_box_inroom.png")) {
                boxImage.setOnClickListener(clickListener);
                ((RelativeLayout) clearView).addView(container, layoutParams);
                loadBoxImage(uri);
                label.setText(R.string.kk_meshow_open_box);
            }
        }
    }

    public void setLabelText(int resId) {
        label.setText(resId);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void loadBoxImage(String uri) {
        // Three cases: no drawable yet means load the file; a stopped drawable is started again; a
        // running one is left alone.
        if (boxAnimation == null || !boxAnimation.isRunning()) {
            if (boxAnimation == null) {
                AnimationLoader.getInstance()
                        .load(uri, boxImage, new AnimationLoader.Options(9999, true, false), new LoadListener(

                        ) {
                            @Override
                            public void onLoaded(AnimatedDrawable drawable) {
                                super.onLoaded(drawable);
                                // Kept so later calls and release act on this drawable.
                                boxAnimation = drawable;
                            }
                        });
            } else {
                boxAnimation.start();
            }
        }

    }

    /**
     * After this, getContainer returns null and the box is off the screen.
     */
    public void release() {
        boxImage.setImageDrawable(null);
        if (boxAnimation != null) {
            boxAnimation.stop();
            boxAnimation = null;
        }
        if (container != null) {
            ((RelativeLayout) clearView).removeView(container);
            container = null;
        }
        context = null;
    }
}
