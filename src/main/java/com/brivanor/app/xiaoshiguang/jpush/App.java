/*
 * Sets up the app's chat layer. onCreate builds a Volley request queue, starts RongIM and crash
 * reporting, registers chat extension modules, a custom message type, a picker image loader and
 * city data. Last, it installs the App as RongIM's user and group info provider. When RongIM asks
 * about an unknown user or group, the provider methods post the stored login token and the
 * requested id, both AES-encrypted with the same key and IV, and push any successful answer into
 * RongIM's cache. All requests share the single mQueue field.
 */
package com.brivanor.app.xiaoshiguang.jpush;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.contactcard.ContactCardExtensionModule;
import cn.rongcloud.contactcard.IContactCardClickListener;
import cn.rongcloud.contactcard.IContactCardInfoProvider;
import cn.rongcloud.contactcard.message.ContactMessage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.lljjcoder.style.citylist.utils.CityListLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.brivanor.app.xiaoshiguang.OtherCenterActivity;
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest;
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress;
import com.brivanor.app.xiaoshiguang.htttp.result.ApplyGroupInfoResult;
import com.brivanor.app.xiaoshiguang.htttp.result.MyFriendListResule;
import com.brivanor.app.xiaoshiguang.htttp.result.RongTokenResult;
import com.brivanor.app.xiaoshiguang.rong.CustomizeMessage;
import com.brivanor.app.xiaoshiguang.rong.CustomizeMessageItemProvider;
import com.brivanor.app.xiaoshiguang.rong.Friend;
import com.brivanor.app.xiaoshiguang.rong.MyExtensionMoudle;
import com.brivanor.app.xiaoshiguang.tool.AesUtils;
import com.brivanor.app.xiaoshiguang.tool.Constant;
import com.brivanor.app.xiaoshiguang.tool.LogUtils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.sight.SightExtensionModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as RongIM's user and group info provider. Except for the local system user, both lookups
 * answer later through RongIM's refresh calls rather than through their return value.
 */
public class App extends Application implements RongIM.UserInfoProvider, RongIM.GroupInfoProvider{
    /**
     * The one Volley queue for every request here. onCreate creates it before anything else, so it
     * exists before RongIM can call the providers set at the end of onCreate.
     */
    private RequestQueue mQueue;
    /**
     * Starts a POST for group s and returns null at once, so RongIM gets nothing now. On a reply
     * with code 1, the group's id, name and logo go into RongIM's group cache. Other codes and
     * network errors are only logged, and the cache is left unchanged.
     */
    @Override
    public Group getGroupInfo(String s) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The login token comes from the user preferences, with an empty string when none is
        // stored. The token and the group id are encrypted with the same key and IV before
        // sending.
        String token = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "");
        String jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
        String jiami_other_id = AesUtils.encrypt(s, Constant.AES_KEY, Constant.AES_IV);
        params.put("token", jiami_token);
        params.put("group_id", jiami_other_id);
        LogUtils.print("getGroupInfo");
        GsonRequest<ApplyGroupInfoResult> cartResquest = new GsonRequest<ApplyGroupInfoResult>(
                Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_APPPLY_DETAIL,
                ApplyGroupInfoResult.class,
                null,
                new Response.Listener<ApplyGroupInfoResult>() {
                    @Override
                    public void onResponse(ApplyGroupInfoResult response) {
                        LogUtils.print("result:" + response.res);
                        // Only code 1 counts as success; any other code is dropped after logging
                        // res.
                        if (response.code == 1) {
                            LogUtils.print("getGroupInfo" + response.group_info.group_id + "  " + response.group_info.group_name + "  " + response.group_info.logo);
                            // A null logo becomes an empty string because Uri.parse needs a
                            // non-null input. The group is still cached, just without a usable
                            // picture.
                            RongIM.getInstance().refreshGroupInfoCache(new Group(response.group_info.group_id, response.group_info.group_name,
                                    Uri.parse(response.group_info.logo == null ? "" : response.group_info.logo)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.print("error " + error);
            }
        });
        cartResquest.setParams(params);
        mQueue.add(cartResquest);
        return null;
    }
    /**
     * Returns a UserInfo only for the id "system", which is built locally and also written to
     * RongIM's cache. Any other id gets null now and is looked up by a POST whose successful reply
     * refreshes the user cache later. s must be non-null, since s.equals is called on it.
     */
    @Override
    public UserInfo getUserInfo(String s) {
        UserInfo reUserInfo = null;
        LogUtils.print("id:"+s);
        if(s.equals("system")){
            LogUtils.print("refresh");
            // The system entry is both cached and returned, so RongIM has it at once and on later
            // lookups without any request.
            RongIM.getInstance().refreshUserInfoCache(new UserInfo("system", "系统助手",
                    Uri.parse("http://www.img-host.example/system.png")));
            reUserInfo = new UserInfo(s, "系统助手",Uri.parse("http://www.img-host.example/system.png") );
        }else {
            HashMap<String, String> params = new HashMap<String, String>();
            // Same encrypted token-plus-id request as in getGroupInfo, but the id goes under
            // user_id to the other-user endpoint.
            String token = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "");
            String jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
            String jiami_other_id = AesUtils.encrypt(s, Constant.AES_KEY, Constant.AES_IV);
            params.put("token", jiami_token);
            params.put("user_id", jiami_other_id);
            GsonRequest<RongTokenResult> cartResquest = new GsonRequest<RongTokenResult>(
                    Request.Method.POST,
                    HttpAddress.ADDRESS + HttpAddress.METHOD_OTHER_RONG_CLOUD_TOKEN,
                    RongTokenResult.class,
                    null,
                    new Response.Listener<RongTokenResult>() {
                        @Override
                        public void onResponse(RongTokenResult response) {
                            // On code 1 the reply's own user_id, name and head are cached. A null
                            // head becomes an empty Uri string, as with group logos.
                            if (response.code == 1) {
                                LogUtils.print("getUserInfo   " + response.user_id + "  " + response.name + "  " + response.head);
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(response.user_id, response.name,
                                        Uri.parse(response.head == null ? "" : response.head)));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.print("error " + error);
                }
            });
            cartResquest.setParams(params);
            mQueue.add(cartResquest);
        }

        return reUserInfo;
    }
    /**
     * mQueue is created before anything that can send a request, and the user and group providers
     * are set only at the very end.
     */
    @Override
    public void onCreate() {
        mQueue = Volley.newRequestQueue(App.this);
        RongIM.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        super.onCreate();

        // Contact card module: its info provider fetches the friend list when RongIM asks for all
        // contacts, and its click listener opens a profile screen.
        RongExtensionManager.getInstance().registerExtensionModule(new ContactCardExtensionModule(new IContactCardInfoProvider() {
            @Override
            public void getContactAllInfoProvider(final IContactCardInfoCallback contactInfoCallback) {
                HashMap<String, String> params = new HashMap<String, String>();
                String token = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "");
                String jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
                params.put("token", jiami_token);
                GsonRequest<MyFriendListResule> cartResquest = new GsonRequest<MyFriendListResule>(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_MY_FRIEND_LIST,
                        MyFriendListResule.class,
                        null,
                        new Response.Listener<MyFriendListResule>() {
                            @Override
                            public void onResponse(MyFriendListResule response) {
                                if (response.code == 1) {
                                    List<Friend> friendList = new ArrayList<>();
                                    // An empty friend_list yields an empty list, which is still
                                    // passed to the callback.
                                    for (int i = 0; i < response.friend_list.size(); i++) {
                                        Friend friend = new Friend(response.friend_list.get(i).user_id, response.friend_list.get(i).name, Uri.parse(response.friend_list.get(i).head == null ? "" : response.friend_list.get(i).head));
                                        friendList.add(friend);
                                    }
                                    contactInfoCallback.getContactCardInfoCallback(friendList);

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.print("error " + error);
                    }
                });
                cartResquest.setParams(params);
                mQueue.add(cartResquest);
            }
            @Override
            public void getContactAppointedInfoProvider(String userId, String name, String portrait, IContactCardInfoCallback contactInfoCallback) {
            }
        },new IContactCardClickListener() {
            @Override
            public void onContactCardClick(View view, ContactMessage contactMessage) {
                // Opens OtherCenterActivity for the card's user, passing its id under the extra
                // key "id".
                Intent intent = new Intent(view.getContext(), OtherCenterActivity.class);
                intent.putExtra("id", contactMessage.getId());
                view.getContext().startActivity(intent);
            }
        }));

        RongExtensionManager.getInstance().registerExtensionModule(new SightExtensionModule());
        // Registers CustomizeMessage as a message type and CustomizeMessageItemProvider as the
        // template that shows it in conversations.
        RongIM.registerMessageType(CustomizeMessage.class);
        RongIM.getInstance().
                registerMessageTemplate(new CustomizeMessageItemProvider(this.getApplicationContext()));
        //初始化
        Phoenix.config().imageLoader(new ImageLoader() {
            @Override
            public void loadImage(Context mContext, ImageView imageView, String imagePath, int type) {
                Glide.with(mContext).load(imagePath).into(imageView);
            }
        });
        // Loads province data and then city data into CityListLoader's shared instance for the
        // city picker.
        CityListLoader.getInstance().loadProData(this);
        CityListLoader.getInstance().loadCityData(this);
        // The true flag lets RongIM cache what the providers supply. Setting them last means
        // mQueue already exists for their requests.
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);
    }

    private void getFriends(){
        HashMap<String, String> params = new HashMap<String, String>();
        String token = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "");
        String jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
        params.put("token", jiami_token);
        GsonRequest<MyFriendListResule> cartResquest = new GsonRequest<MyFriendListResule>(
                Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_OTHER_RONG_CLOUD_TOKEN,
                MyFriendListResule.class,
                null,
                new Response.Listener<MyFriendListResule>() {
                    @Override
                    public void onResponse(MyFriendListResule response) {
                        if (response.code == 1) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.print("error " + error);
            }
        });
        cartResquest.setParams(params);
        mQueue.add(cartResquest);

    }

    /**
     * Takes the first DefaultExtensionModule among the registered modules and swaps it for a
     * MyExtensionMoudle. If the module list is null or holds no default module, nothing changes.
     */
    private void registerExtension() {//获取所有扩展模块
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                //先把扩展中的default模块移除掉，再注册我们自定义的扩展模块
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionMoudle());
            }
        }
    }

    /**
     * MultiDex.install runs here, before onCreate, so the setup code in onCreate can load classes
     * from secondary dex files.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes.
     * Returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


}
