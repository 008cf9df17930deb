/*
 * Drives the membership and support screens under Robolectric against the test backend, whose
 * database the tests read and write directly. Each test signs in its own phone number and reaches
 * a screen in one of two ways: through the Me tab with fromMe, or by building the activity
 * directly. It then taps views and uses waitFor for asynchronous loads before asserting. A started
 * screen is followed by taking the next started intent and building that screen with open. Screens
 * started for a result are run by answer, which feeds their result back. The pictures and fetch
 * helpers write real image files to emulated storage and read back URLs that the app loads or the
 * server stores.
 */
package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanor.app.backend.Payments;
import com.brivanor.app.xiaoshiguang.adapter.MediaAdapter;
import com.guoxiaoxing.phoenix.picker.ui.picker.PickerActivity;
import com.unionpay.UPPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Membership and support (jobs P1–P5): membership centre, buying a membership, help centre, contacting support, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MembershipSupportJobsTest extends AppTest {

    @Test
    public void p1_membershipCentreShowsStatusAndDaysLeft() {
        // Each test uses a different phone number, so records looked up by user_id belong only to
        // this test.
        User me = signIn("13800000001");
        // The user record is edited in the backend before the centre opens, so the screen can only
        // show these values by loading them from the server.
        Map<String, Object> u = backend.db.get("User", me.id);
        u.put("name", "会员一号");
        u.put("vip", 1);
        // The end date is 12 days ahead, so the centre is expected to show exactly 12 days left.
        u.put("vip_end", LocalDate.now().plusDays(12).toString());

        HuiyuanCenterActivity centre = open(HuiyuanCenterActivity.class, fromMe(R.id.ll_mine_3));
        // The load is asynchronous, so the test waits for the name first and checks the other
        // fields only after it appears.
        waitFor(() -> text(centre, R.id.tv_name).equals("会员一号"), "the membership info");
        assertEquals("月费会员", text(centre, R.id.tv_type));
        assertEquals("12天后过期", text(centre, R.id.tv_time));
        // An active member is expected to see the renew button.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_xufei).getVisibility());
    }

    @Test
    public void p2_buyMembershipStaysUnpaidUntilTheGatewayConfirms() {
        User me = signIn("13800000002");
        // The controller is kept, not just the activity, so the centre can later be paused and
        // resumed to make it reload after the payment is confirmed.
        ActivityController<HuiyuanCenterActivity> centreController =
                Robolectric.buildActivity(HuiyuanCenterActivity.class, fromMe(R.id.ll_mine_3)).setup();
        HuiyuanCenterActivity centre = centreController.get();
        // A fresh user with no membership gets the not-a-member status line.
        waitFor(() -> text(centre, R.id.tv_status).equals("暂未开通会员"), "the membership info");

        centre.findViewById(R.id.rl_parent).performClick();
        KaiTongActivity plans = open(KaiTongActivity.class, next(centre));
        // Choosing the yearly plan sets the pay button to 96 yuan.
        plans.findViewById(R.id.rl_year).performClick();
        assertEquals("去支付96元", text(plans, R.id.tv_pay));
        plans.findViewById(R.id.tv_pay).performClick();

        XuanzeFangshiActivity pay = open(XuanzeFangshiActivity.class, next(plans));
        // The wallet-balance option is hidden when the payment is for a membership.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_yue).getVisibility());
        assertEquals("确认支付96元", text(pay, R.id.tv_zhifu));
        pay.findViewById(R.id.ll_yinlian).performClick();
        pay.findViewById(R.id.tv_zhifu).performClick();

        // The UnionPay screen answers at once: the user did not pay.
        answer(pay, UPPayActivity.class);
        // The cancelled gateway answer surfaces as an alert dialog, not a toast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户取消了支付", shadowOf(dialog).getMessage().toString());

        // The payment record exists before the gateway has confirmed anything, with the vip_type
        // and amount this test expects for the plan chosen.
        Map<String, Object> payment = backend.db.find("Payment", "user_id", me.id, "kind", 3);
        assertEquals("4", String.valueOf(payment.get("vip_type")));
        assertEquals(96.0, ((Number) payment.get("amount")).doubleValue(), 0);
        // Status 0 and vip 0 show that the cancelled payment neither settled the record nor
        // granted membership.
        assertEquals("0", String.valueOf(payment.get("status")));
        assertEquals("0", String.valueOf(backend.db.get("User", me.id).get("vip")));

        // The gateway tells the server the payment was made; back on the membership centre it shows.
        Payments.notifyPaid(backend, String.valueOf(payment.get("id")));
        // Pausing and resuming makes the centre load the membership again, now that the server has
        // recorded the payment.
        centreController.pause().resume();
        waitFor(() -> text(centre, R.id.tv_type).equals("年费会员"), "the paid membership");
        // The expected days are counted over twelve calendar months rather than a fixed 365. If a
        // 29 February falls within that span, the count is 366.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(12));
        assertEquals(days + "天后过期", text(centre, R.id.tv_time));
    }

    @Test
    public void p2_payingWithoutAMethodIsRefused() {
        signIn("13800000003");
        // The screen is built without an intent and relies only on the signed-in session.
        KaiTongActivity plans = Robolectric.buildActivity(KaiTongActivity.class).setup().get();
        plans.findViewById(R.id.rl_month).performClick();
        plans.findViewById(R.id.tv_pay).performClick();
        XuanzeFangshiActivity pay = open(XuanzeFangshiActivity.class, next(plans));

        pay.findViewById(R.id.tv_zhifu).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // No screen was started, so the refusal happens before any gateway is reached.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void p3_helpCentreOpensTheAnswerPage() throws IOException {
        signIn("13800000004");
        KefuCenterActivity help = open(KefuCenterActivity.class, fromMe(R.id.ll_mine_7));
        RecyclerView list = help.findViewById(R.id.liv_kefu);
        // More than one item is needed because row 0 is the header, so at least one question has
        // loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 1, "the questions");
        // Idling the main looper lets the list lay out, so view holders exist for
        // findViewHolderForAdapterPosition.
        shadowOf(getMainLooper()).idle();

        // Row 0 is the header; row 2 is the second question.
        View question = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("如何预约服务并付款？", ((TextView) question.findViewById(R.id.tv_name)).getText().toString());
        question.performClick();
        // The intent is kept so its url extra can be compared with what the WebView loaded.
        Intent intent = next(help);
        WentiDetailActivity answer = open(WentiDetailActivity.class, intent);

        assertEquals("如何预约服务并付款？", ((TextView) answer.findViewById(R.id.tool_wenti).findViewById(R.id.txt_title)).getText().toString());
        // Robolectric's WebView shadow does not render pages; it records the last URL passed to
        // it.
        String url = shadowOf((android.webkit.WebView) answer.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(intent.getStringExtra("url"), url);
        // The page is fetched over HTTP and decoded as UTF-8 to check that it really contains the
        // answer text.
        assertTrue(new String(fetch(url), StandardCharsets.UTF_8).contains("可支付预约金或全款"));
    }

    @Test
    public void p4_contactSupportByChatOrHotline() {
        signIn("13800000005");
        KefuCenterActivity help = open(KefuCenterActivity.class, fromMe(R.id.ll_mine_7));
        waitFor(() -> ((RecyclerView) help.findViewById(R.id.liv_kefu)).getAdapter().getItemCount() > 1, "the questions");

        help.findViewById(R.id.tv_zhaokefu).performClick();
        // The contact button opens a popup panel holding the chat and hotline choices.
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_pop).getVisibility());
        help.findViewById(R.id.tv_zixun).performClick();
        Intent chat = next(help);
        // The chat intent is an implicit intent whose URI carries the target id and ends in the
        // conversation type. It is resolved through the package manager to check which activity
        // handles it.
        assertEquals("10000", chat.getData().getQueryParameter("targetId"));
        assertEquals("private", chat.getData().getLastPathSegment());
        assertEquals(ConversationActivity.class.getName(),
                help.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        // Choosing an option closes the popup.
        assertEquals(View.GONE, help.findViewById(R.id.ll_pop).getVisibility());

        // The popup has to be opened again before the hotline option can be tapped.
        help.findViewById(R.id.tv_zhaokefu).performClick();
        help.findViewById(R.id.tv_boda).performClick();
        Intent dial = next(help);
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-6688", dial.getData().toString());
    }

    @Test
    public void p5_sendFeedbackWithThreeImages() throws IOException {
        User me = signIn("13800000006");
        KefuCenterActivity help = open(KefuCenterActivity.class, fromMe(R.id.ll_mine_7));
        help.findViewById(R.id.tv_fankui).performClick();
        FankuiActivity feedback = open(FankuiActivity.class, next(help));
        // Four pictures are written, and file 3 is the newest. The assertions below expect only
        // three of them back in the grid, with the newest first.
        File[] pictures = pictures(4);

        RecyclerView grid = feedback.findViewById(R.id.liv_fankui);
        // Tapping the first cell's image opens the picker for a result, which answer runs and
        // returns.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_media).performClick();
        answer(feedback, PickerActivity.class);
        MediaAdapter media = (MediaAdapter) grid.getAdapter();
        assertEquals(3, media.getData().size());
        // getItemCount equal to the data size means the grid has no cell beyond the three
        // pictures.
        assertEquals(3, media.getItemCount());
        assertEquals(pictures[3].getAbsolutePath(), media.getData().get(0).getFinalPath());

        ((EditText) feedback.findViewById(R.id.edt_fabiao)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.tv_fankui).performClick();
        // Sending is asynchronous, and the screen finishes only once the server has accepted the
        // feedback.
        waitFor(feedback::isFinishing, "the feedback to be sent");
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, Object> opinion = backend.db.find("Opinion", "reporter", me.id);
        assertEquals("希望增加夜间模式", opinion.get("content"));
        List<?> urls = (List<?>) opinion.get("img_url");
        assertEquals(3, urls.size());
        // The first stored URL serves the exact bytes of the newest picture, which checks both the
        // upload order and the content.
        assertArrayEquals(Files.readAllBytes(pictures[3].toPath()), fetch(String.valueOf(urls.get(0))));
    }

    @Test
    public void p5_feedbackWithoutTextIsRefused() {
        User me = signIn("13800000007");
        FankuiActivity feedback = Robolectric.buildActivity(FankuiActivity.class).setup().get();
        feedback.findViewById(R.id.tv_fankui).performClick();
        // The refusal arrives asynchronously, so the test waits for that toast text specifically.
        waitFor(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()), "the server's refusal");
        assertFalse(feedback.isFinishing());
        // After the refusal, no Opinion record exists for this reporter.
        assertNull(backend.db.find("Opinion", "reporter", me.id));
    }

    /** Opens the main screen's Me tab, taps the row, and returns the intent it starts. */
    private static Intent fromMe(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        // Idling lets the Me tab finish switching, so the requested row exists before it is
        // clicked.
        shadowOf(getMainLooper()).idle();
        main.findViewById(row).performClick();
        return next(main);
    }

    /** Small real pictures in the device's Pictures folder, oldest first. */
    private static File[] pictures(int n) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures directory may not exist on fresh emulated storage. The result of mkdirs is
        // not checked.
        dir.mkdirs();
        File[] files = new File[n];
        for (int k = 0; k < n; k++) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            // Each file gets a different first pixel, so no two files have the same bytes. For k=0
            // the pixel is 0x102030; for k=3 it is 0x4080C0.
            image.setRGB(0, 0, 0x102030 * (k + 1));
            files[k] = new File(dir, "feedback" + k + ".png");
            ImageIO.write(image, "png", files[k]);
            // File k is set to (n - k) seconds old, so a higher index is newer. With n=4, file 0
            // is 4000 ms old and file 3 is 1000 ms old.
            files[k].setLastModified(System.currentTimeMillis() - (n - k) * 1000L);
        }
        return files;
    }

    /** Waits until the activity starts the screen for a result, runs that screen and hands its answer back. */
    private static void answer(Activity activity, Class<? extends Activity> screen) {
        // A one-element array holds the match because the lambda can only capture effectively
        // final locals.
        ShadowActivity.IntentForResult[] started = {null};
        waitFor(() -> {
            // All queued starts are drained on each poll, and the last matching one is kept. A
            // requestCode of -1 is how Android records a plain startActivity, so those entries are
            // skipped.
            for (ShadowActivity.IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (s.requestCode != -1 && s.intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = s;
                }
            }
            return started[0] != null;
        }, screen.getSimpleName());
        // The answering screen is built from the very intent it was started with and fully set up,
        // so it has set its result by the time the result is read.
        Activity answering = Robolectric.buildActivity(screen, started[0].intent).setup().get();
        // receiveResult delivers the answering screen's result code and intent to the caller's
        // onActivityResult, as if that screen had finished.
        shadowOf(activity).receiveResult(started[0].intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static byte[] fetch(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop. The stream is closed by
            // try-with-resources.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
