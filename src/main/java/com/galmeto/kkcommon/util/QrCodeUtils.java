/*
 * Encodes text as a QR code with ZXing, turns the module matrix into a black-and-white bitmap,
 * optionally draws a logo at its center and writes the result as a JPEG file. createQrCode is the
 * public entry point and uses the square QR_SIZE; the logo overlay serves only that path. Two
 * watermark helpers separately copy a bitmap, draw a watermark near its bottom edge and optionally
 * save the result.
 */
package com.galmeto.kkcommon.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {
    /**
     * Mutable shared size in pixels, used by createQrCode for both width and height.
     */
    public static int QR_SIZE = 320;

    public static boolean createQrCode(String text, Bitmap logoBitmap, String outPath) {
        return saveQrCode(text, QR_SIZE, QR_SIZE, logoBitmap, outPath);
    }

    /**
     * 生成二维码并保存在本地
     *
     * @param text        二维码中包含的文本信息
     * @param widthPix    图片宽
     * @param heightPix   图片高
     * @param logoBitmap  二维码上显示的LOGO处并不是二维码的区域（二维码的容错率本质上是黑白区域的错误率，logo对黑白的影响并不大）
     * @param outPutPath  要保存的二维码图片的地址
     */
    private static boolean saveQrCode(String text, int widthPix, int heightPix, Bitmap logoBitmap, String outPutPath) {
        boolean result = false;
        try {
            // Null or empty text returns false before any file is touched.
            if (text == null || "".equals(text)) {
                return false;
            }
            Map<EncodeHintType, Object> hst = new HashMap<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");  //字符转码格式设置
            // Level H tolerates the most damaged modules, which leaves room for a logo over the
            // center.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);  //容错级别设置
            // Quiet zone of one module around the code.
            hst.put(EncodeHintType.MARGIN, 1);  // 空白边的宽度
            QRCodeWriter writer = new QRCodeWriter();
            // encode scales the matrix to the requested pixel size, so the loop below reads
            // bitMatrix in pixel coordinates.
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);//生成二维码矩阵信息

            // Row-major layout: for width 320, pixel (x=5, y=2) sits at index 2*320+5 = 645.
            int[] pixels = new int[widthPix * heightPix];//定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;//记录黑块信息
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }

                }
            }
            // RGB_565 has no alpha channel, which is enough for pure black and white.
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.RGB_565); //生成二维码图片
            /**
             *  参数意义：
             *  pixels – 代表像素整体信息
             *  offset – 偏移量
             *  stride – int类型，代表步幅 图像中包含的整的步幅长度，不能为0；步幅可以是负数。—开始位置
             *  x  image内x像素的最小值
             *  y  image内y像素的最小值
             *  width  每行的像素计数
             *  height  列数
             */
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBitmap != null) {
                // If the overlay fails it returns null, and the null check before saving then
                // leaves result false.
                bitmap = overlayCenterLogo(bitmap, logoBitmap);
            }
            // 保存二维码到指定路径
            File file = new File(outPutPath);
            // An existing file is deleted before writing. Otherwise, parent directories are
            // created from the path up to and including its last slash, so "dir/sub/a.jpg" gives
            // "dir/sub/"; any failure there is ignored.
            if (new File(outPutPath).exists()) {
                file.delete();
            } else {
                try {
                    String sub = outPutPath.substring(0, outPutPath.lastIndexOf("/") + 1);
                    File fl = new File(sub);
                    fl.mkdirs();
                } catch (Exception e) {

                }
            }
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(outPutPath)) {
                    // result is true only when JPEG compression at quality 100 reports success;
                    // encode and IO failures are caught and leave it false.
                    result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 在二维码中心绘制logo
     */
    private static Bitmap overlayCenterLogo(Bitmap imgbmp, Bitmap logoBitmap) {
        Bitmap resultBitmap = null;
        // A null or zero-size base yields null, while a null or zero-size logo returns the base
        // unchanged.
        if (imgbmp == null) {
            return resultBitmap;
        }
        if (logoBitmap == null) {
            return imgbmp;
        }
        //二维码大小
        int widthSize = imgbmp.getWidth();
        int heightSize = imgbmp.getHeight();
        //logo大小
        int w = logoBitmap.getWidth();
        int h = logoBitmap.getHeight();

        if (widthSize == 0 || heightSize == 0) {
            return resultBitmap;
        }
        if(w == 0 || h == 0) {
            return imgbmp;
        }
        // Scales the logo so its width becomes one fifth of the QR width: for a 320-pixel code and
        // a 100-pixel logo, the factor is 320/5/100 = 0.64, drawing the logo 64 pixels wide.
        float scaleSize = 1.0f * widthSize / 5 / w;
        resultBitmap = Bitmap.createBitmap(widthSize, heightSize, Bitmap.Config.ARGB_4444);
        try {
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(imgbmp, 0, 0, null);
            // Scaling pivots on the center, so the logo placed at (320-100)/2 = 110 in unscaled
            // coordinates lands at 160+(110-160)*0.64 = 128 and spans 128 to 192, which centers
            // it.
            canvas.scale(scaleSize, scaleSize, widthSize / 2, heightSize / 2);
            canvas.drawBitmap(logoBitmap, (widthSize - w) / 2, (heightSize - h) / 2, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);//保存画布
            canvas.restore();
        } catch (Exception e) {
            resultBitmap = null;
            e.getStackTrace();
        }
        return resultBitmap;
    }

    /**
    * 向图片中添加水印
    *
    * @param src
    *            原始图片
    * @param watermark
    *            水印
     */
    public static Bitmap addBottomRightWatermark(Bitmap src, Bitmap watermark, String SavePath) {
        // The result is a new bitmap with the same size and config as src; src is drawn at the
        // origin and is not changed.
        int width = src.getWidth();
        int height = src.getHeight();
        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(width, height, src.getConfig());
        // 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        // draw src into
        cv.drawBitmap(src, new Matrix(), null);// 在 0，0坐标开始画入src
        // draw watermark into
        cv.drawBitmap(watermark, width - watermark.getWidth() - CommonUtil.dpToPx(20.0F), height - watermark.getHeight() - CommonUtil.dpToPx(65.0F), null);// 在src的右下角画入水印
        // The watermark is recycled here, so callers must not use it after this call.
        watermark.recycle();
        try {
            // Saving is skipped for a null or empty path, and a write failure is swallowed; the
            // composed bitmap is returned either way.
            if (!TextUtils.isEmpty(SavePath)) {
                try (FileOutputStream out = new FileOutputStream(SavePath)) {
                    newb.compress(Bitmap.CompressFormat.JPEG, 70, out);
                }
            }
        } catch (IOException e) {

        }
        return newb;
    }

    public static Bitmap addBottomCenterWatermark(Bitmap src, Bitmap watermark, String SavePath) {
        int width = src.getWidth();
        int height = src.getHeight();
        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(width, height, src.getConfig());
        // 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        // draw src into
        cv.drawBitmap(src, new Matrix(), null);// 在 0，0坐标开始画入src
        // draw watermark into
        cv.drawBitmap(watermark, (width - watermark.getWidth()) / 2, height - watermark.getHeight() - CommonUtil.dpToPx(20.0F), null);// 在src的下中位置画入水印
        // Same ownership rule as the right-corner variant: the watermark is recycled after
        // drawing.
        watermark.recycle();
        try {
            if (!TextUtils.isEmpty(SavePath)) {
                try (FileOutputStream out = new FileOutputStream(SavePath)) {
                    newb.compress(Bitmap.CompressFormat.JPEG, 70, out);
                }
            }
        } catch (IOException e) {

        }
        return newb;
    }
}
