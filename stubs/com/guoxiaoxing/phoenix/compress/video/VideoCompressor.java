// Stands in for com.guoxiaoxing.phoenix.compress.video.VideoCompressor (Phoenix, which no registry serves).
// Nothing here can transcode video, so the "compressed" video is a plain copy of the source: the copy is written
// for real, but it is not smaller. Only the members the app uses.
package com.guoxiaoxing.phoenix.compress.video;

import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategy;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompressor {

    private static final VideoCompressor INSTANCE = new VideoCompressor();

    private VideoCompressor() {
    }

    public static VideoCompressor with() {
        return INSTANCE;
    }

    /** Writes the video {@code srcPath} to {@code destPath}, on the calling thread; returns destPath. */
    public String syncTranscodeVideo(String srcPath, String destPath, MediaFormatStrategy strategy) throws IOException {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return destPath;
    }
}
