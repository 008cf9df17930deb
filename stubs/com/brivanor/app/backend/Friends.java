// Stand-in for the app's backend server: friends, friend applies and the apply list with group join requests (api.md §3.3).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

final class Friends {

    static void register(Backend b) {
        b.on("AddFriend", c -> {
            String myId = s(c.me(), "id");
            Map<String, Object> u = c.db.get("User", c.str("add_user_id"));
            if (u == null) throw new Fail("用户不存在");
            String id = s(u, "id");
            if (id.equals(myId)) throw new Fail("不能添加自己为好友");
            if (c.db.find("Friendship", "user_id", myId, "friend_id", id) != null) throw new Fail("你们已经是好友了");
            if (c.db.find("Apply", "type", 1, "from_user", myId, "to_user", id, "status", 0) != null)
                return Reply.ok("已发送过好友申请，请等待对方同意");
            c.db.insert("Apply", row("type", 1, "from_user", myId, "to_user", id, "group_id", "", "content", "",
                    "status", 0, "create_time", Db.now()));
            return Reply.ok("好友申请已发送");
        });
        b.on("FriendApplyList", c -> {
            Map<String, Object> me = c.me();
            List<Map<String, Object>> applies = new ArrayList<>(incoming(c.db, s(me, "id")));
            Collections.reverse(applies);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : applies) {
                Map<String, Object> from = c.db.get("User", s(a, "from_user"));
                String content = s(a, "content");
                if (i(a, "type") == 2) {
                    content = "申请加入群「" + s(c.db.get("Group", s(a, "group_id")), "group_name") + "」"
                            + (content.isEmpty() ? "" : "：" + content);
                }
                list.add(row("apply_id", s(a, "apply_id"), "user_id", s(from, "id"), "user_name", Users.name(c.db, me, from),
                        "user_head", s(from, "head"), "type", i(a, "type"), "status", i(a, "status"), "content", content,
                        "create_time", s(a, "create_time"), "group_id", s(a, "group_id")));
            }
            return Reply.ok("").with("list", list);
        });
        b.on("AddApplyCount", c -> {
            int n = 0;
            for (Map<String, Object> a : incoming(c.db, s(c.me(), "id"))) if (i(a, "status") == 0) n++;
            return Reply.ok("").with("apply_num", n);
        });
        b.on("SuccessApplyFriend", c -> {
            String myId = s(c.me(), "id");
            Map<String, Object> a = c.db.get("Apply", c.str("apply_id"));
            if (a == null || i(a, "type") != 1 || !s(a, "to_user").equals(myId)) throw new Fail("申请不存在");
            if (i(a, "status") == 1) throw new Fail("已同意过该申请");
            String other = s(a, "from_user");
            if (c.db.get("User", other) == null) throw new Fail("用户不存在");
            for (String[] pair : new String[][]{{myId, other}, {other, myId}}) {
                if (c.db.find("Friendship", "user_id", pair[0], "friend_id", pair[1]) == null)
                    c.db.insert("Friendship", row("user_id", pair[0], "friend_id", pair[1], "remark_name", ""));
                for (Map<String, Object> p : c.db.where("Apply", "type", 1, "from_user", pair[0], "to_user", pair[1]))
                    p.put("status", 1);
            }
            return Reply.ok("已添加为好友");
        });
        b.on("MyFriendList", c -> {
            Map<String, Object> me = c.me();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> f : c.db.where("Friendship", "user_id", s(me, "id"))) {
                Map<String, Object> u = c.db.get("User", s(f, "friend_id"));
                if (u != null) list.add(row("user_id", s(u, "id"), "name", Users.name(c.db, me, u), "head", s(u, "head")));
            }
            return Reply.ok("").with("friend_list", list);
        });
        b.on("DeleteFriends", c -> {
            String myId = s(c.me(), "id"), id = c.str("user_id");
            if (c.db.find("Friendship", "user_id", myId, "friend_id", id) == null) throw new Fail("对方不是你的好友");
            c.db.delete("Friendship", "user_id", myId, "friend_id", id);
            c.db.delete("Friendship", "user_id", id, "friend_id", myId);
            return Reply.ok("已删除好友");
        });
        b.on("SetFriendRemarkName", c -> {
            Map<String, Object> f = c.db.find("Friendship", "user_id", s(c.me(), "id"), "friend_id", c.str("user_id"));
            if (f == null) throw new Fail("对方不是你的好友");
            f.put("remark_name", c.str("remark_name").trim());
            return Reply.ok("备注已保存");
        });
        b.on("CheckOtherUserInfoArticle", c -> {
            Map<String, Object> u = c.db.get("User", c.str("user_id"));
            if (u == null) throw new Fail("用户不存在");
            String id = s(u, "id"), myId = s(c.user(), "id");
            Map<String, Object> friend = c.db.find("Friendship", "user_id", myId, "friend_id", id);
            return Reply.ok("").with("list", row("user_id", id, "name", s(u, "name"), "remark_name", s(friend, "remark_name"),
                    "head", s(u, "head"), "sex", i(u, "sex"), "age", Users.age(u), "level", Users.level(u),
                    "vip", Users.vip(u), "create_time", s(u, "create_time"), "province", s(u, "province"),
                    "city", s(u, "city"), "area", s(u, "area"), "is_self", id.equals(myId) ? 1 : 0,
                    "img_list", Users.postImages(c.db, id, false)));
        });
    }

    /** Applies the user answers, oldest first: friend applies to the user, join requests of groups the user owns or administers. */
    static List<Map<String, Object>> incoming(Db db, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : db.rows("Apply")) {
            if (i(a, "type") == 1 ? s(a, "to_user").equals(userId) : Groups.manages(db, s(a, "group_id"), userId)) out.add(a);
        }
        return out;
    }
}
