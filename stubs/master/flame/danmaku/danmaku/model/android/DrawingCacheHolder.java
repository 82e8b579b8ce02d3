package master.flame.danmaku.danmaku.model.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stand-in for the danmaku renderer's cache holder (DrawingCacheHolder): a bitmap and the canvas
 * that draws into it.
 */
public class DrawingCacheHolder {

    public Canvas canvas;
    public Bitmap bitmap;

    public DrawingCacheHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /**
     * Scales the cache down to fit within maxWidth and maxHeight, given the screen's width and
     * height.
     */
    public void splitWith(int screenWidth, int screenHeight, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((maxWidth <= 0 || width <= maxWidth) && (maxHeight <= 0 || height <= maxHeight)) {
            return;
        }
        float scale = Math.min(maxWidth > 0 ? (float) maxWidth / width : 1f, maxHeight > 0 ? (float) maxHeight / height : 1f);
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), true);
        canvas = new Canvas(bitmap);
    }
}
