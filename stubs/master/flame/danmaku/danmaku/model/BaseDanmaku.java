package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for the danmaku renderer's item (BaseDanmaku): its text, lines, text colour, index and
 * measured width and height.
 */
public class BaseDanmaku {

    public CharSequence text;
    public String[] lines;
    public int textColor;
    public int index;
    public float paintWidth;
    public float paintHeight;

    private final int type;
    private final long time;
    private final long duration;

    public BaseDanmaku(int type, long time, long duration) {
        this.type = type;
        this.time = time;
        this.duration = duration;
    }

    /** Type of the item: 1 scrolls right to left, 6 left to right, 4 and 5 stay fixed. */
    public int getType() {
        return type;
    }

    /** Whether the item is outside its time on screen. */
    public boolean isOutside() {
        return false;
    }

    /** Time at which the item appears. */
    public long getActualTime() {
        return time;
    }

    /** Time the item is sorted by. */
    public long getTime() {
        return time;
    }

    /** Whether the item has left the screen. */
    public boolean isTimeOut() {
        return false;
    }

    /** How long the item stays on screen. */
    public long getDuration() {
        return duration;
    }

    /**
     * The left, top, right and bottom of the item on the screen at the given time, or null when
     * it is not on screen then.
     */
    public float[] getRectAtTime(IDisplayer disp, long currentTime) {
        long elapsed = currentTime - time;
        if (elapsed < 0 || elapsed > duration || duration <= 0) {
            return null;
        }
        float progress = (float) elapsed / duration;
        float left;
        if (type == 1) {
            left = disp.getWidth() - (disp.getWidth() + paintWidth) * progress;
        } else if (type == 6) {
            left = -paintWidth + (disp.getWidth() + paintWidth) * progress;
        } else {
            left = (disp.getWidth() - paintWidth) / 2;
        }
        float top = index * paintHeight;
        return new float[]{left, top, left + paintWidth, top + paintHeight};
    }
}
