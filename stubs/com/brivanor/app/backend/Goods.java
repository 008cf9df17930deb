// Stand-in for the app's backend server: a shop's services ("goods", api.md §3.9).
package com.brivanor.app.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

final class Goods {

    static void register(Backend b) {
        b.on("ShopServiceList", c -> {
            List<Map<String, Object>> goods = c.db.where("Goods", "shop_id", s(Shops.myShop(c), "id"));
            Collections.reverse(goods);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> g : c.paged(goods))
                list.add(row("goods_id", s(g, "goods_id"), "name", s(g, "name"), "price", s(g, "price"),
                        "yy_price", s(g, "yy_price"), "introduce", s(g, "introduce"), "img_url", s(g, "img_url"),
                        "status", i(g, "status"), "is_show", i(g, "is_show")));
            return Reply.ok("").with("list", list);
        });
        b.on("ShopAddService", c -> {
            Map<String, Object> shop = Shops.myShop(c);
            String name = c.str("service_name").trim();
            if (name.isEmpty()) throw new Fail("请输入服务名称");
            BigDecimal price = money(c.str("price"), "请输入正确的服务总价");
            BigDecimal deposit = money(c.str("yy_price"), "请输入正确的预约金");
            if (deposit.compareTo(price) > 0) throw new Fail("预约金不能大于服务总价");
            c.db.insert("Goods", row("shop_id", s(shop, "id"), "name", name, "price", price.toPlainString(),
                    "yy_price", deposit.toPlainString(), "introduce", c.str("introduce"), "img_url", c.str("img_url"),
                    "status", 1, "is_show", 1, "sales", 0, "create_time", Db.now()));
            return Reply.ok("服务已添加");
        });
        // Price and deposit stay as they were (the app locks them: delete and re-add to change a price).
        b.on("ShopEditService", c -> {
            Map<String, Object> g = own(c);
            String name = c.str("service_name").trim();
            if (name.isEmpty()) throw new Fail("请输入服务名称");
            g.put("name", name);
            g.put("introduce", c.str("introduce"));
            g.put("img_url", c.str("img_url"));
            return Reply.ok("服务已修改");
        });
        b.on("ShopServiceDel", c -> {
            c.db.delete("Goods", "goods_id", s(own(c), "goods_id"));
            return Reply.ok("服务已删除");
        });
        b.on("ShopServiceShang", c -> {
            own(c).put("is_show", 1);
            return Reply.ok("已上架");
        });
        b.on("ShopServiceXia", c -> {
            own(c).put("is_show", 0);
            return Reply.ok("已下架");
        });
    }

    /** The goods named by goods_id, which must belong to the caller's shop. */
    private static Map<String, Object> own(Call c) {
        Map<String, Object> shop = c.db.find("Shop", "user_id", s(c.me(), "id"));
        Map<String, Object> g = c.db.get("Goods", c.str("goods_id"));
        if (g == null) throw new Fail("服务不存在");
        if (shop == null || !s(g, "shop_id").equals(s(shop, "id"))) throw new Fail("无权操作该服务");
        return g;
    }

    /** A positive amount with at most 2 decimals, or Fail(message). */
    private static BigDecimal money(String text, String message) {
        if (!text.trim().matches("\\d{1,8}(\\.\\d{1,2})?")) throw new Fail(message);
        BigDecimal v = new BigDecimal(text.trim());
        if (v.signum() <= 0) throw new Fail(message);
        return v;
    }
}
