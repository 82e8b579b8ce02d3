package master.flame.danmaku.danmaku.model.android;

/**
 * Stand-in for the danmaku renderer's drawing cache (DrawingCache): it holds one cache holder of
 * the size it was last given.
 */
public class DrawingCache {

    private DrawingCacheHolder holder;
    private int density;

    /** Makes the cache width by height; checkSize keeps a holder that is already big enough. */
    public void build(int width, int height, int density, boolean checkSize) {
        this.density = density;
        if (checkSize && holder != null && holder.bitmap.getWidth() >= width && holder.bitmap.getHeight() >= height) {
            return;
        }
        holder = new DrawingCacheHolder(width, height);
    }

    public DrawingCacheHolder get() {
        return holder;
    }
}
