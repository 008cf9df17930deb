/*
 * Shows a group notice with its poster's avatar, name and time taken from intent extras, and lets
 * a user flagged by the "zhu" extra edit and save it. The save button works in two steps: the
 * first press swaps the read-only text for an EditText and raises the keyboard, and the second
 * posts the encrypted token, group id and notice on this activity's own Volley queue. A success
 * code returns the new notice to the caller as RESULT_OK and closes the screen. The queue is
 * stopped in onDestroy.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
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

class EditActivity : Base2Activity(),View.OnClickListener {
    private var edit: EditText? = null
    /**
     * Stays false until the first save press, and decides whether a press enters edit mode or
     * submits.
     */
    private var editable: Boolean = false
    /**
     * Set once from the "zhu" extra in onCreate; when it is false, every save press only shows a
     * toast.
     */
    private var is_qunzhu: Boolean = false
    /**
     * Created in onCreate and stopped in onDestroy; the save branch depends on it existing before
     * any tap.
     */
    private var mQueue: RequestQueue? = null

    private var tool: MyToolBar? = null

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.tool_ibtn_left -> {
                finish()
            }

            R.id.tv_baocun -> {
                if (is_qunzhu) {
                    if (editable) {
                        // 准备post请求的参数
                        val params = HashMap<String, String>()
                        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                        // The "id" extra is sent under the group_id key.
                        val jiami_user_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                        val jiami_notice = AesUtils.encrypt(findViewById<EditText>(R.id.edt_notice).text.toString(), Constant.AES_KEY, Constant.AES_IV)


                        params.put("token", jiami_token)
                        params.put("group_id", jiami_user_id)
                        params.put("notice", jiami_notice)
                        val request1 = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_EDIT_GROUP_NOTICE, HttpResult::class.java, null,
                                Response.Listener { o ->
                                    if (o!!.code == 1) {
                                        // Only code 1 counts as saved, and the caller receives the
                                        // notice through the "notice" extra of its activity
                                        // result.
                                        val intent = Intent()
                                        // The text is read again here when the reply arrives, not
                                        // captured at submit time.
                                        intent.putExtra("notice", findViewById<EditText>(R.id.edt_notice).text.toString())
                                        this@EditActivity.setResult(Activity.RESULT_OK, intent)
                                        this@EditActivity.finish()

                                    } else {
                                        // Any other code keeps the screen open in edit mode and
                                        // shows the server's res message, so the user can press
                                        // save again to retry.
                                        Toast.makeText(this@EditActivity, o.res, Toast.LENGTH_SHORT).show()
                                    }
                                },
                                Response.ErrorListener { volleyError ->
                                    System.out.print("error " + volleyError)
                                    // Volley errors also keep edit mode active, so pressing save
                                    // again resends.
                                    Toast.makeText(this@EditActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                })

                        request1.setParams(params)
                        mQueue!!.add(request1)

                    } else {
                        // From here on, the same button submits instead of switching modes.
                        editable = true
                        findViewById<TextView>(R.id.tv_baocun).text = "保存"
                        findViewById<TextView>(R.id.tv_notice).visibility = View.GONE
                        findViewById<EditText>(R.id.edt_notice).visibility = View.VISIBLE

                        // Focus is requested before showSoftInput so the keyboard attaches to the
                        // notice field.
                        findViewById<EditText>(R.id.edt_notice).requestFocus()
                        var imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.isActive
                        imm.showSoftInput(findViewById<EditText>(R.id.edt_notice), InputMethodManager.SHOW_FORCED)
                    }

                } else {
                    // Non-admins can read the notice, but every save press stops here.
                    Toast.makeText(this, "管理员才能修改群公告", Toast.LENGTH_SHORT).show()
                }
            }

            else -> {

            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        mQueue = Volley.newRequestQueue(this)
        // A missing extra defaults to false, so the screen stays read-only unless the caller
        // passes true.
        is_qunzhu = intent.getBooleanExtra("zhu",false)
        initView()
    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    @SuppressLint("WrongViewCast")
    private fun initView() {
        tool = findViewById(R.id.tool) as MyToolBar

        tool!!.set(R.mipmap.back, 0, "群公告")
        (tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left)).setOnClickListener(this)
        (findViewById<TextView>(R.id.tv_baocun)).setOnClickListener(this)
        edit = findViewById(R.id.edt_notice)

        // 载入图片
        Glide.with(this).load(intent.getStringExtra("head")).into(findViewById<ImageView>(R.id.cv_user))
        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_time).text = intent.getStringExtra("time")
        (findViewById<EditText>(R.id.edt_notice)).setText(intent.getStringExtra("notice"))
        (findViewById<TextView>(R.id.tv_notice)).text = intent.getStringExtra("notice")

    }
}
