// Stand-in for the app's backend server: the friends circle (api.md §3.6) and its action URL PostJiaoJiQuan (§4).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/*
 * The circle shows Post rows (all of a user's posts, whatever is_nearby) to their author and the author's friends
 * (Friendship rows). Circle comments are ArticleComment rows; comments and likes notify through ArticleMessage rows
 * (type 1 comment, 2 like; read 0/1).
 */
public final class Articles {

    static void register(Backend b) {
        b.on("ArticleList", c -> {
            Map<String, Object> me = c.me();
            List<Map<String, Object>> posts = new ArrayList<>();
            if (c.num("type") == 2) {
                Map<String, Object> u = c.db.get("User", c.str("user_id"));
                if (u == null) throw new Fail("用户不存在");
                if (!sees(c.db, me, s(u, "id"))) throw new Fail("你们还不是好友");
                posts = c.db.where("Post", "user_id", s(u, "id"));
            } else {
                for (Map<String, Object> p : c.db.rows("Post")) if (sees(c.db, me, s(p, "user_id"))) posts.add(p);
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : c.paged(Posts.newest(posts))) list.add(card(c, p));
            List<Map<String, Object>> unread = c.db.where("ArticleMessage", "to_user", s(me, "id"), "read", 0, "is_del", 0);
            String head = unread.isEmpty() ? "" : s(c.db.get("User", s(unread.get(unread.size() - 1), "actor")), "head");
            return Reply.ok("").with("message_count", unread.size()).with("message_head", head).with("article_list", list);
        });
        b.on("ArticleDetail", c -> {
            Map<String, Object> p = article(c);
            p.put("browse", i(p, "browse") + 1);
            return Reply.ok("").with("article_info", card(c, p));
        });
        b.on("ArticleZan", c -> {
            zan(c);
            return Reply.ok("点赞成功");
        });
        b.on("ArticleZanCancel", c -> {
            c.db.delete("PostLike", "post_id", s(article(c), "id"), "user_id", s(c.me(), "id"));
            return Reply.ok("已取消点赞");
        });
        b.on("DeleteArticle", c -> {
            delete(c);
            return Reply.ok("删除成功");
        });
        b.on("SubmitCommentFriend", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> p = article(c);
            if (c.str("content").trim().isEmpty()) throw new Fail("请输入评论内容");
            String appoint = c.str("appoint_user_id").isEmpty() ? "0" : c.str("appoint_user_id");
            if (!appoint.equals("0") && c.db.get("User", appoint) == null) throw new Fail("用户不存在");
            Map<String, Object> cm = c.db.insert("ArticleComment", row("article_id", s(p, "id"), "user_id", s(me, "id"),
                    "appoint_user_id", appoint, "content", c.str("content"), "time", Db.now()));
            String author = s(p, "user_id"), myId = s(me, "id");
            if (!author.equals(myId)) message(c.db, author, me, 1, p, c.str("content"));
            if (!appoint.equals("0") && !appoint.equals(author) && !appoint.equals(myId))
                message(c.db, appoint, me, 1, p, c.str("content"));
            Users.award(c.db, me, "3");
            return Reply.ok("评论成功").with("list", comment(c, cm));
        });
        b.on("ArticleMessageList", c -> {
            Map<String, Object> me = c.me();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : Posts.newest(c.db.where("ArticleMessage", "to_user", s(me, "id"), "is_del", 0))) {
                Map<String, Object> p = c.db.get("Post", s(m, "article_id"));
                if (p == null) continue;
                m.put("read", 1);
                Map<String, Object> actor = c.db.get("User", s(m, "actor"));
                List<String> imgs = Db.list(p, "img_list");
                list.add(row("message_id", s(m, "message_id"), "is_del", s(m, "is_del"), "type", s(m, "type"),
                        "content", s(m, "content"), "zx_user_id", s(actor, "id"),
                        "zx_user_name", Users.name(c.db, me, actor), "zx_user_head", s(actor, "head"),
                        "create_time", s(m, "create_time"), "article_id", s(p, "id"),
                        "article_info", row("article_id", s(p, "id"), "content", s(p, "content"), "type", i(p, "type"),
                                "img_url", imgs.isEmpty() ? "" : imgs.get(0), "video_thumb", s(p, "video_thumb"))));
            }
            return Reply.ok("").with("message_list", list);
        });

        // JiaoJiQuanAdapter: plain action (12001 like, 13001 unlike, 14001 delete) and article_id, encrypted token.
        b.on("PostJiaoJiQuan", c -> {
            switch (c.str("action")) {
                case "12001":
                    return Reply.ok("").with("data", row("zan_list", zanList(c, zan(c))));
                case "13001":
                    c.db.delete("PostLike", "post_id", s(article(c), "id"), "user_id", s(c.me(), "id"));
                    return Reply.ok("");
                case "14001":
                    delete(c);
                    return Reply.ok("");
                default:
                    throw new Fail("未知操作");
            }
        });
    }

    /** True when the viewer is the author or one of the author's friends. */
    private static boolean sees(Db db, Map<String, Object> viewer, String authorId) {
        String id = s(viewer, "id");
        return id.equals(authorId) || db.find("Friendship", "user_id", id, "friend_id", authorId) != null;
    }

    /** The post of field article_id, seen by the signed-in caller. */
    private static Map<String, Object> article(Call c) {
        Map<String, Object> me = c.me();
        Map<String, Object> p = c.db.get("Post", c.str("article_id"));
        if (p == null) throw new Fail("动态不存在");
        if (!sees(c.db, me, s(p, "user_id"))) throw new Fail("你们还不是好友");
        return p;
    }

    /** The caller likes the post of article_id (a message to the author on a new like); returns the post. */
    private static Map<String, Object> zan(Call c) {
        Map<String, Object> me = c.me();
        Map<String, Object> p = article(c);
        if (Posts.like(c.db, s(p, "id"), me)) {
            Users.award(c.db, me, "4");
            if (!s(p, "user_id").equals(s(me, "id"))) message(c.db, s(p, "user_id"), me, 2, p, "赞了你");
        }
        return p;
    }

    private static void delete(Call c) {
        Map<String, Object> p = article(c);
        if (!s(p, "user_id").equals(s(c.me(), "id"))) throw new Fail("只能删除自己的动态");
        Posts.remove(c.db, p);
    }

    private static void message(Db db, String to, Map<String, Object> actor, int type, Map<String, Object> p,
                                String content) {
        db.insert("ArticleMessage", row("to_user", to, "actor", s(actor, "id"), "type", type, "article_id", s(p, "id"),
                "content", content, "read", 0, "is_del", 0, "create_time", Db.now()));
    }

    /** A JiaoJiQuanEntity / JJQDetailEntity of the post as the caller sees it. */
    private static Map<String, Object> card(Call c, Map<String, Object> p) {
        Map<String, Object> u = c.db.get("User", s(p, "user_id"));
        String id = s(p, "id"), myId = s(c.user(), "id");
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> cm : c.db.where("ArticleComment", "article_id", id)) comments.add(comment(c, cm));
        List<Object> zans = zanList(c, p);
        return row("article_id", id, "user_id", s(u, "id"), "type", i(p, "type"), "content", s(p, "content"),
                "head", s(u, "head"), "name", Users.name(c.db, c.user(), u), "create_time", s(p, "create_time"),
                "img_list", Db.list(p, "img_list"), "browse", i(p, "browse"), "zan_count", zans.size(),
                "is_self", myId.equals(s(u, "id")) ? 1 : 0, "comment_list", comments, "zan_list", zans,
                "is_zan", c.db.find("PostLike", "post_id", id, "user_id", myId) == null ? 0 : 1,
                "video_url", s(p, "video_url"), "video_thumb", s(p, "video_thumb"),
                "video_width", Db.d(p, "video_width"), "video_height", Db.d(p, "video_height"));
    }

    /** JJQZanEntity rows of the post's likes, oldest first. */
    private static List<Object> zanList(Call c, Map<String, Object> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> like : c.db.where("PostLike", "post_id", s(p, "id"))) {
            Map<String, Object> u = c.db.get("User", s(like, "user_id"));
            out.add(row("user_id", s(u, "id"), "name", Users.name(c.db, c.user(), u), "head", s(u, "head")));
        }
        return out;
    }

    /** A JJQCommentEntity as the caller sees it. */
    private static Map<String, Object> comment(Call c, Map<String, Object> cm) {
        Map<String, Object> u = c.db.get("User", s(cm, "user_id"));
        String appoint = s(cm, "appoint_user_id");
        Map<String, Object> to = appoint.equals("0") ? null : c.db.get("User", appoint);
        return row("comment_id", s(cm, "comment_id"), "user_id", s(u, "id"), "name", Users.name(c.db, c.user(), u),
                "head", s(u, "head"), "content", s(cm, "content"), "appoint_user_id", appoint,
                "appoint_user_name", to == null ? "" : Users.name(c.db, c.user(), to), "create_time", s(cm, "time"));
    }
}
