/*
 * Shows another user's profile from the server and lets the viewer message that user, delete them
 * or set a remark name. onCreate builds the Volley queue and then calls request(false). Each
 * server call reads the stored token, encrypts it and the intent's "id" extra with AesUtils, and
 * posts them through mQueue, so the queue must exist before any click or load runs. A successful
 * remark save calls request(true), which also updates RongIM's user cache. A successful delete
 * removes the RongIM conversation and returns the caller's "position" extra with RESULT_OK.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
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
import com.brivanor.app.xiaoshiguang.htttp.result.FriendInfoResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo
import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.activity_friend_info.*
import java.io.Serializable
import java.util.HashMap

class FriendInfoActivity : Base2Activity(), View.OnClickListener {
    /**
     * Created in onCreate and stopped in onDestroy; the profile load, delete and remark POSTs all
     * go through it and dereference it with !!.
     */
    private var mQueue: RequestQueue? = null
    /**
     * Filled only by a successful profile response in request; until one arrives, this and user_id
     * are null when tv_faxiaoxi starts a chat.
     */
    private var user_name: String? = null
    private var user_id: String? = null
    private var tool: MyToolBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_info)
        // Must come before request(false), which adds to mQueue with !! and would throw on a null
        // queue.
        mQueue = Volley.newRequestQueue(this@FriendInfoActivity)
        initView()
        request(false)
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still queued are not started after
        // the screen is gone.
        mQueue?.stop()
        super.onDestroy()
    }

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        // Each branch matches a view registered in initView. view_mask is registered but has no
        // branch, so a tap on it does nothing, yet it still takes taps meant for the views beneath
        // it while a panel is open.
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            R.id.tool_ibtn_right -> {
                // Opens the delete confirmation over the mask; tv_quxiao hides both again.
                view_mask.visibility = View.VISIBLE
                ll_delete.visibility = View.VISIBLE
            }
            R.id.tv_faxiaoxi -> {
                // Uses the id and name from the last profile response, not the intent extra.
                RongIM.getInstance().startPrivateChat(this@FriendInfoActivity, user_id, user_name);
            }
            R.id.tv_shanchu -> {
                val params = HashMap<String, String>()
                val sp: SharedPreferences = this@FriendInfoActivity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                // The friend is named by the launching intent's "id" extra, not by the user_id
                // field, so deletion works even before the profile has loaded.
                val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                params["token"] = jiami_token
                params["user_id"] = jiami_id
                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_FRIENDS, HttpResult::class.java, null, object : Response.Listener<HttpResult?> {
                    override fun onResponse(o: HttpResult?) {
                        // A code of 1 means success; any other code only shows the server's res
                        // text.
                        if (o!!.code == 1) {
                            // Conversation removal runs asynchronously and its result is only
                            // logged; the activity finishes without waiting for it.
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, intent.getStringExtra("id"), object : RongIMClient.ResultCallback<Boolean?>() {
                                override fun onSuccess(aBoolean: Boolean?) {
                                    LogUtils.print("delete:success")
                                }

                                override fun onError(errorCode: RongIMClient.ErrorCode) {
                                    LogUtils.print("delete:onErrorCode   $errorCode")
                                }
                            })
                            val intent1 = Intent()
                            // Hands the caller's "position" back, or -1 if none was given, so the
                            // caller can find the matching row.
                            intent1.putExtra("position", intent.getIntExtra("position", -1))
                            setResult(Activity.RESULT_OK, intent1)
                            finish()
                        } else {
                            Toast.makeText(this@FriendInfoActivity, o.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        val s = "error $volleyError"
                        print(s)
                        Toast.makeText(this@FriendInfoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
            R.id.tv_quxiao -> {
                view_mask.visibility = View.GONE
                ll_delete.visibility = View.GONE
            }
            R.id.ll_beizhu -> {
                // The same rl_shuru panel serves as the remark input; only its header text and
                // hint are set here.
                view_mask.visibility = View.VISIBLE
                rl_shuru.visibility = View.VISIBLE
                tv_leibie.text = "添加备注"
                edt_content.hint = "为好友添加备注"
            }
            R.id.tv_queding_2 -> {
                val params = HashMap<String, String>()
                val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                // The remark is sent exactly as typed, including an empty string.
                val jiami_remark_name = AesUtils.encrypt(edt_content.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                LogUtils.print("user_id:" + intent.getStringExtra("id"))
                params["token"] = jiami_token
                params["user_id"] = jiami_id
                params["remark_name"] = jiami_remark_name
                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SET_FRIEND_REMARK_NAME, HttpResult::class.java, null, object : Response.Listener<HttpResult?> {
                    override fun onResponse(o: HttpResult?) {
                        Toast.makeText(this@FriendInfoActivity, o!!.res, Toast.LENGTH_SHORT).show()
                        // On success the panel hides and the profile is reloaded with
                        // refresh=true, so the new remark reaches both the screen and RongIM's
                        // cache.
                        if (o.code == 1) {
                            view_mask.visibility = View.INVISIBLE
                            rl_shuru.visibility = View.INVISIBLE
                            request(true)
                        } else {
                            Toast.makeText(this@FriendInfoActivity, o.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        val s = "error $volleyError"
                        print(s)
                        Toast.makeText(this@FriendInfoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
            R.id.tv_cancel_2 -> {
                view_mask.visibility = View.INVISIBLE
                rl_shuru.visibility = View.INVISIBLE
            }
            R.id.ll_album -> {
                // The album screen is opened with the same "id" extra this screen was launched
                // with.
                val intent2 = Intent(this@FriendInfoActivity, UserJJQActivity::class.java)
                LogUtils.print("user_id:" + intent.getStringExtra("id"))
                intent2.putExtra("id", intent.getStringExtra("id"))
                startActivity(intent2)
            }
        }
    }

    private fun initView() {

        // The toolbar gets back and more icons plus a title; the left button finishes and the
        // right one opens the delete panel.
        tool = findViewById(R.id.toolBar_friendInfoActivity)
        tool!!.set(R.mipmap.back, R.mipmap.trends_more, "详细资料")
        tool!!.findViewById<View>(R.id.tool_ibtn_left).setOnClickListener(this)
        tool!!.findViewById<View>(R.id.tool_ibtn_right).setOnClickListener(this)
        tv_faxiaoxi.setOnClickListener(this)
        tv_shanchu.setOnClickListener(this)
        tv_quxiao.setOnClickListener(this)
        tv_cancel_2.setOnClickListener(this)
        tv_queding_2.setOnClickListener(this)
        ll_beizhu.setOnClickListener(this)
        ll_album.setOnClickListener(this)
        view_mask.setOnClickListener(this)
    }

    @SuppressLint("WrongViewCast")
    private fun request(refresh: Boolean) {
        val params = HashMap<String, String>()
        val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_user_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        params["user_id"] = jiami_user_id
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_CHECK_OTHER_USER_INFO_ARTICLE, FriendInfoResult::class.java, null, object : Response.Listener<FriendInfoResult?> {
            override fun onResponse(o: FriendInfoResult?) {
                if (o!!.code == 1) {
                    if (refresh) {
                        // The remark name, not the nickname, is cached as the RongIM display name
                        // here.
                        RongIM.getInstance().refreshUserInfoCache(UserInfo(o.list.user_id, o.list.remark_name, Uri.parse(o.list.head)))
                    }
                    // Glide.with rejects a destroyed activity, so images are skipped if the
                    // response arrives after the screen closed; the text views below are still
                    // filled.
                    if (!this@FriendInfoActivity.isDestroyed) {
                        Glide.with(this@FriendInfoActivity).load(o.list.head).centerCrop().bitmapTransform(CropCircleTransformation(this@FriendInfoActivity)).into(img)
                        img.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The large-image viewer gets a one-item list holding the head URL
                                // and starts at position 0.
                                val intent = Intent(this@FriendInfoActivity, DatuActivity::class.java)
                                val urls = ArrayList<String>()
                                urls.add(o.list.head)
                                intent.putExtra("position", 0)
                                intent.putExtra("_url_list", urls as Serializable)
                                startActivity(intent)
                            }

                        })
                        // Fills img_1 to img_4 in order with the first N URLs; any other size,
                        // including 0, loads no thumbnails.
                        when (o.list.img_list.size) {
                            1 -> {
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[0]).centerCrop().into(img_1)
                            }
                            2 -> {
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[0]).centerCrop().into(img_1)
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[1]).centerCrop().into(img_2)

                            }
                            3 -> {
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[0]).centerCrop().into(img_1)
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[1]).centerCrop().into(img_2)
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[2]).centerCrop().into(img_3)

                            }
                            4 -> {
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[0]).centerCrop().into(img_1)
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[1]).centerCrop().into(img_2)
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[2]).centerCrop().into(img_3)
                                Glide.with(this@FriendInfoActivity).load(o.list.img_list[3]).centerCrop().into(img_4)

                            }
                        }

                    }
                    // A non-empty remark name wins over the nickname; for example remark "" with
                    // name "A" shows "A".
                    if (!o.list.remark_name.equals("") && o.list.remark_name != null) {
                        tv_name.text = o.list.remark_name
                    } else {
                        tv_name.text = o.list.name
                    }
                    // Read back from tv_name so the chat title matches the name shown on screen.
                    user_name = tv_name.text.toString()
                    user_id = o.list.user_id
                    tv_id.text = "时光号:" + o.list.user_id
                    tv_sign.text = "昵称:" + o.list.name
                    // Province, city and area are joined with no separator.
                    tv_diqu.text = o.list.province + o.list.city + o.list.area
                    // is_self == 1 hides the more button and the message button, so the viewer
                    // cannot delete or message their own profile.
                    if (o.list.is_self == 1) {
                        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_right).visibility = View.INVISIBLE
                        tv_faxiaoxi.visibility = View.INVISIBLE
                    }
                } else {
                    Toast.makeText(this@FriendInfoActivity, o.res, Toast.LENGTH_SHORT).show()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                val s = "error $volleyError"
                print(s)
                Toast.makeText(this@FriendInfoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })
        request.setParams(params)
        mQueue!!.add(request)
    }
}
