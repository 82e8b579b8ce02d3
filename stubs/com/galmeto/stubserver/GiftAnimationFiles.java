package com.galmeto.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the gift resource host's animation archives, beside the stand-in server: the gift
 * config (50001103) names PATH + giftId + SUFFIX as a gift's animation (androidZip_preURL and
 * androidZip_sufURL, Gift.getPlayUrl); a GET of it answers, for a gift of the data, a zip of one
 * "giftId.sam" entry (the animation file GiftAnimationManager looks for in the unpacked archive of
 * a luxury 1 gift), holding the gift's data; an unknown gift gets 404.
 */
class GiftAnimationFiles {
    static final String PATH = "/gift/animation/";
    static final String SUFFIX = ".zip";

    final StandInServer standIn;

    GiftAnimationFiles(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** Answers the exchange when it asks for a gift's animation; false for any other path. */
    boolean serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(PATH) || !path.endsWith(SUFFIX)) {
            return false;
        }
        String id = path.substring(PATH.length(), path.length() - SUFFIX.length());
        JsonObject gift = id.matches("\\d+") ? standIn.gift(Long.parseLong(id)) : null;
        if (gift == null) {
            UploadAnswers.send(exchange, 404, new byte[0]);
            return true;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(id + ".sam"));
            out.write(gift.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        UploadAnswers.send(exchange, 200, zip.toByteArray());
        return true;
    }
}
