/*
 * Fingerprints a zip archive by the CRC32 of its central directory. computeZipCrc opens the file
 * read-only and finds the End Of Central Directory record to learn where the directory lies and
 * how long it is. It then checksums only those bytes and closes the file even when an error is
 * thrown.
 */
package com.galmeto.multidex.multidex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * 用RandomAccessFile计算ZIP中央目录的CRC。
 */
final class ZipCrcUtil {

    static long computeZipCrc(File zipFile) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(zipFile, "r");
        try {
            CentralDirectory centralDirectory = findCentralDirectory(randomAccessFile);
            return computeCrc(randomAccessFile, centralDirectory);
        } finally {
            randomAccessFile.close();
        }
    }

    static CentralDirectory findCentralDirectory(RandomAccessFile raf) throws IOException, ZipException {
        // The end record is at least 22 bytes, so it can start no later than length - 22. The scan
        // walks back at most 65536 bytes from there to allow for a trailing comment; for example,
        // a 100-byte file is scanned from offset 78 down to 0.
        long scanOffset = raf.length() - 22;
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        long stopOffset = scanOffset - 65536;
        if (stopOffset < 0) {
            stopOffset = 0;
        }

        final int ENDSIG = 101010256;
        // ZIP stores fields little-endian but readInt reads big-endian, so the signature is
        // compared byte-reversed.
        final int ENDSIG_COMPARE = Integer.reverseBytes(ENDSIG);

        while (true) {
            raf.seek(scanOffset);
            int signature = raf.readInt();
            if (signature == ENDSIG_COMPARE) {
                break;
            } else {
                scanOffset--;
                if (scanOffset < stopOffset) {
                    throw new ZipException("End Of Central Directory signature not found");
                }
            }
        }

        // Skip disk numbers and entry counts, then read the central directory size and offset.
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);

        CentralDirectory dir = new CentralDirectory();
        // Byte-reversed for the same reason and masked to an unsigned value, so four 0xFF bytes
        // give 4294967295 rather than -1.
        dir.size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        dir.offset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        return dir;
    }

    static long computeCrc(RandomAccessFile raf, CentralDirectory dir) throws IOException {
        final CRC32 crc = new CRC32();
        long remaining = dir.size;
        raf.seek(dir.offset);
        // Reads at most 16384 bytes per pass and never past the directory size, so a 40000-byte
        // directory is read as 16384, 16384 and 7232 bytes.
        int length = (int) Math.min(16384L, remaining);
        byte[] buffer = new byte[16384];
        int bytesRead = raf.read(buffer, 0, length);
        while (bytesRead != -1) {
            crc.update(buffer, 0, bytesRead);
            remaining -= bytesRead;
            if (remaining == 0) {
                break;
            }

            bytesRead = raf.read(buffer, 0,
                    (int) Math.min(16384L, remaining));
        }
        return crc.getValue();
    }

    static class CentralDirectory {
        long offset;
        long size;
    }
}
