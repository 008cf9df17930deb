/*
 * A reporting screen: the user picks exactly one of nine reasons, or writes their own for the
 * ninth, and submits it to the server with Volley. Each reason row's click handler records its
 * number in select, swaps the row icons so only that row shows the selected image, and shows or
 * hides the free-text box. The submit button turns select into a label, encrypts the label, the
 * stored token and two extras from the launching Intent with AesUtils, and posts them as a
 * GsonRequest. A reply with code 1 sets RESULT_OK and closes the screen; any other reply or a
 * network error leaves it open for another try.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

/**
 * Acts as its own click listener for the toolbar back button, the nine reason rows and the submit
 * button, so every click on this screen goes through the single onClick switch.
 */
class JubaoActivity : Base2Activity(), View.OnClickListener {

    /**
     * Created in onCreate and shut down in onDestroy; submit is the only place that adds a request
     * to it.
     */
    private var mQueue: RequestQueue? = null
    /**
     * Free-text reason box, shown only while the ninth row is selected; its text becomes the
     * reported label when select is 9.
     */
    private var edt: EditText?=null
    private var toolBar: MyToolBar?=null
    /**
     * Current reason number: 0 means nothing chosen yet, 1 to 9 match the rows in the order they
     * are wired in initView. Submit refuses to send while it is 0, and the same number picks the
     * label inside submit.
     */
    private var select=0
    /**
     * Used to close the soft keyboard when the user moves from the free-text row to one of the
     * fixed reasons.
     */
    private var imm: InputMethodManager?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jubao)
        // The queue belongs to this activity alone, so onDestroy can cancel everything in it
        // without touching other screens.
        mQueue = Volley.newRequestQueue(this)
        intent = getIntent()
        initView()
    }

    override fun onDestroy() {
        // Cancelling every pending request before stopping the queue means Volley will not deliver
        // a late reply. Without this, a late reply could show a toast or call finish and setResult
        // on an activity that is already gone.
        mQueue?.cancelAll { true }
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView(){
        // Starts with no reason chosen, so submit shows the "choose a type" toast until a row is
        // tapped.
        select=0
        toolBar = findViewById(R.id.tool_jubao) as MyToolBar
        toolBar!!.set(R.mipmap.back, 0, "举报")
        (toolBar!!.findViewById(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this)
        (findViewById(R.id.rl_laji) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.rl_yinhui) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.rl_shanqing) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.rl_gongji) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.rl_chongfu) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.rl_shezheng) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.rl_xuexing) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.rl_dubo) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.rl_jubao_qita) as RelativeLayout).setOnClickListener(this)
        // Looked up once and kept, because each row handler changes its visibility and the submit
        // path reads its text.
        edt = findViewById(R.id.edt_qita) as EditText?
        (findViewById(R.id.btn_jubao) as Button).setOnClickListener(this)
        // Cached here so the row handlers do not fetch the system service on each tap.
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Every reason row follows the same pattern: set select, give the tapped row the option image
     * and the other eight option2, then adjust the text box. For example, tapping rl_shanqing sets
     * select to 3, and img_shanqing alone gets option.
     */
    override fun onClick(view: View) {

        when (view.id) {
            // Back closes the screen without setting a result, so the caller receives the default
            // cancelled result.
            R.id.tool_ibtn_left -> finish()

            R.id.rl_laji->{
                // Row 1 of 9; its number must stay in step with case 1 of the label switch in the
                // submit branch.
                select=1
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView

                // All nine icons are set on every tap, not just the old and new ones, so the row
                // state never depends on which row was chosen before.
                img_laji.setImageResource(R.mipmap.option)
                img_yinhui.setImageResource(R.mipmap.option2)
                img_shanqing.setImageResource(R.mipmap.option2)
                img_gongji.setImageResource(R.mipmap.option2)
                img_chongfu.setImageResource(R.mipmap.option2)
                img_shezheng.setImageResource(R.mipmap.option2)
                img_xuexing.setImageResource(R.mipmap.option2)
                img_dubo.setImageResource(R.mipmap.option2)
                img_qita.setImageResource(R.mipmap.option2)
                // Visibility 4 is View.INVISIBLE. The box keeps its layout space, so the rows do
                // not shift when it is hidden.
                edt!!.visibility = 4
                // Only closes the keyboard when the text box is the current input target. For
                // example, after typing in the ninth row's box and then tapping this row, the
                // keyboard closes together with the box.
                if(imm!!.isActive(edt)) {
                    imm!!.hideSoftInputFromWindow(edt!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            // Same as row 1, with select 2 and img_yinhui marked.
            R.id.rl_yinhui->{
                select=2
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView
                img_laji.setImageResource(R.mipmap.option2)
                img_yinhui.setImageResource(R.mipmap.option)
                img_shanqing.setImageResource(R.mipmap.option2)
                img_gongji.setImageResource(R.mipmap.option2)
                img_chongfu.setImageResource(R.mipmap.option2)
                img_shezheng.setImageResource(R.mipmap.option2)
                img_xuexing.setImageResource(R.mipmap.option2)
                img_dubo.setImageResource(R.mipmap.option2)
                img_qita.setImageResource(R.mipmap.option2)
                edt!!.visibility = 4
                if(imm!!.isActive(edt)) {
                    imm!!.hideSoftInputFromWindow(edt!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            // Same pattern, select 3; the icon marked is img_shanqing.
            R.id.rl_shanqing->{
                select=3
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView
                img_laji.setImageResource(R.mipmap.option2)
                img_yinhui.setImageResource(R.mipmap.option2)
                img_shanqing.setImageResource(R.mipmap.option)
                img_gongji.setImageResource(R.mipmap.option2)
                img_chongfu.setImageResource(R.mipmap.option2)
                img_shezheng.setImageResource(R.mipmap.option2)
                img_xuexing.setImageResource(R.mipmap.option2)
                img_dubo.setImageResource(R.mipmap.option2)
                img_qita.setImageResource(R.mipmap.option2)
                edt!!.visibility = 4
                if(imm!!.isActive(edt)) {
                    imm!!.hideSoftInputFromWindow(edt!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            // Same pattern, select 4; the icon marked is img_gongji.
            R.id.rl_gongji->{
                select=4
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView
                img_laji.setImageResource(R.mipmap.option2)
                img_yinhui.setImageResource(R.mipmap.option2)
                img_shanqing.setImageResource(R.mipmap.option2)
                img_gongji.setImageResource(R.mipmap.option)
                img_chongfu.setImageResource(R.mipmap.option2)
                img_shezheng.setImageResource(R.mipmap.option2)
                img_xuexing.setImageResource(R.mipmap.option2)
                img_dubo.setImageResource(R.mipmap.option2)
                img_qita.setImageResource(R.mipmap.option2)
                edt!!.visibility = 4
                if(imm!!.isActive(edt)) {
                    imm!!.hideSoftInputFromWindow(edt!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            // Same pattern, select 5; the icon marked is img_chongfu.
            R.id.rl_chongfu->{
                select=5
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView
                img_laji.setImageResource(R.mipmap.option2)
                img_yinhui.setImageResource(R.mipmap.option2)
                img_shanqing.setImageResource(R.mipmap.option2)
                img_gongji.setImageResource(R.mipmap.option2)
                img_chongfu.setImageResource(R.mipmap.option)
                img_shezheng.setImageResource(R.mipmap.option2)
                img_xuexing.setImageResource(R.mipmap.option2)
                img_dubo.setImageResource(R.mipmap.option2)
                img_qita.setImageResource(R.mipmap.option2)
                edt!!.visibility = 4
                if(imm!!.isActive(edt)) {
                    imm!!.hideSoftInputFromWindow(edt!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            // Same pattern, select 6; the icon marked is img_shezheng.
            R.id.rl_shezheng->{
                select=6
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView
                img_laji.setImageResource(R.mipmap.option2)
                img_yinhui.setImageResource(R.mipmap.option2)
                img_shanqing.setImageResource(R.mipmap.option2)
                img_gongji.setImageResource(R.mipmap.option2)
                img_chongfu.setImageResource(R.mipmap.option2)
                img_shezheng.setImageResource(R.mipmap.option)
                img_xuexing.setImageResource(R.mipmap.option2)
                img_dubo.setImageResource(R.mipmap.option2)
                img_qita.setImageResource(R.mipmap.option2)
                edt!!.visibility = 4
                if(imm!!.isActive(edt)) {
                    imm!!.hideSoftInputFromWindow(edt!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            // Same pattern, select 7; the icon marked is img_xuexing.
            R.id.rl_xuexing->{
                select=7
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView
                img_laji.setImageResource(R.mipmap.option2)
                img_yinhui.setImageResource(R.mipmap.option2)
                img_shanqing.setImageResource(R.mipmap.option2)
                img_gongji.setImageResource(R.mipmap.option2)
                img_chongfu.setImageResource(R.mipmap.option2)
                img_shezheng.setImageResource(R.mipmap.option2)
                img_xuexing.setImageResource(R.mipmap.option)
                img_dubo.setImageResource(R.mipmap.option2)
                img_qita.setImageResource(R.mipmap.option2)
                edt!!.visibility = 4
                if(imm!!.isActive(edt)) {
                    imm!!.hideSoftInputFromWindow(edt!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            // Same pattern, select 8; the icon marked is img_dubo.
            R.id.rl_dubo->{
                select=8
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView
                img_laji.setImageResource(R.mipmap.option2)
                img_yinhui.setImageResource(R.mipmap.option2)
                img_shanqing.setImageResource(R.mipmap.option2)
                img_gongji.setImageResource(R.mipmap.option2)
                img_chongfu.setImageResource(R.mipmap.option2)
                img_shezheng.setImageResource(R.mipmap.option2)
                img_xuexing.setImageResource(R.mipmap.option2)
                img_dubo.setImageResource(R.mipmap.option)
                img_qita.setImageResource(R.mipmap.option2)
                edt!!.visibility = 4
                if(imm!!.isActive(edt)) {
                    imm!!.hideSoftInputFromWindow(edt!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            // Row 9 marks img_qita and reveals the text box instead of hiding it. It does not open
            // the keyboard; the user has to tap the box.
            R.id.rl_jubao_qita->{
                select=9
                var img_laji=findViewById(R.id.img_laji) as ImageView
                var img_yinhui=findViewById(R.id.img_yinhui) as ImageView
                var img_shanqing=findViewById(R.id.img_shanqing) as ImageView
                var img_gongji=findViewById(R.id.img_gongji) as ImageView
                var img_chongfu=findViewById(R.id.img_chongfu) as ImageView
                var img_shezheng=findViewById(R.id.img_shezheng) as ImageView
                var img_xuexing=findViewById(R.id.img_xuexing) as ImageView
                var img_dubo=findViewById(R.id.img_dubo) as ImageView
                var img_qita=findViewById(R.id.img_qita) as ImageView
                img_laji.setImageResource(R.mipmap.option2)
                img_yinhui.setImageResource(R.mipmap.option2)
                img_shanqing.setImageResource(R.mipmap.option2)
                img_gongji.setImageResource(R.mipmap.option2)
                img_chongfu.setImageResource(R.mipmap.option2)
                img_shezheng.setImageResource(R.mipmap.option2)
                img_xuexing.setImageResource(R.mipmap.option2)
                img_dubo.setImageResource(R.mipmap.option2)
                img_qita.setImageResource(R.mipmap.option)
                // Visibility 0 is View.VISIBLE. Text typed earlier stays in the box, so hiding and
                // showing it again keeps the old reason.
                edt!!.visibility = 0
            }
            R.id.btn_jubao->{
                // Guards against sending before any row is tapped. With select still 0 from
                // initView, only the toast appears and no request is built.
                if (select==0){
                    Toast.makeText(this,"请选择举报类型",Toast.LENGTH_SHORT).show()
                }else{
                    // The four keys set below are the request's only form fields.
                    var params = HashMap<String, String>()
                    val sf = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    // Reads the token from private preferences, with an empty string as the
                    // default when nothing is stored under that key. The request is sent either
                    // way.
                    var token = sf.getString(Constant.SP_USER_TOKLEN, "")
                    // Each value is encrypted separately with the same key and IV constants before
                    // it is placed in the map, so the map never holds plain text.
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    // The reported item's id comes from the "id" extra of the launching Intent, so
                    // whoever starts this screen must put it there.
                    var jiami_article_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    var type="";
                    // Select is between 1 and 9 here, so exactly one branch runs. Cases 1 to 8 use
                    // a fixed label string, one for each row, and case 9 uses the user's text.
                    when(select){
                        1->type="垃圾广告"
                        2->type="淫秽色情"
                        3->type="煽情骗顶"
                        4->type="攻击歧视"
                        5->type="重复"
                        6->type="涉政"
                        7->type="血腥暴力"
                        8->type="赌博"
                        // Only an exactly empty box is rejected; text made only of spaces passes
                        // and is sent as the label.
                        9->if (edt!!.text.toString()==""){
                            Toast.makeText(this,"请输入举报理由",Toast.LENGTH_SHORT).show()
                            // Returns from onClick before any request is built, so the empty
                            // custom reason never reaches the server and the screen stays as it
                            // was.
                            return
                        }else{
                            type=edt!!.text.toString()
                        }
                    }
                    var jiami_type= AesUtils.encrypt(type, Constant.AES_KEY, Constant.AES_IV)
                    // The "report_type" extra from the launching Intent is passed through
                    // encrypted and unchanged.
                    var jiami_report_type= AesUtils.encrypt(intent.getStringExtra("report_type"), Constant.AES_KEY, Constant.AES_IV)
                    params.put("token", jiami_token)
                    params.put("report_id", jiami_article_id)
                    params.put("type", jiami_type)
                    params.put("report_type", jiami_report_type)
                    // Posts to the address built from HttpAddress.ADDRESS and
                    // METHOD_SUBMIT_REPORT, and parses the reply into HttpResult. The two
                    // listeners are the only places this screen reacts to the outcome.
                    var request = GsonRequest(
                            Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_REPORT, HttpResult::class.java, null,
                            Response.Listener { o ->
                                var o: HttpResult = o
                                // The server's res text is shown for every parsed reply, success
                                // or not.
                                Toast.makeText(this@JubaoActivity, o.res, Toast.LENGTH_SHORT).show()
                                // Only code 1 counts as success. For any other code the message is
                                // shown, the screen stays open and select is kept, so the user can
                                // tap submit again.
                                if (o.code == 1){
                                    var intent = Intent()
                                    // Returns RESULT_OK with an empty Intent, so the calling
                                    // activity learns only that the submission worked, not which
                                    // reason was chosen.
                                    setResult(Activity.RESULT_OK,intent)
                                    finish()
                                }
                            }, Response.ErrorListener { volleyError: VolleyError ->
                        System.out.print("error $volleyError")
                        // Network or parse failures show a long toast from a string resource.
                        // Nothing else changes, so a second tap on submit builds and sends a new
                        // request.
                        Toast.makeText(this@JubaoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })
                    // The params are attached before the request is queued, because Volley may
                    // start sending it any time after add.
                    request.setParams(params)
                    // Each tap on submit queues a new request. Nothing here blocks a second tap
                    // while an earlier request is still pending.
                    mQueue!!.add(request)
                }
            }
        }
    }
}
