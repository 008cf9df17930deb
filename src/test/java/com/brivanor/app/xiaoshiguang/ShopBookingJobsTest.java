/*
 * Drives the shop page, booking and contact-address screens under Robolectric against an
 * in-process backend whose database the tests both seed and read. Static helpers build fixtures
 * through the same endpoints the app calls: a merchant's shop is opened once and then reused by
 * every later test with that phone. Each test signs a viewer in, opens a screen from an Intent,
 * waits for replies with waitFor, clicks views, and checks both the views and the backend rows.
 * Screens a click starts are taken with next() and built with open(). Their results are handed
 * back to the caller with receiveResult on the caller's shadow.
 */
package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivanor.app.backend.Db;
import com.brivanor.app.backend.Payments;
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress;
import com.brivanor.app.xiaoshiguang.rong.CustomizeMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** A shop's page and booking its services (jobs E1–E8); the shared set-up of shops for DiscoveryJobsTest too. */
@RunWith(RobolectricTestRunner.class)
public class ShopBookingJobsTest extends AppTest {

    /** Where the viewers of these tests stand (stored on the server as their last position). */
    static final double LAT = 43.80, LNG = 87.60;

    static JsonObject ok(JsonObject reply) {
        // The whole reply is the failure message, so a rejected request shows the server's own
        // answer. Returning the reply lets callers chain straight into its fields.
        assertEquals(reply.toString(), 1, reply.get("code").getAsInt());
        return reply;
    }

    /** The app's earlier requests left this position on the server (HomeData with lat/lng). */
    static void locate(User u, double lat, double lng) {
        // Coordinates go as strings because post takes string pairs. ok fails the test if HomeData
        // rejects the token.
        ok(post("HomeData", "token", u.token, "lat", String.valueOf(lat), "lng", String.valueOf(lng)));
    }

    /** The viewer signed in on a device at LAT/LNG with the main screen open (screens read the position from it). */
    static MainActivity main(String phone) {
        return main(phone, LAT, LNG);
    }

    static MainActivity main(String phone, double lat, double lng) {
        // The account from signIn is handed to mainAt with the position, so screens opened later
        // read that position.
        return mainAt(signIn(phone), lat, lng);
    }

    /**
     * The shop of the merchant with this phone, opened on first use through the endpoints the merchant's screens call
     * (ID card and bank card verified, as ShopNewOpen requires), with one listed service "name套餐" (100, deposit 20).
     */
    static String shop(String phone, String name, String way, int open, double lat, double lng) {
        User m = account(phone);
        // The lookup by user_id makes this idempotent across tests. The first call creates the
        // shop, and later calls with the same phone return the stored id, ignoring name, way, open
        // and position.
        Map<String, Object> shop = backend.db.find("Shop", "user_id", m.id);
        if (shop != null) {
            return Db.s(shop, "id");
        }
        // The ID card and bank card are posted before ShopNewOpen because that call requires both
        // to be verified.
        ok(post("AuthenticationIdCard", "token", m.token, "real_name", "张老板", "card_no", idCard(phone)));
        // The account number is "6227" plus the phone, so each merchant gets a distinct one.
        ok(post("AddOrSaveBank", "token", m.token, "bank_name", "建设银行", "bank_city", "乌鲁木齐",
                "bank_account_name", "张老板", "bank_account_no", "6227" + phone, "bank_account_type", "personal",
                "bank_card_type", "debit"));
        // The image is served from the backend's files path, and the same URL is sent twice,
        // comma-separated, in img_url.
        String img = backend.url() + "files/" + name + ".png";
        ok(post("ShopNewOpen", "token", m.token, "img_url", img + "," + img, "shop_name", name, "classify", "美发",
                "mobile", phone, "is_open", String.valueOf(open), "introduce", name + "简介", "way", way, "type", "1",
                "lat", String.valueOf(lat), "lng", String.valueOf(lng), "location", "天山区" + name));
        // Price 100 is the full amount and yy_price 20 the deposit, which the booking tests expect
        // as "去支付100.00元" and "去支付20.00元".
        ok(post("ShopAddService", "token", m.token, "service_name", name + "套餐", "price", "100", "yy_price", "20",
                "introduce", "洗剪吹", "img_url", ""));
        // The shop is read back from the database, since only the code of ShopNewOpen's reply is
        // checked.
        return Db.s(backend.db.find("Shop", "user_id", m.id), "id");
    }

    /** A valid ID number, one per phone of the 1320000xxxx block. */
    private static String idCard(String phone) {
        // The last four digits of the 11-digit phone. For example, 13200002001 gives n = 2001.
        int n = Integer.parseInt(phone.substring(7));
        // Builds 17 digits: the fixed prefix, year 1960 + n / 1000, fixed 0101, and n % 1000
        // padded to three. For 2001 that is 650102 1962 0101 001. With at most four digits in n,
        // each phone of the block gets its own base.
        String base = "650102" + (1960 + n / 1000) + "0101" + String.format("%03d", n % 1000);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each of the 17 digits is multiplied by the weight at its place and summed.
        for (int k = 0; k < 17; k++) {
            sum += (base.charAt(k) - '0') * w[k];
        }
        // The sum mod 11 indexes the 11-character table for the check character, giving an
        // 18-character number.
        return base + "10X98765432".charAt(sum % 11);
    }

    static String goods(String shopId) {
        // The shop's first Goods row, which is the one service shop() listed; the tests rely on
        // there being only that one.
        return Db.s(backend.db.find("Goods", "shop_id", shopId), "goods_id");
    }

    /** The buyer books the shop's service in full (in-store) and the gateway confirms the payment; the order id. */
    static String bookPaid(User buyer, String shopId) {
        // Creates the order for the service with no address. Its order_id is carried to the
        // payment and returned.
        String order = ok(post("CreateOrderCache", "token", buyer.token, "goods_id", goods(shopId), "location_id", "",
                "type", "2")).get("order_id").getAsString();
        String ajax = HttpAddress.ADDRESS; // the gateway's address is /Home/alipay/create, beside /Home/ajax/
        // Swapping the shared static base lets the same post helper reach the gateway path instead
        // of the ajax endpoints.
        HttpAddress.ADDRESS = backend.url() + "Home/";
        try {
            ok(post("alipay/create", "token", buyer.token, "type", "2", "order_id", order));
        } finally {
            // Restored in finally, so a failed create does not leave later requests of any test on
            // the gateway base.
            HttpAddress.ADDRESS = ajax;
        }
        // Stands in for the gateway's callback: it marks paid the Payment row that the create call
        // stored for this order.
        Payments.notifyPaid(backend, Db.s(backend.db.find("Payment", "order_id", order), "id"));
        return order;
    }

    /** Runs the main looper through the next frames (layout passes, the clicks a dialog posts). */
    static void frame() {
        // Advances the paused main looper by 50 ms of simulated time, running what was posted
        // within that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The adapter position pos of the list, scrolled into view (laid out at once: no reply lands in between). */
    static View row(RecyclerView list, int pos) {
        // scrollToPosition only requests the scroll, so the measure and layout below run the pass
        // at once. Without them the holder lookup could return null.
        list.scrollToPosition(pos);
        // Re-measures with the list's current size, fixed EXACTLY, so the pass keeps its bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The texts of view id in the rows from position from on. */
    static List<String> texts(RecyclerView list, int from, int id) {
        List<String> out = new ArrayList<>();
        // Each row is scrolled into view in turn, since off-screen positions have no view holder
        // to read.
        for (int i = from; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static View rowWith(RecyclerView list, int from, int id, String text) {
        // The index found in the texts is counted from from, so it is offset back to an adapter
        // position.
        return row(list, from + texts(list, from, id).indexOf(text));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the intent targets the expected class before building it. A click that started
        // some other screen fails here instead of building the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each name is used with its own merchant phone in the tests below, so the three shops are
     * distinct rows.
     */
    private static final String E_SHOP = "天山美发", HOME_SHOP = "上门美发", CLOSED_SHOP = "打烊美发";

    /** The shop's page as the home list opens it, loaded. */
    private static DianpuDetailActivity detail(String shopId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DianpuDetailActivity.class)
                .putExtra("id", shopId).putExtra("name", name);
        DianpuDetailActivity page = open(DianpuDetailActivity.class, intent);
        // The service list gaining a child means the page's reply has arrived and been bound.
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.ll_dianpu_taocan)).getChildCount() > 0, "the shop's page");
        return page;
    }

    @Test
    public void e1_shopPageShowsBannerRatingBadgesServicesAndPagedReviews() {
        String id = shop("13200002001", E_SHOP, "到店服务", 1, LAT - 0.5, LNG);
        User buyer = account("13200000111");
        // Reviews persist in the backend, so this seeding runs only while fewer than 21 exist.
        // Each review needs an order that was paid, then used, then commented on.
        if (backend.db.where("Review", "shop_id", id).size() < 21) {
            for (int i = 1; i <= 21; i++) {
                String order = bookPaid(buyer, id);
                ok(post("MyOrderUse", "token", buyer.token, "order_id", order));
                ok(post("MyOrderComment", "token", buyer.token, "order_id", order, "comment", "评价" + i, "star", "8.0"));
            }
        }
        main("13200000101");
        DianpuDetailActivity page = detail(id, E_SHOP);

        assertEquals(E_SHOP, text(page, R.id.txt_title));
        // Every seeded review gives 8.0 and the bar is expected at 4.0, half the score.
        assertEquals(4.0f, ((RatingBar) page.findViewById(R.id.rat_pingjia)).getRating(), 0.01);
        assertEquals("个人商家", text(page, R.id.tv_type));
        assertEquals(View.GONE, page.findViewById(R.id.img_renzheng3).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_renzheng7).getVisibility());
        ViewPager banner = (ViewPager) ((ViewGroup) page.findViewById(R.id.banner_dianpu)).getChildAt(0);
        assertEquals(1, banner.getAdapter().getCount());
        View service = ((ViewGroup) page.findViewById(R.id.ll_dianpu_taocan)).getChildAt(0);
        assertEquals(E_SHOP + "套餐", ((TextView) service.findViewById(R.id.tv_name)).getText().toString());
        // The 21 bookings of the shop's single service from the seeding above.
        assertEquals("预约次数21", ((TextView) service.findViewById(R.id.tv_yuyuecishu)).getText().toString());

        RecyclerView reviews = page.findViewById(R.id.liv_dianpu);
        // One header row plus a first page of 20 reviews, newest first, so "评价21" sits at position
        // 1.
        assertEquals(1 + 20, reviews.getAdapter().getItemCount());
        assertEquals("评价21", ((TextView) row(reviews, 1).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, row(reviews, 1).findViewById(R.id.tv_vip).getVisibility());
        // Locked on the database while writing it directly, since the backend serves requests on
        // other threads. The buyer becomes VIP only after the first page was loaded. Page one
        // therefore shows no badge, while the page loaded next does.
        synchronized (backend.db) {
            backend.db.get("User", buyer.id).put("vip", 2);
            backend.db.get("User", buyer.id).put("vip_end", "2999-01-01");
        }
        // Scrolling to the last loaded row makes the list request the next page.
        row(reviews, 20);
        waitFor(() -> reviews.getAdapter().getItemCount() == 1 + 21, "the second page of reviews");
        // Position 21 holds the 21st and oldest review.
        assertEquals("评价1", ((TextView) row(reviews, 21).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, row(reviews, 21).findViewById(R.id.tv_vip).getVisibility());
    }

    @Test
    public void e2_followAndUnfollow() {
        String id = shop("13200002001", E_SHOP, "到店服务", 1, LAT - 0.5, LNG);
        User me = account("13200000102");
        main("13200000102");
        DianpuDetailActivity page = detail(id, E_SHOP);

        ImageView star = page.findViewById(R.id.img_star);
        // Both buttons must fit inside the width of their parent row.
        assertTrue("the follow and more buttons on screen", page.findViewById(R.id.img_more).getRight() <= ((View) star.getParent()).getWidth());
        star.performClick();
        // The drawable's resource id tells which star is shown: the filled one after following,
        // the outline one after unfollowing.
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.sel_store_xing, "the follow");
        assertNotNull(backend.db.find("ShopFollow", "user_id", me.id, "shop_id", id));
        star.performClick();
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.store_xing, "the unfollow");
        assertNull(backend.db.find("ShopFollow", "user_id", me.id, "shop_id", id));
    }

    @Test
    public void e2_followSignedOutShowsTheServersAnswer() {
        String id = shop("13200002001", E_SHOP, "到店服务", 1, LAT - 0.5, LNG);
        // The main screen is set up without signing in, so the follow request carries no valid
        // session.
        Robolectric.buildActivity(MainActivity.class).setup();
        DianpuDetailActivity page = detail(id, E_SHOP);

        page.findViewById(R.id.img_star).performClick();
        // The toast text comes from the server's reply, not from a check on the device.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), "the server's answer");
    }

    @Test
    public void e3_contactTheShopByChatOrPhone() {
        String id = shop("13200002001", E_SHOP, "到店服务", 1, LAT - 0.5, LNG);
        main("13200000103");
        DianpuDetailActivity page = detail(id, E_SHOP);

        page.findViewById(R.id.img_message).performClick();
        // The message button opens the contact panel. Cancel later hides it as INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_zixun).getVisibility());
        page.findViewById(R.id.tv_zixun).performClick();
        Uri chat = next(page).getData();
        assertEquals("/conversation/private", chat.getPath());
        // The chat target is the merchant's user id, not the shop id.
        assertEquals(account("13200002001").id, chat.getQueryParameter("targetId"));

        page.findViewById(R.id.img_message).performClick();
        page.findViewById(R.id.tv_boda).performClick();
        Intent dial = next(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13200002001", dial.getDataString());

        page.findViewById(R.id.img_message).performClick();
        page.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_zixun).getVisibility());
    }

    @Test
    public void e4_navigateWithTheMapAppOrSayItIsMissing() {
        String id = shop("13200002001", E_SHOP, "到店服务", 1, LAT - 0.5, LNG);
        main("13200000104");
        DianpuDetailActivity page = detail(id, E_SHOP);

        page.findViewById(R.id.ll_daohang).performClick();
        // Without the map package installed, the click only toasts and starts nothing.
        assertEquals("请先安装高德地图后使用导航功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        // Installing the package on the shadow package manager makes the same click start the
        // route intent.
        shadowOf(page.getPackageManager()).installPackage(map);
        page.findViewById(R.id.ll_daohang).performClick();
        Uri route = next(page).getData();
        assertEquals("androidamap", route.getScheme());
        // dlat is the latitude stored by ShopNewOpen, and dname is the location "天山区" + name sent
        // with it.
        assertEquals(String.valueOf(LAT - 0.5), route.getQueryParameter("dlat"));
        assertEquals("天山区" + E_SHOP, route.getQueryParameter("dname"));
    }

    @Test
    public void e5_theShopsPosts() {
        String id = shop("13200002001", E_SHOP, "到店服务", 1, LAT - 0.5, LNG);
        // The post persists in the backend, so it is submitted only once.
        if (backend.db.find("ShopBlog", "shop_id", id) == null) {
            ok(post("SubmitShopBlogs", "token", account("13200002001").token, "type", "3", "content", "新品上市",
                    "lat", String.valueOf(LAT - 0.5), "lng", String.valueOf(LNG)));
        }
        main("13200000105");
        DianpuDetailActivity page = detail(id, E_SHOP);
        assertEquals("动态 1", text(page, R.id.tv_dongtai));

        page.findViewById(R.id.ll_dongtai).performClick();
        Intent intent = next(page);
        // The posts screen is opened with hide set, as the shop page asks for a visitor's view.
        assertTrue(intent.getBooleanExtra("hide", false));
        MyShopBlogActivity posts = open(MyShopBlogActivity.class, intent);
        RecyclerView list = posts.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "the shop's posts");
        assertEquals("新品上市", ((TextView) row(list, 0).findViewById(R.id.tv_content)).getText().toString());
    }

    /** The latest messages of my chat with the user. */
    private static List<Message> chat(User with, int count) {
        List<Message> out = new ArrayList<>();
        // The callback fills out. frame() lets a callback posted to the main looper run before the
        // list is returned. On error, or if no callback runs in time, the list comes back empty.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, with.id, count,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        out.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        frame();
        return out;
    }

    @Test
    public void e6_shareTheShopIntoARecentChatOrToAFriend() {
        String id = shop("13200002001", E_SHOP, "到店服务", 1, LAT - 0.5, LNG);
        User me = account("13200000106"), friend = account("13200000116");
        // Friendship persists, so the request and its acceptance run only the first time.
        if (backend.db.find("Friendship", "user_id", me.id, "friend_id", friend.id) == null) {
            ok(post("AddFriend", "token", me.token, "add_user_id", friend.id));
            ok(post("SuccessApplyFriend", "token", friend.token,
                    "apply_id", Db.s(backend.db.find("Apply", "from_user", me.id, "to_user", friend.id), "apply_id")));
        }
        // Gives the friend the name the friend picker is searched by below.
        ok(post("RegUserInfo", "token", friend.token, "name", "分享好友", "sex", "1", "birthday", "1990-01-01", "head", ""));
        main("13200000106");
        // The incoming message can only be injected once the chat client is connected as me.
        waitFor(() -> me.id.equals(RongIM.getInstance().getCurrentUserId()), "the chat connection");
        // A received message makes the friend a recent conversation, so the share screen lists
        // exactly one row.
        RongIM.getInstance().receiveMessage(Message.obtain(friend.id, Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("在吗")));
        DianpuDetailActivity page = detail(id, E_SHOP);

        page.findViewById(R.id.img_more).performClick();
        page.findViewById(R.id.ll_share).performClick();
        SelectConversationActivity chats = open(SelectConversationActivity.class, next(page));
        RecyclerView recent = chats.findViewById(R.id.liv);
        waitFor(() -> recent.getAdapter().getItemCount() == 1, "the recent chats");
        row(recent, 0).performClick();
        chats.findViewById(R.id.tv_send).performClick();
        // The newest message in the chat must now be the shop card.
        waitFor(() -> chat(friend, 1).get(0).getContent() instanceof CustomizeMessage, "the card in the chat");

        chats.findViewById(R.id.ll_haoyou).performClick();
        SelectFriend2Activity friends = open(SelectFriend2Activity.class, next(chats));
        RecyclerView list = friends.findViewById(R.id.liv_select_friend);
        waitFor(() -> list.getAdapter().getItemCount() > 0, "the friends");
        rowWith(list, 0, R.id.tv_name, "分享好友").performClick();
        friends.findViewById(R.id.tv_send).performClick();
        // The three latest messages are the received text plus the two cards sent by the two
        // routes.
        waitFor(() -> chat(friend, 3).size() == 3, "the card sent to the friend");
        // Both cards carry share type 1, the shop id and the shop name.
        for (Message sent : chat(friend, 2)) {
            CustomizeMessage card = (CustomizeMessage) sent.getContent();
            assertEquals(1, card.shareType);
            assertEquals(id, card.value);
            assertEquals(E_SHOP, card.shareName);
        }
    }

    @Test
    public void e7_bookInTheShopPayingTheDeposit() {
        String id = shop("13200002001", E_SHOP, "到店服务", 1, LAT - 0.5, LNG);
        User me = account("13200000107");
        main("13200000107");
        DianpuDetailActivity page = detail(id, E_SHOP);
        ((ViewGroup) page.findViewById(R.id.ll_dianpu_taocan)).getChildAt(0).performClick();
        TijiaoOrderActivity order = open(TijiaoOrderActivity.class, next(page));
        // An in-store shop is booked for its deposit of 20 by default.
        waitFor(() -> text(order, R.id.tv_zhifu).equals("去支付20.00元"), "the order preview");
        assertEquals(View.GONE, order.findViewById(R.id.rl_address).getVisibility());
        // The viewer's own phone is shown masked in the middle.
        assertEquals("132****0107", text(order, R.id.tv_phone));

        order.findViewById(R.id.tv_zhifu).performClick();
        // The screen finishes once the server has created the order, then starts the payment
        // screen.
        waitFor(order::isFinishing, "the new order");
        Intent pay = next(order);
        assertEquals("20.00", pay.getStringExtra("money"));
        Map<String, Object> o = backend.db.get("Order", pay.getStringExtra("id"));
        assertEquals(me.id, Db.s(o, "buyer"));
        // money_type 1 is the deposit booking. The full-price booking in the next test stores 2.
        assertEquals(1, Db.i(o, "money_type"));
        assertEquals("", Db.s(o, "location_id"));
    }

    @Test
    public void e7_bookAtHomePayingInFullWithANewContactAddress() {
        String id = shop("13200002002", HOME_SHOP, "上门服务", 1, LAT - 0.5, LNG);
        User me = account("13200000117");
        main("13200000117");
        DianpuDetailActivity page = detail(id, HOME_SHOP);
        ((ViewGroup) page.findViewById(R.id.ll_dianpu_taocan)).getChildAt(0).performClick();
        Intent toOrder = next(page);
        // A home-service shop passes type false to the order screen, while the closed-shop test
        // below opens it with true.
        assertFalse(toOrder.getBooleanExtra("type", true));
        TijiaoOrderActivity order = open(TijiaoOrderActivity.class, toOrder);
        waitFor(() -> text(order, R.id.tv_zhifu).startsWith("去支付"), "the order preview");

        order.findViewById(R.id.tv_zhifu).performClick();
        // A home booking cannot be paid before a contact address is chosen.
        assertEquals("请添加联系地址", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.rl_address).performClick();
        Intent toAddresses = next(order);
        SelectDizhiActivity addresses = open(SelectDizhiActivity.class, toAddresses);
        String locationId = addAddress(addresses, "王五", "13200000117");
        addresses.findViewById(R.id.tv_ok).performClick();
        // The address list's result is handed back to the order screen by hand.
        shadowOf(order).receiveResult(toAddresses, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("广东省深圳市龙岗区布吉街道1号", text(order, R.id.tv_location));

        // Switches from the deposit to the full price of 100.
        order.findViewById(R.id.tv_quane).performClick();
        assertEquals("去支付100.00元", text(order, R.id.tv_zhifu));
        order.findViewById(R.id.tv_zhifu).performClick();
        waitFor(order::isFinishing, "the new order");
        Intent pay = next(order);
        assertEquals(XuanzeFangshiActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("100.00", pay.getStringExtra("money"));
        Map<String, Object> o = backend.db.get("Order", pay.getStringExtra("id"));
        assertEquals(2, Db.i(o, "money_type"));
        assertEquals(locationId, Db.s(o, "location_id"));
    }

    @Test
    public void e7_aClosedShopCannotBeBooked() {
        String id = shop("13200002003", CLOSED_SHOP, "到店服务", 0, LAT - 0.5, LNG);
        main("13200000127");
        // Opens the order screen directly with the goods id, without passing through the shop
        // page.
        TijiaoOrderActivity order = open(TijiaoOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TijiaoOrderActivity.class).putExtra("id", goods(id))
                        .putExtra("type", true));
        // A shop opened with is_open 0 shows "店铺已打烊" and its pay button is disabled.
        waitFor(() -> text(order, R.id.tv_zhifu).equals("店铺已打烊"), "the order preview");
        assertFalse(order.findViewById(R.id.tv_zhifu).isEnabled());
    }

    /** Adds an address through NewAddressActivity (city picker: its first entries) and returns to the list. */
    private static String addAddress(SelectDizhiActivity addresses, String name, String phone) {
        addresses.findViewById(R.id.tv_new).performClick();
        Intent toNew = next(addresses);
        NewAddressActivity form = open(NewAddressActivity.class, toNew);
        ((EditText) form.findViewById(R.id.edt_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.edt_content)).setText("布吉街道1号");
        form.findViewById(R.id.ll_address).performClick();
        // Accepting the city picker's dialog as it opens selects its first entries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click the dialog posts reach the form before the location text is read.
        frame();
        assertEquals("广东省深圳市龙岗区", text(form, R.id.tv_location));
        form.findViewById(R.id.tv_confirm).performClick();
        waitFor(form::isFinishing, "the new address");
        // The form's result is handed back so the list reloads, and the new address id is taken
        // from that result.
        shadowOf(addresses).receiveResult(toNew, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        String id = shadowOf(form).getResultIntent().getStringExtra("id");
        RecyclerView list = addresses.findViewById(R.id.liv_dizhi);
        // Waits for the reloaded list to show the new contact.
        waitFor(() -> texts(list, 0, R.id.tv_name).contains(name), "the address list");
        return id;
    }

    @Test
    public void e8_chooseAddAndEditContactAddresses() {
        User me = account("13200000108");
        main("13200000108");
        SelectDizhiActivity addresses = open(SelectDizhiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectDizhiActivity.class));
        // Confirming with no address selected is refused on the device.
        addresses.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择一个地址", ShadowToast.getTextOfLatestToast());

        String id = addAddress(addresses, "赵六", "13200000108");
        // The stored address joins the picked region with the typed street.
        assertEquals("广东省深圳市龙岗区布吉街道1号", Db.s(backend.db.get("Address", id), "location_content"));
        RecyclerView list = addresses.findViewById(R.id.liv_dizhi);
        rowWith(list, 0, R.id.tv_name, "赵六").findViewById(R.id.img_edit).performClick();
        Intent toEdit = next(addresses);
        NewAddressActivity form = open(NewAddressActivity.class, toEdit);
        // The edit form loads the stored address before it can be changed.
        waitFor(() -> text(form, R.id.edt_name).equals("赵六"), "the address");
        ((EditText) form.findViewById(R.id.edt_name)).setText("赵七");
        form.findViewById(R.id.tv_confirm).performClick();
        waitFor(form::isFinishing, "the edit");
        // The rename is already stored when the form finishes.
        assertEquals("赵七", Db.s(backend.db.get("Address", id), "name"));
        shadowOf(addresses).receiveResult(toEdit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> texts(list, 0, R.id.tv_name).contains("赵七"), "the edited list");

        rowWith(list, 0, R.id.tv_name, "赵七").performClick();
        addresses.findViewById(R.id.tv_ok).performClick();
        // Choosing a row and confirming returns RESULT_OK with that address's id.
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        assertEquals(id, shadowOf(addresses).getResultIntent().getStringExtra("id"));
        assertEquals(me.id, Db.s(backend.db.get("Address", id), "user_id"));
    }

    @Test
    public void e8_addressFormChecksTheFieldsAndShowsTheServersAnswer() {
        main("13200000118");
        NewAddressActivity form = open(NewAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class));
        // An empty name is refused on the device before any request.
        form.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edt_name)).setText("孙八");
        ((EditText) form.findViewById(R.id.edt_phone)).setText("12345");
        ((EditText) form.findViewById(R.id.edt_content)).setText("布吉街道2号");
        form.findViewById(R.id.ll_address).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        form.findViewById(R.id.tv_confirm).performClick();
        // The phone is refused by the server, whose message is shown as a toast.
        waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()), "the server's answer");
        // On the server's refusal the form stays open.
        assertFalse(form.isFinishing());
    }
}
