package com.galmeto.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app's statistics server (StatManager's uploads), beside the stand-in server:
 * ".../LS" asks whether this client may upload and gets the data's "statisticsUpload" ("1" yes,
 * "-1" ask again, anything else no); "/md/ANDROID/" takes the client's start (no parameters) and
 * its records, the form parameter postTimerData of "userid|deviceid|sessionId|isActive|page||
 * action|remark|issuetime|appid|workid|roomid|versioncode|id;" lines (StatisticsDatabase.queryRecords):
 * each is kept, and the answer is "1" (taken, the client deletes them), or "0" for a record that
 * lacks fields (none is kept; the client keeps them). The answers are plain text, as StatManager reads them.
 */
class StatisticsUploads {
    /** The fields of one record line. */
    static final String[] FIELDS = {"userId", "deviceId", "sessionId", "isActive", "page", "", "action", "remark",
            "issueTime", "appId", "workId", "roomId", "versionCode", "id"};

    private final StandInServer server;
    /** The records taken, oldest first. */
    private final List<JsonObject> records = new ArrayList<>();

    StatisticsUploads(StandInServer server) {
        this.server = server;
    }

    /** Answers the exchange when it is a statistics upload; false for any other path. */
    boolean take(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.endsWith("/LS")) {
            answer = StandInServer.string(server.data, "statisticsUpload", "0");
        } else if (path.toLowerCase(Locale.ROOT).startsWith("/md/android")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            answer = takeRecords(body.toString(StandardCharsets.UTF_8));
        } else {
            return false;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    private synchronized String takeRecords(String form) throws IOException {
        List<JsonObject> taken = new ArrayList<>();
        for (String pair : form.split("&")) {
            if (!pair.startsWith("postTimerData=")) {
                continue;
            }
            for (String line : URLDecoder.decode(pair.substring("postTimerData=".length()), "UTF-8").split(";")) {
                String[] values = line.split("\\|", -1);
                if (values.length < FIELDS.length) {
                    return "0";
                }
                JsonObject record = new JsonObject();
                for (int i = 0; i < FIELDS.length; i++) {
                    if (!FIELDS[i].isEmpty()) {
                        record.addProperty(FIELDS[i], values[i]);
                    }
                }
                taken.add(record);
            }
        }
        records.addAll(taken);
        return "1";
    }

    /** A copy of the records taken so far. */
    synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }
}
