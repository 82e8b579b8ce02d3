package master.flame.danmaku.b.a.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stand-in for the danmaku renderer's cache holder, under the obfuscated name that the danmaku
 * utilities in the tree use: a bitmap and the canvas (field a) that draws into it.
 */
public class g {

    public Canvas a;
    public Bitmap bitmap;

    public g(int width, int height) {
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        a = new Canvas(bitmap);
    }

    /**
     * Scales the cache down to fit within maxWidth and maxHeight, given the screen's width and
     * height.
     */
    public void a(int screenWidth, int screenHeight, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((maxWidth <= 0 || width <= maxWidth) && (maxHeight <= 0 || height <= maxHeight)) {
            return;
        }
        float scale = Math.min(maxWidth > 0 ? (float) maxWidth / width : 1f, maxHeight > 0 ? (float) maxHeight / height : 1f);
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), true);
        a = new Canvas(bitmap);
    }
}
