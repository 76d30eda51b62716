/*
 * Finds the channel string by reading backwards from the end of the APK.
 * findCentralDirectoryOffset locates the end-of-central-directory record and takes the central
 * directory's offset from it. readSignature then reads the 24-byte footer just before that offset,
 * checks the magic, and scans the id-value pairs for CHANNEL_BLOCK_ID. Every read goes through
 * read, which fills a little-endian buffer from an absolute offset, and the file is closed on
 * every path.
 */
package com.evdavan.sdk.util.apk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads the channel JSON a distributor puts in the APK signing block, where it leaves the signature
 * valid. Little-endian, just before the central directory: "size (8) | pairs | size (8) | magic (16)";
 * a pair is "length (8) | id (4) | value".
 */
public class ApkSignatureReader {

    /** The channel pair's id. */
    public static final int CHANNEL_BLOCK_ID = 0x71777777;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes();

    /** Null without a signing block or channel pair. */
    public static String readSignature(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            long centralDirectory = findCentralDirectoryOffset(file);
            // Below 32 bytes no block can fit: the footer alone takes 24 and the leading size
            // field 8.
            if (centralDirectory < 32) {
                return null;
            }
            ByteBuffer footer = read(file, centralDirectory - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            // The size fields count everything after the leading one, so the block starts 8 bytes
            // before the span that blockSize covers. A blockSize of 4096 that ends at offset 10000
            // starts at 5896.
            long blockStart = centralDirectory - blockSize - 8;
            if (!Arrays.equals(magic, MAGIC) || blockSize < 24 || blockStart < 0) {
                return null;
            }
            // The pairs lie between the leading size field and the footer, which takes blockSize
            // minus the 24-byte footer.
            ByteBuffer pairs = read(file, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                // Each length counts the 4-byte id plus the value. A length under 4, or one that
                // runs past the buffer, ends the scan with null instead of reading stray bytes.
                if (length < 4 || length > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(value, "UTF-8");
                }
            }
            return null;
        } finally {
            file.close();
        }
    }

    /** The end record is last, followed only by its comment. */
    private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xFFFF);
        ByteBuffer tail = read(file, length - tailSize, tailSize);
        // Scans backwards from the last place a record can start. A match must have its comment
        // run exactly to the end of the file, which rejects the signature bytes when they turn up
        // elsewhere in the tail; the offset is read as unsigned.
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            int commentLength = tail.getShort(i + 20) & 0xFFFF;
            if (tail.getInt(i) == EOCD_SIGNATURE && i + EOCD_MIN_SIZE + commentLength == tailSize) {
                return tail.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
