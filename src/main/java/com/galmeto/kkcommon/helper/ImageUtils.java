package com.galmeto.kkcommon.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public class ImageUtils {

    /**
     * 保存 Bitmap 为 JPEG 文件
     *
     * @param bitmap  要保存的 Bitmap
     * @param path    文件完整路径
     * @param quality JPEG 质量（0-100）
     * @return 未发生异常时为 true
     */
    public static boolean saveJpeg(Bitmap bitmap, String path, int quality) {
        boolean result = false;
        File nomedia = new File(path);
        // Creates missing parent directories first, because FileOutputStream cannot create them.
        ensureParentDir(nomedia);

        try (FileOutputStream fos = new FileOutputStream(nomedia)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                fos.flush();
                fos.close();
            }
            // Set whenever no exception was thrown, whatever compress returned.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存 Bitmap 为 JPEG 文件并通知媒体扫描
     *
     * @param context Context
     * @param bitmap  要保存的 Bitmap
     * @param path    文件完整路径
     * @param quality JPEG 质量（0-100）
     */
    public static void saveJpegAndScan(Context context, Bitmap bitmap, String path, int quality) {
        File nomedia = new File(path);
        ensureParentDir(nomedia);
        try (FileOutputStream fos = new FileOutputStream(nomedia)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                fos.flush();
                fos.close();
            }

            // The scan is requested after the write so the media store indexes the saved file.
            scanMediaFile(context, nomedia.getPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确保文件所在的父目录存在
     */
    private static void ensureParentDir(File file) {
        File nomedia = new File(file.getParent());
        if (!nomedia.exists()) {
            nomedia.mkdirs();
        }
    }

    /**
     * 从原图中央裁剪 Bitmap
     *
     * @param origin   原图
     * @param cropW    裁剪宽度
     * @param cropH    裁剪高度
     * @return 裁剪后的 Bitmap，原图会被回收
     */
    public static Bitmap centerCrop(Bitmap origin, int cropW, int cropH) {
        if (origin == null) return null;
        int w = origin.getWidth();
        int h = origin.getHeight();
        // Offsets centre the crop. For example, w = 1080 and cropW = 720 give startX = 180. cropW
        // and cropH must fit inside the origin, or createBitmap throws.
        int startX = (w - cropW) / 2;
        int startY = (h - cropH) / 2;
        Matrix matrix = new Matrix();
        Bitmap dest = Bitmap.createBitmap(origin, startX, startY, cropW, cropH, matrix, false);
        // The origin is recycled, so callers must not use the bitmap they passed in after this
        // returns.
        if (origin != null && dest != origin && !origin.isRecycled()) {
            origin.recycle();
        }
        return dest;
    }

    /**
     * 加载并缩放 Bitmap（保持宽高比，取宽、高缩放比中较大的一个）
     *
     * @param path    图片文件路径
     * @param maxW    目标宽度
     * @param maxH    目标高度
     * @return 缩放后的 Bitmap，解码失败时为 null
     */
    public static Bitmap loadScaledBitmap(String path, int maxW, int maxH) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, null);
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleW = (float) maxW / w;
        float scaleH = (float) maxH / h;
        // Takes the larger factor, so the result covers both targets. For example, 1000x500 with
        // maxW = maxH = 200 gives factors 0.2 and 0.4, so 0.4 is used and the result is 400x200.
        float scale = scaleW < scaleH ? scaleH : scaleW;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap dest = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (bitmap != null && dest != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return dest;
    }

    /**
     * 保存上下叠加的两张图片为 JPEG
     *
     * @param imgTop   上方图片
     * @param imgBot   下方图片
     * @param width    结果图宽度
     * @param height   结果图总高度
     * @param path     保存路径
     * @return 是否保存成功
     */
    public static boolean saveStackedImage(Bitmap imgTop, Bitmap imgBot,
                                            int width, int height, String path) {
        int x1 = (width - imgTop.getWidth()) / 2;
        // Leaves a 30 px gap centred on the middle line. For example, height 1000 and a top image
        // 300 px high give y1 = 185 and y2 = 515.
        int y1 = height / 2 - imgTop.getHeight() - 15;
        int x2 = (width - imgBot.getWidth()) / 2;
        int y2 = height / 2 + 15;

        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (dest == null) return false;

        // JPEG has no alpha, so uncovered areas are painted white rather than saved as black.
        dest.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(imgTop, x1, y1, null);
        canvas.drawBitmap(imgBot, x2, y2, null);

        boolean saved = saveJpeg(dest, path, 80);

        // saveJpeg has finished writing by this point, so the canvas bitmap can be released.
        if (dest != null && !dest.isRecycled()) {
            dest.recycle();
        }
        return saved;
    }

    /**
     * 通知 Android 系统扫描新增的媒体文件（如图库更新）
     */
    public static void scanMediaFile(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath},
                null, null);
    }
}
