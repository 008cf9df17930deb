// Stand-in for the app's backend server: users, sign-in, profile, level and VIP (api.md §3.1, MyRongCloudToken).
package com.brivanor.app.backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

public final class Users {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Score needed for level 1, 2, … 10. */
    private static final int[] LEVELS = {0, 100, 300, 600, 1000, 2000, 4000, 8000, 15000, 30000};

    /** Ways to earn points: tid, name, score, everyday_max (LevelInfo). Areas award them with Users.award. */
    private static final String[][] RULES = {
            {"1", "每日登录", "5", "5"},
            {"2", "发布动态", "5", "20"},
            {"3", "发表评论", "2", "10"},
            {"4", "点赞", "1", "10"},
            {"5", "完成订单", "10", "50"}};

    static void register(Backend b) {
        b.on("SendCode", c -> {
            String phone = c.str("phone");
            if (!phone.matches("\\d{11}")) throw new Fail("请输入正确的手机号");
            if (c.db.find("User", "phone", phone) != null) throw new Fail("该手机号已注册");
            // Nothing is sent to the phone here: the code is only stored in SmsCode, and it is a
            // fixed value whenever the backend.smsCode system property is set.
            issueCode(c.db, phone, "register");
            return Reply.ok("验证码已发送");
        });
        b.on("CheckCode", c -> {
            if (!checkCode(c.db, c.str("phone"), "register", c.str("code"))) throw new Fail("验证码错误");
            return Reply.ok("验证成功");
        });
        b.on("UserRegister", c -> {
            String phone = c.str("phone");
            if (!checkCode(c.db, phone, "register", c.str("code"))) throw new Fail("验证码错误");
            if (c.db.find("User", "phone", phone) != null) throw new Fail("该手机号已注册");
            if (c.str("password").isEmpty()) throw new Fail("请输入密码");
            c.db.delete("SmsCode", "phone", phone, "purpose", "register");
            String now = Db.now();
            Map<String, Object> user = c.db.insert("User", row("phone", phone, "password", c.str("password"),
                    "pay_pass", "", "name", "", "head", "", "gao_head", "", "sex", 0, "birthday", "", "astro", "",
                    "job", "", "explain", "", "signature", "", "province", "", "city", "", "area", "", "score", 0,
                    "vip", 0, "vip_end", "", "my_grade", 0, "phone_at", 1, "id_card_at", 0, "qq_at", 0, "wx_at", 0,
                    "weibo_at", 0, "ali_at", 0, "bank_at", 0, "company_at", 0, "lat", "", "lng", "",
                    "login_time", now, "create_time", now, "place_id", c.str("place_id")));
            return signedIn(c.db, user, "注册成功");
        });
        b.on("UserLogin", c -> {
            if (c.str("phone").isEmpty()) throw new Fail("请输入手机号");
            Map<String, Object> user = c.db.find("User", "phone", c.str("phone"));
            if (user == null) throw new Fail("该手机号未注册");
            if (!s(user, "password").equals(c.str("password"))) throw new Fail("密码错误");
            touch(c.db, user);
            return signedIn(c.db, user, "登录成功");
        });
        b.on("SendEditCode", c -> {
            String phone = c.str("phone");
            if (!phone.matches("\\d{11}")) throw new Fail("请输入正确的手机号");
            if (c.db.find("User", "phone", phone) == null) throw new Fail("该手机号未注册");
            issueCode(c.db, phone, "reset");
            return Reply.ok("验证码已发送");
        });
        b.on("EditPassCheckCode", c -> {
            if (!checkCode(c.db, c.str("phone"), "reset", c.str("code"))) throw new Fail("验证码错误");
            return Reply.ok("验证成功");
        });
        b.on("UserEditPassword", c -> {
            Map<String, Object> user = c.db.find("User", "phone", c.str("phone"));
            if (user == null) throw new Fail("该手机号未注册");
            if (!checkCode(c.db, c.str("phone"), "reset", c.str("code"))) throw new Fail("验证码错误");
            if (c.str("password").isEmpty()) throw new Fail("请输入密码");
            c.db.delete("SmsCode", "phone", c.str("phone"), "purpose", "reset");
            user.put("password", c.str("password"));
            touch(c.db, user);
            return signedIn(c.db, user, "密码修改成功");
        });
        b.on("RegUserInfo", c -> {
            Map<String, Object> me = c.me();
            if (c.str("name").trim().isEmpty()) throw new Fail("请填写昵称");
            me.put("name", c.str("name").trim());
            me.put("head", c.str("head"));
            me.put("sex", c.num("sex"));
            if (date(c.str("birthday")) != null) me.put("birthday", c.str("birthday"));
            me.put("astro", c.str("astro"));
            return Reply.ok("资料已完善");
        });
        b.on("UserInfo", c -> {
            Map<String, Object> me = c.me();
            String id = s(me, "id");
            Map<String, Object> shop = c.db.find("Shop", "user_id", id);
            int orders = 0;
            for (Map<String, Object> o : c.db.where("Order", "buyer", id)) if (i(o, "status") >= 1) orders++;
            return Reply.ok("").with("list", row("user_id", id, "name", s(me, "name"), "head", s(me, "head"),
                    "my_shop_id", s(shop, "id"), "my_shop_name", s(shop, "shop_name"),
                    "is_open_shop", shop == null ? 0 : 1, "is_shop_order", shopNeedsCare(c.db, shop) ? 1 : 0,
                    "signature", s(me, "signature"), "img_list", postImages(c.db, id, true),
                    "level", level(me), "sex", i(me, "sex"), "vip", vip(me), "age", age(me),
                    "blogs_count", c.db.where("Post", "user_id", id, "is_nearby", 1).size(),
                    "follow_count", c.db.where("ShopFollow", "user_id", id).size(),
                    "shop_count", shop == null ? 0 : 1, "order_count", orders));
        });
        b.on("UserMyInfo", c -> {
            Map<String, Object> me = c.me();
            return Reply.ok("").with("list", row("id", s(me, "id"), "name", s(me, "name"), "head", s(me, "head"),
                    "gao_head", s(me, "gao_head").isEmpty() ? s(me, "head") : s(me, "gao_head"),
                    "signature", s(me, "signature"), "sex", i(me, "sex"), "astro", s(me, "astro"),
                    "birthday", s(me, "birthday"), "job", s(me, "job"), "province", s(me, "province"),
                    "city", s(me, "city"), "area", s(me, "area"), "create_time", s(me, "create_time"),
                    "explain", s(me, "explain"), "level", String.valueOf(level(me))));
        });
        b.on("UserUpdateInfoDan", c -> {
            Map<String, Object> me = c.me();
            switch (c.num("type")) {
                case 1:
                    if (c.str("head").isEmpty()) throw new Fail("请上传头像");
                    me.put("head", c.str("head"));
                    me.put("gao_head", c.str("head"));
                    break;
                case 2:
                    if (c.str("name").trim().isEmpty()) throw new Fail("昵称不能为空");
                    me.put("name", c.str("name").trim());
                    break;
                case 3:
                    me.put("sex", c.num("sex"));
                    break;
                case 4:
                    me.put("signature", c.str("signature"));
                    break;
                case 5:
                    me.put("province", c.str("province"));
                    me.put("city", c.str("city"));
                    me.put("area", c.str("area"));
                    break;
                default:
                    throw new Fail("修改类型错误");
            }
            return Reply.ok("修改成功");
        });
        b.on("UserUpdateInfoDuo", c -> {
            Map<String, Object> me = c.me();
            if (date(c.str("birthday")) != null) me.put("birthday", c.str("birthday"));
            me.put("astro", c.str("astro"));
            me.put("job", c.str("job"));
            me.put("explain", c.str("explain"));
            return Reply.ok("保存成功");
        });
        b.on("UserPhone", c -> Reply.ok("").with("phone", s(c.me(), "phone")));
        b.on("Versionsupdate", c -> {
            String latest = System.getProperty("backend.latestVersion", "1.0");
            if (!newer(latest, c.str("now_versions"))) throw new Fail("已是最新版本");
            return Reply.ok("发现新版本").with("update_url", c.backend.url() + "files/app-" + latest + ".apk")
                    .with("update_versions", latest).with("is_must", 0);
        });
        b.on("CheckOtherUserInfo", c -> {
            Map<String, Object> u = c.db.get("User", c.str("user_id"));
            if (u == null) throw new Fail("用户不存在");
            String id = s(u, "id"), myId = s(c.user(), "id");
            Map<String, Object> friend = c.db.find("Friendship", "user_id", myId, "friend_id", id);
            return Reply.ok("").with("list", row("user_id", id, "name", s(u, "name"), "head", s(u, "head"),
                    "age", age(u), "sex", i(u, "sex"), "astro", s(u, "astro"), "job", s(u, "job"),
                    "explain", s(u, "explain"), "level", level(u), "vip", vip(u), "create_time", s(u, "create_time"),
                    "blogs_count", c.db.where("Post", "user_id", id, "is_nearby", 1).size(),
                    "province", s(u, "province"), "city", s(u, "city"), "area", s(u, "area"),
                    "is_self", id.equals(myId) ? 1 : 0, "is_friend", friend == null ? 0 : 1,
                    "signature", s(u, "signature"), "remark_name", s(friend, "remark_name"),
                    "weibo_at", i(u, "weibo_at"), "wx_at", i(u, "wx_at"), "qq_at", i(u, "qq_at"),
                    "company_at", i(u, "company_at"), "phone_at", i(u, "phone_at"), "bank_at", i(u, "bank_at"),
                    "ali_at", i(u, "ali_at"), "id_card_at", i(u, "id_card_at"),
                    "img_list", postImages(c.db, id, true), "blogs_img_list", postImages(c.db, id, false)));
        });
        b.on("SearchUserId", c -> {
            Map<String, Object> u = c.db.get("User", c.str("user_id").trim());
            if (u == null) throw new Fail("用户不存在");
            return Reply.ok("").with("user_id", s(u, "id"));
        });
        b.on("OtherRongCloudToken", c -> {
            Map<String, Object> u = c.db.get("User", c.str("user_id"));
            if (u == null) throw new Fail("用户不存在");
            // rong_token is always empty here, whereas a RongCloud token is a non-empty string
            // issued by RongCloud's server.
            return Reply.ok("").with("user_id", s(u, "id")).with("name", name(c.db, c.user(), u))
                    .with("head", s(u, "head")).with("rong_token", "");
        });
        b.on("MyRongCloudToken", c -> {
            Map<String, Object> me = c.me();
            // The token is a random local string and not one issued by RongCloud's server API, so
            // RongCloud's SDK rejects it when asked to connect with it.
            if (s(me, "rong_token").isEmpty()) me.put("rong_token", "rong-" + s(me, "id") + "-" + hex(8));
            return Reply.ok("").with("rong_token", s(me, "rong_token")).with("user_id", s(me, "id"))
                    .with("name", s(me, "name")).with("head", s(me, "head"));
        });
        b.on("MyVipInfo", c -> {
            Map<String, Object> me = c.me();
            LocalDate end = date(s(me, "vip_end"));
            long days = end == null ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), end));
            return Reply.ok("").with("list", row("user_id", s(me, "id"), "name", s(me, "name"),
                    "head", s(me, "head"), "vip", vip(me), "end_day", String.valueOf(days)));
        });
        b.on("CheckUserLevel", c -> {
            Map<String, Object> me = c.me();
            int score = i(me, "score"), lv = level(me);
            int next = LEVELS[Math.min(lv, LEVELS.length - 1)];
            return Reply.ok("").with("now_level", "Lv." + lv).with("now_score", score)
                    .with("next_level", "Lv." + Math.min(lv + 1, LEVELS.length))
                    .with("next_score", next).with("upgrade_num", String.valueOf(Math.max(0, next - score)))
                    .with("user_sex", i(me, "sex")).with("user_level", lv);
        });
        b.on("LevelInfo", c -> {
            c.me();
            List<Object> list = new ArrayList<>();
            for (String[] r : RULES) list.add(row("tid", r[0], "name", r[1], "score", r[2], "everyday_max", r[3]));
            return Reply.ok("").with("list", list);
        });
    }

    /** Makes a code for the phone and purpose ("register", "reset"), replacing the previous one. */
    public static String issueCode(Db db, String phone, String purpose) {
        String fixed = System.getProperty("backend.smsCode");
        String code = fixed != null && !fixed.isEmpty() ? fixed : String.format("%06d", RANDOM.nextInt(1000000));
        db.delete("SmsCode", "phone", phone, "purpose", purpose);
        db.insert("SmsCode", row("phone", phone, "purpose", purpose, "code", code));
        return code;
    }

    /** True when code is the current code of the phone and purpose (the code stays valid until deleted). */
    public static boolean checkCode(Db db, String phone, String purpose, String code) {
        return !code.isEmpty() && db.find("SmsCode", "phone", phone, "purpose", purpose, "code", code) != null;
    }

    /** A HomeFriendEntity of user u as seen by the caller (age is a String there). */
    public static Map<String, Object> card(Call c, Map<String, Object> u) {
        return row("id", s(u, "id"), "name", name(c.db, c.user(), u), "head", s(u, "head"),
                "age", String.valueOf(age(u)), "login_time", s(u, "login_time"), "sex", i(u, "sex"), "vip", vip(u),
                "level", level(u), "dis", c.dis(u), "lat", s(u, "lat"), "lng", s(u, "lng"),
                "signature", s(u, "signature"));
    }

    /** u's name as the viewer sees it: the viewer's remark for u when set. */
    public static String name(Db db, Map<String, Object> viewer, Map<String, Object> u) {
        String remark = s(db.find("Friendship", "user_id", s(viewer, "id"), "friend_id", s(u, "id")), "remark_name");
        return remark.isEmpty() ? s(u, "name") : remark;
    }

    /** Whole years since the birthday, 0 when unknown. */
    public static int age(Map<String, Object> u) {
        LocalDate birth = date(s(u, "birthday"));
        return birth == null ? 0 : Math.max(0, Period.between(birth, LocalDate.now()).getYears());
    }

    /** Level 1–10 from the score. */
    public static int level(Map<String, Object> u) {
        int score = i(u, "score"), lv = 1;
        while (lv < LEVELS.length && score >= LEVELS[lv]) lv++;
        return lv;
    }

    /** The vip value while it lasts (9999 never ends), else 0. */
    public static int vip(Map<String, Object> u) {
        int v = i(u, "vip");
        if (v == 0 || v == 9999) return v;
        LocalDate end = date(s(u, "vip_end"));
        return end != null && !end.isBefore(LocalDate.now()) ? v : 0;
    }

    /** Adds the points of rule tid to the user unless today's cap of that rule is reached; true when added. */
    public static boolean award(Db db, Map<String, Object> u, String tid) {
        for (String[] r : RULES) {
            if (!r[0].equals(tid)) continue;
            int today = 0, score = Integer.parseInt(r[2]);
            for (Map<String, Object> log : db.where("ScoreLog", "user_id", s(u, "id"), "tid", tid, "day", Db.today()))
                today += i(log, "score");
            if (today + score > Integer.parseInt(r[3])) return false;
            db.insert("ScoreLog", row("user_id", s(u, "id"), "tid", tid, "score", score, "day", Db.today()));
            u.put("score", i(u, "score") + score);
            return true;
        }
        return false;
    }

    private static void touch(Db db, Map<String, Object> u) {
        u.put("login_time", Db.now());
        award(db, u, "1");
    }

    private static Reply signedIn(Db db, Map<String, Object> u, String res) {
        String token = hex(16);
        db.insert("Token", row("token", token, "user_id", s(u, "id"), "create_time", Db.now()));
        return Reply.ok(res).with("token", token).with("user_id", s(u, "id"))
                .with("name", s(u, "name")).with("head", s(u, "head"));
    }

    /** Orders of the shop that wait for the seller: to be used, or a refund to answer. */
    private static boolean shopNeedsCare(Db db, Map<String, Object> shop) {
        if (shop == null) return false;
        for (Map<String, Object> o : db.where("Order", "shop_id", s(shop, "id"))) {
            int st = i(o, "status");
            if (st == 1 || st == 2 || (st == 3 && i(o, "refund_status") == 1)) return true;
        }
        return false;
    }

    /** The latest ≤4 images of the user's posts (only the nearby ones when nearbyOnly). */
    static List<String> postImages(Db db, String userId, boolean nearbyOnly) {
        List<Map<String, Object>> posts = db.where("Post", "user_id", userId);
        Collections.reverse(posts);
        List<String> out = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            if (nearbyOnly && i(p, "is_nearby") != 1) continue;
            for (String img : Db.list(p, "img_list")) if (out.size() < 4) out.add(img);
        }
        return out;
    }

    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int k = 0; k < Math.max(a.length, b.length); k++) {
            int x = k < a.length ? parse(a[k]) : 0, y = k < b.length ? parse(b[k]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
