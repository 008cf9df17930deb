/*
 * Robolectric tests that walk the app's group screens against the test backend: create, find,
 * join, open chat, settings, notice, members, admins, upgrade and ownership transfer. Each test
 * seeds accounts, friendships and groups through `post` calls, then builds each screen from the
 * intent the previous screen started, taps real views and waits with `waitFor` for the
 * asynchronous replies. Results are checked both on screen and in `backend.db` rows. Chat library
 * callbacks are turned into plain values by idling the main looper. The `forResult` and `giveBack`
 * helpers share the static `REQUEST_CODES` map, so a screen passed to `giveBack` must first have
 * been opened through `forResult`.
 */
package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanor.app.backend.Db;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Groups (jobs N1–N14): create, find, join, settings, notice, members, admins, upgrade, transfer. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends AppTest {

    /**
     * Full creation path. The signed-in user befriends two people so the picker lists them, picks
     * both, fills in logo, name, category and place, and expects the new group's chat to open.
     * Three member rows mean the owner plus the two picked friends.
     */
    @Test
    public void n1_createGroupWithFriendsOpensItsChat() throws Exception {
        User me = signIn("13700000001");
        User a = person("13700000002", "N1甲"), b = person("13700000003", "N1乙");
        befriend(me, a);
        befriend(me, b);
        MainActivity main = startMain(me);

        plusMenu(main, R.id.ll_chuangjian);
        SelectFriendsActivity select = next(main, SelectFriendsActivity.class);
        RecyclerView friends = select.findViewById(R.id.liv);
        // The friend list fills asynchronously, so the rows can only be clicked once the adapter
        // holds both friends.
        waitFor(() -> friends.getAdapter().getItemCount() >= 2, "the friends");
        rowNamed(friends, "N1甲").performClick();
        rowNamed(friends, "N1乙").performClick();
        // The confirm button counts the selected rows, so two clicks must read "(2)".
        assertEquals("完成(2)", text(select, R.id.tv_confirm));
        tap(select, R.id.tv_confirm);

        WanshanGroupActivity wanshan = next(select, WanshanGroupActivity.class);
        pickLogo(wanshan, R.id.img_head);
        tap(wanshan, R.id.ll_name);
        ((EditText) wanshan.findViewById(R.id.edt_content)).setText("N1读书会");
        tap(wanshan, R.id.tv_name_dialog);
        String type = pickCategory(wanshan, R.id.ll_type, 1);
        assertEquals(type, text(wanshan, R.id.tv_type));
        String place = pickPlace(wanshan, R.id.ll_location);
        assertEquals(place, text(wanshan, R.id.tv_location));
        // The logo upload is asynchronous and its URL lives only in the screen's `headStr` field,
        // so the test reads that field by reflection and taps next only after it is set.
        waitFor(() -> field(wanshan, "headStr") != null, "the logo upload");
        tap(wanshan, R.id.tv_next);

        // `peek` leaves the intent queued, so the `get` on the next line still receives it.
        waitFor(() -> shadowOf(wanshan).peekNextStartedActivity() != null, "the group chat");
        Intent chat = shadowOf(wanshan).getNextStartedActivity();
        Map<String, Object> g = backend.db.find("Group", "group_name", "N1读书会");
        String gid = Db.s(g, "group_id");
        assertEquals(gid, chat.getData().getQueryParameter("targetId"));
        assertEquals(me.id, Db.s(g, "owner"));
        assertTrue(Db.s(g, "logo").startsWith(backend.url() + "files/"));
        assertEquals(place, Db.s(g, "location"));
        // The group stores only a category id, so the category name is looked up through the
        // `GroupType` row.
        assertEquals(type, Db.s(backend.db.get("GroupType", Db.s(g, "classify_id")), "type_name"));
        assertEquals(3, backend.db.where("GroupMember", "group_id", gid).size());
        // Picked friends join with member type 3, the same type an admin falls back to in n13 and
        // a former owner gets in n14.
        assertEquals(3, Db.i(backend.db.find("GroupMember", "group_id", gid, "user_id", b.id), "type"));

        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals("N1读书会", text(conversation, R.id.txt_title));
        // Idling delivers the chat library's queued work, so the creation message is stored before
        // `lastText` reads it.
        shadowOf(getMainLooper()).idle();
        assertEquals("已创建群组,开始聊天吧", lastText(gid));
    }

    /**
     * With no friend picked, the picker still moves on and hands over an empty `user_list`.
     * Tapping next with no name must show the refusal toast and start nothing.
     */
    @Test
    public void n1_groupNeedsAName() {
        signIn("13700000004");
        SelectFriendsActivity select = Robolectric.buildActivity(SelectFriendsActivity.class).setup().get();
        tap(select, R.id.tv_confirm);
        WanshanGroupActivity wanshan = next(select, WanshanGroupActivity.class);
        assertEquals("", wanshan.getIntent().getStringExtra("user_list"));
        tap(wanshan, R.id.tv_next);
        waitFor(() -> "请填写群名称".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
        assertNull(shadowOf(wanshan).getNextStartedActivity());
    }

    /**
     * The category save is asynchronous, so `waitFor` keeps resolving the group's `classify_id`
     * through `GroupType` until the name matches the picked row.
     */
    @Test
    public void n2_pickGroupCategory() {
        User me = signIn("13700000011");
        String gid = group(me, "N2群");
        Activity manage = manage(settings(gid, "N2群"));
        String type = pickCategory(manage, R.id.ll_classify, 2);
        assertEquals(type, text(manage, R.id.tv_classify));
        waitFor(() -> type.equals(Db.s(backend.db.get("GroupType", Db.s(backend.db.get("Group", gid), "classify_id")),
                "type_name")), "the category saved");
    }

    /**
     * The searcher is not a member, so the profile offers to apply. The location comes from the
     * `GroupEditDetail` call made before the search. The count is 1 because `group` is called with
     * no members.
     */
    @Test
    public void n3_findGroupById() {
        User me = signIn("13700000021");
        User owner = account("13700000022");
        String gid = group(owner, "N3找群");
        post("GroupEditDetail", "token", owner.token, "group_id", gid, "type", "2", "location", "龙城广场", "lat", "22.7", "lng", "114.2");
        MainActivity main = startMain(me);

        plusMenu(main, R.id.ll_jiaru);
        TianjiaActivity tianjia = next(main, TianjiaActivity.class);
        // A group id that does not exist must give the not-found toast and open no screen.
        search(tianjia, "999999");
        waitFor(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()), "the not-found toast");
        assertNull(shadowOf(tianjia).getNextStartedActivity());

        search(tianjia, gid);
        waitFor(() -> shadowOf(tianjia).peekNextStartedActivity() != null, "the group's profile");
        QunZiliaoActivity profile = next(tianjia, QunZiliaoActivity.class);
        waitFor(() -> "N3找群".equals(text(profile, R.id.tv_name)), "the profile");
        assertEquals("群号:" + gid, text(profile, R.id.tv_qun_num));
        assertEquals("1", text(profile, R.id.tv_renshu));
        assertEquals("龙城广场", text(profile, R.id.tv_address));
        assertEquals("申请加群", text(profile, R.id.tv_bottom));
    }

    /**
     * The owner is a member, so the profile's button enters the chat. That chat intent is
     * implicit, so `resolve` maps it to the screen and the group id and title travel as query
     * parameters of its data URI.
     */
    @Test
    public void n4_memberEntersChatFromProfile() {
        User owner = signIn("13700000031");
        String gid = group(owner, "N4群");
        QunZiliaoActivity profile = profile(gid);
        waitFor(() -> "进入聊天".equals(text(profile, R.id.tv_bottom)), "the member's button");
        tap(profile, R.id.ll_add);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), resolve(chat));
        assertEquals(gid, chat.getData().getQueryParameter("targetId"));
        assertEquals("N4群", chat.getData().getQueryParameter("title"));
    }

    /**
     * A join request is stored as an `Apply` row of type 2 (`befriend` looks up friend requests as
     * type 1), holding the typed reason and status 0 while it is pending.
     */
    @Test
    public void n5_nonMemberAsksToJoinWithReason() {
        User owner = account("13700000041");
        User me = signIn("13700000042");
        String gid = group(owner, "N5群");
        QunZiliaoActivity profile = profile(gid);
        waitFor(() -> "N5群".equals(text(profile, R.id.tv_name)), "the profile");
        assertEquals("申请加群", text(profile, R.id.tv_bottom));
        tap(profile, R.id.ll_add);
        JiaqunYanzhenActivity apply = next(profile, JiaqunYanzhenActivity.class);
        ((EditText) apply.findViewById(R.id.edt_reason)).setText("我也爱读书");
        tap(apply, R.id.tv_send);
        waitFor(() -> "申请已发送，请等待群主或管理员审核".equals(ShadowToast.getTextOfLatestToast()), "the answer");
        Map<String, Object> a = backend.db.find("Apply", "type", 2, "from_user", me.id, "group_id", gid);
        assertEquals("我也爱读书", Db.s(a, "content"));
        assertEquals(0, Db.i(a, "status"));
    }

    /**
     * The group is made by another account with `me` as its only member. The "my groups" entry is
     * reached through the messages tab's friends sub-tab and the first row's `ll_xiaoxi2` view.
     */
    @Test
    public void n6_myGroupsOpenGroupChat() {
        User me = signIn("13700000051");
        String gid = group(account("13700000052"), "N6群", me);
        MainActivity main = startMain(me);
        View xiaoxi = messagesTab(main);
        xiaoxi.findViewById(R.id.rbtn_haoyou).performClick();
        row(xiaoxi.findViewById(R.id.liv_conversation_list), 0).findViewById(R.id.ll_xiaoxi2).performClick();
        MyGroupActivity groups = next(main, MyGroupActivity.class);
        RecyclerView list = groups.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() > 0, "my groups");
        rowNamed(list, "N6群").performClick();
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), resolve(chat));
        assertEquals(gid, chat.getData().getQueryParameter("targetId"));
        assertEquals("N6群", chat.getData().getQueryParameter("title"));
    }

    /**
     * `connect` comes first so the received message is stored locally and the pin and mute calls
     * reach a connected chat client.
     */
    @Test
    public void n7_groupSettingsGridPinMuteClearLogoInvite() {
        User me = signIn("13700000061");
        User a = person("13700000062", "N7甲");
        String gid = group(me, "N7群", a);
        connect(me);
        Message m = Message.obtain(gid, Conversation.ConversationType.GROUP, TextMessage.obtain("大家好"));
        m.setSenderUserId(a.id);
        RongIM.getInstance().receiveMessage(m);

        // Member slots fill the grid first. In this two-member group, slot 3 is the invite entry
        // tapped at the end of the test and slot 4 is shown, while slot 5 stays invisible. In n10,
        // slot 5 opens member removal for a three-member group.
        QunSettingActivity settings = settings(gid, "N7群");
        assertEquals("查看全部群成员(2)", text(settings, R.id.tv_quanbu));
        assertEquals("N7甲", text(settings, R.id.tv_name2));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_qun3).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_qun4).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.rl_qun5).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_user_bottom).getVisibility());

        // Pinning and muting are checked in the chat client itself rather than on screen; the
        // notification status comes back through `result`.
        tap(settings, R.id.sb_zhiding);
        tap(settings, R.id.sb_miandarao);
        assertTrue(conversation(gid).isTop());
        Conversation.ConversationNotificationStatus status = result(
                cb -> RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, gid, cb));
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, status);

        // Clearing asks for confirmation. After idling, the group chat has no latest message, so
        // `lastText` returns null.
        tap(settings, R.id.ll_clear);
        confirm();
        shadowOf(getMainLooper()).idle();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertNull(lastText(gid));

        // Tapping the logo opens the image viewer with the group's stored logo URL as the first
        // entry of `_url_list`.
        tap(settings, R.id.ll_head);
        Intent logo = shadowOf(settings).getNextStartedActivity();
        assertEquals(DatuActivity.class.getName(), logo.getComponent().getClassName());
        assertEquals(Db.s(backend.db.get("Group", gid), "logo"), logo.getStringArrayListExtra("_url_list").get(0));

        // The invite passes the group id as `valueId` with `shareType` 0 to the conversation
        // picker.
        tap(settings, R.id.img_qun3);
        Intent invite = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectConversationActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(gid, invite.getStringExtra("valueId"));
        assertEquals(0, invite.getIntExtra("shareType", -1));
    }

    /**
     * Nine accounts, with phones ...080 to ...088, plus the owner make ten members. The settings
     * are then viewed as the first of them, who is neither owner nor admin.
     */
    @Test
    public void n7_memberSeesEightMembersAndMayNotManageOrEditNotice() {
        User owner = account("13700000071");
        User[] others = new User[9];
        for (int i = 0; i < others.length; i++) others[i] = account("1370000008" + i);
        String gid = group(owner, "N7大群", others);
        signIn(others[0].phone);

        QunSettingActivity settings = settings(gid, "N7大群");
        // Slot 8 is shown while slots 9 and 0 are invisible, so a plain member sees eight member
        // slots and no invite or remove entry after them.
        assertEquals("查看全部群成员(10)", text(settings, R.id.tv_quanbu));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_qun8).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.rl_qun9).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.rl_qun0).getVisibility());
        assertEquals("退出群组", text(settings, R.id.tv_bottom));

        // The manage entry refuses a non-admin with a toast and starts nothing.
        tap(settings, R.id.ll_manage);
        assertEquals("只有管理员才可以进行操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // A member can open the notice screen, but saving is refused and the text box stays
        // hidden.
        EditActivity notice = forResult(settings, R.id.ll_notice, EditActivity.class);
        tap(notice, R.id.tv_baocun);
        assertEquals("管理员才能修改群公告", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, notice.findViewById(R.id.edt_notice).getVisibility());
    }

    /**
     * The owner taps save once before the text box is filled, since the box only then takes input;
     * the second tap saves and finishes the screen.
     */
    @Test
    public void n8_adminEditsGroupNotice() {
        User me = signIn("13700000091");
        String gid = group(me, "N8群");
        QunSettingActivity settings = settings(gid, "N8群");
        EditActivity notice = forResult(settings, R.id.ll_notice, EditActivity.class);
        tap(notice, R.id.tv_baocun);
        ((EditText) notice.findViewById(R.id.edt_notice)).setText("周六下午三点见");
        tap(notice, R.id.tv_baocun);
        waitFor(notice::isFinishing, "the notice saved");
        // The notice reaches the settings screen only through the activity result, so it is handed
        // back before the text is checked.
        giveBack(settings, notice);
        assertEquals("周六下午三点见", text(settings, R.id.tv_gonggao));
        Map<String, Object> g = backend.db.get("Group", gid);
        assertEquals("周六下午三点见", Db.s(g, "notice"));
        // Saving also stamps `notice_time`; only its being non-empty is checked.
        assertFalse(Db.s(g, "notice_time").isEmpty());
    }

    /**
     * All three members are listed. Tapping a row opens that user's profile with the user id
     * passed in the `id` extra.
     */
    @Test
    public void n9_allMembersOpenProfile() {
        User me = signIn("13700000101");
        User a = person("13700000102", "N9甲");
        String gid = group(me, "N9群", a, account("13700000103"));
        QunSettingActivity settings = settings(gid, "N9群");
        tap(settings, R.id.ll_quanbu);
        GroupMemberActivity members = next(settings, GroupMemberActivity.class);
        RecyclerView list = members.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 3, "the members");
        rowNamed(list, "N9甲").performClick();
        OtherCenterActivity profile = next(members, OtherCenterActivity.class);
        assertEquals(a.id, profile.getIntent().getStringExtra("id"));
    }

    /**
     * The removal list shows 2 of the 3 members, leaving out the owner doing the removing.
     * Confirming drops the row, shows the toast and deletes the `GroupMember` row.
     */
    @Test
    public void n10_removeMember() {
        User me = signIn("13700000111");
        User a = person("13700000112", "N10甲");
        String gid = group(me, "N10群", a, account("13700000113"));
        QunSettingActivity settings = settings(gid, "N10群");
        DeleteUserActivity delete = forResult(settings, R.id.img_qun5, DeleteUserActivity.class);
        RecyclerView list = delete.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 2, "the members");
        rowNamed(list, "N10甲").performClick();
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 1, "the row dropped");
        assertEquals("已移出群聊", ShadowToast.getTextOfLatestToast());
        assertNull(backend.db.find("GroupMember", "group_id", gid, "user_id", a.id));
    }

    /**
     * The owner makes both `me` and `other` admins, then the test signs in as `me`. The removal
     * list then holds a single row, the other admin, whose removal must be refused while its
     * member row stays.
     */
    @Test
    public void n10_adminMayNotRemoveAnotherAdmin() {
        User owner = account("13700000121");
        User me = account("13700000122"), other = person("13700000123", "N10管理");
        String gid = group(owner, "N10管理群", me, other);
        post("GroupSetAdmin", "token", owner.token, "group_id", gid, "user_id", me.id);
        post("GroupSetAdmin", "token", owner.token, "group_id", gid, "user_id", other.id);
        signIn(me.phone);
        QunSettingActivity settings = settings(gid, "N10管理群");
        DeleteUserActivity delete = forResult(settings, R.id.img_qun5, DeleteUserActivity.class);
        RecyclerView list = delete.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "the members");
        rowNamed(list, "N10管理").performClick();
        confirm();
        waitFor(() -> "不能移除管理员".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(backend.db.find("GroupMember", "group_id", gid, "user_id", other.id));
    }

    /**
     * Pinning first creates the local conversation, so its absence after leaving shows the app
     * deleted it. The owner's same bottom button dissolves the group, removing the group row and
     * every member row.
     */
    @Test
    public void n11_memberLeavesAndOwnerDissolves() {
        User owner = account("13700000131");
        User me = signIn("13700000132");
        String gid = group(owner, "N11群", me, account("13700000133"));
        connect(me);
        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.GROUP, gid, true, null);
        QunSettingActivity settings = settings(gid, "N11群");
        quit(settings);
        waitFor(settings::isFinishing, "leaving");
        assertEquals("已退出该群", ShadowToast.getTextOfLatestToast());
        assertNull(backend.db.find("GroupMember", "group_id", gid, "user_id", me.id));
        assertNull(conversation(gid));

        signIn(owner.phone);
        QunSettingActivity mine = settings(gid, "N11群");
        assertEquals("解散群组", text(mine, R.id.tv_bottom));
        quit(mine);
        waitFor(mine::isFinishing, "dissolving");
        assertNull(backend.db.get("Group", gid));
        assertTrue(backend.db.where("GroupMember", "group_id", gid).isEmpty());
    }

    /**
     * `startMain` connects the chat before the manage screen is used.
     */
    @Test
    public void n12_manageNameIntroPlaceAndLogo() throws Exception {
        User me = signIn("13700000141");
        String gid = group(me, "N12群");
        startMain(me);
        QunManageActivity manage = manage(settings(gid, "N12群"));
        // The waits below read this one map again and again, so they rely on `db.get` handing back
        // the stored row that later saves change in place.
        Map<String, Object> g = backend.db.get("Group", gid);

        // An empty name is refused with a toast before anything is saved; the second tap with text
        // saves.
        tap(manage, R.id.ll_name);
        tap(manage, R.id.tv_shuru_ok);
        assertEquals("请输入群名字", ShadowToast.getTextOfLatestToast());
        ((EditText) manage.findViewById(R.id.edt_content)).setText("N12新名");
        tap(manage, R.id.tv_shuru_ok);
        waitFor(() -> "N12新名".equals(Db.s(g, "group_name")), "the name saved");

        // The intro is saved only after its screen's result is handed back to the manage screen.
        BianjiGonggaoActivity intro = forResult(manage, R.id.ll_intro, BianjiGonggaoActivity.class);
        ((EditText) intro.findViewById(R.id.edt_intro)).setText("每周读一本书");
        tap(intro, R.id.tv_baocun);
        giveBack(manage, intro);
        waitFor(() -> "每周读一本书".equals(Db.s(g, "introduce")), "the intro saved");

        String place = pickPlace(manage, R.id.ll_loacation);
        waitFor(() -> place.equals(Db.s(g, "location")), "the place saved");
        // The place pick also saves coordinates; they are only checked against loose bounds around
        // the seeded 22.72/114.25.
        assertTrue(Db.d(g, "lat") > 22 && Db.d(g, "lng") > 114);

        pickLogo(manage, R.id.ll_head);
        waitFor(() -> Db.s(g, "logo").startsWith(backend.url() + "files/"), "the logo saved");
    }

    /**
     * The admin screen's controller is kept so that pause and resume can make it reload its count
     * after an admin is added elsewhere.
     */
    @Test
    public void n13_listRemoveAndAddAdmins() {
        User me = signIn("13700000151");
        User a = person("13700000152", "N13甲");
        String gid = group(me, "N13群", a, account("13700000153"));
        QunManageActivity manage = manage(settings(gid, "N13群"));
        tap(manage, R.id.ll_guanliyuan);
        ActivityController<QunguanliyuanActivity> screen =
                Robolectric.buildActivity(QunguanliyuanActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
        QunguanliyuanActivity admins = screen.get();
        waitFor(() -> "管理员（0/10）".equals(text(admins, R.id.tv_renshu)), "the admins");
        tap(admins, R.id.tv_add);
        AddGuanliyuanActivity add = next(admins, AddGuanliyuanActivity.class);
        RecyclerView candidates = add.findViewById(R.id.liv);
        // Of the three members, the two non-owners are candidates. Confirming one removes its row
        // and sets its member type to 2.
        waitFor(() -> candidates.getAdapter().getItemCount() == 2, "the members");
        rowNamed(candidates, "N13甲").performClick();
        confirm();
        waitFor(() -> candidates.getAdapter().getItemCount() == 1, "the row dropped");
        assertEquals(2, Db.i(backend.db.find("GroupMember", "group_id", gid, "user_id", a.id), "type"));

        screen.pause().resume();
        waitFor(() -> "管理员（1/10）".equals(text(admins, R.id.tv_renshu)), "the new admin");
        // Removal runs in edit mode: the first `tv_bianji` tap enters it, a row is selected, and
        // the second tap asks for confirmation. The member type returns to 3.
        tap(admins, R.id.tv_bianji);
        rowNamed(admins.findViewById(R.id.liv_guanliyuan), "N13甲").performClick();
        tap(admins, R.id.tv_bianji);
        confirm();
        waitFor(() -> "管理员（0/10）".equals(text(admins, R.id.tv_renshu)), "the admin removed");
        assertEquals(3, Db.i(backend.db.find("GroupMember", "group_id", gid, "user_id", a.id), "type"));
    }

    /**
     * Eleven members (phones ...170 to ...180, names N13员0 to N13员10) are added, and the first ten
     * are made admins through the backend. That fills the 10 admin places, so adding N13员10 must
     * be refused and its type stay 3.
     */
    @Test
    public void n13_adminQuotaFollowsGroupLevel() {
        User me = signIn("13700000161");
        User[] others = new User[11];
        for (int i = 0; i < others.length; i++) others[i] = person("137000001" + (70 + i), "N13员" + i);
        String gid = group(me, "N13满员群", others);
        for (int i = 0; i < 10; i++) post("GroupSetAdmin", "token", me.token, "group_id", gid, "user_id", others[i].id);
        // The candidate screen is built directly with the group id in the `id` extra, skipping the
        // settings path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGuanliyuanActivity.class).putExtra("id", gid);
        AddGuanliyuanActivity add = Robolectric.buildActivity(AddGuanliyuanActivity.class, intent).setup().get();
        RecyclerView candidates = add.findViewById(R.id.liv);
        // All 11 non-owner members are listed as candidates, including the ten who are already
        // admins.
        waitFor(() -> candidates.getAdapter().getItemCount() == 11, "the members");
        rowNamed(candidates, "N13员10").performClick();
        confirm();
        waitFor(() -> "管理员人数已达上限".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
        assertEquals(3, Db.i(backend.db.find("GroupMember", "group_id", gid, "user_id", others[10].id), "type"));
    }

    /**
     * The upgrade tap raises the group's `level` to 2 asynchronously. The manage screen stays open
     * and then starts the transfer. The only other member takes ownership, and the former owner
     * becomes type 3.
     */
    @Test
    public void n14_upgradeGroupAndHandItOver() {
        User me = signIn("13700000191");
        User a = person("13700000192", "N14甲");
        String gid = group(me, "N14群", a);
        QunManageActivity manage = manage(settings(gid, "N14群"));
        tap(manage, R.id.ll_update);
        UpdateGroupActivity update = next(manage, UpdateGroupActivity.class);
        assertEquals(View.VISIBLE, update.findViewById(R.id.rl_update1).getVisibility());
        tap(update, R.id.tv_update1);
        waitFor(() -> Db.i(backend.db.get("Group", gid), "level") == 2, "the upgrade");

        tap(manage, R.id.ll_trans);
        TransFriendActivity trans = next(manage, TransFriendActivity.class);
        RecyclerView list = trans.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "the members");
        rowNamed(list, "N14甲").performClick();
        confirm();
        waitFor(trans::isFinishing, "the transfer");
        assertEquals(a.id, Db.s(backend.db.get("Group", gid), "owner"));
        assertEquals(3, Db.i(backend.db.find("GroupMember", "group_id", gid, "user_id", me.id), "type"));
    }

    /**
     * As an admin rather than owner, both the upgrade and transfer entries must show the
     * owner-only toast and start no screen; the loop runs the same check for each entry.
     */
    @Test
    public void n14_adminMayNotUpgradeOrTransfer() {
        User owner = account("13700000201");
        User me = account("13700000202");
        String gid = group(owner, "N14管理群", me);
        post("GroupSetAdmin", "token", owner.token, "group_id", gid, "user_id", me.id);
        signIn(me.phone);
        QunManageActivity manage = manage(settings(gid, "N14管理群"));
        for (int id : new int[]{R.id.ll_update, R.id.ll_trans}) {
            tap(manage, id);
            assertEquals("只能群主修改", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(manage).getNextStartedActivity());
        }
    }

    // ---- helpers ----

    /** a asks b to be friends, b accepts (AddFriend + SuccessApplyFriend). */
    private static void befriend(User a, User b) {
        // The request leaves a pending `Apply` row (type 1, status 0) from `a` to `b`. It is
        // looked up by those fields so that `b` can accept it by its `apply_id`.
        post("AddFriend", "token", a.token, "add_user_id", b.id);
        Map<String, Object> apply = backend.db.find("Apply", "type", 1, "from_user", a.id, "to_user", b.id, "status", 0);
        post("SuccessApplyFriend", "token", b.token, "apply_id", Db.s(apply, "apply_id"));
    }

    /** An account with a nickname. */
    private static User person(String phone, String name) {
        // The nickname is what row lookups such as `rowNamed` match against in `tv_name`.
        User u = account(phone);
        post("RegUserInfo", "token", u.token, "name", name, "sex", "1");
        return u;
    }

    /** A group (category 1) made by owner through CreateGroup, with these members; its id. */
    private static String group(User owner, String name, User... members) {
        // Member ids are joined by commas with none before the first: members with ids 5 and 7
        // give "5,7", and no members give "".
        StringBuilder ids = new StringBuilder();
        for (User m : members) ids.append(ids.length() == 0 ? "" : ",").append(m.id);
        // The category id, coordinates and place are fixed; n12 relies on the coordinates when
        // checking the newly picked place.
        JsonObject r = post("CreateGroup", "token", owner.token, "group_name", name, "classify_id", "1",
                "introduce", "", "lat", "22.72", "lng", "114.25", "location", "龙城", "user_list", ids.toString());
        return r.get("group_id").getAsString();
    }

    /** Connects the chat as the user, as MainActivity does. */
    private static void connect(User me) {
        // The chat token comes from the backend. The callbacks do nothing, so success is checked
        // after idling through the current user id instead.
        String token = post("MyRongCloudToken", "token", me.token).get("rong_token").getAsString();
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        shadowOf(getMainLooper()).idle();
        assertEquals(me.id, RongIM.getInstance().getCurrentUserId());
    }

    /** The group chat opened as RongIM.startGroupChat opens it, then its header button: the group's settings. */
    private static QunSettingActivity settings(String gid, String name) {
        // `startGroupChat` starts its screen from the application context, so the intent is read
        // from the application's shadow rather than from an activity.
        RongIM.getInstance().startGroupChat(RuntimeEnvironment.getApplication(), gid, name);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        tap(conversation, R.id.tool_ibtn_right);
        QunSettingActivity settings = next(conversation, QunSettingActivity.class);
        // The settings screen loads asynchronously; the group id appearing in `tv_id` marks it as
        // ready.
        waitFor(() -> gid.equals(text(settings, R.id.tv_id)), "the group's settings");
        return settings;
    }

    /** Group settings → manage, its details loaded. */
    private static QunManageActivity manage(QunSettingActivity settings) {
        // Every caller uses an owner or admin, because a plain member's tap only shows a toast and
        // `next` would then fail.
        tap(settings, R.id.ll_manage);
        QunManageActivity manage = next(settings, QunManageActivity.class);
        waitFor(() -> manageLoaded(manage), "the group's details");
        return manage;
    }

    private static boolean manageLoaded(QunManageActivity manage) {
        // A non-empty category label is taken as the sign that the manage screen's details have
        // arrived.
        return !text(manage, R.id.tv_classify).isEmpty();
    }

    /** Taps the bottom button of the settings and confirms. */
    private static void quit(QunSettingActivity settings) {
        tap(settings, R.id.tv_bottom);
        confirm();
    }

    /**
     * The search runs from the keyboard's search action, as a user pressing search on the keyboard
     * would trigger it.
     */
    private static void search(TianjiaActivity tianjia, String what) {
        EditText edit = tianjia.findViewById(R.id.edt_content);
        edit.setText(what);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A group's profile, found by id as the "join group" screen finds it. */
    private static QunZiliaoActivity profile(String gid) {
        // The add screen is built directly with the `user` extra set to false, then the group id
        // is searched for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TianjiaActivity.class).putExtra("user", false);
        TianjiaActivity tianjia = Robolectric.buildActivity(TianjiaActivity.class, intent).setup().get();
        search(tianjia, gid);
        waitFor(() -> shadowOf(tianjia).peekNextStartedActivity() != null, "the group's profile");
        return next(tianjia, QunZiliaoActivity.class);
    }

    /** The screen an implicit intent opens. */
    private static String resolve(Intent intent) {
        // Throws a NullPointerException if no activity matches the intent.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** What a chat call hands its callback (delivered on the main looper). */
    private static <T> T result(Consumer<RongIMClient.ResultCallback<T>> call) {
        // Callbacks run on the main looper, so the list is only filled after the idle below. An
        // error fails the test, and a missing reply makes `get(0)` throw.
        List<T> got = new ArrayList<>();
        call.accept(new RongIMClient.ResultCallback<T>() {
            public void onSuccess(T t) {
                got.add(t);
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
                throw new AssertionError(errorCode);
            }
        });
        shadowOf(getMainLooper()).idle();
        return got.get(0);
    }

    /** The group chat's conversation, or null. */
    private static Conversation conversation(String gid) {
        return result(cb -> RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, gid, cb));
    }

    /** The text of the latest message of a group chat, or null. */
    private static String lastText(String gid) {
        // Only the single latest message is fetched. Its content is cast to `TextMessage`, so the
        // last message must be text.
        List<Message> latest = result(cb -> RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, gid, 1, cb));
        return latest.isEmpty() ? null : ((TextMessage) latest.get(0).getContent()).getContent();
    }

    /** The main screen, signed in, with the chat connected. */
    private static MainActivity startMain(User me) {
        // `MainActivity` connects the chat itself, so the test waits until the chat client reports
        // this user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> me.id.equals(RongIM.getInstance().getCurrentUserId()), "the chat connection");
        return main;
    }

    /** The messages tab's view, after a tap on the tab. */
    private static View messagesTab(MainActivity main) {
        // Idling lets the pager create the tab's fragment; its view sits at pager position 2.
        tap(main, R.id.tv_tab_xiaoxi);
        shadowOf(getMainLooper()).idle();
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter()).getItem(2).getView();
    }

    /** The messages tab's "+" menu, then one of its entries. */
    private static void plusMenu(MainActivity main, int entry) {
        View tab = messagesTab(main);
        // The entry must be visible after the "+" tap, so a menu that failed to open fails here
        // rather than through a hidden click.
        tab.findViewById(R.id.img_add).performClick();
        assertTrue(tab.findViewById(entry).isShown());
        tab.findViewById(entry).performClick();
    }

    /** Builds the screen started from `from`, checking its type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // `getNextStartedActivity` takes the intent off the queue, so each started screen is built
        // at most once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a view the user can see. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // `performClick` works even on hidden views, so visibility is asserted first and failures
        // name the view's resource id.
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
    }

    /** Confirms the dialog shown last (its "yes" sits on the negative button). */
    private static void confirm() {
        // The confirming button is read from the negative slot, as this app's dialogs lay out
        // their yes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The row view at an adapter position, after a layout pass. */
    private static View row(RecyclerView list, int position) {
        // A forced measure and layout 1080 wide and 20000 tall makes the holders exist without a
        // window. A position outside the laid-out rows has no holder and throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose tv_name shows name. */
    private static View rowNamed(RecyclerView list, String name) {
        // The first call lays the list out. Each row is then read again after layout, and the
        // first row whose name matches wins; no match fails the test.
        row(list, 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView tv = row(list, i).findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) return row(list, i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the view that opens a screen for a result; the opened screen, built from the app's intent. */
    private static <T extends Activity> T forResult(Activity from, int viewId, Class<T> type) {
        tap(from, viewId);
        // The request code is kept per opened screen in `REQUEST_CODES` so `giveBack` can answer
        // with the same code.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started by the tap", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, started.intent).setup().get();
        REQUEST_CODES.put(opened, started.requestCode);
        // Drains every other started intent so that a later `next` or `getNextStartedActivity` on
        // `from` does not pick up a stale one.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the start just handled, and the permission request of the opened screen
        }
        return opened;
    }

    /** The request code each screen opened by forResult was started with. */
    private static final Map<Activity, Integer> REQUEST_CODES = new IdentityHashMap<>();

    /** Hands the result of a finished screen back to the screen that opened it, under the app's request code. */
    private static void giveBack(Activity from, Activity opened) {
        // `remove` returns null for a screen not opened through `forResult`, and unboxing it would
        // throw.
        assertTrue(opened.isFinishing());
        // Idling afterwards runs whatever the result handler posted, such as uploads and screen
        // updates.
        shadowOf(from).callOnActivityResult(REQUEST_CODES.remove(opened), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** Puts a small image in the device's Pictures folder and picks it from the photo picker (storage allowed). */
    private static void pickLogo(Activity from, int viewId) throws IOException {
        // The picker lists images from the public Pictures folder, so a 16×16 PNG is written there
        // with storage granted. No tap is made inside the picker, so `giveBack`'s check relies on
        // the picker having finished with a result during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "logo.png"));
        Activity picker = forResult(from, viewId, com.foamtrace.photopicker.PhotoPickerActivity.class);
        giveBack(from, picker);
    }

    /** Picks the category at a position; its name. */
    private static String pickCategory(Activity from, int viewId, int position) {
        // The name is read before the click so it can be compared with what the calling screen
        // shows afterwards.
        XuanzeFenleiActivity fenlei = forResult(from, viewId, XuanzeFenleiActivity.class);
        RecyclerView list = fenlei.findViewById(R.id.liv_fenlei);
        waitFor(() -> list.getAdapter().getItemCount() > position, "the categories");
        String name = ((TextView) row(list, position).findViewById(R.id.tv_name)).getText().toString();
        row(list, position).performClick();
        giveBack(from, fenlei);
        return name;
    }

    /** Picks the first nearby place; its name. */
    private static String pickPlace(Activity from, int viewId) {
        // The place screen asks for fine location when it starts; the test answers by calling
        // `onRequestPermissionsResult` directly with a grant.
        FujinActivity fujin = forResult(from, viewId, FujinActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(fujin).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        fujin.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = fujin.findViewById(R.id.liv_fujin);
        waitFor(() -> list.getAdapter().getItemCount() > 0, "the places");
        String name = ((TextView) row(list, 0).findViewById(R.id.tv_fujin_title)).getText().toString();
        // The first nearby place is taken; its title from `tv_fujin_title` is returned for later
        // checks.
        row(list, 0).performClick();
        giveBack(from, fujin);
        return name;
    }

    /** A field of a screen that shows it nowhere (the uploaded logo's URL). */
    private static Object field(Object o, String name) {
        try {
            // `getDeclaredField` looks only at the object's own class, not its superclasses. Any
            // reflection failure becomes an `AssertionError`.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
