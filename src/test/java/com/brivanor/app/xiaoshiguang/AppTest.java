package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.brivanor.app.backend.Backend;
import com.brivanor.app.backend.Db;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress;
import com.brivanor.app.xiaoshiguang.tool.AesUtils;
import com.brivanor.app.xiaoshiguang.tool.Constant;
import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager;
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: one backend (stubs/com/brivanor/app/backend) on 127.0.0.1 for the test JVM,
 * with the app's addresses pointed at it, and helpers to wait for replies and to sign a user in.
 */
public abstract class AppTest {
    protected static final Backend backend = new Backend().start();

    static {
        HttpAddress.ADDRESS = backend.url() + "Home/ajax/";
        HttpAddress.HEAD_ADDRESS = backend.url();
        HttpAddress.METHOD_TIXIAN = onBackend(HttpAddress.METHOD_TIXIAN);
        HttpAddress.METHOD_WX_PAY = onBackend(HttpAddress.METHOD_WX_PAY);
        HttpAddress.METHOD_ZFB_PAY = onBackend(HttpAddress.METHOD_ZFB_PAY);
        HttpAddress.METHOD_UNIONPAY_PAY = onBackend(HttpAddress.METHOD_UNIONPAY_PAY);
    }

    /** The same path on the backend's host. */
    private static String onBackend(String url) {
        return backend.url() + url.replaceFirst("^https?://[^/]+/", "");
    }

    /** A user signed in on the backend. */
    protected static final class User {
        public final String phone;
        public final String token;
        public final String id;

        User(String phone, String token, String id) {
            this.phone = phone;
            this.token = token;
            this.id = id;
        }
    }

    protected static final String PASSWORD = "123456";

    /**
     * Each test starts like a new process: no open screens left registered by an earlier test, and no Glide singletons
     * built on an earlier test's application (its disk cache lives in that test's cache folder), the device back at its
     * default position. A reply still on its way first reaches the screen that asked for it, not a later test.
     */
    @After
    public void closeScreens() throws ReflectiveOperationException {
        waitFor(backend::idle, "the replies in flight");
        System.clearProperty(AMapLocationClient.LATITUDE_PROPERTY);
        System.clearProperty(AMapLocationClient.LONGITUDE_PROPERTY);
        NiuActivityManager.getInstance().exit();
        NiuActivity2Manager.getInstance().exit();
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
    }

    /** Where the device is from now on (README: the settings device.latitude and device.longitude). */
    protected static void device(double lat, double lng) {
        System.setProperty(AMapLocationClient.LATITUDE_PROPERTY, String.valueOf(lat));
        System.setProperty(AMapLocationClient.LONGITUDE_PROPERTY, String.valueOf(lng));
    }

    /** The main screen of the signed-in user on a device at lat/lng, once the home data has sent the position. */
    protected static MainActivity mainAt(User me, double lat, double lng) {
        device(lat, lng);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getLat() == lat && Db.d(backend.db.get("User", me.id), "lat") == lat, "the home data");
        return main;
    }

    /**
     * Runs the main looper until done holds (Volley answers on it from its own threads); fails after 10 s. Then runs it
     * 150 ms more, so that a reply which the backend has already acted on also reaches the screen.
     */
    protected static void waitFor(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 10_000;
        long settled = Long.MAX_VALUE;
        while (System.currentTimeMillis() < settled) {
            if (settled == Long.MAX_VALUE && done.getAsBoolean()) {
                settled = System.currentTimeMillis() + 150;
            } else if (settled == Long.MAX_VALUE && System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** POSTs a form to /Home/ajax/method (or to method when it is a URL) as the app does (values encrypted); the reply's JSON. */
    protected static JsonObject post(String method, String... namesAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(
                        AesUtils.encrypt(namesAndValues[i + 1], Constant.AES_KEY, Constant.AES_IV), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(method.startsWith("http") ? method : HttpAddress.ADDRESS + method).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream is = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Registers the phone on the backend unless it is registered already, and logs it in (password PASSWORD). */
    protected static User account(String phone) {
        return user(phone, login(phone));
    }

    /** account(phone), saved as the app's login the way LoginActivity saves it. */
    protected static User signIn(String phone) {
        JsonObject login = login(phone);
        SharedPreferences.Editor edit = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).edit();
        edit.putString(Constant.SP_USER_TOKLEN, login.get("token").getAsString());
        edit.putString(Constant.SP_USER_ID, login.get("user_id").getAsString());
        edit.putString(Constant.SP_USER_NAME, login.get("name").getAsString());
        edit.putString(Constant.SP_USER_HEAD, login.get("head").getAsString());
        edit.commit();
        return user(phone, login);
    }

    private static JsonObject login(String phone) {
        JsonObject login = post("UserLogin", "phone", phone, "password", PASSWORD);
        if (login.get("code").getAsInt() != 1) {
            post("SendCode", "phone", phone);
            post("UserRegister", "phone", phone, "code", backend.lastCode(phone), "password", PASSWORD);
            login = post("UserLogin", "phone", phone, "password", PASSWORD);
        }
        if (login.get("code").getAsInt() != 1) {
            throw new AssertionError("login of " + phone + " failed: " + login);
        }
        return login;
    }

    private static User user(String phone, JsonObject login) {
        return new User(phone, login.get("token").getAsString(), login.get("user_id").getAsString());
    }

    /** The text of the TextView with this id on the screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id in this view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The intent this screen started last (it must have started one). */
    protected static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
