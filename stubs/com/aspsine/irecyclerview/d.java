package com.aspsine.irecyclerview;

/**
 * Stand-in for IRecyclerView's refresh header contract, under the obfuscated name that the
 * app's header view implements.
 */
public interface d {

    /** The header is pulled, refreshing tells whether a refresh runs; offset and refreshHeight in px. */
    void a(boolean isRefreshing, int offset, int refreshHeight);

    /** The header moved; finished tells whether the pull is over. */
    void a(boolean finished, boolean automatic, int offset);

    /** A refresh starts. */
    void a();

    /** The header is released. */
    void b();

    /** The refresh completed. */
    void c();

    /** The header is back at rest. */
    void d();
}
