/*
 * Downloads a list of AnimationsListDownloadInfo files one after another over HTTP GET, saves each
 * in saveDir and reports through Listener. setAnimations must run first; it sets the list,
 * lastIndex, totalCount, saveDir and the downloadType that picks each item's file name. A listener
 * must also be set, because it is called with no null check. downloadAnimation(index) fetches one
 * item into a temp_ file, renames it on completion, and then calls itself with index + 1 until
 * lastIndex. Progress advances by pageSize per item and ends at pageSize times the list size.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;

import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GiftAnimationDownloader {
    private List<AnimationsListDownloadInfo> animations = new ArrayList<>();
    private int lastIndex = 0;
    private int pageSize = 10;
    private int totalCount = 0;
    /**
     * Selects which name getter downloadAnimation uses for the saved file.
     */
    private int downloadType = 0;
    /**
     * Public, so callers can read it or replace it between setAnimations and a download.
     */
    public String saveDir;
    private Context context;

    private Listener listener;

    public interface Listener {
        void onProgress(int downloaded, int size);

        void onItemFailed(AnimationsListDownloadInfo info);

        /**
         * isFinish is true only for the last item; 4 items give totalCount 40, and pageSize *
         * (index + 1) reaches 40 at index 3.
         */
        void onItemDone(AnimationsListDownloadInfo info, String dir, boolean isFinish);
    }

    public GiftAnimationDownloader(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * An empty list gives lastIndex -1, so every downloadAnimation call returns at once.
     */
    public void setAnimations(List<AnimationsListDownloadInfo> animations, String dir, int downloadType) {
        this.animations = animations;
        lastIndex = animations.size() - 1;
        this.totalCount = pageSize * animations.size();
        this.saveDir = dir;
        this.downloadType = downloadType;
    }

    /**
     * Runs synchronously on the caller's thread and adds one nested call per item.
     */
    public void downloadAnimation(final int index) {
        if (index > lastIndex) return;
        int responseCode;
        String url = animations.get(index).downLoadUrl;

        // downloadType picks the file name: 1 zip, 2 bundle, otherwise pre-zip
        String fileName = "";
        // The default name is computed first and then replaced for types 1 and 2; appending to ""
        // turns a null name into the text "null".
        fileName += animations.get(index).getAnimationPreZipName();
        if(downloadType == 1){
            fileName = animations.get(index).getAnimationZipName();
        }else if(downloadType == 2){
            fileName = animations.get(index).getAnimationBundleName();
        }

        try {
            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
            connection.addRequestProperty("Cache-Control", "no-cache");
            connection.addRequestProperty("Cache-Control", "no-store");
            connection.connect();
            // -1 when the server sends no length; that case is finalised after the loop.
            int totalSize = connection.getContentLength();
            responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                // Writing under temp_ and renaming on completion keeps partial files off the final
                // name.
                File tempFile = new File(file, "temp_" + fileName);
                if (tempFile.exists()) {
                    CommonUtil.deleteRecursively(tempFile);
                }
                BufferedInputStream inputstream = null;
                BufferedOutputStream outputStream = null;
                try {
                    inputstream = new BufferedInputStream(connection.getInputStream());
                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                    outputStream = new BufferedOutputStream(fileOutputStream);
                    byte[] buffer = new byte[1024];
                    int downSize = 0;
                    int byteCount;
                    // The loop ends when read returns -1 at end of stream.
                    while ((byteCount = inputstream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, byteCount);
                        downSize += byteCount;
                        // Completion needs the byte count to equal Content-Length. With a short
                        // stream no listener call is made for this item; an unknown length (-1)
                        // completes when the stream ends.
                        if (downSize == totalSize) {
                            inputstream.close();
                            outputStream.close();
                            tempFile.renameTo(new File(file, fileName));
                            listener.onItemDone(animations.get(index), saveDir, pageSize * (index + 1) == totalCount);
                            listener.onProgress(pageSize * (index + 1), totalCount);
                            break;
                        }
                    }
                    // A Content-Length of 0 matches neither this test nor the in-loop one, so that
                    // item gets no listener call.
                    if (totalSize < 0) {
                        inputstream.close();
                        outputStream.close();
                        tempFile.renameTo(new File(file, fileName));
                        listener.onItemDone(animations.get(index), saveDir, pageSize * (index + 1) == totalCount);
                        listener.onProgress(pageSize * (index + 1), totalCount);
                    }
                } finally {
                    closeQuietly(inputstream);
                    closeQuietly(outputStream);
                    connection.disconnect();
                }
            } else {
                // No listener call for this item; the next index still runs below.
                Logger.error("GiftAnimationDownLoader", "ResponseCode:" + responseCode + ", msg:" + connection.getResponseMessage());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            listener.onItemFailed(animations.get(index));
            listener.onProgress(pageSize * (index + 1), totalCount);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onItemFailed(animations.get(index));
            listener.onProgress(pageSize * (index + 1), totalCount);
        }
        // The next item starts only after this one has finished, succeeded or failed.
        if (index < lastIndex) {
            Logger.debug("xxx", "success download");
            downloadAnimation(index + 1);
        }
    }

    /**
     * Accepts null and discards any IOException without printing it.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

}
