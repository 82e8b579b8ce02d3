package com.galmeto.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the host of the activities' pictures, beside the stand-in server: a GET of an
 * activity's imgURL (the data's "activities") answers a plain PNG of one colour, taken from the
 * activity's title, so that each activity's picture differs; a page shares it as its picture
 * (ActionWebview's sharePage, shareLargeImageUrl). Any other path is not answered here.
 */
class ActivityPictures {
    final StandInServer standIn;

    ActivityPictures(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** Sends the picture of the activity whose imgURL is the path, or returns false for another path. */
    boolean serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (JsonElement each : StandInServer.array(standIn.data, "activities")) {
            JsonObject activity = each.getAsJsonObject();
            if (path.equals(StandInServer.string(activity, "imgURL", null))) {
                BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                int colour = StandInServer.string(activity, "activityTitle", "").hashCode() & 0xFFFFFF;
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        picture.setRGB(x, y, colour);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                UploadAnswers.send(exchange, 200, png.toByteArray());
                return true;
            }
        }
        return false;
    }
}
