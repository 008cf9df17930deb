// Stand-in for the app's backend server: groups, their members, admins, join requests and categories (api.md §3.4).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/* Group (group_id, owner, group_name, logo, classify_id, introduce, location, lat, lng, notice, notice_time, level 1–4,
 * create_time); GroupMember (group_id, user_id, type 1 owner / 2 admin / 3 member, create_time); GroupType (id, type_name). */
final class Groups {

    /** Admins a group of level 1, 2, 3, 4 may have. */
    private static final int[] ADMIN_CAP = {10, 15, 20, 30};

    static void register(Backend b) {
        for (String name : new String[]{"同城交友", "兴趣爱好", "运动健身", "美食探店", "旅行户外", "学习交流"})
            b.db.insert("GroupType", row("type_name", name));

        b.on("GroupTypeList", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : c.db.rows("GroupType")) list.add(row("id", s(t, "id"), "type_name", s(t, "type_name")));
            return Reply.ok("").with("type_list", list);
        });
        b.on("CreateGroup", c -> {
            String myId = s(c.me(), "id");
            if (c.str("group_name").trim().isEmpty()) throw new Fail("请填写群名称");
            String now = Db.now();
            Map<String, Object> g = c.db.insert("Group", row("owner", myId, "group_name", c.str("group_name").trim(),
                    "logo", c.str("logo"), "classify_id", c.str("classify_id"), "introduce", c.str("introduce"),
                    "location", c.str("location"), "lat", c.str("lat"), "lng", c.str("lng"), "notice", "",
                    "notice_time", "", "level", 1, "create_time", now));
            String gid = s(g, "group_id");
            c.db.insert("GroupMember", row("group_id", gid, "user_id", myId, "type", 1, "create_time", now));
            for (String id : Db.list(row("ids", c.str("user_list")), "ids"))
                if (c.db.get("User", id) != null && type(c.db, gid, id) == 0)
                    c.db.insert("GroupMember", row("group_id", gid, "user_id", id, "type", 3, "create_time", now));
            return Reply.ok("创建成功").with("group_id", gid);
        });
        b.on("SearchGroupId", c -> {
            String q = c.str("group_id").trim();
            Map<String, Object> g = q.isEmpty() ? null : c.db.get("Group", q);
            if (g == null && !q.isEmpty())
                for (Map<String, Object> r : c.db.rows("Group")) if (g == null && s(r, "group_name").contains(q)) g = r;
            if (g == null) throw new Fail("群组不存在");
            return Reply.ok("").with("group_id", s(g, "group_id"));
        });
        b.on("GroupApplyDetail", c -> {
            Map<String, Object> g = group(c);
            String gid = s(g, "group_id");
            return Reply.ok("").with("group_info", row("group_id", gid, "group_name", s(g, "group_name"),
                    "logo", s(g, "logo"), "classify_id", s(g, "classify_id"), "classify_name", classifyName(c.db, g),
                    "location", s(g, "location"), "lat", s(g, "lat"), "lng", s(g, "lng"), "introduce", s(g, "introduce"),
                    "max", i(g, "level"), "group_num", c.db.where("GroupMember", "group_id", gid).size(),
                    "is_join", type(c.db, gid, s(c.user(), "id")) == 0 ? 0 : 1));
        });
        b.on("GroupApplyJoin", c -> {
            String myId = s(c.me(), "id");
            Map<String, Object> g = group(c);
            String gid = s(g, "group_id");
            if (type(c.db, gid, myId) != 0) throw new Fail("你已是该群成员");
            Map<String, Object> a = c.db.find("Apply", "type", 2, "from_user", myId, "group_id", gid, "status", 0);
            if (a == null) {
                c.db.insert("Apply", row("type", 2, "from_user", myId, "to_user", "", "group_id", gid,
                        "content", c.str("content").trim(), "status", 0, "create_time", Db.now()));
            } else {
                a.put("content", c.str("content").trim());
                a.put("create_time", Db.now());
            }
            return Reply.ok("申请已发送，请等待群主或管理员审核");
        });
        b.on("GroupSuccessApply", c -> {
            String myId = s(c.me(), "id");
            Map<String, Object> a = c.db.get("Apply", c.str("apply_id"));
            if (a == null || i(a, "type") != 2 || c.db.get("Group", s(a, "group_id")) == null) throw new Fail("申请不存在");
            String gid = s(a, "group_id");
            if (!manages(c.db, gid, myId)) throw new Fail("只有群主或管理员可以审核");
            if (i(a, "status") == 1) throw new Fail("已同意过该申请");
            a.put("status", 1);
            if (type(c.db, gid, s(a, "from_user")) == 0)
                c.db.insert("GroupMember", row("group_id", gid, "user_id", s(a, "from_user"), "type", 3, "create_time", Db.now()));
            return Reply.ok("已同意入群");
        });
        b.on("NearbyGroup", c -> {
            List<Map<String, Object>> groups = new ArrayList<>(c.db.rows("Group"));
            groups.sort(Comparator.comparingDouble(c::km));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> g : c.paged(groups))
                list.add(row("id", s(g, "group_id"), "group_name", s(g, "group_name"),
                        "group_num", String.valueOf(c.db.where("GroupMember", "group_id", s(g, "group_id")).size()),
                        "introduce", s(g, "introduce"), "logo", s(g, "logo"), "lat", s(g, "lat"), "lng", s(g, "lng"),
                        "dis", c.dis(g)));
            return Reply.ok("").with("list", list);
        });
        b.on("GroupMyGroup", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : c.db.where("GroupMember", "user_id", s(c.me(), "id"))) {
                Map<String, Object> g = c.db.get("Group", s(m, "group_id"));
                if (g != null) list.add(row("group_id", s(g, "group_id"), "group_name", s(g, "group_name"), "logo", s(g, "logo")));
            }
            return Reply.ok("").with("list", list);
        });
        b.on("GroupDetail", c -> {
            Map<String, Object> g = group(c);
            int my = memberOf(c, g);
            List<Map<String, Object>> members = members(c.db, s(g, "group_id"));
            List<Object> shown = new ArrayList<>();
            for (Map<String, Object> m : members.subList(0, Math.min(8, members.size()))) shown.add(member(c, m));
            return Reply.ok("").with("group_info", row("group_id", s(g, "group_id"), "logo", s(g, "logo"),
                    "group_name", s(g, "group_name"), "group_user_count", String.valueOf(members.size()),
                    "max", i(g, "level"), "notice", s(g, "notice"), "notice_time", s(g, "notice_time"),
                    "my_type", my, "group_user_list", shown));
        });
        b.on("GroupGlDetail", c -> {
            Map<String, Object> g = group(c);
            int my = memberOf(c, g);
            return Reply.ok("").with("group_info", row("group_id", s(g, "group_id"), "logo", s(g, "logo"),
                    "group_name", s(g, "group_name"), "classify_id", s(g, "classify_id"),
                    "classify_name", classifyName(c.db, g), "introduce", s(g, "introduce"), "location", s(g, "location"),
                    "lat", s(g, "lat"), "lng", s(g, "lng"), "max", i(g, "level"), "my_type", my));
        });
        b.on("GroupEditDetail", c -> {
            Map<String, Object> g = group(c);
            if (memberOf(c, g) == 3) throw new Fail("只有群主或管理员可以修改");
            switch (c.num("type")) {
                case 1:
                    if (c.db.get("GroupType", c.str("classify_id")) == null) throw new Fail("请选择群分类");
                    g.put("classify_id", c.str("classify_id"));
                    break;
                case 2:
                    if (c.str("location").isEmpty()) throw new Fail("请选择群位置");
                    g.put("location", c.str("location"));
                    g.put("lat", c.str("lat"));
                    g.put("lng", c.str("lng"));
                    break;
                case 3:
                    g.put("introduce", c.str("introduce"));
                    break;
                case 4:
                    if (c.str("logo").isEmpty()) throw new Fail("请上传群头像");
                    g.put("logo", c.str("logo"));
                    break;
                case 5:
                    if (c.str("group_name").trim().isEmpty()) throw new Fail("群名称不能为空");
                    g.put("group_name", c.str("group_name").trim());
                    break;
                default:
                    throw new Fail("修改类型错误");
            }
            return Reply.ok("修改成功");
        });
        b.on("EditGroupNotice", c -> {
            Map<String, Object> g = group(c);
            if (memberOf(c, g) == 3) throw new Fail("只有群主或管理员可以编辑群公告");
            g.put("notice", c.str("notice"));
            g.put("notice_time", Db.now());
            return Reply.ok("群公告已发布");
        });
        b.on("GroupUserList", c -> {
            Map<String, Object> g = group(c);
            memberOf(c, g);
            List<Map<String, Object>> members = members(c.db, s(g, "group_id"));
            if (c.num("type") == 2) {
                String myId = s(c.me(), "id");
                members.removeIf(m -> i(m, "type") == 1 || s(m, "user_id").equals(myId));
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : c.paged(members)) list.add(member(c, m));
            return Reply.ok("").with("group_user_list", list);
        });
        b.on("GroupUserListAll", c -> {
            Map<String, Object> g = group(c);
            memberOf(c, g);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : members(c.db, s(g, "group_id"))) list.add(member(c, m));
            return Reply.ok("").with("group_user_list", list);
        });
        b.on("GroupDeleteUser", c -> {
            Map<String, Object> g = group(c);
            int my = memberOf(c, g), their = type(c.db, s(g, "group_id"), c.str("user_id"));
            if (my == 3) throw new Fail("只有群主或管理员可以移除成员");
            if (their == 0) throw new Fail("该用户不是群成员");
            if (their <= my) throw new Fail(their == 1 ? "不能移除群主" : "不能移除管理员");
            c.db.delete("GroupMember", "group_id", s(g, "group_id"), "user_id", c.str("user_id"));
            return Reply.ok("已移出群聊");
        });
        b.on("GroupAdminList", c -> {
            Map<String, Object> g = group(c);
            memberOf(c, g);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : members(c.db, s(g, "group_id"))) if (i(m, "type") != 3) list.add(member(c, m));
            return Reply.ok("").with("group_user_list", list);
        });
        b.on("GroupSetAdmin", c -> {
            Map<String, Object> g = group(c);
            String gid = s(g, "group_id");
            if (memberOf(c, g) != 1) throw new Fail("只有群主可以设置管理员");
            Map<String, Object> m = c.db.find("GroupMember", "group_id", gid, "user_id", c.str("user_id"));
            if (m == null) throw new Fail("该用户不是群成员");
            if (i(m, "type") != 3) throw new Fail(i(m, "type") == 1 ? "群主不能设为管理员" : "该成员已是管理员");
            if (c.db.where("GroupMember", "group_id", gid, "type", 2).size() >= adminCap(g)) throw new Fail("管理员人数已达上限");
            m.put("type", 2);
            return Reply.ok("已设为管理员");
        });
        b.on("GroupDeleteAdmin", c -> {
            Map<String, Object> g = group(c);
            if (memberOf(c, g) != 1) throw new Fail("只有群主可以删除管理员");
            int n = 0;
            for (String id : Db.list(row("ids", c.str("user_id_val")), "ids")) {
                Map<String, Object> m = c.db.find("GroupMember", "group_id", s(g, "group_id"), "user_id", id, "type", 2);
                if (m != null) {
                    m.put("type", 3);
                    n++;
                }
            }
            if (n == 0) throw new Fail("请选择管理员");
            return Reply.ok("已删除管理员");
        });
        b.on("GroupTransfer", c -> {
            Map<String, Object> g = group(c);
            String gid = s(g, "group_id"), myId = s(c.me(), "id");
            if (memberOf(c, g) != 1) throw new Fail("只有群主可以转让群");
            Map<String, Object> m = c.db.find("GroupMember", "group_id", gid, "user_id", c.str("user_id"));
            if (m == null || s(m, "user_id").equals(myId)) throw new Fail("请选择其他群成员");
            m.put("type", 1);
            c.db.find("GroupMember", "group_id", gid, "user_id", myId).put("type", 3);
            g.put("owner", s(m, "user_id"));
            return Reply.ok("群已转让");
        });
        b.on("GroupQuit", c -> {
            Map<String, Object> g = group(c);
            String gid = s(g, "group_id");
            if (memberOf(c, g) == 1) {
                c.db.delete("GroupMember", "group_id", gid);
                c.db.delete("Apply", "type", 2, "group_id", gid);
                c.db.delete("Group", "group_id", gid);
                return Reply.ok("群已解散");
            }
            c.db.delete("GroupMember", "group_id", gid, "user_id", s(c.me(), "id"));
            return Reply.ok("已退出该群");
        });
        b.on("UpgradeGroup", c -> {
            Map<String, Object> g = group(c);
            if (memberOf(c, g) != 1) throw new Fail("只有群主可以升级群");
            int level = c.num("type");
            if (level < 2 || level > ADMIN_CAP.length) throw new Fail("升级类型错误");
            if (level <= i(g, "level")) throw new Fail("群已是该等级或更高等级");
            g.put("level", level);
            return Reply.ok("升级成功");
        });
    }

    /** True when the user is the owner or an admin of the group. */
    static boolean manages(Db db, String groupId, String userId) {
        int t = type(db, groupId, userId);
        return t == 1 || t == 2;
    }

    /** The user's member type in the group (1 owner, 2 admin, 3 member), 0 when not a member. */
    private static int type(Db db, String groupId, String userId) {
        return i(db.find("GroupMember", "group_id", groupId, "user_id", userId), "type");
    }

    /** The group named by the group_id field; fails when there is none. */
    private static Map<String, Object> group(Call c) {
        Map<String, Object> g = c.db.get("Group", c.str("group_id"));
        if (g == null) throw new Fail("群组不存在");
        return g;
    }

    /** The caller's member type in the group; fails when the caller is not signed in or not a member. */
    private static int memberOf(Call c, Map<String, Object> g) {
        int t = type(c.db, s(g, "group_id"), s(c.me(), "id"));
        if (t == 0) throw new Fail("你不是该群成员");
        return t;
    }

    /** The members: owner, admins, then members, each in joining order. */
    private static List<Map<String, Object>> members(Db db, String groupId) {
        List<Map<String, Object>> out = db.where("GroupMember", "group_id", groupId);
        out.sort(Comparator.comparingInt(m -> i(m, "type")));
        return out;
    }

    /** A GroupGuanliEntity / GroupUserListEntity of a member as the caller sees it. */
    private static Map<String, Object> member(Call c, Map<String, Object> m) {
        Map<String, Object> u = c.db.get("User", s(m, "user_id"));
        return row("user_id", s(m, "user_id"), "name", Users.name(c.db, c.user(), u), "head", s(u, "head"),
                "vip", Users.vip(u), "type", i(m, "type"));
    }

    private static String classifyName(Db db, Map<String, Object> g) {
        return s(db.get("GroupType", s(g, "classify_id")), "type_name");
    }

    private static int adminCap(Map<String, Object> g) {
        return ADMIN_CAP[Math.max(1, Math.min(ADMIN_CAP.length, i(g, "level"))) - 1];
    }
}
