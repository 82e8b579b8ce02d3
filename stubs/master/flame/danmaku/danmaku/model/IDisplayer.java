package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for the danmaku renderer's displayer interface (IDisplayer): the screen that items are
 * measured against.
 */
public interface IDisplayer {

    /** Density of the screen in dpi. */
    int getDensityDpi();

    /** Whether the cache must be scaled to the limits below. */
    boolean isHardwareAccelerated();

    /** Width of the screen. */
    int getWidth();

    /** Height of the screen. */
    int getHeight();

    /** Largest cache width. */
    int getMaximumCacheWidth();

    /** Largest cache height. */
    int getMaximumCacheHeight();
}
