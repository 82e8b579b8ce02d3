/*
 * Keeps the picture's transform as two matrices: a fit-to-view base that resetMatrix rebuilds when
 * the drawable or the view size changes, and a user matrix that pinch, double-tap, drag and fling
 * change through the two gesture detectors. Every change goes through applyMatrix, which clamps
 * the user matrix so no gap shows at an edge, combines both matrices into drawMatrix and sets that
 * as the image matrix. The clamp also reports when the picture is at a left or right edge, and
 * that decides when the parent may take the touch again. A new drawable or a new frame drops the
 * current zoom.
 */
package com.galmeto.kkcommon.util.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.galmeto.kkcommon.R;

/**
 * An image view that shows its picture fitted to the view and lets the user pinch or double-tap
 * to zoom (1x to 3x) and drag or fling the zoomed picture. While zoomed the parent pager is kept
 * from swiping until the picture reaches its edge.
 * <p>
 * The page that holds it passes, as tags: its loading view (key R.string.kk_family_idx_tag), its
 * page position (R.string.kk_rank_idx_tag) and the pager's SparseArray of loaded bitmaps
 * (R.string.kk_news_idx_tag); {@link #onBitmapLoaded(Bitmap)} uses them.
 */
public class PhotoView extends ImageView implements TouchGestureDetector.GestureListener {
    /**
     * These scales apply to the user matrix alone, so 1 means the fitted picture. A pinch may go
     * down to half of MIN_SCALE; releasing the touch then snaps the picture back.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    /**
     * Fit-centre mapping from the drawable's intrinsic size to the padded view area; gestures
     * never change it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan done by the user, applied after baseMatrix; every gesture and every clamp posts
     * onto it.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix holding base followed by supp; getDisplayRect and applyMatrix rebuild it on
     * each use.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * getDisplayRect returns this one instance, so its contents change on the next call.
     */
    private final RectF rect = new RectF();
    private TouchGestureDetector touchDetector;
    private GestureDetector tapDetector;
    private OverScroller scroller;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only takes effect with ScaleType.MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        touchDetector = TouchGestureDetector.create(context, this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Cycles 1x to 2x to 3x to 1x: below 2 goes to 2, from 2 up to below 3 goes to 3,
                // and 3 or more goes back to 1, centred on the tap.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap window has passed, so a
                // double tap never also clicks.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * A bitmap for this page has arrived: the page's loading view is hidden and the bitmap is kept
     * in the pager's cache at the page position.
     */
    @SuppressWarnings("unchecked")
    public void onBitmapLoaded(Bitmap bitmap) {
        // Each tag is checked by type, so a missing or wrong tag is skipped.
        Object loading = getTag(R.string.kk_family_idx_tag);
        if (loading instanceof View) {
            ((View) loading).setVisibility(View.GONE);
        }
        Object position = getTag(R.string.kk_rank_idx_tag);
        Object cache = getTag(R.string.kk_news_idx_tag);
        if (position instanceof Integer && cache instanceof SparseArray) {
            ((SparseArray<Bitmap>) cache).put((Integer) position, bitmap);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may set a drawable before this class's fields exist.
        if (suppMatrix != null) {
            // A new picture is fitted again and any zoom is dropped.
            resetMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real change of bounds refits; a layout pass at the same size keeps the user's
        // zoom.
        if (changed && suppMatrix != null) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture there is nothing to zoom, so the plain ImageView handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stops any running fling; its runnable ends at the next frame because
            // computeScrollOffset then returns false.
            scroller.forceFinished(true);
            ViewParent parent = getParent();
            if (parent != null) {
                // While the picture is zoomed, the parent may not take the gesture; onDrag lets go
                // once the picture reaches an edge.
                parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
            }
        }
        // Both detectors see every event: taps go to one, and drag, fling and pinch to the other.
        tapDetector.onTouchEvent(event);
        touchDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A pinch may leave the picture below 1x, down to about 0.5x; on release it jumps back to
        // 1x around the view centre.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            zoomTo(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
        }
        // Consuming every event keeps the later moves and the up coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Moves made during a pinch are ignored, so only the scale changes then.
        if (touchDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        boolean atEdge = applyMatrix();
        ViewParent parent = getParent();
        // Hands the gesture back to the parent when the picture is clamped at a left or right
        // edge, or is not zoomed, so a pager can move to the next page.
        if (parent != null && (atEdge || getScale() <= MIN_SCALE)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF bounds = getDisplayRect();
        if (bounds == null) {
            return;
        }
        // These are the lowest allowed left and top of the picture: view size minus picture size,
        // or 0 when the picture fits. For example, a 2160-wide picture in a 1080-wide view gives
        // minX -1080, so its left may run from -1080 to 0.
        int minX = (int) Math.min(0, getWidth() - bounds.right + bounds.left);
        int minY = (int) Math.min(0, getHeight() - bounds.bottom + bounds.top);
        int startPosX = (int) bounds.left;
        int startPosY = (int) bounds.top;
        // The limits are widened to include the start, so the scroller never jumps when the
        // picture starts outside the range or is smaller than the view; applyMatrix centres it
        // anyway.
        scroller.fling(startPosX, startPosY, (int) velocityX, (int) velocityY,
                Math.min(minX, startPosX), Math.max(0, startPosX), Math.min(minY, startPosY), Math.max(0, startPosY));
        // The scroller tracks the picture's left and top; each frame applies to the user matrix
        // only the change since the last frame.
        postOnAnimation(new Runnable() {
            int lastX = startPosX;
            int lastY = startPosY;

            @Override
            public void run() {
                if (!scroller.computeScrollOffset()) {
                    return;
                }
                suppMatrix.postTranslate(scroller.getCurrX() - lastX, scroller.getCurrY() - lastY);
                lastX = scroller.getCurrX();
                lastY = scroller.getCurrY();
                applyMatrix();
                postOnAnimation(this);
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // A step is taken only if it does not push further past a limit: at 3x or more the picture
        // can only shrink, and at 0.5x or less it can only grow. The check uses the scale before
        // the step, so one step may end a little past a limit.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            applyMatrix();
        }
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The factor is relative to the current scale; for example, going from 2x to 3x gives 1.5.
        // The jump happens at once, with no animation.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Length of the first column, which is the x scale even under rotation. It reads only the
        // user matrix, so 1 means fitted.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Fits the drawable in the view, centred, and drops any zoom.
     */
    private void resetMatrix() {
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        // Content size without padding; before layout it is 0 or less, and the matrices stay
        // identity.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // A drawable without an intrinsic size cannot be fitted, so both matrices stay identity
        // and applyMatrix is not called.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, vw, vh);
        // For example, a 2000x1000 picture in a 1000x1000 area is scaled by 0.5 to 1000x500, with
        // 250 left above and below.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Keeps the picture inside the view (centred when smaller) and shows it. True when the
     * picture touches a horizontal edge of the view.
     */
    private boolean applyMatrix() {
        RectF bounds = getDisplayRect();
        boolean atEdge = false;
        if (bounds != null) {
            float dx = 0;
            float dy = 0;
            int vw = getWidth();
            int vh = getHeight();
            // Vertically, a short picture is centred and a tall one is shifted so no gap shows at
            // the top or bottom.
            if (bounds.height() <= vh) {
                dy = (vh - bounds.height()) / 2 - bounds.top;
            } else if (bounds.top > 0) {
                dy = -bounds.top;
            } else if (bounds.bottom < vh) {
                dy = vh - bounds.bottom;
            }
            // Horizontally the same rules apply, and atEdge is set. For example, in a 1000-wide
            // view a 2000-wide picture at left 100 moves by -100 and is reported as at the edge.
            if (bounds.width() <= vw) {
                dx = (vw - bounds.width()) / 2 - bounds.left;
                atEdge = true;
            } else if (bounds.left >= 0) {
                dx = -bounds.left;
                atEdge = true;
            } else if (bounds.right <= vw) {
                dx = vw - bounds.right;
                atEdge = true;
            }
            // The correction is posted to the user matrix, so later gestures start from the
            // clamped position.
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
        return atEdge;
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // Maps the drawable's own bounds through the base matrix and then the user matrix into
        // view coordinates.
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }
}
