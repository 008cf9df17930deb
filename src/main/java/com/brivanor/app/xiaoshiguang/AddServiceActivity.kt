/*
 * Shows a form for adding a service to a shop, with an image, a name, a total price, a deposit and
 * a free-text introduction, then posts all of them encrypted to the server. Tapping one of the
 * three rows opens a shared input overlay whose EditText is set up again for that field; `index`
 * records which row opened it, so confirm knows which TextView to fill. A picked image is shown in
 * img_content and passed, together with this activity, to ImageUploadTask on a one-thread
 * executor. Save reads the shown values, encrypts each one and sends a Volley POST; on success it
 * returns RESULT_OK to the caller and closes.
 */
package com.brivanor.app.xiaoshiguang

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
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

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * 添加新的服务
 */
class AddServiceActivity : Base2Activity(), View.OnClickListener, ServiceImageScreen {
    /**
     * Passed to the photo picker as the already-selected paths, so the picker can show which
     * photos are selected.
     */
    private val imagePaths = ArrayList<String>()
    private var captureManager: ImageCaptureManager? = null
    /**
     * Request code used to launch the photo picker; onActivityResult matches on it to read
     * "select_result".
     */
    private val REQUEST_CAMERA_CODE = 10
    /**
     * Request code that onActivityResult matches to read "preview_result".
     */
    private val REQUEST_PREVIEW_CODE = 20

    /**
     * Sent encrypted as "img_url" when saving, and starts empty; it is declared by
     * ServiceImageScreen and overridden here.
     */
    override var headStr = ""
    /**
     * Preview of the chosen image, filled by Glide in onActivityResult and exposed through
     * ServiceImageScreen.
     */
    override var img_content: ImageView? = null
    /**
     * Created in onCreate and stopped in onDestroy; every save request is added to this queue.
     */
    private var mQueue: RequestQueue? = null
    /**
     * A fixed pool of one thread, so upload tasks run one after another in the order they were
     * submitted.
     */
    private var executorService: ExecutorService? = null
    /**
     * A new dialog is created for each picked image, before the upload task is submitted.
     */
    override var dialog: ProgersssDialog? = null
    private var tool: MyToolBar? = null
    // 需要输入的情况
    private var tv_name: TextView? = null
    private var tv_zongjia: TextView? = null
    private var tv_yuyue: TextView? = null
    private var edt_content: EditText? = null
    private var edt_jieshao: EditText? = null
    /**
     * 1 means name, 2 means total price and 3 means deposit; a row sets it when it opens the
     * overlay and confirm reads it. It is 0 until a row is tapped, and in that case confirm fills
     * no field.
     */
    private var index = 0
    /**
     * The watcher now attached to the shared edt_content. Each row removes it before adding its
     * own, so only one watcher is active; otherwise the decimal filter from a price row would keep
     * acting on the name field.
     */
    private var contentWatcher: TextWatcher? = null

    /**
     * Accepts digits with an optional point and at most two decimals: "12.34" and "12." match,
     * while "12.345" and ".5" do not, because at least one leading digit is required.
     */
    fun isOnlyPointNumber(number: String): Boolean {
        val pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$")
        val matcher = pattern.matcher(number)
        return matcher.matches()
    }


    /**
     * Handles every click registered in initView, choosing the branch by view id.
     */
    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            // On API 23 and later, the picker opens only once WRITE_EXTERNAL_STORAGE is granted;
            // otherwise three permissions are requested with code 0, and
            // onRequestPermissionsResult opens the picker if the request succeeds.
            R.id.img_content//头像
            -> if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 0)
                } else {
                    val intent = PhotoPickerIntent(this@AddServiceActivity)
                    // Single-select mode, so onActivityResult uses only list[0] for the preview.
                    intent.setSelectModel(SelectModel.SINGLE)
                    intent.setShowCarema(false) // 是否显示拍照
                    intent.setSelectedPaths(imagePaths) // 已选中的照片地址， 用于回显选中状态

                    this@AddServiceActivity.startActivityForResult(intent, REQUEST_CAMERA_CODE)
                }
            } else {
                val intent = PhotoPickerIntent(this@AddServiceActivity)
                intent.setSelectModel(SelectModel.SINGLE)
                intent.setShowCarema(false) // 是否显示拍照
                intent.setSelectedPaths(imagePaths) // 已选中的照片地址， 用于回显选中状态

                this@AddServiceActivity.startActivityForResult(intent, REQUEST_CAMERA_CODE)
            }
            R.id.ll_name//服务名称
            -> {
                // The name row uses plain text input, and its watcher does nothing; replacing the
                // old watcher is what removes any price filter.
                index = 1
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "服务名称"
                findViewById<EditText>(R.id.edt_content).hint = "输入服务名称"
                findViewById<EditText>(R.id.edt_content).inputType = InputType.TYPE_CLASS_TEXT
                findViewById<EditText>(R.id.edt_content).requestFocus()
                contentWatcher?.let { findViewById<EditText>(R.id.edt_content).removeTextChangedListener(it) }
                findViewById<EditText>(R.id.edt_content).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun afterTextChanged(p0: Editable?) {

                    }

                }.also { contentWatcher = it })
            }
            R.id.ll_zongjia//服务总价
            -> {
                index = 2
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "服务总价"
                findViewById<EditText>(R.id.edt_content).hint = "输入服务总价"
                // A numeric keypad that allows a decimal point; the watcher below limits the value
                // to two decimals.
                findViewById<EditText>(R.id.edt_content).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                findViewById<EditText>(R.id.edt_content).requestFocus()

                contentWatcher?.let { findViewById<EditText>(R.id.edt_content).removeTextChangedListener(it) }
                findViewById<EditText>(R.id.edt_content).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    // Runs after each edit once the text is longer than 2 characters. Typing "5"
                    // after "12.34" gives "12.345", which fails the pattern, so the character
                    // before the cursor, the new "5", is deleted and "12.34" remains.
                    override fun afterTextChanged(p0: Editable?) {
                        val editStart = findViewById<EditText>(R.id.edt_content).selectionStart
                        val editEnd = findViewById<EditText>(R.id.edt_content).selectionEnd
                        //使用正则判断是否为最多两位小数的数字
                        if (p0!!.toString().length > 2) {
                            if (!isOnlyPointNumber(findViewById<EditText>(R.id.edt_content).text.toString())) {
                                //删除多余输入的字（不会显示出来）
                                p0.delete(editStart - 1, editEnd)
                                // setText writes the trimmed text back and calls this watcher
                                // again; if the trimmed text now matches, that nested call changes
                                // nothing. setSelection then puts the cursor at the end.
                                findViewById<EditText>(R.id.edt_content).setText(p0)
                                findViewById<EditText>(R.id.edt_content).setSelection(p0.toString().length)
                            }
                        }
                    }

                }.also { contentWatcher = it })
            }
            R.id.ll_yuyue//预约金
            -> {
                // The deposit row sets up the input exactly as the total price row does, with the
                // same two-decimal filter.
                index = 3
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "预约金"
                findViewById<EditText>(R.id.edt_content).hint = "输入预约金"
                findViewById<EditText>(R.id.edt_content).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                findViewById<EditText>(R.id.edt_content).requestFocus()

                //设置keylisten监听
                contentWatcher?.let { findViewById<EditText>(R.id.edt_content).removeTextChangedListener(it) }
                findViewById<EditText>(R.id.edt_content).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun afterTextChanged(p0: Editable?) {
                        val editStart = findViewById<EditText>(R.id.edt_content).selectionStart
                        val editEnd = findViewById<EditText>(R.id.edt_content).selectionEnd
                        //使用正则判断是否为最多两位小数的数字
                        if (p0!!.toString().length > 2) {
                            if (!isOnlyPointNumber(findViewById<EditText>(R.id.edt_content).text.toString())) {
                                //删除多余输入的字（不会显示出来）
                                p0.delete(editStart - 1, editEnd)
                                findViewById<EditText>(R.id.edt_content).setText(p0)
                                findViewById<EditText>(R.id.edt_content).setSelection(p0.toString().length)
                            }
                        }
                    }

                }.also { contentWatcher = it })
            }
            // Cancel hides the overlay but leaves the typed text and index as they are, so
            // reopening the overlay still shows that text.
            R.id.tv_quxiao// 取消输入
            -> {
                //隐藏出现窗口
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
            }
            // An empty entry keeps the overlay open and shows a prompt; nothing is written to the
            // form.
            R.id.tv_queding//确认输入
            -> if (findViewById<EditText>(R.id.edt_content).text.toString() == "") {
                // 提示输入
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show()
            } else {
                //设置值并隐藏
                when (index) {
                    // index picks which form TextView receives the entered text.
                    1 ->
                        //服务名称
                        findViewById<TextView>(R.id.tv_name).text = findViewById<EditText>(R.id.edt_content).text.toString()
                    2 ->
                        //服务总价
                        findViewById<TextView>(R.id.tv_zongjia).text = findViewById<EditText>(R.id.edt_content).text.toString()
                    3 ->
                        //预约金
                        findViewById<TextView>(R.id.tv_yuyue).text = findViewById<EditText>(R.id.edt_content).text.toString()
                }
                // Clears the shared field so the next row starts empty, then hides the overlay
                // with GONE.
                findViewById<EditText>(R.id.edt_content).setText("")
                findViewById<View>(R.id.view_mask).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.GONE
            }

            R.id.tv_baocun//保存
            -> {
                // The keys the server expects: token, shop_id, img_url, service_name, price,
                // yy_price and introduce.
                val params = HashMap<String, String>()

                // 加密参数
                val token = getSharedPreferences(Constant.SP_USER,
                    Activity.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")
                // Each value is encrypted on its own with the same AES key and IV from Constant.
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                // The shop id comes from the "id" extra of the Intent that started this activity.
                val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                val jiami_img = AesUtils.encrypt(headStr, Constant.AES_KEY, Constant.AES_IV)
                // The name and both prices are read from the form TextViews that confirm filled,
                // not from edt_content.
                val jiami_name = AesUtils.encrypt(tv_name!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                val jiami_price = AesUtils.encrypt(tv_zongjia!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                val jiami_yy_price = AesUtils.encrypt(tv_yuyue!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                val jiami_introduce = AesUtils.encrypt(edt_jieshao!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)

                //log

                LogUtils.print("id:" + intent.getStringExtra("id"))
                LogUtils.print("img:$headStr")
                LogUtils.print("name:" + tv_name!!.text.toString())
                LogUtils.print("price:" + tv_zongjia!!.text.toString())
                LogUtils.print("yuyueprice:" + tv_yuyue!!.text.toString())
                LogUtils.print("introduce:" + edt_jieshao!!.text.toString())


                params.put("token", jiami_token)
                params.put("shop_id", jiami_id)
                params.put("img_url", jiami_img)
                params.put("service_name", jiami_name)
                params.put("price", jiami_price)
                params.put("yy_price", jiami_yy_price)
                params.put("introduce", jiami_introduce)
                LogUtils.print("params:$params")

                // POSTs to HttpAddress.ADDRESS plus the add-service method, and the reply is
                // parsed into HttpResult. A code of 1 means success and closes the screen with
                // RESULT_OK; any other code shows model.res in a toast, and a network error shows
                // the check-network string.
                val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ADD_SERVICE,
                    HttpResult::class.java, null, Response.Listener { model ->
                        if (model.code == 1) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            Toast.makeText(this@AddServiceActivity, model.res, Toast.LENGTH_SHORT).show()
                        }
                    }, Response.ErrorListener { error ->
                    System.out.print("error $error")
                    Toast.makeText(this@AddServiceActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                // Attaches the encrypted map to the request before it is queued.
                request.setParams(params)
                mQueue!!.add(request)
            }
        }
    }

    /**
     * Only results with RESULT_OK are handled; a cancelled picker leaves the current image and
     * headStr unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                // The picker returns the chosen paths under "select_result"; the first one is
                // shown center-cropped in img_content.
                val list = data!!.getStringArrayListExtra("select_result")
                if (this@AddServiceActivity != null) {
                    Glide.with(this@AddServiceActivity).load(list[0]).centerCrop().into(img_content!!)
                }
                val size = list.size
                System.out.print(size)
                // The dialog is set up before the task runs, and the task receives this activity
                // and the whole path list.
                dialog = ProgersssDialog(this@AddServiceActivity)
                dialog!!.setMsg("正在上传图片")
                executorService!!.execute(ImageUploadTask(this, list))
            } else if (requestCode == REQUEST_PREVIEW_CODE) {
                data!!.getStringArrayListExtra("preview_result")
            } else if (requestCode == 1) {
                // For request code 1, the capture manager's current photo is added to the gallery
                // and shown with a circular crop.
                if (captureManager!!.currentPhotoPath != null) {
                    captureManager!!.galleryAddPic()
                    val imagePaht = captureManager!!.currentPhotoPath
                    if (this@AddServiceActivity != null) {
                        Glide.with(this@AddServiceActivity).load(imagePaht).bitmapTransform(CropCircleTransformation(this@AddServiceActivity)).into(img_content!!)
                    }
                }
            }
        }
    }

    /**
     * Handles the request made with code 0 in onClick's image branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            0 -> {
                // Only grantResults[0], which is READ_EXTERNAL_STORAGE given the order of the
                // request array, decides whether the picker opens.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = PhotoPickerIntent(this@AddServiceActivity)
                    intent.setSelectModel(SelectModel.SINGLE)
                    intent.setShowCarema(false) // 是否显示拍照
                    intent.setSelectedPaths(imagePaths) // 已选中的照片地址， 用于回显选中状态

                    this@AddServiceActivity.startActivityForResult(intent, REQUEST_CAMERA_CODE)
                } else {
                    Toast.makeText(this@AddServiceActivity, "权限被拒绝了", Toast.LENGTH_LONG).show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The queue and executor are created before initView registers the click handlers that use
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_service)
        mQueue = Volley.newRequestQueue(this)
        executorService = Executors.newFixedThreadPool(1)
        initView()

    }

    /**
     * 初始化控件
     */
    private fun initView() {
        // Finds the form views and registers this activity as the click listener for the toolbar
        // back button, the three rows, the overlay buttons, save and the image.
        tool = findViewById<MyToolBar>(R.id.tool)
        tool!!.set(R.mipmap.back, 0, "添加服务")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        img_content = findViewById<ImageView>(R.id.img_content)
        tv_name = findViewById<TextView>(R.id.tv_name)
        tv_zongjia = findViewById<TextView>(R.id.tv_zongjia)
        tv_yuyue = findViewById<TextView>(R.id.tv_yuyue)
        edt_content = findViewById<EditText>(R.id.edt_content)
        edt_jieshao = findViewById<EditText>(R.id.edt_jieshao)
        // Clears focus so the introduction field does not start out focused.
        edt_jieshao!!.clearFocus()
        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_zongjia).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_yuyue).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quxiao).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_queding).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_baocun).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_content).setOnClickListener(this)
    }

    /**
     * Stopping the queue halts its dispatchers, and shutdown accepts no new uploads but lets a
     * running one finish.
     */
    override fun onDestroy() {
        mQueue?.stop()
        executorService?.shutdown()
        super.onDestroy()
    }

}
