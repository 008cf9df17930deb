// Stand-in for the app's backend server: one request as a handler sees it.
package com.brivanor.app.backend;

import com.brivanor.app.xiaoshiguang.tool.Constant;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Call {

    public static final int PAGE_SIZE = 20;
    /** Calls whose lat/lng is a place the user picked (a group's, a shop's), not where the user is. */
    private static final List<String> PLACE_CALLS = Arrays.asList("CreateGroup", "GroupEditDetail", "ShopNewOpen", "ShopEdit");

    public final Backend backend;
    public final Db db;
    /** Content type of a String reply. */
    public String type = "text/plain; charset=utf-8";
    private final Map<String, String> params = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<String, Object> user;

    /** A stored file part of a multipart request. */
    public static final class Upload {
        public final String part;
        public final String filename;
        public final File file;
        public final String url;

        Upload(String part, String filename, File file, String url) {
            this.part = part;
            this.filename = filename;
            this.file = file;
            this.url = url;
        }
    }

    Call(Backend backend, HttpExchange x) throws IOException {
        this.backend = backend;
        this.db = backend.db;
        form(x.getRequestURI().getRawQuery());
        byte[] body = readAll(x.getRequestBody());
        String contentType = x.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) multipart(body, contentType);
        else form(new String(body, StandardCharsets.UTF_8));
        Map<String, Object> t = db.get("Token", str("token"));
        user = str("token").isEmpty() || t == null ? null : db.get("User", Db.s(t, "user_id"));
        String path = x.getRequestURI().getPath();
        if (user != null && !PLACE_CALLS.contains(path.substring(path.lastIndexOf('/') + 1))
                && (dbl("lat") != 0 || dbl("lng") != 0)) {
            user.put("lat", str("lat"));
            user.put("lng", str("lng"));
        }
    }

    /** The decrypted field, or "" when missing. */
    public String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public int num(String name) {
        return (int) dbl(name);
    }

    public double dbl(String name) {
        try {
            return Double.parseDouble(str(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The 1-based page (1 when missing). */
    public int page() {
        return Math.max(1, num("page"));
    }

    /** The rows of the requested page, PAGE_SIZE a page; [] past the end. */
    public <T> List<T> paged(List<T> all) {
        int from = (page() - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    public List<Upload> uploads() {
        return Collections.unmodifiableList(uploads);
    }

    /** The caller's User row found by the token field, or null. */
    public Map<String, Object> user() {
        return user;
    }

    /** The caller's User row; fails with "请先登录" when the token is empty or unknown. */
    public Map<String, Object> me() {
        if (user == null) throw new Fail("请先登录");
        return user;
    }

    /** The caller's position: the lat/lng fields when sent (not both 0), else the caller's stored one, else 0. */
    public double lat() {
        return dbl("lat") != 0 || dbl("lng") != 0 ? dbl("lat") : Db.d(user, "lat");
    }

    public double lng() {
        return dbl("lat") != 0 || dbl("lng") != 0 ? dbl("lng") : Db.d(user, "lng");
    }

    /** Kilometres from the caller to a row with lat/lng; Double.MAX_VALUE when the row has no position. */
    public double km(Map<String, Object> row) {
        if (Db.s(row, "lat").isEmpty() || Db.s(row, "lng").isEmpty()) return Double.MAX_VALUE;
        double la1 = Math.toRadians(lat()), la2 = Math.toRadians(Db.d(row, "lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(Db.d(row, "lng") - lng());
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Display distance to a row: "350m", "1.2km", or "" when the row has no position. */
    public String dis(Map<String, Object> row) {
        double km = km(row);
        if (km == Double.MAX_VALUE) return "";
        if (km < 1) return Math.round(km * 1000) + "m";
        return String.format(java.util.Locale.US, "%.1fkm", km);
    }

    private void form(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!name.isEmpty()) params.put(name, decrypt(value));
        }
    }

    /** AES/CBC/PKCS5Padding + Base64 with the app's key and IV; the raw value when it doesn't decrypt. */
    static String decrypt(String value) {
        if (value.isEmpty()) return value;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Constant.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Constant.AES_IV.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(value.trim().replace(' ', '+')));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    private void multipart(byte[] body, String contentType) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename == null) {
                params.put(name == null ? "" : name, decrypt(new String(content, StandardCharsets.UTF_8)));
            } else if (content.length > 0) {
                String url = backend.store(content, Uploads.ext(content, filename));
                uploads.add(new Upload(name, filename, new File(backend.dir, url.substring(url.lastIndexOf('/') + 1)), url));
            }
            pos = next;
        }
    }

    private static String attr(String head, String attr) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(attr + "=")) {
                    String v = p.substring(attr.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i + what.length <= data.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
