// Stand-in for the app's backend server: gateway payments (api.md §3.11 /Home/alipay/create, /Home/wxpay/js_api_call,
// /Home/unionpay/create). Each call makes an unpaid Payment and answers what the app hands to the pay SDK; the money
// moves only when the gateway confirms the payment to the server (notifyPaid), which only test code does here.
package com.brivanor.app.backend;

import com.brivanor.app.xiaoshiguang.wxapi.Params;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;

import static com.brivanor.app.backend.Db.d;
import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/*
 * Payment (id, user_id, kind 1 recharge / 2 order / 3 VIP / 4 Alipay verification, order_id, order_status (the order's
 * status when the payment was made for it), amount, vip_type, channel alipay / wxpay / unionpay, trade_no, subject,
 * status 0 unpaid / 1 paid, create_time, pay_time).
 */
public final class Payments {

    /** VIP plans by vip_type (KaiTongActivity): 1 month, 2 quarter, 3 half-year, 4 year. */
    private static final double[] VIP_PRICES = {0, 10, 28, 54, 96};
    private static final int[] VIP_MONTHS = {0, 1, 3, 6, 12};
    /** Amount of the Alipay verification payment. */
    private static final double AUTH_PRICE = 0.01;
    /** This stand-in's WeChat merchant number and signing key. */
    private static final String WX_MCH_ID = "1000000001", WX_KEY = "stand-in-wxpay-key";

    static void register(Backend b) {
        b.route("/Home/alipay/create", c -> {
            Map<String, Object> p = create(c, "alipay");
            String biz = "{\"out_trade_no\":\"" + s(p, "trade_no") + "\",\"total_amount\":\"" + Wallet.money(d(p, "amount"))
                    + "\",\"subject\":\"" + s(p, "subject").replace("\"", "") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            return Reply.ok("").with("orderInfo", "biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&timestamp=" + enc(s(p, "create_time"))
                    + "&version=1.0");
        });
        b.route("/Home/wxpay/js_api_call", c -> {
            Map<String, Object> p = create(c, "wxpay");
            String prepay = "wx" + s(p, "trade_no"), nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String sign = md5("appid=" + Params.APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_MCH_ID
                    + "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + WX_KEY);
            return Reply.ok("").with("orderInfo", row("appid", Params.APPID, "partnerid", WX_MCH_ID, "prepayid", prepay,
                    "noncestr", nonce, "timestamp", time, "paysign", sign));
        });
        b.route("/Home/unionpay/create", c -> Reply.ok("").with("orderInfo", s(create(c, "unionpay"), "trade_no")));
    }

    /**
     * The gateway's server-to-server notice that the payment was paid (what Alipay, WeChat Pay and UnionPay send to the
     * server after the user pays). The pay stand-ins never pay, so only test code calls this. The first notice marks the
     * Payment paid and applies it: recharge → balance, order → paid (or its balance), VIP → vip and vip_end, Alipay
     * verification → ali_at 1. An order payment that no longer fits the order goes to the buyer's balance.
     */
    public static void notifyPaid(Backend backend, String paymentId) {
        synchronized (backend.db) {
            Db db = backend.db;
            Map<String, Object> p = db.get("Payment", paymentId);
            if (p == null) throw new IllegalArgumentException("no payment " + paymentId);
            if (i(p, "status") == 1) return;
            p.put("status", 1);
            p.put("pay_time", Db.now());
            String userId = s(p, "user_id");
            double amount = d(p, "amount");
            Map<String, Object> u = db.get("User", userId);
            switch (i(p, "kind")) {
                case 1:
                    Wallet.add(db, userId, amount, "2", "充值");
                    break;
                case 2:
                    Map<String, Object> o = db.get("Order", s(p, "order_id"));
                    if (i(o, "status") == i(p, "order_status") && Orders.due(o) == amount) Orders.pay(db, o);
                    else Wallet.add(db, userId, amount, "2", "订单支付退回");
                    break;
                case 3:
                    int vip = Users.vip(u), type = i(p, "vip_type");
                    if (vip == 9999) break;
                    LocalDate from = vip == 0 ? LocalDate.now() : LocalDate.parse(s(u, "vip_end"));
                    u.put("vip", type == 4 || vip == 2 ? 2 : 1);
                    u.put("vip_end", from.plusMonths(VIP_MONTHS[type]).toString());
                    break;
                case 4:
                    u.put("ali_at", 1);
                    break;
            }
        }
    }

    private static Map<String, Object> create(Call c, String channel) {
        Map<String, Object> me = c.me();
        int kind = c.num("type"), vipType = 0, orderStatus = 0;
        String orderId = "", subject;
        double amount;
        switch (kind) {
            case 1:
                amount = Wallet.round(c.dbl("cz_money"));
                if (amount <= 0) throw new Fail("请输入充值金额");
                subject = "余额充值";
                break;
            case 2:
                Map<String, Object> o = Orders.bought(c);
                amount = Orders.due(o);
                if (amount <= 0) throw new Fail("该订单无需支付");
                orderId = s(o, "order_id");
                orderStatus = i(o, "status");
                subject = s(o, "name");
                break;
            case 3:
                vipType = c.num("vip_type");
                if (vipType < 1 || vipType >= VIP_PRICES.length) throw new Fail("请选择会员类型");
                amount = VIP_PRICES[vipType];
                subject = "会员";
                break;
            case 4:
                if (i(me, "ali_at") == 1) throw new Fail("支付宝已认证");
                amount = AUTH_PRICE;
                subject = "支付宝认证";
                break;
            default:
                throw new Fail("支付类型错误");
        }
        String now = Db.now();
        Map<String, Object> p = c.db.insert("Payment", row("user_id", s(me, "id"), "kind", kind, "order_id", orderId,
                "order_status", orderStatus, "amount", amount, "vip_type", vipType, "channel", channel, "subject", subject,
                "status", 0, "create_time", now, "pay_time", ""));
        p.put("trade_no", now.replaceAll("\\D", "") + String.format("%07d", i(p, "id")));
        return p;
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
