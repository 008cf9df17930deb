/*
 * Shows a group's avatar and name from intent extras and offers up to three upgrade options, each
 * posted to the same group-update endpoint. initView hides option rows according to the integer
 * "people" extra. It also registers this activity as the click listener for the toolbar back
 * button and the three option texts. onClick then builds an encrypted form of token, group id and
 * type. The three options differ only in the type they send: "2", "3" or "4". A code of 1 gives no
 * feedback, any other code shows the server's res text, and network errors show a generic message.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import java.util.HashMap

class UpdateGroupActivity : Base2Activity(), View.OnClickListener {

    /**
     * Created in onCreate before initView registers the click listeners. Each option branch
     * dereferences it with !!.
     */
    private var mQueue: RequestQueue? = null
    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            // The first option sends type "2". Its form is otherwise identical to the other two
            // branches.
            R.id.tv_update1 -> {
                val params = HashMap<String, String>()
                val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                // The variable named jiami_user_id holds the encrypted "id" extra and is sent as
                // group_id, as in the other two branches.
                val jiami_user_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)
                params.put("token", jiami_token)
                params.put("group_id", jiami_user_id)
                params.put("type", jiami_type)

                val request = GsonRequest(
                    Request.Method.POST,
                    HttpAddress.ADDRESS + HttpAddress.METHOD_UPDATA_GROUP,
                    HttpResult::class.java,
                    null,
                    Response.Listener<HttpResult> {
                        // Code 1 is silent and the screen stays open, so the shown rows do not
                        // change after an upgrade request.
                        if (it.code != 1) {
                            Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                        }
                    },
                    Response.ErrorListener {
                        // Failures print the error and show the generic network-check message, the
                        // same in all three branches.
                        System.out.print("error $it")
                        Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })

                request.setParams(params)
                mQueue!!.add(request)
            }
            // Same request as the first option except that type is "3".
            R.id.tv_update2 ->{
                val params = HashMap<String, String>()
                val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                val jiami_user_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                val jiami_type = AesUtils.encrypt("3", Constant.AES_KEY, Constant.AES_IV)
                params.put("token", jiami_token)
                params.put("group_id", jiami_user_id)
                params.put("type", jiami_type)

                val request = GsonRequest(
                    Request.Method.POST,
                    HttpAddress.ADDRESS + HttpAddress.METHOD_UPDATA_GROUP,
                    HttpResult::class.java,
                    null,
                    Response.Listener<HttpResult> {
                        if (it.code != 1) {
                            Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                        }
                    },
                    Response.ErrorListener {
                        System.out.print("error $it")
                        Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })

                request.setParams(params)
                mQueue!!.add(request)
            }
            // Same request as the first option except that type is "4".
            R.id.tv_update3 ->{
                val params = HashMap<String, String>()
                val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                val jiami_user_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                val jiami_type = AesUtils.encrypt("4", Constant.AES_KEY, Constant.AES_IV)
                params.put("token", jiami_token)
                params.put("group_id", jiami_user_id)
                params.put("type", jiami_type)

                val request = GsonRequest(
                    Request.Method.POST,
                    HttpAddress.ADDRESS + HttpAddress.METHOD_UPDATA_GROUP,
                    HttpResult::class.java,
                    null,
                    Response.Listener<HttpResult> {
                        if (it.code != 1) {
                            Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                        }
                    },
                    Response.ErrorListener {
                        System.out.print("error $it")
                        Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })

                request.setParams(params)
                mQueue!!.add(request)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_group)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onDestroy() {
        // Stops the queue's dispatcher threads when the screen is destroyed.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "升级群")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left)
            .setOnClickListener(this)

        // The avatar address comes from the "head" extra and is centre-cropped to fill iv_head.
        Glide.with(this)
            .load(intent.getStringExtra("head"))
            .centerCrop()
            .into(findViewById<View>(R.id.iv_head) as ImageView)

        findViewById<TextView>(R.id.tv_name).setText(intent.getStringExtra("name"))

        // Rows are hidden cumulatively. People 2 hides row 1, 3 hides rows 1 and 2, and 4 hides
        // all three. Any other value, including the default 0 when the extra is absent, leaves all
        // rows shown. For example, people = 3 leaves only rl_update3 visible.
        when(intent.getIntExtra("people",0)){
            2 ->{findViewById<RelativeLayout>(R.id.rl_update1).setVisibility(View.GONE)}
            3 ->{findViewById<RelativeLayout>(R.id.rl_update1).setVisibility(View.GONE)
                    findViewById<RelativeLayout>(R.id.rl_update2).setVisibility(View.GONE)}
            4 ->{findViewById<RelativeLayout>(R.id.rl_update1).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.rl_update2).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.rl_update3).setVisibility(View.GONE)}
        }

        val id = intent.getStringExtra("id")

        // All three texts get listeners whether or not their row was hidden above. A view inside a
        // GONE row cannot be tapped, so hidden options send nothing.
        findViewById<TextView>(R.id.tv_update1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_update2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_update3).setOnClickListener(this)
    }
}
