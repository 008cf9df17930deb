// Stand-in for the app's backend server: the buyer's contact addresses (api.md §3.13).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

final class Addresses {

    static void register(Backend b) {
        b.on("LocationList", c -> {
            List<Map<String, Object>> rows = c.db.where("Address", "user_id", s(c.me(), "id"));
            Collections.reverse(rows);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : rows) list.add(view(a));
            return Reply.ok("").with("list", list);
        });
        b.on("LocationAdd", c -> {
            Map<String, Object> a = row("user_id", s(c.me(), "id"), "create_time", Db.now());
            fill(c, a);
            c.db.insert("Address", a);
            return Reply.ok("地址已添加").with("location_id", s(a, "location_id"));
        });
        b.on("LocationEdit", c -> {
            fill(c, own(c));
            return Reply.ok("地址已修改");
        });
        b.on("LocationDetail", c -> Reply.ok("").with("list", view(own(c))));
    }

    private static Map<String, Object> view(Map<String, Object> a) {
        return row("location_id", s(a, "location_id"), "name", s(a, "name"), "phone", s(a, "phone"),
                "location", s(a, "location"), "detailed", s(a, "detailed"), "location_content", s(a, "location_content"));
    }

    private static Map<String, Object> own(Call c) {
        Map<String, Object> a = c.db.get("Address", c.str("location_id"));
        if (a == null || !s(a, "user_id").equals(s(c.me(), "id"))) throw new Fail("地址不存在");
        return a;
    }

    private static void fill(Call c, Map<String, Object> a) {
        String name = c.str("name").trim(), phone = c.str("phone").trim();
        String location = c.str("location").trim(), detailed = c.str("detailed").trim();
        if (name.isEmpty()) throw new Fail("请输入收货人");
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        if (location.isEmpty()) throw new Fail("请选择省市区");
        if (detailed.isEmpty()) throw new Fail("请输入详细地址");
        a.put("name", name);
        a.put("phone", phone);
        a.put("location", location);
        a.put("detailed", detailed);
        a.put("location_content", location + detailed);
    }
}
