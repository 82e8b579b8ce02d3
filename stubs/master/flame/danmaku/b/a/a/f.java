package master.flame.danmaku.b.a.a;

/**
 * Stand-in for the danmaku renderer's drawing cache, under the obfuscated name that the danmaku
 * utilities in the tree use: it holds one cache holder of the size it was last given.
 */
public class f {

    private g holder;
    private int density;

    /** Makes the cache width by height; checkSize keeps a holder that is already big enough. */
    public void a(int width, int height, int density, boolean checkSize) {
        this.density = density;
        if (checkSize && holder != null && holder.bitmap.getWidth() >= width && holder.bitmap.getHeight() >= height) {
            return;
        }
        holder = new g(width, height);
    }

    public g h() {
        return holder;
    }
}
