package com.galmeto.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Stand-in for the live room server's nobility entrances: a signed-in user whose "profiles" entry
 * names a "nobility" with entranceSeconds, entering a room, goes to everyone in it as an entrance
 * animation (10010871, as RoomMessageListener reads it into a NobilityAniBean: type 2 and playType 0,
 * an APNG; the nobility's level, the user's nickname and animationUrl, this server's
 * /nobility/<userId>.png). A GET of that address answers an APNG of two one-colour frames that
 * together last entranceSeconds, played once.
 */
class NobilityEntranceAnswers {
    static final int NOBILITY_ENTRANCE = 10010871;

    final StandInServer standIn;

    NobilityEntranceAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** account (null for a guest) entered roomId: its entrance, if its nobility has one, to everyone in the room. */
    void entered(long roomId, JsonObject account) {
        long userId = account == null ? 0 : StandInServer.number(account, "userId", 0);
        JsonObject nobility = nobility(userId);
        if (nobility == null) {
            return;
        }
        JsonObject answer = RoomSocketServer.code(NOBILITY_ENTRANCE);
        answer.addProperty("type", 2);
        answer.addProperty("playType", 0);
        answer.addProperty("level", StandInServer.number(nobility, "level", 0));
        answer.addProperty("nickname", StandInServer.string(account, "nickname", ""));
        answer.addProperty("animationUrl", standIn.getAddress() + "/nobility/" + userId + ".png");
        RoomSocketServer socket = standIn.roomSocket;
        synchronized (socket) {
            for (Map.Entry<WebSocket, Long> entry : socket.roomOf.entrySet()) {
                if (entry.getValue() == roomId && entry.getKey().isOpen()) {
                    entry.getKey().send(answer.toString());
                }
            }
        }
    }

    /** Sends the entrance APNG of the user the path names, or returns false for another path. */
    boolean serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("/nobility/\\d+\\.png")) {
            return false;
        }
        JsonObject nobility = nobility(Long.parseLong(path.replaceAll("\\D", "")));
        if (nobility == null) {
            UploadAnswers.send(exchange, 404, new byte[0]);
            return true;
        }
        BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        ByteBuffer in = ByteBuffer.wrap(png.toByteArray());
        in.position(8);
        byte[] ihdr = null;
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        while (in.remaining() >= 12) {
            byte[] type = new byte[4];
            byte[] data = new byte[in.getInt()];
            in.get(type).get(data).getInt();
            if (new String(type, StandardCharsets.US_ASCII).equals("IHDR")) {
                ihdr = data;
            } else if (new String(type, StandardCharsets.US_ASCII).equals("IDAT")) {
                idat.write(data);
            }
        }
        // each frame lasts half of entranceSeconds (a delay of that many seconds over 1)
        int frameSeconds = (int) StandInServer.number(nobility, "entranceSeconds", 0) / 2;
        ByteArrayOutputStream apng = new ByteArrayOutputStream();
        apng.write(png.toByteArray(), 0, 8);
        chunk(apng, "IHDR", ihdr);
        chunk(apng, "acTL", ByteBuffer.allocate(8).putInt(2).putInt(1).array());
        chunk(apng, "fcTL", frameControl(0, frameSeconds));
        chunk(apng, "IDAT", idat.toByteArray());
        chunk(apng, "fcTL", frameControl(1, frameSeconds));
        chunk(apng, "fdAT", ByteBuffer.allocate(4 + idat.size()).putInt(2).put(idat.toByteArray()).array());
        chunk(apng, "IEND", new byte[0]);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        UploadAnswers.send(exchange, 200, apng.toByteArray());
        return true;
    }

    /** The data's nobility of userId that has an entrance, or null. */
    JsonObject nobility(long userId) {
        JsonObject entry = standIn.profiles.entry(userId);
        if (entry == null || !entry.has("nobility") || !entry.getAsJsonObject("nobility").has("entranceSeconds")) {
            return null;
        }
        return entry.getAsJsonObject("nobility");
    }

    /** An fcTL of the whole 8 x 8 picture: sequence number, size, offset, delay (seconds over 1), dispose and blend none. */
    static byte[] frameControl(int sequence, int seconds) {
        return ByteBuffer.allocate(26).putInt(sequence).putInt(8).putInt(8).putInt(0).putInt(0)
                .putShort((short) seconds).putShort((short) 1).put((byte) 0).put((byte) 0).array();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(8).putInt(data.length).put(typeBytes).array());
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
