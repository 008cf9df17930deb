// Stand-in for the app's backend server: multipart uploads (api.md §3.17) and generated images.
package com.brivanor.app.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Uploads {

    static void register(Backend b) {
        // Each file part is stored by Call; the reply is the URLs in part order, joined by ",".
        for (String method : new String[]{"UploadHeadImg", "UploadGroupLogo", "UploadArticleImg", "UploadShopBlogsImg",
                "UploadCompanyImg", "UploadOpinionImg", "UploadShopImg"}) {
            b.on(method, c -> {
                List<String> urls = new ArrayList<>();
                for (Call.Upload u : c.uploads()) urls.add(u.url);
                return String.join(",", urls);
            });
        }
        // "video_url,thumb_url,width,height": the thumbnail is a placeholder image, the size is read from the mp4.
        b.on("rewrite_video", c -> {
            if (c.uploads().isEmpty()) return "";
            Call.Upload video = c.uploads().get(0);
            int[] size = videoSize(Files.readAllBytes(video.file.toPath()));
            int th = size[0] > 0 ? Math.max(1, 64 * size[1] / size[0]) : 64;
            String thumb = c.backend.store(png(64, Math.min(th, 256), 0x808080), "png");
            return video.url + "," + thumb + "," + size[0] + "," + size[1];
        });
    }

    /** File extension from the content (png, jpg, gif, mp4), else from the file name, else "bin". */
    static String ext(byte[] data, String filename) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') return "png";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "jpg";
        if (data.length > 2 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') return "gif";
        if (data.length > 7 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') return "mp4";
        String name = filename.toLowerCase();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        if (ext.equals("jpeg")) return "jpg";
        return ext.matches("[a-z0-9]{1,5}") ? ext : "bin";
    }

    /** Width and height of the first video track (from its tkhd box), or {0, 0}. */
    static int[] videoSize(byte[] b) {
        for (int i = 4; i + 4 <= b.length; i++) {
            if (b[i] != 't' || b[i + 1] != 'k' || b[i + 2] != 'h' || b[i + 3] != 'd') continue;
            long size = readInt(b, i - 4) & 0xffffffffL;
            long end = i - 4 + size;
            if (size < 84 || end > b.length) continue;
            int w = readInt(b, (int) end - 8) >>> 16, h = readInt(b, (int) end - 4) >>> 16;
            if (w > 0 && h > 0) return new int[]{w, h};
        }
        return new int[]{0, 0};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    /** A plain PNG of one colour (0xRRGGBB). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(head);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", head.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
