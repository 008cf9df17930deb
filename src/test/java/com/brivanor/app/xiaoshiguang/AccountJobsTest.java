/*
 * Robolectric tests that drive the real sign-in, registration, password, profile and settings
 * activities against AppTest's backend, then check both the screens and what backend.db holds.
 * Each test seeds data through inherited helpers such as account, signIn and post, builds the
 * activity it needs, types into fields, clicks views and waits for server round trips with
 * waitFor. The private helpers at the end move between screens by taking the intent an activity
 * started and building the target activity from it, because Robolectric records startActivity
 * calls instead of performing them.
 */
package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivanor.app.backend.Db;
import com.brivanor.app.xiaoshiguang.tool.Constant;
import com.foamtrace.photopicker.PhotoPickerActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jrmf360.rylib.JrmfWalletActivity;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.style.citylist.utils.CityListLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import io.rong.imkit.RongIM;

/** Account, profile and settings (jobs B1–B7, C1–C9): sign-in, registration, passwords, the Me tab and its screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

    // ---- B: account ----

    @Test
    public void b1_logInWithPhoneAndPassword() {
        User me = account("13100000001");
        // The RegUserInfo post gives the account the name that the Me tab must show only once the
        // device is signed in.
        post("RegUserInfo", "token", me.token, "name", "登录一号", "sex", "1", "head", "", "birthday", "", "astro", "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView myName = meTab(main.get()).findViewById(R.id.tv_name);
        assertEquals("", myName.getText().toString()); // no login yet: the Me tab asks for nothing

        // any action that needs a login opens LoginActivity over the main screen
        main.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btn_login);
        type(login, R.id.edt_login_mima, "abc"); // the password first, then the phone
        type(login, R.id.edt_login_phone, me.phone);
        // The button enables as soon as both fields are non-empty, whatever the content: even the
        // three-letter password counts.
        assertTrue(button.isEnabled());
        type(login, R.id.edt_login_mima, "");
        assertFalse(button.isEnabled());
        type(login, R.id.edt_login_mima, "999999");
        assertTrue(button.isEnabled());
        // A wrong password keeps the screen open and shows the server's message.
        button.performClick();
        waitForToast("密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.edt_login_mima, PASSWORD);
        button.performClick();
        waitFor(login::isFinishing, "the login");
        SharedPreferences sp = prefs();
        assertEquals(me.id, sp.getString(Constant.SP_USER_ID, ""));
        assertEquals("登录一号", sp.getString(Constant.SP_USER_NAME, ""));
        // The token saved on the device must match a Token entry for this user in backend.db.
        synchronized (backend.db) {
            assertNotNull(backend.db.find("Token", "token", sp.getString(Constant.SP_USER_TOKLEN, ""), "user_id", me.id));
        }
        // user_id on MainActivity is already updated while it is stopped, before any resume.
        assertEquals(me.id, main.get().user_id);

        // Restarting the stopped main screen must refresh the Me tab with the name stored at
        // login.
        main.restart().resume();
        waitFor(() -> myName.getText().toString().equals("登录一号"), "my name on the Me tab");
    }

    @Test
    public void b2_socialLoginButtonsReportCancelled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first two social buttons start no activity at all.
        click(login, R.id.tv_qq);
        click(login, R.id.tv_weibo);
        assertNull(shadowOf(login).getNextStartedActivity());

        click(login, R.id.tv_weixin); // the WeChat SDK asks the WeChat app, which no one here answers
        Intent toWeChat = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // No installed activity resolves the intent, so the social login can never complete here.
        assertNull(login.getPackageManager().resolveActivity(toWeChat, 0));
        android.app.Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        waiting.onBackPressed(); // the waiting box can be closed by the user
        assertFalse(waiting.isShowing());

        // After the abandoned social login the screen stays usable: no token is stored, and the
        // phone login still enables.
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString(Constant.SP_USER_TOKLEN, ""));
        type(login, R.id.edt_login_phone, "13100000002");
        type(login, R.id.edt_login_mima, PASSWORD);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void b3_registerWithPhoneSmsCodeAndAgreement() {
        String phone = "13100000003";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickText(login, "注册");
        RegisterActivity register = start(RegisterActivity.class, login);

        click(register, R.id.tv_register_bottom);
        // The agreement screen opens from the bottom text, shows a non-empty text and closes with
        // the toolbar's left button.
        XieyiActivity xieyi = start(XieyiActivity.class, register);
        assertEquals("《小时光注册协议》", ((TextView) xieyi.findViewById(R.id.txt_title)).getText().toString());
        assertFalse(((TextView) xieyi.findViewById(R.id.tv_xieyi)).getText().toString().isEmpty());
        click(xieyi, R.id.tool_ibtn_left);
        assertTrue(xieyi.isFinishing());

        type(register, R.id.edt_register_phone, phone);
        View send = register.findViewById(R.id.button2);
        send.performClick();
        // The send button turning disabled shows the request went out; backend.lastCode then
        // supplies the code for this phone.
        waitFor(() -> !send.isEnabled(), "the code to be sent");
        String code = backend.lastCode(phone);
        assertNotNull(code);

        View next = register.findViewById(R.id.btn_register_next);
        // Next stays disabled until a code is typed, and the agreement box starts checked.
        assertFalse(next.isEnabled());
        type(register, R.id.edt_register_yanzhengma, code);
        assertTrue(register.<android.widget.CheckBox>findViewById(R.id.cbox).isChecked());
        next.performClick();
        // b4 builds this same intent by hand to test the password screen alone.
        Intent setPassword = waitForStart(register, ShezhiMimaActivity.class);
        assertEquals(phone, setPassword.getStringExtra("phone"));
        assertEquals(code, setPassword.getStringExtra("code"));
        assertTrue(setPassword.getBooleanExtra("register", false));
    }

    @Test
    public void b3_registerRefusesKnownPhoneWrongCodeAndNoAgreement() {
        account("13100000004");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edt_register_phone, "13100000004");
        // A registered phone is refused before any code is sent, and the send button stays
        // enabled.
        click(register, R.id.button2);
        waitForToast("该手机号已注册");
        assertTrue(register.findViewById(R.id.button2).isEnabled());

        // The code comes from a direct SendCode post, so the test knows it without using the
        // screen's send button.
        post("SendCode", "phone", "13100000005");
        String code = backend.lastCode("13100000005");
        type(register, R.id.edt_register_phone, "13100000005");
        // Appending a digit makes the code wrong while keeping the field non-empty.
        type(register, R.id.edt_register_yanzhengma, code + "9");
        click(register, R.id.btn_register_next);
        waitForToast("验证码错误");

        type(register, R.id.edt_register_yanzhengma, code);
        register.<android.widget.CheckBox>findViewById(R.id.cbox).setChecked(false);
        click(register, R.id.btn_register_next);
        // An unchecked agreement is caught on the device: the toast is there right after the
        // click, and after idling no screen has been started.
        assertEquals("请先同意注册协议", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void b4_setLoginPasswordAfterRegistering() {
        String phone = "13100000006";
        post("SendCode", "phone", phone);
        // as RegisterActivity opens it after the code is checked
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShezhiMimaActivity.class)
                .putExtra("code", backend.lastCode(phone)).putExtra("phone", phone).putExtra("register", true);
        ShezhiMimaActivity setPassword = Robolectric.buildActivity(ShezhiMimaActivity.class, intent).setup().get();
        View next = setPassword.findViewById(R.id.btn_shezhimima_next);
        // Next is disabled until a password is typed.
        assertFalse(next.isEnabled());
        type(setPassword, R.id.edt_shezhimima_mima, "abc12345");
        next.performClick();

        // Registration ends on WanshanActivity, and the password screen closes.
        waitForStart(setPassword, WanshanActivity.class);
        assertTrue(setPassword.isFinishing());
        Map<String, Object> user;
        synchronized (backend.db) {
            // The password is stored exactly as typed, and the device now holds this user's id and
            // a token that backend.db knows.
            user = backend.db.find("User", "phone", phone);
            assertEquals("abc12345", Db.s(user, "password"));
            assertEquals(Db.s(user, "id"), prefs().getString(Constant.SP_USER_ID, ""));
            assertNotNull(backend.db.find("Token", "token", prefs().getString(Constant.SP_USER_TOKLEN, ""), "user_id", Db.s(user, "id")));
        }
    }

    @Test
    public void b5_completeProfileWithAvatarNicknameSexAndBirthday() throws Exception {
        User me = signIn("13100000007");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Main is stopped here so it can be resumed after the profile is saved, as in b1.
        main.pause().stop();
        WanshanActivity wanshan = Robolectric.buildActivity(WanshanActivity.class).setup().get();

        click(wanshan, R.id.btn_wanshan_wancheng); // no nickname: the server's message is shown
        waitForToast("请填写昵称");
        assertFalse(wanshan.isFinishing());

        // Created before the picker runs so that the picker has a picture to return.
        File picture = pictureOnDevice();
        click(wanshan, R.id.ibtn_wanshan);
        answerPicker(wanshan);
        // headStr is a private field of WanshanActivity read by reflection; it becomes non-empty
        // once the upload has answered.
        waitFor(() -> !field(wanshan, "headStr").isEmpty(), "the avatar upload");
        type(wanshan, R.id.edt_wanshan_nicheng, "完善一号");
        // The female option, which is stored as sex 2.
        click(wanshan, R.id.rl_wanshan_xingbie_nv);
        click(wanshan, R.id.tv_birth);
        // Months are 1-based here; pickDate converts them for DatePicker.
        pickDate(2000, 3, 25);
        assertEquals("2000-03-25", ((TextView) wanshan.findViewById(R.id.tv_birth)).getText().toString());
        click(wanshan, R.id.btn_wanshan_wancheng);
        waitFor(wanshan::isFinishing, "the profile to be saved");

        String head;
        synchronized (backend.db) {
            Map<String, Object> user = backend.db.get("User", me.id);
            assertEquals("完善一号", Db.s(user, "name"));
            assertEquals(2, Db.i(user, "sex"));
            assertEquals("2000-03-25", Db.s(user, "birthday"));
            // The sign is never typed but derived from the date: 25 March gives 白羊座.
            assertEquals("白羊座", Db.s(user, "astro"));
            head = Db.s(user, "head");
        }
        // The avatar URL must serve exactly the bytes of the picked file, so nothing was resized
        // or re-encoded on the way.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(head));

        main.restart().resume();
        TextView myName = meTab(main.get()).findViewById(R.id.tv_name);
        waitFor(() -> myName.getText().toString().equals("完善一号"), "my name on the Me tab");
    }

    @Test
    public void b6_resetLoginPasswordBySms() {
        User me = signIn("13100000008");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // This Me-tab row opens SettingActivity.
        clickMe(main.get(), R.id.ll_mine_8);
        SettingActivity setting = start(SettingActivity.class, main.get());
        click(setting, R.id.ll_edit_login);
        WanjiActivity wanji = start(WanjiActivity.class, setting);

        // An unknown phone is refused with the server's message before any code is sent.
        type(wanji, R.id.edt_register_phone, "13100000099");
        click(wanji, R.id.button2);
        waitForToast("该手机号未注册");

        type(wanji, R.id.edt_register_phone, me.phone);
        View send = wanji.findViewById(R.id.button2);
        send.performClick();
        waitFor(() -> !send.isEnabled(), "the code to be sent");
        type(wanji, R.id.edt_register_yanzhengma, backend.lastCode(me.phone));
        click(wanji, R.id.btn_register_next);
        Intent intent = waitForStart(wanji, ShezhiMimaActivity.class);
        // register=false marks the reset path; the password screen's button then reads 完成 instead
        // of leading on to the profile step as in b4.
        assertFalse(intent.getBooleanExtra("register", true));

        ShezhiMimaActivity setPassword = Robolectric.buildActivity(ShezhiMimaActivity.class, intent).setup().get();
        assertEquals("完成", ((TextView) setPassword.findViewById(R.id.btn_shezhimima_next)).getText().toString());
        type(setPassword, R.id.edt_shezhimima_mima, "new12345");
        click(setPassword, R.id.btn_shezhimima_next);
        waitFor(setPassword::isFinishing, "the new password");
        // Finishing the password screen also closes the forgot-password and settings screens.
        assertTrue(wanji.isFinishing() && setting.isFinishing());

        String token = prefs().getString(Constant.SP_USER_TOKLEN, "");
        // The reset issues a fresh token, which replaces the old one on the device.
        assertNotEquals(me.token, token);
        synchronized (backend.db) {
            assertEquals("new12345", Db.s(backend.db.get("User", me.id), "password"));
            assertNotNull(backend.db.find("Token", "token", token, "user_id", me.id));
        }
        // The new password works for a direct UserLogin post, where code 1 means success.
        assertEquals(1, post("UserLogin", "phone", me.phone, "password", "new12345").get("code").getAsInt());

        // The login screen's 忘记密码? link reaches the same WanjiActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickText(login, "忘记密码?");
        start(WanjiActivity.class, login);
    }

    @Test
    public void b7_logOut() {
        User me = signIn("13100000009");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Logging out must also disconnect the chat SDK, so the test first waits until it reports
        // this user.
        waitFor(() -> me.id.equals(RongIM.getInstance().getCurrentUserId()), "the chat connection");
        clickMe(main.get(), R.id.ll_mine_8);
        SettingActivity setting = start(SettingActivity.class, main.get());

        click(setting, R.id.ll_out);
        assertEquals("是否确认退出登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Answering 否 leaves the login untouched.
        answer("否");
        assertEquals(me.token, prefs().getString(Constant.SP_USER_TOKLEN, ""));

        click(setting, R.id.ll_out);
        answer("是");
        // Confirming clears every stored preference, disconnects the chat user, opens
        // LoginActivity and finishes settings.
        assertTrue(prefs().getAll().isEmpty());
        assertNull(RongIM.getInstance().getCurrentUserId());
        start(LoginActivity.class, setting);
        assertTrue(setting.isFinishing());
    }

    // ---- C: the Me tab, profile and settings ----

    @Test
    public void c1_meTabShowsMySummary() {
        User me = signIn("13100000010");
        post("RegUserInfo", "token", me.token, "name", "概要一号", "sex", "1", "head", "", "birthday", "2000-01-01", "astro", "");
        // UserUpdateInfoDan with type 4 sets the signature checked below.
        post("UserUpdateInfoDan", "token", me.token, "type", "4", "signature", "今天也很好");
        String img = backend.url() + "files/c1.png";
        // One post of type 1 with two comma-separated image URLs, which must show as 动态 1 with
        // img_mine_2 visible and img_mine_3 invisible.
        post("SubmitBlogs", "token", me.token, "type", "1", "img_url", img + "," + img, "content", "两张", "is_nearby", "1");
        synchronized (backend.db) {
            Map<String, Object> user = backend.db.get("User", me.id);
            // Score 350 must show as level 3 (c5 expects 250 more points for level 4); vip 2 with
            // a far end date shows tv_vip_year instead of tv_vip.
            user.put("score", 350);
            user.put("vip", 2);
            user.put("vip_end", "2999-01-01");
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View mine = meTab(main);
        waitFor(() -> text(mine, R.id.tv_name).equals("概要一号"), "my summary");
        // Age is the whole years from 2000-01-01 to today, so the expected value follows the
        // current date.
        int age = java.time.Period.between(java.time.LocalDate.of(2000, 1, 1), java.time.LocalDate.now()).getYears();
        assertEquals(String.valueOf(age), text(mine, R.id.tv_sex_age));
        assertEquals("今天也很好", text(mine, R.id.tv_sign));
        // tv_level shows the bare number, while GengDuoActivity shows the level as Lv.x.
        assertEquals("3", text(mine, R.id.tv_level));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_vip).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_vip_year).getVisibility());
        synchronized (backend.db) {
            backend.db.get("User", me.id).put("vip", 1);
        }
        // vip is changed to 1 directly in backend.db; pause and resume must reload the tab, which
        // then shows tv_vip and hides tv_vip_year.
        controller.pause().resume();
        waitFor(() -> mine.findViewById(R.id.tv_vip).getVisibility() == View.VISIBLE, "the VIP label");
        assertEquals(View.GONE, mine.findViewById(R.id.tv_vip_year).getVisibility());
        assertEquals("0", text(mine, R.id.tv_dianpu_num));
        assertEquals("动态 1", text(mine, R.id.tv_dongtai));
        assertEquals(View.GONE, mine.findViewById(R.id.img_null).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_mine_2).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.img_mine_3).getVisibility());

        // The posts row opens OtherBlogActivity for my own id with mine=true.
        clickMe(main, R.id.ll_dongtai);
        Intent posts = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherBlogActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(me.id, posts.getStringExtra("id"));
        assertTrue(posts.getBooleanExtra("mine", false));
    }

    @Test
    public void c2_editMyProfile() throws Exception {
        User me = signIn("13100000011");
        post("RegUserInfo", "token", me.token, "name", "资料一号", "sex", "1", "head", "", "birthday", "", "astro", "");
        UserInfoActivity info = openProfile();
        assertEquals(me.id, text(info, R.id.tv_id));
        assertEquals("男", text(info, R.id.tv_sex));

        // The returned file is not needed here; the picker only has to find a picture.
        pictureOnDevice();
        click(info, R.id.ll_head);
        click(info, R.id.tv_xiugai);
        answerPicker(info);
        waitFor(() -> !user(me).get("head").toString().isEmpty(), "the new avatar");
        // The new avatar URL must be served by the backend with HTTP 200.
        assertEquals(200, ((java.net.HttpURLConnection) new URL(user(me).get("head").toString()).openConnection()).getResponseCode());

        click(info, R.id.ll_name);
        type(info, R.id.edt_content, "资料二号");
        click(info, R.id.tv_submit);
        waitFor(() -> "资料二号".equals(user(me).get("name")), "the new nickname");

        click(info, R.id.ll_qianming);
        type(info, R.id.edt_content, "新的签名");
        click(info, R.id.tv_submit);
        waitFor(() -> "新的签名".equals(user(me).get("signature")), "the new signature");

        // Index 1 is the second choice, 女, which is stored as sex 2.
        click(info, R.id.ll_sex);
        ((NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setValue(1);
        answer("确定");
        assertEquals("女", text(info, R.id.tv_sex));
        // The label changes right after the dialog closes, while the stored sex follows once the
        // server answers.
        waitFor(() -> Db.i(user(me), "sex") == 2, "the new sex");

        click(info, R.id.ll_diqu);
        LinearLayout wheels = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((NumberPicker) wheels.getChildAt(0)).setValue(1);
        answer("确定");
        // The expected text joins the province, city and area names without separators, all taken
        // from CityListLoader's data.
        ProvinceBean province = CityListLoader.getInstance().getProListData().get(1);
        CityBean city = province.getCityList().get(((NumberPicker) wheels.getChildAt(1)).getValue());
        String area = city.getCityList().get(((NumberPicker) wheels.getChildAt(2)).getValue()).getName();
        assertEquals(province.getName() + city.getName() + area, text(info, R.id.tv_diqu));
        waitFor(() -> area.equals(user(me).get("area")), "the new region");
        assertEquals(province.getName(), user(me).get("province"));
        assertEquals(city.getName(), user(me).get("city"));
        // Earlier edits survive: the nickname set above is still stored after the region update.
        assertEquals("资料二号", user(me).get("name"));
    }

    @Test
    public void c2_emptyNicknameIsNotSent() {
        User me = signIn("13100000012");
        post("RegUserInfo", "token", me.token, "name", "空名一号", "sex", "1", "head", "", "birthday", "", "astro", "");
        UserInfoActivity info = openProfile();
        click(info, R.id.ll_name);
        // Submitting an empty nickname toasts at once, keeps the input panel rl_shuru visible and
        // leaves the shown name unchanged.
        click(info, R.id.tv_submit);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_shuru).getVisibility());
        assertEquals("空名一号", text(info, R.id.tv_name));
    }

    @Test
    public void c3_myQrCode() throws Exception {
        User me = signIn("13100000013");
        post("RegUserInfo", "token", me.token, "name", "二维码一号", "sex", "2", "head", "", "birthday", "", "astro", "");
        UserInfoActivity info = openProfile();
        click(info, R.id.ll_erweima);
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_erweima).getVisibility());
        assertEquals("二维码一号", text(info, R.id.tv_pop_name));
        ImageView qr = info.findViewById(R.id.img_pop_erweima);
        // The QR bitmap is set asynchronously, so the test waits for a BitmapDrawable before
        // reading it.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, "the QR code");
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed the ZXing decoder, which must read back xsg/ followed by
        // the user id.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("xsg/" + me.id, read);
        click(info, R.id.img_close);
        // Closing hides the panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.rl_erweima).getVisibility());
    }

    @Test
    public void c4_moreInfoBirthdayJobDescription() {
        User me = signIn("13100000014");
        post("RegUserInfo", "token", me.token, "name", "更多一号", "sex", "1", "head", "", "birthday", "1990-05-01", "astro", "金牛座");
        UserInfoActivity info = openProfile();
        click(info, R.id.ll_gengduo);
        GengDuoActivity more = start(GengDuoActivity.class, info);
        // The birthday and sign seeded through RegUserInfo come back on the more-info screen.
        assertEquals("1990-05-01", text(more, R.id.tv_birth));
        assertEquals("金牛座", text(more, R.id.tv_xingzuo));
        // With no score set, the level shows as Lv.1.
        assertEquals("Lv.1", text(more, R.id.tv_level));
        // tv_zhuce shows the user's create_time exactly as stored.
        assertEquals(Db.s(user(me), "create_time"), text(more, R.id.tv_zhuce));

        click(more, R.id.ll_birth);
        // Changing the birthday updates the sign on screen at once: 23 August gives 处女座.
        pickDate(1995, 8, 23);
        assertEquals("1995-08-23", text(more, R.id.tv_birth));
        assertEquals("处女座", text(more, R.id.tv_xingzuo));
        click(more, R.id.ll_zhiye);
        type(more, R.id.edt_content, "设计师");
        click(more, R.id.tv_queding);
        // The job dialog only updates the screen; the job is saved together with the rest through
        // tv_baocun.
        assertEquals("设计师", text(more, R.id.tv_job));
        type(more, R.id.edt_geren, "喜欢画画");
        click(more, R.id.tv_baocun);
        waitFor(more::isFinishing, "the more info to be saved");
        // A single save finishes the screen and stores birthday, sign, job and explain together.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = user(me);
        assertEquals("1995-08-23", user.get("birthday"));
        assertEquals("处女座", user.get("astro"));
        assertEquals("设计师", user.get("job"));
        assertEquals("喜欢画画", user.get("explain"));
    }

    @Test
    public void c5_myLevelAndHowToRaiseIt() {
        User me = signIn("13100000015");
        synchronized (backend.db) {
            backend.db.get("User", me.id).put("score", 350);
        }
        // GengDuoActivity is built directly with level 3 in its intent, skipping the profile
        // screens.
        GengDuoActivity more = Robolectric.buildActivity(GengDuoActivity.class,
                new Intent().putExtra("level", "3")).setup().get();
        click(more, R.id.ll_dengji);
        MyLevelActivity level = start(MyLevelActivity.class, more);
        // The level labels fill in asynchronously, so the test waits on one of them before
        // checking the others.
        waitFor(() -> text(level, R.id.tv_level_left).equals("Lv.3"), "my level");
        assertEquals("Lv.4", text(level, R.id.tv_level_right));
        assertEquals("3", text(level, R.id.tv_level));
        // 350 points plus the 250 still needed means level 4 starts at 600 points.
        assertEquals("升级还需250积分", text(level, R.id.tv_level_jifen));

        RecyclerView ways = level.findViewById(R.id.liv_tisheng);
        waitFor(() -> ways.getAdapter().getItemCount() == 6, "the ways to earn points");
        // Nothing lays out the RecyclerView in this test, so it is measured and laid out by hand
        // before its rows exist as children.
        ways.measure(0, 0);
        ways.layout(0, 0, 1000, 2000);
        // Child 1 is the second row, expected to be 每日登录 worth 5 points.
        View row = ways.getChildAt(1);
        assertEquals("每日登录", ((TextView) row.findViewById(R.id.tv_tisheng_left)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.tv_tisheng_right)).getText().toString());
    }

    @Test
    public void c6_clearImageCacheAndCheckForUpdate() throws Exception {
        signIn("13100000016");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A file written under image_manager_disk_cache in the app's cache dir must be gone after
        // clearing.
        File cached = new File(setting.getCacheDir(), "image_manager_disk_cache/old.0");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        click(setting, R.id.ll_clear);
        answer("是");
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        // The toast comes right after confirming, while deletion may still be running, hence the
        // wait.
        waitFor(() -> !cached.exists(), "the image cache to be cleared");

        click(setting, R.id.ll_update);
        waitForToast("已是最新版本");
        // Setting backend.latestVersion to 1.1 makes the update check find a newer version; the
        // finally clears it so later checks see no update.
        System.setProperty("backend.latestVersion", "1.1");
        try {
            click(setting, R.id.ll_update);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "有新版本请更新".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), "the update dialog");
        } finally {
            System.clearProperty("backend.latestVersion");
        }
        // Confirming opens a VIEW intent for the 1.1 apk served by the backend.
        answer("是");
        Intent download = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(backend.url() + "files/app-1.1.apk", download.getDataString());
    }

    @Test
    public void c7_redPacketWallet() {
        signIn("13100000017");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMe(main, R.id.ll_mine_2);
        // Only checks that the wallet activity is launched.
        start(JrmfWalletActivity.class, main);
    }

    @Test
    public void c8_inviteFriendsThroughShares() {
        signIn("13100000018");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMe(main, R.id.ll_mine_5);
        YaoQingActivity invite = start(YaoQingActivity.class, main);
        click(invite, R.id.tv_yaoqing);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.ll_share).getVisibility());
        // The three share targets start no activity and leave the screen open.
        for (int target : new int[]{R.id.rl_qq, R.id.rl_qq_zone, R.id.rl_weibo}) {
            click(invite, target);
        }
        assertNull(shadowOf(invite).getNextStartedActivity());
        assertFalse(invite.isFinishing());
        // The share panel closes both through the cancel button and through a tap on the mask.
        click(invite, R.id.btn_quxiao);
        assertEquals(View.INVISIBLE, invite.findViewById(R.id.ll_share).getVisibility());
        click(invite, R.id.tv_yaoqing);
        click(invite, R.id.view_mask);
        assertEquals(View.INVISIBLE, invite.findViewById(R.id.ll_share).getVisibility());
    }

    @Test
    public void c9_earnMoneyPage() {
        signIn("13100000019");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMe(main, R.id.ll_mine_6);
        ZhuanqianActivity earn = start(ZhuanqianActivity.class, main);
        assertEquals("赚钱攻略", text(earn, R.id.txt_title));
        // The expected URL is a fixed address, unlike the backend.url() addresses used elsewhere.
        assertEquals("http://www.appsite.example/home/makemoney/index.html",
                shadowOf((WebView) earn.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // The preferences file where the app keeps the login: id, name and token.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
    }

    private static Map<String, Object> user(User u) {
        synchronized (backend.db) {
            // Returns a copy taken while holding the backend.db lock, so callers can read it, even
            // repeatedly inside waitFor, without holding that lock.
            return new java.util.HashMap<>(backend.db.get("User", u.id));
        }
    }

    /**
     * setText fires the field's text watchers just as typing would, which is how the button-enable
     * checks see the change; the looper is not idled.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so the next assertion sees its
        // effects; clickText and the direct performClick calls skip this step.
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks the view that shows this text (views bound by android:onClick in the layout). */
    private static void clickText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // A missing text fails the test with that text as the message.
        assertNotNull(text, v);
        v.performClick();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the string
     * exactly; returns null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), "the toast " + text);
    }

    /** The screen `from` opened next, checked to be `type`. */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity pops the intent, so each call consumes one started activity in
        // order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent waitForStart(Activity from, Class<? extends Activity> type) {
        // peek does not consume the intent, so next can then take and check that same intent.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, type.getSimpleName());
        return next(from, type);
    }

    /** Opens the screen `from` started, from its intent. */
    private static <T extends Activity> T start(Class<T> type, Activity from) {
        // setup() runs create, start and resume, as the system would after startActivity.
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    private static View meTab(MainActivity main) {
        main.findViewById(R.id.tv_tab_mine).performClick();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Relies on getItem(3) returning the fragment already on screen, since a fresh fragment
        // would have no view yet.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    private static void clickMe(MainActivity main, int id) {
        meTab(main).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Me tab → header → UserInfoActivity, once it shows my profile. */
    private static UserInfoActivity openProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = meTab(main);
        // The summary must be loaded before tv_erweima is clicked, and the returned screen has
        // already shown its user id.
        waitFor(() -> !text(mine, R.id.tv_name).isEmpty(), "my summary");
        mine.findViewById(R.id.tv_erweima).performClick();
        UserInfoActivity info = start(UserInfoActivity.class, main);
        waitFor(() -> !text(info, R.id.tv_id).isEmpty(), "my profile");
        return info;
    }

    /** Presses the button of the latest dialog that shows this text. */
    private static void answer(String button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive and negative buttons are checked, matched by their label; a neutral
        // button is never pressed.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (d.getButton(which) != null && button.contentEquals(d.getButton(which).getText())) {
                d.getButton(which).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // A label matching neither button fails the test instead of silently doing nothing.
        throw new AssertionError("no button " + button);
    }

    /** Chooses the day in the date picker dialog and confirms. */
    private static void pickDate(int year, int month, int day) {
        ((DatePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).updateDate(year, month - 1, day);
        // DatePicker months are 0-based, hence month - 1; e.g. pickDate(2000, 3, 25) sets month
        // index 2.
        answer("确定");
    }

    /** A small real image, the newest of the device's Pictures folder, with storage granted to the app. */
    private static File pictureOnDevice() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures directory may not exist yet in Robolectric's file system, so it is created.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // nanoTime in the name keeps files made by different tests apart.
        File file = new File(dir, "photo" + System.nanoTime() + ".png");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // A single set pixel keeps the image from being uniform.
        image.setRGB(3, 3, 0xff8800);
        ImageIO.write(image, "png", file);
        // Granting storage and camera up front keeps the app from asking at run time, where no one
        // would answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return file;
    }

    /** Runs the photo picker the activity opened and hands its answer back, as the system does. */
    private static void answerPicker(Activity a) {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no picker opened", asked);
        // Only create() runs; the picker's result code and intent are then delivered to the asking
        // activity as its activity result.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, asked.intent).create().get();
        shadowOf(a).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            // The field is private, hence setAccessible; a missing field fails as an
            // AssertionError.
            f.setAccessible(true);
            return (String) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            // Copies each chunk into the byte stream until read returns -1 or 0.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
