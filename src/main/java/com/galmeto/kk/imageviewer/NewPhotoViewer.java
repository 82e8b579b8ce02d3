/*
 * Full-screen pager activity for PhotoInfo items from the intent, opened at the viewStart index.
 * The view_image_type extra picks the page style. Type 2 shows a report header with a back button,
 * a page counter and a delete action that confirms and then dispatches a request. Other types show
 * a save button. The inner adapter builds each page, shows a cached bitmap or loads the caption,
 * else photoUrl, with Glide, and writes saved bitmaps to the app photo folder.
 */
package com.galmeto.kk.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class NewPhotoViewer extends BaseActivity {

    private final String tag = "NewPhotoViewer";

    private HackyViewPager pager;
    private ArrayList<PhotoInfo> photos;
    private NewPhotoAdapter adapter;
    private Message pendingMessage;
    /**
     * Seeded from viewStart and reset to a page's position when its save button is tapped;
     * saveBitmap names the file from the photo at this index.
     */
    private int currentIndex;
    /**
     * Defaults to 1 when the extra is absent; only the value 2 switches pages to the report layout
     * and enables delete.
     */
    private int viewType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_meshow_photo_viewer);
        pager = (HackyViewPager) findViewById(R.id.photoview_scroll);
        viewType = getIntent().getIntExtra("view_image_type", 1);
        photos = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("photos");
        currentIndex = getIntent().getIntExtra("viewStart", 0);
        // With no photos the activity finishes and returns before the adapter is built.
        if (photos == null || photos.size() == 0) {
            CommonUtil.showMessageDialogByRes(this, R.string.kk_err_no_photo);
            finish();
            return;
        }

        // The adapter keeps a reference to this same list, which onDestroy later clears.
        adapter = new NewPhotoAdapter(photos, this);

        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);


    }

    @Override
    protected void onDestroy() {
        // adapter is null when onCreate returned early with no photos.
        if (adapter != null) {
            adapter.clearCache();
        }

        if (photos != null) {
            photos.clear();
            photos = null;
        }
        pendingMessage = null;
        super.onDestroy();

    }

    /**
     * Pages the photo list and builds one view per position. Which controls show depends on
     * viewType, and each page shows a cached bitmap or starts a Glide load.
     */
    class NewPhotoAdapter extends PagerAdapter {
        /**
         * Shadows the activity's photos field. This adapter reads its own reference, which points
         * to the list passed to the constructor.
         */
        private ArrayList<PhotoInfo> photos;
        private SparseArray<Bitmap> bitmapCache;
        private Context context;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        public NewPhotoAdapter(ArrayList<PhotoInfo> urls, Context context) {
            photos = urls;
            this.context = context;
            bitmapCache = new SparseArray<Bitmap>();
            // Every position starts with a null entry, which createPage and the save click treat
            // as not yet loaded.
            for (int i = 0; i < photos.size(); i++) {
                bitmapCache.put(i, null);
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        public View createPage(ViewGroup container, final int position) {
            Logger.debug(tag, "aaaaa instantiateItem");
            View layout = View.inflate(context, R.layout.kk_photo_view_item, null);

            final PhotoView photoView = (PhotoView) layout.findViewById(R.id.img);
            View chooseView = layout.findViewById(R.id.save_photo);
            TextView index = (TextView) layout.findViewById(R.id.pic_index);
            ImageView ivDelete = (ImageView) layout.findViewById(R.id.delete_image);

            // Type 2: report view with back button and page index, no save button
            if (viewType == 2) {
                layout.findViewById(R.id.report_view).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.left_bt).setOnClickListener(v -> onBackPressed());
                chooseView.setVisibility(View.GONE);
                // The counter is 1-based: position 0 of 5 photos shows 1/5.
                index.setText((position + 1) + "/" + photos.size());

            } else {
                layout.findViewById(R.id.report_view).setVisibility(View.GONE);
                chooseView.setVisibility(View.VISIBLE);

            }

            // The listener is attached for every type, but only in type 2 does a click open the
            // delete dialog.
            ivDelete.setOnClickListener(v -> {
                if (viewType == 2) {
                    Logger.info(tag, "positio1n==" + position);
                    showDeleteDialog(photos.get(position), position);
                }
            });

            // Resource-keyed tags give the PhotoView its loading view, position and the shared
            // cache, plus the save button outside report mode; the string ids serve only as tag
            // keys.
            photoView.setTag(R.string.kk_family_idx_tag, layout.findViewById(R.id.loading_view));
            if (viewType != 2) {//举报不需要保存按钮
                photoView.setTag(R.string.kk_room_men_pos_tag, chooseView);
            }
            photoView.setTag(R.string.kk_rank_idx_tag, position);
            photoView.setTag(R.string.kk_news_idx_tag, bitmapCache);

            // Sets currentIndex to this page before saving, so saveBitmap names the file after the
            // tapped photo. Without a cached bitmap that is not recycled, the tap does nothing.
            chooseView.setOnClickListener((View v) -> {
                currentIndex = position;
                if (bitmapCache.get(position) != null && !bitmapCache.get(position).isRecycled())
                    saveBitmap(bitmapCache.get(position));
            });
            View loadingView = layout.findViewById(R.id.loading_view);
            // Cache hit: the bitmap is shown at once, the loading view is hidden, and the save
            // button is shown again outside report mode.
            if (bitmapCache.get(position) != null && !bitmapCache.get(position).isRecycled()) {
                Logger.debug(tag, "aaaaa gone");
                photoView.setImageBitmap(bitmapCache.get(position));
                loadingView.setVisibility(View.GONE);
                if (viewType != 2) {//举报不能保存图片
                    chooseView.setVisibility(View.VISIBLE);
                }
            } else {
                Logger.debug(tag, "aaaaa visible");
                // An empty caption loads photoUrl; otherwise the caption is loaded as the image
                // address. Both branches then hide the loading view and hand the bitmap to the
                // PhotoView.
                if (TextUtils.isEmpty(photos.get(position).caption)) {
                    Glide.with(context).load(photos.get(position).photoUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            loadingView.setVisibility(View.GONE);
                            photoView.onBitmapLoaded(bitmap);
                            photoView.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    Glide.with(context).
                            load(photos.get(position).caption)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                    loadingView.setVisibility(View.GONE);
                                    photoView.onBitmapLoaded(bitmap);
                                    photoView.setImageBitmap(bitmap);
                                }
                            });
                }
            }
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        }

        @SuppressLint("ResourceAsColor")
        private void showDeleteDialog(PhotoInfo photoInfo, final int position) {
            new CommonDialog.Builder(NewPhotoViewer.this).setTitleRes(R.string.kk_user_report_delete_pic).
                    setMessageRes(R.string.kk_user_report_delete_confirm)
                    .setNeutralButtonRes(R.string.kk_delete, (dialog) -> {
                        RequestDispatcher.getInstance().sendRequest(8, new Serializable[]{position, photoInfo});
                        NewPhotoViewer.this.onBackPressed();
                    }).build().show();
        }

        // Asks the media scanner to index a saved image file
        @SuppressLint("HandlerLeak")
        Handler scanHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // msg.obj carries the saved file's path. Overriding dispatchMessage means every
                // posted message starts a scan.
                MediaScannerConnection.scanFile(context, new String[]{msg.obj.toString()}, null, null);
            }
        };

        /**
         * Saves as a JPEG at quality 90, named after the hash of the current photo's photoUrl. For
         * example, a hash of -987 gives <photo dir><folder>-987.jpg. Nothing happens when the
         * photo or its photoUrl is empty.
         */
        private void saveBitmap(Bitmap bmp) {
            if (photos != null && photos.get(currentIndex) != null && !TextUtils.isEmpty(photos.get(currentIndex).photoUrl)) {
                File appDir = new File(AppEnvironment.myPhotoDir + AppEnvironment.kktvFolderName);
                // Creates the folder on first save so that createNewFile has a parent.
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                String filename = AppEnvironment.myPhotoDir + AppEnvironment.kktvFolderName + photos.get(currentIndex).photoUrl.hashCode() + ".jpg";
                File file = new File(filename);
                if (file.exists()) {
                    CommonUtil.showToast(context, getString(R.string.kk_save_image) + filename);
                    return;
                }
                try {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    CommonUtil.showToast(context, getString(R.string.kk_save_image) + filename);
                    Message msg = scanHandler.obtainMessage(0, file.toString());
                    // The scan is queued one second after the file is written.
                    scanHandler.sendMessageDelayed(msg, 1000);
                } catch (FileNotFoundException e) {
                    CommonUtil.showToast(context, getString(R.string.kk_failed_save_image));
                    e.printStackTrace();
                } catch (IOException e) {
                    CommonUtil.showToast(context, getString(R.string.kk_failed_save_image));
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page view; the cached bitmaps stay in bitmapCache.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view, so an identity check matches it.
            return view == o;
        }

        public void clearCache() {
            // Called from onDestroy; leaves the cache field null afterwards.
            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes, then applies the closing animation pair; the delete dialog also leaves through
        // this method.
        finish();
        overridePendingTransition(R.anim.kk_photoview_close_enter, R.anim.kk_photoview_close_exit);
    }
}
