/*
 * Robolectric tests of friends, user pages and chat. Each test seeds users, friendships, groups or
 * notices through backend posts or db inserts, signs one user in, drives activities by clicking,
 * and checks screens, started intents and backend records. Chat goes through the RongIM client:
 * messages are injected with receiveMessage, and the conversation list, whose view is a ListView,
 * is read row by row through its adapter. next takes the application's next started intent and
 * checks its target class, and open builds that activity from the intent, so each click that
 * starts a screen is followed by one next or open in order. Local helpers find views by type or
 * text, lay out RecyclerView rows, and turn a RongIM callback into a value.
 */
package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static com.brivanor.app.backend.Db.s;
import static io.rong.imlib.model.Conversation.ConversationType.GROUP;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static io.rong.imlib.model.Conversation.ConversationType.SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanor.app.backend.Db;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.rongcloud.contactcard.message.ContactMessage;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Friends, people and chat (jobs L1–L7, M1–M8 and A4's friend-request badge), users with phones 1360000xxxx.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatJobsTest extends AppTest {

    @Test
    public void l1_friendListShowsMyFriends() {
        User me = person("13600000011", "李雷");
        User friend = person("13600000012", "韩梅梅");
        // The friendship is set up on the server before signing in.
        befriend(me, friend);
        signIn(me.phone);
        MainActivity main = main();
        RecyclerView list = main.findViewById(R.id.liv_conversation_list);
        // Row 0 is the list header, so two items mean one friend.
        waitFor(() -> list.getAdapter().getItemCount() == 2, "the friend list under its header");

        // The friends tab must bring the list to x 0 and give it a height, so that it is actually
        // shown.
        main.findViewById(R.id.rbtn_haoyou).performClick();
        assertEquals(0f, list.getX(), 0f);
        assertTrue("the friend list drawn", list.getHeight() > 0);
        View row = row(list, 1);
        assertEquals("韩梅梅", text(row, R.id.tv_name));
        row.performClick();
        // open checks that the started activity is FriendInfo2Activity and builds it from that
        // intent.
        FriendInfo2Activity info = open(FriendInfo2Activity.class);
        assertEquals(friend.id, info.getIntent().getStringExtra("id"));
    }

    @Test
    public void l2_friendProfileSetsRemarkOpensChatAndDeletes() {
        User me = person("13600000021", "张三");
        User friend = person("13600000022", "李四");
        befriend(me, friend);
        signIn(me.phone);
        MainActivity main = main();
        RecyclerView list = main.findViewById(R.id.liv_conversation_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2, "the friend list");
        row(list, 1).performClick();
        FriendInfo2Activity info = open(FriendInfo2Activity.class);
        waitFor(() -> text(info, R.id.tv_name).equals("李四"), "the profile");

        // The remark is set through the right toolbar button, tv_beizhu, the text box and
        // tv_queren, in that order.
        info.findViewById(R.id.tool_ibtn_right).performClick();
        info.findViewById(R.id.tv_beizhu).performClick();
        ((EditText) info.findViewById(R.id.edt_content)).setText("老李");
        info.findViewById(R.id.tv_queren).performClick();
        waitFor(() -> text(info, R.id.tv_name).equals("老李"), "the remark shown");
        // The remark is stored on my side of the Friendship and also put into RongIM's user info
        // cache.
        assertEquals("老李", s(backend.db.find("Friendship", "user_id", me.id, "friend_id", friend.id), "remark_name"));
        assertEquals("老李", RongUserInfoManager.getInstance().getUserInfo(friend.id).getName());

        info.findViewById(R.id.ll_addfriend).performClick();
        ConversationActivity chat = open(ConversationActivity.class);
        assertEquals(friend.id, chat.getIntent().getData().getQueryParameter("targetId"));
        // The chat's title shows the remark rather than the friend's name.
        assertEquals("老李", text(chat, R.id.txt_title));
        info.findViewById(R.id.ll_img).performClick();
        // Each next call takes the next started intent in order: the friend's circle, then the
        // head image viewer at position 0.
        assertEquals(friend.id, next(UserJJQActivity.class).getStringExtra("id"));
        info.findViewById(R.id.img_head).performClick();
        assertEquals(0, next(DatuActivity.class).getIntExtra("position", -1));

        // A received message gives me a private conversation with the friend, so its removal on
        // delete can be checked.
        RongIM.getInstance().receiveMessage(Message.obtain(friend.id, PRIVATE, TextMessage.obtain("在吗")));
        info.findViewById(R.id.tv_shanchu).performClick();
        waitFor(info::isFinishing, "the profile to close");
        // Deleting removes the Friendship in both directions.
        assertNull(backend.db.find("Friendship", "user_id", me.id, "friend_id", friend.id));
        assertNull(backend.db.find("Friendship", "user_id", friend.id, "friend_id", me.id));
        // answer waits for RongIM's callback; a null conversation means the chat was removed too.
        assertNull(this.<Conversation>answer(r -> RongIM.getInstance().getConversation(PRIVATE, friend.id, r)));
        // The profile's result is handed to the main screen by hand, after which the list holds
        // only its header.
        shadowOf(main).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void l2_friendCardSetsRemarkAndDeletesTheFriend() {
        User me = person("13600000023", "王老板");
        User friend = person("13600000024", "周七");
        befriend(me, friend);
        signIn(me.phone);
        FriendInfoActivity card = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class).putExtra("id", friend.id)).setup().get();
        waitFor(() -> text(card, R.id.tv_name).equals("周七"), "the friend's card");

        card.findViewById(R.id.ll_beizhu).performClick();
        ((EditText) card.findViewById(R.id.edt_content)).setText("小周");
        // On this card the remark is confirmed with tv_queding_2.
        card.findViewById(R.id.tv_queding_2).performClick();
        waitFor(() -> text(card, R.id.tv_name).equals("小周"), "the remark shown");
        // Once a remark is set, the sign line shows the real nickname as 昵称:周七.
        assertEquals("昵称:周七", text(card, R.id.tv_sign));
        // Delete is reached through the right toolbar button, then tv_shanchu.
        card.findViewById(R.id.tool_ibtn_right).performClick();
        card.findViewById(R.id.tv_shanchu).performClick();
        waitFor(card::isFinishing, "the card to close");
        assertNull(backend.db.find("Friendship", "user_id", me.id, "friend_id", friend.id));
    }

    @Test
    public void l3_searchMyFriendsOpensTheOneFound() {
        User me = person("13600000031", "小明");
        User zhao = person("13600000032", "赵六");
        User wang = person("13600000033", "王五");
        befriend(me, zhao);
        befriend(me, wang);
        signIn(me.phone);
        MainActivity main = main();
        RecyclerView friends = main.findViewById(R.id.liv_conversation_list);
        // Friend search starts from rl_search2 in the list header.
        row(friends, 0).findViewById(R.id.rl_search2).performClick();
        SelecteFriendActivity search = open(SelecteFriendActivity.class);
        RecyclerView list = search.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 2, "my friends");

        search.findViewById(R.id.rl_search).performClick();
        ((EditText) search.findViewById(R.id.edt_content)).setText("王");
        // Typing filters at once, with no wait: only 王五 contains 王.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("王五", text(row(list, 0), R.id.tv_name));
        row(list, 0).performClick();
        FriendInfoActivity info = open(FriendInfoActivity.class);
        waitFor(() -> text(info, R.id.tv_name).equals("王五"), "the friend's card");
        // The card shows 时光号: followed by the user id.
        assertEquals("时光号:" + wang.id, text(info, R.id.tv_id));
        info.findViewById(R.id.tv_faxiaoxi).performClick();
        assertEquals(wang.id, next(ConversationActivity.class).getData().getQueryParameter("targetId"));
        info.findViewById(R.id.ll_album).performClick();
        assertEquals(wang.id, next(UserJJQActivity.class).getStringExtra("id"));
    }

    @Test
    public void l4_addFriendByUserIdOpensTheirPage() {
        signIn(person("13600000041", "阿甲").phone);
        User other = person("13600000042", "阿乙");
        MainActivity main = main();
        main.findViewById(R.id.img_add).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_add).getVisibility());
        main.findViewById(R.id.ll_tianjia).performClick();
        TianjiaActivity add = open(TianjiaActivity.class);
        EditText id = add.findViewById(R.id.edt_content);

        id.setText("99999999");
        id.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An id with no user gives the toast 用户不存在.
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), "the unknown id refused");
        id.setText(other.id);
        id.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // peek leaves the intent queued, so open can still take it.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, "the user found");
        OtherCenterActivity page = open(OtherCenterActivity.class);
        waitFor(() -> text(page, R.id.tv_name).equals("阿乙"), "their page");
    }

    @Test
    public void l5_scanQrCodeOpensThatUsersPage() throws Exception {
        signIn(person("13600000051", "扫码人").phone);
        User other = person("13600000052", "被扫人");
        MainActivity main = main();
        main.findViewById(R.id.img_add).performClick();
        main.findViewById(R.id.ll_saoyisao).performClick();
        ScanActivity scan = open(ScanActivity.class);

        // The camera is a device: the code a user shows (C3's "xsg/<id>") is read from its image with zxing
        // and handed to the view's delegate, as the view does with what it reads from a camera frame.
        Bitmap code = QRCodeEncoder.syncEncodeQRCode("xsg/" + other.id, BGAQRCodeUtil.dp2px(scan, 150f));
        // The encoded bitmap's pixels are copied into an int array and decoded back with zxing's
        // QRCodeReader, which gives xsg/ plus the id.
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // The view's delegate is private, so it is read by reflection from the zxing_view.
        Field delegate = QRCodeView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        ((QRCodeView.Delegate) delegate.get(scan.findViewById(R.id.zxing_view))).onScanQRCodeSuccess(read);

        // A successful scan finishes the scan screen and starts the scanned user's page.
        assertTrue(scan.isFinishing());
        OtherCenterActivity page = open(OtherCenterActivity.class);
        waitFor(() -> text(page, R.id.tv_name).equals("被扫人"), "the scanned user's page");
    }

    @Test
    public void l6_otherUsersPageAddsFriendThenSendsMessage() {
        User me = person("13600000061", "主人");
        User other = person("13600000062", "客人");
        signIn(me.phone);
        OtherCenterActivity page = otherCenter(other.id);
        page.findViewById(R.id.ll_addfriend).performClick();
        // For a non-friend the button sends a request, leaving a pending Apply (status 0) and
        // starting no screen.
        waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()), "the request sent");
        assertNotNull(backend.db.find("Apply", "type", 1, "from_user", me.id, "to_user", other.id, "status", 0));
        assertNull(shadowOf(page).getNextStartedActivity());

        post("SuccessApplyFriend", "token", other.token,
                "apply_id", s(backend.db.find("Apply", "type", 1, "from_user", me.id, "to_user", other.id), "apply_id"));
        // Once the other user has accepted, a freshly opened page labels the button 发送消息, and the
        // button then opens the chat with their name as title.
        OtherCenterActivity again = otherCenter(other.id);
        assertEquals("发送消息", text(again, R.id.tv_jiahaoyou));
        again.findViewById(R.id.ll_addfriend).performClick();
        Intent chat = next(ConversationActivity.class);
        assertEquals(other.id, chat.getData().getQueryParameter("targetId"));
        assertEquals("客人", chat.getData().getQueryParameter("title"));
    }

    @Test
    public void l6_addFriendNeedsSignInAndIsHiddenOnMyOwnPage() {
        User me = person("13600000063", "自己");
        // Without signing in, the button leads to LoginActivity and leaves no Apply.
        OtherCenterActivity signedOut = otherCenter(me.id);
        signedOut.findViewById(R.id.ll_addfriend).performClick();
        next(LoginActivity.class);
        assertNull(backend.db.find("Apply", "to_user", me.id));

        signIn(me.phone);
        // On my own page the button is GONE.
        assertEquals(View.GONE, otherCenter(me.id).findViewById(R.id.ll_addfriend).getVisibility());
    }

    @Test
    public void a4_friendRequestBadgeCountsPendingApplies() {
        User me = person("13600000071", "群主");
        // One friend request plus one group-join request make the badge count 2.
        applyToMe(me, person("13600000072", "申请人"), person("13600000073", "入群人"));
        signIn(me.phone);
        MainActivity main = main();
        TextView badge = main.findViewById(R.id.tv_friend_num);
        waitFor(() -> badge.getVisibility() == View.VISIBLE, "the friend-request badge");
        assertEquals("2", badge.getText().toString());
        // The message tab's count shows the same 2.
        assertEquals("2", text(main, R.id.tv_msg_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_msg_num).getVisibility());
    }

    @Test
    public void l7_acceptFriendAndGroupRequestsAfterTheBadgeIsCleared() {
        User me = person("13600000074", "管理者");
        User friend = person("13600000075", "求友");
        User joiner = person("13600000076", "求群");
        String group = applyToMe(me, friend, joiner);
        signIn(me.phone);
        MainActivity main = main();
        waitFor(() -> main.findViewById(R.id.tv_friend_num).getVisibility() == View.VISIBLE, "the badge");
        View header = row(main.findViewById(R.id.liv_conversation_list), 0);
        // The list header shows the pending count in tv_message_xx.
        assertEquals("2", text(header, R.id.tv_message_xx));
        // Opening the requests from the header clears all three counts, before the requests screen
        // is even built.
        header.findViewById(R.id.ll_xiaoxi1).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.tv_friend_num).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_msg_num).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.tv_message_xx).getVisibility());

        NewFriendListActivity requests = open(NewFriendListActivity.class);
        RecyclerView list = requests.findViewById(R.id.liv_new);
        waitFor(() -> list.getAdapter().getItemCount() == 2, "the requests");
        // The join request is row 0 and the friend request is row 1.
        View join = row(list, 0), ask = row(list, 1);
        assertEquals("求群", text(join, R.id.tv_name));
        assertEquals("申请加入群「我的群」：想进群", text(join, R.id.tv_caozuo));
        assertEquals("申请加为好友", text(ask, R.id.tv_caozuo));
        // Accepting the friend creates Friendship rows in both directions.
        ask.findViewById(R.id.tv_status).performClick();
        waitFor(() -> text(row(list, 1), R.id.tv_status).equals("已同意"), "the friend accepted");
        assertNotNull(backend.db.find("Friendship", "user_id", me.id, "friend_id", friend.id));
        assertNotNull(backend.db.find("Friendship", "user_id", friend.id, "friend_id", me.id));
        // Accepting the join makes the joiner a GroupMember.
        row(list, 0).findViewById(R.id.tv_status).performClick();
        waitFor(() -> text(row(list, 0), R.id.tv_status).equals("已同意"), "the join accepted");
        assertNotNull(backend.db.find("GroupMember", "group_id", group, "user_id", joiner.id));

        // Tapping a request row opens the requester's page.
        row(list, 1).performClick();
        assertEquals(friend.id, next(OtherCenterActivity.class).getStringExtra("id"));
    }

    @Test
    public void l7_aJoinRefusedByTheServerStaysOpen() {
        User me = person("13600000077", "解散者");
        String group = applyToMe(me, person("13600000078", "求友二"), person("13600000079", "求群二"));
        signIn(me.phone);
        RecyclerView list = Robolectric.buildActivity(NewFriendListActivity.class).setup().get().findViewById(R.id.liv_new);
        waitFor(() -> list.getAdapter().getItemCount() == 2, "the requests");
        // The owner quits the group after the requests have loaded, so the join request no longer
        // exists when it is accepted.
        post("GroupQuit", "token", me.token, "group_id", group);
        row(list, 0).findViewById(R.id.tv_status).performClick();
        waitFor(() -> "申请不存在".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
        // After the refusal the button still reads 接受.
        assertEquals("接受", text(row(list, 0), R.id.tv_status));
    }

    @Test
    public void m1_theMessageTabStillWorksAfterTheMainScreenIsRecreated() {
        User me = person("13600000113", "转屏者");
        User friend = person("13600000114", "来信人二");
        signIn(me.phone);
        // recreate() rebuilds the main screen before the message tab is opened; the tab must still
        // connect and list chats.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        main.findViewById(R.id.tv_tab_xiaoxi).performClick();
        waitFor(() -> me.id.equals(RongIM.getInstance().getCurrentUserId()), "the chat connection");
        RongIM.getInstance().receiveMessage(Message.obtain(friend.id, PRIVATE, TextMessage.obtain("转过来了")));
        ListView list = conversations(main);
        // A conversation row's texts are title, last message and unread count; here the second
        // text is the received message.
        waitFor(() -> list.getAdapter().getCount() == 1 && texts(conversation(list, 0)).get(1).equals("转过来了"), "the chat");
    }

    @Test
    public void m1_conversationListShowsChatsAndSystemNoticesOpenTheirList() {
        User me = person("13600000111", "收信人");
        User friend = person("13600000112", "来信人");
        signIn(me.phone);
        MainActivity main = main();
        RongIM.getInstance().receiveMessage(Message.obtain(friend.id, PRIVATE, TextMessage.obtain("你好呀")));
        // A SYSTEM message from "system" makes a second conversation, the system notices.
        RongIM.getInstance().receiveMessage(Message.obtain("system", SYSTEM, TextMessage.obtain("您有新的订单")));
        ListView list = conversations(main);
        // The system conversation is at position 0 and the friend's at position 1.
        waitFor(() -> list.getAdapter().getCount() == 2 && texts(conversation(list, 1)).get(0).equals("来信人"), "the two chats");
        assertTrue("the list and search bar drawn", list.getHeight() > 0 && main.findViewById(R.id.rl_search).getHeight() > 0);
        assertEquals("你好呀", texts(conversation(list, 1)).get(1));
        assertEquals("1", texts(conversation(list, 1)).get(2));

        // Opening the system notices starts SystemListActivity; once the main looper has run, that
        // row's unread text is empty.
        list.performItemClick(conversation(list, 0), 0, 0);
        next(SystemListActivity.class);
        shadowOf(getMainLooper()).idle();
        assertEquals("", texts(conversation(list, 0)).get(2));
        list.performItemClick(conversation(list, 1), 1, 1);
        assertEquals(friend.id, next(ConversationActivity.class).getData().getQueryParameter("targetId"));
    }

    @Test
    public void m2_chatScreenSendsTextOpensTheSenderAndGroupSettings() {
        User me = person("13600000121", "聊天者");
        User friend = person("13600000122", "对方");
        befriend(me, friend);
        signIn(me.phone);
        MainActivity main = main();
        ConversationActivity chat = chat(main, PRIVATE, friend.id, "对方");
        // In a private chat the right toolbar button is INVISIBLE; in a group chat it opens the
        // settings.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.tool_ibtn_right).getVisibility());
        // The input extension offers a 名片 item for contact cards.
        assertNotNull(withText(chat.findViewById(R.id.rc_extension), "名片"));
        // Text goes into the extension's first EditText and is sent with the button labelled 发送.
        find(chat.findViewById(R.id.rc_extension), EditText.class).setText("晚上好");
        withText(chat.findViewById(R.id.rc_extension), "发送").performClick();
        ListView messages = find(chat.findViewById(R.id.rc_extension), ListView.class);
        // The sent message is the only one in the chat's message list.
        waitFor(() -> messages.getAdapter().getCount() == 1, "the message sent");
        assertNotNull(withText(message(chat, 0), "晚上好"));

        // Signed in as the friend on a new main screen, the chat shows my name, the message and
        // one unread.
        signIn(friend.phone);
        ListView list = conversations(main());
        waitFor(() -> list.getAdapter().getCount() == 1 && texts(conversation(list, 0)).get(0).equals("聊天者"), "my chat");
        assertEquals(Arrays.asList("聊天者", "晚上好", "1"), texts(conversation(list, 0)));
        list.performItemClick(conversation(list, 0), 0, 0);
        ConversationActivity received = open(ConversationActivity.class);
        waitFor(() -> texts(message(received, 0)).equals(Arrays.asList("聊天者", "晚上好")), "the message and its sender");
        // The first child of a message row opens the sender's page.
        message(received, 0).getChildAt(0).performClick();
        assertEquals(me.id, next(OtherCenterActivity.class).getStringExtra("id"));

        // CreateGroup's answer carries the new group's id as group_id.
        String group = post("CreateGroup", "token", me.token, "group_name", "聊天群", "classify_id", "1", "user_list", friend.id)
                .get("group_id").getAsString();
        ConversationActivity groupChat = chat(main, GROUP, group, "聊天群");
        groupChat.findViewById(R.id.tool_ibtn_right).performClick();
        // The group settings receive the group's id and name.
        Intent settings = next(QunSettingActivity.class);
        assertEquals(group, settings.getStringExtra("id"));
        assertEquals("聊天群", settings.getStringExtra("name"));
    }

    @Test
    public void m3_searchConversationsByName() {
        User me = person("13600000131", "查找者");
        User wang = person("13600000132", "王小二");
        User zhang = person("13600000133", "张小三");
        signIn(me.phone);
        MainActivity main = main();
        RongIM.getInstance().receiveMessage(Message.obtain(wang.id, PRIVATE, TextMessage.obtain("一")));
        RongIM.getInstance().receiveMessage(Message.obtain(zhang.id, PRIVATE, TextMessage.obtain("二")));
        ListView chats = conversations(main);
        // The conversation received first, with 王小二, sits at row 1.
        waitFor(() -> chats.getAdapter().getCount() == 2 && texts(conversation(chats, 1)).get(0).equals("王小二"), "the names");
        main.findViewById(R.id.rl_search).performClick();
        SelecteHuihuaActivity search = open(SelecteHuihuaActivity.class);
        RecyclerView list = search.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 2, "the conversations");

        ((EditText) search.findViewById(R.id.edt_content)).setText("王");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("王小二", text(row(list, 0), R.id.tv_name));
        row(list, 0).performClick();
        assertEquals(wang.id, next(ConversationActivity.class).getData().getQueryParameter("targetId"));
        ((EditText) search.findViewById(R.id.edt_content)).setText("");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void m4_searchAGroupsChatRecordsFromItsSettings() {
        User me = person("13600000141", "记录者");
        String group = post("CreateGroup", "token", me.token, "group_name", "记录群", "classify_id", "1", "user_list", "")
                .get("group_id").getAsString();
        signIn(me.phone);
        ConversationActivity chat = chat(main(), GROUP, group, "记录群");
        // A message is sent in the group chat so that the record search has something to find.
        find(chat.findViewById(R.id.rc_extension), EditText.class).setText("明天见面");
        withText(chat.findViewById(R.id.rc_extension), "发送").performClick();
        chat.findViewById(R.id.tool_ibtn_right).performClick();
        // The record search is opened from the group settings' ll_search.
        open(QunSettingActivity.class).findViewById(R.id.ll_search).performClick();
        SearchRecordActivity search = open(SearchRecordActivity.class);
        ((EditText) search.findViewById(R.id.edt_content)).setText("见面");
        ListView list = search.findViewById(R.id.liv);
        // The list gets an adapter only once a search has results.
        waitFor(() -> list.getAdapter() != null, "the records found");
        View record = list.getAdapter().getView(0, null, list);
        assertEquals("记录者", text(record, R.id.tv_name));
        assertEquals("明天见面", text(record, R.id.tv_content));
        ((EditText) search.findViewById(R.id.edt_content)).setText("下周");
        // A search with no matches empties the list.
        waitFor(() -> list.getAdapter().getCount() == 0, "the earlier records to go");
        search.findViewById(R.id.tv_cancel).performClick();
        assertTrue(search.isFinishing());

        String quiet = post("CreateGroup", "token", me.token, "group_name", "静群", "classify_id", "1", "user_list", "")
                .get("group_id").getAsString();
        SearchRecordActivity none = Robolectric.buildActivity(SearchRecordActivity.class,
                new Intent().putExtra("id", quiet)).setup().get();
        // The main looper is run so that the new screen's pending work is done before typing.
        shadowOf(getMainLooper()).idle();
        ((EditText) none.findViewById(R.id.edt_content)).setText("见面");
        // In a group with no messages, the list never gets an adapter.
        assertNull(((ListView) none.findViewById(R.id.liv)).getAdapter());
    }

    @Test
    public void m5_shareShopCardIntoAChatOpensTheShop() {
        User me = person("13600000151", "分享者");
        User friend = person("13600000152", "收卡人");
        befriend(me, friend);
        // The shop belongs to the friend and is written straight into the db.
        String shop = s(backend.db.insert("Shop", Db.row("user_id", friend.id, "shop_name", "好味面馆", "logo", "",
                "classify", "餐饮", "is_open", 1, "type", 1, "star", 0, "sales", 0, "comment_count", 0)), "id");
        signIn(me.phone);
        MainActivity main = main();
        // The received message gives the share picker its one chat.
        RongIM.getInstance().receiveMessage(Message.obtain(friend.id, PRIVATE, TextMessage.obtain("来吃面")));
        DianpuDetailActivity detail = Robolectric.buildActivity(DianpuDetailActivity.class,
                new Intent(main, DianpuDetailActivity.class).putExtra("id", shop)).setup().get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), "好味面馆") != null, "the shop");
        detail.findViewById(R.id.ll_share).performClick();
        SelectConversationActivity pick = open(SelectConversationActivity.class);
        RecyclerView list = pick.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "my chats");
        row(list, 0).performClick();
        // Picking a chat shows the rl_pop confirmation, which tv_send sends.
        assertEquals(View.VISIBLE, pick.findViewById(R.id.rl_pop).getVisibility());
        pick.findViewById(R.id.tv_send).performClick();

        ConversationActivity chat = chat(main, PRIVATE, friend.id, "收卡人");
        // The card is message 1, after the friend's message at 0; its child 1 opens the shop.
        ViewGroup card = message(chat, 1);
        assertEquals("推荐商家", text(card, R.id.tv_type));
        assertEquals("好味面馆", text(card, R.id.tv_name));
        card.getChildAt(1).performClick();
        assertEquals(shop, next(DianpuDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void m5_shareGroupCardToAFriendOpensTheGroup() {
        User me = person("13600000153", "群分享者");
        User friend = person("13600000154", "被邀者");
        befriend(me, friend);
        String group = post("CreateGroup", "token", me.token, "group_name", "读书会", "classify_id", "1", "user_list", "")
                .get("group_id").getAsString();
        signIn(me.phone);
        MainActivity main = main();
        // The group's settings are reached through its chat's right toolbar button.
        chat(main, GROUP, group, "读书会").findViewById(R.id.tool_ibtn_right).performClick();
        QunSettingActivity settings = open(QunSettingActivity.class);
        waitFor(() -> text(settings, R.id.tv_id).equals(group), "the group's settings");
        // img_qun2 shares the group; ll_haoyou then picks a friend instead of a chat, and tv_send
        // sends the card.
        settings.findViewById(R.id.img_qun2).performClick();
        SelectConversationActivity pick = open(SelectConversationActivity.class);
        pick.findViewById(R.id.ll_haoyou).performClick();
        SelectFriend2Activity friends = open(SelectFriend2Activity.class);
        RecyclerView list = friends.findViewById(R.id.liv_select_friend);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "my friends");
        row(list, 0).performClick();
        friends.findViewById(R.id.tv_send).performClick();

        ConversationActivity chat = chat(main, PRIVATE, friend.id, "被邀者");
        // With no earlier messages the card is message 0; its child 1 opens the group's profile.
        ViewGroup card = message(chat, 0);
        assertEquals("推荐群聊", text(card, R.id.tv_type));
        assertEquals("读书会", text(card, R.id.tv_name));
        card.getChildAt(1).performClick();
        assertEquals(group, next(QunZiliaoActivity.class).getStringExtra("id"));
    }

    @Test
    public void m6_systemNoticesOpenPostShopPostMyShopAndOrder() {
        User me = person("13600000161", "通知者");
        // There are four notices with status 1 to 4, each with type_id "70" followed by its
        // status.
        for (int status = 1; status <= 4; status++) {
            backend.db.insert("SystemMessage", Db.row("to_user", me.id, "status", status, "type", 1,
                    "type_id", "70" + status, "blogs_type", 3, "blogs_content", "内容" + status, "create_time", Db.now()));
        }
        signIn(me.phone);
        SystemListActivity notices = Robolectric.buildActivity(SystemListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SystemListActivity.class)).setup().get();
        RecyclerView list = notices.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 4, "the notices");
        String[] types = {"附近动态·评论", "商家动态·评论", "店铺提醒", "交易消息"};
        List<Class<? extends Activity>> opens = Arrays.asList(DongtaiDetailActivity.class, ShopBlogDetailActivity.class,
                MyDianpuActivity.class, MyOrderDetailActivity.class);
        for (int k = 0; k < 4; k++) {
            assertEquals(types[k], text(row(list, k), R.id.tv_type));
            row(list, k).performClick();
            Intent to = next(opens.get(k));
            // Each notice opens its own screen with type_id as "id", except status 3, the shop
            // reminder, which carries none. For k = 0 the id is 701.
            assertEquals(k == 2 ? null : "70" + (k + 1), to.getStringExtra("id"));
        }
    }

    @Test
    public void m6_aCommentAndABookingReachTheOwnerAsTwoUnreadNotices() {
        User me = person("13600000162", "店主通知");
        User guest = person("13600000163", "来客");
        String blog = PostsJobsTest.blog(me, "我的动态", "1");
        String shop = ShopBookingJobsTest.shop(me.phone, "通知小店", "到店服务", 1, 22.72, 114.24);
        // My post gets a comment and my shop a paid booking, both from the guest.
        post("SubmitComment", "token", guest.token, "blogs_id", blog, "content", "好看");
        ShopBookingJobsTest.bookPaid(guest, shop);
        signIn(me.phone);
        MainActivity main = main();
        ListView list = conversations(main);
        // Both notices arrive in one conversation titled 系统助手, with 2 unread.
        waitFor(() -> list.getAdapter().getCount() == 1 && texts(conversation(list, 0)).get(0).equals("系统助手"), "the notices");
        assertEquals("2", texts(conversation(list, 0)).get(2));
        // The decor view is laid out so the list has a height before the click.
        PostsJobsTest.layout(main.getWindow().getDecorView());
        assertTrue("the list is on screen", list.getHeight() > 0);
        list.performItemClick(conversation(list, 0), 0, 0);
        RecyclerView notices = open(SystemListActivity.class).findViewById(R.id.liv);
        waitFor(() -> notices.getAdapter().getItemCount() == 2, "the two notices");
        assertEquals("附近动态·评论", text(row(notices, 0), R.id.tv_type));
        assertEquals("店铺提醒", text(row(notices, 1), R.id.tv_type));
    }

    @Test
    public void m7_chatNamesAndAvatarsComeFromUsersGroupsAndTheSystemAssistant() {
        User me = person("13600000171", "看名字");
        User friend = person("13600000172", "本名");
        befriend(me, friend);
        // The friend gets a remark and a head image, and the group a logo, all on the test
        // backend.
        post("SetFriendRemarkName", "token", me.token, "user_id", friend.id, "remark_name", "备注名");
        post("UserUpdateInfoDan", "token", friend.token, "type", "1", "head", backend.url() + "files/h.png");
        String group = post("CreateGroup", "token", me.token, "group_name", "名字群", "logo", backend.url() + "files/g.png",
                "classify_id", "1", "user_list", "").get("group_id").getAsString();
        signIn(me.phone);
        MainActivity main = main();
        RongIM.getInstance().receiveMessage(Message.obtain(friend.id, PRIVATE, TextMessage.obtain("a")));
        Message inGroup = Message.obtain(group, GROUP, TextMessage.obtain("b"));
        // The group message is sent by the friend.
        inGroup.setSenderUserId(friend.id);
        RongIM.getInstance().receiveMessage(inGroup);
        RongIM.getInstance().receiveMessage(Message.obtain("system", SYSTEM, TextMessage.obtain("c")));
        ListView list = conversations(main);
        // The rows are system 0, group 1 and friend 2, and the friend's row is titled with my
        // remark rather than their name.
        waitFor(() -> list.getAdapter().getCount() == 3 && texts(conversation(list, 1)).get(0).equals("名字群")
                && texts(conversation(list, 2)).get(0).equals("备注名"), "the names");
        assertEquals("系统助手", texts(conversation(list, 0)).get(0));
        // The portraits come from the friend's head and the group's logo.
        assertEquals(backend.url() + "files/h.png",
                RongUserInfoManager.getInstance().getUserInfo(friend.id).getPortraitUri().toString());
        assertEquals(backend.url() + "files/g.png",
                RongUserInfoManager.getInstance().getGroupInfo(group).getPortraitUri().toString());
    }

    @Test
    public void m8_sendAFriendsContactCard() {
        User me = person("13600000181", "发名片");
        User first = person("13600000182", "甲朋友");
        User last = person("13600000183", "乙朋友");
        befriend(me, first);
        befriend(me, last);
        signIn(me.phone);
        ConversationActivity chat = chat(main(), PRIVATE, first.id, "甲朋友");
        withText(chat.findViewById(R.id.rc_extension), "名片").performClick();
        // The 名片 item opens a dialog listing my friends.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the friends to pick");
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, pick.getListView().getAdapter().getCount());
        // Item 1 of the two friends is 乙朋友.
        assertEquals("乙朋友", pick.getListView().getAdapter().getItem(1).toString());
        shadowOf(pick).clickOnItem(1);
        ListView messages = find(chat.findViewById(R.id.rc_extension), ListView.class);
        waitFor(() -> messages.getAdapter().getCount() == 1, "the card sent");
        // The sent card shows [名片] and the name, and its content is a ContactMessage with that
        // friend's id.
        assertNotNull(withText(message(chat, 0), "[名片] 乙朋友"));
        Message sent = (Message) messages.getAdapter().getItem(0);
        assertEquals(last.id, ((ContactMessage) sent.getContent()).getId());
        // Child 1 of the card row opens the card's user page.
        message(chat, 0).getChildAt(1).performClick();
        assertEquals(last.id, next(OtherCenterActivity.class).getStringExtra("id"));
    }

    // ---- helpers ----

    /** A registered user with this nickname. */
    private static User person(String phone, String name) {
        User u = account(phone);
        // Every person gets sex "1" and the same birthday and astro sign; only the phone and the
        // name differ.
        post("RegUserInfo", "token", u.token, "name", name, "sex", "1", "birthday", "1995-05-05", "astro", "金牛座");
        return u;
    }

    /** a asks, b accepts. */
    private static void befriend(User a, User b) {
        // AddFriend must come first, since it creates the Apply whose apply_id b then accepts.
        post("AddFriend", "token", a.token, "add_user_id", b.id);
        post("SuccessApplyFriend", "token", b.token,
                "apply_id", s(backend.db.find("Apply", "type", 1, "from_user", a.id, "to_user", b.id), "apply_id"));
    }

    /** friend asks me for friendship, then joiner asks to join the group I create; returns the group's id. */
    private static String applyToMe(User me, User friend, User joiner) {
        // The friend's request comes first, then my new group 我的群, then the join request with the
        // text 想进群, which the request list shows.
        post("AddFriend", "token", friend.token, "add_user_id", me.id);
        String group = post("CreateGroup", "token", me.token, "group_name", "我的群", "classify_id", "1", "user_list", "")
                .get("group_id").getAsString();
        post("GroupApplyJoin", "token", joiner.token, "group_id", group, "content", "想进群");
        return group;
    }

    /** Another user's page, opened with the id as its callers pass it, loaded. */
    private static OtherCenterActivity otherCenter(String id) {
        OtherCenterActivity page = Robolectric.buildActivity(OtherCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherCenterActivity.class).putExtra("id", id)).setup().get();
        // The page counts as loaded once tv_shiid shows 时光号: and the id.
        waitFor(() -> text(page, R.id.tv_shiid).equals("时光号:" + id), "the page of " + id);
        return page;
    }

    /** The signed-in user's main screen on the message tab, chat connected. */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_xiaoxi).performClick();
        // Chat is connected once RongIM's current user is the main screen's user_id.
        waitFor(() -> main.user_id.equals(RongIM.getInstance().getCurrentUserId()), "the chat connection");
        return main;
    }

    /** The conversation list of the message tab. */
    private static ListView conversations(MainActivity main) {
        // The fragment in conversationlist has a ListView as its root view.
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.conversationlist).getView();
    }

    /** A row of the conversation list (title, last message, unread count). */
    private static ViewGroup conversation(ListView list, int position) {
        // The main looper is run first so pending list updates are applied, and getView is then
        // called with no view to reuse.
        shadowOf(getMainLooper()).idle();
        return (ViewGroup) list.getAdapter().getView(position, null, list);
    }

    /** The chat screen, opened as the app opens it (RongIM's rong:// conversation URI). */
    private static ConversationActivity chat(Activity from, Conversation.ConversationType type, String id, String title) {
        // RongIM's start methods start the chat by intent, and open then resolves that intent to
        // ConversationActivity.
        if (type == GROUP) {
            RongIM.getInstance().startGroupChat(from, id, title);
        } else {
            RongIM.getInstance().startPrivateChat(from, id, title);
        }
        return open(ConversationActivity.class);
    }

    /** A message row of the chat screen: the sender's name, then the message. */
    private static ViewGroup message(ConversationActivity chat, int position) {
        // The chat's message list is the first ListView under rc_extension.
        ListView list = find(chat.findViewById(R.id.rc_extension), ListView.class);
        shadowOf(getMainLooper()).idle();
        return (ViewGroup) list.getAdapter().getView(position, null, list);
    }

    /** The first view of this type under root. */
    private static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first: root itself, then each child in order, giving null if no view
        // matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                T found = find(((ViewGroup) root).getChildAt(k), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first text view under root showing this text, or null. */
    private static View withText(View root, String text) {
        // The whole text must match exactly; views are tried depth-first, root first.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                View found = withText(((ViewGroup) root).getChildAt(k), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown under root, in order. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Texts are collected depth-first in child order, so a conversation row reads title,
        // message, then count.
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) out.addAll(texts(((ViewGroup) root).getChildAt(k)));
        }
        return out;
    }

    /** The next started activity's intent; it must lead to type (an implicit one is resolved as the system would). */
    private static Intent next(Class<? extends Activity> type) {
        // The intent is taken off the application's queue, so each started activity is checked
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        ComponentName to = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(type.getName(), to.getClassName());
        return intent;
    }

    /** The next started activity, built from its intent. */
    private static <T extends Activity> T open(Class<T> type) {
        // Because it goes through next, open checks the target class too.
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    /** The list's row at this adapter position (laid out first). */
    private static View row(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        // If the row has no holder yet, the list is measured and laid out at 1080 × 4000 px so
        // that holders exist for the rows in that area.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the chat stand-in answers this callback (it answers later on the main thread). */
    private <T> T answer(Consumer<RongIMClient.ResultCallback<T>> call) {
        // The value is kept in a list so that a null answer still counts: out becomes non-empty
        // and null is returned, as the deleted-conversation check expects.
        List<T> out = new ArrayList<>();
        call.accept(new RongIMClient.ResultCallback<T>() {
            public void onSuccess(T t) {
                out.add(t);
            }

            public void onError(RongIMClient.ErrorCode e) {
                // An error callback fails the test.
                throw new AssertionError(e);
            }
        });
        waitFor(() -> !out.isEmpty(), "the chat's answer");
        return out.get(0);
    }

}
