package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.Locale;

/**
 * A view which draws an image in a circular shape.
 */
public class CircleImageView extends ImageView {
    
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    
    /**
     * This config is used only for bitmaps rendered from drawables that are not BitmapDrawable.
     */
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
    
    private Bitmap sourceBitmap;
    /**
     * View的内容部分的圆形半径
     */
    protected float circleRadius;
    /**
     * The bitmap shader used to draw the image
     */
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * 边框圆形半径
     */
    private float borderRadius;
    /**
     * when shader bitmap is changed, should re-createShader.
     * only be ready after setup() has run
     */
    private boolean isReady;
    /**
     * If set up pending and re-createShader when isReady become true
     */
    private boolean pendingSetup;
    /**
     * 表示Bitmap Drawable可用的虚拟区域等于 View Rect，去除Border后的 Rect
     */
    private final RectF contentRect = new RectF();
    /**
     * 表示View的虚拟可用区域，等于 View 的实际可用区域 Rect
     */
    private final RectF viewRect = new RectF();
    /**
     * The matrix used to draw the bitmap
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * 绘制bitmap的画笔，抗锯齿的。
     */
    protected final Paint bitmapPaint = new Paint();
    /**
     * 配置画笔，用于画圆形的边框
     */
    private final Paint borderPaint = new Paint();
    /**
     * 边框颜色
     */
    private int borderColor = Color.BLACK;
    /**
     * View的内容部分的圆形和边框之间的大小
     */
    private int borderWidth = 0;
	private Context context;
	private boolean drawBackground = true;
	private boolean grayDraw = false;
    
    public CircleImageView(Context context) {
        super(context);
        this.context = context;
        setup();
    }
    
    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Attributes are read before setup(), so the first shader build uses them. border_wide is read
     * as an int. is_dp converts that raw value from dp to px.
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if(!isInEditMode()) {
            // Set default from attributes or resources
            TypedArray typedArray = context.getResources().obtainAttributes(attrs, R.styleable.circle_image);
            drawBackground = typedArray.getBoolean(R.styleable.circle_image_draw_bg, true);
            borderWidth = typedArray.getInt(R.styleable.circle_image_border_wide, CommonUtil.dpToPx(context, 2.0F));
            boolean isDp = typedArray.getBoolean(R.styleable.circle_image_is_dp, false);
            if (isDp) {
                borderWidth = CommonUtil.dpToPx((float) borderWidth);
            }
            borderColor = typedArray.getColor(R.styleable.circle_image_border_color, context.getResources().getColor(R.color.kk_background_white));
            typedArray.recycle();
        }

        setup();
    }
    
    /**
     * ImageView's constructor can set an image before this runs; updateShader then only sets
     * pendingSetup. isReady and pendingSetup must keep no field initializers, or that flag would
     * be reset before this check.
     */
    protected void setup() {
        if(!isInEditMode()) {
            // Calls super to bypass the override, which accepts only CENTER_CROP.
            super.setScaleType(DEFAULT_SCALE_TYPE);
            isReady = true;
            if (pendingSetup) {
                updateShader();
                pendingSetup = false;
            }
        }
    }
    
    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }
    
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, and passing it changes nothing.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format(Locale.US, "ScaleType %s not supported.", scaleType));
        }
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }
    
    /**
     * Set the view to draw the image dimmed (RGB scaled to 64%).
     *
     * @param grayDraw
     */
    public void setGrayDraw(boolean grayDraw) {
        // This takes effect only when the shader is next rebuilt, after a new image, size or
        // border width.
        this.grayDraw = grayDraw;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if(getDrawable() != null) {
            // The bitmap reaches the circle through the shader on bitmapPaint, not through the
            // drawable.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, bitmapPaint);
            // The stroke is centered on borderRadius, so it spreads half inward and half outward.
            // In a 100 px view with a 4 px border, borderRadius is 48 and the stroke spans 46 to
            // 50. circleRadius is also 46, so the image edge meets the stroke.
            if (borderWidth != 0 && drawBackground) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            }
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }
    
    /**
     * @return the color of the border that surrounds this view as an @ColorInt
     */
    public int getBorderColor() {
        return borderColor;
    }
    
    /**
     * Sets the color of the border that surrounds this view
     *
     * @param borderColor The new color, as an @ColorInt integer, to set for the border
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }
    
    /**
     * @return the width of the border that surrounds the circular portion of
     * this view, in pixels
     */
    public int getBorderWidth() {
        return borderWidth;
    }
    
    /**
     * Set the width of the border that surrounds the circular portion of
     * this view, in pixels
     *
     * @param borderWidth The new width, in pixels, to set for the border
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        
        // Radii and the content rect depend on the border width, so everything is rebuilt.
        this.borderWidth = borderWidth;
        updateShader();
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.sourceBitmap = bitmap;
        updateShader();
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.sourceBitmap = toBitmap(drawable);
        updateShader();
    }
    
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.sourceBitmap = toBitmap(getDrawable());
        updateShader();
    }
    
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.sourceBitmap = toBitmap(getDrawable());
        updateShader();
    }
    
    /**
     * A BitmapDrawable gives up its own bitmap. Any other drawable is rendered into a new bitmap.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap result = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                result = bitmapDrawable.getBitmap();
            } else {
                try {
                    Bitmap bitmap;
                    if (drawable instanceof ColorDrawable) {
                        // create 1x1 bitmap, scale later to fill view
                        bitmap = Bitmap.createBitmap(1, 1, DEFAULT_BITMAP_CONFIG);
                    } else {
                        // create bitmap from drawable's dimensions
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
                    }
                    
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    result = bitmap;
                } catch (OutOfMemoryError e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return result;
    }
    
    /**
     * Rebuilds the shader and paints from the current bitmap and view size,
     * then updates the shader matrix.
     * Pending until setup() has run.
     */
    private void updateShader() {
        // Before setup() has run, the rebuild is only marked as pending.
        if (!this.isReady) {
            this.pendingSetup = true;
        } else {
            if (this.sourceBitmap == null) {
                return;
            }
            // 使用shader绘制bitmap, TileMode.CLAMP 作为shader 拉伸模式
            this.shader = new BitmapShader(this.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.bitmapPaint.setAntiAlias(true);
            // 为paint设置shader
            this.bitmapPaint.setShader(this.shader);
            // 颜色滤镜，将RGB各通道缩放到0.64，使图片变暗。
            if (grayDraw) {
				ColorMatrix filterMatrix = new ColorMatrix();
				filterMatrix.set(new float[] {
                        0.64f,0,0,0,0,
                        0,0.64f,0,0,0,
                        0,0,0.64f,0,0,
                        0,0,0,1,0
                });
				ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(filterMatrix);
				bitmapPaint.setColorFilter(grayFilter);
			} else {
				bitmapPaint.setColorFilter(null);
			}
            
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float) this.borderWidth);

            this.bitmapHeight = this.sourceBitmap.getHeight();
            this.bitmapWidth = this.sourceBitmap.getWidth();
            this.viewRect.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());

            // Stroke centerline: half the border width in from the view edge.
            borderRadius = Math.min((this.viewRect.height() - (float) this.borderWidth) / 2.0F, (this.viewRect.width() - (float) this.borderWidth) / 2.0F);
            // The content is inset by the full border width on every side.
            this.contentRect.set((float) this.borderWidth, (float) this.borderWidth, this.viewRect.width() - (float) this.borderWidth, this.viewRect.height() - (float) this.borderWidth);
            circleRadius = Math.min(this.contentRect.height() / 2.0F, this.contentRect.width() / 2.0F);

            this.updateShaderMatrix();
            this.invalidate();
        }
    }
    
    /**
     * 将Bitmap缩放填满 contentRect 表示的区域并居中。
     */
    private void updateShaderMatrix() {
        
        float scale;
        float dx = 0.0F;
        float dy = 0.0F;

        this.shaderMatrix.set(null);
        // Aspect ratios are compared by cross-multiplying, with no division. A 200x100 bitmap in
        // 92x92 content is wider: the scale is 0.92, the width becomes 184, and dx is -46,
        // cropping 46 px per side.
        if (this.bitmapWidth * contentRect.height() > contentRect.width() * this.bitmapHeight) {
            // 按高度缩放，水平方向超出
            scale = contentRect.height() / (float) bitmapHeight;
            // 表示水平方向上的居中偏移量=（内容区域宽-scale * Bitmap宽）* 0.5
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5F;
        } else {
            scale = contentRect.width() / (float) bitmapWidth;
            // 表示竖直方向上的居中偏移量=（内容区域高-scale * Bitmap高）* 0.5
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5F;
        }
        // 先缩放，以左上角为基点
        shaderMatrix.setScale(scale, scale);
        // 再平移。+ 0.5后转成int，近似四舍五入
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
}
