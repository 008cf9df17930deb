/*
 * Shows another user's profile page. It loads the profile from the server and offers to add that
 * user as a friend, or to open a private chat if they are already one. onCreate sets the layout,
 * creates a Volley queue and wires the toolbar and add-friend row, then calls request(). request()
 * posts the stored token and the "id" intent extra, both passed through AesUtils.encrypt, and
 * fills the views from the OtherCenterResult. That response also sets is_friend, user_id and
 * user_name, which onClick later reads to pick between starting a chat and sending an add-friend
 * request.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.OtherCenterResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import io.rong.imkit.RongIM

import jp.wasabeef.glide.transformations.CropCircleTransformation

import java.util.HashMap

/**
 * Acts as the click listener for its own toolbar back button, the add-friend row and the
 * blog-images row, so every click goes through the single onClick below.
 */
class OtherCenterActivity : Base2Activity(), View.OnClickListener {
    /**
     * Stays false until a successful profile response reports is_friend == 1. Before that, or if
     * the load fails, a tap on the add-friend row always sends a friend request.
     */
    private var is_friend = false;

    /**
     * Dispatches on the clicked view's id. Any id not listed is ignored. The v!! assumes Android
     * always passes the clicked view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            // The same row does two things. For a friend it opens a RongIM private chat with the
            // user_id and user_name that request() stored. Otherwise it posts an add-friend
            // request.
            R.id.ll_addfriend ->
                if (is_friend) {
                    RongIM.getInstance().startPrivateChat(this, user_id, user_name)
                } else {
                    val params: MutableMap<String, String> = HashMap()
                    val sp =
                        getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token: String =
                        sp.getString(Constant.SP_USER_TOKLEN, "")
                    // An empty token is the default returned when none is saved. In that case the
                    // user is sent to LoginActivity and no request is made, so the add-friend post
                    // only goes out for a logged-in user.
                    if (token == "") {
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                    }else{
                        // The token and the target user's id are each passed through
                        // AesUtils.encrypt with the shared AES_KEY and AES_IV before being sent.
                        // The id is taken from the "id" intent extra, not from user_id.
                        val jiami_token: String = AesUtils.encrypt(
                            token,
                            Constant.AES_KEY,
                            Constant.AES_IV
                        )
                        val jiami_user_id: String = AesUtils.encrypt(
                            intent.getStringExtra("id"),
                            Constant.AES_KEY,
                            Constant.AES_IV
                        )
                        params["token"] = jiami_token
                        params["add_user_id"] = jiami_user_id

                        // Posts to HttpAddress.METHOD_ADD_FRIEND. On a response, the server's res
                        // text is shown as a toast whatever the code is. On a Volley error, it
                        // prints the error and shows the check-network string.
                        val request1: GsonRequest<OtherCenterResult> = GsonRequest(
                            Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_ADD_FRIEND,
                            OtherCenterResult::class.java,
                            null,
                            Response.Listener { o ->
                                Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show()
                            },
                            Response.ErrorListener { volleyError ->
                                System.out.print("error " + volleyError)
                                Toast.makeText(
                                    this,
                                    getString(R.string.qingjianchawangluo),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        )
                        // The form parameters must be attached before the request is queued,
                        // because Volley may send it as soon as add() runs.
                        request1.setParams(params)
                        // mQueue is created in onCreate before any listener is wired, so it is
                        // non-null by the time a click arrives.
                        mQueue!!.add(request1)
                    }
                }

            // Opens OtherBlogActivity for the same user by forwarding this activity's own "id"
            // extra. This listener is only attached after a successful profile load.
            R.id.ll_img -> {
                val intent = Intent(this, OtherBlogActivity::class.java)
                intent.putExtra("id", this.intent.getStringExtra("id"))
                startActivity(intent)
            }
        }
    }

    /**
     * Owned by this activity. It is created in onCreate and stopped in onDestroy.
     */
    private var mQueue: RequestQueue? = null
    private var tool: MyToolBar? = null
    /**
     * Filled only when the profile says the viewer is already a friend. These are the arguments
     * for the private chat in onClick.
     */
    private var user_id: String? = null
    private var user_name: String? = null
    /**
     * The order matters. setContentView must come before initView and request(), which look up
     * views. The queue must exist before request() adds to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_center)
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    /**
     * Stopping the queue keeps queued requests from being sent after the activity is gone.
     */
    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }
    /**
     * Loads the profile of the user whose id came in the "id" extra and binds every field on
     * success. The lint suppression covers the findViewById casts in the listener.
     */
    @SuppressLint("WrongViewCast")
    private fun request() {
        val params: MutableMap<String, String> = HashMap()
        val sp =
            getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // No login check is done here. If no token is saved, the empty default is encrypted and
        // sent like any other token.
        val token: String = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token: String = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_user_id: String = AesUtils.encrypt(
            intent.getStringExtra("id"),
            Constant.AES_KEY,
            Constant.AES_IV
        )
        params["token"] = jiami_token
        params["user_id"] = jiami_user_id

        // Posts to METHOD_CHECK_OTHER_USER_INFO. Only code == 1 binds the profile. Any other code
        // shows the server's res message and leaves the layout's default views unchanged.
        val request1: GsonRequest<OtherCenterResult> = GsonRequest(
            Request.Method.POST,
            HttpAddress.ADDRESS + HttpAddress.METHOD_CHECK_OTHER_USER_INFO,
            OtherCenterResult::class.java,
            null,
            Response.Listener { o ->
                if (o.code == 1) {
                    // Loads the avatar URL cropped to a circle into img_reg_toux.
                    Glide
                        .with(this)
                        .load(o.list.head)
                        .bitmapTransform(CropCircleTransformation(this))
                        .into(findViewById<ImageView>(R.id.img_reg_toux))

                    // Tapping the avatar opens DatuActivity with a one-element URL list and
                    // position 0, so only the avatar itself is shown.
                    findViewById<ImageView>(R.id.img_reg_toux)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(this@OtherCenterActivity, DatuActivity::class.java)
                                val _list_url= arrayListOf<String>()
                                _list_url.add( o.list.head)
                                intent.putExtra("position", 0)
                                intent.putExtra("_url_list", _list_url)
                                startActivity(intent)
                            }
                        })

                    findViewById<TextView>(R.id.tv_name).text = o.list.name
                    // A sex value of 1 uses the man label background. Any other value, including 0
                    // or unknown, uses the girl label.
                    if (1 == o.list.sex) {
                        findViewById<TextView>(R.id.tv_sex_age).setBackgroundResource(R.mipmap.label_man)
                    } else {
                        findViewById<TextView>(R.id.tv_sex_age).setBackgroundResource(R.mipmap.label_girl)
                    }
                    findViewById<TextView>(R.id.tv_sex_age).text =
                        o.list.age.toString()
                    findViewById<TextView>(R.id.tv_level).text = "Lv." +
                            o.list.level.toString()
                    findViewById<TextView>(R.id.tv_shuoming).text =
                        o.list.explain

                    // The VIP tag is shown only when vip == 1. Otherwise it is INVISIBLE rather
                    // than GONE, so it still takes up its space.
                    if(o.list.vip==1) {
                        findViewById<TextView>(R.id.tv_vip).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_vip).visibility = View.INVISIBLE
                    }
                    findViewById<TextView>(R.id.tv_sign).text =
                        o.list.signature.toString()
                    // The label plus the blog count. For example, a blogs_count of 12 gives "动态
                    // 12", which is five characters long.
                    findViewById<TextView>(R.id.tv_dongtai).text =
                        "动态 " + o.list.blogs_count
                    val style1 =
                        SpannableStringBuilder(findViewById<TextView>(R.id.tv_dongtai).text.toString()) //将这个字符串设置成动态样式

// 设置指定位置文字的颜色
                    val colorBlack = Color.parseColor("#202121")
                    // Characters 0 to 3 cover the two-character label and its space. These are
                    // colored dark.
                    style1.setSpan(
                        ForegroundColorSpan(colorBlack), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val colorBlue = Color.parseColor("#0AAFBC")
                    val blueSpan = ForegroundColorSpan(colorBlue)
                    // Everything from index 3 to the end is the count. For "动态 12" that is indices
                    // 3 to 5, colored blue.
                    style1.setSpan(blueSpan, 3, findViewById<TextView>(R.id.tv_dongtai).text.toString().toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(R.id.tv_dongtai).setText(style1)
                    // The blog row becomes clickable only after the profile loads, so
                    // OtherBlogActivity is never opened before then.
                    findViewById<LinearLayout>(R.id.ll_img).setOnClickListener(this)
                    // Shows the placeholder image only when the user has no blog images.
                    if (o.list.img_list.size == 0) {
                        findViewById<ImageView>(R.id.img_null).visibility = View.VISIBLE
                    }
                    // Reveals and fills one thumbnail per image, up to four, each center-cropped.
                    // A size of 0 does nothing here because the placeholder above already handles
                    // it. A list longer than four matches no branch, so no thumbnail is shown for
                    // it.
                    when (o.list.img_list.size) {

                        0 -> {}
                        1 -> {
                            findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(0))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong1))

                        }
                        2 -> {
                            findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(0))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong1))
                            findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(1))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong2))
                        }
                        3 -> {
                            findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(0))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong1))
                            findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(1))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong2))
                            findViewById<ImageView>(R.id.img_dong3).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(2))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong3))
                        }
                        4 -> {
                            findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(0))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong1))
                            findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(1))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong2))
                            findViewById<ImageView>(R.id.img_dong3).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(2))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong3))
                            findViewById<ImageView>(R.id.img_dong4).visibility = View.VISIBLE
                            Glide.with(this)
                                .load(o.list.img_list.get(3))
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.img_dong4))
                        }

                    }
                    // Shows the same level value as tv_level, this time in the account-details
                    // section.
                    findViewById<TextView>(R.id.tv_zhanghaodengji).text =
                        "Lv." + o.list.level.toString()
                    // The province, city and area are joined with no separator after the region
                    // label.
                    findViewById<TextView>(R.id.tv_diqu).text =
                        "地区:" + o.list.province + o.list.city + o.list.area
                    findViewById<TextView>(R.id.tv_xingzuo).text =
                        "星座:" + o.list.astro
                    findViewById<TextView>(R.id.tv_zhiye).text =
                        "职业:" + o.list.job
                    findViewById<TextView>(R.id.tv_shiid).text =
                        "时光号:" + o.list.user_id
                    findViewById<TextView>(R.id.tv_zhuce).text =
                        "注册日期:" + o.list.create_time


                    // On the viewer's own profile, the whole add-friend/chat row is removed.
                    if (o.list.is_self == 1)
                        findViewById<LinearLayout>(R.id.ll_addfriend).visibility = View.GONE
                    // For a friend, the plus icon is hidden and the row is relabeled as a
                    // send-message action. The fields stored here switch onClick to the chat
                    // branch.
                    if (o.list.is_friend == 1){
                        findViewById<ImageView>(R.id.img_add).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_jiahaoyou).text = "发送消息"
                        is_friend = true
                        user_id = o.list.user_id
                        user_name = o.list.name

                    }

                    // Each verification badge is hidden when its flag is 0 and left as laid out
                    // otherwise. The views are not in flag order: wx_at maps to img_renzheng4 and
                    // ali_at maps to img_renzheng5.
                    if (o.list.id_card_at == 0) {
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
                    // A non-1 code shows the server's res message and binds nothing.
                    Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show()
                }


            },
            Response.ErrorListener { volleyError ->
                System.out.print("error " + volleyError)
                // Network or parse failures only print the error and show the check-network toast.
                // The screen stays in its layout defaults.
                Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        )
        request1.setParams(params)
        mQueue!!.add(request1)
    }

    /**
     * Wires only the views that exist before any data arrives. The ll_img listener is added later,
     * in request().
     */
    private fun initView() {
        tool = findViewById<MyToolBar>(R.id.tool_other)
        // Sets the back icon as the left button, 0 for the right one, and the page title.
        tool!!.set(R.mipmap.back, 0, "ta的主页")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)


        // The add-friend row is clickable straight away. Until the profile loads, is_friend is
        // false, so a tap goes to the add-friend path.
        findViewById<LinearLayout>(R.id.ll_addfriend).setOnClickListener(this)


    }


}
