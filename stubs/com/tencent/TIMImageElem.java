// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * An image taken from a local file. Sending stores it: the file's bounds give the sizes of the
 * original and thumb entries, and the upload progress becomes 100.
 */
public class TIMImageElem extends TIMElem {
    private String path;
    private int level;
    private int uploadingProgress;
    private final ArrayList<TIMImage> imageList = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * 0 keeps the original size, any other level keeps only a compressed one.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }

    public int getUploadingProgress() {
        return uploadingProgress;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }

    /**
     * Returns false when the file cannot be read as an image.
     */
    boolean upload() {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        imageList.clear();
        if (level == 0) {
            imageList.add(new TIMImage(TIMImageType.Original, path, options.outWidth, options.outHeight));
        }
        // The thumb keeps the aspect ratio with its longer side at most 198 px.
        int longSide = Math.max(options.outWidth, options.outHeight);
        float scale = longSide > 198 ? 198f / longSide : 1f;
        imageList.add(new TIMImage(TIMImageType.Thumb, path, Math.round(options.outWidth * scale), Math.round(options.outHeight * scale)));
        uploadingProgress = 100;
        return true;
    }
}
