/*
 * Drives the merchant side of the app end to end under Robolectric. Most tests sign in a numbered
 * phone and seed the backend over its HTTP methods: verifications, shops, services, paid orders
 * and posts. They then open screens the way a user reaches them and check both the views and the
 * backend's database rows. Navigation runs through assertNext and follow, which take the next
 * started intent off Robolectric's queue and build that activity, while answer runs a started
 * picker and hands its result back. Pickers read the files that pictures and video write into
 * external storage, so those helpers must run before a picker is opened.
 */
package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanor.app.backend.Db;
import com.brivanor.app.backend.Payments;
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress;
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/** The merchant's own shop (jobs H1–H12): applying, the shop profile, dashboard, orders, services and shop posts. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends AppTest {
    /**
     * Counter behind phone(). It is static, so numbers keep growing across every test of the run
     * and no two tests share an account.
     */
    private static int phones;
    /**
     * Counter that staggers modification times in save(): the k-th file saved in a run is stamped
     * k seconds ahead of now.
     */
    private static long files;

    /** A new phone of this class's block (1340000 0001 …). */
    static String phone() {
        // Example: the first call gives "13400000001" and the twelfth "13400000012"; idNumber
        // builds on the last four digits.
        return String.format("1340000%04d", ++phones);
    }

    /**
     * Granting storage and camera before every test lets the app's permission checks pass when
     * pickers read the picture files.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void h1_applyToOpenShopPersonalOrBusiness() {
        // A fresh account owns no shop, so the shop row of the Me tab leads to the application
        // screen rather than to the dashboard that myShop expects.
        signIn(phone());
        ShenqingRuzhuActivity ruzhu = follow(fromMe(R.id.ll_mine_dianpu), ShenqingRuzhuActivity.class);
        // Each choice starts its own form; assertNext consumes the started intent, so the second
        // click is checked against a clean queue.
        ruzhu.findViewById(R.id.ll_geren).performClick();
        assertNext(ShenqingGerenActivity.class);
        ruzhu.findViewById(R.id.ll_shangjia).performClick();
        assertNext(ShenqingShangjiaActivity.class);
    }

    @Test
    public void h2_personalNextOnlyAfterIdAndOneOther() {
        User u = signIn(phone());
        ActivityController<ShenqingGerenActivity> c = apply(R.id.ll_geren, ShenqingGerenActivity.class);
        // Waiting for the credit-score text makes sure the first status load has finished before
        // the disabled button is checked.
        waitFor(() -> text(c.get(), R.id.tv_renzheng).startsWith("您认证的信用分为"), "the verification status");
        assertFalse(c.get().findViewById(R.id.btn_next).isEnabled());

        idCard(u);
        // The test relies on pause and resume to make the screen re-read the verification status
        // that was changed over HTTP behind its back.
        c.pause().resume();
        waitText(c.get(), R.id.tv_shenfenzhengrenzheng, "已认证");
        // The ID card alone is not enough: the button stays off until a second verification
        // arrives.
        assertFalse(c.get().findViewById(R.id.btn_next).isEnabled());

        bankCard(u);
        c.pause().resume();
        waitText(c.get(), R.id.tv_yinhangkarenzheng, "已认证");
        assertTrue(c.get().findViewById(R.id.btn_next).isEnabled());
        c.get().findViewById(R.id.btn_next).performClick();
        // Type 1 marks a personal shop here; h3 expects 2 for a business shop.
        Intent next = assertNext(TianXieActivity.class);
        assertTrue(next.getBooleanExtra("new", false));
        assertEquals(1, next.getIntExtra("type", 0));
    }

    @Test
    public void h3_businessNextNeedsIdCompanyAndOneOther() throws IOException {
        User u = verified(phone());
        ActivityController<ShenqingShangjiaActivity> c = apply(R.id.ll_shangjia, ShenqingShangjiaActivity.class);
        // verified() already posted an ID card and a bank card, so only the company verification
        // is missing.
        waitText(c.get(), R.id.tv_yinhangkarenzheng, "已认证");
        assertFalse(c.get().findViewById(R.id.btn_next).isEnabled());
        c.get().findViewById(R.id.ll_qiyerenzheng).performClick();
        // The company form is started asynchronously, so the click is followed by a wait for the
        // started intent before it is checked.
        waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null, "the company form");
        assertNext(QiyeTijiaoActivity.class);

        // Instead of filling the company form, the test uploads a picture and posts the
        // verification itself, then approves it on the backend side.
        assertEquals(1, post("AuthenticationCompany", "token", u.token, "img_url", backend.store(png(), "png"))
                .get("code").getAsInt());
        com.brivanor.app.backend.Auth.reviewCompany(backend, u.id, true, "");
        c.pause().resume();
        waitText(c.get(), R.id.tv_qiyerenzheng, "已认证");
        assertTrue(c.get().findViewById(R.id.btn_next).isEnabled());
        c.get().findViewById(R.id.btn_next).performClick();
        assertEquals(2, assertNext(TianXieActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void h4_createAndEditShopProfile() throws IOException {
        User u = verified(phone());
        MainActivity main = mainAt(u, 22.72, 114.25);
        ShenqingGerenActivity geren = apply(R.id.ll_geren, ShenqingGerenActivity.class).get();
        waitFor(() -> geren.findViewById(R.id.btn_next).isEnabled(), "the unlocked next step");
        geren.findViewById(R.id.btn_next).performClick();
        TianXieActivity t = follow(geren, TianXieActivity.class);
        enter(t, R.id.ll_mingzi, "H4小店");
        enter(t, R.id.ll_hangye, "美发");
        enter(t, R.id.ll_dianhua, "13400009999");
        t.findViewById(R.id.ll_dizhi).performClick();
        Intent fujinIntent = shadowOf(t).getNextStartedActivity();
        // FujinActivity is built by hand from the started intent so that its chosen place can be
        // handed back to the form with receiveResult.
        FujinActivity fujin = Robolectric.buildActivity(FujinActivity.class, fujinIntent).setup().get();
        RecyclerView places = fujin.findViewById(R.id.liv_fujin);
        waitFor(() -> places.getAdapter().getItemCount() > 0, "the places nearby");
        row(places, 0).performClick();
        shadowOf(t).receiveResult(fujinIntent, shadowOf(fujin).getResultCode(), shadowOf(fujin).getResultIntent());
        // The address shown after the pick is read back so it can be compared with the stored
        // location.
        String place = text(t, R.id.tv_dian_dizhi);
        t.findViewById(R.id.ll_fangshi).performClick();
        // The positive button of the service-way dialog gives 到店服务, which the assertion on "way"
        // expects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) t.findViewById(R.id.edt_jieshao)).setText("剪发烫发");
        // Two gallery pictures: the test expects one to become the logo and the other the only
        // banner image, hence an img_list of size 1.
        pictures(2);
        t.findViewById(R.id.img_logo).performClick();
        answer(t);
        t.findViewById(R.id.tv_baocun).performClick();
        // A finishing form is the signal that the save went through; the backend row is read only
        // after that.
        waitFor(t::isFinishing, "the new shop");

        Map<String, Object> shop = backend.db.find("Shop", "user_id", u.id);
        assertEquals("H4小店", s(shop, "shop_name"));
        assertEquals("美发", s(shop, "classify"));
        assertEquals("13400009999", s(shop, "mobile"));
        assertFalse(place.isEmpty());
        assertEquals(place, s(shop, "location"));
        assertNotEquals(0.0, Db.d(shop, "lat"), 0);
        assertEquals("到店服务", s(shop, "way"));
        assertEquals("剪发烫发", s(shop, "introduce"));
        assertEquals(1, i(shop, "is_open"));
        assertEquals(1, i(shop, "type"));
        assertTrue(s(shop, "logo").startsWith(backend.url() + "files/"));
        assertEquals(1, Db.list(shop, "img_list").size());

        // The merchant now owns a shop, so the same Me row leads to the dashboard, whose right
        // toolbar button opens the profile for editing.
        MyDianpuActivity dianpu = myShop();
        dianpu.findViewById(R.id.tool_ibtn_right).performClick();
        TianXieActivity edit = follow(dianpu, TianXieActivity.class);
        waitText(edit, R.id.tv_dian_name, "H4小店");
        enter(edit, R.id.ll_mingzi, "H4小店二号");
        // The switch closes the shop, checked below as is_open 0, while the banner list is left as
        // it was.
        edit.findViewById(R.id.switch_tianxie).performClick();
        edit.findViewById(R.id.tv_baocun).performClick();
        waitFor(edit::isFinishing, "the edited shop");
        assertEquals("H4小店二号", s(shop, "shop_name"));
        assertEquals(0, i(shop, "is_open"));
        assertEquals(1, Db.list(shop, "img_list").size());

        // The test expects tv_dayang to be visible for this closed shop (h5 expects GONE for an
        // open one); tapping it opens the profile editor with xiugai set.
        View closed = myShop().findViewById(R.id.tv_dayang);
        assertEquals(View.VISIBLE, closed.getVisibility());
        closed.performClick();
        assertTrue(assertNext(TianXieActivity.class).getBooleanExtra("xiugai", false));
    }

    @Test
    public void h4_saveRefusedUntilNameAndTwoImages() throws IOException {
        // No account is needed: the refusals checked here come from the form's own checks.
        TianXieActivity t = Robolectric.buildActivity(TianXieActivity.class,
                new Intent().putExtra("new", true).putExtra("type", 1)).setup().get();
        // An empty form is refused on the name first.
        t.findViewById(R.id.tv_baocun).performClick();
        assertEquals("请输入店铺名字", ShadowToast.getTextOfLatestToast());
        fillNewShop(t, "缺图小店", 1);
        t.findViewById(R.id.tv_baocun).performClick();
        // With a gallery of one picture, picked for the logo, the test expects the banner check to
        // refuse the save and the form to stay open.
        assertEquals("请选择最少一张banner图片", ShadowToast.getTextOfLatestToast());
        assertFalse(t.isFinishing());
    }

    @Test
    public void h4_aSaveThatFailsSaysSoAndSavesNothing() throws IOException {
        User u = merchant("断网小店");
        // The edit form is opened and loaded first, while every endpoint still works.
        TianXieActivity edit = Robolectric.buildActivity(TianXieActivity.class,
                new Intent().putExtra("xiugai", true).putExtra("id", shopId(u))).setup().get();
        waitText(edit, R.id.tv_dian_name, "断网小店");
        TianXieActivity t = Robolectric.buildActivity(TianXieActivity.class,
                new Intent().putExtra("new", true).putExtra("type", 1)).setup().get();
        fillNewShop(t, "二号小店", 2);
        // The three method names are static fields shared with every other test, saved here so
        // each can be restored.
        String shopEdit = HttpAddress.METHOD_SHOP_EDIT, upload = HttpAddress.METHOD_UPLOAD_ARTICLE_IMG,
                newOpen = HttpAddress.METHOD_SHOP_NEW_OPEN;
        try {
            // Pointing a method at "Down" makes that call fail; saveFails waits for the network
            // error toast.
            HttpAddress.METHOD_SHOP_EDIT = "Down";
            saveFails(edit);
            // With the image upload failing, the new shop's save fails at its upload.
            HttpAddress.METHOD_UPLOAD_ARTICLE_IMG = "Down";
            saveFails(t);
            // Restoring the upload and breaking ShopNewOpen makes the save fail at its last step,
            // after the images went through.
            HttpAddress.METHOD_UPLOAD_ARTICLE_IMG = upload;
            HttpAddress.METHOD_SHOP_NEW_OPEN = "Down";
            saveFails(t);
        } finally {
            HttpAddress.METHOD_SHOP_EDIT = shopEdit;
            HttpAddress.METHOD_UPLOAD_ARTICLE_IMG = upload;
            HttpAddress.METHOD_SHOP_NEW_OPEN = newOpen;
        }
        // The user still has one shop: none of the three failed saves added a row.
        assertEquals(1, backend.db.where("Shop", "user_id", u.id).size());
    }

    /** Fills the new-shop form (美发, 龙城广场, an introduction, 到店服务) and picks from a gallery of pictureCount pictures. */
    private static void fillNewShop(TianXieActivity t, String name, int pictureCount) throws IOException {
        // The address is set straight on the text view, skipping the places screen that h4 goes
        // through.
        enter(t, R.id.ll_mingzi, name);
        enter(t, R.id.ll_hangye, "美发");
        ((TextView) t.findViewById(R.id.tv_dian_dizhi)).setText("龙城广场");
        ((EditText) t.findViewById(R.id.edt_jieshao)).setText("介绍");
        t.findViewById(R.id.ll_fangshi).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // pictures must run before the logo click, because the picker that answer runs reads the
        // folder.
        pictures(pictureCount);
        t.findViewById(R.id.img_logo).performClick();
        answer(t);
    }

    /** Taps 保存 while a call fails: the network error shows, the waiting dialog goes, the form stays. */
    private static void saveFails(TianXieActivity form) {
        // Resetting toasts makes the wait below see a toast from this save, not one left over from
        // an earlier attempt.
        ShadowToast.reset();
        form.findViewById(R.id.tv_baocun).performClick();
        waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), "the network error");
        // The waiting dialog shown during the save must be dismissed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void h5_shopDashboardCountsAndRecentOrders() throws IOException {
        User seller = merchant("H5小店");
        String goods = service(seller, "H5洗剪吹");
        User buyer = account(phone());
        paidOrder(buyer, goods);
        // Two paid orders, the second with a refund request: the dashboard should count one order
        // to use and one to handle.
        String refund = paidOrder(buyer, goods);
        post("MyOrderApplyRefund", "token", buyer.token, "order_id", refund);

        MyDianpuActivity dianpu = myShop();
        assertEquals("H5小店", text(dianpu, R.id.txt_title));
        assertEquals("1", text(dianpu, R.id.tv_daishiyong_num));
        assertEquals("1", text(dianpu, R.id.tv_daichuli_num));
        // The red marker is expected while a refund request waits for handling.
        assertEquals(View.VISIBLE, dianpu.findViewById(R.id.view_red).getVisibility());
        RecyclerView orders = dianpu.findViewById(R.id.liv_mydianpu);
        // Orders come newest first. Row 1 is the later order, the one with the refund request, and
        // row 2 the plain one. Its total is the service price of 100 shown with two decimals.
        assertEquals("未使用,申请退款", text(row(orders, 1), R.id.tv_status));
        assertEquals("待使用", text(row(orders, 2), R.id.tv_status));
        assertEquals("订单总价:100.00", text(row(orders, 2), R.id.tv_price));
        // The shop made by merchant() is open, so the closed banner stays hidden.
        assertEquals(View.GONE, dianpu.findViewById(R.id.tv_dayang).getVisibility());
    }

    @Test
    public void h6_ordersByStateApproveOrRefuseRefunds() throws IOException {
        User seller = merchant("H6小店");
        String goods = service(seller, "H6美甲");
        User buyer = account(phone());
        // kept stays paid; approved and refused both get refund requests below.
        String kept = paidOrder(buyer, goods), approved = paidOrder(buyer, goods), refused = paidOrder(buyer, goods);
        post("MyOrderApplyRefund", "token", buyer.token, "order_id", approved);
        post("MyOrderApplyRefund", "token", buyer.token, "order_id", refused);

        MyDianpuActivity dianpu = myShop();
        dianpu.findViewById(R.id.rl_daichuli).performClick();
        QuanbuOrderActivity orders = follow(dianpu, QuanbuOrderActivity.class);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.view_daichuli).getVisibility());
        // liv_quanbu3 holds the orders to handle, which here are just the two refund requests.
        RecyclerView refunds = orders.findViewById(R.id.liv_quanbu3);
        waitFor(() -> refunds.getAdapter().getItemCount() == 2, "the refund requests");
        // Newest first, so row 0 is refused; its tv_left refuses, which the backend stores as
        // refund_status 2.
        row(refunds, 0).findViewById(R.id.tv_left).performClick();
        waitFor(() -> "已拒绝退款".equals(text(row(refunds, 0), R.id.tv_status)), "the refusal");
        assertEquals(2, i(order(refused), "refund_status"));
        // Row 1 is approved; its tv_right grants the refund, stored as refund_status 4.
        row(refunds, 1).findViewById(R.id.tv_right).performClick();
        waitFor(() -> "已退款给用户".equals(text(row(refunds, 1), R.id.tv_status)), "the refund");
        assertEquals(4, i(order(approved), "refund_status"));

        orders.findViewById(R.id.rl_daishiyong).performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.view_daishiyong).getVisibility());
        RecyclerView toUse = orders.findViewById(R.id.liv_quanbu1);
        // An X of 0 means the to-use list sits at the left edge, in view after the tab switch.
        assertEquals(0f, toUse.getX(), 0);
        assertEquals(1, toUse.getAdapter().getItemCount());
        // Status 2 is what the test expects for a paid order not yet used.
        assertEquals(2, i(order(kept), "status"));
        assertEquals("待使用", text(row(toUse, 0), R.id.tv_status));
    }

    @Test
    public void h7_merchantOrderDetail() throws IOException {
        User seller = merchant("H7小店");
        User buyer = account(phone());
        String id = paidOrder(buyer, service(seller, "H7推拿"));
        MyDianpuActivity dianpu = myShop();
        // As in h5, the first order sits at position 1 of the dashboard list.
        row(dianpu.findViewById(R.id.liv_mydianpu), 1).performClick();
        OrderDetailActivity detail = follow(dianpu, OrderDetailActivity.class);
        waitText(detail, R.id.tv_name, "H7推拿");
        assertEquals(s(order(id), "order_number"), text(detail, R.id.tv_order_number));
        // The detail shows the buyer's phone, which is also the buyer's account.
        assertEquals(buyer.phone, text(detail, R.id.tvshoujihao));
    }

    @Test
    public void h8_listUnlistAndDeleteServices() throws IOException {
        User seller = merchant("H8小店");
        String goods = service(seller, "H8足疗");
        ServiceManageActivity manage = services();
        RecyclerView list = manage.findViewById(R.id.liv_service);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "the services");
        assertEquals("已上架", text(row(list, 0), R.id.tv_status));
        // tv_caozuo toggles the listing; each toggle is checked both on screen and in the is_show
        // column.
        row(list, 0).findViewById(R.id.tv_caozuo).performClick();
        waitFor(() -> "已下架".equals(text(row(list, 0), R.id.tv_status)), "the unlisting");
        assertEquals(0, i(backend.db.get("Goods", goods), "is_show"));
        row(list, 0).findViewById(R.id.tv_caozuo).performClick();
        waitFor(() -> "已上架".equals(text(row(list, 0), R.id.tv_status)), "the listing");
        assertEquals(1, i(backend.db.get("Goods", goods), "is_show"));

        row(list, 0).findViewById(R.id.tv_gengduo).performClick();
        manage.findViewById(R.id.tv_shanchu).performClick();
        // The delete dialog confirms with its negative button, as in h12.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0, "the deletion");
        assertNull(backend.db.get("Goods", goods));
    }

    @Test
    public void h9_addServiceWithImage() throws IOException {
        User seller = merchant("H9小店");
        ServiceManageActivity manage = services();
        manage.findViewById(R.id.tv_add).performClick();
        // The intent is kept so the service list can get the add screen's result back at the end.
        Intent addIntent = shadowOf(manage).getNextStartedActivity();
        AddServiceActivity add = Robolectric.buildActivity(AddServiceActivity.class, addIntent).setup().get();
        enter(add, R.id.ll_name, "H9刮痧");
        // A price of 88.5 with a deposit of 20 passes the rule the next test checks, that the
        // deposit may not exceed the total.
        enter(add, R.id.ll_zongjia, "88.5");
        enter(add, R.id.ll_yuyue, "20");
        ((EditText) add.findViewById(R.id.edt_jieshao)).setText("祛湿");
        pictures(1);
        add.findViewById(R.id.img_content).performClick();
        answer(add);
        // Saving waits until getHeadStr holds the picked picture's address, which the img_url
        // check expects to be a backend file URL.
        waitFor(() -> !add.getHeadStr().isEmpty(), "the picture upload");
        add.findViewById(R.id.tv_baocun).performClick();
        waitFor(add::isFinishing, "the new service");

        Map<String, Object> g = backend.db.find("Goods", "shop_id", shopId(seller), "name", "H9刮痧");
        assertEquals("88.5", s(g, "price"));
        assertEquals("20", s(g, "yy_price"));
        assertEquals("祛湿", s(g, "introduce"));
        assertTrue(s(g, "img_url").startsWith(backend.url() + "files/"));
        // Handing the result back without data is expected to make the list reload and show the
        // new service.
        shadowOf(manage).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        RecyclerView list = manage.findViewById(R.id.liv_service);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "the reloaded services");
    }

    @Test
    public void h9_refusedServiceStaysOpenWithTheCause() throws IOException {
        merchant("H9b小店");
        ServiceManageActivity manage = services();
        manage.findViewById(R.id.tv_add).performClick();
        AddServiceActivity add = follow(manage, AddServiceActivity.class);
        enter(add, R.id.ll_name, "H9b拔罐");
        enter(add, R.id.ll_zongjia, "10");
        enter(add, R.id.ll_yuyue, "30");
        // A deposit of 30 above the total of 10 is refused with a toast.
        add.findViewById(R.id.tv_baocun).performClick();
        waitFor(() -> "预约金不能大于服务总价".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
        assertFalse(add.isFinishing());
        // The form still takes input after the refusal.
        enter(add, R.id.ll_name, "H9b火罐");
        assertEquals("H9b火罐", text(add, R.id.tv_name));
    }

    @Test
    public void h10_editServiceKeepsPriceAndDeposit() throws IOException {
        User seller = merchant("H10小店");
        String goods = service(seller, "H10艾灸");
        // The original image URL, kept to tell the new upload apart from it.
        String image = s(backend.db.get("Goods", goods), "img_url");
        ServiceManageActivity manage = services();
        RecyclerView list = manage.findViewById(R.id.liv_service);
        waitFor(() -> list.getAdapter().getItemCount() == 1, "the services");
        row(list, 0).findViewById(R.id.tv_gengduo).performClick();
        manage.findViewById(R.id.tv_xiugai).performClick();
        EditServiceActivity edit = follow(manage, EditServiceActivity.class);
        // The total price cannot be edited; the tap only shows a toast.
        edit.findViewById(R.id.ll_zongjia).performClick();
        assertEquals("无法修改订单总价,请删除后重新添加其他价位的服务", ShadowToast.getTextOfLatestToast());
        enter(edit, R.id.ll_name, "H10隔姜灸");
        pictures(1);
        edit.findViewById(R.id.img_content).performClick();
        answer(edit);
        // Waiting until getHeadStr differs from the old URL makes sure the new picture is in place
        // before saving.
        waitFor(() -> !edit.getHeadStr().equals(image), "the picture upload");
        edit.findViewById(R.id.tv_baocun).performClick();
        waitFor(edit::isFinishing, "the edited service");

        Map<String, Object> g = backend.db.get("Goods", goods);
        assertEquals("H10隔姜灸", s(g, "name"));
        // The price stays "100" from service(), although the name and the image change.
        assertEquals("100", s(g, "price"));
        assertNotEquals(image, s(g, "img_url"));
        assertTrue(s(g, "img_url").startsWith(backend.url() + "files/"));
    }

    @Test
    public void h11_publishShopPostWithImagesOrVideo() throws IOException {
        User seller = merchant("H11小店");
        MyDianpuActivity dianpu = myShop();
        // The test waits until the home screen opened on the way to the dashboard has a location
        // before publishing.
        waitFor(() -> NiuActivityManager.getInstance().getMain().getLat() != 0, "the home location");
        dianpu.findViewById(R.id.ll_dongtai).performClick();
        MyShopBlogActivity blogs = follow(dianpu, MyShopBlogActivity.class);

        pictures(2);
        // Type 1 is an image post; both gallery pictures are expected in img_list.
        ShopBlogFabuActivity fabu = publish(blogs, R.id.tv_picture, "H11新品上架");
        waitFor(fabu::isFinishing, "the image post");
        Map<String, Object> post = backend.db.find("ShopBlog", "shop_id", shopId(seller), "content", "H11新品上架");
        assertEquals(1, i(post, "type"));
        assertEquals(2, Db.list(post, "img_list").size());

        // video writes one .mp4 whose track header says 1280×720, the size checked on the stored
        // post.
        video();
        ShopBlogFabuActivity fabuVideo = publish(blogs, R.id.tv_video, "H11店内视频");
        waitFor(fabuVideo::isFinishing, "the video post");
        post = backend.db.find("ShopBlog", "shop_id", shopId(seller), "content", "H11店内视频");
        assertEquals(2, i(post, "type"));
        assertTrue(s(post, "video_url").endsWith(".mp4"));
        assertEquals(1280, Db.d(post, "video_width"), 0);
        assertEquals(720, Db.d(post, "video_height"), 0);

        blogs.findViewById(R.id.tool_ibtn_right).performClick();
        ShopBlogFabuActivity textOnly = follow(blogs, ShopBlogFabuActivity.class);
        // No answer() follows, so the video picker never returns a result and the post is expected
        // to be text only, type 3.
        textOnly.findViewById(R.id.tv_video).performClick();
        ((EditText) textOnly.findViewById(R.id.edt_fabiao)).setText("H11只有文字");
        textOnly.findViewById(R.id.tv_submit).performClick();
        waitFor(textOnly::isFinishing, "the text post after the video pick was cancelled");
        assertEquals(3, i(backend.db.find("ShopBlog", "shop_id", shopId(seller), "content", "H11只有文字"), "type"));
    }

    @Test
    public void h12_myShopPostsLikeAndDelete() throws IOException {
        while (backend.db.rows("Shop").size() < 2) merchant("H12邻店");
        User seller = merchant("H12小店");
        // Posts are made over HTTP in order; the list is expected to show the second one first.
        post("SubmitShopBlogs", "token", seller.token, "type", "3", "content", "H12第一条", "lat", "22.72", "lng", "114.25");
        post("SubmitShopBlogs", "token", seller.token, "type", "3", "content", "H12第二条", "lat", "22.72", "lng", "114.25");
        MyDianpuActivity dianpu = myShop();
        dianpu.findViewById(R.id.ll_dongtai).performClick();
        MyShopBlogActivity blogs = follow(dianpu, MyShopBlogActivity.class);
        // The blog list is opened with the shop's id in its intent.
        assertEquals(shopId(seller), blogs.getIntent().getStringExtra("id"));
        RecyclerView list = blogs.findViewById(R.id.liv);
        waitFor(() -> list.getAdapter().getItemCount() == 2, "my shop posts");
        assertEquals("H12第二条", text(row(list, 0), R.id.tv_content));
        assertEquals("H12小店", text(row(list, 0), R.id.tv_name));

        String first = s(backend.db.find("ShopBlog", "content", "H12第一条"), "id");
        // Row 1 is the older post; liking it should add one ShopBlogLike row for the seller and
        // set its count to 1.
        row(list, 1).findViewById(R.id.ll_zan).performClick();
        waitText(row(list, 1), R.id.tv_zan, "1");
        assertEquals(1, backend.db.where("ShopBlogLike", "shop_blog_id", first, "user_id", seller.id).size());

        row(list, 1).findViewById(R.id.tv_delete).performClick();
        // As in h8, the negative button confirms the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1, "the deletion");
        assertNull(backend.db.get("ShopBlog", first));
    }

    // ---- helpers ----

    /** A new ID card number, valid and distinct per phone. */
    static String idNumber(String phone) {
        // Example: "13400000001" gives n = 1 and the body "11010119900101001"; the weighted sum is
        // 106 and 106 % 11 = 7, which picks '5', so the result is "110101199001010015".
        int n = Integer.parseInt(phone.substring(7));
        // The month is n/1000 % 12 + 1 (1 to 12) and the day is n/100 % 10 + 1 (1 to 10), so every
        // date is real. The thousands digit and the last three digits together give back n, so
        // phones 0000 to 9999 never share a number.
        String body = String.format("1101011990%02d%02d%03d", n / 1000 % 12 + 1, n / 100 % 10 + 1, n % 1000);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each of the 17 body digits is multiplied by its weight; the sum mod 11 then indexes
        // "10X98765432" for the check character of the ID number format.
        for (int k = 0; k < 17; k++) sum += (body.charAt(k) - '0') * weights[k];
        return body + "10X98765432".charAt(sum % 11);
    }

    static void idCard(User u) {
        // Verification must be accepted with code 1, or the test fails here.
        assertEquals(1, post("AuthenticationIdCard", "token", u.token, "real_name", "张三", "card_no", idNumber(u.phone))
                .get("code").getAsInt());
    }

    static void bankCard(User u) {
        // Posts a personal debit card, which the backend must accept with code 1.
        assertEquals(1, post("AddOrSaveBank", "token", u.token, "bank_name", "招商银行", "bank_city", "深圳",
                "bank_account_no", "6225880000000000", "bank_account_name", "张三", "bank_account_type", "personal",
                "bank_card_type", "debit", "type", "1").get("code").getAsInt());
    }

    /** A signed-in user with the ID card and a bank card verified (enough to open a personal shop). */
    static User verified(String phone) {
        User u = signIn(phone);
        idCard(u);
        bankCard(u);
        return u;
    }

    /** A signed-in user who owns an open shop of this name (到店服务). */
    static User merchant(String name) throws IOException {
        User u = verified(phone());
        // The stored picture URL is sent twice in img_url, comma separated, as the shop's images.
        String logo = backend.store(png(), "png");
        JsonObject r = post("ShopNewOpen", "token", u.token, "img_url", logo + "," + logo, "shop_name", name,
                "classify", "美容", "mobile", u.phone, "is_open", "1", "introduce", "欢迎光临", "way", "到店服务",
                "type", "1", "lat", "22.72", "lng", "114.25", "location", "龙城广场");
        // The message carries the whole response, so a refusal shows the backend's reason.
        assertEquals(r.toString(), 1, r.get("code").getAsInt());
        return u;
    }

    static String shopId(User u) {
        return s(backend.db.find("Shop", "user_id", u.id), "id");
    }

    /** A listed service of the user's shop (price 100, deposit 10); its goods_id. */
    static String service(User u, String name) throws IOException {
        // The price is 100 and the deposit 10; h5 and h10 rely on the price.
        post("ShopAddService", "token", u.token, "shop_id", shopId(u), "img_url", backend.store(png(), "png"),
                "service_name", name, "price", "100", "yy_price", "10", "introduce", "舒服");
        // The row is found by shop and name, so the services made within one test need distinct
        // names.
        return s(backend.db.find("Goods", "shop_id", shopId(u), "name", name), "goods_id");
    }

    /** An order of the goods, paid in full through the Alipay gateway (the test plays its confirmation). */
    static String paidOrder(User buyer, String goodsId) {
        String id = post("CreateOrderCache", "token", buyer.token, "goods_id", goodsId, "type", "2")
                .get("order_id").getAsString();
        // ADDRESS normally points at /Home/ajax/; the pay request has to go to /Home/alipay/create
        // instead.
        String ajax = HttpAddress.ADDRESS; // the pay URL is /Home/alipay/create, beside /Home/ajax/
        // The base is swapped just for this request so that post resolves "alipay/create" under
        // /Home/; the finally block restores it even when the post throws.
        HttpAddress.ADDRESS = backend.url() + "Home/";
        try {
            post("alipay/create", "token", buyer.token, "order_id", id, "type", "2");
        } finally {
            HttpAddress.ADDRESS = ajax;
        }
        // notifyPaid plays the gateway's confirmation for the Payment row that alipay/create
        // recorded for this order.
        Payments.notifyPaid(backend, s(backend.db.find("Payment", "order_id", id), "id"));
        return id;
    }

    static Map<String, Object> order(String id) {
        return backend.db.get("Order", id);
    }

    /** The launcher's way to a row of the Me tab: the main screen, its Me tab loaded, the row tapped. */
    static MainActivity fromMe(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the Me tab is clicked, idling the main looper runs the posted work so that the
        // page's view exists.
        main.findViewById(R.id.tv_tab_mine).performClick();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Page 3 of the pager is the Me tab.
        View me = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        // tv_dongtai gets text once the profile has loaded; tapping a row earlier could act on an
        // empty page.
        waitFor(() -> ((TextView) me.findViewById(R.id.tv_dongtai)).getText().length() > 0, "my profile");
        me.findViewById(row).performClick();
        return main;
    }

    /** The signed-in merchant's shop dashboard, opened from the Me tab and loaded. */
    static MyDianpuActivity myShop() {
        MyDianpuActivity dianpu = follow(fromMe(R.id.ll_mine_dianpu), MyDianpuActivity.class);
        // The to-use count is filled in by the dashboard load, so an empty text means the data has
        // not arrived yet.
        waitFor(() -> ((TextView) dianpu.findViewById(R.id.tv_daishiyong_num)).getText().length() > 0, "the dashboard");
        return dianpu;
    }

    private static ServiceManageActivity services() {
        MyDianpuActivity dianpu = myShop();
        dianpu.findViewById(R.id.ll_xiangmu).performClick();
        return follow(dianpu, ServiceManageActivity.class);
    }

    /** The application row of ShenqingRuzhuActivity, opened. */
    private static <T extends Activity> ActivityController<T> apply(int row, Class<T> type) {
        // A fresh application screen is built just for the click. The controller, not the
        // activity, is returned so that tests can pause and resume it.
        Robolectric.buildActivity(ShenqingRuzhuActivity.class).setup().get().findViewById(row).performClick();
        return Robolectric.buildActivity(type, assertNext(type)).setup();
    }

    /** A new shop post of the blog list's "+": media picked (tv_picture or tv_video) and the text, submitted. */
    private static ShopBlogFabuActivity publish(MyShopBlogActivity blogs, int kind, String content) {
        blogs.findViewById(R.id.tool_ibtn_right).performClick();
        ShopBlogFabuActivity fabu = follow(blogs, ShopBlogFabuActivity.class);
        // Tapping the first media slot opens the ll_xuanze choice panel; kind then picks pictures
        // or video and answer runs the picker.
        row(fabu.findViewById(R.id.liv_selected), 0).findViewById(R.id.iv_media).performClick();
        assertEquals(View.VISIBLE, fabu.findViewById(R.id.ll_xuanze).getVisibility());
        fabu.findViewById(kind).performClick();
        answer(fabu);
        ((EditText) fabu.findViewById(R.id.edt_fabiao)).setText(content);
        fabu.findViewById(R.id.tv_submit).performClick();
        return fabu;
    }

    /** The next started activity, which must be of this type. */
    static Intent assertNext(Class<?> type) {
        // getNextStartedActivity takes the intent off the queue, so each start is checked once; if
        // nothing was started, the null intent fails the call.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The next started activity, of this type, created from its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The activity is built from the started intent itself, so it sees exactly the extras the
        // app put there.
        return Robolectric.buildActivity(type, assertNext(type)).setup().get();
    }

    /** Runs the screen the activity started for a result (a picker stand-in) and hands its answer back. */
    @SuppressWarnings("unchecked")
    static void answer(Activity from) {
        // The request must name its component, because the class is loaded from that name.
        Intent request = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, request).setup().get();
            // The result code and data the screen set during setup go back to the caller as if the
            // screen had finished.
            shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row of the shared input panel, types the text and confirms it. */
    static void enter(Activity a, int row, String value) {
        // Tapping a row opens the shared input panel, which owns edt_content and tv_queding, so
        // rows are filled one at a time.
        a.findViewById(row).performClick();
        ((EditText) a.findViewById(R.id.edt_content)).setText(value);
        a.findViewById(R.id.tv_queding).performClick();
    }

    /** The item view at this adapter position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        // An exact 1080×4000 measure and layout make the list bind holders for the positions that
        // fit. A position outside that area has no holder, and the call below then fails with a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void waitText(Activity a, int id, String value) {
        // The expected text doubles as the label of the wait.
        waitFor(() -> value.equals(text(a, id)), value);
    }

    static void waitText(View v, int id, String value) {
        waitFor(() -> value.equals(text(v, id)), value);
    }

    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 24×24 PNG, since a new TYPE_INT_RGB image starts with all pixels zero.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The device's Pictures folder holds just n new pictures (what the gallery stand-ins pick). */
    static void pictures(int n) throws IOException {
        File dir = folder(Environment.DIRECTORY_PICTURES);
        // folder empties the directory first, so afterwards it holds exactly n files, with
        // photo0.png the oldest.
        for (int k = 0; k < n; k++) save(new File(dir, "photo" + k + ".png"), png());
    }

    /** The device's Movies folder holds one new 1280×720 .mp4 file (an ftyp box and a track header). */
    static void video() throws IOException {
        ByteBuffer mp4 = ByteBuffer.allocate(108);
        // A 16-byte ftyp box: its size, the type ftyp, the major brand isom and minor version 0.
        mp4.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        // A 92-byte tkhd box starting at offset 16; its bytes up to offset 100 stay zero, meaning
        // version 0 and empty fields.
        mp4.putInt(92).put("tkhd".getBytes(StandardCharsets.US_ASCII));
        mp4.position(100);
        // In a version-0 track header, width and height are the last two fields in 16.16 fixed
        // point, so 1280 << 16 reads back as 1280. They fill offsets 100 to 107, the end of both
        // box and buffer.
        mp4.putInt(1280 << 16).putInt(720 << 16);
        save(new File(folder(Environment.DIRECTORY_MOVIES), "clip.mp4"), mp4.array());
    }

    private static File folder(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(name);
        File[] old = dir.listFiles();
        // Only the folder's entries are removed; listFiles gives null when the folder does not
        // exist yet.
        if (old != null) for (File f : old) f.delete();
        // mkdirs creates the folder if it is missing and leaves an existing one as it is.
        dir.mkdirs();
        return dir;
    }

    private static void save(File f, byte[] data) throws IOException {
        Files.write(f.toPath(), data);
        // Example: the third file saved in a run gets now + 3000 ms, so it is newer than every
        // earlier file even when saved within the same millisecond.
        f.setLastModified(System.currentTimeMillis() + 1000 * ++files);
    }
}
