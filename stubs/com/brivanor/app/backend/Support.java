// Stand-in for the app's backend server: customer service, FAQ pages, reports and feedback (api.md §3.15, §3.16).
package com.brivanor.app.backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

final class Support {

    /** The customer service account: a User row whose id the app chats with. */
    static final String SUPPORT_ID = "10000";
    static final String HOTLINE = "400-800-6688";
    /** Table of report_type → the reported record. */
    private static final String[] TARGETS = {"Shop", "Post", "ShopBlog"};

    static void register(Backend b) {
        try {
            String now = Db.now();
            b.db.insert("User", row("id", SUPPORT_ID, "phone", "", "password", "", "name", "在线客服",
                    "head", b.store(Uploads.png(64, 64, 0x0aafbc), "png"), "sex", 0, "score", 0, "vip", 0,
                    "phone_at", 1, "login_time", now, "create_time", now));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String[][] faq = {
                {"如何开通店铺？", "在“我的”中进入“我的店铺”，选择个人商家或企业商家。个人商家需完成身份证认证，并完成支付宝、微信、银行卡认证中的一项；"
                        + "企业商家还需完成企业认证。认证完成后填写店铺资料即可开通。"},
                {"如何预约服务并付款？", "在店铺页面选择服务，可支付预约金或全款。到店服务无需填写地址，其他服务需选择联系地址。"
                        + "支付预约金的订单可在“我的订单”中补交尾款。"},
                {"如何申请退款？", "在“我的订单”中对待使用的订单申请退款，商家同意后款项退回钱包余额。商家拒绝后可申请客服介入。"},
                {"如何提现？", "在“我的店铺”中进入钱包，选择已绑定的银行卡，输入提现金额和支付密码即可。"}};
        for (String[] q : faq) b.db.insert("FAQ", row("title", q[0], "content", q[1]));

        b.on("QuestionList", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> q : c.db.rows("FAQ"))
                list.add(row("question_id", s(q, "id"), "title", s(q, "title"),
                        "url", c.backend.url() + "Home/ajax/QuestionDetail?question_id=" + s(q, "id")));
            return Reply.ok("").with("list", list).with("service_call", HOTLINE);
        });
        b.route("/Home/ajax/QuestionDetail", c -> {
            Map<String, Object> q = c.db.get("FAQ", c.str("question_id"));
            c.type = "text/html; charset=utf-8";
            if (q == null) return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>问题不存在</p></body></html>";
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + html(s(q, "title")) + "</title></head><body><h3>" + html(s(q, "title")) + "</h3><p>"
                    + html(s(q, "content")) + "</p></body></html>";
        });
        // rong_token is always empty here, whereas a RongCloud token is a non-empty string issued
        // by RongCloud's server.
        b.on("OnlineService", c -> Reply.ok("").with("user_id", SUPPORT_ID).with("rong_token", ""));

        b.on("SubmitReport", c -> {
            Map<String, Object> me = c.me();
            int type = c.num("report_type");
            if (type < 1 || type > TARGETS.length) throw new Fail("举报类型错误");
            if (c.db.get(TARGETS[type - 1], c.str("report_id")) == null) throw new Fail("举报的内容不存在");
            String reason = c.str("type").trim();
            if (reason.isEmpty()) throw new Fail("请输入举报理由");
            c.db.insert("Report", row("reporter", s(me, "id"), "report_id", c.str("report_id"), "report_type", type,
                    "reason", reason, "create_time", Db.now()));
            return Reply.ok("举报成功，我们会尽快处理");
        });
        b.on("SubmitOpinion", c -> {
            Map<String, Object> me = c.me();
            if (c.str("content").trim().isEmpty()) throw new Fail("请输入反馈内容");
            c.db.insert("Opinion", row("reporter", s(me, "id"), "content", c.str("content").trim(),
                    "img_url", Db.list(row("v", c.str("img_url")), "v"), "create_time", Db.now()));
            return Reply.ok("感谢您的反馈");
        });
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
