// Stand-in for the app's backend server: verifications (api.md §3.12 and AuthenticationWx of §5).
package com.brivanor.app.backend;

import java.io.File;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/*
 * The flags live on the User row: 0 none / 1 ok / 2 pending / 3 failed. bank_at follows the user's rows of "BankCard";
 * ali_at is set by the payments area once an Alipay verification payment is confirmed. my_grade (the credit score,
 * 0..100) is the sum of the points of the verified flags. A company verification waits for a reviewer (CompanyAuth
 * status 0, company_at 2) until reviewCompany decides it.
 */
public final class Auth {

    static final String[] FLAGS = {"phone_at", "id_card_at", "qq_at", "wx_at", "weibo_at", "ali_at", "bank_at", "company_at"};
    private static final int[] POINTS = {10, 20, 10, 10, 10, 10, 10, 20};

    static void register(Backend b) {
        b.on("MyuAuthentication", c -> {
            Map<String, Object> me = c.me();
            refresh(c.db, me);
            Map<String, Object> list = row("user_id", s(me, "id"), "name", s(me, "name"), "head", s(me, "head"),
                    "my_grade", i(me, "my_grade"));
            for (String flag : FLAGS) list.put(flag, i(me, flag));
            return Reply.ok("").with("list", list);
        });
        b.on("AuthenticationIdCard", c -> {
            Map<String, Object> me = c.me();
            if (i(me, "id_card_at") == 1) throw new Fail("您已完成身份证认证");
            String name = c.str("real_name").trim(), card = c.str("card_no").trim().toUpperCase();
            if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) throw new Fail("请输入正确的真实姓名");
            if (!validCard(card)) throw new Fail("身份证号码格式不正确");
            if (c.db.find("IdCard", "card_no", card) != null) throw new Fail("该身份证已被其他账号认证");
            c.db.insert("IdCard", row("user_id", s(me, "id"), "real_name", name, "card_no", card, "create_time", Db.now()));
            me.put("id_card_at", 1);
            return Reply.ok("身份证认证成功");
        });
        b.on("AuthenticationQQ", c -> bind(c, "qq_at", "qq_id", c.str("qq_id"), "QQ"));
        b.on("AuthenticationWeibo", c -> bind(c, "weibo_at", "weibo_uid", c.str("uid"), "微博"));
        // Caller: wxapi.WXEntryActivity with the code of a WeChat sign-in.
        b.on("AuthenticationWx", c -> {
            Map<String, Object> me = c.me();
            if (c.str("code").trim().isEmpty()) throw new Fail("微信授权失败");
            me.put("wx_at", 1);
            return Reply.ok("微信认证成功");
        });
        b.on("AuthenticationCompanyInfo", c -> {
            Map<String, Object> a = companyAuth(c.db, s(c.me(), "id"));
            int status = i(a, "status");
            // 1: submitted, the app shows the pending page (status 0) or the failure page with the cause (status 2)
            int submit = a == null ? 0 : status == 1 ? 2 : 1;
            return Reply.ok("").with("is_submit", submit).with("list", row("id", s(a, "id"), "status", status,
                    "create_time", s(a, "create_time"), "cause", s(a, "cause")));
        });
        // The licence photo (a picture this server stored) waits for the reviewer.
        b.on("AuthenticationCompany", c -> {
            Map<String, Object> me = c.me();
            if (i(me, "company_at") == 1) throw new Fail("您已完成企业认证");
            if (i(me, "company_at") == 2) throw new Fail("企业认证正在审核中");
            String img = c.str("img_url").trim();
            if (img.isEmpty() || !storedImage(c.backend, img)) throw new Fail("请上传营业执照照片");
            c.db.insert("CompanyAuth", row("user_id", s(me, "id"), "img_url", img, "status", 0, "cause", "",
                    "create_time", Db.now()));
            me.put("company_at", 2);
            return Reply.ok("企业认证资料已提交");
        });
    }

    /**
     * The reviewer's decision on the user's pending company verification (done on the server's side, so only test code
     * calls it): approved → status 1, company_at 1; refused → status 2 with the cause, company_at 3.
     */
    public static void reviewCompany(Backend backend, String userId, boolean approved, String cause) {
        synchronized (backend.db) {
            Map<String, Object> a = companyAuth(backend.db, userId);
            if (a == null || i(a, "status") != 0) throw new IllegalStateException("no company verification to review");
            a.put("status", approved ? 1 : 2);
            a.put("cause", approved ? "" : cause);
            backend.db.get("User", userId).put("company_at", approved ? 1 : 3);
        }
    }

    /** Brings bank_at (from the user's bank cards) and my_grade up to date on the User row. */
    static void refresh(Db db, Map<String, Object> u) {
        u.put("bank_at", db.find("BankCard", "user_id", s(u, "id")) != null ? 1 : 0);
        int grade = 0;
        for (int k = 0; k < FLAGS.length; k++) if (i(u, FLAGS[k]) == 1) grade += POINTS[k];
        u.put("my_grade", grade);
    }

    /** Marks a third-party account as verified; one account verifies one user. */
    private static Reply bind(Call c, String flag, String key, String account, String what) {
        Map<String, Object> me = c.me();
        if (account.trim().isEmpty()) throw new Fail(what + "授权失败");
        Map<String, Object> other = c.db.find("User", key, account.trim());
        if (other != null && other != me) throw new Fail("该" + what + "已被其他账号认证");
        me.put(key, account.trim());
        me.put(flag, 1);
        return Reply.ok(what + "认证成功");
    }

    /** The user's latest CompanyAuth row, or null. */
    private static Map<String, Object> companyAuth(Db db, String userId) {
        List<Map<String, Object>> rows = db.where("CompanyAuth", "user_id", userId);
        Collections.reverse(rows);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** True when url names a png/jpg/gif file this server stored. */
    private static boolean storedImage(Backend backend, String url) {
        String prefix = backend.url() + "files/";
        if (!url.startsWith(prefix)) return false;
        String name = url.substring(prefix.length());
        return name.matches("\\d+\\.(png|jpg|gif)") && new File(backend.dir, name).isFile();
    }

    /** An 18-character mainland ID number: a real birth date and the ISO 7064 check character. */
    private static boolean validCard(String card) {
        if (!card.matches("\\d{17}[\\dX]")) return false;
        try {
            LocalDate birth = LocalDate.parse(card.substring(6, 10) + "-" + card.substring(10, 12) + "-" + card.substring(12, 14));
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) return false;
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (card.charAt(k) - '0') * weights[k];
        return card.charAt(17) == "10X98765432".charAt(sum % 11);
    }
}
