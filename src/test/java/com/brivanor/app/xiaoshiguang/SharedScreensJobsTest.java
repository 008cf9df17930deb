/*
 * Drives the shared screens (image viewer, place picker and report) and device location under
 * Robolectric. Each test seeds users, posts or shops through the backend's API calls, opens
 * activities from intents and clicks their views. It then checks both the text on screen and the
 * rows the backend stored. Every test signs in with its own phone numbers and writes its own
 * content strings, so rows can be found by reporter, content or owner even though the tests share
 * one database. The private helpers at the end seed data, assert that API calls succeeded, read
 * the picker's list, pick out a started-for-result intent and build activities.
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.brivanor.app.xiaoshiguang.photoview.ImageViewPager;
import com.brivanor.app.yixiang.adapter.FujinAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The shared screens (jobs Q1–Q3: image viewer, place picker, report) and the current location (A3). */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensJobsTest extends AppTest {

    /**
     * Two fixed positions about 0.025° of latitude apart, so the places found around one can be
     * told apart from those around the other.
     */
    private static final double LONGGANG_LAT = 22.7208, LONGGANG_LNG = 114.2466;
    private static final double DAYUN_LAT = 22.6953, DAYUN_LNG = 114.2205;

    @Test
    public void a3_deviceLocationIsUsedByTheNextDistanceQuery() {
        User me = signIn("13800000011");
        User author = account("13800000012");
        // Moving the post 0.0108° north gives about 0.0108 × 111.2 km ≈ 1.2 km, which is the
        // prefix asserted on the distance label below.
        String post = nearbyPost(author, "3", "A3 一公里外的动态", "", LONGGANG_LAT + 0.0108, LONGGANG_LNG);
        // A new user: the server has no position for them; the main screen locates the device.
        assertEquals("", backend.db.get("User", me.id).get("lat"));
        MainActivity main = mainAt(me, LONGGANG_LAT, LONGGANG_LNG);

        // Only the app knows the position now: the next query must send it.
        Map<String, Object> u = backend.db.get("User", me.id);
        // Clears the stored position after the main screen has located the device, so a correct
        // distance can only come from the app sending its own position with the query. The last
        // assertion then shows the row filled again with the device latitude.
        u.put("lat", "");
        u.put("lng", "");
        DongtaiDetailActivity detail = open(DongtaiDetailActivity.class, new Intent(main, DongtaiDetailActivity.class).putExtra("id", post));
        waitFor(() -> detail.findViewById(R.id.tv_distance) != null, "the post");
        assertTrue(text(detail, R.id.tv_distance).startsWith("1.2km·"));
        assertEquals(String.valueOf(LONGGANG_LAT), u.get("lat"));
    }

    @Test
    public void q1_imageViewerSwipesAndCounts() throws IOException {
        User me = signIn("13800000013");
        // Three images in different colours, joined by commas as the post's img_url value.
        String urls = png(0xff0000) + "," + png(0x00ff00) + "," + png(0x0000ff);
        String post = nearbyPost(me, "1", "Q1 三张图", urls, LONGGANG_LAT, LONGGANG_LNG);
        MainActivity main = mainAt(me, LONGGANG_LAT, LONGGANG_LNG);
        DongtaiDetailActivity detail = open(DongtaiDetailActivity.class, new Intent(main, DongtaiDetailActivity.class).putExtra("id", post));
        waitFor(() -> detail.findViewById(R.id.img2) != null, "the post's images");

        // Opening from the second image makes the viewer start at index 1, and the counter reads
        // index + 1 over the count, here "2/3".
        detail.findViewById(R.id.img2).performClick();
        Intent intent = next(detail);
        DatuActivity viewer = open(DatuActivity.class, intent);
        ImageViewPager pager = viewer.findViewById(R.id.image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(viewer, R.id.tv_index_datu));

        pager.setCurrentItem(2);
        // The counter only changes after the main looper runs the page change, giving "3/3" for
        // index 2.
        shadowOf(getMainLooper()).idle();
        assertEquals("3/3", text(viewer, R.id.tv_index_datu));
        viewer.findViewById(R.id.img_datu_back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void q2_pickAPlaceNearbyOrByKeyword() {
        User me = signIn("13800000014");
        // The server now holds Dayun as the user's position while the device is moved to Longgang.
        // The picker must first start from the caller's Dayun position passed as the "lat" extra,
        // not from the device.
        mainAt(me, DAYUN_LAT, DAYUN_LNG);
        device(LONGGANG_LAT, LONGGANG_LNG);

        WanshanGroupActivity group = Robolectric.buildActivity(WanshanGroupActivity.class).setup().get();
        group.findViewById(R.id.ll_location).performClick();
        ShadowActivity.IntentForResult started = startedForResult(group, FujinActivity.class);
        assertEquals(DAYUN_LAT, started.intent.getDoubleExtra("lat", 0), 0);
        FujinActivity picker = open(FujinActivity.class, started.intent);
        shadowOf(getMainLooper()).idle();
        assertEquals("大运地铁站", titles(picker).get(0));

        // The user lets the app locate the device: the places around it replace the others.
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        // The picker asks for location with request code 1, so the grant is replayed with that
        // code.
        assertEquals(1, ask.requestCode);
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        List<String> around = titles(picker);
        assertEquals("龙岗区人民政府", around.get(0));
        // The places found around the device must contain no duplicate titles and no place kept
        // from before.
        assertEquals(around.size(), new HashSet<>(around).size());
        assertFalse(around.contains("北京天安门"));

        ((EditText) picker.findViewById(R.id.edt_fujin)).setText("地铁");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("龙城广场地铁站", "吉祥地铁站", "南联地铁站"), titles(picker));

        RecyclerView list = picker.findViewById(R.id.liv_fujin);
        // Position 1 is "吉祥地铁站". Robolectric does not pass a result between activities built on
        // their own, so the picker's result is handed to the group screen by hand.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(picker.isFinishing());
        shadowOf(group).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("吉祥地铁站", text(group, R.id.tv_location));
        // The latitude comes back as a string extra, not a double.
        assertEquals("22.7159", shadowOf(picker).getResultIntent().getStringExtra("lat"));
    }

    @Test
    public void q2_withoutLocationPermissionTheCallersPlaceStays() {
        // Opened with only position extras and no caller, to check the denied path on its own.
        FujinActivity picker = open(FujinActivity.class, new Intent().putExtra("lat", DAYUN_LAT).putExtra("lng", DAYUN_LNG));
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals("权限被拒绝了,请打开定位权限以使用app", ShadowToast.getTextOfLatestToast());
        assertEquals("大运地铁站", titles(picker).get(0));

        // Closing without choosing a place leaves the result as RESULT_CANCELED.
        picker.findViewById(R.id.img_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void q3_reportAPostWithAReason() {
        User me = signIn("13800000015");
        User author = account("13800000016");
        String post = nearbyPost(author, "3", "Q3 要举报的动态", "", LONGGANG_LAT, LONGGANG_LNG);
        MainActivity main = mainAt(me, LONGGANG_LAT, LONGGANG_LNG);
        DongtaiDetailActivity detail = open(DongtaiDetailActivity.class, new Intent(main, DongtaiDetailActivity.class).putExtra("id", post));

        // The report entry is reached through the toolbar's right button.
        detail.findViewById(R.id.tool_xiangxi).findViewById(R.id.tool_ibtn_right).performClick();
        detail.findViewById(R.id.ll_jubao).performClick();
        JubaoActivity report = open(JubaoActivity.class, next(detail));
        // Choosing the spam reason makes the stored row carry that reason text, with report type
        // "2" for a post.
        report.findViewById(R.id.rl_laji).performClick();
        report.findViewById(R.id.btn_jubao).performClick();

        // Sending is asynchronous, and the screen finishing marks that the request has completed.
        waitFor(report::isFinishing, "the report to be sent");
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = backend.db.find("Report", "reporter", me.id);
        assertEquals(post, row.get("report_id"));
        assertEquals("2", String.valueOf(row.get("report_type")));
        assertEquals("垃圾广告", row.get("reason"));
    }

    @Test
    public void q3_reportAShopOrShopPostNeedsAReasonOrOwnText() {
        User me = signIn("13800000017");
        User owner = account("13800000018");
        String shop = shop(owner, "Q3 被举报的店");
        // The owner's shop post is looked up by shop id to get its id.
        ok(post("SubmitShopBlogs", "token", owner.token, "type", "3", "content", "Q3 店铺动态", "lat", "22.72", "lng", "114.24"));
        String blog = String.valueOf(backend.db.find("ShopBlog", "shop_id", shop).get("id"));
        mainAt(me, LONGGANG_LAT, LONGGANG_LNG);

        ShopBlogDetailActivity shopPost = open(ShopBlogDetailActivity.class, new Intent().putExtra("id", blog));
        shopPost.findViewById(R.id.ll_jubao).performClick();
        Intent fromShopPost = next(shopPost);
        // From a shop post the report screen gets report type "3"; this path is only checked up to
        // the intent.
        assertEquals(blog, fromShopPost.getStringExtra("id"));
        assertEquals("3", fromShopPost.getStringExtra("report_type"));

        DianpuDetailActivity detail = open(DianpuDetailActivity.class, new Intent().putExtra("id", shop).putExtra("name", "Q3 被举报的店"));
        detail.findViewById(R.id.ll_jubao).performClick();
        JubaoActivity report = open(JubaoActivity.class, next(detail));
        report.findViewById(R.id.btn_jubao).performClick();
        // Submitting with no reason chosen only shows a toast.
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.rl_jubao_qita).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.edt_qita).getVisibility());
        report.findViewById(R.id.btn_jubao).performClick();
        // With "other" chosen but its text empty, a different toast appears. The null row below
        // shows that neither attempt reached the backend.
        assertEquals("请输入举报理由", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertNull(backend.db.find("Report", "reporter", me.id));

        ((EditText) report.findViewById(R.id.edt_qita)).setText("冒用他人照片");
        report.findViewById(R.id.btn_jubao).performClick();
        waitFor(report::isFinishing, "the report to be sent");
        Map<String, Object> row = backend.db.find("Report", "reporter", me.id);
        assertEquals(shop, row.get("report_id"));
        // A shop itself is reported with type "1".
        assertEquals("1", String.valueOf(row.get("report_type")));
        assertEquals("冒用他人照片", row.get("reason"));
    }

    /** The main screen of a signed-in user whose last position the server holds; waits until it has taken it. */
    /** A nearby post of the user at the position; its id. */
    private static String nearbyPost(User user, String type, String content, String imgUrls, double lat, double lng) {
        // The post is marked nearby at the given position; success is asserted before looking it
        // up.
        ok(post("SubmitBlogs", "token", user.token, "type", type, "content", content, "img_url", imgUrls,
                "is_nearby", "1", "lat", String.valueOf(lat), "lng", String.valueOf(lng)));
        // Looked up by content, so each caller passes a content string no other test uses.
        return String.valueOf(backend.db.find("Post", "content", content).get("id"));
    }

    /** An open shop of a verified owner; its id. */
    private static String shop(User owner, String name) {
        Map<String, Object> u = backend.db.get("User", owner.id);
        // Sets both timestamps directly in the stored row, so the owner counts as verified before
        // ShopNewOpen is called.
        u.put("id_card_at", 1);
        u.put("ali_at", 1);
        ok(post("ShopNewOpen", "token", owner.token, "type", "1", "shop_name", name, "classify", "家政",
                "mobile", "13800000018", "location", "龙岗区龙城街道", "way", "到店服务", "img_url", backend.url() + "files/logo.png",
                "is_open", "1", "introduce", "", "lat", "22.72", "lng", "114.24"));
        // Found by owner id, so each owner opens one shop.
        return String.valueOf(backend.db.find("Shop", "user_id", owner.id).get("id"));
    }

    private static void ok(JsonObject reply) {
        // Code 1 means success; on failure the whole reply is shown as the message.
        assertEquals(reply.toString(), 1, reply.get("code").getAsInt());
    }

    private static String png(int rgb) throws IOException {
        // An 8 × 8 image with only the top-left pixel coloured, so each colour gives different PNG
        // bytes.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        // The value backend.store returns is used as an image URL in the post.
        return backend.store(out.toByteArray(), "png");
    }

    private static List<String> titles(FujinActivity picker) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's data rather than the views laid out on screen, so rows that are off
        // screen count too.
        for (PoiItem item : ((FujinAdapter) ((RecyclerView) picker.findViewById(R.id.liv_fujin)).getAdapter()).getData()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<? extends Activity> screen) {
        // Drains the queue of started activities: entries with request code -1 were plain starts,
        // and entries for other screens are skipped and lost.
        for (ShadowActivity.IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (s.requestCode != -1 && s.intent.getComponent().getClassName().equals(screen.getName())) {
                return s;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started for a result");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist as soon
        // as this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

}
