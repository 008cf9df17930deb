/*
 * Edits a user's extra profile details: birthday, zodiac sign, job and personal description, and
 * also shows the level and registration values passed in. initView fills every field from intent
 * extras and routes all clicks to onClick, which switches on the view id. Picking a birthday
 * derives the sign from the `date` boundary table and `constellations`. The job is typed into an
 * overlay that a mask and an input panel show and hide together. Saving reads the current text of
 * four views, encrypts each one, and posts them through the queue created in onCreate. The screen
 * closes only when the server returns code 1.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bigkoo.pickerview.TimePickerView
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.UserMyInfoResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class GengDuoActivity : Base2Activity(), View.OnClickListener {

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {//返回
                finish()
            }
            R.id.ll_birth -> {//添加生日
                // The picker callback formats the chosen date with getTime and splits it on "-".
                // data[1] is the month from 1 to 12 and data[2] is the day, and both index into
                // the two tables below.
                val pvTime = TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date2, v ->
                    var time = getTime(date2!!)
                    val data = time.split("-")
                    // 该月份星座分界的日期
                    val day = date[data[1].toInt() - 1]
                    val cl = constellations[data[1].toInt() - 1]
                    // Worked example: for 2000-03-25 the month index is 2, so the boundary is
                    // date[2] = 21 and the pair is ["双鱼座", "白羊座"]. Since 25 >= 21, 白羊座 is shown.
                    // For 2000-03-10 the result would be 双鱼座.
                    if (data[2].toInt() >= day) {
                        findViewById<TextView>(R.id.tv_xingzuo).text = cl[1]
                    } else {
                        findViewById<TextView>(R.id.tv_xingzuo).text = cl[0]
                    }
                    // The same yyyy-MM-dd string shown here is what the save branch later sends as
                    // the birthday.
                    findViewById<TextView>(R.id.tv_birth).text = time

                }).setType(TimePickerView.Type.YEAR_MONTH_DAY)
                        .setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setContentSize(20)//滚轮文字大小
                        .setTitleSize(20)//标题文字大小
                        .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                        .isCyclic(true)//是否循环滚动
                        .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                        .setTitleColor(Color.BLACK)//标题文字颜色
                        .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                        .setCancelColor(Color.BLUE)//取消按钮文字颜色
                        .setRange(Calendar.getInstance().get(Calendar.YEAR) - 100, Calendar.getInstance().get(Calendar.YEAR))
                        .isCenterLabel(false) //是否显示标签
                        .build()
                // The picker opens at today's date. Its range covers the current year and the
                // hundred years before it.
                pvTime.setDate(Calendar.getInstance())
                pvTime.show()

            }
            R.id.ll_zhiye -> {//职业
                // The mask and the input panel are shown together, and the same panel is reused
                // with a job-specific label and hint. edt_content is not cleared, so it keeps
                // whatever text was typed earlier.
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "职业"
                findViewById<EditText>(R.id.edt_content).hint = "输入您的职业"
            }
            R.id.ll_dengji -> {//等级
                var intent = Intent(this, MyLevelActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_quxiao -> {//关闭输入
                // Cancel hides both views without touching tv_job.
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
            }
            R.id.tv_queding -> {//输入确定
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
                // Confirm copies the typed text into tv_job only. Nothing reaches the server until
                // save is tapped.
                findViewById<TextView>(R.id.tv_job).text = findViewById<EditText>(R.id.edt_content).text.toString()
            }
            R.id.tv_baocun -> {//保存
                // Save takes the current on-screen text, whether it came from the intent extras,
                // the picker or the job panel. Each value is encrypted with the same key and IV as
                // the token.
                val params = HashMap<String, String>()
                val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
                var jiami_birth = AesUtils.encrypt(findViewById<TextView>(R.id.tv_birth).text.toString(), Constant.AES_KEY, Constant.AES_IV);
                var jiami_xingzuo = AesUtils.encrypt(findViewById<TextView>(R.id.tv_xingzuo).text.toString(), Constant.AES_KEY, Constant.AES_IV);
                var jiami_job = AesUtils.encrypt(findViewById<TextView>(R.id.tv_job).text.toString(), Constant.AES_KEY, Constant.AES_IV);
                var jiami_explain = AesUtils.encrypt(findViewById<EditText>(R.id.edt_geren).text.toString(), Constant.AES_KEY, Constant.AES_IV);
                params["token"] = jiami_token
                params["birthday"] = jiami_birth
                // The sign is sent as its displayed text, exactly as the picker or the intent
                // extra set it.
                params["astro"] = jiami_xingzuo
                params["job"] = jiami_job
                params["explain"] = jiami_explain
                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_UPDATE_INFO_DUO, UserMyInfoResult::class.java, null,
                        object : Response.Listener<UserMyInfoResult> {
                            override fun onResponse(response: UserMyInfoResult?) {
                                // On code 1 the server's message is shown and the screen closes.
                                // On any other code the message is shown and the screen stays
                                // open, so the user can edit and save again.
                                if (response!!.code == 1) {
                                    Toast.makeText(this@GengDuoActivity, response.res, Toast.LENGTH_SHORT).show()
                                    finish()
                                } else {
                                    Toast.makeText(this@GengDuoActivity, response.res, Toast.LENGTH_SHORT).show()
                                }

                            }
                        }, object : Response.ErrorListener {
                    // A network error only shows a toast. The entered values stay on screen.
                    override fun onErrorResponse(error: VolleyError?) {
                        System.out.print("" + "error " + error)
                        Toast.makeText(this@GengDuoActivity, this@GengDuoActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                request.params = params
                mQueue!!.add(request)
            }
        }
    }

    /**
     * Indexed by month - 1. Element [0] is the sign before that month's boundary day, and element
     * [1] is the sign from the boundary day onward.
     */
    private val constellations = arrayOf(//星座
            arrayOf("摩羯座", "水瓶座"),//摩羯座
            arrayOf("水瓶座", "双鱼座"),//水瓶座
            arrayOf("双鱼座", "白羊座"),//双鱼座
            arrayOf("白羊座", "金牛座"),//白羊座
            arrayOf("金牛座", "双子座"),//金牛座
            arrayOf("双子座", "巨蟹座"),//双子座
            arrayOf("巨蟹座", "狮子座"),//巨蟹座
            arrayOf("狮子座", "处女座"),//狮子座
            arrayOf("处女座", "天秤座"),//处女座
            arrayOf("天秤座", "天蝎座"),//天秤座
            arrayOf("天蝎座", "射手座"),//天蝎座
            arrayOf("射手座", "摩羯座"))//射手座
    /**
     * Boundary day for each month, indexed by month - 1. For example, January's entry is 20, so
     * January 20 and later map to constellations[0][1].
     */
    private val date = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
    private var options1Items: ArrayList<String>? = null
    private var tool: MyToolBar? = null
    private var mQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geng_duo)

        // The save branch dereferences mQueue, so it must be created here before any click can
        // arrive.
        mQueue = Volley.newRequestQueue(this)

        options1Items = ArrayList<String>()
        initView()

    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }


    @SuppressLint("WrongViewCast")
    private fun initView() {
        tool = findViewById(R.id.tool_gengduo)
        tool!!.set(R.mipmap.back, 0, "更多信息")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_birth).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_xingzuo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_zhiye).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_dengji).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_baocun).setOnClickListener(this)
        // Initial field values come straight from intent extras. The level extra is prefixed, so
        // "3" is shown as "Lv.3".
        findViewById<TextView>(R.id.tv_birth).text = intent.getStringExtra("birth")
        findViewById<TextView>(R.id.tv_xingzuo).text = intent.getStringExtra("xingzuo")
        findViewById<TextView>(R.id.tv_job).text = intent.getStringExtra("job")
        findViewById<TextView>(R.id.tv_level).text = "Lv." + intent.getStringExtra("level")
        findViewById<TextView>(R.id.tv_zhuce).text = intent.getStringExtra("zhuce")
        findViewById<EditText>(R.id.edt_geren).setText(intent.getStringExtra("shuoming"))
        findViewById<TextView>(R.id.tv_quxiao).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_queding).setOnClickListener(this)
    }

    /**
     * Produces a zero-padded yyyy-MM-dd string, so March 5, 2000 becomes "2000-03-05". The picker
     * callback relies on this layout: three parts, with the month at index 1.
     */
    fun getTime(date: Date): String { //可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }
}
