/*
 * Drives the order list, payment and wallet screens under Robolectric against the test backend.
 * Each test builds its data through HTTP calls checked by ok: shop creates a merchant with a
 * verified ID, a bank card and an open shop; service lists a service; buyer creates an account
 * with a pay password and balance; order and paidOrder create orders. Screens are then built,
 * tapped and awaited, and assertions compare their text with records read through db, lastPayment
 * and balance. Gateway confirmations arrive only through Payments.notifyPaid. The static
 * PayTask.testAnswersPaid flag chooses whether Alipay answers paid, and it is reset after every
 * test.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivanor.app.backend.Db;
import com.brivanor.app.backend.Payments;
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress;
import com.brivanor.app.xiaoshiguang.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My orders, payment and wallet (jobs F1–F6, G1–G7). */
@RunWith(RobolectricTestRunner.class)
public class OrderWalletJobsTest extends AppTest {

    /**
     * setPayPass gives every buyer and merchant this pay password, and the password pads type it
     * through KEYS.
     */
    private static final String PAY_PASS = "135790";
    /**
     * Indexed by digit value, so typePassword can look up the key for character c as KEYS[c -
     * '0']. The order must stay 0 to 9.
     */
    private static final int[] KEYS = {R.id.tv_key0, R.id.tv_key1, R.id.tv_key2, R.id.tv_key3, R.id.tv_key4,
            R.id.tv_key5, R.id.tv_key6, R.id.tv_key7, R.id.tv_key8, R.id.tv_key9};

    @After
    public void gatewaysAnswerUnpaid() {
        // The flag is static and outlives a test within the JVM. Resetting it means each test
        // starts with Alipay answering unpaid unless it sets the flag itself.
        PayTask.testAnswersPaid = false;
    }

    // ---- F. My orders ----

    @Test
    public void f1_myOrdersByState() {
        Shop shop = shop("13300001101");
        User buyer = buyer("13300001102", 1000);
        // One order is created for each state the tabs sort by: unpaid, deposit paid, fully paid,
        // refund asked, used, and used then reviewed.
        order(buyer, service(shop, "F1未付", "10", "5"), 1);
        paidOrder(buyer, service(shop, "F1定金", "300", "100"), 1);
        paidOrder(buyer, service(shop, "F1全款", "80", "10"), 2);
        ok(post("MyOrderApplyRefund", "token", buyer.token, "order_id", paidOrder(buyer, service(shop, "F1退款", "60", "10"), 2)));
        ok(post("MyOrderUse", "token", buyer.token, "order_id", paidOrder(buyer, service(shop, "F1已用", "50", "10"), 2)));
        String reviewed = paidOrder(buyer, service(shop, "F1已评", "40", "10"), 2);
        ok(post("MyOrderUse", "token", buyer.token, "order_id", reviewed));
        ok(post("MyOrderComment", "token", buyer.token, "order_id", reviewed, "comment", "不错", "star", "8.0"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.ll_mine_dingdang).performClick();
        MyOrderActivity orders = start(main, MyOrderActivity.class);

        RecyclerView all = orders.findViewById(R.id.liv_order1);
        waitFor(() -> row(all, "F1已评") != null, "all orders");
        // Unpaid orders are not listed under All at all.
        assertNull(row(all, "F1未付"));
        for (String name : new String[]{"F1定金", "F1全款", "F1退款", "F1已用"}) assertNotNull(name, row(all, name));
        assertRow(row(all, "F1定金"), "待使用", "退款", "付尾款");
        // Only the deposit of 100 has been paid on this order.
        assertEquals("已付金额:100.0", text(row(all, "F1定金"), R.id.tv_yifu));
        assertRow(row(all, "F1全款"), "待使用", "退款", "使用");
        assertRow(row(all, "F1退款"), "已申请退款", null, null);
        assertRow(row(all, "F1已用"), "已完成", null, "评价");
        assertRow(row(all, "F1已评"), "已完成", null, null);

        // assertTab takes the tab and its list, the orders that must appear, and then the orders
        // that must not.
        assertTab(orders, R.id.tv_daiyong, R.id.liv_order2, new String[]{"F1定金", "F1全款"}, "F1退款", "F1已用");
        assertTab(orders, R.id.tv_daipingjia, R.id.liv_order3, new String[]{"F1已用"}, "F1已评", "F1全款");
        assertTab(orders, R.id.tv_tuikuan, R.id.liv_order4, new String[]{"F1退款"}, "F1全款");
        assertTab(orders, R.id.tv_yiwancheng, R.id.liv_order5, new String[]{"F1已用", "F1已评"}, "F1定金");
    }

    @Test
    public void f2_orderDetailLeadsToTheShop() {
        Shop shop = shop("13300001201");
        User buyer = buyer("13300001202", 100);
        String id = paidOrder(buyer, service(shop, "F2修眉", "30", "10"), 2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView all = orders.findViewById(R.id.liv_order1);
        waitFor(() -> row(all, "F2修眉") != null, "the order");

        row(all, "F2修眉").performClick();
        // The row passes the order id under the "id" extra.
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(id, next.getStringExtra("id"));
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, next).setup().get();
        waitFor(() -> text(detail, R.id.tv_order_number).length() > 0, "the order detail");
        assertEquals(db("Order", "order_id", id).get("order_number"), text(detail, R.id.tv_order_number));
        assertEquals("F2修眉", text(detail, R.id.tv_name));
        // The detail shows the price with two decimals, where the list shows one.
        assertEquals("30.00", text(detail, R.id.tv_price));
        assertEquals(buyer.phone, text(detail, R.id.tvshoujihao));

        // The service row opens the shop's page with the shop id.
        detail.findViewById(R.id.rl_fuwu).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(DianpuDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shop.id, next.getStringExtra("id"));
    }

    @Test
    public void f3_payTheRestOfADepositOrder() {
        Shop shop = shop("13300001301");
        User buyer = buyer("13300001302", 500);
        // The price is 300 and the deposit 100, so 200 remains to pay.
        String id = paidOrder(buyer, service(shop, "F3烫发", "300", "100"), 1);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView toUse = orders.findViewById(R.id.liv_order2);
        waitFor(() -> row(toUse, "F3烫发") != null, "the order");

        row(toUse, "F3烫发").findViewById(R.id.tv_right).performClick();
        // Paying the rest asks for confirmation before the payment screen opens.
        confirm();
        XuanzeFangshiActivity pay = start(orders, XuanzeFangshiActivity.class);
        assertEquals("确认支付200.0元", text(pay, R.id.tv_zhifu));
        OrderSuccessActivity success = payFromWallet(pay, PAY_PASS);
        assertTrue(success.getIntent().getBooleanExtra("clear", false));
        // The receipt shows the full amount paid: 100 deposit plus 200 balance is 300.00.
        waitFor(() -> text(success, R.id.tv_yifu).equals("已付金额:300.00"), "the receipt");

        Map<String, Object> o = db("Order", "order_id", id);
        assertEquals("2", Db.s(o, "status"));
        // The order's money becomes the whole price, and the buyer's wallet drops from 500 by 100
        // and then 200, leaving 200.
        assertEquals(300.0, Db.d(o, "money"), 0);
        assertEquals(200.0, balance(buyer), 0);
        success.findViewById(R.id.tv_list).performClick();
        // The success page's result is handed back to the payment screen, which finishes in
        // response.
        shadowOf(pay).receiveResult(success.getIntent(), shadowOf(success).getResultCode(), null);
        assertTrue(pay.isFinishing());
    }

    /** After the merchant refused a refund the balance can still be paid, with the wallet offered as for status 1. */
    @Test
    public void f3_balanceAfterARefusedRefundIsPaidFromTheWallet() {
        Shop shop = shop("13300001311");
        User buyer = buyer("13300001312", 500);
        // The price is 200 and the deposit 50, so 150 is still owed after the refused refund.
        String id = paidOrder(buyer, service(shop, "F3染发", "200", "50"), 1);
        ok(post("MyOrderApplyRefund", "token", buyer.token, "order_id", id));
        // The merchant refuses through its own token, which takes the order into the refunds tab.
        ok(post("ShopOrderRefundRefuse", "token", shop.owner.token, "order_id", id));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView refunds = orders.findViewById(R.id.liv_order4);
        waitFor(() -> row(refunds, "F3染发") != null, "the order");
        assertRow(row(refunds, "F3染发"), "商家已拒绝", "付尾款", "客服介入");

        row(refunds, "F3染发").findViewById(R.id.tv_left).performClick();
        confirm();
        XuanzeFangshiActivity pay = start(orders, XuanzeFangshiActivity.class);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_yue).getVisibility());
        payFromWallet(pay, PAY_PASS);
        // 50 plus 150 makes the order's money 200, and the wallet goes 500 - 50 - 150 = 300.
        assertEquals(200.0, Db.d(db("Order", "order_id", id), "money"), 0);
        assertEquals(300.0, balance(buyer), 0);
    }

    @Test
    public void f4_markAServiceAsUsed() {
        Shop shop = shop("13300001401");
        User buyer = buyer("13300001402", 100);
        String id = paidOrder(buyer, service(shop, "F4按摩", "88", "10"), 2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView toUse = orders.findViewById(R.id.liv_order2);
        waitFor(() -> row(toUse, "F4按摩") != null, "the order");

        // On a fully paid order the right button marks it used, and that needs confirmation.
        row(toUse, "F4按摩").findViewById(R.id.tv_right).performClick();
        confirm();
        waitFor(() -> "已完成".equals(text(row(toUse, "F4按摩"), R.id.tv_status)), "the order used");
        assertRow(row(toUse, "F4按摩"), "已完成", null, "评价");
        Map<String, Object> o = db("Order", "order_id", id);
        assertEquals("4", Db.s(o, "status"));
        // shop() never tops up the owner, so the whole 88 on the wallet comes from this order
        // being used.
        assertEquals(88.0, balance(shop.owner), 0);
    }

    @Test
    public void f5_askARefundThenCustomerService() {
        Shop shop = shop("13300001501");
        User buyer = buyer("13300001502", 100);
        String id = paidOrder(buyer, service(shop, "F5美甲", "60", "10"), 2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView toUse = orders.findViewById(R.id.liv_order2);
        waitFor(() -> row(toUse, "F5美甲") != null, "the order");

        // The left button asks for the refund.
        row(toUse, "F5美甲").findViewById(R.id.tv_left).performClick();
        confirm();
        waitFor(() -> "已申请退款".equals(text(row(toUse, "F5美甲"), R.id.tv_status)), "the refund asked");
        assertRow(row(toUse, "F5美甲"), "已申请退款", null, null);
        assertEquals("1", Db.s(db("Order", "order_id", id), "refund_status"));

        ok(post("ShopOrderRefundRefuse", "token", shop.owner.token, "order_id", id));
        // A new order screen is built so the list reloads after the merchant's refusal.
        ActivityController<MyOrderActivity> again = Robolectric.buildActivity(MyOrderActivity.class).setup();
        RecyclerView refunds = again.get().findViewById(R.id.liv_order4);
        waitFor(() -> row(refunds, "F5美甲") != null, "the refused refund");
        assertRow(row(refunds, "F5美甲"), "商家已拒绝", "使用", "客服介入");
        row(refunds, "F5美甲").findViewById(R.id.tv_right).performClick();
        confirm();
        waitFor(() -> "已申请客服介入中".equals(text(row(refunds, "F5美甲"), R.id.tv_status)), "customer service asked");
        assertEquals("3", Db.s(db("Order", "order_id", id), "refund_status"));
    }

    @Test
    public void f6_rateAndReviewAFinishedOrder() {
        Shop shop = shop("13300001601");
        User buyer = buyer("13300001602", 100);
        String id = paidOrder(buyer, service(shop, "F6推拿", "70", "10"), 2);
        ok(post("MyOrderUse", "token", buyer.token, "order_id", id));
        Robolectric.buildActivity(MainActivity.class).setup(); // EvaluateActivity reads the position from the main screen
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView toReview = orders.findViewById(R.id.liv_order3);
        waitFor(() -> row(toReview, "F6推拿") != null, "the order");

        row(toReview, "F6推拿").findViewById(R.id.tv_right).performClick();
        EvaluateActivity evaluate = start(orders, EvaluateActivity.class);
        waitFor(() -> shop.name.equals(text(evaluate, R.id.tv_name)), "the shop card");
        evaluate.findViewById(R.id.tv_confirm).performClick();
        // An empty review is refused on the device before anything is posted.
        waitFor(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()), "the empty review refused");

        ((RatingBar) evaluate.findViewById(R.id.rat_pingjia)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.edt_content)).setText("手法专业");
        evaluate.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()), "the review");
        Map<String, Object> review = db("Review", "order_id", id);
        assertEquals("手法专业", review.get("comment"));
        assertEquals(8.0, Db.d(review, "star"), 0);
        assertEquals("5", Db.s(db("Order", "order_id", id), "status"));
        // This is the shop's only review, so its rating equals that review's 8.0.
        assertEquals(8.0, Db.d(db("Shop", "id", shop.id), "star"), 0);
    }

    // ---- G. Payment and wallet ----

    @Test
    public void g1_payAnOrderFromTheWalletThenSeeMyOrders() {
        Shop shop = shop("13300002101");
        User buyer = buyer("13300002102", 100);
        String goods = service(shop, "G1洗牙", "90", "30");
        String id = order(buyer, goods, 2);
        // The screen is opened with the same extras the order form uses, skipping the earlier
        // screens.
        XuanzeFangshiActivity pay = Robolectric.buildActivity(XuanzeFangshiActivity.class, payIntent(id, "90.00")).setup().get();

        OrderSuccessActivity success = payFromWallet(pay, PAY_PASS);
        waitFor(() -> text(success, R.id.tv_yifu).equals("已付金额:90.00"), "the receipt");
        assertEquals(db("Order", "order_id", id).get("order_number"), text(success, R.id.tv_order_number));
        assertEquals("2", Db.s(db("Order", "order_id", id), "status"));
        // Starting from 100, paying 90 leaves 10, and the service's sales count rises to 1.
        assertEquals(10.0, balance(buyer), 0);
        assertEquals("1", Db.s(db("Goods", "goods_id", goods), "sales"));

        success.findViewById(R.id.tv_list).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void g1_walletPaymentNeedsAPayPasswordTheRightOneAndEnoughMoney() {
        Shop shop = shop("13300002111");
        // A balance of 50 is below the price of 80, so once the password is right the payment must
        // fail for lack of money.
        User buyer = buyer("13300002112", 50);
        String id = order(buyer, service(shop, "G1补牙", "80", "10"), 2);
        XuanzeFangshiActivity pay = Robolectric.buildActivity(XuanzeFangshiActivity.class, payIntent(id, "80.00")).setup().get();
        pay.findViewById(R.id.ll_yue).performClick();
        pay.findViewById(R.id.tv_zhifu).performClick();
        View pad = pay.findViewById(R.id.pwd_view);
        waitFor(pad::isShown, "the password pad");

        // The wrong password is tried first, so the password check is seen failing before the
        // balance check.
        typePassword(pad, "000000");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), "the wrong password refused");
        typePassword(pad, PAY_PASS);
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), "the short balance refused");
        // After both refusals nothing was started, the order is still unpaid and the balance is
        // unchanged.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("0", Db.s(db("Order", "order_id", id), "status"));
        assertEquals(50.0, balance(buyer), 0);

        // This user is only signed in and never given a pay password.
        User noPass = signIn("13300002113");
        String other = order(noPass, service(shop, "G1洁牙", "20", "10"), 2);
        XuanzeFangshiActivity pay2 = Robolectric.buildActivity(XuanzeFangshiActivity.class, payIntent(other, "20.00")).setup().get();
        pay2.findViewById(R.id.ll_yue).performClick();
        pay2.findViewById(R.id.tv_zhifu).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the offer to set a pay password");
        assertEquals("您还未设置支付密码,是否前往设置?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Accepting the dialog opens the screen for setting a pay password.
        confirm();
        Intent set = shadowOf(pay2).getNextStartedActivity();
        assertEquals(WangjiActivity.class.getName(), set.getComponent().getClassName());
        // The default passed is true, so the assertion also fails if the extra is missing.
        assertFalse(set.getBooleanExtra("set", true));
    }

    /** Alipay answers unpaid: the order stays unpaid and the screen says so; paid only once the gateway confirms. */
    @Test
    public void g1_alipayLeavesTheOrderUnpaidUntilTheGatewayConfirms() {
        Shop shop = shop("13300002121");
        User buyer = signIn("13300002122");
        String id = order(buyer, service(shop, "G1美白", "120", "10"), 2);
        XuanzeFangshiActivity pay = Robolectric.buildActivity(XuanzeFangshiActivity.class, payIntent(id, "120.00")).setup().get();
        pay.findViewById(R.id.ll_zhifubao).performClick();
        pay.findViewById(R.id.tv_zhifu).performClick();
        // testAnswersPaid is still false here, so Alipay answers unpaid.
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()), "the unpaid answer");
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        // A payment record already exists with the Alipay channel and the full amount, even though
        // nothing was paid.
        Map<String, Object> payment = lastPayment(buyer);
        assertEquals("alipay", payment.get("channel"));
        assertEquals(120.0, Db.d(payment, "amount"), 0);
        assertEquals("0", Db.s(db("Order", "order_id", id), "status"));

        PayTask.testAnswersPaid = true;
        pay.findViewById(R.id.tv_zhifu).performClick();
        // With Alipay answering paid, the screen goes on to the success page. The order itself
        // becomes paid only when notifyPaid confirms the newest payment.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null, "the success page");
        Payments.notifyPaid(backend, Db.s(lastPayment(buyer), "id"));
        OrderSuccessActivity success = start(pay, OrderSuccessActivity.class);
        waitFor(() -> text(success, R.id.tv_yifu).equals("已付金额:120.00"), "the receipt");
        assertEquals("2", Db.s(db("Order", "order_id", id), "status"));
    }

    @Test
    public void g1_unionPayLeavesTheOrderUnpaidAndSaysSo() {
        Shop shop = shop("13300002131");
        User buyer = signIn("13300002132");
        String id = order(buyer, service(shop, "G1刮痧", "45", "10"), 2);
        XuanzeFangshiActivity pay = Robolectric.buildActivity(XuanzeFangshiActivity.class, payIntent(id, "45.00")).setup().get();
        pay.findViewById(R.id.ll_yinlian).performClick();
        pay.findViewById(R.id.tv_zhifu).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null, "the UnionPay screen");

        Intent started = shadowOf(pay).getNextStartedActivity();
        // The UnionPay screen is only created, and its result code and intent are passed back to
        // the payment screen.
        Activity unionPay = Robolectric.buildActivity(com.unionpay.UPPayActivity.class, started).create().get();
        shadowOf(pay).receiveResult(started, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("unionpay", lastPayment(buyer).get("channel"));
        assertEquals("0", Db.s(db("Order", "order_id", id), "status"));

        // paid meanwhile: the next try is refused, and the waiting dialog gives way to the error
        Payments.notifyPaid(backend, Db.s(lastPayment(buyer), "id"));
        pay.findViewById(R.id.tv_zhifu).performClick();
        // The latest dialog at this point is the waiting dialog that the tap opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing(), "the waiting dialog to close");
        assertEquals("网络连接失败,请重试!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** WeChat Pay answers through WXPayEntryActivity, which the payment screen reads when it comes back. */
    @Test
    public void g1_weChatPayAnswerReachesThePaymentScreen() {
        Shop shop = shop("13300002141");
        User buyer = signIn("13300002142");
        String id = order(buyer, service(shop, "G1拔罐", "66", "10"), 2);
        // The controller is kept so the payment screen can be paused and resumed to make it read
        // WeChat's answer.
        ActivityController<XuanzeFangshiActivity> screen =
                Robolectric.buildActivity(XuanzeFangshiActivity.class, payIntent(id, "66.00")).setup();
        XuanzeFangshiActivity pay = screen.get();
        pay.findViewById(R.id.ll_weixin).performClick();
        pay.findViewById(R.id.tv_zhifu).performClick();
        // The WeChat prepay order shows up as a new Payment record.
        waitFor(() -> lastPayment(buyer) != null, "the WeChat prepay order");
        assertEquals("wxpay", lastPayment(buyer).get("channel"));

        // The entry activity finishes itself after passing on a cancel.
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        screen.pause().resume();
        // After a cancel, resuming starts nothing and the order stays unpaid.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("0", Db.s(db("Order", "order_id", id), "status"));

        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        // An OK answer sets the shared pay_status flag, which the screen reads when it resumes.
        assertTrue(XuanzeFangshiActivity.Companion.getPay_status());
        screen.pause().resume();
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    @Test
    public void g2_topUpTheWallet() {
        User me = signIn("13300002201");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.tv_chongzhi).performClick();
        ChongzhiActivity topUp = start(wallet, ChongzhiActivity.class);
        ((EditText) topUp.findViewById(R.id.et_custom)).setText("88");
        // A custom amount is mirrored into the amount shown.
        assertEquals("88", text(topUp, R.id.tv_money));
        topUp.findViewById(R.id.img_pay).performClick();
        XuanzeFangshiActivity pay = start(topUp, XuanzeFangshiActivity.class);
        // A top-up cannot be paid from the wallet, so that option is hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_yue).getVisibility());

        PayTask.testAnswersPaid = true;
        pay.findViewById(R.id.ll_zhifubao).performClick();
        pay.findViewById(R.id.tv_zhifu).performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()), "the paid answer");
        assertTrue(pay.isFinishing());
        Map<String, Object> payment = lastPayment(me);
        assertEquals(88.0, Db.d(payment, "amount"), 0);
        // A paid answer from the app alone does not credit the wallet; only the gateway's
        // confirmation does.
        assertEquals(0.0, balance(me), 0);

        Payments.notifyPaid(backend, Db.s(payment, "id"));
        assertEquals(88.0, balance(me), 0);
        MyWalletActivity again = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // A newly built wallet screen loads the new balance from the server.
        waitFor(() -> "88.00".equals(text(again, R.id.tv_yue)), "the new balance");
    }

    @Test
    public void g3_walletBalanceLogsAndUnsettledOrders() {
        Shop shop = shop("13300002301");
        User buyer = buyer("13300002302", 100);
        // The buyer's paid but unused order of 75 is the merchant's unsettled money.
        paidOrder(buyer, service(shop, "G3理疗", "75", "10"), 2);
        topUp(shop.owner, 50);
        setPayPass(shop.owner);
        // The withdrawal goes straight through the API with the pay password and the merchant's
        // first card, so the balance is 50 - 20 = 30.
        ok(post(HttpAddress.METHOD_TIXIAN, "token", shop.owner.token, "pass", PAY_PASS, "bank_id", card(shop.owner), "money", "20", "type", "2"));
        // The session switches to the owner, so the wallet screens show the merchant's money.
        signIn(shop.owner.phone);

        // The shop screen is opened with its id and name as extras.
        MyDianpuActivity myShop = Robolectric.buildActivity(MyDianpuActivity.class,
                new Intent().putExtra("id", shop.id).putExtra("name", shop.name)).setup().get();
        myShop.findViewById(R.id.ll_qianbao).performClick();
        MyWalletActivity wallet = start(myShop, MyWalletActivity.class);
        RecyclerView logs = wallet.findViewById(R.id.liv_wallet);
        waitFor(() -> "30.00".equals(text(wallet, R.id.tv_yue)), "the balance");
        assertEquals("75.00元", text(wallet, R.id.tv_weijiesuan));
        assertEquals("+50.00元", text(row(logs, "充值"), R.id.tv_money));
        assertEquals("-20.00元", text(row(logs, "提现"), R.id.tv_money));

        wallet.findViewById(R.id.ll_tixian).performClick();
        // The withdrawals filter drops the top-up row and keeps the withdrawal row.
        waitFor(() -> row(logs, "充值") == null, "the withdrawals only");
        assertNotNull(row(logs, "提现"));

        wallet.findViewById(R.id.ll_weijiesuan).performClick();
        MyUnOrderActivity unsettled = start(wallet, MyUnOrderActivity.class);
        RecyclerView list = unsettled.findViewById(R.id.liv);
        waitFor(() -> row(list, "G3理疗") != null, "the unsettled order");
        assertEquals("订单总价:75.0", text(row(list, "G3理疗"), R.id.tv_price));
        // Unsettled order rows hide the status label.
        assertEquals(View.GONE, row(list, "G3理疗").findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    public void g4_withdrawToABankCard() {
        Shop shop = shop("13300002401");
        topUp(shop.owner, 100);
        setPayPass(shop.owner);
        signIn(shop.owner.phone);
        TianjiakaActivity withdraw = withdrawScreen();
        // shop() bound a card ending in the phone's last four digits, and it is the first card
        // offered.
        waitFor(() -> ("招商银行(尾号" + shop.owner.phone.substring(7) + ")").equals(text(withdraw, R.id.tv_name)), "the first card");
        assertEquals("借记卡", text(withdraw, R.id.tv_ka_type));

        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("30");
        withdraw.findViewById(R.id.tv_tixian).performClick();
        typePassword(withdraw.findViewById(R.id.pwd_view), PAY_PASS);
        waitFor(withdraw::isFinishing, "the withdrawal");
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        // The withdrawal of 30 leaves 100 - 30 = 70, and a Withdrawal record of 30 is stored.
        assertEquals(70.0, balance(shop.owner), 0);
        assertEquals(30.0, Db.d(db("Withdrawal", "user_id", shop.owner.id), "money"), 0);
    }

    @Test
    public void g4_withdrawalRefusesAWrongPasswordOrMoreThanTheBalance() {
        Shop shop = shop("13300002411");
        topUp(shop.owner, 10);
        setPayPass(shop.owner);
        signIn(shop.owner.phone);
        TianjiakaActivity withdraw = withdrawScreen();
        waitFor(() -> text(withdraw, R.id.tv_name).contains("招商银行"), "the first card");
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("8");
        withdraw.findViewById(R.id.tv_tixian).performClick();
        View pad = withdraw.findViewById(R.id.pwd_view);
        typePassword(pad, "111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), "the wrong password refused");
        ((EditText) withdraw.findViewById(R.id.edt_money)).setText("12");
        typePassword(pad, PAY_PASS);
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), "the short balance refused");
        assertFalse(withdraw.isFinishing());
        assertEquals(10.0, balance(shop.owner), 0);
        // After both refusals the balance is unchanged and no Withdrawal record exists.
        assertNull(db("Withdrawal", "user_id", shop.owner.id));
    }

    @Test
    public void g5_listChooseAndUnbindBankCards() {
        User me = signIn("13300002501");
        bindCard(me, "工商银行", "6222020000002501");
        bindCard(me, "建设银行", "6217000000002502");
        // The withdraw screen is given a zero balance through the money extra, which is enough for
        // choosing a card.
        TianjiakaActivity withdraw = Robolectric.buildActivity(TianjiakaActivity.class, new Intent().putExtra("money", "0.00")).setup().get();
        withdraw.findViewById(R.id.rl_xuanze).performClick();
        // The intent is kept so the card list's result can be handed back with it.
        Intent started = shadowOf(withdraw).getNextStartedActivity();
        ActivityController<MyBankListActivity> cards = Robolectric.buildActivity(MyBankListActivity.class, started).setup();
        RecyclerView list = cards.get().findViewById(R.id.liv);
        waitFor(() -> row(list, "建设银行尾号(2502)") != null, "the cards");
        assertEquals("借记卡", text(row(list, "工商银行尾号(2501)"), R.id.tv_type));

        row(list, "工商银行尾号(2501)").findViewById(R.id.tv_jiebang).performClick();
        confirm();
        // Unbinding is confirmed and then removes the row once the server has answered.
        waitFor(() -> row(list, "工商银行尾号(2501)") == null, "the card unbound");
        assertNull(db("BankCard", "user_id", me.id, "bank_name", "工商银行"));

        // Tapping a card chooses it, and the list returns it as its result and finishes.
        row(list, "建设银行尾号(2502)").performClick();
        assertTrue(cards.get().isFinishing());
        shadowOf(withdraw).receiveResult(started, Activity.RESULT_OK, shadowOf(cards.get()).getResultIntent());
        assertEquals("建设银行(尾号2502)", text(withdraw, R.id.tv_name));
    }

    @Test
    public void g6_bindABankCard() {
        User me = signIn("13300002601");
        MyBankListActivity cards = Robolectric.buildActivity(MyBankListActivity.class).setup().get();
        cards.findViewById(R.id.tv_tianjia).performClick();
        TixianActivity bind = start(cards, TixianActivity.class);
        fillCard(bind, "6228480000002601");
        // Option 1 of the account type is shown as the corporate account and stored as
        // "corporate"; option 1 of the card type is stored as "credit".
        pick(bind, R.id.ll_type, 1);
        assertEquals("对公账户", text(bind, R.id.tv_type));
        pick(bind, R.id.ll_cardtype, 1);
        bind.findViewById(R.id.btn_tixian).performClick();
        waitFor(bind::isFinishing, "the card bound");
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        Map<String, Object> card = db("BankCard", "user_id", me.id);
        assertEquals("corporate", card.get("bank_account_type"));
        assertEquals("credit", card.get("bank_card_type"));
        // Binding a card sets the user's bank_at flag to "1".
        assertEquals("1", Db.s(db("User", "id", me.id), "bank_at"));
    }

    @Test
    public void g6_bindingNeedsEveryChoiceAndAValidCardNumber() {
        User me = signIn("13300002611");
        TixianActivity bind = Robolectric.buildActivity(TixianActivity.class).setup().get();
        fillCard(bind, "12345");
        // With no choices made, the account type is refused first, before the card number is
        // looked at.
        bind.findViewById(R.id.btn_tixian).performClick();
        assertEquals("请选择账户类型", ShadowToast.getTextOfLatestToast());
        pick(bind, R.id.ll_type, 0);
        pick(bind, R.id.ll_cardtype, 0);
        bind.findViewById(R.id.btn_tixian).performClick();
        // Once both choices are made, the five-digit card number is refused and nothing is stored.
        waitFor(() -> "请输入正确的银行卡号".equals(ShadowToast.getTextOfLatestToast()), "the card number refused");
        assertFalse(bind.isFinishing());
        assertNull(db("BankCard", "user_id", me.id));
    }

    @Test
    public void g7_setThePayPasswordBySms() {
        User me = signIn("13300002701");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling lets the settings screen finish loading before the row is tapped.
        shadowOf(getMainLooper()).idle();
        settings.findViewById(R.id.ll_edit_pay).performClick();
        WangjiActivity sms = start(settings, WangjiActivity.class);
        // The phone is shown masked. Every phone in these tests starts with 133, so the expected
        // text is 133**** followed by the last four digits.
        waitFor(() -> ("133****" + me.phone.substring(7)).equals(text(sms, R.id.tv_phone)), "the phone");
        sms.findViewById(R.id.tv_verify).performClick();
        // The backend keeps the last code sent to each phone, so the test can type the real code.
        waitFor(() -> backend.lastCode(me.phone) != null, "the SMS code");
        ((EditText) sms.findViewById(R.id.edt_verify)).setText(backend.lastCode(me.phone));
        assertTrue(sms.findViewById(R.id.btn_next).isEnabled());
        sms.findViewById(R.id.btn_next).performClick();
        // Checking the code is asynchronous, and it ends by starting the screen for setting the
        // password.
        waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null, "the code checked");

        Intent started = shadowOf(sms).getNextStartedActivity();
        ShezhiZhifuActivity set = Robolectric.buildActivity(ShezhiZhifuActivity.class, started).setup().get();
        View pad = set.findViewById(R.id.pwd_view2);
        // The pad is confirmed twice: the first confirm switches the title to ask for the password
        // again, and the second one sets the password.
        typePassword(pad, "246810");
        pad.findViewById(R.id.tv_confirm).performClick();
        assertEquals("再次输入密码", text(set, R.id.txt_title));
        typePassword(pad, "246810");
        pad.findViewById(R.id.tv_confirm).performClick();
        waitFor(set::isFinishing, "the password set");
        // The password is stored as the text that was typed.
        assertEquals("246810", db("User", "id", me.id).get("pay_pass"));
        shadowOf(sms).receiveResult(started, shadowOf(set).getResultCode(), null);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void g7_aWrongCodeOrAMismatchedRepeatSetsNothing() {
        User me = signIn("13300002711");
        WangjiActivity sms = Robolectric.buildActivity(WangjiActivity.class).setup().get();
        waitFor(() -> text(sms, R.id.tv_phone).length() > 0, "the phone");
        sms.findViewById(R.id.tv_verify).performClick();
        waitFor(() -> backend.lastCode(me.phone) != null, "the SMS code");
        String code = backend.lastCode(me.phone);
        ((EditText) sms.findViewById(R.id.edt_verify)).setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), "the wrong code refused");
        assertNull(shadowOf(sms).getNextStartedActivity());

        // A valid pass_key is obtained through the API, so the setting screen can be opened
        // directly to test a mismatched repeat.
        String key = ok(post("CheckPayPassCode", "token", me.token, "code", code)).get("pass_key").getAsString();
        ShezhiZhifuActivity set = Robolectric.buildActivity(ShezhiZhifuActivity.class, new Intent().putExtra("pass_key", key)).setup().get();
        View pad = set.findViewById(R.id.pwd_view2);
        typePassword(pad, "246810");
        pad.findViewById(R.id.tv_confirm).performClick();
        typePassword(pad, "246811");
        pad.findViewById(R.id.tv_confirm).performClick();
        // A mismatched repeat puts the title back to the first prompt and stores nothing, so
        // pay_pass stays "".
        assertEquals("输入密码", text(set, R.id.txt_title));
        shadowOf(getMainLooper()).idle();
        assertFalse(set.isFinishing());
        assertEquals("", db("User", "id", me.id).get("pay_pass"));
    }

    // ---- helpers ----

    /** A merchant verified by ID card and bank card, with an open shop (到店服务). */
    private static Shop shop(String phone) {
        User owner = account(phone);
        // Verification uses an ID number computed from the phone by idCard, so each merchant gets
        // a valid, distinct number.
        ok(post("AuthenticationIdCard", "token", owner.token, "real_name", "王小明", "card_no", idCard(phone)));
        // The card number ends in the phone's last four digits, which the withdrawal tests expect
        // in the card name.
        bindCard(owner, "招商银行", "622588000000" + phone.substring(7));
        String name = "时光小店" + phone.substring(7);
        JsonObject shop = ok(post("ShopNewOpen", "token", owner.token, "img_url", backend.url() + "files/logo.png",
                "shop_name", name, "classify", "美容", "mobile", phone, "is_open", "1", "introduce", "老店", "way", "到店服务",
                "type", "1", "lat", "30.27", "lng", "120.15", "location", "杭州西湖"));
        // The shop id comes from the ShopNewOpen reply.
        return new Shop(owner, shop.get("shop_id").getAsString(), name);
    }

    /**
     * Groups a merchant's account with its shop's id and display name for the helpers and
     * assertions.
     */
    private static final class Shop {
        final User owner;
        final String id;
        final String name;

        Shop(User owner, String id, String name) {
            this.owner = owner;
            this.id = id;
            this.name = name;
        }
    }

    /** A valid ID card number (born 1987-04-1x) made from the phone's last four digits. */
    private static String idCard(String phone) {
        // The phone's last four digits complete a 17-digit body. The phone must have at least 11
        // characters.
        String body = "3301061987041" + phone.substring(7);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (body.charAt(k) - '0') * weights[k];
        // The weighted digit sum modulo 11 picks the check character. For last digits 1101 the sum
        // is 218, 218 % 11 = 9, and index 9 of the table is '3'.
        return body + "10X98765432".charAt(sum % 11);
    }

    private static void bindCard(User user, String bank, String number) {
        // Cards are bound as personal debit cards, which the screens show as a debit card.
        ok(post("AddOrSaveBank", "token", user.token, "bank_name", bank, "bank_city", "杭州", "bank_account_no", number,
                "bank_account_name", "王小明", "bank_account_type", "personal", "bank_card_type", "debit", "type", "1"));
    }

    private static String card(User user) {
        // Returns the bank_id of the user's first card found.
        return Db.s(db("BankCard", "user_id", user.id), "bank_id");
    }

    /** A listed service of the shop; its goods_id. */
    private static String service(Shop shop, String name, String price, String deposit) {
        ok(post("ShopAddService", "token", shop.owner.token, "shop_id", shop.id, "img_url", "", "service_name", name,
                "price", price, "yy_price", deposit, "introduce", "用心服务"));
        // The goods_id is looked up by shop and name, so service names must be unique within a
        // shop.
        return Db.s(db("Goods", "shop_id", shop.id, "name", name), "goods_id");
    }

    /** The app's signed-in buyer, with a pay password and the balance topped up. */
    private static User buyer(String phone, double balance) {
        User buyer = signIn(phone);
        // The pay password is set before the top-up, so wallet payments work immediately.
        setPayPass(buyer);
        topUp(buyer, balance);
        return buyer;
    }

    private static void setPayPass(User user) {
        // Sending the code makes the backend record it, and lastCode then gives the code to
        // exchange for a pass_key.
        ok(post("SendEditCode", "phone", user.phone));
        String key = ok(post("CheckPayPassCode", "token", user.token, "code", backend.lastCode(user.phone)))
                .get("pass_key").getAsString();
        ok(post("SetPayPass", "token", user.token, "newpass", PAY_PASS, "pass_key", key));
    }

    /** Money enters a wallet through a gateway payment (Alipay) that the gateway confirms. */
    private static void topUp(User user, double amount) {
        // An empty order_id with type 1 makes this a wallet top-up of cz_money.
        ok(post(HttpAddress.METHOD_ZFB_PAY, "token", user.token, "order_id", "", "type", "1",
                "cz_money", String.valueOf(amount), "vip_type", "0"));
        // The newest payment is the one just created, and confirming it credits the wallet.
        Payments.notifyPaid(backend, Db.s(lastPayment(user), "id"));
    }

    /** An unpaid order (CreateOrderCache type 1 deposit, 2 full price); its order_id. */
    private static String order(User buyer, String goodsId, int type) {
        return ok(post("CreateOrderCache", "token", buyer.token, "goods_id", goodsId, "location_id", "",
                "type", String.valueOf(type))).get("order_id").getAsString();
    }

    private static String paidOrder(User buyer, String goodsId, int type) {
        String id = order(buyer, goodsId, type);
        // Paying from the wallet through the API needs a pay password and enough balance, which
        // buyer() sets up.
        ok(post("WalletPayOrder", "token", buyer.token, "order_id", id, "pay_pass", PAY_PASS));
        return id;
    }

    /** The intent TijiaoOrderActivity opens the payment screen with. */
    private static Intent payIntent(String orderId, String money) {
        // The extras mark this as an order payment and carry its id and the amount to display.
        return new Intent(RuntimeEnvironment.getApplication(), XuanzeFangshiActivity.class)
                .putExtra("id", orderId).putExtra("money", money).putExtra("order", true).putExtra("type", 2);
    }

    /** Pays with the wallet balance on the payment screen; the success page it opens. */
    private static OrderSuccessActivity payFromWallet(XuanzeFangshiActivity pay, String password) {
        pay.findViewById(R.id.ll_yue).performClick();
        pay.findViewById(R.id.tv_zhifu).performClick();
        View pad = pay.findViewById(R.id.pwd_view);
        waitFor(pad::isShown, "the password pad");
        typePassword(pad, password);
        // Waits until the screen has started its next activity, meaning the wallet payment has
        // gone through.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null, "the wallet payment");
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderSuccessActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OrderSuccessActivity.class, next).setup().get();
    }

    /** WeChat's answer to the payment, delivered to the app the SDK's way; the WXPayEntryActivity it starts. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        // The answer is serialized into a bundle with the token that marks it as a message.
        // MMessageActV2.send then starts the target activity, and Robolectric records that start
        // on the application.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is only created, which is enough for it to handle the answer.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get();
    }

    private static TianjiakaActivity withdrawScreen() {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor(() -> text(wallet, R.id.tv_yue).length() > 0, "the balance");
        wallet.findViewById(R.id.tv_tixian).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        // The withdraw screen is given the balance exactly as the wallet shows it.
        assertEquals(text(wallet, R.id.tv_yue), next.getStringExtra("money"));
        return Robolectric.buildActivity(TianjiakaActivity.class, next).setup().get();
    }

    private static void fillCard(TixianActivity bind, String number) {
        ((EditText) bind.findViewById(R.id.edt_name)).setText("王小明");
        ((EditText) bind.findViewById(R.id.edt_cardno)).setText(number);
        ((EditText) bind.findViewById(R.id.edt_bankname)).setText("农业银行");
        ((EditText) bind.findViewById(R.id.edt_city)).setText("杭州");
    }

    /** Opens the option picker behind the row and chooses the option at index. */
    private static void pick(Activity activity, int rowId, int index) {
        activity.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Types the digits on a password pad, after clearing what it holds. */
    private static void typePassword(View pad, String digits) {
        // Six deletes clear whatever the pad already holds, so a retry starts from empty.
        for (int k = 0; k < 6; k++) pad.findViewById(R.id.tv_key_del).performClick();
        // Digits are typed through KEYS, so the string may only contain the characters 0 to 9.
        for (char c : digits.toCharArray()) pad.findViewById(KEYS[c - '0']).performClick();
    }

    /** Taps 是 on the open confirmation dialog (the app puts it on the negative button). */
    private static void confirm() {
        // Idling afterwards runs the work posted by the button, so its effects are visible to the
        // next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Builds the activity the screen started last (checked to be of that class). */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Idling runs any pending starts so the next started intent is available.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The row of the list whose tv_name shows name, or null (lays the list out first). */
    private static View row(RecyclerView list, String name) {
        // The list is given a very tall size so that RecyclerView lays out every row as a child.
        // Rows outside the visible height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView n = list.getChildAt(k).findViewById(R.id.tv_name);
            // contentEquals compares against the CharSequence from getText without converting it
            // to a String.
            if (n != null && name.contentEquals(n.getText())) return list.getChildAt(k);
        }
        return null;
    }

    /** Status text and the two buttons of an order row (null = the button is hidden). */
    private static void assertRow(View row, String status, String left, String right) {
        assertEquals(status, text(row, R.id.tv_status));
        // A hidden button counts as null, so assertRow can check for its absence.
        assertEquals(left, row.findViewById(R.id.tv_left).getVisibility() == View.VISIBLE ? text(row, R.id.tv_left) : null);
        assertEquals(right, row.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE ? text(row, R.id.tv_right) : null);
    }

    /** Taps the tab: its list slides in and shows the orders named, not the others. */
    private static void assertTab(MyOrderActivity orders, int tab, int listId, String[] shown, String... hidden) {
        orders.findViewById(tab).performClick();
        RecyclerView list = orders.findViewById(listId);
        // An x of 0 means the tab's list has slid into view.
        assertEquals(0f, list.getX(), 0);
        // Waiting for the first expected order means the tab has loaded before the others are
        // checked.
        waitFor(() -> row(list, shown[0]) != null, "the orders of the tab");
        for (String name : shown) assertNotNull(name, row(list, name));
        for (String name : hidden) assertNull(name, row(list, name));
    }

    private static JsonObject ok(JsonObject reply) {
        // A reply code of 1 means success. On failure the assertion message shows the whole reply.
        assertEquals(reply.toString(), 1, reply.get("code").getAsInt());
        return reply;
    }

    /** A copy of the first matching backend record, or null. */
    private static Map<String, Object> db(String table, Object... keyValues) {
        synchronized (backend.db) {
            Map<String, Object> row = backend.db.find(table, keyValues);
            // Reads under the db's monitor and returns a copy of the map, so later backend changes
            // don't alter what the test asserts on.
            return row == null ? null : new HashMap<>(row);
        }
    }

    private static Map<String, Object> lastPayment(User user) {
        synchronized (backend.db) {
            List<Map<String, Object>> rows = backend.db.where("Payment", "user_id", user.id);
            // The last row of where's list is taken as the newest payment.
            return rows.isEmpty() ? null : new HashMap<>(rows.get(rows.size() - 1));
        }
    }

    private static double balance(User user) {
        // Reads the balance field from the user's Wallet record.
        return Db.d(db("Wallet", "user_id", user.id), "balance");
    }
}
