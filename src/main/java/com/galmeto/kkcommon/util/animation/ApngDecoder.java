/*
 * Parses a PNG chunk by chunk from a ByteBuffer and rebuilds each APNG frame as a standalone PNG.
 * IHDR gives the size, acTL the play count, each fcTL opens a new Frame with its region, delay and
 * rules, and IDAT or fdAT payloads are appended to the frame opened last. Unhandled chunks met
 * before the first image data are copied into every rebuilt frame. A file with no acTL or no fcTL
 * falls back to one frame holding the original bytes.
 */
package com.galmeto.kkcommon.util.animation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Splits an animated PNG (PNG with acTL/fcTL/fdAT chunks) into its frames, each rebuilt as a
 * plain PNG that BitmapFactory can decode. A PNG without animation chunks gives one frame: the
 * file itself.
 */
class ApngDecoder {
    /**
     * Values of the fcTL dispose_op and blend_op bytes, as the APNG format defines them.
     */
    static final int DISPOSE_NONE = 0;
    static final int DISPOSE_BACKGROUND = 1;
    static final int DISPOSE_PREVIOUS = 2;
    static final int BLEND_SOURCE = 0;
    static final int BLEND_OVER = 1;

    /**
     * Compared byte for byte by isPng; chunk parsing starts right after it.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    static class Frame {
        int width;
        int height;
        int x;
        int y;
        int delayMs;
        int disposeOp;
        int blendOp;
        byte[] png;
        /**
         * Compressed image data gathered from IDAT or fdAT payloads in file order; it becomes the
         * single IDAT of png.
         */
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    static class Animation {
        int width;
        int height;
        /**
         * Plays the file asks for, 0 for endlessly.
         */
        int numPlays;
        final List<Frame> frames = new ArrayList<>();
    }

    static boolean isPng(byte[] bytes) {
        if (bytes == null || bytes.length < SIGNATURE.length) {
            return false;
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (bytes[i] != SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null when bytes are not a PNG.
     */
    static Animation decode(byte[] bytes) throws IOException {
        if (!isPng(bytes)) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.position(SIGNATURE.length);
        Animation animation = new Animation();
        byte[] ihdr = null;
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        boolean animated = false;
        boolean seenData = false;
        Frame current = null;
        Frame defaultImage = new Frame();
        // Twelve bytes is the smallest chunk: length, type and CRC with no data.
        while (buf.remaining() >= 12) {
            int length = buf.getInt();
            byte[] typeBytes = new byte[4];
            buf.get(typeBytes);
            String type = new String(typeBytes, "US-ASCII");
            // The data plus its 4-byte CRC must fit in what is left; a negative or oversized
            // length is rejected before any read past the end.
            if (length < 0 || length > buf.remaining() - 4) {
                throw new IOException("bad chunk " + type);
            }
            byte[] data = new byte[length];
            buf.get(data);
            // The stored CRC is skipped without being checked.
            buf.getInt();
            switch (type) {
                case "IHDR":
                    ihdr = data;
                    animation.width = ByteBuffer.wrap(data).getInt(0);
                    animation.height = ByteBuffer.wrap(data).getInt(4);
                    break;
                case "acTL":
                    animated = true;
                    animation.numPlays = ByteBuffer.wrap(data).getInt(4);
                    break;
                case "fcTL": {
                    ByteBuffer b = ByteBuffer.wrap(data);
                    current = new Frame();
                    current.width = b.getInt(4);
                    current.height = b.getInt(8);
                    current.x = b.getInt(12);
                    current.y = b.getInt(16);
                    int num = b.getShort(20) & 0xffff;
                    int den = b.getShort(22) & 0xffff;
                    // The delay is num/den seconds, with den 0 read as 100 as in the APNG format.
                    // Example: 1/12 gives 83 ms, and 0/0 gives 0, raised to the 10 ms floor.
                    current.delayMs = Math.max(10, num * 1000 / (den == 0 ? 100 : den));
                    current.disposeOp = data[24];
                    current.blendOp = data[25];
                    animation.frames.add(current);
                    break;
                }
                case "IDAT":
                    seenData = true;
                    // IDAT goes into a frame only when an fcTL came before it; otherwise it is
                    // only the default image.
                    defaultImage.data.write(data);
                    if (current != null) {
                        current.data.write(data);
                    }
                    break;
                case "fdAT":
                    seenData = true;
                    if (current != null) {
                        // fdAT begins with a 4-byte sequence number, which is not image data and
                        // is left out.
                        current.data.write(data, 4, data.length - 4);
                    }
                    break;
                case "IEND":
                    break;
                default:
                    // Palette, transparency, colour space and the like apply to every frame.
                    if (!seenData) {
                        writeChunk(shared, type, data);
                    }
                    break;
            }
        }
        if (ihdr == null) {
            throw new IOException("no IHDR");
        }
        // Any frames read from fcTL chunks are dropped here, and numPlays becomes 1 whatever acTL
        // said.
        if (!animated || animation.frames.isEmpty()) {
            animation.frames.clear();
            Frame single = new Frame();
            single.width = animation.width;
            single.height = animation.height;
            single.delayMs = 100;
            single.png = bytes;
            animation.frames.add(single);
            animation.numPlays = 1;
            return animation;
        }
        byte[] sharedChunks = shared.toByteArray();
        for (Frame frame : animation.frames) {
            // Each frame gets the file's IHDR and shared chunks, with only the size changed to the
            // frame's.
            frame.png = buildPng(ihdr, frame.width, frame.height, sharedChunks, frame.data.toByteArray());
        }
        return animation;
    }

    private static byte[] buildPng(byte[] ihdr, int width, int height, byte[] sharedChunks, byte[] idat)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(idat.length + sharedChunks.length + 64);
        out.write(SIGNATURE);
        byte[] header = ihdr.clone();
        // The clone keeps the file's header unchanged while its first eight bytes take the frame's
        // width and height, so each frame decodes at its own size instead of the canvas's.
        ByteBuffer.wrap(header).putInt(0, width).putInt(4, height);
        writeChunk(out, "IHDR", header);
        out.write(sharedChunks);
        writeChunk(out, "IDAT", idat);
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        // The PNG CRC covers the type and data but not the length field.
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
