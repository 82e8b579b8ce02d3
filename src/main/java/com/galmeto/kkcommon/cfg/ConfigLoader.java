package com.galmeto.kkcommon.cfg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cached config file and hands loaded configs to their holder.
 */
public class ConfigLoader {

    /**
     * Receives the AppConfig loaded from the cache.
     */
    public interface AppConfigHolder {
        void setAppConfig(AppConfig appConfig);
    }

    /**
     * Returns the file's text as UTF-8, or null when it cannot be read.
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
