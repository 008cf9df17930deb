// Stand-in for the app's backend server: shop posts and their comments (api.md §3.8; ReplyShopComment is served by Posts).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/*
 * ShopBlog rows (id, shop_id, user_id, type, content, img_list, video_*, lat, lng, browse, create_time) are posted by a
 * shop's owner; they show the shop's name and logo. Likes are ShopBlogLike (shop_blog_id, user_id, time); comments are
 * Comment rows of target_kind "shop_blog".
 */
public final class ShopBlogs {

    static void register(Backend b) {
        b.on("SubmitShopBlogs", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> shop = c.db.find("Shop", "user_id", s(me, "id"));
            if (shop == null) throw new Fail("请先开通店铺");
            Map<String, Object> blog = Posts.media(c);
            blog.put("shop_id", s(shop, "id"));
            blog.put("user_id", s(me, "id"));
            c.db.insert("ShopBlog", blog);
            Users.award(c.db, me, "2");
            return Reply.ok("发布成功");
        });
        b.on("ShopBlogsList", c -> {
            Map<String, Object> shop = c.db.get("Shop", c.str("shop_id"));
            if (shop == null) throw new Fail("店铺不存在");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> blog : c.paged(Posts.newest(c.db.where("ShopBlog", "shop_id", s(shop, "id")))))
                list.add(card(c, blog));
            return Reply.ok("").with("list", list);
        });
        b.on("ShopBlogsDetail", c -> {
            Map<String, Object> blog = blog(c);
            if (c.page() == 1) blog.put("browse", i(blog, "browse") + 1);
            Map<String, Object> detail = card(c, blog);
            detail.put("shop_blogs_id", s(blog, "id"));
            detail.put("comment_list", Posts.comments(c, "shop_blog", s(blog, "id")));
            return Reply.ok("").with("list", detail);
        });
        b.on("ShopBlogsZan", c -> {
            Map<String, Object> me = c.me();
            String id = s(blog(c), "id");
            if (c.db.find("ShopBlogLike", "shop_blog_id", id, "user_id", s(me, "id")) == null) {
                c.db.insert("ShopBlogLike", row("shop_blog_id", id, "user_id", s(me, "id"), "time", Db.now()));
                Users.award(c.db, me, "4");
            }
            return Reply.ok("点赞成功");
        });
        b.on("ShopBlogsZanCancel", c -> {
            Map<String, Object> me = c.me();
            c.db.delete("ShopBlogLike", "shop_blog_id", s(blog(c), "id"), "user_id", s(me, "id"));
            return Reply.ok("已取消点赞");
        });
        b.on("ShopBlogsDelete", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> blog = blog(c);
            if (!s(c.db.get("Shop", s(blog, "shop_id")), "user_id").equals(s(me, "id")))
                throw new Fail("只能删除自己店铺的动态");
            c.db.rows("ShopBlog").remove(blog);
            c.db.delete("ShopBlogLike", "shop_blog_id", s(blog, "id"));
            Posts.removeComments(c.db, "shop_blog", s(blog, "id"));
            return Reply.ok("删除成功");
        });
        // A shop post's share link (share_url).
        b.route("/share/shop_blog", c -> Posts.page(c, c.db.get("ShopBlog", c.str("id"))));
        b.on("SubmitShopComment", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> blog = blog(c);
            Posts.comment(c, me, "shop_blog", s(blog, "id"));
            String owner = s(c.db.get("Shop", s(blog, "shop_id")), "user_id");
            if (!owner.isEmpty() && !owner.equals(s(me, "id"))) Posts.notice(c.db, owner, 2, 1, me, c.str("content"), blog);
            return Reply.ok("评论成功");
        });
    }

    /** The shop post of field shop_blogs_id; fails when there is none. */
    private static Map<String, Object> blog(Call c) {
        Map<String, Object> blog = c.db.get("ShopBlog", c.str("shop_blogs_id"));
        if (blog == null) throw new Fail("动态不存在");
        return blog;
    }

    /** A ShopBlogEntity / ShopBlogsDetailEntity of the post as the caller sees it. */
    private static Map<String, Object> card(Call c, Map<String, Object> blog) {
        Map<String, Object> shop = c.db.get("Shop", s(blog, "shop_id"));
        String id = s(blog, "id");
        List<String> imgs = Db.list(blog, "img_list");
        return row("id", id, "shop_id", s(blog, "shop_id"), "user_id", s(blog, "user_id"), "name", s(shop, "shop_name"),
                "head", s(shop, "logo"), "dis", c.dis(blog), "type", i(blog, "type"), "content", s(blog, "content"),
                "img_list", imgs, "lat", s(blog, "lat"), "lng", s(blog, "lng"), "browse", String.valueOf(i(blog, "browse")),
                "zan", c.db.where("ShopBlogLike", "shop_blog_id", id).size(),
                "comment_count", c.db.where("Comment", "target_kind", "shop_blog", "target_id", id).size(),
                "is_zan", c.db.find("ShopBlogLike", "shop_blog_id", id, "user_id", s(c.user(), "id")) == null ? 0 : 1,
                "video_url", s(blog, "video_url"), "video_thumb", s(blog, "video_thumb"),
                "video_width", Db.d(blog, "video_width"), "video_height", Db.d(blog, "video_height"),
                "create_time", s(blog, "create_time"), "is_ad", 0, "ad_url", "",
                "share_url", c.backend.url() + "share/shop_blog?id=" + id,
                "share_info", s(blog, "content"), "share_icon", imgs.isEmpty() ? s(shop, "logo") : imgs.get(0));
    }
}
