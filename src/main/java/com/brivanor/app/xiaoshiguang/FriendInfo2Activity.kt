/*
 * Shows another user's profile, loaded by the "id" extra of the launching intent, and lets the
 * current user chat with that friend, delete them, or set a remark name for them. onCreate builds
 * the Volley queue and then calls request(false). That call posts the stored token and the id,
 * each run through AesUtils.encrypt, and fills the views from the OtherCenterResult. Every tap
 * goes through onClick, which toggles the shared mask and its popup panels or sends the remark and
 * delete posts. A saved remark calls request(true) to reload the profile and push the new name
 * into RongIM's user cache. user_id and user_name are set only by a successful profile load, and
 * they are what the chat button uses.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.OtherCenterResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * Acts as the click listener for both toolbar buttons and for every action view wired in initView,
 * and is registered again for ll_img after each successful load.
 */
class FriendInfo2Activity : Base2Activity(), View.OnClickListener {

    /**
     * Created in onCreate before the first request and stopped in onDestroy. Every post goes
     * through mQueue!!, so neither request nor the click handlers may run before onCreate has set
     * it.
     */
    private var mQueue: RequestQueue? = null
    private var tool: MyToolBar? = null
    /**
     * Filled from o.list.user_id on each successful profile load. It is still null until then, and
     * that null is what startPrivateChat gets if ll_addfriend is tapped first.
     */
    var user_id: String? = null
    /**
     * Copied from tv_name after the remark-or-name choice, so chat opens under the remark when one
     * is set. For example, remark "Ann" and name "A01" give "Ann".
     */
    var user_name: String? = null
    /**
     * Dispatches on the tapped view's id. Ids with no branch, such as view_mask, fall through with
     * no effect, and v!! assumes Android never passes a null view.
     */
    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            // Opens the more-actions popup by showing the mask together with the ll_delete panel.
            R.id.tool_ibtn_right -> {//更多
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_delete).visibility = View.VISIBLE


            }
            // Opens a private chat with the id and display name saved by the last successful load,
            // not with the intent extra.
            R.id.ll_addfriend -> {
                RongIM.getInstance().startPrivateChat(this, user_id, user_name);
            }
            // Closes the more-actions popup with GONE, so it takes no layout space. The remark
            // panel's cancel below uses INVISIBLE instead.
            R.id.tv_cancel -> {//删除蒙层

                findViewById<View>(R.id.view_mask).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_delete).visibility = View.GONE
            }
            R.id.tv_cancel_2 -> {//备注蒙层
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
            }
            // Posts the typed remark for the friend whose id came in the intent. The token, the id
            // and the text are each run through AesUtils.encrypt with the same key and IV before
            // they go into the form params.
            R.id.tv_queren -> {//发送备注
                val params = HashMap<String, String>()
                var sp = getSharedPreferences(Constant.SP_USER, Activity.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)//加密
                val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                val jiami_remark_name = AesUtils.encrypt(findViewById<EditText>(R.id.edt_content).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                LogUtils.print("user_id:" + intent.getStringExtra("id"))

                params.put("token", jiami_token)
                params.put("user_id", jiami_id)
                params.put("remark_name", jiami_remark_name)
                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SET_FRIEND_REMARK_NAME, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                    override fun onResponse(o: HttpResult) {//请求成功返回
                        // The server's res message is toasted for every parsed reply, whether or
                        // not the code is 1.
                        Toast.makeText(this@FriendInfo2Activity, o.res, Toast.LENGTH_SHORT).show()
                        if (o.code == 1) {//成功

                            findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                            findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
                            // Reloads the profile with true, so the new remark reaches tv_name,
                            // user_name and RongIM's cached user info.
                            request(true)
                        } else {
                            Toast.makeText(this@FriendInfo2Activity, o.res, Toast.LENGTH_SHORT).show()
                        }

                    }
                }, object : Response.ErrorListener {
                    // On a Volley error the error is printed and a generic network hint is shown.
                    // The panels stay as they were, so the user can tap confirm again.
                    override fun onErrorResponse(volleyError: VolleyError) {//请求失败
                        System.out.print("error " + volleyError)
                        Toast.makeText(this@FriendInfo2Activity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                });
                request.setParams(params);
                // Added to this activity's own queue. Volley delivers the listeners on the main
                // thread, which is why they can touch views directly.
                mQueue!!.add(request);
            }
            // Deletes the friend on the server. Only after a reply with code 1 is the local chat
            // removed and the screen closed.
            R.id.tv_shanchu -> {//删除好友
                val params = HashMap<String, String>()
                var sp = getSharedPreferences(Constant.SP_USER, Activity.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)//加密
                val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)


                params.put("token", jiami_token)
                params.put("user_id", jiami_id)
                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_FRIENDS, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                    override fun onResponse(o: HttpResult) {//请求成功返回
                        if (o.code == 1) {//成功

                            // Removing the RongIM private conversation is asynchronous and its
                            // outcome is only logged, so the screen finishes without waiting for
                            // it.
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, intent.getStringExtra("id"),
                                    object : RongIMClient.ResultCallback<Boolean>() {
                                        override fun onSuccess(aBoolean: Boolean?) {
                                            LogUtils.print("delete:success")
                                        }

                                        override fun onError(errorCode: RongIMClient.ErrorCode) {
                                            LogUtils.print("delete:onErrorCode   " + errorCode)
                                        }
                                    })


                            // This local intent shadows the activity's intent, which is why the
                            // next line calls getIntent() to read the caller's position extra.
                            val intent = Intent();
                            // Hands the caller's list position back with RESULT_OK, or -1 when the
                            // caller sent none, for use in its onActivityResult.
                            intent.putExtra("position", getIntent().getIntExtra("position", -1))
                            setResult(RESULT_OK, intent)
                            finish()

                        } else {
                            Toast.makeText(this@FriendInfo2Activity, o.res, Toast.LENGTH_SHORT).show()
                        }

                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {//请求失败
                        System.out.print("error " + volleyError)
                        Toast.makeText(this@FriendInfo2Activity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                });
                request.setParams(params);
                mQueue!!.add(request);
            }
            // Switches from the more-actions panel to the text-entry panel. It keeps the shared
            // mask visible and sets the panel's title and hint for entering a remark.
            R.id.tv_beizhu -> {//备注信息
                findViewById<LinearLayout>(R.id.ll_delete).visibility = View.GONE
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "添加备注"
                findViewById<EditText>(R.id.edt_content).setHint("为好友添加备注")
            }
            // Opens UserJJQActivity with the same id extra this screen was given.
            R.id.ll_img -> {
                val intent2 = Intent(this, UserJJQActivity::class.java)

                LogUtils.print("user_id:" + intent.getStringExtra("id"))

                intent2.putExtra("id", intent.getStringExtra("id"))
                startActivity(intent2)

            }
        }
    }


    /**
     * The order matters here. The layout must be set before initView looks up views, and mQueue
     * must exist before request dereferences it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_friend_info2)
        mQueue = Volley.newRequestQueue(this)
        initView()
        request(false)
    }

    /**
     * Stops the queue's dispatch threads before the activity is torn down.
     */
    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Loads the profile for the intent's id and binds every field to the views. The flag boolean
     * is true only when called after a remark was saved; in that case RongIM's user cache is also
     * refreshed.
     */
    @SuppressLint("WrongViewCast")
    private fun request(boolean: Boolean) {
        val params = HashMap<String, String>()
        var sp = getSharedPreferences(Constant.SP_USER, Activity.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)//加密
        val jiami_user_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)


        params.put("token", jiami_token)
        params.put("user_id", jiami_user_id)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_CHECK_OTHER_USER_INFO, OtherCenterResult::class.java, null, object : Response.Listener<OtherCenterResult> {
            override fun onResponse(o: OtherCenterResult) {//请求成功返回
                if (o.code == 1) {//成功
                    if(boolean){
                        // Caches remark_name, not name, as the display name, so chat screens show
                        // the remark that was just set. The head string is parsed into a Uri for
                        // the avatar.
                        RongIM.getInstance().refreshUserInfoCache(UserInfo(o.list.user_id,o.list.remark_name, Uri.parse(o.list.head)));
                    }
                    //头像


                    Glide.with(this@FriendInfo2Activity)
                            .load(o.list.head)
                           .bitmapTransform(CropCircleTransformation(this@FriendInfo2Activity))
                            .into(findViewById<ImageView>(R.id.img_head));
                    // Tapping the avatar opens DatuActivity with a one-item URL list and position
                    // 0, so only this head image is viewable.
                    findViewById<ImageView>(R.id.img_head).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent3 = Intent(this@FriendInfo2Activity, DatuActivity::class.java)
                            val url_list2 = ArrayList<String>()
                            url_list2.add(o.list.head)
                            val position = 0
                            intent3.putExtra("position", position)
                            intent3.putExtra("_url_list", url_list2 as Serializable)

                            startActivity(intent3)
                        }

                    })
                    //名字
                    findViewById<TextView>(R.id.tv_id).text = o.list.name
                    //性别年龄
                    if (o.list.sex == 1) {
                        // A sex of 1 picks the male label background. Any other value picks the
                        // female one, and the age goes on top as text.
                        findViewById<TextView>(R.id.tv_sex_age).setBackgroundResource(R.mipmap.label_man)
                    } else {
                        findViewById<TextView>(R.id.tv_sex_age).setBackgroundResource(R.mipmap.label_girl)
                    }
                    findViewById<TextView>(R.id.tv_sex_age).text = o.list.age.toString()
                    //等级
                    findViewById<TextView>(R.id.tv_level).text = "Lv." + o.list.level.toString()
                    //说明
                    findViewById<TextView>(R.id.tv_shuoming).text = o.list.explain
                    //vip
                    if (o.list.vip == 1) {//vip
                        // A vip of 1 shows the badge. Any other value hides it with INVISIBLE, so
                        // its space is kept.
                        findViewById<TextView>(R.id.tv_vip).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_vip).visibility = View.INVISIBLE
                    }
                    //签名
                    findViewById<TextView>(R.id.tv_sign).text = o.list.signature.toString()
                    //动态
                    findViewById<TextView>(R.id.tv_dongtai).text = "动态 " + o.list.blogs_count.toString()
                    // The text is the label, a space and then the count. The first three
                    // characters (the two label characters and the space) get the first color, and
                    // the rest get the second. For example, a count of 12 gives length 5: indexes
                    // 0–3 take the first color and 3–5 the second.
                    val style = SpannableStringBuilder(findViewById<TextView>(R.id.tv_dongtai).text.toString())  //字体
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#202121")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)   //设置指定位置textview的颜色
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#0AAFBC")), 3, findViewById<TextView>(R.id.tv_dongtai).text.toString().toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)   //设置指定位置textview的颜色
                    findViewById<TextView>(R.id.tv_dongtai).text = style
                    //进入账号记录
                    findViewById<LinearLayout>(R.id.ll_img).setOnClickListener(this@FriendInfo2Activity)
                    // An empty img_list shows the img_null placeholder; a non-empty one leaves it
                    // as the layout set it.
                    if (o.list.img_list.size <= 0) {//没有账号记录
                        findViewById<ImageView>(R.id.img_null).visibility = View.VISIBLE
                    }
                    //动态图片
                    when (o.list.blogs_img_list.size) {
                        // Fills up to four thumbnails from blogs_img_list in order. A size of 1 to
                        // 3 fills that many slots, and 4 or more fills all four. A size of 0
                        // matches no branch, so no slot is touched.
                        1 -> {
                            findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(0))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong1))
                        }
                        2 -> {
                            findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(0))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong1))
                            findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(1))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong2))
                        }
                        3 -> {
                            findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(0))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong1))
                            findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(1))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong2))

                            findViewById<ImageView>(R.id.img_dong3).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(2))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong3))
                        }
                        in 4..Int.MAX_VALUE -> {
                            // Any list of four or more lands here. Only indexes 0 to 3 are read
                            // and the rest are ignored.
                            findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(0))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong1))
                            findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(1))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong2))

                            findViewById<ImageView>(R.id.img_dong3).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(2))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong3))

                            findViewById<ImageView>(R.id.img_dong4).visibility = View.VISIBLE
                            Glide.with(this@FriendInfo2Activity)
                                    .load(o.list.blogs_img_list.get(3))
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.img_dong4))

                        }
                    }
                    //备注名
                    if (o.list.remark_name == null || o.list.remark_name.equals("")) {
                        // The name shown falls back to name when remark_name is null or empty.
                        findViewById<TextView>(R.id.tv_name).setText(o.list.name)

                    } else {
                        findViewById<TextView>(R.id.tv_name).setText(o.list.remark_name)
                    }
                     // Read back from tv_name so the chat title matches exactly what the profile
                     // shows.
                     user_name=findViewById<TextView>(R.id.tv_name).getText().toString()
                    user_id=o.list.user_id
                    //账号等级
                    findViewById<TextView>(R.id.tv_zhanghaodengji).text = "Lv." + o.list.level.toString()
                    //地区
                    findViewById<TextView>(R.id.tv_diqu).text = "地区:" + o.list.province + o.list.city + o.list.area
                    //星座
                    findViewById<TextView>(R.id.tv_xingzuo).text = "星座:" + o.list.astro
                    //职业
                    findViewById<TextView>(R.id.tv_zhiye).text = "职业:" + o.list.job
                    //id
                    findViewById<TextView>(R.id.tv_shiid).text = "时光号:" + o.list.user_id
                    //日期
                    findViewById<TextView>(R.id.tv_zhuce).text = "注册日期:" + o.list.create_time
                    //身份证认证
                    if (o.list.id_card_at == 0) {
                        // Each verification badge is hidden with GONE when its flag is 0; any
                        // other value leaves the layout's visibility. The views are not in field
                        // order: wx_at controls img_renzheng4 and ali_at controls img_renzheng5.
                        findViewById<ImageView>(R.id.img_renzheng2).visibility = View.GONE
                    }
                    if (o.list.qq_at == 0) {
                        findViewById<ImageView>(R.id.img_renzheng3).visibility = View.GONE
                    }
                    if (o.list.ali_at == 0) {
                        findViewById<ImageView>(R.id.img_renzheng5).visibility = View.GONE
                    }
                    if (o.list.wx_at == 0) {
                        findViewById<ImageView>(R.id.img_renzheng4).visibility = View.GONE
                    }
                    if (o.list.weibo_at == 0) {
                        findViewById<ImageView>(R.id.img_renzheng6).visibility = View.GONE
                    }
                    if (o.list.bank_at == 0) {
                        findViewById<ImageView>(R.id.img_renzheng7).visibility = View.GONE
                    }
                    if (o.list.company_at == 0) {
                        findViewById<ImageView>(R.id.img_renzheng8).visibility = View.GONE
                    }


                } else {
                    // A reply whose code is not 1 only toasts res, and the views keep whatever
                    // they showed before.
                    Toast.makeText(this@FriendInfo2Activity, o.res, Toast.LENGTH_SHORT).show()
                }

            }
        }, object : Response.ErrorListener {
            // Prints the error and shows the same generic network hint as the other requests.
            // Views keep their previous content.
            override fun onErrorResponse(volleyError: VolleyError) {//请求失败
                System.out.print("error " + volleyError)
                Toast.makeText(this@FriendInfo2Activity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        });
        request.setParams(params);
        mQueue!!.add(request);
    }

    /**
     * Sets the toolbar's back and more icons and its title. It then routes clicks from the two
     * toolbar buttons and each action and panel view to onClick.
     */
    private fun initView() {
        tool = findViewById<MyToolBar>(R.id.tool)
        tool!!.set(R.mipmap.back, R.mipmap.trends_more, "详细资料");
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_right).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_addfriend).setOnClickListener(this)
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_img).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_addfriend).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_shanchu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_beizhu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_queren).setOnClickListener(this)
    }
}
