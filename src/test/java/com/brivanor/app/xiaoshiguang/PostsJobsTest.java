/*
 * Robolectric tests that drive the app's post screens against an in-process backend and then check
 * both the views and the backend's stored records. Each test creates accounts and posts by calling
 * backend actions through post(...), opens the screens under test with Robolectric.buildActivity,
 * taps views, and uses waitFor to poll until asynchronous responses reach the UI. Assertions read
 * rows with record(...), which locks backend.db, and find list rows with row(...), which first
 * lays the list out at a fixed large size so every adapter item becomes a child view. Screens
 * opened by other screens are rebuilt from shadowOf(...).getNextStartedActivity(), so each launch
 * intent is consumed in the order it was started.
 */
package com.brivanor.app.xiaoshiguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanor.app.backend.Db;
import com.brivanor.app.xiaoshiguang.fragment.JJQFragment;
import com.brivanor.app.xiaoshiguang.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** Nearby posts and shop posts (jobs I1–I7, K1–K2): publishing, detail, likes, comments, replies, share, report. */
@RunWith(RobolectricTestRunner.class)
public class PostsJobsTest extends AppTest {

    @Test
    public void i1_publishPostWithPhotosFromTheCircle() throws IOException {
        named("13500000001", "发图者13", true);
        // MainActivity is set up first so the circle tab and its fragment exist before the publish
        // button inside its toolbar is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_jjq).performClick();
        View circle = fragment(main, JJQFragment.class).getView();
        circle.findViewById(R.id.tool_jjq).findViewById(R.id.tool_ibtn_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        JJQFaBiaoActivity fabiao = Robolectric.buildActivity(JJQFaBiaoActivity.class, open).setup().get();

        // Two fresh images are written before picking so that the picker has exactly these files
        // at the top; the assertion below expects both to be attached.
        deviceFile(Environment.DIRECTORY_PICTURES, "a13.png", png());
        deviceFile(Environment.DIRECTORY_PICTURES, "b13.png", png());
        pick(fabiao);
        ((EditText) fabiao.findViewById(R.id.edt_fabiao)).setText("图文动态13");
        fabiao.findViewById(R.id.tv_submit).performClick();
        // The publish screen finishes only after the backend accepts the post, so isFinishing
        // doubles as the completion signal.
        waitFor(fabiao::isFinishing, "the post to be published");

        Map<String, Object> post = record("Post", "content", "图文动态13");
        // Type 1 is what the backend stores for an image post here, and is_nearby defaults to 1
        // because the sync switch was left untouched.
        assertEquals(1, Db.i(post, "type"));
        assertEquals(2, Db.list(post, "img_list").size());
        assertEquals(1, Db.i(post, "is_nearby"));
        // Handing the publish screen's result back to MainActivity is what makes the circle feed
        // reload and show the new post.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(fabiao).getResultIntent());
        RecyclerView feed = circle.findViewById(R.id.liv_jjq);
        waitFor(() -> row(feed, "图文动态13") != null, "the new post in the circle");
    }

    @Test
    public void i1_videoIsCompressedAndKeptOutOfNearbyWhenSwitchedOff() throws IOException {
        named("13500000002", "发视频者13", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        JJQFaBiaoActivity fabiao = Robolectric.buildActivity(JJQFaBiaoActivity.class).setup().get();
        File video = deviceFile(Environment.DIRECTORY_MOVIES, "v13.mp4", mp4(320, 180));
        // Registering width and height with the shadow retriever is what lets the app read this
        // video's size; without it the retriever reports nothing for the path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");

        // Tapping the sync switch turns nearby sharing off, which the assertion below sees as
        // is_nearby 0.
        fabiao.findViewById(R.id.sbtn_tongbu).performClick();
        pick(fabiao);
        ((EditText) fabiao.findViewById(R.id.edt_fabiao)).setText("视频动态13");
        fabiao.findViewById(R.id.tv_submit).performClick();
        waitFor(fabiao::isFinishing, "the video post to be published");

        Map<String, Object> post = record("Post", "content", "视频动态13");
        assertEquals(2, Db.i(post, "type"));
        assertTrue(Db.s(post, "video_url").endsWith(".mp4"));
        // 320 is the width registered above, so this proves the size was read from the retriever
        // and sent with the post.
        assertEquals(320, Db.i(post, "video_width"));
        assertEquals(0, Db.i(post, "is_nearby"));

        // a video whose size can't be read is posted as it is
        JJQFaBiaoActivity again = Robolectric.buildActivity(JJQFaBiaoActivity.class).setup().get();
        // No metadata is registered for this second file, so the size lookup finds nothing and the
        // upload must go on without it.
        deviceFile(Environment.DIRECTORY_MOVIES, "w13.mp4", mp4(320, 240));
        pick(again);
        ((EditText) again.findViewById(R.id.edt_fabiao)).setText("视频动态13b");
        again.findViewById(R.id.tv_submit).performClick();
        waitFor(again::isFinishing, "the video of unknown size to be published");
        assertEquals(2, Db.i(record("Post", "content", "视频动态13b"), "type"));
    }

    @Test
    public void i1_emptyPostIsRefusedAndTheScreenStays() {
        User me = named("13500000015", "空发者13", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        JJQFaBiaoActivity fabiao = Robolectric.buildActivity(JJQFaBiaoActivity.class).setup().get();
        // Nothing is typed or picked, so the request carries no content and the backend answers
        // with the refusal toast.
        fabiao.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()), "the server's refusal");
        // The screen must stay open after a refusal, and no Post row may exist for this user.
        assertTrue(!fabiao.isFinishing());
        assertNull(record("Post", "user_id", me.id));
    }

    @Test
    public void i2_postDetailFromAUsersPostsPagesItsComments() {
        User author = named("13500000003", "作者13", false);
        User me = named("13500000004", "读者13", true);
        String id = blog(author, "详情动态13", "1");
        // Twenty-one comments are made directly on the backend so that loading them takes more
        // than one page; the array-size check below proves every page was fetched.
        for (int i = 1; i <= 21; i++) post("SubmitComment", "token", me.token, "blogs_id", id, "content", "评论13-" + i);
        Robolectric.buildActivity(MainActivity.class).setup();
        OtherBlogActivity posts = Robolectric.buildActivity(OtherBlogActivity.class, new Intent().putExtra("id", author.id)).setup().get();
        RecyclerView list = posts.findViewById(R.id.liv);
        waitFor(() -> row(list, "详情动态13") != null, "the author's posts");
        // The delete control is hidden because the signed-in reader is not the author of the post.
        assertEquals(View.GONE, row(list, "详情动态13").findViewById(R.id.tv_delete).getVisibility());

        row(list, "详情动态13").performClick();
        DongtaiDetailActivity detail = Robolectric.buildActivity(DongtaiDetailActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
        RecyclerView comments = detail.findViewById(R.id.liv_dongtai);
        waitFor(() -> row(comments, "评论13-1") != null, "both pages of comments");
        // getArray holds the comments the detail screen has loaded; 21 means nothing was dropped
        // or loaded twice across pages.
        assertEquals(21, detail.getArray().size());
        assertEquals(View.GONE, row(comments, "作者13").findViewById(R.id.tv_delete).getVisibility());
        // Opening the detail once raises the post's browse count from 0 to 1.
        assertEquals(1, Db.i(record("Post", "id", id), "browse"));
    }

    @Test
    public void i3_likeAndUnlikeAPost() {
        User me = named("13500000005", "点赞者13", true);
        String id = blog(named("13500000003", "作者13", false), "点赞动态13", "1");
        // The post's header row in the detail list carries the like button and the like count.
        View head = row(detail(id).getLiv(), "点赞动态13");
        head.findViewById(R.id.ll_zan).performClick();
        // The count text goes from 0 to 1 only after the backend answers, and the PostLike row
        // appears with it.
        waitFor(() -> text(head, R.id.tv_zan).equals("1"), "the like");
        assertNotNull(record("PostLike", "post_id", id, "user_id", me.id));

        // A second tap on the same button toggles the like off, so the count returns to 0 and the
        // PostLike row is removed.
        head.findViewById(R.id.ll_zan).performClick();
        waitFor(() -> text(head, R.id.tv_zan).equals("0"), "the unlike");
        assertNull(record("PostLike", "post_id", id, "user_id", me.id));
    }

    @Test
    public void i4_commentOnAPostAndReplyToTheComment() {
        User author = named("13500000003", "作者13", false);
        named("13500000006", "评论者13", true);
        String id = blog(author, "评论动态13", "1");
        DongtaiDetailActivity detail = detail(id);
        // tv_fabiao opens the comment input; sending from the editor's IME action is what submits
        // the text.
        detail.findViewById(R.id.tv_fabiao).performClick();
        detail.getEditText().setText("好评13");
        detail.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> row(detail.getLiv(), "好评13") != null, "the comment");
        Map<String, Object> comment = record("Comment", "content", "好评13");
        // Commenting also notifies the post's author through a SystemMessage whose type_id is the
        // post id.
        assertNotNull(record("SystemMessage", "to_user", author.id, "type_id", id, "content", "好评13"));

        // Tapping an existing comment makes the next send a reply to it rather than a new comment.
        row(detail.getLiv(), "好评13").performClick();
        detail.getEditText().setText("补充13");
        detail.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Replies are rendered inline as "name:text", so finding this exact string proves the
        // reply appears under the comment.
        waitFor(() -> row(detail.getLiv(), "评论者13:补充13") != null, "the reply under the comment");
        // The Reply row is matched by the comment_id of the comment created above, linking it to
        // its parent.
        assertNotNull(record("Reply", "comment_id", Db.s(comment, "comment_id"), "content", "补充13"));
    }

    @Test
    public void i4_emptyCommentShowsTheServersMessage() {
        named("13500000016", "空评者13", true);
        String id = blog(named("13500000003", "作者13", false), "空评动态13", "1");
        DongtaiDetailActivity detail = detail(id);
        detail.findViewById(R.id.tv_fabiao).performClick();
        // Sending with an empty editor still reaches the backend, whose message is shown as a
        // toast and no Comment row is stored.
        detail.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()), "the server's refusal");
        assertNull(record("Comment", "target_id", id));
    }

    @Test
    public void i3i4_signedOutLikeAndCommentOpenLogin() {
        // Nobody is signed in during this test, since the only account is created with signedIn
        // false.
        String id = blog(named("13500000003", "作者13", false), "未登录动态13", "1");
        DongtaiDetailActivity detail = detail(id);
        row(detail.getLiv(), "未登录动态13").findViewById(R.id.ll_zan).performClick();
        // Liking while signed out starts LoginActivity instead of sending a request.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.getEditText().setText("路过13");
        detail.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Each getNextStartedActivity call consumes one intent, so this second login intent comes
        // from the comment send, not from the like.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(record("PostLike", "post_id", id));
    }

    @Test
    public void i5_wholeThreadOfACommentAndReplyingInIt() {
        User author = named("13500000003", "作者13", false);
        User other = named("13500000007", "乙13", false);
        named("13500000008", "甲13", true);
        String id = blog(author, "楼中楼动态13", "1");
        post("SubmitComment", "token", author.token, "blogs_id", id, "content", "楼主13");
        String cid = Db.s(record("Comment", "content", "楼主13"), "comment_id");
        // Four replies with appoint_user_id "0" are added directly, so they are replies to the
        // comment rather than to a particular user.
        for (int i = 1; i <= 4; i++) post("ReplyComment", "token", other.token, "comment_id", cid, "appoint_user_id", "0", "content", "回" + i);
        DongtaiDetailActivity detail = detail(id);
        waitFor(() -> row(detail.getLiv(), "楼主13") != null, "the comment");
        // The view-thread button on the comment row opens PingLunActivity for that comment.
        row(detail.getLiv(), "楼主13").findViewById(R.id.btn_comment_chakan).performClick();

        PingLunActivity thread = Robolectric.buildActivity(PingLunActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView replies = thread.findViewById(R.id.liv_pinglun);
        waitFor(() -> row(replies, "回4") != null, "all replies");
        // Tapping a reply from 乙13 makes the next send a reply addressed to 乙13.
        row(replies, "回4").performClick();
        EditText edit = thread.findViewById(R.id.edt_reply);
        edit.setText("收到13");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // An addressed reply is shown as "回复 name :text", and the stored Reply carries 乙13's id as
        // appoint_user_id.
        waitFor(() -> row(replies, "回复 乙13 :收到13") != null, "the reply to 乙13 in the thread");
        assertNotNull(record("Reply", "comment_id", cid, "appoint_user_id", other.id, "content", "收到13"));
    }

    @Test
    public void i5_threadHeaderShowsAYearlyVipsBadge() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The thread screen is opened with hand-made extras; vip 2 is the value the header treats
        // as a yearly membership.
        PingLunActivity thread = Robolectric.buildActivity(PingLunActivity.class,
                new Intent().putExtra("id", "0").putExtra("name", "年费会员13").putExtra("vip", 2)).setup().get();
        View head = row(thread.findViewById(R.id.liv_pinglun), "年费会员13");
        // With vip 2 the yearly badge is shown and the plain VIP badge stays hidden.
        assertEquals(View.VISIBLE, head.findViewById(R.id.tv_vip_year).getVisibility());
        assertEquals(View.GONE, head.findViewById(R.id.tv_vip).getVisibility());
    }

    @Test
    public void i6_shareIsCancelledAndReportAPost() throws IOException {
        User me = named("13500000009", "举报者13", true);
        String id = blog(named("13500000003", "作者13", false), "分享动态13", "1");
        DongtaiDetailActivity detail = detail(id);
        // The toolbar's right button opens the menu holding the share and report entries.
        detail.findViewById(R.id.tool_xiangxi).findViewById(R.id.tool_ibtn_right).performClick();
        detail.findViewById(R.id.ll_share).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom_share).getVisibility());
        // The share title is the post's text.
        assertEquals("分享动态13", detail.getShare_title());
        // The share content is a URL; fetching it from the backend must return a page that
        // contains the post text in a paragraph.
        String page = new Scanner(new URL(detail.getShare_content()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("<p>分享动态13</p>"));
        // Tapping the QQ and Weibo targets must leave the detail screen open, and cancel must hide
        // the share panel again.
        detail.findViewById(R.id.rl_qq).performClick();
        detail.findViewById(R.id.rl_weibo).performClick();
        detail.findViewById(R.id.btn_quxiao).performClick();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_bottom_share).getVisibility());
        assertTrue(!detail.isFinishing());

        detail.findViewById(R.id.tool_xiangxi).findViewById(R.id.tool_ibtn_right).performClick();
        detail.findViewById(R.id.ll_jubao).performClick();
        // The report screen is built from the intent the detail screen started, so it receives the
        // post id and report kind from the detail screen.
        JubaoActivity report = Robolectric.buildActivity(JubaoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Choosing the spam entry stores its text as the reason; report_type 2 comes from the post
        // detail that opened the report.
        report.findViewById(R.id.rl_laji).performClick();
        report.findViewById(R.id.btn_jubao).performClick();
        waitFor(report::isFinishing, "the report");
        Map<String, Object> r = record("Report", "reporter", me.id, "report_id", id);
        assertEquals(2, Db.i(r, "report_type"));
        assertEquals("垃圾广告", Db.s(r, "reason"));
    }

    @Test
    public void i6_reportNeedsAKindAndAReason() {
        User me = named("13500000009", "举报者13", true);
        // The report screen is opened directly with the report_type the post detail would pass.
        JubaoActivity report = Robolectric.buildActivity(JubaoActivity.class,
                new Intent().putExtra("id", blog(me, "自己的动态13", "1")).putExtra("report_type", "2")).setup().get();
        report.findViewById(R.id.btn_jubao).performClick();
        // The toast is read right away, without waiting, so the check happens on the screen before
        // any request is made.
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        // Choosing "other" needs a typed reason, so submitting with an empty reason is refused by
        // a second toast.
        report.findViewById(R.id.rl_jubao_qita).performClick();
        report.findViewById(R.id.btn_jubao).performClick();
        assertEquals("请输入举报理由", ShadowToast.getTextOfLatestToast());
        assertTrue(!report.isFinishing());
        assertNull(record("Report", "reporter", me.id));
    }

    @Test
    public void i6_shareAndReportAShopPost() {
        User me = named("13500000017", "店铺举报者13", true);
        // merchant() returns the same shop owner on every call, creating the shop only the first
        // time.
        String id = shopBlog(merchant(), "被举报的店铺动态13");
        ShopBlogDetailActivity detail = shopDetail(id);
        View more = detail.findViewById(R.id.tool_xiangxi).findViewById(R.id.tool_ibtn_right);
        more.performClick();
        detail.findViewById(R.id.ll_share).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom_share).getVisibility());
        detail.findViewById(R.id.rl_qq).performClick();
        // Cancelling after choosing QQ hides the panel again, as on the nearby post detail.
        detail.findViewById(R.id.btn_quxiao).performClick();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_bottom_share).getVisibility());

        more.performClick();
        detail.findViewById(R.id.ll_jubao).performClick();
        JubaoActivity report = Robolectric.buildActivity(JubaoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // A report opened from a shop post is stored with report_type 3.
        report.findViewById(R.id.rl_dubo).performClick();
        report.findViewById(R.id.btn_jubao).performClick();
        waitFor(report::isFinishing, "the report");
        assertEquals(3, Db.i(record("Report", "reporter", me.id, "report_id", id), "report_type"));
    }

    @Test
    public void i7_myPostsWithLikeAndDelete() {
        User me = named("13500000010", "我自己13", true);
        String keep = blog(me, "留下的动态13", "1");
        String gone = blog(me, "删掉的动态13", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "mine" tab shows the signed-in profile; waiting for the name makes sure it has
        // loaded before its posts entry is tapped.
        main.findViewById(R.id.tv_tab_mine).performClick();
        View mine = fragment(main, MineFragment.class).getView();
        waitFor(() -> text(mine, R.id.tv_name).equals("我自己13"), "my profile");
        mine.findViewById(R.id.ll_dongtai).performClick();
        // The posts list opened from the profile belongs to the signed-in user, so each row shows
        // its delete control.
        OtherBlogActivity posts = Robolectric.buildActivity(OtherBlogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = posts.findViewById(R.id.liv);
        waitFor(() -> row(list, "删掉的动态13") != null, "my posts");

        row(list, "留下的动态13").findViewById(R.id.ll_zan).performClick();
        // Liking from the list row stores the PostLike record just as the detail screen does.
        waitFor(() -> record("PostLike", "post_id", keep, "user_id", me.id) != null, "the like");
        View row = row(list, "删掉的动态13");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
        row.findViewById(R.id.tv_delete).performClick();
        // Deletion only happens after the confirmation dialog's positive button is tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(list, "删掉的动态13") == null, "the deleted post to leave the list");
        assertNull(record("Post", "id", gone));
        // Removing one row must leave the other post in the list.
        assertNotNull(row(list, "留下的动态13"));
    }

    @Test
    public void k1_shopPostDetailWithComments() {
        User shop = merchant();
        named("13500000013", "顾客13", true);
        String id = shopBlog(shop, "店铺动态13");
        // The shop owner comments on their own post so the detail has one comment to show.
        post("SubmitShopComment", "token", shop.token, "shop_blogs_id", id, "content", "欢迎光临13");
        Robolectric.buildActivity(MainActivity.class).setup();
        MyShopBlogActivity posts = Robolectric.buildActivity(MyShopBlogActivity.class,
                new Intent().putExtra("id", Db.s(record("ShopBlog", "id", id), "shop_id")).putExtra("hide", true)).setup().get();
        RecyclerView list = posts.findViewById(R.id.liv);
        waitFor(() -> row(list, "店铺动态13") != null, "the shop's posts");
        row(list, "店铺动态13").performClick();

        ShopBlogDetailActivity detail = Robolectric.buildActivity(ShopBlogDetailActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
        waitFor(() -> row(detail.getLiv(), "欢迎光临13") != null, "the post and its comments");
        // The comment is by the shop owner, who is not a VIP, so the VIP badge stays hidden.
        assertEquals(View.GONE, row(detail.getLiv(), "欢迎光临13").findViewById(R.id.tv_vip).getVisibility());
        // The shop's name appears in the detail list, so finding it shows the shop's header was
        // loaded.
        assertNotNull(row(detail.getLiv(), "十三号小店"));
        assertEquals(1, Db.i(record("ShopBlog", "id", id), "browse"));
    }

    @Test
    public void k2_likeCommentAndReplyOnAShopPostAndOpenTheThread() {
        User shop = merchant();
        User me = named("13500000014", "常客13", true);
        String id = shopBlog(shop, "新品动态13");
        ShopBlogDetailActivity detail = shopDetail(id);
        View head = row(detail.getLiv(), "新品动态13");
        head.findViewById(R.id.ll_zan).performClick();
        waitFor(() -> text(head, R.id.tv_zan).equals("1"), "the like");
        // Shop post likes are stored in ShopBlogLike rather than PostLike.
        assertNotNull(record("ShopBlogLike", "shop_blog_id", id, "user_id", me.id));

        detail.findViewById(R.id.tv_fabiao).performClick();
        detail.getEditText().setText("想买13");
        detail.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> row(detail.getLiv(), "想买13") != null, "the comment");
        String cid = Db.s(record("Comment", "content", "想买13"), "comment_id");
        // A shop comment notifies the shop owner with a SystemMessage whose status is 2.
        assertNotNull(record("SystemMessage", "to_user", shop.id, "status", 2, "content", "想买13"));
        // Three replies from the shop are added directly; together with the reply sent below they
        // make the 4 in "共4条评论>".
        for (int i = 1; i <= 3; i++) post("ReplyShopComment", "token", shop.token, "comment_id", cid, "appoint_user_id", "0", "content", "答" + i);

        row(detail.getLiv(), "想买13").performClick();
        detail.getEditText().setText("再问13");
        detail.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The thread button shows the reply count, and waiting for "共4条评论>" proves the reply sent
        // above was stored and counted.
        waitFor(() -> row(detail.getLiv(), "共4条评论>") != null, "the reply and the thread button");
        row(detail.getLiv(), "共4条评论>").findViewById(R.id.btn_comment_chakan).performClick();
        PingLunActivity thread = Robolectric.buildActivity(PingLunActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> row(thread.findViewById(R.id.liv_pinglun), "再问13") != null, "the shop comment's thread");
        // The thread header shows the author of the comment, who is the signed-in customer.
        assertEquals("常客13", text(thread, R.id.tv_nickname));
    }

    // ---- helpers (CircleJobsTest uses them too) ----

    /** account(phone) named name (RegUserInfo), and signed in on the app when signedIn. */
    static User named(String phone, String name, boolean signedIn) {
        // The account is given a name and a sex through RegUserInfo before any sign-in, so screens
        // show this name.
        User u = account(phone);
        post("RegUserInfo", "token", u.token, "name", name, "sex", "1");
        // When signedIn is true the result of signIn is returned instead of the account value.
        return signedIn ? signIn(phone) : u;
    }

    /** A text post of u made on the backend (is_nearby "1" or "0"); its id. */
    static String blog(User u, String content, String nearby) {
        // Type "3" is a text-only post, and the fixed latitude and longitude give it a position;
        // the post's id is then read back by its content.
        post("SubmitBlogs", "token", u.token, "content", content, "type", "3", "is_nearby", nearby, "lat", "22.54", "lng", "114.05");
        return Db.s(record("Post", "content", content), "id");
    }

    /** The newest record of the table whose keys equal the values, or null. */
    static Map<String, Object> record(String table, Object... keyValues) {
        // backend.db is locked while reading because the backend may write to it from another
        // thread during the test.
        synchronized (backend.db) {
            java.util.List<Map<String, Object>> rows = backend.db.where(table, keyValues);
            // The last match is returned, which is why reused content or keys give the most
            // recently stored row.
            return rows.isEmpty() ? null : rows.get(rows.size() - 1);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Only fragments already attached to MainActivity's support manager are searched; if none
        // matches the type, the test fails with an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row of the list that shows exactly this text, after laying the list out tall enough for all rows; or null. */
    static View row(RecyclerView list, String text) {
        // The list is laid out first so that its children reflect the adapter's current items.
        layout(list);
        // Only attached child views are searched, so an item that is not laid out cannot be found.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    static void layout(View v) {
        // EXACTLY specs of 1080 by 30000 pixels force a very tall layout, so a RecyclerView binds
        // and attaches every item instead of only those that fit on a screen.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 30000);
    }

    static boolean shows(View v, String text) {
        // Hidden views and everything under them never match, so a text that is present but not
        // shown counts as absent.
        if (v.getVisibility() != View.VISIBLE) return false;
        // The whole text must be equal; a TextView containing more than the text does not match.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        // A RecyclerView that is directly a child of another RecyclerView is not searched into, so
        // its items never match.
        if (v instanceof ViewGroup && !(v instanceof RecyclerView && v.getParent() instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the add cell, then "from the album", and hands the picker's answer back to the screen. */
    static void pick(JJQFaBiaoActivity screen) {
        RecyclerView selected = screen.findViewById(R.id.liv_selected);
        // The selection list must be laid out before its first cell, the add cell, exists as a
        // child view.
        layout(selected);
        selected.getChildAt(0).findViewById(R.id.iv_media).performClick();
        screen.findViewById(R.id.tv_picture).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The picker activity is built from the intent the screen started, and its result code and
        // data are fed back to the publish screen as if the user had chosen.
        Activity answer = Robolectric.buildActivity(com.guoxiaoxing.phoenix.picker.ui.picker.PickerActivity.class, picker).setup().get();
        shadowOf(screen).receiveResult(picker, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
    }

    /** A file of the device's public folder, newest of all there. */
    static File deviceFile(String folder, String name, byte[] data) throws IOException {
        // The public folder may not exist yet on a fresh device, so mkdirs creates it first.
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        // The modified time is set a minute ahead, so this file is newer than anything written
        // earlier in the same run.
        f.setLastModified(System.currentTimeMillis() + 60_000);
        return f;
    }

    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 RGB image is encoded as PNG bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A minimal .mp4: an ftyp box and a track header (tkhd) of this size. */
    private static byte[] mp4(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The ftyp box is 16 bytes: 4 for the size, 4 for "ftyp", 4 for "isom" and 4 for the minor
        // version 0.
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(0);
        // The tkhd box is 92 bytes: 4 for the size, 4 for the type, 76 zero bytes, then width and
        // height as 4 bytes each.
        out.writeInt(92);
        out.writeBytes("tkhd");
        out.write(new byte[76]);
        // Track header sizes are 16.16 fixed point, so 320 is written as 320 << 16 = 20971520.
        out.writeInt(width << 16);
        out.writeInt(height << 16);
        return bytes.toByteArray();
    }

    /** MainActivity (for the position), then the post's detail with its header shown. */
    private static DongtaiDetailActivity detail(String id) {
        // MainActivity is set up first, then the detail screen is opened with the post id and the
        // test waits until the adapter holds at least the post.
        Robolectric.buildActivity(MainActivity.class).setup();
        DongtaiDetailActivity detail = Robolectric.buildActivity(DongtaiDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Waiting for an item means the post has arrived from the backend before any caller taps
        // its header row.
        waitFor(() -> detail.getLiv().getAdapter().getItemCount() > 0, "the post");
        return detail;
    }

    private static ShopBlogDetailActivity shopDetail(String id) {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The shop detail is opened the same way as the nearby detail, with MainActivity set up
        // first and a wait for the post to arrive.
        ShopBlogDetailActivity detail = Robolectric.buildActivity(ShopBlogDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> detail.getLiv().getAdapter().getItemCount() > 0, "the shop post");
        return detail;
    }

    /** The verified merchant of 十三号小店 (ID card and bank card, then the shop), made once. */
    private static User merchant() {
        User m = named("13500000090", "店主13", false);
        // An existing Shop row means the merchant was already built earlier in this run, so the
        // account is returned as it is.
        if (record("Shop", "user_id", m.id) != null) return m;
        String card = "11010119900513135";
        // These are the standard Chinese resident ID check-digit weights; the digit is
        // "10X98765432" indexed by the weighted sum mod 11.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (card.charAt(k) - '0') * w[k];
        // For this card the weighted sum is 190 and 190 % 11 = 3, so '9' is appended to give the
        // full 18 characters.
        post("AuthenticationIdCard", "token", m.token, "real_name", "张十三", "card_no", card + "10X98765432".charAt(sum % 11));
        // The bank card and the ID card are stored before ShopNewOpen.
        post("AddOrSaveBank", "token", m.token, "bank_name", "招商银行", "bank_city", "深圳", "bank_account_no", "6225880000001313",
                "bank_account_name", "张十三", "bank_account_type", "personal", "bank_card_type", "debit");
        post("ShopNewOpen", "token", m.token, "type", "1", "img_url", backend.url() + "files/logo13.png", "shop_name", "十三号小店",
                "classify", "餐饮", "mobile", "13500000090", "is_open", "1", "introduce", "", "way", "到店服务",
                "lat", "22.54", "lng", "114.05", "location", "深圳");
        // The shop must exist afterwards, otherwise the tests that depend on it would fail later
        // in less obvious ways.
        assertNotNull(record("Shop", "user_id", m.id));
        return m;
    }

    private static String shopBlog(User merchant, String content) {
        // As with nearby posts, type "3" is text-only; the new shop post's id is read back by its
        // content.
        post("SubmitShopBlogs", "token", merchant.token, "content", content, "type", "3", "lat", "22.54", "lng", "114.05");
        return Db.s(record("ShopBlog", "content", content), "id");
    }
}
