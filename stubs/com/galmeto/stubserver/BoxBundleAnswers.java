package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the config server's room box bundle and the download server that holds it: the
 * config key "kkBundle" (50001101) names one bundle, "value" the JSON text of its resource (the
 * zip's address on this server) and version (the folder it unzips to) as ApngResourceParser reads
 * them, the version being the data's boxBundleVersion; the zip holds the box's picture that
 * BoxPopLayout looks for, kk_box_inroom.png, a plain placeholder of one colour. Other keys of
 * 50001101 are not answered here.
 */
class BoxBundleAnswers implements AnswerGroup {
    static final int KEY_SEARCH = 50001101;
    static final String BOX_PICTURE = "kk_box_inroom.png";

    final StandInServer standIn;

    BoxBundleAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        String version = StandInServer.string(standIn.data, "boxBundleVersion", "");
        if (funcTag != KEY_SEARCH || !"kkBundle".equals(StandInServer.string(params, "key", "")) || version.isEmpty()) {
            return null;
        }
        JsonObject bundle = new JsonObject();
        bundle.addProperty("resource", standIn.getAddress() + "/bundle/" + version + ".zip");
        bundle.addProperty("version", version);
        JsonArray value = new JsonArray();
        value.add(bundle);
        JsonObject answer = StandInServer.ok();
        answer.addProperty("value", value.toString());
        return answer;
    }

    /** Sends the bundle's zip for its address, or returns false for another path. */
    boolean serve(HttpExchange exchange) throws IOException {
        String version = StandInServer.string(standIn.data, "boxBundleVersion", "");
        if (version.isEmpty() || !exchange.getRequestURI().getPath().equals("/bundle/" + version + ".zip")) {
            return false;
        }
        BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                picture.setRGB(x, y, Color.ORANGE.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(BOX_PICTURE));
            out.write(png.toByteArray());
            out.closeEntry();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        UploadAnswers.send(exchange, 200, zip.toByteArray());
        return true;
    }
}
