package com.galmeto.kkcommon.util.image;

import android.content.Context;

/**
 * An {@link ImageWorker} that decodes pictures at a fixed size (square, or width by height).
 */
public class ImageFetcher extends ImageWorker {
    private final int width;
    private final int height;

    public ImageFetcher(Context context, int size) {
        this(context, size, size);
    }

    public ImageFetcher(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected int getImageWidth() {
        return width;
    }

    @Override
    protected int getImageHeight() {
        return height;
    }
}
