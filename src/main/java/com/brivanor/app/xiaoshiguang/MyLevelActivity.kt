/*
 * Shows the user's level screen: a progress bar, the current and next level, a coloured hint of
 * the points still needed, and a list underneath. onCreate binds the views, then starts two
 * independent POST requests on one Volley queue: request() for the level figures and initBottom()
 * for the list. Each request carries the stored user token, encrypted with AesUtils. Each response
 * listener writes straight into the views. A code other than 1 shows the server's res text, and a
 * network error shows a generic toast.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.TishengAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.TishengEntity
import com.brivanor.app.xiaoshiguang.htttp.result.CheckLevelResult
import com.brivanor.app.xiaoshiguang.htttp.result.TishengResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.ProgressSeek2

class MyLevelActivity : Base2Activity(), View.OnClickListener {

    private var tv_now_level: TextView? = null
    private var tv_next_level: TextView? = null
    private var tv_user_level: TextView? = null
    private var progressBar: ProgressSeek2? = null
    /**
     * Created in onCreate and stopped in onDestroy; both requests are added to this one queue.
     */
    private var mQueue: RequestQueue? = null
    private var liv: RecyclerView? = null
    /**
     * Backing list shared with the adapter by reference, so later additions reach the screen only
     * through notifyDataSetChanged.
     */
    private var arrayList: ArrayList<TishengEntity>? = null
    private var adapter: TishengAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_level)
        mQueue = Volley.newRequestQueue(this)
        progressBar = findViewById(R.id.progressBarHorizontal)
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "我的等级")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        tv_now_level = findViewById(R.id.tv_level_left)
        tv_next_level = findViewById(R.id.tv_level_right)
        tv_user_level = findViewById(R.id.tv_level)
        // The view fields are assigned before the requests are queued, because the response
        // listener dereferences them with !!.
        request()
        initBottom()
    }

    override fun onClick(v: View?) {
        // v!! throws on a null view; only the toolbar back button is registered with this
        // listener.
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Only stops the queue's dispatchers; pending requests are not cancelled first, as they
        // are in MyOrderDetailActivity.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun request() {
        val params = HashMap<String, String>()

        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // A missing token falls back to an empty string, which is still encrypted and sent.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)

        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_CHECK_USER_LEVEL, CheckLevelResult::class.java, null, Response.Listener { o ->
            if (o.code == 1) {
                // The Double conversion keeps the fraction before scaling to a percentage, e.g.
                // now_score 30 and next_score 120 give 0.25 * 100 = 25.
                progressBar!!.init((o.now_score.toDouble() / o.next_score * 100).toInt())
                tv_now_level!!.text = o.now_level
                tv_next_level!!.text = o.next_level
                tv_user_level!!.text = o.user_level.toString()
                findViewById<TextView>(R.id.tv_level_jifen).text = "升级还需" + o.upgrade_num + "积分"
                // The span offsets assume the fixed four-character prefix, so the number starts at
                // index 4.
                var style = SpannableStringBuilder(findViewById<TextView>(R.id.tv_level_jifen).text.toString())
                style.setSpan(ForegroundColorSpan(0xff7c7e86.toInt()), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Example: upgrade_num "120" makes a text of 4 + 3 + 2 = 9 characters; blue covers
                // indices 4 to 7 and grey covers 7 to 9.
                style.setSpan(ForegroundColorSpan(0xff149eff.toInt()), 4, 4 + o.upgrade_num.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                style.setSpan(ForegroundColorSpan(0xff7c7e86.toInt()), 4 + o.upgrade_num.length, findViewById<TextView>(R.id.tv_level_jifen).text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                findViewById<TextView>(R.id.tv_level_jifen).text = style
            } else {
                // Any code other than 1 leaves the views unchanged and toasts the server's res
                // message.
                Toast.makeText(this@MyLevelActivity, o.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { volleyError -> System.out.print("error " + volleyError); Toast.makeText(this@MyLevelActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() })
        request.setParams(params)
        mQueue!!.add(request)

    }

    private fun initBottom() {
        arrayList = ArrayList()
        // One empty entry is seeded before any data arrives; server items are appended after it,
        // so it always stays at position 0.
        arrayList!!.add(TishengEntity())
        liv = findViewById(R.id.liv_tisheng)
        adapter = TishengAdapter(this@MyLevelActivity, arrayList!! as List<TishengEntity>)
        liv!!.adapter = adapter
        val manager = LinearLayoutManager(this@MyLevelActivity, LinearLayoutManager.VERTICAL, false)
        liv!!.layoutManager = manager
        val params = HashMap<String, String>()

        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // Same token lookup and encryption as request(), repeated for this second, independent
        // call.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)

        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_LEVEL_INFO, TishengResult::class.java, null, Response.Listener { o ->
            if (o.code == 1) {
                // o.list!! throws if a success response carries no list.
                arrayList!!.addAll(o.list!!)
                adapter!!.notifyDataSetChanged()
            } else {
                Toast.makeText(this@MyLevelActivity, o.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { volleyError -> System.out.print("error " + volleyError); Toast.makeText(this@MyLevelActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() })
        request.setParams(params)
        mQueue!!.add(request)

    }
}
