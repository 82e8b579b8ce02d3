package master.flame.danmaku.b.a;

/**
 * Stand-in for the danmaku renderer's displayer interface, under the obfuscated name that the
 * danmaku utilities in the tree use: the screen that items are measured against.
 */
public interface n {

    /** Density of the screen in dpi. */
    int g();

    /** Whether the cache must be scaled to the limits below. */
    boolean b();

    /** Width of the screen. */
    int d();

    /** Height of the screen. */
    int e();

    /** Largest cache width. */
    int j();

    /** Largest cache height. */
    int k();
}
