package master.flame.danmaku.b.a;

/**
 * Stand-in for the danmaku renderer's item (BaseDanmaku), under the obfuscated names that the
 * danmaku utilities in the tree use: b the text, c its lines, f the text colour, r the index,
 * o and p the measured width and height.
 */
public class d {

    public CharSequence b;
    public String[] c;
    public int f;
    public int r;
    public float o;
    public float p;

    private final int type;
    private final long time;
    private final long duration;

    public d(int type, long time, long duration) {
        this.type = type;
        this.time = time;
        this.duration = duration;
    }

    /** Type of the item: 1 scrolls right to left, 6 left to right, 4 and 5 stay fixed. */
    public int o() {
        return type;
    }

    /** Whether the item is hidden. */
    public boolean g() {
        return false;
    }

    /** Time at which the item appears. */
    public long s() {
        return time;
    }

    /** Time the item is sorted by. */
    public long r() {
        return time;
    }

    /** Whether the item has left the screen. */
    public boolean f() {
        return false;
    }

    /** How long the item stays on screen. */
    public long a() {
        return duration;
    }

    /**
     * The left, top, right and bottom of the item on the screen at the given time, or null when
     * it is not on screen then.
     */
    public float[] a(n disp, long currentTime) {
        long elapsed = currentTime - time;
        if (elapsed < 0 || elapsed > duration || duration <= 0) {
            return null;
        }
        float progress = (float) elapsed / duration;
        float left;
        if (type == 1) {
            left = disp.d() - (disp.d() + o) * progress;
        } else if (type == 6) {
            left = -o + (disp.d() + o) * progress;
        } else {
            left = (disp.d() - o) / 2;
        }
        float top = r * p;
        return new float[]{left, top, left + o, top + p};
    }
}
