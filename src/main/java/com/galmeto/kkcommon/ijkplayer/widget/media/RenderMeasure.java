package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.view.View;

/**
 * Size rules shared by the render views: from the video size, sample aspect ratio, rotation and
 * aspect ratio mode it works out the view's measured size inside the parent's measure specs.
 */
class RenderMeasure {
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private int videoRotation;
    private int aspectRatio = RenderView.AR_ASPECT_FIT_PARENT;

    private int measuredWidth;
    private int measuredHeight;

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        videoSarNum = sarNum;
        videoSarDen = sarDen;
    }

    void setVideoRotation(int degree) {
        videoRotation = degree;
    }

    void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    boolean hasVideoSize() {
        return videoWidth > 0 && videoHeight > 0;
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }

    /**
     * @param rotateWithView true when the view itself is rotated by the rotation (texture view), so
     *                       a 90 or 270 degree video is measured with width and height swapped
     */
    void measure(View view, int widthMeasureSpec, int heightMeasureSpec, boolean rotateWithView) {
        boolean swap = rotateWithView && (videoRotation == 90 || videoRotation == 270);
        if (swap) {
            int spec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = spec;
        }

        if (!hasVideoSize()) {
            measuredWidth = View.getDefaultSize(0, widthMeasureSpec);
            measuredHeight = View.getDefaultSize(0, heightMeasureSpec);
            return;
        }

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            availableWidth = videoWidth;
        }
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            availableHeight = videoHeight;
        }

        // Aspect of the frame as the view draws it, corrected by the sample aspect ratio. A view
        // that is rotated itself keeps the frame's own aspect and is measured against the swapped
        // specs, so it fills the parent after the rotation.
        float videoAspect = (float) videoWidth / videoHeight;
        if (videoSarNum > 0 && videoSarDen > 0) {
            videoAspect = videoAspect * videoSarNum / videoSarDen;
        }
        if (availableWidth <= 0 || availableHeight <= 0) {
            measuredWidth = availableWidth;
            measuredHeight = availableHeight;
            return;
        }

        int width;
        int height;
        switch (aspectRatio) {
            case RenderView.AR_MATCH_PARENT:
                width = availableWidth;
                height = availableHeight;
                break;
            case RenderView.AR_ASPECT_FILL_PARENT:
                // Covers the available area; the longer side spills over and is cut by the parent
                if ((float) availableWidth / availableHeight > videoAspect) {
                    width = availableWidth;
                    height = Math.round(availableWidth / videoAspect);
                } else {
                    height = availableHeight;
                    width = Math.round(availableHeight * videoAspect);
                }
                break;
            case RenderView.AR_ASPECT_WRAP_CONTENT: {
                int contentWidth = videoWidth;
                int contentHeight = Math.round(contentWidth / videoAspect);
                if (contentWidth > availableWidth || contentHeight > availableHeight) {
                    int[] fit = fit(availableWidth, availableHeight, videoAspect);
                    width = fit[0];
                    height = fit[1];
                } else {
                    width = contentWidth;
                    height = contentHeight;
                }
                break;
            }
            case RenderView.AR_16_9_FIT_PARENT: {
                int[] fit = fit(availableWidth, availableHeight, swap ? 9f / 16f : 16f / 9f);
                width = fit[0];
                height = fit[1];
                break;
            }
            case RenderView.AR_4_3_FIT_PARENT: {
                int[] fit = fit(availableWidth, availableHeight, swap ? 3f / 4f : 4f / 3f);
                width = fit[0];
                height = fit[1];
                break;
            }
            case RenderView.AR_ASPECT_FIT_PARENT:
            default: {
                int[] fit = fit(availableWidth, availableHeight, videoAspect);
                width = fit[0];
                height = fit[1];
                break;
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    // Largest size of the given aspect inside the available area
    private static int[] fit(int availableWidth, int availableHeight, float aspect) {
        if ((float) availableWidth / availableHeight > aspect) {
            return new int[]{Math.round(availableHeight * aspect), availableHeight};
        }
        return new int[]{availableWidth, Math.round(availableWidth / aspect)};
    }
}
