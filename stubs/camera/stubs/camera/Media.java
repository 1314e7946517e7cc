/*
 * Part of the plain stand-in camera (DvrCamera): what its sensor "records". Photos are real JPEG
 * files; clips and loop recordings are real MP4 files (ISO base media, one video track of JPEG
 * frames, MPEG-4 object type 0x6C); thumbnails are small JPEGs of a photo or of a clip's first
 * frame.
 */
package stubs.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class Media {
    static final int W = 320;
    static final int H = 180;

    private Media() {
    }

    /** One sensor frame: sky and road, a lane mark that moves with the frame number. */
    static byte[] frame(boolean front, int n, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(front ? new Color(90, 150, 220) : new Color(220, 140, 60));
        g.fillRect(0, 0, w, h / 2);
        g.setColor(new Color(70, 70, 70));
        g.fillRect(0, h / 2, w, h - h / 2);
        g.setColor(Color.WHITE);
        g.fillRect(w / 2 - 4, h / 2 + (n * 12) % (h / 2), 8, 14);
        g.setColor(new Color((int) (System.currentTimeMillis() & 0xff), 200, 80));
        g.fillRect(8, 8, 24, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static byte[] photo(boolean front) throws IOException {
        return frame(front, 0, 1280, 720);
    }

    /** An MP4 of the given number of frames, frameMs apart. */
    static byte[] clip(boolean front, int frames, int frameMs) throws IOException {
        List<byte[]> samples = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < frames; i++) {
            byte[] f = frame(front, i, W, H);
            samples.add(f);
            total += f.length;
        }
        byte[] ftyp = box("ftyp", cat("isom".getBytes(StandardCharsets.US_ASCII), i32(512),
                "isomiso2mp41".getBytes(StandardCharsets.US_ASCII)));
        byte[] moov = moov(samples, frameMs, 0);
        moov = moov(samples, frameMs, ftyp.length + moov.length + 8);
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        for (byte[] s : samples) {
            mdat.write(s);
        }
        return cat(ftyp, moov, i32(total + 8), "mdat".getBytes(StandardCharsets.US_ASCII), mdat.toByteArray());
    }

    private static byte[] moov(List<byte[]> samples, int frameMs, int offset) throws IOException {
        int duration = samples.size() * frameMs;
        byte[] matrix = cat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
        byte[] mvhd = full("mvhd", 0, cat(i32(0), i32(0), i32(1000), i32(duration), i32(0x10000), i16(0x100),
                new byte[10], matrix, new byte[24], i32(2)));
        byte[] tkhd = full("tkhd", 3, cat(i32(0), i32(0), i32(1), i32(0), i32(duration), new byte[8], i16(0), i16(0),
                i16(0), i16(0), matrix, i32(W << 16), i32(H << 16)));
        byte[] mdhd = full("mdhd", 0, cat(i32(0), i32(0), i32(1000), i32(duration), i16(0x55c4), i16(0)));
        byte[] hdlr = full("hdlr", 0, cat(i32(0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[12],
                "VideoHandler\0".getBytes(StandardCharsets.US_ASCII)));
        byte[] dinf = box("dinf", full("dref", 0, cat(i32(1), full("url ", 1, new byte[0]))));
        // MPEG-4 descriptors: ES (3) holding the decoder config (4: JPEG, visual) and SL config (6).
        byte[] dcd = cat(new byte[]{4, 13, 0x6c, 0x11}, new byte[3], i32(0), i32(0));
        byte[] es = cat(new byte[]{3, (byte) (3 + dcd.length + 3)}, i16(1), new byte[]{0}, dcd, new byte[]{6, 1, 2});
        byte[] name = new byte[32];
        byte[] mp4v = box("mp4v", cat(new byte[6], i16(1), new byte[16], i16(W), i16(H), i32(0x480000), i32(0x480000),
                i32(0), i16(1), name, i16(0x18), i16(-1), full("esds", 0, es)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] s : samples) {
            sizes.write(i32(s.length));
        }
        byte[] stbl = box("stbl", cat(full("stsd", 0, cat(i32(1), mp4v)),
                full("stts", 0, cat(i32(1), i32(samples.size()), i32(frameMs))),
                full("stsc", 0, cat(i32(1), i32(1), i32(samples.size()), i32(1))),
                full("stsz", 0, cat(i32(0), i32(samples.size()), sizes.toByteArray())),
                full("stco", 0, cat(i32(1), i32(offset)))));
        byte[] minf = box("minf", cat(full("vmhd", 1, new byte[8]), dinf, stbl));
        byte[] trak = box("trak", cat(tkhd, box("mdia", cat(mdhd, hdlr, minf))));
        return box("moov", cat(mvhd, trak));
    }

    /** {width, height, seconds} of a camera file; seconds is 0 for a photo. */
    static int[] info(File file) {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".JPG")) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
                return img == null ? new int[3] : new int[]{img.getWidth(), img.getHeight(), 0};
            }
            int mvhd = indexOf(data, "mvhd".getBytes(StandardCharsets.US_ASCII), 0);
            int tkhd = indexOf(data, "tkhd".getBytes(StandardCharsets.US_ASCII), 0);
            if (mvhd < 0 || tkhd < 0) {
                return new int[3];
            }
            ByteBuffer b = ByteBuffer.wrap(data);
            int seconds = b.getInt(mvhd + 20) / Math.max(1, b.getInt(mvhd + 16));
            return new int[]{b.getInt(tkhd + 80) >>> 16, b.getInt(tkhd + 84) >>> 16, seconds};
        } catch (IOException | RuntimeException e) {
            return new int[3];
        }
    }

    /** A 160x90 JPEG of a photo or of the first frame of a clip, or null when there is none. */
    static byte[] thumbnail(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        int start = indexOf(data, new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff}, 0);
        int end = start < 0 ? -1 : indexOf(data, new byte[]{(byte) 0xff, (byte) 0xd9}, start);
        BufferedImage img = end < 0 ? null : ImageIO.read(new ByteArrayInputStream(data, start, end + 2 - start));
        if (img == null) {
            return null;
        }
        BufferedImage small = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(img, 0, 0, 160, 90, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        return cat(i32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] full(String type, int flags, byte[] body) throws IOException {
        return box(type, cat(i32(flags), body));
    }

    private static byte[] i32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] i16(int v) {
        return ByteBuffer.allocate(2).putShort((short) v).array();
    }

    private static byte[] cat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (byte[] p : parts) {
            d.write(p);
        }
        return out.toByteArray();
    }
}
