package com.galmeto.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the file upload service, which is outside: 52080101 gives a signed-in user an
 * upload token and the address (fileUrl) the file will have (config: upToken, fileUrl, domain,
 * thumbUrl, eCloudType 3, as UploadTokenParser reads it); the upload itself, a multipart form
 * (token, key, file) posted to this server, is taken when the token and key are the ones given,
 * and the file is then served at domain + fileUrl. 10004022 confirms an uploaded file of the
 * user; pictureType 0 makes it the user's avatar (the card's portrait).
 */
class UploadAnswers implements AnswerGroup {
    /** The path under which this server serves uploaded files (the domain's path). */
    static final String FILES = "/pic";

    private final StandInServer standIn;
    /** The fileUrl each upload token is for. */
    private final Map<String, String> tokens = new HashMap<>();
    /** The user each fileUrl was given to. */
    private final Map<String, Long> owners = new HashMap<>();
    /** The files taken, by fileUrl. */
    private final Map<String, byte[]> files = new HashMap<>();

    UploadAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 52080101:
                return uploadToken(params);
            case 10004022:
                return confirm(params);
            default:
                return null;
        }
    }

    /** 52080101: a token for one file of the signed-in user, its fileUrl ending in the given suffix. */
    private JsonObject uploadToken(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        String suffix = StandInServer.string(params, "suffix", "");
        if (!suffix.matches("\\.[A-Za-z0-9]{1,5}")) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String fileUrl = "/upload/" + userId + "/" + (owners.size() + 1) + suffix;
        tokens.put(token, fileUrl);
        owners.put(fileUrl, userId);
        JsonObject config = new JsonObject();
        config.addProperty("upToken", token);
        config.addProperty("fileUrl", fileUrl);
        config.addProperty("thumbUrl", fileUrl);
        config.addProperty("domain", standIn.getAddress() + FILES);
        config.addProperty("bucket", "upload");
        config.addProperty("policy", "");
        config.addProperty("signature", "");
        config.addProperty("accessKeyID", "stand-in");
        config.addProperty("accessKeySecret", "");
        config.addProperty("eCloudType", 3);
        config.addProperty("resUpload", 0);
        JsonObject answer = StandInServer.ok();
        answer.add("config", config);
        return answer;
    }

    /** 10004022: fileUrl, an uploaded file of the signed-in user, confirmed; pictureType 0 makes it the avatar. */
    private JsonObject confirm(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        String fileUrl = StandInServer.string(params, "fileUrl", "");
        if (!files.containsKey(fileUrl) || owners.get(fileUrl) != userId) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        if (StandInServer.number(params, "pictureType", -1) == 0) {
            standIn.profiles.setPortrait(userId, standIn.getAddress() + FILES + fileUrl);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("fileUrl", fileUrl);
        return answer;
    }

    /** True for what this class answers by itself: an upload (a multipart form) and a file taken. */
    synchronized boolean handles(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String path = exchange.getRequestURI().getPath();
        return (type != null && type.startsWith("multipart/form-data"))
                || (path.startsWith(FILES) && files.containsKey(path.substring(FILES.length())));
    }

    /** Takes an upload (200 with TagCode 0, or 400 for a token or key not given here) or serves a file taken. */
    void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(FILES) && files.containsKey(path.substring(FILES.length()))) {
                body = files.get(path.substring(FILES.length()));
                contentType = "application/octet-stream";
            } else {
                Map<String, byte[]> form = readForm(exchange);
                String token = text(form.get("token"));
                String key = text(form.get("key"));
                if (token == null || key == null || !key.equals(tokens.get(token)) || form.get("file") == null) {
                    status = 400;
                    body = StandInServer.error(StandInServer.BAD_PARAMETER).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    tokens.remove(token);
                    files.put(key, form.get("file"));
                    JsonObject answer = StandInServer.ok();
                    answer.addProperty("key", key);
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by their name. */
    private static Map<String, byte[]> readForm(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(buffer);
        byte[] body = buffer.toByteArray();
        byte[] separator = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> form = new HashMap<>();
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headStart = start + boundary.length() + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, separator, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                form.put(head.substring(name + 6, head.indexOf('"', name + 6)), Arrays.copyOfRange(body, headEnd + 4, next));
            }
            start = next + 2;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(0, from); i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
