/*
 * Computes the camera preview orientation from the display rotation and the sensor mounting angle,
 * rotates and mirrors captured bitmaps, picks preview and picture sizes from a supported list, and
 * switches the torch through Camera.Parameters. The size pickers sort the caller's list by height
 * with HeightComparator, then apply a width bound and the 4:3 ratio test in isAspectRatioMatch.
 * The torch methods read the current parameters, return early when there is nothing to change, and
 * write parameters back only when torch mode is supported. Callers reach it through one lazily
 * created shared instance that holds no camera state.
 */
package com.galmeto.kkcommon.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import com.galmeto.kkcommon.util.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {

    /**
     * Created on the first getInstance call. No other line here assigns it, so every later call
     * returns the same object.
     */
    private static CameraHelper instance = null;


    private CameraHelper() {
    }

    public static CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /**
     * 设置预览角度，setDisplayOrientation本身只能改变预览的角度
     * previewFrameCallback以及拍摄出来的照片是不会发生改变的，拍摄出来的照片角度依旧不正常的
     * 拍摄的照片需要自行处理
     *
     * @param activity          activity
     * @param cameraID          cameraID
     * @param camera            camera
     */
    public void setCameraOrientation(Activity activity, int cameraID, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        int degrees = 0;
        // Display rotation constants are mapped to degrees so they can be combined with
        // info.orientation, the sensor mounting angle in degrees.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = 0;
        // Example: a front camera mounted at 270 with the display at ROTATION_0 gives (270 + 0) %
        // 360 = 270, then (360 - 270) % 360 = 90. The second step compensates for the mirrored
        // front preview.
        if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Example: a back camera mounted at 90 with the display at ROTATION_90 gives (90 - 90
            // + 360) % 360 = 0. Adding 360 keeps the value non-negative before the modulo, so
            // mount 0 with display 270 gives 90 rather than -270.
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }

    /**
     * 按相机的安装角度旋转 bitmap
     *
     * @param cameraIdx         后摄 0  前摄 1
     * @param previewDataBit    previewDataBit
     * @return                  result
     */
    public Bitmap correctBitmapOrientation(int cameraIdx, Bitmap previewDataBit) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIdx, info);
        // Only the mounting angle is used here. The display rotation at capture time is not
        // included.
        return rotateBitmap(cameraIdx, info.orientation, previewDataBit);
    }

    /**
     * 根据角度 旋转bitmap，前置时再水平镜像
     *
     * @param cameraIdx    0 后置 1 前置
     * @param orientation  角度
     * @param previewDataBit bitmap
     * @return             result
     */
    public Bitmap rotateBitmap(int cameraIdx, int orientation, Bitmap previewDataBit) {
        Matrix m = new Matrix();
        // Rotation is applied before the mirror. The mirror depends on cameraIdx being 1, not on
        // the camera's facing value. createBitmap sizes the output to the transformed bounds, so a
        // 90 or 270 rotation swaps width and height.
        m.postRotate(orientation);
        if (cameraIdx == 1) {
            m.postScale(-1, 1);
        }
        return Bitmap.createBitmap(previewDataBit, 0, 0,
                previewDataBit.getWidth(), previewDataBit.getHeight(), m, true);
    }


    /**
     * 按高度从小到大排序后，取第一个宽度大于 maxPreviewWidth 且宽高比接近 4:3 的尺寸，找不到时取第一个
     *
     * @param sizes 分辨率支持列表（会被排序）
     * @param maxPreviewWidth 宽度下限
     * @return 最终支持的分辨率
     */
    public Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int maxPreviewWidth) {
        // Ends as the index of the first qualifying size, or equal to sizes.size() when none
        // qualifies. The sort reorders the caller's list in place. Example: sorted 320x240,
        // 1280x720, 1280x960 with a bound of 640: 320 fails the width test, 1280x720 (ratio 1.78)
        // fails the ratio test, and 1280x960 (1.333) is chosen at index 2.
        int bestRatioSize = 0;
        Collections.sort(sizes, new HeightComparator());
        for (Camera.Size size : sizes) {
            if ((size.width > maxPreviewWidth)
                    && isAspectRatioMatch(size, 1.33F)) {
                Logger.info("getPreviewSize", "最终设置预览尺寸:w = " + size.width + "h = " + size.height);
                break;
            }
            bestRatioSize++;
        }

        // With no match, the size with the smallest height, at index 0, is returned. An empty list
        // reaches sizes.get(0) and throws IndexOutOfBoundsException.
        if (bestRatioSize == sizes.size()) {
            bestRatioSize = 0;
        }

        return sizes.get(bestRatioSize);
    }

    /**
     * 按高度从小到大排序后，取第一个宽度大于 maxPreviewWidth 且宽高比接近 4:3 的尺寸，找不到时取第一个
     *
     * @param sizes           分辨率列表（会被排序）
     * @param maxPreviewWidth 宽度下限
     * @return 最终的图片返回尺寸
     */
    public Camera.Size chooseBestPictureSize(List<Camera.Size> sizes, int maxPreviewWidth) {
        // Uses the same selection as chooseBestPreviewSize, logged under a different tag. The
        // maxPreviewWidth argument acts as an exclusive lower bound on width.
        int bestRatioSize = 0;
        Collections.sort(sizes, new HeightComparator());
        for (Camera.Size size : sizes) {
            if ((size.width > maxPreviewWidth)
                    && isAspectRatioMatch(size, 1.33F)) {
                Logger.info("getPictureSize", "最终设置图片尺寸:w = " + size.width + "h = " + size.height);
                break;
            }
            bestRatioSize++;
        }

        if (bestRatioSize == sizes.size()) {
            bestRatioSize = 0;
        }

        return sizes.get(bestRatioSize);
    }


    /**
     * 判断尺寸的宽高比与 aspect 的差是否不超过 0.2
     *
     * @param size   相机支持的尺寸
     * @param aspect 宽高比（宽/高）
     * @return 是否符合宽高比
     */
    public boolean isAspectRatioMatch(Camera.Size size, float aspect) {
        // 1.0f forces float division. A tolerance of 0.2 around 1.33 accepts ratios from 1.13 to
        // 1.53, so 1280x960 (1.333) and 720x480 (1.5) pass while 1920x1080 (1.778) fails. A zero
        // height yields Infinity or NaN, and both compare false.
        return Math.abs((1.0f * size.width / size.height) - aspect) <= 0.2;
    }

    /**
     * A raw Comparator used with Collections.sort. As an inner class it needs an enclosing
     * CameraHelper, which the size pickers supply implicitly. Equal heights return 0.
     */
    public class HeightComparator implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            return compareHeight((Camera.Size) a, (Camera.Size) b);
        }

        /**
         * 按高度从小到大排列size
         *
         * @param a size1
         * @param b size2
         * @return 比较结果
         */
        public int compareHeight(Camera.Size a, Camera.Size b) {
            return (a.height == b.height) ? 0
                    : ((a.height > b.height) ? 1 : -1);
        }

    }

    /**
     * Orders sizes by width, largest first: it returns 1 when a is narrower than b.
     */
    public class WidthDescComparator implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            return compareWidthDesc((Camera.Size) a, (Camera.Size) b);
        }

        /**
         * 按宽度从大到小排列size
         *
         * @param a size1
         * @param b size2
         * @return 比较结果
         */
        public int compareWidthDesc(Camera.Size a, Camera.Size b) {
            return (a.width == b.width) ? 0
                    : ((a.width < b.width) ? 1 : -1);
        }

    }

    /**
     * Orders sizes by width, smallest first. Equal widths return 0.
     */
    public class WidthAscComparator implements Comparator {

        /**
         * 按宽度从小到大排列size
         *
         * @param a size1
         * @param b size2
         * @return 比较结果
         */
        @Override
        public int compare(Object a, Object b) {
            return compareWidth((Camera.Size) a, (Camera.Size) b);
        }

        public int compareWidth(Camera.Size a, Camera.Size b) {
            return (a.width == b.width) ? 0
                    : ((a.width > b.width) ? 1 : -1);
        }

    }

    private WidthDescComparator descWidthComparator = new WidthDescComparator();
    private WidthAscComparator widthComparator = new WidthAscComparator();

    /**
     * 打开闪光灯
     * @param camera camera
     */
    public void turnOnTorch(Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        // Already lit, so a redundant setParameters call is skipped.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            return;
        }
        // Turn on the flash
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            // Changes to a Parameters object take effect only once passed to setParameters. A
            // camera whose flash list lacks torch mode is left unchanged.
            camera.setParameters(parameters);
        }
    }

    /**
     * 关闭闪光灯
     * @param camera camera
     */
    public void turnOffTorch(Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            return;
        }
        // Turn off the flash
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            // Any mode other than off, such as auto or on, is replaced with off, but only on
            // cameras that list torch mode as supported.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }
}
