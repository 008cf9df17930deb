/*
 * Lets the user edit an existing shop service and save it to the server. Fields are filled from
 * the launching Intent's extras, the name can be changed through an overlay input panel, and a new
 * picture can be picked and uploaded. The save sends every value AES-encrypted to the edit-service
 * endpoint. onCreate creates the Volley queue and a one-thread executor before initView wires the
 * listeners, and every click then goes through onClick by view id. The panel's edit box and the
 * index field are shared state, and headStr holds the image URL that the save sends.
 */
package com.brivanor.app.xiaoshiguang

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputType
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
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.foamtrace.photopicker.ImageCaptureManager
import com.foamtrace.photopicker.SelectModel
import com.foamtrace.photopicker.intent.PhotoPickerIntent
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

import jp.wasabeef.glide.transformations.CropCircleTransformation

class EditServiceActivity : BaseActivity(), View.OnClickListener, ServiceImageScreen {
    /**
     * Handed to each picker launch as its preselected paths.
     */
    private val imagePaths: ArrayList<String> = ArrayList()
    private var captureManager: ImageCaptureManager? = null//选择器拍照类，调用系统照相机等
    private val REQUEST_CAMERA_CODE = 10//打开图片选择器的请求码
    private val REQUEST_PREVIEW_CODE = 20//预览界面的请求码
    private var tool: MyToolBar? = null
    override var img_content: ImageView? = null
    private var tv_name: TextView? = null
    private var tv_zongjia: TextView? = null
    private var tv_yuyue: TextView? = null
    private var edt_content: EditText? = null
    /**
     * Which field the overlay panel is editing: 1 is the name, 2 the total price and 3 the
     * deposit. It is set when the panel opens and read when tv_queding confirms.
     */
    private var index = 0
    /**
     * A single-thread pool, so image uploads run one at a time off the UI thread. It is created in
     * onCreate and shut down in onDestroy.
     */
    private var executorService: ExecutorService? = null
    override var dialog: ProgersssDialog? = null
    /**
     * Volley queue used by the save request; it is created in onCreate and stopped in onDestroy.
     */
    private var mQueue: RequestQueue? = null
    private var edt_jieshao: EditText? = null
    /**
     * One shared watcher instance, so removing it before adding it in the ll_name branch keeps at
     * most one copy attached however often the panel is opened.
     */
    private val serviceNameWatcher = ServiceNameWatcher()
    /**
     * Image URL sent as img_url on save. It starts as the "img_url" extra, and ImageUploadFailure
     * resets it to "".
     */
    override var headStr = ""
    /**
     * Accepts digits with an optional dot and at most two decimals. "12", "12.5", "12.50" and also
     * "12." match; ".5" and "12.505" do not.
     */
    fun isOnlyPointNumber(number: String): Boolean { // 数字，最多保留两位小数
        val pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$")
        val isNum = pattern.matcher(number)
        return isNum.matches()
    }
    /**
     * Single click handler for every listener registered in initView; it branches on the clicked
     * view's id.
     */
    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        // v is non-null here because only real views registered with this listener call it.
        when (v!!.getId()) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            /*添加图片*/
            R.id.img_content -> {
                //动态权限申请
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23+, if write-storage permission is missing, storage and camera
                    // permissions are requested together. The picker is then opened from
                    // onRequestPermissionsResult instead of here.
                    if (ContextCompat.checkSelfPermission(this@EditServiceActivity.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//权限没有获取
                        // Request code 0 is the code that onRequestPermissionsResult checks for.
                        ActivityCompat.requestPermissions(this@EditServiceActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 0)
                        return
                    } else {//权限获取了，直接到相机选择器
                        // Single-select picker without the camera option; the result comes back to
                        // the REQUEST_CAMERA_CODE branch of onActivityResult.
                        val intent: PhotoPickerIntent = PhotoPickerIntent(this)
                        intent.setSelectModel(SelectModel.SINGLE)//单选模式
                        intent.setShowCarema(false)//是否显示拍照
                        intent.setSelectedPaths(imagePaths)//已选中的照片地址
                        startActivityForResult(intent, REQUEST_CAMERA_CODE)
                        return
                    }
                } else {
                    // Below API 23, permissions are granted at install time, so the picker opens
                    // directly.
                    val intent: PhotoPickerIntent = PhotoPickerIntent(this)
                    intent.setSelectModel(SelectModel.SINGLE)//单选模式
                    intent.setShowCarema(false)//是否显示拍照
                    intent.setSelectedPaths(imagePaths)//已选中的照片地址
                    startActivityForResult(intent, REQUEST_CAMERA_CODE)
                }
            }
            /*服务名称*/
            R.id.ll_name -> {
                // Marks the panel as editing the name, so confirming writes the text into tv_name.
                index = 1
                // Shows the mask and the input panel. Cancel hides them as INVISIBLE, and confirm
                // hides them as GONE.
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                (findViewById<View>(R.id.rl_shuru) as RelativeLayout).visibility = View.VISIBLE
                (findViewById<View>(R.id.tv_leibie) as TextView).setText("服务名称")
                (findViewById<View>(R.id.edt_content) as EditText).hint = "输入服务名称"
                (findViewById<View>(R.id.edt_content) as EditText).inputType = InputType.TYPE_CLASS_TEXT
                (findViewById<View>(R.id.edt_content) as EditText).requestFocus()
                (findViewById<View>(R.id.edt_content) as EditText).removeTextChangedListener(serviceNameWatcher)
                (findViewById<View>(R.id.edt_content) as EditText).addTextChangedListener(serviceNameWatcher)
            }
            /*预约金*/
            R.id.ll_yuyue -> {
                // The deposit and total rows only show a toast and never open the panel; in this
                // class only the name row sets index.
                Toast.makeText(this, "无法修改预约金,请删除后重新添加其他价位的服务", Toast.LENGTH_SHORT).show()
            }
            /*总价*/
            R.id.ll_zongjia -> {
                Toast.makeText(this, "无法修改订单总价,请删除后重新添加其他价位的服务", Toast.LENGTH_SHORT).show()
            }
            R.id.tv_baocun -> {
                // Save: each value is encrypted with the constant AES key and IV before it goes
                // into the form params. The id and goods_id values come from launch extras, and
                // the rest come from the current views and headStr.
                var params = HashMap<String, String>()
                var perUser: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                var token = perUser.getString(Constant.SP_USER_TOKLEN, "")
                var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                var jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                var jiami_img = AesUtils.encrypt(headStr, Constant.AES_KEY, Constant.AES_IV)
                var jiami_name = AesUtils.encrypt(tv_name!!.getText().toString(), Constant.AES_KEY, Constant.AES_IV)
                var jiami_price = AesUtils.encrypt(tv_zongjia!!.getText().toString(), Constant.AES_KEY, Constant.AES_IV)
                var jiami_yy_price = AesUtils.encrypt(tv_yuyue!!.getText().toString(), Constant.AES_KEY, Constant.AES_IV)
                var jiami_introduce = AesUtils.encrypt(edt_jieshao!!.getText().toString(), Constant.AES_KEY, Constant.AES_IV)
                var jiami_goods_id = AesUtils.encrypt(intent.getStringExtra("goods_id"), Constant.AES_KEY, Constant.AES_IV)

                // Logs the plaintext values, without the token.
                LogUtils.print("id:" + intent.getStringExtra("id"))
                LogUtils.print("img:" + headStr)
                LogUtils.print("name:" + tv_name!!.getText().toString())
                LogUtils.print("price:" + tv_zongjia!!.getText().toString())
                LogUtils.print("yuyueprice:" + tv_yuyue!!.getText().toString())
                LogUtils.print("introduce:" + edt_jieshao!!.getText().toString())

                params.put("token", jiami_token)
                params.put("shop_id", jiami_id)
                params.put("img_url", jiami_img)
                params.put("service_name", jiami_name)
                params.put("price", jiami_price)
                params.put("yy_price", jiami_yy_price)
                params.put("introduce", jiami_introduce)
                params.put("goods_id", jiami_goods_id)
                // params - "token" builds a new map without the token key for the log, and params
                // itself is left unchanged.
                LogUtils.print("params:" + (params - "token"))
                // POSTs the form and parses the reply into HttpResult. Code 1 means success, so
                // the activity returns RESULT_OK to its caller and closes.
                var request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_EDIT_SERVICE, HttpResult::class.java, null, Response.Listener<HttpResult> { t ->
                    if (t!!.code == 1) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        // Any other code shows the server's res message and keeps the screen open
                        // for another try.
                        Toast.makeText(this, t.res, Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { volleyError ->
                    System.out.print("error " + volleyError)
                    // Transport failures, such as no network or timeouts, show the generic
                    // check-network message.
                    Toast.makeText(this@EditServiceActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                // The params are attached before the request is queued, so they are part of the
                // request when the queue sends it.
                request.setParams(params)
                mQueue!!.add<HttpResult>(request)
            }
            /*取消*/
            R.id.tv_quxiao -> {
                // Cancel only hides the panel; the typed text and index stay as they were, so
                // reopening shows the old input.
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                (findViewById<View>(R.id.rl_shuru) as RelativeLayout).visibility = View.INVISIBLE
            }
            R.id.tv_queding -> {
                // Empty input is rejected and the panel stays open; whitespace-only text still
                // passes.
                if ((findViewById<View>(R.id.edt_content) as EditText).text.toString().equals("")) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show()
                    return
                }
                // With index 0, when no field was opened, no branch matches, so nothing is written
                // but the panel still closes below.
                when (index) {
                    1 ->
                        //服务名称
                        (findViewById<View>(R.id.tv_name) as TextView).text = (findViewById<View>(R.id.edt_content) as EditText).text.toString()
                    2 ->
                        //总价
                        (findViewById<View>(R.id.tv_zongjia) as TextView).text = (findViewById<View>(R.id.edt_content) as EditText).text.toString()
                    3 ->
                        //预约金
                        (findViewById<View>(R.id.tv_yuyue) as TextView).text = (findViewById<View>(R.id.edt_content) as EditText).text.toString()
                }
                (findViewById<View>(R.id.edt_content) as EditText).text = Editable.Factory.getInstance().newEditable("")
                findViewById<View>(R.id.view_mask).visibility = View.GONE
                (findViewById<View>(R.id.rl_shuru) as RelativeLayout).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
            //相册选择
                REQUEST_CAMERA_CODE -> {
                    // The picker returns its paths under "select_result"; in single mode, entry 0
                    // is the chosen picture.
                    var list = data!!.getStringArrayListExtra("select_result")//这个是选择图片的地址集合回调
                    //显示第一张图片
                    if (this != null) {
                        Glide.with(this)
                                .load(list.get(0))
                                .centerCrop()
                                .into(img_content!!)
                    }
                    val size: Int = list.size
                    System.out.print(size)
                    //上传图片
                    dialog = ProgersssDialog(this)
                    dialog!!.setMsg("正在上传图片")
                    // The task receives this activity and the picked paths and runs on the
                    // executor's single worker thread.
                    executorService!!.execute(ImageUploadTask(this, list))
                }
                REQUEST_PREVIEW_CODE -> {
                    data!!.getStringArrayListExtra("preview_result")//预览界面点确定的回调
                }
                // Request code 1 is a camera capture. A non-null current photo path means a photo
                // was taken, so it is added to the gallery and shown cropped to a circle.
                1 -> {
                    //拍照返回
                    if (captureManager!!.getCurrentPhotoPath() != null) {//拍照有返回地址，有返回地址就是拍照成功
                        captureManager!!.galleryAddPic()
                        var imagePaht = captureManager!!.getCurrentPhotoPath()
                        //显示图片
                        if (this != null) {
                            Glide.with(this)
                                    .load(imagePaht)
                                    .bitmapTransform(CropCircleTransformation(this))
                                    .into(img_content!!)
                        }
                    }
                }
            }
        }
    }

    //动态权限申请的注册方法
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        //判断是否同意权限访问进行读写操作
        if (requestCode == 0) {//读写权限码
            // Only the first grant result is checked, which is READ_EXTERNAL_STORAGE given the
            // order of the request at the permission call.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//申请权限成功
                var intent: PhotoPickerIntent = PhotoPickerIntent(this)
                intent.setSelectModel(SelectModel.SINGLE)//单选模式
                intent.setShowCarema(false)//是否显示拍照
                intent.setSelectedPaths(imagePaths)//已选中的照片地址
                startActivityForResult(intent, REQUEST_CAMERA_CODE)
            } else {
                Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_LONG).show()
            }
        }
        // The base class is still notified for every request code, including ones this method does
        // not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * The queue and executor are created before initView registers the listeners, so both exist
     * before any click or upload can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_service)
        mQueue = Volley.newRequestQueue(this)
        executorService = Executors.newFixedThreadPool(1)
        initView()
    }

    /**
     * shutdown lets an upload that is already submitted finish but accepts no new task; stop halts
     * the Volley dispatchers.
     */
    override fun onDestroy() {
        executorService?.shutdown()
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Fills the views from the launch extras img_url, name, price, yy_price and introduce, then
     * registers this activity as the click listener.
     */
    private fun initView() {
        tool = findViewById<MyToolBar>(R.id.tool) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "添加服务")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        img_content = findViewById(R.id.img_content)
        Glide.with(this)
                .load(intent.getStringExtra("img_url"))
                .centerCrop()
                .into(img_content!!)
        // Seeded from the extra, so saving without picking a new picture resends the current URL.
        headStr = intent.getStringExtra("img_url")
        tv_name = findViewById(R.id.tv_name)
        tv_name!!.setText(intent.getStringExtra("name"))
        tv_zongjia = findViewById(R.id.tv_zongjia)
        tv_zongjia!!.setText(intent.getStringExtra("price"))
        tv_yuyue = findViewById(R.id.tv_yuyue)
        tv_yuyue!!.setText(intent.getStringExtra("yy_price"))
        edt_content = findViewById(R.id.edt_content)

        edt_jieshao = findViewById(R.id.edt_jieshao)
        edt_jieshao!!.setText(intent.getStringExtra("introduce"))
        edt_jieshao!!.clearFocus()

        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_zongjia).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_yuyue).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_quxiao).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_queding).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_baocun).setOnClickListener(this)

        // Tapping the picture starts the permission check and picker flow in onClick.
        findViewById<ImageView>(R.id.img_content).setOnClickListener(this)
    }
}
