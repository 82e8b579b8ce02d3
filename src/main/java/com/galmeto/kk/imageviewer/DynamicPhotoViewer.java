/*
 * Full-screen pager activity that shows the photos passed in the intent, opens at a given index,
 * and keeps a row of dot indicators in step with the selected page. The inner adapter inflates one
 * page per position. It shows the bitmap cached for that position, or else loads the photo's
 * subtitle address with Glide, and a long press offers saving the bitmap through an action sheet.
 * The activity and the adapter share the photos list and currentIndex. onDestroy clears the
 * adapter cache and the list.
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.BaseText;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.kkcommon.widget.ActionSheet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DynamicPhotoViewer extends BaseActivity {

    private final String tag = "DynamicPhotoViewer";

    private HackyViewPager pager;
    /**
     * The adapter constructor assigns this same field, so both classes read one list; onDestroy
     * clears it and sets it to null.
     */
    private ArrayList<BaseText> photos;
    private DynamicPhotoAdapter adapter;
    private Message pendingMessage;
    private LinearLayout indexLayout;
    /**
     * Seeded from the viewStart extra (default 0) and updated on each page selection; saveBitmap
     * names the file after the entry at this index.
     */
    private int currentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_meshow_dynamic_viewer);
        pager = (HackyViewPager) findViewById(R.id.photoview_scroll);
        indexLayout = (LinearLayout) findViewById(R.id.idx_layout);

        // Each BaseText's subtitle is the image address Glide loads, and its title is hashed to
        // name the saved file.
        photos = (ArrayList<BaseText>) getIntent().getSerializableExtra("dynamic_img");
        currentIndex = getIntent().getIntExtra("viewStart", 0);
        // finish() does not return from onCreate, so the method returns itself after the dialog.
        if (photos == null || photos.size() == 0) {
            CommonUtil.showMessageDialogByRes(this, R.string.kk_err_no_photo);
            finish();
            return;
        }
        // The page listener is attached only after setCurrentItem, so the starting dot must be
        // drawn here from the intent index.
        updateIndicator();

        adapter = new DynamicPhotoAdapter(photos, this);

        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateIndicator();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Rebuilds the dot row from scratch on each call: one ImageView per photo, with the one at
     * currentIndex selected. For example, 4 photos with index 2 gives normal, normal, selected,
     * normal. With a single photo the row is hidden but still filled.
     */
    private void updateIndicator() {
        if (photos == null || photos.size() == 0 || currentIndex < 0) return;
        if (photos.size() == 1) {
            indexLayout.setVisibility(View.GONE);
        } else {
            indexLayout.setVisibility(View.VISIBLE);
        }
        indexLayout.removeAllViews();
        for (int i = 0; i < photos.size(); i++) {
            ImageView imageView = createIndicatorView();
            indexLayout.addView(imageView);
            if (currentIndex == i) {
                imageView.setImageResource(R.drawable.kk_dynamic_photo_idx_selected);
            } else {
                imageView.setImageResource(R.drawable.kk_dynamic_photo_idx_normal);
            }
        }
    }

    private ImageView createIndicatorView() {
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The horizontal margin is 7 density units on each side. At density 2.0 this is (int) 14.0
        // = 14 px.
        layoutParams.setMargins((int) (AppEnvironment.screenDensity * 7), 0, (int) (AppEnvironment.screenDensity * 7), 0);
        iv.setLayoutParams(layoutParams);
        return iv;
    }

    @Override
    protected void onDestroy() {
        // adapter is still null when onCreate returned early with no photos.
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
     * Pages the shared photos list. Each page gets a PhotoView, a loading view and a long-press
     * save action, and bitmaps are looked up per position in bitmapCache.
     */
    class DynamicPhotoAdapter extends PagerAdapter {
        private SparseArray<Bitmap> bitmapCache;
        private Context context;

        public DynamicPhotoAdapter(ArrayList<BaseText> urls, Context context) {
            // Assigns the activity's photos field rather than a field of its own, so the adapter
            // sees whatever the activity later does to that list.
            photos = urls;
            this.context = context;
            bitmapCache = new SparseArray<Bitmap>();
            // Every position starts with a null entry, which createPage and the long-press check
            // treat as not yet loaded.
            for (int i = 0; i < photos.size(); i++) {
                bitmapCache.put(i, null);
            }
        }

        @Override
        public int getCount() {
            // onDestroy sets photos to null, so the count falls back to 0 rather than
            // dereferencing it.
            return photos == null ? 0 : photos.size();
        }

        public View createPage(ViewGroup container, final int position) {
            View layout = View.inflate(context, R.layout.kk_dynamic_photo_view_item, null);

            final PhotoView photoView = (PhotoView) layout.findViewById(R.id.img);
            TextView index = (TextView) layout.findViewById(R.id.pic_index);
            // Resource-keyed tags give the PhotoView its loading view, its page position and the
            // shared cache; the string ids serve only as unique tag keys.
            photoView.setTag(R.string.kk_family_idx_tag, layout.findViewById(R.id.loading_view));

            photoView.setTag(R.string.kk_rank_idx_tag, position);
            photoView.setTag(R.string.kk_news_idx_tag, bitmapCache);

            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Saving is offered only when this page has a cached bitmap that is not
                    // recycled. Returning false leaves the long press unconsumed.
                    if (bitmapCache.get(position) != null && !bitmapCache.get(position).isRecycled()) {
                        showSaveDialog(bitmapCache.get(position));
                    }
                    return false;
                }
            });

            // Cache hit: the bitmap is shown at once and the loading view is hidden, with no Glide
            // request.
            if (bitmapCache.get(position) != null && !bitmapCache.get(position).isRecycled()) {
                Logger.debug(tag, "aaaaa gone");
                layout.findViewById(R.id.loading_view).setVisibility(View.GONE);
                photoView.setImageBitmap(bitmapCache.get(position));
            } else {
                Logger.debug(tag, "aaaaa visible");
                final View loadingView = layout.findViewById(R.id.loading_view);
                // Loads the subtitle address as a bitmap capped to the screen's short and long
                // sides. When it is ready, the callback hides the loading view, passes the bitmap
                // to the PhotoView and then displays it.
                Glide.with(context).load(photos.get(position).getSubtitle())
                        .asBitmap()
                        .override(AppEnvironment.screenMinSide, AppEnvironment.screenMaxSide)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                loadingView.setVisibility(View.GONE);
                                photoView.onBitmapLoaded(bitmap);
                                photoView.setImageBitmap(bitmap);
                            }
                        });
            }
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        }

        // Asks the media scanner to index a saved image file
        @SuppressLint("HandlerLeak")
        Handler scanHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // msg.obj carries the saved file's path. Because dispatchMessage itself is
                // overridden, every message posted here starts a scan, whatever its what value.
                MediaScannerConnection.scanFile(context, new String[]{msg.obj.toString()}, null, null);
            }
        };

        /**
         * Shows a style-1 action sheet with a single save item, whose click saves the bitmap and
         * then dismisses the sheet.
         */
        private void showSaveDialog(Bitmap bitmap) {
            final ActionSheet actionSheet = new ActionSheet(context);
            actionSheet.setStyle(1);
            actionSheet.addItem(R.string.kk_dynamic_save_photo, R.color.kk_standard_pink, v -> {
                saveBitmap(bitmap);
                actionSheet.dismiss();
            }, R.id.save_img).show();
        }

        /**
         * Writes the bitmap as a JPEG at quality 90 into the app photo folder, named after the
         * hash of the current photo's title. For example, a title hash of 12345 gives <photo
         * dir><folder>12345.jpg. Nothing is saved when the photo or its title is missing.
         */
        public void saveBitmap(Bitmap bitmap) {
            if (photos != null && photos.get(currentIndex) != null && !TextUtils.isEmpty(photos.get(currentIndex).getTitle())) {
                File appDir = new File(AppEnvironment.myPhotoDir + AppEnvironment.kktvFolderName);
                // Creates the folder on first save so that createNewFile below has a parent to
                // write into.
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                String filename = AppEnvironment.myPhotoDir + AppEnvironment.kktvFolderName + photos.get(currentIndex).getTitle().hashCode() + ".jpg";
                File file = new File(filename);
                // An existing file with that name is reported as saved and is not rewritten.
                if (file.exists()) {
                    CommonUtil.showToast(context, getString(R.string.kk_save_image) + filename);
                    return;
                }
                try {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    CommonUtil.showToast(context, getString(R.string.kk_save_image) + filename);
                    Message msg = scanHandler.obtainMessage(0, file.toString());
                    // The media scan is queued one second later through scanHandler instead of
                    // running inline.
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
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page view; the cached bitmaps stay in bitmapCache.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity check matches a page to
            // its key.
            return view == o;
        }

        /**
         * Called from onDestroy; afterwards the cache field is null.
         */
        public void clearCache() {
            bitmapCache.clear();
            bitmapCache = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes first, then sets the closing animation pair used for this exit.
        finish();
        overridePendingTransition(R.anim.kk_photoview_close_enter, R.anim.kk_photoview_close_exit);
    }
}
