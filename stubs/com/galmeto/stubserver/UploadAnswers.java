package com.galmeto.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the upload service, which is outside the app's server: the upload token (52080101)
 * gives a signed-in user a token and a path (fileUrl) on this server, in the "config" that
 * UploadTokenParser reads (eCloudType 3, the form upload of RemoteUploader, or the data's
 * "uploadCloudType"); the form upload
 * (a multipart POST of token, key and file) stores the file under its path when the token is the
 * one given for it, and a GET of the path serves it back.
 */
class UploadAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** The token given for each path not yet uploaded, by path. */
    private final Map<String, String> tokens = new HashMap<>();
    /** The user each path was given to, by path. */
    private final Map<String, Long> owners = new HashMap<>();
    /** The files uploaded, by path. */
    private final Map<String, byte[]> files = new HashMap<>();

    UploadAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        return funcTag == 52080101 ? uploadToken(params) : null;
    }

    /** 52080101: a token and a new path for a file of the given suffix, for a signed-in user. */
    private JsonObject uploadToken(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        String path = "/uploads/" + userId + "/" + (owners.size() + 1) + StandInServer.string(params, "suffix", "");
        String token = UUID.randomUUID().toString();
        tokens.put(path, token);
        owners.put(path, userId);
        JsonObject config = new JsonObject();
        config.addProperty("upToken", token);
        config.addProperty("fileUrl", path);
        config.addProperty("thumbUrl", path);
        config.addProperty("domain", standIn.getAddress());
        config.addProperty("eCloudType", standIn.data.has("uploadCloudType") ? standIn.data.get("uploadCloudType").getAsInt() : 3);
        config.addProperty("resUpload", 0);
        JsonObject answer = StandInServer.ok();
        answer.add("config", config);
        return answer;
    }

    /** True when userId uploaded a file to path (or to this server's address and path). */
    boolean holds(long userId, String path) {
        String shortPath = path.startsWith(standIn.getAddress()) ? path.substring(standIn.getAddress().length()) : path;
        return files.containsKey(shortPath) && owners.get(shortPath) == userId;
    }

    /** Takes a form upload or a GET of an uploaded file; false for any other request. */
    boolean receive(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Map<String, byte[]> form = form(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
            String path = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : "";
            boolean taken;
            synchronized (standIn) {
                taken = form.containsKey("file") && form.containsKey("token")
                        && new String(form.get("token"), StandardCharsets.UTF_8).equals(tokens.remove(path));
                if (taken) {
                    files.put(path, form.get("file"));
                }
            }
            send(exchange, taken ? 200 : 403, (taken ? StandInServer.ok() : StandInServer.error(StandInServer.INVALID_TOKEN)).toString().getBytes(StandardCharsets.UTF_8));
            return true;
        }
        byte[] file;
        synchronized (standIn) {
            file = files.get(exchange.getRequestURI().getPath());
        }
        if (file == null) {
            return false;
        }
        send(exchange, 200, file);
        return true;
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> form(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 keeps one char a byte, so the file's bytes come back as they were
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headEnd < 0 || name < 0 || name > headEnd) {
                continue;
            }
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
