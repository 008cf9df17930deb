// Stand-in for the app's backend server: shops, follows and the shop dashboard (api.md §3.7).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

final class Shops {

    private static final List<String> WAYS = Arrays.asList("到店服务", "上门服务", "快递服务");

    static void register(Backend b) {
        b.on("ShopNewOpen", c -> {
            Map<String, Object> me = c.me();
            if (c.db.find("Shop", "user_id", s(me, "id")) != null) throw new Fail("您已开通店铺");
            int type = c.num("type");
            if (type != 1 && type != 2) throw new Fail("请选择个人商家或企业商家");
            Auth.refresh(c.db, me);
            if (i(me, "id_card_at") != 1) throw new Fail("请先完成身份证认证");
            if (type == 2 && i(me, "company_at") != 1) throw new Fail("请先完成企业认证");
            if (i(me, "ali_at") != 1 && i(me, "wx_at") != 1 && i(me, "bank_at") != 1)
                throw new Fail("请先完成支付宝、微信或银行卡认证中的一项");
            Map<String, Object> shop = row("user_id", s(me, "id"), "type", type, "star", 0, "sales", 0,
                    "comment_count", 0, "create_time", Db.now());
            fill(c, shop);
            c.db.insert("Shop", shop);
            return Reply.ok("店铺开通成功").with("shop_id", s(shop, "id"));
        });
        b.on("ShopEdit", c -> {
            Map<String, Object> shop = myShop(c);
            fill(c, shop);
            return Reply.ok("店铺资料已保存").with("shop_id", s(shop, "id"));
        });
        b.on("ShopEditDetail", c -> {
            Map<String, Object> shop = myShop(c);
            return Reply.ok("").with("list", row("id", s(shop, "id"), "user_id", s(shop, "user_id"),
                    "logo", s(shop, "logo"), "img_list", Db.list(shop, "img_list"), "shop_name", s(shop, "shop_name"),
                    "classify", s(shop, "classify"), "mobile", s(shop, "mobile"), "is_open", i(shop, "is_open"),
                    "location", s(shop, "location"), "introduce", s(shop, "introduce"), "way", s(shop, "way"),
                    "type", i(shop, "type"), "lat", s(shop, "lat"), "lng", s(shop, "lng")));
        });
        b.on("MyShopDetail", c -> {
            Map<String, Object> shop = myShop(c);
            int use = 0, today = 0, refunds = 0;
            List<Map<String, Object>> paid = new ArrayList<>();
            for (Map<String, Object> o : c.db.where("Order", "shop_id", s(shop, "id"))) {
                int st = i(o, "status");
                if (st < 1) continue;
                paid.add(o);
                if (st == 1 || st == 2) use++;
                if ((st == 4 || st == 5) && s(o, "ok_time").startsWith(Db.today())) today++;
                if (st == 3 && i(o, "refund_status") == 1) refunds++;
            }
            Collections.reverse(paid);
            List<Object> orders = new ArrayList<>();
            for (Map<String, Object> o : c.paged(paid)) orders.add(Orders.shopRow(o));
            return Reply.ok("").with("list", row("id", s(shop, "id"), "logo", s(shop, "logo"),
                    "shop_name", s(shop, "shop_name"), "is_open", i(shop, "is_open"), "use_count", use,
                    "today_success_count", today, "chuli_count", refunds, "order_list", orders));
        });
        b.on("ShopCheckDetail", c -> {
            Map<String, Object> shop = shop(c);
            String id = s(shop, "id");
            Map<String, Object> owner = c.db.get("User", s(shop, "user_id"));
            if (owner != null) Auth.refresh(c.db, owner);

            List<Map<String, Object>> blogs = c.db.where("ShopBlog", "shop_id", id);
            Collections.reverse(blogs);
            List<String> images = new ArrayList<>();
            for (Map<String, Object> blog : blogs) {
                List<String> shots = Db.list(blog, "img_list");
                if (!s(blog, "video_thumb").isEmpty()) shots.add(s(blog, "video_thumb"));
                for (String img : shots) if (images.size() < 4) images.add(img);
            }
            List<Object> goods = new ArrayList<>();
            for (Map<String, Object> g : Home.listedGoods(c.db, id))
                goods.add(row("goods_id", s(g, "goods_id"), "name", s(g, "name"), "price", s(g, "price"),
                        "introduce", s(g, "introduce"), "sales", String.valueOf(i(g, "sales")), "img_url", s(g, "img_url")));

            List<Map<String, Object>> reviews = c.db.where("Review", "shop_id", id);
            Collections.reverse(reviews);
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> r : c.paged(reviews)) {
                Map<String, Object> u = c.db.get("User", s(r, "user_id"));
                comments.add(row("user_id", s(r, "user_id"), "name", Users.name(c.db, c.user(), u),
                        "head", s(u, "head"), "age", Users.age(u), "sex", i(u, "sex"),
                        "level", String.valueOf(Users.level(u)), "vip", Users.vip(u),
                        "create_time", s(r, "time").isEmpty() ? s(r, "create_time") : s(r, "time"),
                        "comment", s(r, "comment")));
            }
            boolean follows = c.user() != null
                    && c.db.find("ShopFollow", "user_id", s(c.user(), "id"), "shop_id", id) != null;
            Map<String, Object> list = row("id", id, "user_id", s(shop, "user_id"), "shop_name", s(shop, "shop_name"),
                    "logo", s(shop, "logo"), "banner_list", Db.list(shop, "img_list"), "star", (float) Db.d(shop, "star"),
                    "sales", i(shop, "sales"), "comment_count", reviews.size(), "mobile", s(shop, "mobile"),
                    "type", i(shop, "type"), "classify", s(shop, "classify"), "is_follow", follows ? 1 : 0,
                    "is_open", i(shop, "is_open"), "lat", s(shop, "lat"), "lng", s(shop, "lng"),
                    "location", s(shop, "location"), "way", s(shop, "way"), "introduce", s(shop, "introduce"),
                    "dis", c.dis(shop), "blogs_count", blogs.size(), "img_list", images, "goods_list", goods,
                    "comment_list", comments);
            for (String flag : Auth.FLAGS) list.put(flag, i(owner, flag));
            return Reply.ok("").with("list", list);
        });
        b.on("ShopAddFollow", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> shop = shop(c);
            if (c.db.find("ShopFollow", "user_id", s(me, "id"), "shop_id", s(shop, "id")) == null)
                c.db.insert("ShopFollow", row("user_id", s(me, "id"), "shop_id", s(shop, "id"), "create_time", Db.now()));
            return Reply.ok("关注成功");
        });
        b.on("ShopCancelFollow", c -> {
            Map<String, Object> me = c.me();
            c.db.delete("ShopFollow", "user_id", s(me, "id"), "shop_id", c.str("shop_id"));
            return Reply.ok("已取消关注");
        });
        b.on("MyFollowList", c -> {
            List<Map<String, Object>> follows = c.db.where("ShopFollow", "user_id", s(c.me(), "id"));
            Collections.reverse(follows);
            List<Map<String, Object>> live = new ArrayList<>();
            for (Map<String, Object> f : follows) if (c.db.get("Shop", s(f, "shop_id")) != null) live.add(f);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> f : c.paged(live)) {
                Map<String, Object> card = Home.shopCard(c, c.db.get("Shop", s(f, "shop_id")));
                card.put("follow_id", s(f, "follow_id"));
                card.put("shop_id", s(f, "shop_id"));
                list.add(card);
            }
            return Reply.ok("").with("list", list);
        });
    }

    /** The shop named by shop_id, or Fail. */
    private static Map<String, Object> shop(Call c) {
        Map<String, Object> shop = c.db.get("Shop", c.str("shop_id"));
        if (shop == null) throw new Fail("店铺不存在");
        return shop;
    }

    /** The caller's own shop; a shop_id sent along must name it. */
    static Map<String, Object> myShop(Call c) {
        Map<String, Object> shop = c.db.find("Shop", "user_id", s(c.me(), "id"));
        if (shop == null) throw new Fail("您还没有开通店铺");
        if (!c.str("shop_id").isEmpty() && !c.str("shop_id").equals(s(shop, "id"))) throw new Fail("无权操作该店铺");
        return shop;
    }

    /** Checks and copies the profile form of ShopNewOpen / ShopEdit into the shop. */
    private static void fill(Call c, Map<String, Object> shop) {
        List<String> images = Db.list(row("v", c.str("img_url")), "v");
        if (c.str("shop_name").trim().isEmpty()) throw new Fail("请输入店铺名称");
        if (c.str("classify").trim().isEmpty()) throw new Fail("请选择店铺行业");
        if (c.str("mobile").trim().isEmpty()) throw new Fail("请输入联系电话");
        if (c.str("location").trim().isEmpty()) throw new Fail("请选择店铺地址");
        if (!WAYS.contains(c.str("way"))) throw new Fail("请选择服务方式");
        if (images.isEmpty()) throw new Fail("请上传店铺logo");
        shop.put("shop_name", c.str("shop_name").trim());
        shop.put("logo", images.get(0));
        shop.put("img_list", new ArrayList<>(images.subList(1, images.size())));
        shop.put("classify", c.str("classify").trim());
        shop.put("mobile", c.str("mobile").trim());
        shop.put("is_open", c.num("is_open") == 1 ? 1 : 0);
        shop.put("introduce", c.str("introduce"));
        shop.put("way", c.str("way"));
        shop.put("location", c.str("location").trim());
        shop.put("lat", c.str("lat"));
        shop.put("lng", c.str("lng"));
    }
}
