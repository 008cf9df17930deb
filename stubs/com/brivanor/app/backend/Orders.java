// Stand-in for the app's backend server: orders and their state machine (api.md §3.10, §2 Order), paying them from the wallet.
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.d;
import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/*
 * Order rows: order_id, order_number, buyer, shop_id, goods_id, goods snapshot (name = goods_name, img_url, introduce,
 * price, yy_price), address snapshot (location_id, contact_name, phone, location, detailed, location_content), my_phone,
 * money (paid so far), money_type (1 deposit with balance due, 2 full), status (0 unpaid, 1 deposit paid, 2 fully paid,
 * 3 refund flow, 4 used, 5 reviewed), refund_status (0 none, 1 asked, 2 refused, 3 customer service, 4 refunded),
 * create_time, pay_time, ok_time, settled (1 once the money went to the seller's wallet).
 */
public final class Orders {

    static void register(Backend b) {
        b.on("SubmitOrderData", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> g = listed(c);
            Map<String, Object> shop = c.db.get("Shop", s(g, "shop_id"));
            return Reply.ok("").with("list", row("goods_id", s(g, "goods_id"), "shop_id", s(g, "shop_id"),
                    "name", s(g, "name"), "img_url", s(g, "img_url"), "introduce", s(g, "introduce"),
                    "yy_price", Wallet.money(d(g, "yy_price")), "price", Wallet.money(d(g, "price")),
                    "shop_is_open", i(shop, "is_open") == 1 ? 1 : 0, "my_phone", s(me, "phone")));
        });
        b.on("CreateOrderCache", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> g = listed(c);
            Map<String, Object> shop = c.db.get("Shop", s(g, "shop_id"));
            if (i(shop, "is_open") != 1) throw new Fail("店铺已打烊");
            int type = c.num("type");
            if (type != 1 && type != 2) throw new Fail("请选择支付方式");
            Map<String, Object> a = null;
            if (!c.str("location_id").isEmpty()) {
                a = c.db.find("Address", "location_id", c.str("location_id"), "user_id", s(me, "id"));
                if (a == null) throw new Fail("地址不存在");
            } else if (!"到店服务".equals(s(shop, "way"))) {
                throw new Fail("请添加联系地址");
            }
            String now = Db.now();
            Map<String, Object> o = c.db.insert("Order", row("order_number", "", "buyer", s(me, "id"),
                    "shop_id", s(shop, "id"), "goods_id", s(g, "goods_id"), "name", s(g, "name"), "goods_name", s(g, "name"),
                    "img_url", s(g, "img_url"), "introduce", s(g, "introduce"),
                    "price", Wallet.round(d(g, "price")), "yy_price", Wallet.round(d(g, "yy_price")),
                    "location_id", s(a, "location_id"), "contact_name", a == null ? s(me, "name") : s(a, "name"),
                    "phone", a == null ? s(me, "phone") : s(a, "phone"), "location", s(a, "location"),
                    "detailed", s(a, "detailed"), "location_content", s(a, "location") + s(a, "detailed"),
                    "my_phone", s(me, "phone"), "money", 0.0, "money_type", type, "status", 0, "refund_status", 0,
                    "create_time", now, "pay_time", "", "ok_time", "", "settled", 0));
            o.put("order_number", now.replaceAll("\\D", "") + String.format("%06d", i(o, "order_id")));
            return Reply.ok("订单已生成").with("order_id", s(o, "order_id")).with("money", Wallet.money(due(o)))
                    .with("is_pass", Wallet.hasPayPass(me) ? 1 : 0);
        });
        b.on("WalletPayOrder", c -> payFromWallet(c, false));
        b.on("MyOrderPayAllMoney", c -> payFromWallet(c, true));
        b.on("OrderPayOk", c -> {
            Map<String, Object> o = bought(c);
            if (i(o, "status") < 1) throw new Fail("订单未支付");
            return Reply.ok("").with("list", row("order_id", s(o, "order_id"), "order_number", s(o, "order_number"),
                    "create_time", s(o, "create_time"), "ok_time", s(o, "ok_time"), "phone", s(o, "phone"),
                    "money", Wallet.money(d(o, "money"))));
        });
        b.on("MyOrderList", c -> {
            int type = c.num("type");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> o : c.db.where("Order", "buyer", s(c.me(), "id"))) {
                int st = i(o, "status");
                if (st >= 1 && (type == 2 ? st == 1 || st == 2 : type == 3 ? st == 4 : type == 4 ? st == 3
                        : type != 5 || st == 4 || st == 5)) all.add(o);
            }
            return Reply.ok("").with("list", listRows(c, all));
        });
        b.on("MyOrderDetail", c -> Reply.ok("").with("list", detail(bought(c))));
        b.on("MyOrderUse", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> o = bought(c);
            int st = i(o, "status");
            if (balanceDue(o)) throw new Fail("请先支付尾款");
            if (st != 2 && !(st == 3 && i(o, "refund_status") == 2)) throw new Fail("订单当前不可使用");
            o.put("status", 4);
            o.put("ok_time", Db.now());
            o.put("settled", 1);
            String seller = s(c.db.get("Shop", s(o, "shop_id")), "user_id");
            Wallet.add(c.db, seller, d(o, "money"), "2", "订单收入");
            Users.award(c.db, me, "5");
            notice(c.db, seller, 3, 2, o, me);
            notice(c.db, s(me, "id"), 4, 2, o, me);
            return Reply.ok("使用成功");
        });
        b.on("MyOrderApplyRefund", c -> {
            Map<String, Object> o = bought(c);
            if (i(o, "status") != 1 && i(o, "status") != 2) throw new Fail("订单当前不可退款");
            o.put("status", 3);
            o.put("refund_status", 1);
            notice(c.db, s(c.db.get("Shop", s(o, "shop_id")), "user_id"), 3, 3, o, c.me());
            return Reply.ok("退款申请已提交");
        });
        b.on("MyOrderApplyService", c -> {
            Map<String, Object> o = bought(c);
            if (i(o, "status") != 3 || i(o, "refund_status") != 2) throw new Fail("商家拒绝退款后才能申请客服介入");
            o.put("refund_status", 3);
            return Reply.ok("已申请客服介入");
        });
        b.on("MyOrderCommentInfo", c -> {
            Map<String, Object> shop = c.db.get("Shop", s(bought(c), "shop_id"));
            if (shop == null) throw new Fail("店铺不存在");
            Map<String, Object> card = Home.shopCard(c, shop);
            card.put("shop_id", s(shop, "id"));
            card.put("sales", i(shop, "sales"));
            card.put("star", d(shop, "star"));
            card.put("lat", s(shop, "lat"));
            card.put("lng", s(shop, "lng"));
            return Reply.ok("").with("list", card);
        });
        b.on("MyOrderComment", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> o = bought(c);
            if (i(o, "status") == 5) throw new Fail("该订单已评价");
            if (i(o, "status") != 4) throw new Fail("订单完成后才能评价");
            if (c.str("comment").trim().isEmpty()) throw new Fail("请填写评价内容");
            double star = c.dbl("star");
            if (star < 0 || star > 10) throw new Fail("评分错误");
            String now = Db.now();
            c.db.insert("Review", row("order_id", s(o, "order_id"), "shop_id", s(o, "shop_id"), "user_id", s(me, "id"),
                    "star", star, "comment", c.str("comment").trim(), "time", now, "create_time", now));
            o.put("status", 5);
            Map<String, Object> shop = c.db.get("Shop", s(o, "shop_id"));
            if (shop != null) {
                List<Map<String, Object>> reviews = c.db.where("Review", "shop_id", s(shop, "id"));
                double sum = 0;
                for (Map<String, Object> r : reviews) sum += d(r, "star");
                shop.put("star", Math.round(sum / reviews.size() * 10) / 10.0);
                shop.put("comment_count", reviews.size());
            }
            return Reply.ok("评价成功");
        });
        b.on("ShopAllOrder", c -> {
            int type = c.num("type");
            String today = Db.today();
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> o : c.db.where("Order", "shop_id", s(myShop(c), "id"))) {
                int st = i(o, "status"), rs = i(o, "refund_status");
                boolean done = st == 4 || st == 5;
                if (type == 1 ? st == 1 || st == 2 : type == 2 ? done && s(o, "ok_time").startsWith(today)
                        : type == 3 ? st == 3 && (rs == 1 || rs == 3) : type == 4 ? done : st >= 1) all.add(o);
            }
            Collections.reverse(all);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : c.paged(all)) out.add(shopRow(o));
            return Reply.ok("").with("list", out);
        });
        b.on("ShopOrderDetail", c -> Reply.ok("").with("list", detail(sold(c))));
        b.on("ShopOrderRefundSuccess", c -> {
            Map<String, Object> o = refundAsked(c);
            o.put("refund_status", 4);
            Wallet.add(c.db, s(o, "buyer"), d(o, "money"), "2", "订单退款");
            notice(c.db, s(o, "buyer"), 4, 3, o, c.me());
            return Reply.ok("已退款");
        });
        b.on("ShopOrderRefundRefuse", c -> {
            Map<String, Object> o = refundAsked(c);
            o.put("refund_status", 2);
            notice(c.db, s(o, "buyer"), 4, 4, o, c.me());
            return Reply.ok("已拒绝退款");
        });
    }

    /** What the buyer pays now: the deposit or full price of an unpaid order, the balance of a deposit order, else 0. */
    static double due(Map<String, Object> o) {
        if (i(o, "status") == 0) return Wallet.round(d(o, i(o, "money_type") == 1 ? "yy_price" : "price"));
        return balanceDue(o) ? Wallet.round(d(o, "price") - d(o, "money")) : 0;
    }

    /** Deposit paid and the balance still open: to be used (1), or its refund refused (3/2). */
    static boolean balanceDue(Map<String, Object> o) {
        int st = i(o, "status");
        return i(o, "money_type") == 1 && (st == 1 || (st == 3 && i(o, "refund_status") == 2));
    }

    /** Records a payment of due(o): the first one (deposit → 1, full → 2; sales +1; notices) or the balance (→ full). */
    static void pay(Db db, Map<String, Object> o) {
        double due = due(o);
        o.put("money", Wallet.round(d(o, "money") + due));
        if (i(o, "status") == 0) {
            o.put("status", i(o, "money_type") == 1 ? 1 : 2);
            o.put("pay_time", Db.now());
            Map<String, Object> goods = db.get("Goods", s(o, "goods_id")), shop = db.get("Shop", s(o, "shop_id"));
            if (goods != null) goods.put("sales", i(goods, "sales") + 1);
            if (shop != null) shop.put("sales", i(shop, "sales") + 1);
            Map<String, Object> buyer = db.get("User", s(o, "buyer"));
            notice(db, s(shop, "user_id"), 3, 1, o, buyer);
            notice(db, s(o, "buyer"), 4, 1, o, buyer);
        } else {
            o.put("money_type", 2);
            if (i(o, "status") == 1) o.put("status", 2);
        }
    }

    /** The caller's order named by order_id. */
    static Map<String, Object> bought(Call c) {
        Map<String, Object> o = c.db.find("Order", "order_id", c.str("order_id"), "buyer", s(c.me(), "id"));
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    /** MyOrderEntity rows of the orders, newest first, one page. */
    static List<Object> listRows(Call c, List<Map<String, Object>> orders) {
        List<Map<String, Object>> all = new ArrayList<>(orders);
        Collections.reverse(all);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : c.paged(all))
            out.add(row("order_id", s(o, "order_id"), "goods_id", s(o, "goods_id"), "shop_id", s(o, "shop_id"),
                    "img_url", s(o, "img_url"), "name", s(o, "name"), "price", Wallet.round(d(o, "price")),
                    "money", Wallet.round(d(o, "money")), "money_type", i(o, "money_type"), "status", i(o, "status"),
                    "refund_status", i(o, "refund_status")));
        return out;
    }

    /** The paid orders of the user's shop whose money has not gone to the seller (nor back to the buyer), oldest first. */
    static List<Map<String, Object>> unsettled(Db db, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> shop = db.find("Shop", "user_id", userId);
        if (shop == null) return out;
        for (Map<String, Object> o : db.where("Order", "shop_id", s(shop, "id")))
            if (i(o, "status") >= 1 && i(o, "settled") == 0 && i(o, "refund_status") != 4) out.add(o);
        return out;
    }

    private static Reply payFromWallet(Call c, boolean balance) {
        Map<String, Object> me = c.me();
        Map<String, Object> o = bought(c);
        if (balance ? !balanceDue(o) : i(o, "status") != 0) throw new Fail(balance ? "该订单无需支付尾款" : "订单已支付");
        Wallet.checkPayPass(me, c.str("pay_pass"));
        Wallet.spend(c.db, s(me, "id"), due(o), balance ? "支付尾款" : "订单支付");
        pay(c.db, o);
        return Reply.ok("支付成功");
    }

    private static Map<String, Object> listed(Call c) {
        Map<String, Object> g = c.db.get("Goods", c.str("goods_id"));
        if (g == null || i(g, "is_show") != 1) throw new Fail("该服务已下架");
        return g;
    }

    private static Map<String, Object> myShop(Call c) {
        Map<String, Object> shop = c.db.find("Shop", "user_id", s(c.me(), "id"));
        if (shop == null) throw new Fail("您还没有店铺");
        return shop;
    }

    /** A paid order of the caller's shop named by order_id. */
    private static Map<String, Object> sold(Call c) {
        Map<String, Object> o = c.db.find("Order", "order_id", c.str("order_id"), "shop_id", s(myShop(c), "id"));
        if (o == null || i(o, "status") < 1) throw new Fail("订单不存在");
        return o;
    }

    private static Map<String, Object> refundAsked(Call c) {
        Map<String, Object> o = sold(c);
        if (i(o, "status") != 3 || i(o, "refund_status") != 1) throw new Fail("该订单没有待处理的退款申请");
        return o;
    }

    /** A MyDianpuEntity (money and price as text). */
    static Map<String, Object> shopRow(Map<String, Object> o) {
        return row("order_id", s(o, "order_id"), "goods_id", s(o, "goods_id"), "name", s(o, "name"),
                "img_url", s(o, "img_url"), "price", Wallet.money(d(o, "price")), "money", Wallet.money(d(o, "money")),
                "money_type", i(o, "money_type"), "status", i(o, "status"), "refund_status", i(o, "refund_status"));
    }

    /** A ShopOrderDetailEntity (all text): goods_name is the service, name the contact. */
    private static Map<String, Object> detail(Map<String, Object> o) {
        return row("order_id", s(o, "order_id"), "order_number", s(o, "order_number"), "shop_id", s(o, "shop_id"),
                "goods_id", s(o, "goods_id"), "goods_name", s(o, "name"), "img_url", s(o, "img_url"),
                "price", Wallet.money(d(o, "price")), "money", Wallet.money(d(o, "money")),
                "money_type", s(o, "money_type"), "status", s(o, "status"), "refund_status", s(o, "refund_status"),
                "pay_time", s(o, "pay_time"), "ok_time", s(o, "ok_time"), "my_phone", s(o, "my_phone"),
                "name", s(o, "contact_name"), "phone", s(o, "phone"), "location_id", s(o, "location_id"),
                "location", s(o, "location"), "detailed", s(o, "detailed"), "location_content", s(o, "location_content"));
    }

    /** A SystemMessage about the order (status 3 to the seller, 4 to the buyer; types of api.md §2). */
    private static void notice(Db db, String toUser, int status, int type, Map<String, Object> o, Map<String, Object> sender) {
        Notices.send(db, row("to_user", toUser, "status", status, "type", type, "type_id", s(o, "order_id"),
                "send_user_id", s(sender, "id"), "send_user_name", s(sender, "name"), "send_user_head", s(sender, "head"),
                "content", "订单号:" + s(o, "order_number"), "goods_id", s(o, "goods_id"), "goods_name", s(o, "name"),
                "goods_img", s(o, "img_url"), "goods_introduce", s(o, "introduce"), "create_time", Db.now()));
    }
}
