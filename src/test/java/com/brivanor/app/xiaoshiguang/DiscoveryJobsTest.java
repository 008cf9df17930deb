/*
 * Robolectric tests of the home tab and of finding shops, people, groups and posts: recommended
 * shops with paging and two sort orders, the banner, nearby groups, recommended and nearby people
 * with a sex and age filter, the nearby posts feed, shop search and followed shops. Data is seeded
 * through backend posts or direct db inserts, mostly near the shared LAT/LNG. Several tests shift
 * latitude by whole degrees (LAT + 4 up to LAT + 8) so each seeds its own area. The helpers main,
 * shop, open, next, row and texts come from ShopBookingJobsTest. Here person gives a user a
 * profile and a position, drag moves the age bar with synthetic touches, and mine reaches the
 * profile page of the main pager.
 */
package com.brivanor.app.xiaoshiguang;

import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.LAT;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.LNG;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.bookPaid;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.frame;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.locate;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.main;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.next;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.ok;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.open;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.row;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.rowWith;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.shop;
import static com.brivanor.app.xiaoshiguang.ShopBookingJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanor.app.backend.Db;
import com.brivanor.app.xiaoshiguang.view.TwoWayRattingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab and finding shops (jobs D1–D8). */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest extends AppTest {

    /** A user with a profile (sex 1/2, age in years), last seen at lat/lng. */
    private static User person(String phone, String name, int sex, int age, double lat, double lng) {
        // account gives the user a phone and token; RegUserInfo then sets the name, the sex, an
        // empty head and a birthday.
        User u = account(phone);
        // The birthday lies age years and one month back, so the user has already turned that age;
        // for age 25 it is 25 years and one month before today.
        ok(post("RegUserInfo", "token", u.token, "name", name, "sex", String.valueOf(sex), "head", "",
                "birthday", LocalDate.now().minusYears(age).minusMonths(1).toString()));
        // The position is set last, after the profile exists.
        locate(u, lat, lng);
        return u;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static View mine(MainActivity main) {
        // Page 3 of the main pager is the one showing my name, my posts entry and my followed
        // shops; its fragment's view is returned.
        ViewPager pager = main.findViewById(R.id.vp_main);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    @Test
    public void d1_browseRecommendedShopsPagedByDistanceOrBookings() {
        List<String> names = new ArrayList<>();
        // There are 21 shops, one more than a page. The k-th lies 0.001·k degrees north of LAT,
        // and the zero-padded names make list order and distance order the same.
        for (int k = 1; k <= 21; k++) {
            names.add(String.format("近邻店%02d", k));
            shop(String.format("132000010%02d", k), names.get(k - 1), "到店服务", 1, LAT + 0.001 * k, LNG);
        }
        // The farthest shop gets one paid booking only while its sales are 0, so repeated runs do
        // not add more.
        String farthest = Db.s(backend.db.find("Shop", "shop_name", "近邻店21"), "id");
        if (Db.i(backend.db.get("Shop", farthest), "sales") == 0) {
            bookPaid(account("13200000121"), farthest);
        }
        MainActivity main = main("13200000001");
        RecyclerView list = main.findViewById(R.id.liv_home1);
        // Position 0 is a header row, so a first page of 20 shops means 21 items.
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 20, "the first page of shops");
        assertEquals(names.subList(0, 20), texts(list, 1, R.id.tv_name).subList(0, 20));
        // The nearest shop is 0.001 degrees of latitude away, about 111 metres, shown as 111m.
        assertEquals("111m", text(row(list, 1), R.id.tv_distance));

        // The wait for a second page below relies on laying out row 20, the last shop of the first
        // page.
        row(list, 20);
        waitFor(() -> list.getAdapter().getItemCount() > 1 + 20, "the second page of shops");
        // Counted from position 1, index 20 is the 21st shop, the farthest one.
        assertEquals("近邻店21", texts(list, 1, R.id.tv_name).get(20));

        View header = row(list, 0);
        // The header's sort label opens the ll_xuanze chooser; tv_sell picks bookings first and
        // renames the label.
        header.findViewById(R.id.tv_home_type).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_xuanze).getVisibility());
        main.findViewById(R.id.tv_sell).performClick();
        assertEquals("预约次数优先", text(header, R.id.tv_home_type));
        // Re-sorting starts again from one page of 20. The farthest shop holds the only booking,
        // so it must now be on that page.
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 20 && texts(list, 1, R.id.tv_name).contains("近邻店21"),
                "the shops by bookings");
        List<String> byBookings = texts(list, 1, R.id.tv_name);
        // Ordered by bookings, the booked farthest shop comes before the nearest one.
        assertTrue(byBookings.indexOf("近邻店21") < byBookings.indexOf("近邻店01"));
        rowWith(list, 1, R.id.tv_name, "近邻店21").performClick();
        Intent detail = next(main);
        assertEquals(DianpuDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(farthest, detail.getStringExtra("id"));

        row(list, 0).findViewById(R.id.tv_home_type).performClick();
        // tv_sort returns to distance order, which puts 近邻店01 first again.
        main.findViewById(R.id.tv_sort).performClick();
        assertEquals("距离优先", text(row(list, 0), R.id.tv_home_type));
        waitFor(() -> text(row(list, 1), R.id.tv_name).equals("近邻店01"), "the shops by distance");
    }

    @Test
    public void d2_bannerOpensItsLink() {
        MainActivity main = main("13200000002");
        // The banner view's first child is its ViewPager, and that pager has pages only once the
        // banner data has arrived.
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home)).getChildAt(0);
        waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0, "the banner");

        pages.getChildAt(0).performClick();
        Intent link = next(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // A banner page starts ACTION_VIEW on the to_url of the first Banner row.
        assertEquals(Db.s(backend.db.rows("Banner").get(0), "to_url"), link.getDataString());
    }

    @Test
    public void d3_nearbyGroupsOnHomeAndTheMoreListOpenTheGroupsProfile() {
        // LAT + 4 keeps these groups apart from other tests' data around LAT.
        double lat = LAT + 4;
        User owner = account("13200003001");
        for (int k = 1; k <= 3; k++) {
            // Each group is created only if absent, so a rerun keeps one group per name for the
            // lookups by name.
            if (backend.db.find("Group", "group_name", "近邻群" + k) == null) {
                ok(post("CreateGroup", "token", owner.token, "group_name", "近邻群" + k, "classify_id", "1",
                        "introduce", "群介绍", "location", "天山区", "lat", String.valueOf(lat + 0.001 * k),
                        "lng", String.valueOf(LNG), "logo", ""));
            }
        }
        String first = Db.s(backend.db.find("Group", "group_name", "近邻群1"), "group_id");
        MainActivity main = main("13200000003", lat, LNG);
        // The three home slots list the groups nearest first; group k sits 0.001·k degrees north
        // of the viewer.
        waitFor(() -> text(main, R.id.tv_fenlei1).equals("近邻群1"), "the groups on home");
        assertEquals("近邻群3", text(main, R.id.tv_fenlei3));

        main.findViewById(R.id.rl_home_qz1).performClick();
        QunZiliaoActivity profile = open(QunZiliaoActivity.class, next(main));
        // The profile counts as loaded once it shows 群号: followed by the first group's id.
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.tv_qun_num).equals("群号:" + first), "the profile");

        main.findViewById(R.id.tv_home_more_qz).performClick();
        FujinGroupActivity more = open(FujinGroupActivity.class, next(main));
        RecyclerView list = more.findViewById(R.id.liv_group);
        waitFor(() -> list.getAdapter().getItemCount() >= 3, "the nearby groups");
        // The more list shows the same three groups in distance order.
        assertEquals(Arrays.asList("近邻群1", "近邻群2", "近邻群3"), texts(list, 0, R.id.tv_name).subList(0, 3));
        row(list, 1).performClick();
        Intent toProfile = next(more);
        assertEquals(QunZiliaoActivity.class.getName(), toProfile.getComponent().getClassName());
        // A row passes its group's group_id to the profile as "id".
        assertEquals(Db.s(backend.db.find("Group", "group_name", "近邻群2"), "group_id"), toProfile.getStringExtra("id"));
    }

    @Test
    public void d4_recommendedPeopleOpenTheirPage() {
        double lat = LAT + 5;
        // The person stands 0.0001 degrees north of where the viewer is placed.
        User near = person("13200003011", "推荐人甲", 2, 24, lat + 0.0001, LNG);
        MainActivity main = main("13200000004", lat, LNG);
        RecyclerView strip = main.findViewById(R.id.liv_home_fujin);
        waitFor(() -> strip.getAdapter().getItemCount() > 0, "the recommended people");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_home_tctuijian).getVisibility());

        rowWith(strip, 0, R.id.tv_name, "推荐人甲").performClick();
        OtherCenterActivity page = open(OtherCenterActivity.class, next(main));
        assertEquals(near.id, page.getIntent().getStringExtra("id"));
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.tv_name).equals("推荐人甲"), "their page");
    }

    /** Drags a thumb of the age bar from one age to another (age = 18 + progress × 23). */
    private static void drag(TwoWayRattingBar bar, float fromAge, float toAge) {
        // r is 10 dp kept at each end of the bar, and w is the length between the two ends. An age
        // maps to x = r + (age − 18) / 23 × w. With a 480 px bar at density 1, r is 10 and w is
        // 460, so age 20.5 lands at x = 60.
        float r = 10 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        float from = r + (fromAge - 18) / 23 * w, to = r + (toAge - 18) / 23 * w;
        long t = SystemClock.uptimeMillis();
        // Each drag is a down at the starting age, then a move and an up at the target age, all
        // with the same time and at the bar's vertical middle.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], step[1] == 0 ? from : to, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void d5_nearbyPeopleFilteredBySexAndAge() {
        double lat = LAT + 6;
        // Three people lie north of the viewer in distance order: a woman of 25, a woman of 35 and
        // a man of 25.
        person("13200003021", "附近女25", 2, 25, lat + 0.0001, LNG);
        person("13200003022", "附近女35", 2, 35, lat + 0.0002, LNG);
        person("13200003023", "附近男25", 1, 25, lat + 0.0003, LNG);
        MainActivity main = main("13200000005", lat, LNG);
        RecyclerView list = main.findViewById(R.id.liv_home3);
        waitFor(() -> list.getAdapter().getItemCount() >= 3, "the nearby people");
        assertEquals(Arrays.asList("附近女25", "附近女35", "附近男25"), texts(list, 0, R.id.tv_name).subList(0, 3));

        // Two clicks on the nearby-people tab leave the filter panel shown, as the next assertion
        // checks.
        main.findViewById(R.id.tv_fujinren).performClick();
        main.findViewById(R.id.tv_fujinren).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_fujin_shaixuan).getVisibility());
        // drag computes positions from the bar's width and height, so a frame is run before it.
        frame();
        main.findViewById(R.id.tv_nv).performClick();
        TwoWayRattingBar ages = main.findViewById(R.id.age_view);
        // The low thumb moves from 18 to 20.5 and the high thumb from 40.5 to 30.5, which the
        // panel reads as 20-30岁.
        drag(ages, 18, 20.5f);
        drag(ages, 40.5f, 30.5f);
        assertEquals("20-30岁", text(main, R.id.tv_age));
        main.findViewById(R.id.tv_queding).performClick();
        // Confirming hides the panel. The list then drops the man by sex and the 35-year-old by
        // age.
        assertEquals(View.GONE, main.findViewById(R.id.rl_fujin_shaixuan).getVisibility());
        waitFor(() -> !texts(list, 0, R.id.tv_name).contains("附近男25"), "the filtered people");
        List<String> shown = texts(list, 0, R.id.tv_name);
        assertTrue(shown.contains("附近女25"));
        assertFalse(shown.contains("附近女35"));

        rowWith(list, 0, R.id.tv_name, "附近女25").performClick();
        assertEquals(OtherCenterActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void d6_nearbyPostsFeedWithImageVideoAndAdCardsLikesAndProfiles() {
        double lat = LAT + 7;
        String spot = String.valueOf(lat), lng = String.valueOf(LNG);
        User poster = person("13200003031", "发帖人", 1, 30, lat + 0.0001, LNG);
        String img = backend.url() + "files/post.png";
        // The posts use type "3" for text, "1" with three comma-joined images and "2" with a
        // video, its thumb and its size.
        ok(post("SubmitBlogs", "token", poster.token, "type", "3", "content", "附近的文字", "is_nearby", "1", "lat", spot, "lng", lng));
        ok(post("SubmitBlogs", "token", poster.token, "type", "1", "content", "附近的九宫格", "is_nearby", "1",
                "img_url", img + "," + img + "," + img, "lat", spot, "lng", lng));
        ok(post("SubmitBlogs", "token", poster.token, "type", "2", "content", "附近的视频", "is_nearby", "1",
                "video_url", backend.url() + "files/v.mp4", "video_thumb", img, "video_width", "1920",
                "video_height", "1080", "lat", spot, "lng", lng));
        // The ad post is written straight into the db with is_ad, ad_url, classify and an img_list
        // of three images.
        backend.db.insert("Post", Db.row("user_id", poster.id, "type", 1, "content", "附近的广告", "is_nearby", 1,
                "is_ad", 1, "ad_url", "http://127.0.0.1/ad", "classify", "推广", "img_list", Arrays.asList(img, img, img),
                "lat", spot, "lng", lng, "browse", 0, "create_time", Db.now()));
        String textPost = Db.s(backend.db.find("Post", "content", "附近的文字"), "id");

        MainActivity main = main("13200000006", lat, LNG);
        User me = account("13200000006");
        main.findViewById(R.id.tv_fujindt).performClick();
        RecyclerView feed = main.findViewById(R.id.liv_home2);
        waitFor(() -> feed.getAdapter().getItemCount() >= 4, "the nearby posts");
        // The four nearby posts come in reverse order of creation, so the ad, inserted last, is
        // first.
        assertEquals(Arrays.asList("附近的广告", "附近的视频", "附近的九宫格", "附近的文字"),
                texts(feed, 0, R.id.tv_content).subList(0, 4));
        // The view types by position are ad 2, video 3, nine-grid 1 and text 0.
        int[] cards = {2, 3, 1, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(cards[i], feed.getAdapter().getItemViewType(i));
        }
        // The ad card's label shows its classify.
        assertEquals("推广", text(row(feed, 0), R.id.tv_label));

        // On the text post, a like turns the count to 1 and an unlike turns it back to 0, each
        // matched by the PostLike record.
        row(feed, 3).findViewById(R.id.ll_zan).performClick();
        waitFor(() -> text(row(feed, 3), R.id.tv_zan).equals("1"), "the like");
        assertNotNull(backend.db.find("PostLike", "post_id", textPost, "user_id", me.id));
        row(feed, 3).findViewById(R.id.ll_zan).performClick();
        waitFor(() -> text(row(feed, 3), R.id.tv_zan).equals("0"), "the unlike");
        assertNull(backend.db.find("PostLike", "post_id", textPost, "user_id", me.id));

        // The avatar opens the poster's page, the row itself opens the post by id, and the ad row
        // opens its ad_url as data.
        row(feed, 3).findViewById(R.id.img_head).performClick();
        Intent profile = next(main);
        assertEquals(OtherCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(poster.id, profile.getStringExtra("id"));
        row(feed, 3).performClick();
        assertEquals(textPost, next(main).getStringExtra("id"));
        row(feed, 0).performClick();
        assertEquals("http://127.0.0.1/ad", next(main).getDataString());
    }

    @Test
    public void d6_deleteMyOwnPost() {
        double lat = LAT + 8;
        User me = person("13200003033", "删帖人", 1, 30, lat, LNG);
        ok(post("SubmitBlogs", "token", me.token, "type", "3", "content", "要删除的动态", "is_nearby", "1",
                "lat", String.valueOf(lat), "lng", String.valueOf(LNG)));
        String id = Db.s(backend.db.find("Post", "content", "要删除的动态"), "id");
        // The same phone signs in, so this user is both the poster and the viewer.
        MainActivity main = main("13200003033", lat, LNG);
        View mine = mine(main);
        // The profile page is ready once it shows my name.
        waitFor(() -> text(mine, R.id.tv_name).equals("删帖人"), "my profile");

        // ll_dongtai opens my posts list, where my own post shows a visible delete button.
        mine.findViewById(R.id.ll_dongtai).performClick();
        OtherBlogActivity posts = open(OtherBlogActivity.class, next(main));
        RecyclerView list = posts.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "my posts");
        View delete = row(list, 0).findViewById(R.id.tv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // On this screen the positive button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        waitFor(() -> list.getAdapter().getItemCount() == 0, "the deleted post");
        // The post is gone from the backend as well as from the list.
        assertNull(backend.db.get("Post", id));
    }

    @Test
    public void d7_searchShopsByKeyword() {
        // shop returns the shop's id, which the detail intent must carry.
        String id = shop("13200001101", "雪莲造型", "到店服务", 1, LAT + 0.3, LNG);
        MainActivity main = main("13200000007");
        main.findViewById(R.id.tv_search).performClick();
        SearchActivity search = open(SearchActivity.class, next(main));
        EditText box = search.findViewById(R.id.edt_content);
        box.setText("雪莲");
        // The search runs on the keyboard's search action.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.liv1);
        waitFor(() -> list.getAdapter().getItemCount() > 0, "the found shops");
        // Only the one matching shop is listed.
        assertEquals(Arrays.asList("雪莲造型"), texts(list, 0, R.id.tv_name));

        row(list, 0).performClick();
        assertEquals(id, next(search).getStringExtra("id"));
    }

    @Test
    public void d8_myFollowedShops() {
        String id = shop("13200001101", "雪莲造型", "到店服务", 1, LAT + 0.3, LNG);
        // The follow is made through the backend before main opens the app as this user.
        ok(post("ShopAddFollow", "token", account("13200000008").token, "shop_id", id));
        MainActivity main = main("13200000008");
        mine(main).findViewById(R.id.ll_mine_shangjia).performClick();
        MyFollowActivity follows = open(MyFollowActivity.class, next(main));
        RecyclerView list = follows.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "my followed shops");
        View shop = row(list, 0);
        assertEquals("雪莲造型", text(shop, R.id.tv_name));
        // A shop with no bookings shows 预约次数:0.
        assertEquals("预约次数:0", text(shop, R.id.tv_yuyue));

        shop.performClick();
        Intent detail = next(follows);
        assertEquals(DianpuDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id"));
    }
}
