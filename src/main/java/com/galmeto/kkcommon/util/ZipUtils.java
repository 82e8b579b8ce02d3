/*
 * Extracts a zip archive entry by entry into a directory with java.util.zip streams. Each entry's
 * destination is resolved to a canonical path and compared with the target directory before
 * anything is written.
 */
package com.galmeto.kkcommon.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip extraction.
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /**
     * Extracts zipDir + zipName into targetDir (created when missing). Entries that would land
     * outside targetDir are skipped. True when the whole archive was read.
     */
    public static boolean unzip(String zipDir, String targetDir, String zipName) {
        File zip = new File(zipDir, zipName);
        if (!zip.exists()) {
            return false;
        }
        File target = new File(targetDir);
        target.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)))) {
            // The trailing separator keeps a sibling such as "/data/out2" from passing the prefix
            // check for "/data/out".
            String root = target.getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // A name such as "../x" resolves outside root and is skipped, not written.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    // Reading the zip stream stops at the end of the current entry, where read
                    // returns -1 and the loop ends.
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                }
                in.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "unzip " + zip + " failed: " + e);
            return false;
        }
    }
}
