/*
 * Drives the verification centre through Robolectric against the backend that AppTest sets up.
 * Each test signs in a new phone number, opens the centre from the Me tab with centre(), acts on
 * one check, and then asserts both the labels on screen and the columns of the user's row in
 * backend.db. Robolectric does not start activities by itself, so every screen a click opens is
 * taken from the application's started-activity queue and built by hand. After a screen reports
 * back, c.pause().resume() runs the centre's resume path again before the new label is awaited.
 */
package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.s;
import static com.brivanor.app.xiaoshiguang.ShopJobsTest.assertNext;
import static com.brivanor.app.xiaoshiguang.ShopJobsTest.text;
import static com.brivanor.app.xiaoshiguang.ShopJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivanor.app.backend.Auth;
import com.brivanor.app.backend.Payments;
import com.brivanor.app.xiaoshiguang.wxapi.Params;
import com.brivanor.app.xiaoshiguang.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

/** The verification centre and its checks (jobs O1–O6). */
@RunWith(RobolectricTestRunner.class)
public class VerificationJobsTest extends AppTest {
    /**
     * Counter behind phone(); it starts at 0, so the first call gives 13400005001.
     */
    private static int phones;

    /** A new phone of this class's block (1340000 5001 …). */
    private static String phone() {
        // %03d pads to three digits: the 7th call gives 13400005007, and a 1000th would give a
        // twelve-digit number.
        return String.format("13400005%03d", ++phones);
    }

    @Test
    public void o1_centreShowsCreditScoreAndChecks() {
        User u = signIn(phone());
        // The ID card is verified before the centre opens, and the asserts below expect its row to
        // read 已认证 with no click listener.
        ShopJobsTest.idCard(u);
        MyRenzhengActivity r = centre().get();
        assertEquals("您认证的信用分为30", text(r, R.id.tv_xinyong));
        assertEquals("已认证", text(r, R.id.tv_shoujirenzheng));
        assertEquals("已认证", text(r, R.id.tv_shenfenzhengrenzheng));
        // A verified check's row has no click listener, while the unverified business row below
        // keeps one.
        assertFalse(r.findViewById(R.id.ll_shenfenzheng).hasOnClickListeners());
        assertEquals("未认证", text(r, R.id.tv_qiyerenzheng));
        assertTrue(r.findViewById(R.id.ll_qiye).hasOnClickListeners());
    }

    @Test
    public void o2_idCardVerification() {
        User u = signIn(phone());
        ActivityController<MyRenzhengActivity> c = centre();
        c.get().findViewById(R.id.ll_shenfenzheng).performClick();
        SFZRenzhengActivity sfz = ShopJobsTest.follow(c.get(), SFZRenzhengActivity.class);
        View commit = sfz.findViewById(R.id.tv_commit);
        ((EditText) sfz.findViewById(R.id.edt_name)).setText("李四");
        // With only the name filled in, the commit button stays disabled; it turns on once the ID
        // field holds text too.
        assertFalse(commit.isEnabled());
        ((EditText) sfz.findViewById(R.id.edt_id)).setText("110101199013011234");
        assertTrue(commit.isEnabled());
        commit.performClick();
        waitFor(() -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()), "the refusal");

        ((EditText) sfz.findViewById(R.id.edt_id)).setText(ShopJobsTest.idNumber(u.phone));
        commit.performClick();
        Intent success = nextStarted(SFZSuccessActivity.class);
        SFZSuccessActivity done = Robolectric.buildActivity(SFZSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.tv_done).performClick();
        // Robolectric does not return the success screen's result on its own, so it is handed to
        // sfz by hand, with the code that the success screen set when tv_done was tapped.
        shadowOf(sfz).receiveResult(success, shadowOf(done).getResultCode(), null);
        assertTrue(sfz.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sfz).getResultCode());
        // The *_at columns are compared with small numbers in these tests (1 after this success;
        // o6 also sees 2 and 3).
        assertEquals(1, i(user(u), "id_card_at"));
        c.pause().resume();
        waitText(c.get(), R.id.tv_shenfenzhengrenzheng, "已认证");
    }

    @Test
    public void o3_qqAndWeiboSignInCancelledChangesNothing() {
        User u = signIn(phone());
        MyRenzhengActivity r = centre().get();
        r.findViewById(R.id.ll_qqrenzheng).performClick();
        r.findViewById(R.id.ll_weibo).performClick();
        // idle() runs whatever the clicks posted. Nothing answers the QQ or Weibo requests, so
        // both columns must still be 0 and the row must stay clickable.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, i(user(u), "qq_at"));
        assertEquals(0, i(user(u), "weibo_at"));
        assertEquals("未认证", text(r, R.id.tv_qqrenzheng));
        assertTrue(r.findViewById(R.id.ll_qqrenzheng).hasOnClickListeners());
    }

    @Test
    public void o4_wechatVerificationThroughItsCallback() {
        User u = signIn(phone());
        ActivityController<MyRenzhengActivity> c = centre();
        c.get().findViewById(R.id.ll_weixin).performClick();
        // The click alone changes nothing; the verification waits for WeChat's answer.
        assertEquals(0, i(user(u), "wx_at"));

        // A cancelled answer must only close WXEntryActivity. The second answer carries a code,
        // after which the backend must set wx_at to 1.
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-o4").isFinishing());
        waitFor(() -> i(user(u), "wx_at") == 1, "the WeChat verification");
        c.pause().resume();
        waitText(c.get(), R.id.tv_weixinrenzheng, "已认证");
    }

    @Test
    public void o5_alipayVerificationCountsOnlyOncePaid() {
        User u = signIn(phone());
        ActivityController<MyRenzhengActivity> c = centre();
        c.get().findViewById(R.id.ll_zhifubao).performClick();
        // Waits until the click has created a Payment row of kind 4 for this user.
        waitFor(() -> backend.db.find("Payment", "user_id", u.id, "kind", 4) != null, "the verification payment");
        Map<String, Object> payment = backend.db.find("Payment", "user_id", u.id, "kind", 4);
        // The PayTask stub answers 6001 unless testAnswersPaid is set, so once the dialog closes,
        // both the payment status and ali_at must still be 0.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), "the unpaid answer");
        assertEquals(0, i(payment, "status"));
        assertEquals(0, i(user(u), "ali_at"));

        // The payment is marked paid on the backend side; only after this must the centre show the
        // check as verified.
        Payments.notifyPaid(backend, s(payment, "id"));
        c.pause().resume();
        waitText(c.get(), R.id.tv_zhifubaorenzheng, "已认证");
    }

    @Test
    public void o6_businessVerificationSubmittedThenRefusedWithCause() throws IOException {
        // Granted up front, so the licence picture step meets no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        User u = signIn(phone());
        MyRenzhengActivity r = centre().get();
        r.findViewById(R.id.ll_qiye).performClick();
        QiyeTijiaoActivity form = Robolectric.buildActivity(QiyeTijiaoActivity.class,
                nextStarted(QiyeTijiaoActivity.class)).setup().get();
        form.findViewById(R.id.tv_tijiao).performClick();
        // Submitting with no licence picture must be refused with a toast.
        waitFor(() -> "请上传营业执照照片".equals(ShadowToast.getTextOfLatestToast()), "the missing licence");

        ShopJobsTest.pictures(1);
        form.findViewById(R.id.img_content).performClick();
        ShopJobsTest.answer(form);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), "the licence upload");
        form.findViewById(R.id.tv_tijiao).performClick();
        nextStarted(QiyeRenzhengActivity.class);
        assertTrue(form.isFinishing());
        assertEquals(0, i(backend.db.find("CompanyAuth", "user_id", u.id), "status"));
        assertEquals(2, i(user(u), "company_at"));

        // While the request is waiting (company_at 2), the business row opens QiyeRenzhengActivity
        // rather than the form.
        r.findViewById(R.id.ll_qiye).performClick();
        nextStarted(QiyeRenzhengActivity.class);

        // A refusal with a cause: the row must now open the fail screen showing that cause, and
        // company_at must move to 3.
        Auth.reviewCompany(backend, u.id, false, "营业执照照片不清晰");
        r.findViewById(R.id.ll_qiye).performClick();
        SFZFailActivity fail = Robolectric.buildActivity(SFZFailActivity.class, nextStarted(SFZFailActivity.class)).setup().get();
        assertEquals("营业执照照片不清晰", text(fail, R.id.tv_cause));
        assertEquals(3, i(user(u), "company_at"));
        // Retry must close the fail screen and open a new form, whose resubmission puts company_at
        // back to 2.
        fail.findViewById(R.id.tv_retry).performClick();
        assertTrue(fail.isFinishing());
        QiyeTijiaoActivity again = Robolectric.buildActivity(QiyeTijiaoActivity.class, assertNext(QiyeTijiaoActivity.class)).setup().get();
        again.findViewById(R.id.img_content).performClick();
        ShopJobsTest.answer(again);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), "the new licence upload");
        again.findViewById(R.id.tv_tijiao).performClick();
        nextStarted(QiyeRenzhengActivity.class);
        assertEquals(2, i(user(u), "company_at"));
    }

    // ---- helpers ----

    private static Map<String, Object> user(User u) {
        // Read again on each call, so every assert sees the row as it is at that moment.
        return backend.db.get("User", u.id);
    }

    /** The verification centre, opened from the Me tab and loaded. */
    private static ActivityController<MyRenzhengActivity> centre() {
        ShopJobsTest.fromMe(R.id.ll_mine_4);
        ActivityController<MyRenzhengActivity> c =
                Robolectric.buildActivity(MyRenzhengActivity.class, assertNext(MyRenzhengActivity.class)).setup();
        // The score text starts with this prefix only once the centre has loaded, so its appearing
        // shows that the load is done.
        waitFor(() -> text(c.get(), R.id.tv_xinyong).startsWith("您认证的信用分为"), "the verification centre");
        return c;
    }

    /** The next activity started once a reply came, which must be of this type. */
    private static Intent nextStarted(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Waits until some start is queued; assertNext then takes that start and checks its type.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, type.getSimpleName());
        return assertNext(type);
    }

    /** WeChat answering a sign-in request (as the SDK sends it to the app's wxapi.WXEntryActivity). */
    private static WXEntryActivity wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The response is built the way the SDK builds it, then sent through MMessageActV2, so
        // WXEntryActivity receives it as it would from WeChat.
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + Params.APPID;
        args.bundle = bundle;
        // send must succeed; the activity it starts is taken from the queue and set up by hand.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return Robolectric.buildActivity(WXEntryActivity.class, assertNext(WXEntryActivity.class)).setup().get();
    }
}
