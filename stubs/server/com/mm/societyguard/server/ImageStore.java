/*
 * Part of the server stand-in (stubs/server) for the society's back end, which can't be had:
 * the image store. It keeps uploaded pictures (visitor photos, attachments, profile pictures) in
 * memory under paths like "images/<uuid>.jpg", which the server hands to the app and serves again
 * behind pollexor's Thumbor URLs. Seed pictures are small PNGs drawn here at start-up, so no
 * binary files live in the repository.
 */
package com.mm.societyguard.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ImageStore {

    public static final String PREFIX = "images/";

    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    /**
     * Keeps the bytes and answers their new path, e.g. "images/3f2a....jpg".
     */
    public synchronized String store(byte[] bytes) {
        String path = PREFIX + UUID.randomUUID().toString() + extension(bytes);
        images.put(path, bytes.clone());
        return path;
    }

    /**
     * Draws a small picture in the given colour (#RRGGBB) and keeps it as images/<name>.png.
     */
    public synchronized String storeGenerated(String name, String color) {
        String path = PREFIX + name + ".png";
        images.put(path, drawAvatar(96, parseColor(color)));
        return path;
    }

    public synchronized byte[] get(String path) {
        if (path == null) {
            return null;
        }
        byte[] bytes = images.get(path.trim());
        return bytes == null ? null : bytes.clone();
    }

    public synchronized boolean contains(String path) {
        return path != null && images.containsKey(path.trim());
    }

    public static String contentType(byte[] bytes) {
        String extension = extension(bytes);
        if (".png".equals(extension)) {
            return "image/png";
        } else if (".jpg".equals(extension)) {
            return "image/jpeg";
        } else if (".gif".equals(extension)) {
            return "image/gif";
        } else if (".webp".equals(extension)) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    private static String extension(byte[] b) {
        if (b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return ".png";
        } else if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return ".jpg";
        } else if (b.length >= 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return ".gif";
        } else if (b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return ".webp";
        }
        return ".bin";
    }

    private static int parseColor(String color) {
        try {
            return Integer.parseInt(color.trim().replace("#", ""), 16) & 0xffffff;
        } catch (RuntimeException e) {
            return 0x607d8b;
        }
    }

    /**
     * A size x size RGB PNG: a head-and-shoulders silhouette, lighter, on the given colour.
     */
    static byte[] drawAvatar(int size, int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        int lr = r + (255 - r) * 3 / 5, lg = g + (255 - g) * 3 / 5, lb = b + (255 - b) * 3 / 5;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        double headX = size / 2.0, headY = size * 0.38, headR = size * 0.18;
        double bodyY = size * 1.02, bodyR = size * 0.38;
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                double dh = Math.hypot(x - headX, y - headY);
                double db = Math.hypot(x - headX, y - bodyY);
                boolean figure = dh <= headR || db <= bodyR;
                raw.write(figure ? lr : r);
                raw.write(figure ? lg : g);
                raw.write(figure ? lb : b);
            }
        }
        try {
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(deflated);
            deflater.write(raw.toByteArray());
            deflater.close();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, size);
            writeInt(header, size);
            header.write(8);  // bit depth
            header.write(2);  // colour type: RGB
            header.write(0);  // compression
            header.write(0);  // filter
            header.write(0);  // interlace
            writeChunk(png, "IHDR", header.toByteArray());
            writeChunk(png, "IDAT", deflated.toByteArray());
            writeChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write((value >>> 24) & 0xff);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }
}
