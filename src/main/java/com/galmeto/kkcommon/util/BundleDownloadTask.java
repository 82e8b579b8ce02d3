/*
 * Fetches each bundle of a list over HTTP and reports every outcome, in list order, to an optional
 * listener. setBundles must run before download, because fetch gives up on a null directory.
 * download calls fetch once per bundle, then sends either onBundleDone or onBundleError, followed
 * by onProgress.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.struct.ResourcePackage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads resource bundles (their resourceName is the zip's url) one after another into one
 * directory, each under its zip name, on the calling thread. Each bundle is written to a temp
 * file first and renamed when complete.
 */
public class BundleDownloadTask {
    private static final String TAG = "BundleDownloadTask";

    /**
     * Starts empty, so calling download before setBundles does nothing.
     */
    private List<ResourcePackage> bundles = new ArrayList<>();
    private String dir;
    private BundleDownloadListener listener;

    public interface BundleDownloadListener {
        /**
         * @param isLastInfo true for the last bundle of the batch
         */
        void onBundleDone(ResourcePackage bundle, String bundleDir, boolean isLastInfo);

        void onProgress(int finishedCount, int totalCount);

        void onBundleError(ResourcePackage bundle);
    }

    public void setListener(BundleDownloadListener listener) {
        this.listener = listener;
    }

    public void setBundles(List<ResourcePackage> bundles, String dir) {
        // A null list becomes an empty one; otherwise the given list is stored as is.
        this.bundles = bundles != null ? bundles : new ArrayList<>();
        this.dir = dir;
    }

    public void download() {
        int total = bundles.size();
        for (int i = 0; i < total; i++) {
            ResourcePackage bundle = bundles.get(i);
            // Blocks the calling thread until this bundle is fetched or has failed.
            boolean ok = fetch(bundle);
            if (listener != null) {
                if (ok) {
                    // isLastInfo is true only at index total - 1. For example, with three bundles
                    // only i == 2 gets true, and if that bundle fails, onBundleError is sent
                    // instead.
                    listener.onBundleDone(bundle, dir, i == total - 1);
                } else {
                    listener.onBundleError(bundle);
                }
                // Counts attempted bundles, not successful ones. With three bundles where the
                // second fails, progress still goes 1/3, 2/3, 3/3.
                listener.onProgress(i + 1, total);
            }
        }
    }

    private boolean fetch(ResourcePackage bundle) {
        // A null bundle, URL or directory fails without any network call, and the listener then
        // gets onBundleError with that same bundle, possibly null.
        if (bundle == null || bundle.resourceName == null || dir == null) {
            return false;
        }
        File folder = new File(dir);
        // The mkdirs result is not checked. If the folder can't be made, opening the temp file
        // throws an IOException, which fails the bundle.
        folder.mkdirs();
        // The temp_ prefix keeps a partial download from ever sitting under the final zip name.
        File temp = new File(folder, "temp_" + bundle.getZipName());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(bundle.resourceName).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 fails the bundle before the temp file is opened.
            // Connection errors surface here as an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "bundle " + bundle.resourceName + " status " + connection.getResponseCode());
                return false;
            }
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream; with a non-empty buffer it blocks rather than
                // return 0, so the loop ends only at end of stream.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // The rename result becomes fetch's result, so a failed rename reports the bundle as
            // an error even though every byte was written.
            return temp.renameTo(new File(folder, bundle.getZipName()));
        } catch (IOException e) {
            Logger.error(TAG, "bundle " + bundle.resourceName + " failed: " + e);
            // Removes a partial temp file; if the failure came before the file existed, delete
            // just returns false.
            temp.delete();
            return false;
        } finally {
            // Runs on every path, including the early return on a bad status, so each connection
            // is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
