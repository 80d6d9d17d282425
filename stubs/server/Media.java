package server;

/*
 * Tiny media files for the backend stand-in, made in code: a solid-colour PNG for every image URL
 * (the colour follows the name, so pictures tell apart), a short tone WAV for every track, and a
 * minimal MP4 header box for every video. No real songs or pictures.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    private Media() {
    }

    /** An 8x8 PNG of one colour picked from the name (the size suffix after '~' is ignored). */
    static byte[] png(String name) {
        int cut = name.indexOf('~');
        int hash = (cut < 0 ? name : name.substring(0, cut)).hashCode();
        int side = 8;
        byte[] raw = new byte[side * (1 + side * 3)];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int at = y * (1 + side * 3) + 1 + x * 3;
                raw[at] = (byte) (64 + (hash & 0x7f));
                raw[at + 1] = (byte) (64 + ((hash >> 8) & 0x7f));
                raw[at + 2] = (byte) (64 + ((hash >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] packed = new byte[raw.length + 64];
        int packedLength = deflater.deflate(packed);
        deflater.end();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(side);
            h.writeInt(side);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray(), header.size());
            chunk(out, "IDAT", packed, packedLength);
            chunk(out, "IEND", new byte[0], 0);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data, int length) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(length);
        out.write(name);
        out.write(data, 0, length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data, 0, length);
        out.writeInt((int) crc.getValue());
    }

    /** Half a second of a sine tone, 8 kHz 8-bit mono; the pitch follows the name. */
    static byte[] wav(String name) {
        int rate = 8000;
        int samples = rate / 2;
        double pitch = 220 + Math.abs(name.hashCode() % 440);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeAscii(bytes, "RIFF");
        writeLe(bytes, 36 + samples, 4);
        writeAscii(bytes, "WAVEfmt ");
        writeLe(bytes, 16, 4);
        writeLe(bytes, 1, 2);
        writeLe(bytes, 1, 2);
        writeLe(bytes, rate, 4);
        writeLe(bytes, rate, 4);
        writeLe(bytes, 1, 2);
        writeLe(bytes, 8, 2);
        writeAscii(bytes, "data");
        writeLe(bytes, samples, 4);
        for (int i = 0; i < samples; i++) {
            bytes.write(128 + (int) (60 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return bytes.toByteArray();
    }

    /** An MP4 made of its file-type box and an empty media-data box. */
    static byte[] mp4() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeBe(bytes, 24);
        writeAscii(bytes, "ftypisom");
        writeBe(bytes, 0x200);
        writeAscii(bytes, "isommp41");
        writeBe(bytes, 8);
        writeAscii(bytes, "mdat");
        return bytes.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) out.write((value >> (8 * i)) & 0xff);
    }

    private static void writeBe(ByteArrayOutputStream out, int value) {
        for (int i = 3; i >= 0; i--) out.write((value >> (8 * i)) & 0xff);
    }
}
