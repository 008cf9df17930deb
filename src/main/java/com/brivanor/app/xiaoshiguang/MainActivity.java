/*
 * Builds the four-tab main screen and supplies location, login and badge state to other screens.
 * onCreate reads the saved login and sets up a ViewPager over four fragments with a bottom bar. It
 * locates the device once when MainFragment's activity-created callback fires, then loads the home
 * list, and it registers a RongIM unread observer before connecting chat. The mainClick flag gates
 * loadHome, and setMain replays the login-dependent setup. onDestroy unregisters the manager
 * entry, the observer and the location client.
 */
package com.brivanor.app.xiaoshiguang;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.brivanor.app.xiaoshiguang.fragment.JJQFragment;
import com.brivanor.app.xiaoshiguang.fragment.MainFragment;
import com.brivanor.app.xiaoshiguang.fragment.MainFramePagerAdapter;
import com.brivanor.app.xiaoshiguang.fragment.MineFragment;
import com.brivanor.app.xiaoshiguang.fragment.XiaoxiFragment;
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest;
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress;
import com.brivanor.app.xiaoshiguang.htttp.result.RongTokenResult;
import com.brivanor.app.xiaoshiguang.tool.AesUtils;
import com.brivanor.app.xiaoshiguang.tool.Constant;
import com.brivanor.app.xiaoshiguang.tool.LogUtils;
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager;

import java.util.HashMap;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.model.Conversation;

/**
 * 主界面：首页、交际圈、消息、我的四个标签（vp_main），由底部栏切换。登记在 NiuActivityManager，
 * 其他界面经 getMain() 读取位置、登录用户和屏幕高度，刷新角标，登录后调用 setMain()
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bottom-bar ids in pager order: index i in this array is page i, which onClick and showTab
     * rely on.
     */
    private static final int[] TABS = {R.id.tv_tab_home, R.id.tv_tab_jjq, R.id.tv_tab_xiaoxi, R.id.tv_tab_mine};

    /** 当前登录用户（保存的登录信息，setMain 时重读） */
    public String user_id = "";
    public String user_name = "";

    /** 当前位置：设备定位所得，首页数据返回的 my_latitude/my_longitude 随后写回，定位之前为 0 */
    private double lat = 0.0;
    private double lng = 0.0;
    /**
     * Default display height in pixels, measured once in onCreate.
     */
    private Integer screenHeight;
    /** 聊天未读数，由融云的未读观察者更新 */
    private int unRead = 0;
    /**
     * Held so onDestroy can unregister the same observer instance.
     */
    private IUnReadMessageObserver unReadObserver;
    /**
     * Only the most recent client from locate() is kept, and that is the one onDestroy releases.
     */
    private AMapLocationClient locationClient;
    /** 首页是否还要加载：首页首次加载成功后由 MainFragment 置 false，登录后重新置 true */
    private boolean mainClick = true;

    private RequestQueue mQueue;
    private ViewPager vp_main;
    /**
     * The fragments are fields so the lifecycle callback can match mainFragment by identity.
     * XiaoxiFragment is built in onCreate because its constructor takes this activity.
     */
    private final MainFragment mainFragment = new MainFragment();
    private final JJQFragment jjqFragment = new JJQFragment();
    private XiaoxiFragment xiaoxiFragment;
    private final MineFragment mineFragment = new MineFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        NiuActivityManager.getInstance().addActivity(this);
        mQueue = Volley.newRequestQueue(this);
        screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        readLogin();

        // 首页的列表在 MainFragment 的界面建好、设备定位之后才加载
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f == mainFragment) {
                    locate();
                }
            }
        }, false);
        xiaoxiFragment = new XiaoxiFragment(this);
        vp_main = findViewById(R.id.vp_main);
        // 四个标签都保持着，切换时不重建（消息标签的会话列表放在本界面的 fragment 管理器里）
        vp_main.setOffscreenPageLimit(TABS.length - 1);
        vp_main.setAdapter(new MainFramePagerAdapter(getSupportFragmentManager(),
                new Fragment[]{mainFragment, jjqFragment, xiaoxiFragment, mineFragment}));
        vp_main.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        // The pager starts on page 0 without firing onPageSelected, so the first highlight is
        // applied by hand.
        showTab(0);

        unReadObserver = new IUnReadMessageObserver() {
            @Override
            public void onCountChanged(int count) {
                unRead = count;
                setUnRead();
            }
        };
        // Only private and group conversations count toward the unread badge.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadObserver,
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
        connectRong();
    }

    @Override
    protected void onDestroy() {
        NiuActivityManager.getInstance().removeActivity(this);
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadObserver);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (v.getId() == TABS[i]) {
                // Tab taps jump to the page without a scroll animation; for example, tapping
                // tv_tab_jjq matches i = 1 and shows page 1. Tapping home also retries loadHome,
                // which does nothing unless mainClick is still true.
                vp_main.setCurrentItem(i, false);
                if (i == 0) {
                    loadHome();
                }
            }
        }
    }

    /** 选中的标签文字高亮 */
    private void showTab(int position) {
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setTextColor(Color.parseColor(i == position ? "#0aafbc" : "#828282"));
        }
    }

    /** 设备定位一次，位置供各处的距离查询使用，然后加载首页 */
    private void locate() {
        final AMapLocationClient client = new AMapLocationClient(getApplicationContext());
        locationClient = client;
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Stopping in the first callback makes this a single fix rather than continuous
                // updates.
                client.stopLocation();
                // AMap reports success with error code 0. On failure, lat and lng keep their
                // previous values (0.0 before any fix), yet the home list still loads.
                if (location.getErrorCode() == 0) {
                    setLocation(location.getLatitude(), location.getLongitude());
                }
                loadHome();
            }
        });
        client.startLocation();
    }

    private void loadHome() {
        // Both conditions must hold: mainClick is true and MainFragment's view has been created.
        // Otherwise the call is skipped silently.
        if (mainClick && mainFragment.getView() != null) {
            mainFragment.request();
        }
    }

    private void readLogin() {
        SharedPreferences sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
        user_id = sp.getString(Constant.SP_USER_ID, "");
        user_name = sp.getString(Constant.SP_USER_NAME, "");
    }

    /** 已登录时向服务器取融云 token，连接聊天 */
    private void connectRong() {
        String token = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "");
        // No saved token means no login, so chat is not connected and no request is sent.
        if (token.equals("")) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV));
        GsonRequest<RongTokenResult> request = new GsonRequest<>(Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_MY_RONG_CLOUD_TOKEN, RongTokenResult.class, null,
                new Response.Listener<RongTokenResult>() {
                    @Override
                    public void onResponse(RongTokenResult response) {
                        if (response.code != 1) {
                            Toast.makeText(MainActivity.this, response.res, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        // The user's own profile is cached before connecting, and a null head
                        // becomes an empty Uri.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(response.user_id, response.name,
                                Uri.parse(response.head == null ? "" : response.head)));
                        // Connection outcomes are only logged; no retry or on-screen message
                        // follows a bad token or an error.
                        RongIM.connect(response.rong_token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                LogUtils.print("rong token incorrect");
                            }

                            @Override
                            public void onSuccess(String userId) {
                                LogUtils.print("rong connected: " + userId);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                LogUtils.print("rong connect error: " + errorCode);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure here is only logged, with no toast.
                LogUtils.print("error " + error);
            }
        });
        request.setParams(params);
        mQueue.add(request);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }

    /** 好友申请数角标 */
    public void setFriendNum(int num) {
        TextView tv = findViewById(R.id.tv_friend_num);
        tv.setText(String.valueOf(num));
        // Counts of 0 or below hide the badge; for example, 3 shows "3" and 0 hides it.
        tv.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /** 聊天未读数角标 */
    public void setUnRead() {
        TextView tv = findViewById(R.id.tv_unread);
        // Reads the unRead field that the observer sets, so a caller must update that field first.
        tv.setText(String.valueOf(unRead));
        tv.setVisibility(unRead > 0 ? View.VISIBLE : View.GONE);
    }

    public void setMainClick(boolean mainClick) {
        this.mainClick = mainClick;
    }

    /** 登录（注册、找回密码）之后：重读登录信息，重连聊天，刷新各标签 */
    public void setMain() {
        // readLogin runs before connectRong and the tab refreshes so they see the new account.
        // mainClick is reset so that loadHome actually reloads.
        readLogin();
        connectRong();
        mainClick = true;
        loadHome();
        // Tabs whose views are not yet created are skipped here.
        if (xiaoxiFragment.getView() != null) {
            xiaoxiFragment.requestApplyCount();
        }
        if (jjqFragment.getView() != null) {
            jjqFragment.refresh();
        }
    }
}
