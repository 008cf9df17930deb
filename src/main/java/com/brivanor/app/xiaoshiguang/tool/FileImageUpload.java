/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection. upLoadFiles writes each text
 * field, then each file part, then the closing boundary, and returns the response body as text.
 * uploadFile2 wraps one file path in a FormFile and sends it through upLoadFiles. Both paths share
 * the byte-level helpers write and copy.
 */
package com.brivanor.app.xiaoshiguang.tool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传：multipart/form-data 的 POST，阻塞到服务器回复，须在工作线程调用。返回服务器回复的文本
 */
public class FileImageUpload {
    private static final String LINE_END = "\r\n";

    /** 上传 params 和 files（数组中的 null 跳过） */
    public static String upLoadFiles(String url, Map<String, String> params, FormFile[] files) throws IOException {
        // The boundary separates the parts and is declared in the Content-Type header below; it
        // varies with the current time in milliseconds.
        String boundary = "----XsgFormBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // Chunked mode with 0 picks the default chunk size and streams the body, so large
            // files need no Content-Length and are not held whole in memory.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = new BufferedOutputStream(conn.getOutputStream())) {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // A text part is the boundary line, the disposition header, a blank line,
                        // the value, then CRLF; string concatenation writes a null value as the
                        // text null.
                        write(out, "--" + boundary + LINE_END
                                + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
                                + entry.getValue() + LINE_END);
                    }
                }
                if (files != null) {
                    for (FormFile formFile : files) {
                        if (formFile == null) {
                            continue;
                        }
                        write(out, "--" + boundary + LINE_END
                                + "Content-Disposition: form-data; name=\"" + formFile.getParameterName()
                                + "\"; filename=\"" + formFile.getFileName() + "\"" + LINE_END
                                + "Content-Type: " + formFile.getContentType() + LINE_END + LINE_END);
                        // The file bytes are copied raw after the part headers, and the CRLF
                        // written afterwards ends the part before the next boundary.
                        try (InputStream in = new FileInputStream(formFile.getFile())) {
                            copy(in, out);
                        }
                        write(out, LINE_END);
                    }
                }
                // The closing boundary carries two trailing dashes; closing out at the end of the
                // try sends the rest of the body.
                write(out, "--" + boundary + "--" + LINE_END);
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 fails: for example, 201 gives 2 and passes, while 404
            // gives 4 and throws.
            if (code / 100 != 2) {
                throw new IOException("upload failed: HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                copy(in, reply);
                return new String(reply.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** 上传一个文件（视频），字段名 file */
    public static String uploadFile2(String url, String filePath) throws IOException {
        File file = new File(filePath);
        // An unknown extension gives null, so the part falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        FormFile formFile = new FormFile(file.getName(), file, "file",
                contentType == null ? "application/octet-stream" : contentType);
        return upLoadFiles(url, new HashMap<String, String>(), new FormFile[]{formFile});
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
