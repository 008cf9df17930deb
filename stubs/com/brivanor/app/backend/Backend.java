// Stand-in for the app's backend server: the HTTP API of api.md, run in-process on 127.0.0.1.
package com.brivanor.app.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/*
 * How to add an area (one class per area, e.g. Groups, Shops, Orders):
 *  - write `final class Xxx { static void register(Backend b) { b.on("MethodName", c -> ...); } }` and add one line
 *    `Xxx.register(this);` to the constructor below. `b.on(name, h)` serves POST /Home/ajax/<name>;
 *    `b.route("/exact/path", h)` serves any other path (the absolute pay URLs of api.md §3.11, the legacy paths of §4).
 *  - a handler gets a Call: c.str("name") / c.num("name") / c.dbl("name") / c.page() read the decrypted fields
 *    (missing = "" / 0; page is 1-based), c.user() is the caller found by `token` (null when none), c.me() the same
 *    but throws Fail("请先登录"), c.lat()/c.lng() the caller's position, c.dis(row) the display distance to a row,
 *    c.paged(list) the 20 rows of the requested page, c.uploads() the stored multipart files.
 *  - return Reply.ok("…").with("field", value)… : code 1, res, and the Result class fields at top level, named and typed
 *    as in htttp/result and htttp/entity (ints as numbers; lists as [] never null). A String return is sent as plain text.
 *  - a failure is `throw new Fail("中文提示")` from anywhere: the reply becomes {"code":0,"res":…}.
 *  - records live in c.db (see Db): table = the record name of api.md §2 ("User", "Group", "Shop", "Goods", "Order" …),
 *    row keys = its field names. Shared helpers: Users.card/name/age/level/vip, Users.award (points),
 *    Users.issueCode/checkCode (SMS codes, purposes "register" and "reset"), Home.shopCard/listedGoods.
 *  - gateway payments (table "Payment") stay unpaid: a test plays the gateway's confirmation with Payments.notifyPaid.
 *  - company verifications wait for a reviewer: a test plays the review with Auth.reviewCompany.
 * Requests are served one at a time (all under a lock on db), so handlers need no locking of their own.
 */
public final class Backend {

    public final Db db = new Db();
    private final HttpServer server;
    final File dir;
    private final Map<String, Handler> ajax = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int fileNo;
    private final java.util.concurrent.atomic.AtomicInteger serving = new java.util.concurrent.atomic.AtomicInteger();

    public Backend() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            dir = Files.createTempDirectory("backend-files").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        Uploads.register(this);
        Users.register(this);
        Home.register(this);
        Shops.register(this);
        Goods.register(this);
        Auth.register(this);
        Addresses.register(this);
        Support.register(this);
        Friends.register(this);
        Groups.register(this);
        Notices.register(this);
        Posts.register(this);
        Articles.register(this);
        ShopBlogs.register(this);
        Orders.register(this);
        Wallet.register(this);
        Payments.register(this);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.delete();
    }

    /** "http://127.0.0.1:<port>/"; known from construction on. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Serves POST /Home/ajax/<method>. */
    public void on(String method, Handler handler) {
        ajax.put(method, handler);
    }

    /** Serves an exact path, e.g. "/Home/alipay/create" or "/Dongtai/dongtaiZan.do". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The SMS code last sent to this phone (any purpose), or null: a test reading it plays the user reading the SMS. */
    public String lastCode(String phone) {
        synchronized (db) {
            String code = null;
            for (Map<String, Object> r : db.where("SmsCode", "phone", phone)) code = Db.s(r, "code");
            return code;
        }
    }

    /** Stores a file and returns its absolute URL, served by GET /files/<name>. */
    public String store(byte[] data, String ext) throws IOException {
        String name;
        synchronized (this) {
            name = (++fileNo) + "." + ext;
        }
        Files.write(new File(dir, name).toPath(), data);
        return url() + "files/" + name;
    }

    private void serve(HttpExchange x) throws IOException {
        serving.incrementAndGet();
        try {
            String path = x.getRequestURI().getPath();
            if ("GET".equals(x.getRequestMethod()) && path.contains("/files/")) {
                sendFile(x, path.substring(path.lastIndexOf('/') + 1));
                return;
            }
            Handler h = routes.get(path);
            if (h == null && path.startsWith("/Home/ajax/")) h = ajax.get(path.substring("/Home/ajax/".length()));
            if (h == null) {
                send(x, 404, "text/plain; charset=utf-8", "no such path: " + path);
                return;
            }
            Object out;
            Call c;
            synchronized (db) {
                c = new Call(this, x);
                try {
                    out = h.handle(c);
                } catch (Fail f) {
                    out = Reply.fail(f.getMessage());
                }
            }
            if (out instanceof String) send(x, 200, c.type, (String) out);
            else send(x, 200, "application/json; charset=utf-8", gson.toJson(out));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            x.close();
            serving.decrementAndGet();
        }
    }

    /** True when no request is being served (tests wait for it before closing the screens that asked). */
    public boolean idle() {
        return serving.get() == 0;
    }

    private void sendFile(HttpExchange x, String name) throws IOException {
        File f = new File(dir, name);
        if (name.isEmpty() || name.startsWith(".") || !f.isFile()) {
            send(x, 404, "text/plain; charset=utf-8", "no such file");
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("gif") ? "image/gif"
                : ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
        byte[] data = Files.readAllBytes(f.toPath());
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, data.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(data);
        }
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = x.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
