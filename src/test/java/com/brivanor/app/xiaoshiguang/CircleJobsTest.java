/*
 * Robolectric tests of the friends circle. Each test creates users through the backend, makes them
 * friends with pal, and opens a screen: the circle tab from circle, or an activity built from an
 * intent. It then clicks views inside list rows and checks both the rows shown and the records the
 * backend holds. Rows are found by the text they show, through row from PostsJobsTest, so each
 * test posts its own texts and uses its own phone numbers. Most steps first wait for a condition,
 * since lists and records change some time after the click that causes them.
 */
package com.brivanor.app.xiaoshiguang;

import static com.brivanor.app.xiaoshiguang.PostsJobsTest.blog;
import static com.brivanor.app.xiaoshiguang.PostsJobsTest.fragment;
import static com.brivanor.app.xiaoshiguang.PostsJobsTest.named;
import static com.brivanor.app.xiaoshiguang.PostsJobsTest.record;
import static com.brivanor.app.xiaoshiguang.PostsJobsTest.row;
import static com.brivanor.app.xiaoshiguang.PostsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanor.app.backend.Db;
import com.brivanor.app.xiaoshiguang.fragment.JJQFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The friends circle (jobs J1–J4): the feed, its notifications, an item's detail and one person's circle. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest extends AppTest {

    @Test
    public void j1_likeUnlikeAndCommentInTheCircleFeed() {
        User me = named("13500000021", "圈主13", true);
        User pal = pal(me, "13500000022", "圈友13");
        // The post id returned here is what the record lookups below match against post_id and
        // article_id.
        String id = blog(pal, "圈友的动态13", "0");
        View circle = circle().getView();
        RecyclerView feed = circle.findViewById(R.id.liv_jjq);
        // The feed fills after the tab opens, so clicks wait until the post's row exists; row
        // gives null until then.
        waitFor(() -> row(feed, "圈友的动态13") != null, "the friend's post in my circle");

        // The like button is reached through the row's operation button, so that click comes
        // first.
        row(feed, "圈友的动态13").findViewById(R.id.img_caozuo).performClick();
        row(feed, "圈友的动态13").findViewById(R.id.ll_zan).performClick();
        // Liking adds a separate row, the liker line, reading "♡ " followed by my name; its
        // presence shows the like went through.
        waitFor(() -> row(feed, "♡ 圈主13") != null, "my like on the post");
        // While the post is liked, the like button reads 取消; the refused-like test checks that it
        // stays 赞.
        assertEquals("取消", text(row(feed, "圈友的动态13"), R.id.tv_zan));
        // Each liker's name in the liker line is a ClickableSpan, and the first span must cover
        // exactly my name.
        Spanned likers = (Spanned) ((TextView) row(feed, "♡ 圈主13").findViewById(R.id.tv_zan_list)).getText();
        ClickableSpan liker = likers.getSpans(0, likers.length(), ClickableSpan.class)[0];
        assertEquals("圈主13", likers.subSequence(likers.getSpanStart(liker), likers.getSpanEnd(liker)).toString());
        // A like also leaves an ArticleMessage for the post's author, with me as actor and type 2.
        assertNotNull(record("ArticleMessage", "to_user", pal.id, "actor", me.id, "type", 2, "article_id", id));

        // A second click on the same button, with no operation-button click before it, takes the
        // like back.
        row(feed, "圈友的动态13").findViewById(R.id.ll_zan).performClick();
        waitFor(() -> row(feed, "♡ 圈主13") == null, "the unlike");
        // After the unlike, no PostLike record remains for me and this post.
        assertNull(record("PostLike", "post_id", id, "user_id", me.id));

        // The comment input bar belongs to the circle's own view, not the row, and the row's
        // comment button shows it.
        row(feed, "圈友的动态13").findViewById(R.id.ll_comment).performClick();
        assertEquals(View.VISIBLE, circle.findViewById(R.id.ll_pinglun).getVisibility());
        ((EditText) circle.findViewById(R.id.edt_reply)).setText("写得好13");
        circle.findViewById(R.id.tv_send).performClick();
        // A comment row shows the author's name and the text joined by a colon, here 圈主13:写得好13.
        waitFor(() -> row(feed, "圈主13:写得好13") != null, "my comment under the post");
        // appoint_user_id "0" marks a comment on the post itself; a reply carries the replied-to
        // user's id, as in the detail test.
        assertNotNull(record("ArticleComment", "article_id", id, "user_id", me.id, "appoint_user_id", "0"));
    }

    @Test
    public void j1_aLikeTheServerRefusesLeavesThePostUnliked() {
        User me = named("13500000041", "圈主14", true);
        User pal = pal(me, "13500000042", "圈友14");
        String id = blog(pal, "圈友的动态14", "0");
        RecyclerView feed = circle().getView().findViewById(R.id.liv_jjq);
        waitFor(() -> row(feed, "圈友的动态14") != null, "the friend's post in my circle");
        // the friend ends the friendship while my circle still shows the post
        post("DeleteFriends", "token", pal.token, "user_id", me.id);

        row(feed, "圈友的动态14").findViewById(R.id.img_caozuo).performClick();
        row(feed, "圈友的动态14").findViewById(R.id.ll_zan).performClick();
        // Nothing on screen changes when the like is refused, so the test waits one second past
        // now instead; with now at t ms, it goes on once the clock passes t + 1000.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered, "the refusal");
        // The label stays 赞 and no PostLike exists, so a refused like changes neither the screen
        // nor the data.
        assertEquals("赞", text(row(feed, "圈友的动态14"), R.id.tv_zan));
        assertNull(record("PostLike", "post_id", id, "user_id", me.id));
    }

    @Test
    public void j1_deleteMyOwnOpenAFriendAndViewImages() {
        User me = named("13500000023", "删除者13", true);
        User pal = pal(me, "13500000024", "相册友13");
        // The image is a file on the test backend, and its full URL is what the image viewer must
        // receive.
        String image = backend.url() + "files/photo13.png";
        // The image post is sent with type "1" and img_url, as image posts are elsewhere in these
        // tests, and with is_nearby "0".
        post("SubmitBlogs", "token", pal.token, "content", "有图的动态13", "type", "1", "img_url", image, "is_nearby", "0",
                "lat", "22.54", "lng", "114.05");
        String mine = blog(me, "我要删的动态13", "0");
        JJQFragment circle = circle();
        MainActivity main = (MainActivity) circle.getActivity();
        RecyclerView feed = circle.getView().findViewById(R.id.liv_jjq);
        waitFor(() -> row(feed, "有图的动态13") != null && row(feed, "我要删的动态13") != null, "the circle");
        // On a friend's post the delete button is INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, row(feed, "有图的动态13").findViewById(R.id.tv_delete).getVisibility());

        // Tapping the first image starts DatuActivity with the image URLs as a list under
        // "_url_list".
        row(feed, "有图的动态13").findViewById(R.id.img_quan1).performClick();
        // getNextStartedActivity takes this intent off the queue, so the next call returns the
        // profile's intent.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(DatuActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image, ((ArrayList<?>) viewer.getSerializableExtra("_url_list")).get(0));
        row(feed, "有图的动态13").findViewById(R.id.img_head).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendInfo2Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals(pal.id, profile.getStringExtra("id"));

        // Deleting from the circle feed needs no confirmation here, unlike the detail and
        // own-circle screens below, which confirm through a dialog.
        row(feed, "我要删的动态13").findViewById(R.id.tv_delete).performClick();
        waitFor(() -> row(feed, "我要删的动态13") == null, "my post to leave the circle");
        assertNull(record("Post", "id", mine));
    }

    @Test
    public void j2_circleNotificationsOpenTheItem() {
        User me = named("13500000025", "被赞者13", true);
        User pal = pal(me, "13500000026", "点评友13");
        String id = blog(me, "被点评的动态13", "0");
        // The friend's like and comment each give me a notice.
        post("ArticleZan", "token", pal.token, "article_id", id);
        post("SubmitCommentFriend", "token", pal.token, "article_id", id, "content", "真不错13", "appoint_user_id", "0");
        JJQFragment circle = circle();
        MainActivity main = (MainActivity) circle.getActivity();
        // The circle toolbar's left button starts the notices screen, which is then built from
        // that started intent.
        circle.getView().findViewById(R.id.tool_jjq).findViewById(R.id.tool_ibtn_left).performClick();

        JJQXiaoxiActivity notices = Robolectric.buildActivity(JJQXiaoxiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = notices.findViewById(R.id.liv_jjqxx);
        waitFor(() -> row(list, "真不错13") != null, "the comment notice");
        assertNotNull(row(list, "赞了你"));
        // Showing the notices marks the comment notice read (read = 1) on the server.
        assertEquals(1, Db.i(record("ArticleMessage", "to_user", me.id, "content", "真不错13"), "read"));
        // Tapping a notice opens the detail screen of its post, passing the post id as "id".
        row(list, "真不错13").performClick();
        Intent item = shadowOf(notices).getNextStartedActivity();
        assertEquals(JJQDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(id, item.getStringExtra("id"));
    }

    @Test
    public void j3_itemDetailLikeCommentReplyLikersAndDelete() {
        User me = named("13500000027", "详情主13", true);
        User pal = pal(me, "13500000028", "详情友13");
        String id = blog(me, "详情里的动态13", "0");
        post("SubmitCommentFriend", "token", pal.token, "article_id", id, "content", "沙发13", "appoint_user_id", "0");
        // A main screen is set up first; the detail screen is then built on its own from an intent
        // carrying the post id.
        Robolectric.buildActivity(MainActivity.class).setup();
        JJQDetailActivity detail = Robolectric.buildActivity(JJQDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        // The detail list holds the post row first and its comment rows after it.
        RecyclerView list = detail.getLiv();
        waitFor(() -> row(list, "沙发13") != null, "the item and its comments");

        row(list, "详情里的动态13").findViewById(R.id.ll_zan).performClick();
        waitFor(() -> "取消".equals(text(row(list, "详情里的动态13"), R.id.tv_zan)), "my like");
        // After my like, the detail screen's likers adapter holds exactly one entry.
        assertEquals(1, detail.getAdapter_zan().getData().size());
        assertNotNull(record("PostLike", "post_id", id, "user_id", me.id));

        EditText edit = detail.findViewById(R.id.view_edittext);
        edit.setText("谢谢13");
        // Comments are sent through the keyboard's send action on the input.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> row(list, "谢谢13") != null, "my comment");
        // Tapping a comment turns the next send into a reply to its author, as the hint 回复详情友13:
        // shows.
        row(list, "沙发13").performClick();
        assertEquals("回复详情友13:", edit.getHint().toString());
        edit.setText("再谢13");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A reply row reads " 回复 " with its leading space, then the replied-to name, a colon and
        // the text.
        waitFor(() -> row(list, " 回复 详情友13:再谢13") != null, "my reply to the friend");
        assertNotNull(record("ArticleComment", "article_id", id, "appoint_user_id", pal.id, "content", "再谢13"));

        row(list, "详情里的动态13").findViewById(R.id.tv_delete).performClick();
        // The delete dialog is confirmed with its negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> record("Post", "id", id) == null, "the item to be deleted");
        // After the delete, the detail screen closes itself.
        waitFor(detail::isFinishing, "the deleted item's page to close");
    }

    @Test
    public void j4_aFriendsCircleWithComments() {
        User me = named("13500000029", "访客13", true);
        User pal = pal(me, "13500000030", "主页友13");
        blog(pal, "主页友的动态13", "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        FriendInfo2Activity profile = Robolectric.buildActivity(FriendInfo2Activity.class, new Intent().putExtra("id", pal.id)).setup().get();
        // On the friend's profile, ll_img starts the friend's own circle; the album screen is
        // built from that intent.
        profile.findViewById(R.id.ll_img).performClick();
        UserJJQActivity album = Robolectric.buildActivity(UserJJQActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = album.findViewById(R.id.liv);
        waitFor(() -> row(list, "主页友的动态13") != null, "the friend's circle");

        row(list, "主页友的动态13").findViewById(R.id.ll_comment).performClick();
        EditText edit = album.findViewById(R.id.edt_reply);
        edit.setText("来过13");
        // Here the comment is sent by the keyboard's send action on edt_reply.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> row(list, "访客13:来过13") != null, "my comment in the friend's circle");
        assertNotNull(record("ArticleComment", "user_id", me.id, "content", "来过13"));

        row(list, "主页友的动态13").findViewById(R.id.ll_zan).performClick();
        // Like and unlike are checked only against the server's PostLike records, and each is
        // waited for in turn.
        waitFor(() -> record("PostLike", "user_id", me.id) != null, "my like kept by the server");
        row(list, "主页友的动态13").findViewById(R.id.ll_zan).performClick();
        waitFor(() -> record("PostLike", "user_id", me.id) == null, "my unlike kept by the server");
        String mine = blog(me, "我的动态13", "0");
        // My own circle is built straight from an intent carrying my id, with no profile in
        // between.
        RecyclerView own = Robolectric.buildActivity(UserJJQActivity.class, new Intent().putExtra("id", me.id)).setup().get().findViewById(R.id.liv);
        waitFor(() -> row(own, "我的动态13") != null, "my own circle");
        row(own, "我的动态13").findViewById(R.id.tv_delete).performClick();
        // As on the detail screen, the negative button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> record("Post", "id", mine) == null, "my post deleted on the server");
    }

    @Test
    public void j4_aStrangersCircleIsRefused() {
        // The visitor is made with true, as me is in every other test, and the stranger with false
        // and no friendship; opening the stranger's circle must end in the toast 你们还不是好友.
        named("13500000031", "陌生访客13", true);
        User stranger = named("13500000032", "陌生人13", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(UserJJQActivity.class, new Intent().putExtra("id", stranger.id)).setup();
        waitFor(() -> "你们还不是好友".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
    }

    /** A friend of me (AddFriend + SuccessApplyFriend), named name. */
    private static User pal(User me, String phone, String name) {
        // pal is made with false, and the friendship comes only from the two backend calls below.
        User pal = named(phone, name, false);
        // AddFriend leaves an Apply row of type 1 from me to pal, so the lookup of its apply_id
        // must follow this call.
        post("AddFriend", "token", me.token, "add_user_id", pal.id);
        String apply = Db.s(record("Apply", "type", 1, "from_user", me.id, "to_user", pal.id), "apply_id");
        // The friend accepts with their own token, which completes the friendship on the server.
        post("SuccessApplyFriend", "token", pal.token, "apply_id", apply);
        return pal;
    }

    /** The circle tab of a new MainActivity, opened. */
    private static JJQFragment circle() {
        // Each call builds a new MainActivity, so every test that uses it starts from a freshly
        // loaded circle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_jjq).performClick();
        return fragment(main, JJQFragment.class);
    }
}
