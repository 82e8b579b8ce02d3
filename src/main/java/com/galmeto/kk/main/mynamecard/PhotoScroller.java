/*
 * Shows a horizontal strip of photo thumbnails and decodes bitmaps only for the items in view. An
 * inner LinearLayout holds one inflated item per PhotoInfo, with an optional add-photo item at the
 * end. minIdx and maxIdx mark the visible index window and are passed to PhotoLoader through
 * setRange whenever they change. The loader calls back through BitmapProvider: loadBitmap reads a
 * cached file or queues a download, and showBitmap sets the result only if that index is still in
 * view. setPhotoList has to build the list first, because addPhoto, deletePhoto and
 * updatePhotoByUrl expect photos and container children to share indexes.
 */
package com.galmeto.kk.main.mynamecard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.sns.download.ApiResponseData;
import com.galmeto.kkcommon.sns.download.ThirdPartyAuth;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class PhotoScroller extends HorizontalScrollView implements AdapterFooterListener{

	private final String tag = "PhotoScroller";
	private Context context;
	private LinearLayout container; // 容纳所有图片
	private ArrayList<PhotoInfo> photos; // 全部图片数据
	private OnClickListener photoClickListener; // 图片点击回调
	private OnLongClickListener photoLongClickListener;
	private PhotoLoader photoLoader; // 图片加载器
	private BitmapProvider loaderCallback; // 图片加载回调
	/**
	 * Width of one item in px: a fifth of the screen less 15dp, plus 5dp. Example: a 1080 px
	 * screen at density 3 gives (1080 - 45) / 5 + 15 = 222. The value is static and is computed
	 * once when the class loads, so AppEnvironment must already hold the screen values at that
	 * point.
	 */
	private static int itemWidth = (int) ((AppEnvironment.screenWidth - 15.0F * AppEnvironment.screenDensity) / 5.0F + AppEnvironment.screenDensity * 5.0F); // 每个项目所占宽度
	/**
	 * The first measured width less 15dp, kept once set. If setPhotoList runs before the first
	 * measure, the screen width is used in its place.
	 */
	private int scrollWidth; // 滑动控件实际宽度
	private boolean hasAddButton; // 最后一个是否是添加照片按钮
	/**
	 * -1 in both means there is no visible window.
	 */
	private int minIdx = -1, maxIdx = -1; // 当前可视图片范围
	/**
	 * Image height is itemWidth times this ratio; at 1.0 the thumbnails are square.
	 */
	private double heightRatio = 1.0;

	/**
	 * loadBitmap posts its toast and default-image updates through this handler, so those view
	 * changes run on the thread that built the view.
	 */
	private Handler handler = new Handler();

	/**
	 * Passes PhotoLoader's callbacks on to this view's private loadBitmap and showBitmap.
	 */
	class BitmapProvider implements PhotoLoader.BitmapCallback {

		@Override
		public Bitmap loadBitmap(int idx) {
			return PhotoScroller.this.loadBitmap(idx);
		}

		@Override
		public void onBitmapLoaded(Bitmap bmp , int idx) {
			PhotoScroller.this.showBitmap(idx, bmp);
		}
		
	}

	public PhotoScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public PhotoScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public PhotoScroller(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		Logger.verbose(tag, "initViews");
		container = new LinearLayout(context);
		addView(container);
		photos = new ArrayList<PhotoInfo>();
		loaderCallback = new BitmapProvider();
		photoLoader = new PhotoLoader(loaderCallback);
		// When the loader resets an index, that item goes back to the default image. The add-photo
		// item at index photos.size() is the exception and keeps its own icon.
		photoLoader.setResetListener(new PhotoLoader.ResetListener() {
			
			@Override
			public void onReset(int id) {
				if (hasAddButton && id == photos.size()) {
					return;
				}
				setDefaultImg(id);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the first non-zero width is kept. The 15dp taken off matches the margin used in
		// itemWidth.
		if(scrollWidth == 0 && getWidth() != 0)
			scrollWidth = (int) (getWidth() - 15.0F * AppEnvironment.screenDensity);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int min = getMinIdx();
		int max = getMaxIdx();
		// getMaxIdx returns -1 for an empty photo list; that result leaves the previous window in
		// place instead of clearing it.
		if (min != -1) minIdx = min;
		if (max != -1) maxIdx = max;
		Logger.verbose(tag, "onScrollChanged:" + minIdx + "->" + maxIdx);
		photoLoader.setRange(minIdx, maxIdx);
	}

	/**
	 * Index of the item under the right edge of the visible area. When the edge falls exactly on
	 * an item boundary, the item ending there is taken. Example: scrollX 0, scrollWidth 1035 and
	 * itemWidth 222 give 1035 / 222 = 4; with 3 photos this is clamped to 2. Because the clamp
	 * uses photos.size(), the add-photo item is never in the window.
	 */
	private int getMaxIdx() {
		int width = getScrollX() + scrollWidth;
		int res;
		if (width % itemWidth == 0) {
			res = width / itemWidth - 1;
		} else {
			res = width / itemWidth;
		}
		if (res >= photos.size()) {
			res = photos.size() - 1;
		}
		return res;
	}

	/**
	 * Index of the item under the left edge, minus one, so the item just scrolled off stays in the
	 * window; the result never goes below 0. Example: scrollX 500 gives 500 / 222 - 1 = 1.
	 */
	private int getMinIdx() {
		int res = getScrollX() / itemWidth - 1;
		if (res < 0) res = 0;
		return res;
	}

	private Bitmap loadBitmap(final int index){
		if (index < minIdx || index > maxIdx) {
			Logger.error(tag, "decodeBitmap but " + index + " has scroll out:" + minIdx + "->" + maxIdx);
			return null;
		}
		if(index < 0 || index >= photos.size())
			return null;
		String url = photos.get(index).thumbUrl;
		Bitmap bmp = null;
		if(url != null && !url.equals("") && url.startsWith("http://") && CommonUtil.isSdCardMounted()){
			// The cached file is named by the URL's hashCode, and the download task writes to the
			// same path, so a finished download is found here on the next load.
			String path = AppEnvironment.pictureCacheDir + url.hashCode();
			File file = new File(path);
			if(file.exists()){
				// A file that is still being downloaded is not decoded; returning null leaves the
				// item as it is.
				if(ThirdPartyAuth.getInstance().isDownloading(url)){
                    Logger.error(tag,"the photo is downloading -" + url);
					return null;
				}
				try{
					if((bmp = BitmapFactory.decodeFile(path)) != null)
						return bmp;
				}catch(OutOfMemoryError e){
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.showToast(
									context,
									R.string.kk_error_oom);
						}
					});
					e.printStackTrace();
					return null;
				}
				Logger.verbose(tag, "bad im file and delete it ,download it again");
				// A file that exists but decodes to null is deleted, and the code below downloads
				// it again.
				file.delete();
			}
			ApiResponseData ard = new ApiResponseData(url, path);
			ThirdPartyAuth.getInstance().addTask(ard);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					setDefaultImg(index);
				}
			});
		}else{
			Logger.verbose(tag, "no sdcard or url error =>" + url);
		}
		return bmp;
	}
	
	/**
	 * Shows a loaded bitmap in the photo item at the given index.
	 * @param idx
	 * @param bmp
	 */
	private void showBitmap(final int idx, final Bitmap bmp){
		Logger.verbose(tag, ">>updatePhoto->" + idx);
		if (null == bmp || bmp.isRecycled()) {
			Logger.error(tag, "updatePhoto but bmp null");
			return;
		}
		// An index that scrolled out between the load and this callback is dropped, so no bitmap
		// is set outside the window.
		if (idx < minIdx || idx > maxIdx) {
			Logger.error(tag, "updatePhoto but " + idx + " has scroll out:" + minIdx + "->" + maxIdx);
			return;
		}
		View child = getChildView(idx);
		if(child == null){
			Logger.error(tag, "updatePhotoView getChild at " + idx + " == null");
			return;
		}
		ImageView imgView = (ImageView) child.findViewById(R.id.photo_img);
		applyItemSize(imgView);
		if(imgView != null)
			imgView.setImageBitmap(bmp);
	}
	
	private void setDefaultImg(int idx){
		Logger.verbose(tag, "setDefaultImg->" + idx);
		View child = getChildView(idx);
		if(child == null){
			Logger.error(tag, "setDefaultImg " + idx + " but view == null");
			return;
		}
		
		ImageView imgView = (ImageView) child.findViewById(R.id.photo_img);
		applyItemSize(imgView);
		imgView.setImageResource(R.drawable.kk_dynamic_img_default);
	}
	
	/**
	 * The cast requires the image's parent to be a FrameLayout.
	 */
	private void applyItemSize(ImageView imgView){
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgView.getLayoutParams();
		params.height = (int) (itemWidth * heightRatio);
		params.width = itemWidth;
		imgView.setLayoutParams(params);
	}
	
	/**
	 * Returns null for any index outside the container, including -1 and the index past the last
	 * child; callers then skip the update.
	 */
	private View getChildView(int idx){
		View child = null;
		if(container == null || idx < 0 || idx >= container.getChildCount()){
			Logger.error(tag, "updatePhotoView can't getChild at " + idx);
			return child;
		}
		child = container.getChildAt(idx);
		return child;
	}

	/**
	 * 设置图片数据
	 * @param photos
	 * @param addButton 是否包含添加照片按钮
     */
	@SuppressLint("InflateParams")
	public void setPhotoList(ArrayList<PhotoInfo> photos, boolean addButton) {
		Logger.verbose(tag, "setPhotoList-" + addButton + ",scrollWidth=" + scrollWidth);
		// The old data and views are cleared first, so the new photos and their views both start
		// at index 0.
		if (null != this.photos && this.photos.size() > 0) this.photos.clear();
		if (null != container && container.getChildCount() > 0) container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The caller's elements are copied into this view's own list, so later changes to the
		// caller's list do not shift indexes here.
		if (photos != null) this.photos.addAll(photos);
		for (PhotoInfo photoNode : this.photos) {
			// Each frame only gets its PhotoInfo tag and listeners here; images come later from
			// the loader. Listeners have to be set before this call to reach these items.
			View child = inflater.inflate(R.layout.kk_meshow_namecard_photo_item, null);
			View photoFlame = child.findViewById(R.id.photoFrame);
			photoFlame.setTag(photoNode);
			photoFlame.setOnClickListener(photoClickListener);
			photoFlame.setOnLongClickListener(photoLongClickListener);
			container.addView(child);
		}
		// add the add photo item
		this.hasAddButton = addButton;
		// The add item's click listener is on the image and carries no PhotoInfo tag, so a click
		// handler can tell it apart from the photos.
		if (addButton) {
			View child = inflater.inflate(R.layout.kk_meshow_namecard_photo_item, null);

			ImageView photoImg = (ImageView) child.findViewById(R.id.photo_img);
			applyItemSize(photoImg);
			photoImg.setScaleType(ImageView.ScaleType.FIT_XY);
			photoImg.setImageResource(R.drawable.kk_add_photo_img_pressed);
			photoImg.setOnClickListener(photoClickListener);
			container.addView(child);
		}
		// Before the first measure, the screen width less 15dp is used.
		if (scrollWidth == 0) scrollWidth = (int) (AppEnvironment.screenWidth - 15.0F * AppEnvironment.screenDensity);
		minIdx = getMinIdx();
		maxIdx = getMaxIdx();
		Logger.verbose(tag, "setPhotoList:" + minIdx + "->" + maxIdx);
		photoLoader.setRange(minIdx, maxIdx);
		// set thumb image
		if (maxIdx == -1 || minIdx == -1) {
			return;
		}
		// Example: scroll 0, a width of 1035 and 8 photos give the window 0..4, so five loads are
		// requested.
		for (int i = minIdx; i <= maxIdx; i++)
			photoLoader.load(i);
	}
	
	public void clearPhotos() {
		// The window is set to -1 before resetVisibleImages runs, so that call only clears the
		// loader and changes no item image.
		minIdx = maxIdx = -1;
		resetVisibleImages();
		if (photos != null) photos.clear();
		container.removeAllViews();
	}
	
	/**
	 * After this, photos and photoLoader are null and the methods that use them do not check for
	 * that, so the view cannot be filled again.
	 */
	public void release(){
		resetVisibleImages();
		if(container != null)
			container.removeAllViews();
		this.photoClickListener = null;
		this.photoLongClickListener = null;
		if(photos != null){
			photos.clear();
			photos = null;
		}
		loaderCallback = null;
		if(photoLoader != null){
			photoLoader.release();
			photoLoader = null;
		}
	}

	/**
	 * 更新某一个图片
	 * @param url the thumb url of the photo to reload
     */
	public void updatePhotoByUrl(String url){
		// Looks only inside the visible window for the first photo with this thumbUrl and asks the
		// loader to load it again; a photo outside the window is skipped.
		Logger.info(tag, "updatePhoto->" + url);
		if(TextUtils.isEmpty(url)){
			Logger.error(tag, "updatePhoto but url error->" + url);
			return;
		}
		int idx = -1;
		PhotoInfo node = null;
		for (int i = Math.max(0, minIdx); i <= maxIdx; i++) {
			node = photos.get(i);
			if (null != node && url.equals(node.thumbUrl)) {
				idx = i;
				break;
			}
		}
		Logger.info(tag, "idx=" + idx);
		if (idx == -1) {
			Logger.error(tag, minIdx + "->" + maxIdx + " updatePhoto by url:" + url + " but photo Idx not show currently");
			return;
		}
		photoLoader.load(idx);
	}

	/**
	 * 点击每张图片监听
	 * @param l
     */
	public void setPhotoCilckListener(OnClickListener l) {
		this.photoClickListener = l;
	}

	public void setPhotoLongClickListener(OnLongClickListener l) {
		this.photoLongClickListener = l;
	}

	/**
	 * 添加一张图片
	 * @param node
     */
	@SuppressLint("InflateParams")
	public void addPhoto(PhotoInfo node) {
		// Works only when there are more views than photos, which is the case when the add-photo
		// item sits at the end. The new item is inserted at index nodeCount, just before that
		// item. The window's right end grows by one, or becomes 0..0 if it was empty. No load is
		// started here.
		int nodeCount = photos.size();
		int viewCount = container.getChildCount();
		Logger.info(tag, "viewCount = " + viewCount + "  -- photoSize=" + nodeCount);
		if (viewCount > nodeCount) {
			Logger.info(tag, "add photo " + nodeCount + " -> " + node);
			photos.add(node);
			View child = LayoutInflater.from(context).inflate(R.layout.kk_meshow_namecard_photo_item, null);
			// bind data
			View photoFlame = child.findViewById(R.id.photoFrame);
			photoFlame.setTag(node);
			photoFlame.setOnClickListener(photoClickListener);
			photoFlame.setOnLongClickListener(photoLongClickListener);
			// add before add photo
			container.addView(child, nodeCount);
			if (maxIdx == -1 && minIdx == -1) {
				maxIdx = minIdx = 0;
			} else {
				maxIdx++;
			}
			photoLoader.setRange(minIdx, maxIdx);
		} else {
			Logger.error(tag, "view photo only");
		}
	}

	/**
	 * Finds the first photo with the same photoId and removes it from both photos and container at
	 * that index, then adjusts the window. A null argument throws.
	 */
	public void deletePhoto(PhotoInfo photo){
		if(photo == null) throw new NullPointerException("PhotoNode null");
		int idx = -1;
		PhotoInfo _photo;
		for(int i = 0; i < photos.size(); i++){
			_photo = photos.get(i);
			if(_photo != null && _photo.photoId == photo.photoId){
				idx = i;
				break;
			}
		}
		if(idx < 0){
			Logger.error(tag, "no this photoNode be found in list-" + idx);
			return;
		}
		photos.remove(idx);
		container.removeViewAt(idx);
		updateIdx(idx);
		Logger.verbose(tag, "after deletePhoto =============>:" + minIdx + "->" + maxIdx);
	}

	/**
	 * Adjusts the window after the item at idx has been removed. If the window starts at 0 and an
	 * entry still exists at maxIdx, the window stays. If not, the list is now shorter than the
	 * window, so maxIdx drops by one; an empty list gives -1..-1.
	 */
	private void updateIdx(int idx) {
		Logger.verbose(tag, ">>updateIdx:" + minIdx + "->" + maxIdx);
		/**
		 * if photo(or photo item) number less or exactly equal than maxShowCount
		 * adjust the maxIdx by limit the range
		 */
		if (minIdx == 0) {
			// if didn't view photo at maxIdx precurson
			if (maxIdx < photos.size() && photos.get(maxIdx) != null) {
				photoLoader.remove(idx);
				photoLoader.setRange(minIdx, maxIdx);
				return;
			} else {
				maxIdx--;
				if (maxIdx == -1) minIdx = -1;
				photoLoader.remove(idx);
				return;
			}
		}
		// Number of whole items still hidden beyond the right edge of the view.
		int rightPhotoCount = (container.getWidth() - scrollWidth -  getScrollX()) / itemWidth;
		Logger.info(tag, "rightPhotoCount = " + rightPhotoCount);
		if (rightPhotoCount > 0) {
			// If items remain to the right, content moves into view and the window keeps its
			// indexes. The one exception is a single hidden item when there is an add button: that
			// item is the add button, so maxIdx shrinks by one.
			if (rightPhotoCount == 1 && hasAddButton) {
				maxIdx--;
				photoLoader.remove(idx);
			} else {
				photoLoader.remove(idx);
				photoLoader.setRange(minIdx, maxIdx);
			}
			return;
		}
		// adjust minIdx & maxIdx
		int maxShowCount = (int) Math.ceil((double) scrollWidth / itemWidth);// how many photo could be show at maximum once time
		// The partly visible item counts: 1035 / 222 rounds up to 5.
		Logger.info(tag, "maxShowCount = " + maxShowCount);
		// With no add item, the view is at the end and the whole window moves left by one; for
		// example 3..7 becomes 2..6.
		if (!hasAddButton) {
			photoLoader.remove(idx);
			minIdx--;
			maxIdx--;
			photoLoader.setRange(minIdx, maxIdx);
			return;
		}
		if (hasAddButton) {
			photoLoader.remove(idx);
			// With an add item, the new right end is maxIdx - 1 and the left end is placed so that
			// maxShowCount items fit. Example: maxIdx 7 and maxShowCount 5 give the window 3..6.
			// If minIdx is already 3, only maxIdx changes and setRange is not called.
			int maxIdx2Maintain = maxIdx - 1;
			int minIdx2Maintain = maxIdx - maxShowCount + 1;
			if (minIdx2Maintain == minIdx) {
				maxIdx = maxIdx2Maintain;
			} else {
				minIdx = minIdx2Maintain;
				maxIdx = maxIdx2Maintain;
				photoLoader.setRange(minIdx, maxIdx);
			}
			return;
		}
		
	}
	
	public void scrollToEnd(){
		// Scrolls until the right end of the content meets the right edge of the visible area.
		this.smoothScrollTo(container.getWidth() - scrollWidth, 0);
	}

	@Override
	public void onActivityResume() {
		Logger.info(tag, "onActivityResume");
		// Loads each index in the window again, replacing the default images set on pause.
		if (maxIdx == -1 || minIdx == -1) return;
		for (int i = minIdx; i <= maxIdx; i++) {
			photoLoader.load(i);
		}
	}

	@Override
	public void onActivityPaused() {
		Logger.info(tag, "onActivityPaused");
		resetVisibleImages();
	}

	/**
	 * Clears the loader, then sets the default image on each item in the window.
	 */
	private void resetVisibleImages() {
		photoLoader.clear();
		for (int i = minIdx; i <= maxIdx; i++) {
			setDefaultImg(i);
		}
	}

	@Override
	public void onActivityDestroy() {
		Logger.info(tag, "onActivityDestroy");
		release();
	}
}
