/*
 * Downloads a list of resources one after another over HTTP GET into saveDir and reports each item
 * through DownloadCallback. setConfigList or setSecondaryList must run first. Both setters write
 * the shared lastIndex, totalCount and saveDir, so whichever ran last sets the bound for both
 * download methods. downloadConfig and downloadSecondary each fetch the item at an index into a
 * "temp_" file, rename it to its final name, and then call themselves with the next index until
 * lastIndex. Progress is counted in pageSize units per item, so totalCount is pageSize times the
 * list size.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.ResourceBase;
import com.galmeto.kkcommon.struct.ResourceItem;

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

public class DateConfigDownloader {

    /**
     * Items fetched by downloadConfig; setConfigList replaces this reference with the caller's
     * list.
     */
    private List<ResourceBase> configList = new ArrayList<>();
    private List<ResourceItem> secondaryList = new ArrayList<>();
    private List<Gift> giftList = new ArrayList<>();
    /**
     * Highest index the recursive download visits; written by whichever list setter ran last.
     */
    private int lastIndex = 0;
    /**
     * Progress units per item, not a count of items per page; for example, three items give a
     * totalCount of 30.
     */
    private int pageSize = 10;
    private int totalCount = 0;
    private String saveDir;

    /**
     * Called with no null check, so it must be set before any download starts.
     */
    private DownloadCallback callback;
    //download callback
    public interface DownloadCallback {
        /**
         * downloaded is pageSize * (index + 1) and is reported after each item, both after a
         * success and after an exception.
         */
        void onPageChanged(int downloaded, int size);

        void onItemFailed(ResourceBase info, String dir);

        /**
         * isFinish is true only for the last index, because pageSize * (index + 1) equals
         * totalCount only when index is size - 1.
         */
        void onItemDone(ResourceBase info, String dir, boolean isFinish);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * An empty list makes lastIndex -1, so downloadConfig(0) then returns at once.
     */
    public void setConfigList(List<ResourceBase> dateConfigInfos, String dir) {
        this.configList = dateConfigInfos;
        lastIndex = configList.size() - 1;
        this.totalCount = pageSize * configList.size();
        this.saveDir = dir;
    }

    public void setSecondaryList(List<ResourceItem> secondaryList, String dir) {
        this.secondaryList = secondaryList;
        lastIndex = secondaryList.size() - 1;
        this.totalCount = pageSize * secondaryList.size();
        this.saveDir = dir;
    }

    /**
     * Runs synchronously on the calling thread; calling it with 0 processes the whole list, adding
     * one nested call per item. A non-200 response only logs, fires no callback for that item, and
     * the chain still continues.
     */
    public void downloadConfig(final int index) {
        // Stops the recursion past the end, and stops every call when the list is empty (lastIndex
        // -1).
        if (index > lastIndex) return;
        int responseCode;
        String url = configList.get(index).zipUrl;
        String fileName = configList.get(index).getZipName();
        HttpURLConnection connection = null;
        BufferedInputStream inputstream = null;
        BufferedOutputStream outputStream = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
            // addRequestProperty appends rather than replaces, so both Cache-Control values are
            // sent.
            connection.addRequestProperty("Cache-Control", "no-cache");
            connection.addRequestProperty("Cache-Control", "no-store");
            connection.connect();
            // getContentLength is -1 when the server sends no length; that case is finalised after
            // the loop.
            int totalSize = connection.getContentLength();
            responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                // mkdir creates only the last path element and its result is not checked; a
                // missing parent shows up as an IOException from FileOutputStream, which leads to
                // onItemFailed.
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                // Bytes go to a temp_ name and are renamed only on completion, so a partly written
                // file never has the final name.
                File tempFile = new File(file, "temp_" + fileName);
                if (tempFile.exists()) {
                    // Clears any earlier temp file or directory of that name before writing.
                    CommonUtil.deleteRecursively(tempFile);
                }
                inputstream = new BufferedInputStream(connection.getInputStream());
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                outputStream = new BufferedOutputStream(fileOutputStream);
                byte[] buffer = new byte[1024];
                int downSize = 0;
                int byteCount;
                // read returns -1 at end of stream; the > 0 test ends the loop.
                while ((byteCount = inputstream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, byteCount);
                    downSize += byteCount;
                    // Completion is recognised when the byte count equals Content-Length. If the
                    // stream ends before a known length, the loop ends with no callback for this
                    // item; an unknown length (-1) completes when the stream ends.
                    if (downSize == totalSize) {
                        // Closing before the rename flushes the buffered bytes into the temp file;
                        // the finally block closes the streams again.
                        inputstream.close();
                        outputStream.close();
                        tempFile.renameTo(new File(file, fileName));
                        // With 3 items and pageSize 10, totalCount is 30; index 2 gives 30 == 30,
                        // so isFinish is true, while indexes 0 and 1 give false.
                        callback.onItemDone(configList.get(index), saveDir, pageSize * (index + 1) == totalCount);
                        callback.onPageChanged(pageSize * (index + 1), totalCount);
                        break;
                    }
                }
                // With a Content-Length of 0 the loop never runs and this test is false, so that
                // item gets no callback.
                if (totalSize < 0) {
                    inputstream.close();
                    outputStream.close();
                    tempFile.renameTo(new File(file, fileName));
                    callback.onItemDone(configList.get(index), saveDir, pageSize * (index + 1) == totalCount);
                    callback.onPageChanged(pageSize * (index + 1), totalCount);
                }
            } else {
                // Nothing is written and no callback fires; the next index is still fetched below.
                Logger.error("DateConfigValueInfoDownLoader", "ResponseCode:" + responseCode + ", msg:" + connection.getResponseMessage());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onItemFailed(configList.get(index), saveDir);
            callback.onPageChanged(pageSize * (index + 1), totalCount);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onItemFailed(configList.get(index), saveDir);
            callback.onPageChanged(pageSize * (index + 1), totalCount);
        } finally {
            // Runs on every path, including after the in-loop close, and always disconnects an
            // opened connection.
            closeQuietly(inputstream);
            closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The next item starts only after this one is fully handled, whatever its outcome.
        if (index < lastIndex) {
            Logger.debug("xxx", "success download");
            downloadConfig(index + 1);
        }

    }

    /**
     * Same flow as downloadConfig for secondaryList, using url and getPngName. It also catches any
     * other Exception, which is only printed with no callback before the chain moves on.
     */
    public void downloadSecondary(final int index) {
        if (index > lastIndex) return;
        String url = secondaryList.get(index).url;
        String fileName = secondaryList.get(index).getPngName();
        HttpURLConnection connection = null;
        BufferedInputStream inputstream = null;
        BufferedOutputStream outputStream = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.addRequestProperty("Cache-Control", "no-cache");
            connection.addRequestProperty("Cache-Control", "no-store");
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
            connection.connect();
            int totalSize = connection.getContentLength();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                File tempFile = new File(file, "temp_" + fileName);
                if (tempFile.exists()) {
                    CommonUtil.deleteRecursively(tempFile);
                }
                inputstream = new BufferedInputStream(connection.getInputStream());
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                outputStream = new BufferedOutputStream(fileOutputStream);
                byte[] buffer = new byte[1024];
                int downSize = 0;
                int byteCount;
                while ((byteCount = inputstream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, byteCount);
                    downSize += byteCount;
                    if (downSize == totalSize) {
                        inputstream.close();
                        outputStream.close();
                        tempFile.renameTo(new File(file, fileName));
                        callback.onItemDone(secondaryList.get(index), saveDir, pageSize * (index + 1) == totalCount);
                        callback.onPageChanged(pageSize * (index + 1), totalCount);
                        break;
                    }
                }
                if (totalSize < 0) {
                    inputstream.close();
                    outputStream.close();
                    tempFile.renameTo(new File(file, fileName));
                    callback.onItemDone(secondaryList.get(index), saveDir, pageSize * (index + 1) == totalCount);
                    callback.onPageChanged(pageSize * (index + 1), totalCount);
                }
            } else {
                Logger.error("DateConfigValueInfoDownLoader", "ResponseCode:" + responseCode + ", msg:" + connection.getResponseMessage());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onItemFailed(secondaryList.get(index), saveDir);
            callback.onPageChanged(pageSize * (index + 1), totalCount);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onItemFailed(secondaryList.get(index), saveDir);
            callback.onPageChanged(pageSize * (index + 1), totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputstream);
            closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (index < lastIndex) {
            Logger.debug("xxx", "success download");
            downloadSecondary(index + 1);
        }
    }

    public interface Marker {
    }

    /**
     * Accepts null. An IOException is printed and not rethrown, so cleanup in finally does not
     * replace the outcome of the try block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
