// Stand-in for the app's backend server: the home page data, nearby people and the shop search (api.md §3.2, §7.1).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

public final class Home {

    static void register(Backend b) {
        // Seed: two banners whose images the backend itself serves.
        try {
            String blue = b.store(Uploads.png(64, 24, 0x3a7bd5), "png");
            String orange = b.store(Uploads.png(64, 24, 0xf5a623), "png");
            b.db.insert("Banner", row("img_url", blue, "to_url", blue, "type", 1));
            b.db.insert("Banner", row("img_url", orange, "to_url", orange, "type", 2));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }

        b.on("HomeData", c -> {
            String files = c.backend.url() + "files/";
            List<Object> banners = new ArrayList<>(), bannersInline = new ArrayList<>();
            for (Map<String, Object> r : c.db.rows("Banner")) {
                banners.add(row("id", s(r, "id"), "img_url", s(r, "img_url"), "to_url", s(r, "to_url"), "type", i(r, "type")));
                bannersInline.add(row("image", s(r, "img_url"), "url", s(r, "to_url")));
            }

            List<Map<String, Object>> groups = new ArrayList<>(c.db.rows("Group"));
            groups.sort(Comparator.comparingDouble(c::km));
            List<Object> groupList = new ArrayList<>(), groupInline = new ArrayList<>();
            for (Map<String, Object> g : groups.subList(0, Math.min(3, groups.size()))) {
                groupList.add(row("id", s(g, "group_id"), "group_name", s(g, "group_name"), "introduce", s(g, "introduce"),
                        "logo", s(g, "logo"), "lat", s(g, "lat"), "lng", s(g, "lng"), "dis", c.dis(g)));
                // The inline listener loads HttpAddress.ADDRESS + group_thumb; "files/<name>" is served under /Home/ajax/ too.
                String logo = s(g, "logo");
                groupInline.add(row("id", s(g, "group_id"), "group_name", s(g, "group_name"),
                        "group_thumb", logo.startsWith(files) ? "files/" + logo.substring(files.length()) : logo));
            }

            String myId = s(c.user(), "id");
            List<Map<String, Object>> people = new ArrayList<>();
            for (Map<String, Object> u : c.db.rows("User"))
                if (!s(u, "id").equals(myId) && (Db.d(u, "lat") != 0 || Db.d(u, "lng") != 0)) people.add(u);
            people.sort(Comparator.comparingDouble(c::km));
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> u : people.subList(0, Math.min(10, people.size()))) users.add(Users.card(c, u));

            // Open shops with a listed service within scope (read in km, as NearbyUser and NearbyBlogs read it).
            double scope = c.dbl("scope");
            List<Map<String, Object>> shops = new ArrayList<>();
            for (Map<String, Object> shop : c.db.rows("Shop"))
                if (i(shop, "is_open") == 1 && !listedGoods(c.db, s(shop, "id")).isEmpty()
                        && (scope <= 0 || c.km(shop) <= scope)) shops.add(shop);
            Comparator<Map<String, Object>> byDistance = Comparator.comparingDouble(c::km);
            shops.sort(c.num("shop_type") == 2
                    ? Comparator.<Map<String, Object>>comparingInt(shop -> -i(shop, "sales")).thenComparing(byDistance)
                    : byDistance);
            List<Object> shopList = new ArrayList<>();
            for (Map<String, Object> shop : c.paged(shops)) shopList.add(shopCard(c, shop));

            return Reply.ok("").with("banner_list", banners).with("banner", bannersInline)
                    .with("group_list", groupList).with("group", groupInline)
                    .with("user_list", users).with("friend", users)
                    .with("shop_list", shopList).with("list", shopList)
                    .with("my_latitude", c.lat()).with("my_longitude", c.lng());
        });
        b.on("NearbyUser", c -> {
            String myId = s(c.user(), "id");
            int sex = c.num("sex");
            double scope = c.dbl("scope");
            List<Map<String, Object>> people = new ArrayList<>();
            for (Map<String, Object> u : c.db.rows("User")) {
                int age = Users.age(u);
                if (!s(u, "id").equals(myId) && (Db.d(u, "lat") != 0 || Db.d(u, "lng") != 0)
                        && (scope <= 0 || c.km(u) <= scope) && (sex == 0 || i(u, "sex") == sex)
                        && age >= c.num("age_start") && age <= c.num("age_end")) people.add(u);
            }
            people.sort(Comparator.comparingDouble(c::km));
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> u : c.paged(people)) users.add(Users.card(c, u));
            return Reply.ok("").with("user_list", users);
        });
        b.on("SearchShopList", c -> {
            String word = c.str("search").trim();
            List<Map<String, Object>> shops = new ArrayList<>();
            for (Map<String, Object> shop : c.db.rows("Shop")) {
                boolean hit = s(shop, "shop_name").contains(word) || s(shop, "classify").contains(word)
                        || s(shop, "introduce").contains(word);
                for (Map<String, Object> g : listedGoods(c.db, s(shop, "id"))) hit |= s(g, "name").contains(word);
                if (hit) shops.add(shop);
            }
            shops.sort(Comparator.comparingDouble(c::km));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> shop : c.paged(shops)) list.add(shopCard(c, shop));
            return Reply.ok("").with("list", list);
        });
    }

    /** The listed goods (is_show 1) of a shop, oldest first. */
    public static List<Map<String, Object>> listedGoods(Db db, String shopId) {
        return db.where("Goods", "shop_id", shopId, "is_show", 1);
    }

    /** A DianpuEntity of the shop as seen by the caller (min_price = lowest listed price). */
    public static Map<String, Object> shopCard(Call c, Map<String, Object> shop) {
        Map<String, Object> cheapest = null;
        for (Map<String, Object> g : listedGoods(c.db, s(shop, "id")))
            if (cheapest == null || Db.d(g, "price") < Db.d(cheapest, "price")) cheapest = g;
        return row("id", s(shop, "id"), "shop_name", s(shop, "shop_name"), "classify", s(shop, "classify"),
                "dis", c.dis(shop), "logo", s(shop, "logo"), "introduce", s(shop, "introduce"),
                "sales", String.valueOf(i(shop, "sales")), "min_price", s(cheapest, "price"));
    }
}
