/*
 * Backs the settings screen. onCreate builds a Volley queue, wires the toolbar back button and
 * five rows to the shared onClick, and at once posts the stored token to fetch the is_pass flag.
 * onClick routes by view id to two screens, a logout confirmation, a cache-clear confirmation, or
 * checkVersion, which posts the version name and platform and may show an update dialog. Both
 * network methods share mQueue, so it must exist before either runs, and both pass every parameter
 * through AesUtils.encrypt with Constant.AES_KEY and Constant.AES_IV. Fields is_set and updateUrl
 * carry response values to later clicks.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.CheckResult
import com.brivanor.app.xiaoshiguang.htttp.result.UserSetInfoResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.GlideCacheUtil
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import io.rong.imkit.RongIM

class SettingActivity : Base2Activity(), View.OnClickListener {
    /**
     * Created in onCreate; the !! in checkVersion and request rely on that having happened first.
     */
    private var mQueue: RequestQueue? = null
    private var tool: MyToolBar? = null
    /**
     * Holds update_url from the latest successful version check; the confirm button's lambda reads
     * it at click time, so a newer check replaces the link an older dialog opens.
     */
    var updateUrl=""
    override fun onClick(v: View?) {
        // A null view throws here; ids not listed below fall through and nothing happens.
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.ll_edit_login -> {
                val intent2 = Intent(this, WanjiActivity::class.java)
                startActivity(intent2)
            }
            R.id.ll_edit_pay ->{
                val intent2 = Intent(this, WangjiActivity::class.java)
                // is_set stays false until request() gets code 1 with is_pass 1, so a tap before
                // that response arrives sends false.
                intent2.putExtra("set", is_set)
                startActivity(intent2)
            }
            R.id.ll_out -> {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("是否确认退出登录")
                // The positive slot holds the declining label and only dismisses, while the
                // confirming action sits in the negative slot; the text colours below are set by
                // slot, so moving an action means moving its colour too.
                builder.setPositiveButton("否") { dialog, which ->
                    dialog.dismiss()
                }
                builder.setNegativeButton("是") { dialog, which ->
                    dialog.dismiss()
                    RongIM.getInstance().logout()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val editor = sp.edit()
                    // commit writes synchronously, so the cleared user preferences, token
                    // included, are on disk before LoginActivity starts and this activity
                    // finishes.
                    editor.clear()
                    editor.commit()
                    val intent2 = Intent(this@SettingActivity, LoginActivity::class.java)
                    startActivity(intent2)
                    finish()
                }
                builder.setOnCancelListener {dialog ->
                    dialog.dismiss()
                }
                val dialog = builder.create()
                dialog.show()
                // getButton returns buttons only after show(), so colouring has to follow it.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-15425793)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-7829368)
            }
            R.id.ll_clear -> {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("是否确认清除缓存")
                builder.setPositiveButton("否") { dialog, which ->
                    dialog.dismiss()
                }
                builder.setNegativeButton("是") { dialog, which ->
                    dialog.dismiss()
                    // The toast is shown as soon as clearImageAllCache returns.
                    GlideCacheUtil.getInstance().clearImageAllCache(this@SettingActivity)
                    Toast.makeText(this@SettingActivity, "清除完成", Toast.LENGTH_SHORT).show()
                }
                builder.setOnCancelListener { dialog ->
                    dialog.dismiss()

                }

                val dialog = builder.create()
                dialog.show()

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-15425793)
                 dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-7829368)
            }
            R.id.ll_update ->{
                checkVersion()
            }
        }

    }
    private fun checkVersion(){
        var versionStr = ""
        val pm = packageManager
        try {
            val pi = pm.getPackageInfo(packageName, 0)
            versionStr = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // If the lookup fails, versionStr keeps its initial value and is still sent to the
            // server.
            e.printStackTrace()
        }

        val params = HashMap<String, String>()
        // Each value is encoded separately with the same key and IV before going into the form
        // parameters.
        val jiami_banben = AesUtils.encrypt(versionStr, Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt("android", Constant.AES_KEY, Constant.AES_IV)
        params["now_versions"] = jiami_banben
        params["type"] = jiami_type
        val request1 = GsonRequest<CheckResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_VERSIONS_UPDATA, CheckResult::class.java, null, Response.Listener { s ->
            if (s.code == 1){
                // Code 1 means an update is offered; any other code shows the server's res text
                // instead.
                updateUrl=s.update_url
               var builder = AlertDialog.Builder(this@SettingActivity)
                builder.setTitle("新版更新")
                builder.setMessage("有新版本请更新")
                    // A mandatory update offers no way to decline
                    builder.setCancelable(s.is_must == 0)
                    // With is_must 0 a decline button is added; otherwise confirming is the only
                    // button.
                    if (s.is_must==0){
                        builder.setPositiveButton("否") { dialog, which ->
                            dialog.dismiss()
                        }
                    }
                    builder.setNegativeButton("是") { dialog, which ->
                        dialog.dismiss()
                        // The link opens through a generic VIEW intent, and this activity stays
                        // open underneath.
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(updateUrl))
                        startActivity(intent)
                    }
                    builder.setOnCancelListener { dialog ->
                        dialog.dismiss()

                    }

                    val dialog = builder.create()
                    dialog.show()

                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-15425793)
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-7829368)
            }else{
                Toast.makeText(this@SettingActivity,s.res,Toast.LENGTH_SHORT).show()
            }


        }, Response.ErrorListener {
            // Network and parse failures both land here and show the resource text in a long
            // toast; nothing is retried.
            Toast.makeText(this@SettingActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        // Parameters are attached before the request is queued.
        request1.setParams(params)
        mQueue!!.add(request1)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // The queue is created before initView and request so that both clicks and the initial
        // fetch find it.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    override fun onDestroy() {
        // Stopping the queue keeps its dispatchers from running on after the activity is gone; the
        // safe call tolerates a queue that was never built.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        tool = findViewById(R.id.tool_setting)
        tool!!.set(R.mipmap.back, 0, "设置")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_edit_login).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_edit_pay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_out).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_update).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_clear).setOnClickListener(this)


    }

    /**
     * Defaults to false and is changed only by a code 1 response in request().
     */
    private var is_set = false

    /**
     * Suppresses the lint check on the findViewById TextView lookups in the response handler.
     */
    @SuppressLint("WrongViewCast")
    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // A missing token falls back to the supplied default and is still encoded and sent.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        val request1 = GsonRequest<UserSetInfoResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_USER_SET_INFO, UserSetInfoResult::class.java, null, Response.Listener { s ->
            if (s.code == 1) {
                // Only is_pass equal to 1 counts as set; any other value shows the unset label.
                is_set = s.is_pass == 1
                if (is_set) {
                    findViewById<TextView>(R.id.tv_pass).text = "已设置"
                } else {
                    findViewById<TextView>(R.id.tv_pass).text = "未设置"
                }
            } else {
                // A non-1 code shows res and leaves both is_set and tv_pass unchanged.
                Toast.makeText(this@SettingActivity, s.res, Toast.LENGTH_SHORT).show()
            }

        }, Response.ErrorListener {
            Toast.makeText(this@SettingActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request1.setParams(params)
        mQueue!!.add(request1)
    }

}
