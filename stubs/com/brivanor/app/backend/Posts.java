// Stand-in for the app's backend server: nearby posts and the comments on posts and shop posts (api.md §3.5, the legacy
// Dongtai/*.do paths of §4).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/*
 * One Post record serves the friends circle (Articles: all of a user's posts) and the nearby feed (here: is_nearby 1).
 * Comments on posts and on shop posts share table Comment (target_kind "blog" / "shop_blog", target_id), so one reply
 * screen (ReplyAll / ReplyComment) serves both; replies are table Reply. Likes of posts are PostLike (post_id, user_id).
 * An ad in the nearby feed is a Post row with is_ad 1, ad_url, classify (its label) and ≥3 images, put in by the operator
 * (no endpoint makes one).
 */
public final class Posts {

    static void register(Backend b) {
        b.on("SubmitBlogs", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> post = media(c);
            post.put("user_id", s(me, "id"));
            post.put("is_nearby", c.num("is_nearby") == 1 ? 1 : 0);
            c.db.insert("Post", post);
            Users.award(c.db, me, "2");
            return Reply.ok("发布成功");
        });
        b.on("NearbyBlogs", c -> {
            double scope = c.dbl("scope");
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> p : newest(c.db.where("Post", "is_nearby", 1)))
                if (scope <= 0 || c.km(p) <= scope) posts.add(p);
            return Reply.ok("").with("list", cards(c, c.paged(posts)));
        });
        b.on("NearbyBlogsUserID", c -> {
            if (c.db.get("User", c.str("user_id")) == null) throw new Fail("用户不存在");
            List<Map<String, Object>> posts = newest(c.db.where("Post", "user_id", c.str("user_id"), "is_nearby", 1));
            return Reply.ok("").with("list", cards(c, c.paged(posts)));
        });
        b.on("BlogsDetail", c -> {
            Map<String, Object> p = blog(c.db, c.str("blogs_id"));
            if (c.page() == 1) p.put("browse", i(p, "browse") + 1);
            Map<String, Object> detail = card(c, p);
            detail.put("blogs_id", s(p, "id"));
            detail.put("comment_list", comments(c, "blog", s(p, "id")));
            return Reply.ok("").with("list", detail);
        });
        b.on("BlogsZan", c -> {
            Map<String, Object> me = c.me();
            if (like(c.db, s(blog(c.db, c.str("blogs_id")), "id"), me)) Users.award(c.db, me, "4");
            return Reply.ok("点赞成功");
        });
        b.on("BlogsZanCancel", c -> {
            Map<String, Object> me = c.me();
            c.db.delete("PostLike", "post_id", s(blog(c.db, c.str("blogs_id")), "id"), "user_id", s(me, "id"));
            return Reply.ok("已取消点赞");
        });
        b.on("BlogsDelete", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> p = blog(c.db, c.str("blogs_id"));
            if (!s(p, "user_id").equals(s(me, "id"))) throw new Fail("只能删除自己的动态");
            remove(c.db, p);
            return Reply.ok("删除成功");
        });
        b.on("SubmitComment", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> p = blog(c.db, c.str("blogs_id"));
            comment(c, me, "blog", s(p, "id"));
            if (!s(p, "user_id").equals(s(me, "id"))) notice(c.db, s(p, "user_id"), 1, 1, me, c.str("content"), p);
            return Reply.ok("评论成功");
        });
        Handler reply = c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> cm = c.db.get("Comment", c.str("comment_id"));
            if (cm == null) throw new Fail("评论不存在");
            if (c.str("content").trim().isEmpty()) throw new Fail("请输入回复内容");
            String appoint = c.str("appoint_user_id").isEmpty() ? "0" : c.str("appoint_user_id");
            if (!appoint.equals("0") && c.db.get("User", appoint) == null) throw new Fail("用户不存在");
            Map<String, Object> r = c.db.insert("Reply", row("comment_id", s(cm, "comment_id"), "user_id", s(me, "id"),
                    "appoint_user_id", appoint, "content", c.str("content"), "time", Db.now()));
            boolean blog = s(cm, "target_kind").equals("blog");
            Map<String, Object> target = c.db.get(blog ? "Post" : "ShopBlog", s(cm, "target_id"));
            String author = s(cm, "user_id"), myId = s(me, "id");
            if (!author.equals(myId)) notice(c.db, author, blog ? 1 : 2, 2, me, c.str("content"), target);
            if (!appoint.equals("0") && !appoint.equals(author) && !appoint.equals(myId))
                notice(c.db, appoint, blog ? 1 : 2, 3, me, c.str("content"), target);
            Users.award(c.db, me, "3");
            return Reply.ok("回复成功").with("list", replyCard(c, r));
        };
        b.on("ReplyComment", reply);
        b.on("ReplyShopComment", reply);
        b.on("ReplyAll", c -> {
            Map<String, Object> cm = c.db.get("Comment", c.str("comment_id"));
            if (cm == null) throw new Fail("评论不存在");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : c.db.where("Reply", "comment_id", s(cm, "comment_id"))) list.add(replyCard(c, r));
            return Reply.ok("").with("list", list);
        });

        // A post's share link (share_url).
        b.route("/share/blog", c -> page(c, c.db.get("Post", c.str("id"))));
        // HomeFujinDongtaiAdapter's like button: the same call likes and unlikes.
        b.route("/Dongtai/dongtaiZan.do", c -> {
            Map<String, Object> me = c.me();
            String id = s(blog(c.db, c.str("id")), "id");
            if (c.db.delete("PostLike", "post_id", id, "user_id", s(me, "id")) > 0) return Reply.ok("已取消点赞");
            if (like(c.db, id, me)) Users.award(c.db, me, "4");
            return Reply.ok("点赞成功");
        });
        // HomeFujinDongtaiAdapter's delete button (in the lists of my own posts): the post's id and the token.
        b.route("/Dongtai/delDongtai.do", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> p = blog(c.db, c.str("id"));
            if (!s(p, "user_id").equals(s(me, "id"))) throw new Fail("只能删除自己的动态");
            remove(c.db, p);
            return Reply.ok("删除成功");
        });
    }

    /** The fields of a new post or shop post from type, content, img_url, video_* and the caller's position. */
    static Map<String, Object> media(Call c) {
        int type = c.num("type");
        if (type < 1 || type > 3) throw new Fail("动态类型错误");
        List<String> imgs = new ArrayList<>();
        if (type == 1) {
            for (String url : Arrays.asList(c.str("img_url").split(","))) if (!url.trim().isEmpty()) imgs.add(url.trim());
            if (imgs.isEmpty()) throw new Fail("图片上传失败，请重试");
        }
        if (type == 2 && c.str("video_url").isEmpty()) throw new Fail("视频上传失败，请重试");
        if (type == 3 && c.str("content").trim().isEmpty()) throw new Fail("请输入内容");
        boolean video = type == 2;
        return row("type", type, "content", c.str("content"), "img_list", imgs,
                "video_url", video ? c.str("video_url") : "", "video_thumb", video ? c.str("video_thumb") : "",
                "video_width", video ? c.dbl("video_width") : 0, "video_height", video ? c.dbl("video_height") : 0,
                "lat", String.valueOf(c.lat()), "lng", String.valueOf(c.lng()), "browse", 0, "create_time", Db.now());
    }

    /** The nearby post with this id; fails when there is none. */
    static Map<String, Object> blog(Db db, String id) {
        Map<String, Object> p = db.get("Post", id);
        if (p == null || i(p, "is_nearby") != 1) throw new Fail("动态不存在");
        return p;
    }

    /** Rows newest first (a new list). */
    static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** Likes the post for the user; false when already liked. */
    static boolean like(Db db, String postId, Map<String, Object> user) {
        if (db.find("PostLike", "post_id", postId, "user_id", s(user, "id")) != null) return false;
        db.insert("PostLike", row("post_id", postId, "user_id", s(user, "id"), "time", Db.now()));
        return true;
    }

    /** Deletes a post with its likes, comments (and their replies), circle comments and circle messages. */
    static void remove(Db db, Map<String, Object> post) {
        String id = s(post, "id");
        db.rows("Post").remove(post);
        db.delete("PostLike", "post_id", id);
        removeComments(db, "blog", id);
        db.delete("ArticleComment", "article_id", id);
        db.delete("ArticleMessage", "article_id", id);
    }

    static void removeComments(Db db, String kind, String targetId) {
        for (Map<String, Object> cm : db.where("Comment", "target_kind", kind, "target_id", targetId)) {
            db.delete("Reply", "comment_id", s(cm, "comment_id"));
            db.rows("Comment").remove(cm);
        }
    }

    /** Adds the caller's comment (field content) on a post ("blog") or shop post ("shop_blog"). */
    static void comment(Call c, Map<String, Object> me, String kind, String targetId) {
        if (c.str("content").trim().isEmpty()) throw new Fail("请输入评论内容");
        c.db.insert("Comment", row("target_kind", kind, "target_id", targetId, "user_id", s(me, "id"),
                "content", c.str("content"), "lat", String.valueOf(c.lat()), "lng", String.valueOf(c.lng()),
                "time", Db.now()));
        Users.award(c.db, me, "3");
    }

    /** The plain page a post's share link opens: its text and images. */
    static String page(Call c, Map<String, Object> post) {
        c.type = "text/html; charset=utf-8";
        StringBuilder body = new StringBuilder("<p>" + Support.html(post == null ? "动态不存在" : s(post, "content")) + "</p>");
        for (String img : Db.list(post, "img_list")) body.append("<img src=\"").append(Support.html(img)).append("\">");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body>" + body + "</body></html>";
    }

    /** A SystemMessage (status 1 post / 2 shop post; type 1 comment, 2 reply to my comment, 3 reply to me) about a post. */
    static void notice(Db db, String to, int status, int type, Map<String, Object> sender, String content,
                       Map<String, Object> post) {
        List<String> imgs = Db.list(post, "img_list");
        Notices.send(db, row("to_user", to, "status", status, "type", type, "type_id", s(post, "id"),
                "send_user_id", s(sender, "id"), "send_user_name", s(sender, "name"), "send_user_head", s(sender, "head"),
                "content", content, "blogs_type", String.valueOf(i(post, "type")),
                "blogs_img_url", imgs.isEmpty() ? "" : imgs.get(0), "blogs_video_thumb", s(post, "video_thumb"),
                "blogs_content", s(post, "content"), "goods_id", "", "goods_name", "", "goods_img", "",
                "goods_introduce", "", "create_time", Db.now()));
    }

    /** HomeFujinDongtaiEntity rows of the posts as the caller sees them. */
    private static List<Object> cards(Call c, List<Map<String, Object>> posts) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : posts) out.add(card(c, p));
        return out;
    }

    private static Map<String, Object> card(Call c, Map<String, Object> p) {
        Map<String, Object> u = c.db.get("User", s(p, "user_id"));
        String id = s(p, "id");
        List<String> imgs = Db.list(p, "img_list");
        String icon = imgs.isEmpty() ? s(p, "video_thumb") : imgs.get(0);
        return row("id", id, "user_id", s(u, "id"), "name", Users.name(c.db, c.user(), u), "head", s(u, "head"),
                "age", Users.age(u), "sex", i(u, "sex"), "vip", Users.vip(u), "level", Users.level(u),
                "create_time", s(p, "create_time"), "dis", c.dis(p), "classify", s(p, "classify"), "type", i(p, "type"),
                "content", s(p, "content"), "img_list", imgs, "lat", s(p, "lat"), "lng", s(p, "lng"),
                "browse", String.valueOf(i(p, "browse")), "zan", c.db.where("PostLike", "post_id", id).size(),
                "comment_count", c.db.where("Comment", "target_kind", "blog", "target_id", id).size(),
                "is_zan", c.db.find("PostLike", "post_id", id, "user_id", s(c.user(), "id")) == null ? 0 : 1,
                "video_url", s(p, "video_url"), "video_thumb", s(p, "video_thumb"),
                "video_width", Db.d(p, "video_width"), "video_height", Db.d(p, "video_height"),
                "is_ad", i(p, "is_ad"), "ad_url", s(p, "ad_url"),
                "share_url", c.backend.url() + "share/blog?id=" + id, "share_info", s(p, "content"),
                "share_icon", icon.isEmpty() ? s(u, "head") : icon);
    }

    /** The requested page of PinglunEntity rows on a post or shop post, newest first, each with its first ≤3 replies. */
    static List<Object> comments(Call c, String kind, String targetId) {
        List<Object> out = new ArrayList<>();
        String myId = s(c.user(), "id");
        for (Map<String, Object> cm : c.paged(newest(c.db.where("Comment", "target_kind", kind, "target_id", targetId)))) {
            Map<String, Object> u = c.db.get("User", s(cm, "user_id"));
            List<Map<String, Object>> replies = c.db.where("Reply", "comment_id", s(cm, "comment_id"));
            List<Object> first = new ArrayList<>();
            for (Map<String, Object> r : replies.subList(0, Math.min(3, replies.size()))) first.add(replyCard(c, r));
            out.add(row("comment_id", s(cm, "comment_id"), "user_id", s(u, "id"), "name", Users.name(c.db, c.user(), u),
                    "head", s(u, "head"), "create_time", s(cm, "time"), "content", s(cm, "content"),
                    "age", String.valueOf(Users.age(u)), "sex", i(u, "sex"), "level", String.valueOf(Users.level(u)),
                    "vip", Users.vip(u), "reply_num", replies.size(), "is_self", myId.equals(s(u, "id")) ? "1" : "0",
                    "lat", s(cm, "lat"), "lng", s(cm, "lng"), "dis", c.dis(cm), "reply_list", first));
        }
        return out;
    }

    /** A ReplyEntity as the caller sees it. */
    private static Map<String, Object> replyCard(Call c, Map<String, Object> r) {
        Map<String, Object> u = c.db.get("User", s(r, "user_id"));
        String appoint = s(r, "appoint_user_id");
        Map<String, Object> to = appoint.equals("0") ? null : c.db.get("User", appoint);
        String myId = s(c.user(), "id");
        return row("reply_id", s(r, "reply_id"), "user_id", s(u, "id"), "appoint_user_id", appoint,
                "name", Users.name(c.db, c.user(), u), "appoint_user_name", to == null ? "" : Users.name(c.db, c.user(), to),
                "head", s(u, "head"), "reply_content", s(r, "content"), "create_time", s(r, "time"),
                "age", String.valueOf(Users.age(u)), "sex", i(u, "sex"), "level", Users.level(u), "vip", Users.vip(u),
                "dis", c.dis(u), "is_self", myId.equals(s(u, "id")) ? 1 : 0);
    }
}
