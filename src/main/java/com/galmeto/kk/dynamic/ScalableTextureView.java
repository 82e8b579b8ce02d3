/*
 * Scales and rotates the view's content through its transform matrix so a video of known size
 * shows centered, either filling the view with cropping or fitting inside it with bars. Both
 * methods read getWidth() and getHeight(), so the view must be laid out first.
 */
package com.galmeto.kk.dynamic;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;

public class ScalableTextureView extends TextureView {

    public ScalableTextureView(Context context) {
        super(context);
    }

    /**
     * The matrix undoes the view's default stretch back to the video's pixel size, centers it,
     * then scales by the larger ratio around the center. E.g. view 1080x1920, video 1920x1080 at
     * 0°: ratios 0.5625 and 1.78, so the video becomes about 3413x1920 with its sides cropped.
     */
    public void scaleToFill(int videoWidth, int videoHeight, int verticalRotation) {
        // Normalizes negative angles, e.g. -90 becomes 270; a quarter turn swaps the view sides
        // used for the ratios.
        int viewRotation = (verticalRotation + 360) % 360;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewRotation == 90 || viewRotation == 270) {
            viewWidth = getHeight();
            viewHeight = getWidth();
        }
        float widthRatio = viewWidth * 1f / videoWidth;
        float heightRatio = viewHeight * 1f / videoHeight;

        Matrix matrix = new Matrix();
        // Integer division truncates the centering offset by up to half a pixel.
        matrix.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);
        matrix.preScale(videoWidth * 1f / getWidth(), videoHeight * 1f / getHeight());
        float scale = Math.max(widthRatio, heightRatio);
        matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
        if (viewRotation > 0) {
            matrix.postRotate(viewRotation, getWidth() / 2, getHeight() / 2);
        }
        setTransform(matrix);
        postInvalidate();
    }

    /**
     * Same steps as scaleToFill but scales by the smaller ratio so the whole frame fits; in the
     * example above 0.5625 gives 1080x607.5 with bars above and below.
     */
    public void scaleToFit(int videoWidth, int videoHeight, int verticalRotation) {
        int viewRotation = (verticalRotation + 360) % 360;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewRotation == 90 || viewRotation == 270) {
            viewWidth = getHeight();
            viewHeight = getWidth();
        }
        float widthRatio = viewWidth * 1f / videoWidth;
        float heightRatio = viewHeight * 1f / videoHeight;

        Matrix matrix = new Matrix();
        matrix.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);
        matrix.preScale(videoWidth * 1f / getWidth(), videoHeight * 1f / getHeight());
        if (widthRatio >= heightRatio) {
            matrix.postScale(heightRatio, heightRatio, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(widthRatio, widthRatio, getWidth() / 2, getHeight() / 2);
        }
        if (viewRotation > 0) {
            matrix.postRotate(viewRotation, getWidth() / 2, getHeight() / 2);
        }
        setTransform(matrix);
        postInvalidate();
    }
}
