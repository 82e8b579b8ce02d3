package com.galmeto.kkcommon.sns.download;

import com.galmeto.kkcommon.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * One file download handed to ThirdPartyAuth: the address and the local path the file goes to.
 * When the download ends it is broadcast as the extra of task 202.
 */
public class ApiResponseData {

    private final String url;
    private final String filePath;

    public ApiResponseData(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The downloaded file read as UTF-8 text; null when the file is missing or unreadable.
     */
    public String getContent() {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            Logger.error("ApiResponseData", "read " + filePath + " failed " + e);
            return null;
        }
        return builder.toString();
    }
}
