/*
 * Collects a new user's profile (avatar, nickname, sex, birthday and the star sign derived from
 * it) and posts it to the server. Tapping the avatar button checks storage permission where
 * needed, opens a single-select photo picker, then uploads the chosen file on a one-thread
 * executor and keeps the server's reply in headStr. Choosing a birthday fills both the birth text
 * view and astro from two month-indexed tables. Submitting AES-encrypts every field, and the
 * executor adds the encrypted head value and queues the Volley POST, so this happens only after
 * any upload already queued on that thread.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bigkoo.pickerview.TimePickerView
import com.bumptech.glide.Glide
import com.foamtrace.photopicker.ImageCaptureManager
import com.foamtrace.photopicker.SelectModel
import com.foamtrace.photopicker.intent.PhotoPickerIntent
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import jp.wasabeef.glide.transformations.CropCircleTransformation
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Clicks on the close button, the two sex rows, the finish button and the birth text are all
 * routed to onClick here and told apart by the Int tag set on each view in initView.
 */
class WanshanActivity : Base2Activity(), View.OnClickListener {
    private var toolBar: MyToolBar? = null
    /**
     * Indexed by month minus one: element 0 is the sign for days before that month's boundary day
     * in date, and element 1 is the sign from the boundary day onward.
     */
    private val constellations = arrayOf(arrayOf<String>("摩羯座", "水瓶座"), arrayOf<String>("水瓶座", "双鱼座"), arrayOf<String>("双鱼座", "白羊座"), arrayOf<String>("白羊座", "金牛座"), arrayOf<String>("金牛座", "双子座"), arrayOf<String>("双子座", "巨蟹座"), arrayOf<String>("巨蟹座", "狮子座"), arrayOf<String>("狮子座", "处女座"), arrayOf<String>("处女座", "天秤座"), arrayOf<String>("天秤座", "天蝎座"), arrayOf<String>("天蝎座", "射手座"), arrayOf<String>("射手座", "摩羯座"))
    private var rl_nan: RelativeLayout? = null
    private var rl_nv: RelativeLayout? = null
    private var img_nan: ImageView? = null
    private var img_nv: ImageView? = null
    private var ibtn: ImageButton? = null
    private var edittext: EditText? = null
    /**
     * 1 means the male row is selected and 2 the female row; onCreate starts it at 1, matching the
     * male row being the default choice.
     */
    private var sex: Int = 0
    /**
     * Boundary day for each month, indexed by month minus one, and paired with the same index in
     * constellations.
     */
    private val date = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
    private var mQueue: RequestQueue? = null
    private var rl_parent: RelativeLayout? = null
    private var img: ImageView? = null

    private var captureManager: ImageCaptureManager? = null

    private val REQUEST_CAMERA_CODE = 10
    private val REQUEST_PREVIEW_CODE = 20
    /**
     * Passed to the picker as already-selected paths, but nothing in this class adds to it, so it
     * stays empty.
     */
    private val imagePaths = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wanshan)
        rl_parent = findViewById(R.id.rl_wanshan_parent) as RelativeLayout
        // One Volley queue per activity, stopped again in onDestroy.
        mQueue = Volley.newRequestQueue(this)
        sex = 1
        initView()
        // A pool of exactly one thread, so tasks run one at a time in the order they are
        // submitted; submit relies on this to read headStr after a pending avatar upload.
        executorService = Executors.newFixedThreadPool(1)


    }

    override fun onDestroy() {
        // Shutting down lets an upload already queued finish, but rejects new tasks, so submit
        // must not run after this.
        executorService?.shutdown()
        mQueue?.stop()
        super.onDestroy()
    }

    private var executorService: ExecutorService? = null
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        // Request code 0 is the one used by the avatar click handler when it asks for storage and
        // camera permissions.
        when (requestCode) {
            0 ->

                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_LONG).show()
                } else {
                    // Same picker setup as in the click handler: single selection, no camera tile,
                    // result delivered to onActivityResult under REQUEST_CAMERA_CODE.
                    val photoPickerIntent = PhotoPickerIntent(this)

                    photoPickerIntent.setSelectModel(SelectModel.SINGLE)
                    photoPickerIntent.setShowCarema(false) // 是否显示拍照
                    photoPickerIntent.setSelectedPaths(imagePaths) // 已选中的照片地址， 用于回显选中状态
                    startActivityForResult(photoPickerIntent, REQUEST_CAMERA_CODE)

                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initView() {
        toolBar = findViewById(R.id.tool_wanshan) as MyToolBar?
        toolBar!!.set(R.mipmap.close, 0, "完善个人资料")
        val ib = toolBar!!.findViewById(R.id.tool_ibtn_left) as ImageButton
        ib.tag = 5001
        ib.setOnClickListener(this)
        ibtn=findViewById(R.id.ibtn_wanshan) as ImageButton
        ibtn!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Below API 23 permissions are granted at install time, so the picker opens at
                // once.
                if (Build.VERSION.SDK_INT < 23) {
                    val photoPickerIntent = PhotoPickerIntent(this@WanshanActivity)

                    photoPickerIntent.setSelectModel(SelectModel.SINGLE)
                    photoPickerIntent.setShowCarema(false) // 是否显示拍照
                    photoPickerIntent.setSelectedPaths(imagePaths) // 已选中的照片地址， 用于回显选中状态
                    startActivityForResult(photoPickerIntent, REQUEST_CAMERA_CODE)

                } else {
                    // 检查是否有某个权限
                    val checkCallPhonePermission = ContextCompat.checkSelfPermission(applicationContext, "android.permission.WRITE_EXTERNAL_STORAGE")
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this@WanshanActivity, arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"), 0)
                        return
                    } else {
                        // 开启相册
                        val photoPickerIntent = PhotoPickerIntent(this@WanshanActivity)

                        photoPickerIntent.setSelectModel(SelectModel.SINGLE)
                        photoPickerIntent.setShowCarema(false) // 是否显示拍照
                        photoPickerIntent.setSelectedPaths(imagePaths) // 已选中的照片地址， 用于回显选中状态
                        startActivityForResult(photoPickerIntent, REQUEST_CAMERA_CODE)

                    }
                }
            }

        })
        if (this != null)
            // Shows a circular default avatar until the user picks a photo.
            Glide.with(this)
                    .load(R.mipmap.thumb_default)
                    .bitmapTransform(CropCircleTransformation(this))
                    .into(ibtn)
        edittext = findViewById(R.id.edt_wanshan_nicheng) as EditText
        img = findViewById(R.id.img_wanshan_add) as ImageView
        rl_nan = findViewById(R.id.rl_wanshan_xingbie_nan) as RelativeLayout
        rl_nv = findViewById(R.id.rl_wanshan_xingbie_nv) as RelativeLayout
        img_nan = rl_nan!!.findViewById(R.id.img_wanshan_nan) as ImageView
        img_nv = rl_nv!!.findViewById(R.id.img_wanshan_nv) as ImageView
        // Tags 501, 502, 503 and 555 select the branches of onClick; changing a tag here means
        // changing the matching case there.
        rl_nan!!.tag = 501
        rl_nan!!.setOnClickListener(this)
        rl_nv!!.tag = 502
        rl_nv!!.setOnClickListener(this)
        (findViewById(R.id.btn_wanshan_wancheng) as Button).tag = 503
        (findViewById(R.id.btn_wanshan_wancheng) as Button).setOnClickListener(this)
        (findViewById(R.id.tv_birth) as TextView).tag = 555
        (findViewById(R.id.tv_birth) as TextView).setOnClickListener(this)
    }

    /**
     * Holds the upload response string, which is encrypted and sent as the head parameter; it
     * stays empty until an upload succeeds.
     */
    private var headStr = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                // The picker returns the chosen paths under select_result; with single selection
                // the list has one entry, and index 0 becomes the new avatar preview.
                val list = data!!.getStringArrayListExtra("select_result")

                if (this != null) {
                    Glide.with(this).load(list!![0])
                            .bitmapTransform(CropCircleTransformation(this))
                            .into(ibtn)
                }
                val size = list.size

                System.out.print(size)

                // File I/O and the network upload run off the main thread; only the error toast is
                // posted back with runOnUiThread.
                executorService!!.execute(object : Runnable {
                    override fun run() {


                        val files = arrayOfNulls<FormFile>(list.size)


                        System.out.print("组装 start")
                        for (k in list.indices) {
                            val file = File(list[k])
                            System.out.print(file.exists())

                            // Each picked path is used as both the form field name and the file
                            // name, with a generic image MIME type.
                            val f = FormFile(list[k], file, list[k], "image/*")
                            files[k] = f
                        }

                        try {
                            // Posts the files with no extra form fields; if this throws, headStr
                            // keeps its previous value and the user is told to check the network.
                            headStr = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_HEAD_IMG, HashMap<String, String>(), files)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            runOnUiThread {
                                Toast.makeText(this@WanshanActivity, this@WanshanActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                })


            } else if (requestCode == REQUEST_PREVIEW_CODE) {
                data!!.getStringArrayListExtra("preview_result")
            } else if (requestCode == 1) {
                if (captureManager!!.getCurrentPhotoPath() != null) {
                    captureManager!!.galleryAddPic()
                    val paht = captureManager!!.getCurrentPhotoPath()
                    if (this != null) {
                        Glide.with(this).load(paht)
                                .bitmapTransform(CropCircleTransformation(this))
                                .into(ibtn)
                    }
                }
            }
        }
    }

    /**
     * Formats as yyyy-MM-dd, so splitting on the hyphen gives year, month (01 to 12) and day,
     * which the birthday branch of onClick parses as numbers.
     */
    fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Star sign text sent with the profile; it stays empty unless a birthday has been chosen in
     * the picker.
     */
    private var astro = ""
    @SuppressLint("WrongViewCast")
    override fun onClick(v: View) {
        when (v.tag as Int) {
            501 -> {
                // The selected row gets the option image and the other row gets option2, so
                // exactly one of the two shows as checked.
                img_nan!!.setImageResource(R.mipmap.option)
                img_nv!!.setImageResource(R.mipmap.option2)
                sex = 1
            }
            502 -> {
                img_nan!!.setImageResource(R.mipmap.option2)
                img_nv!!.setImageResource(R.mipmap.option)
                sex = 2
            }
            503 -> {//完成提交
                val params = HashMap<String, String?>()

                // The login token saved in private shared preferences; it falls back to an empty
                // string when it has never been stored.
                var sp = getSharedPreferences(Constant.SP_USER, Activity.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")

                // Every value goes through the same AES key and IV before it is put in the form,
                // including sex as its decimal string.
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                val jiami_name = AesUtils.encrypt(edittext!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                val jiami_sex = AesUtils.encrypt(sex.toString() + "", Constant.AES_KEY, Constant.AES_IV)
                val jiami_birth = AesUtils.encrypt((findViewById(R.id.tv_birth) as TextView).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                val jiami_astro = AesUtils.encrypt(astro, Constant.AES_KEY, Constant.AES_IV)
                params["token"] = jiami_token
                params["name"] = jiami_name
                params["sex"] = jiami_sex
                params["birthday"] = jiami_birth
                params["astro"] = jiami_astro


                val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_REG_USER_INFO, HttpResult::class.java,
                        null, object : Response.Listener<HttpResult> {
                    override fun onResponse(response: HttpResult) {


                        // Code 1 means success: the main activity held by the activity manager is
                        // told to switch to its main content and this screen closes; otherwise the
                        // server's res message is shown.
                        if (response.code == 1) {
                            val ma = NiuActivityManager.getInstance()
                            ma.getMain().setMain()
                            finish()
                        } else {

                            Toast.makeText(this@WanshanActivity, response.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        System.out.print("error " + volleyError)
                        Toast.makeText(this@WanshanActivity, this@WanshanActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()

                    }
                })
                // Runs on the single executor thread, so when an avatar upload is still queued or
                // running, this waits for it, then encrypts the current headStr, sets the params
                // and queues the request.
                executorService!!.execute {
                    params["head"] = AesUtils.encrypt(headStr, Constant.AES_KEY, Constant.AES_IV)
                    request.setParams(params)
                    mQueue!!.add(request)
                }
            }
            555 -> {
                val pvTime = TimePickerView.Builder(this,
                        TimePickerView.OnTimeSelectListener { date, v ->
                            val ddata = getTime(date!!).split("-".toRegex()).toTypedArray()
                            // 月份对应的星座分界日
                            val dates = this@WanshanActivity.date[Integer.parseInt(ddata[1]) - 1]
                            val constel = constellations[Integer.parseInt(ddata[1]) - 1]

                            if (Integer.parseInt(ddata[2]) >= dates) {
                                astro = constel[1]
                            } else {
                                astro = constel[0]
                            }
                            (findViewById(R.id.tv_birth) as TextView).text = getTime(date)
                        })
                        .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setContentSize(20)
                        .setTitleSize(20)
                        .setOutSideCancelable(true)
                        .isCyclic(true)
                        .setTextColorCenter(Color.BLACK)
                        .setTitleColor(Color.BLACK)
                        .setSubmitColor(Color.BLUE)
                        .setCancelColor(Color.BLUE)
                        .isCenterLabel(false)
                        .build()
                // The picker opens on today's date, and the wheels wrap around because isCyclic is
                // true.
                pvTime.setDate(Calendar.getInstance())
                pvTime.show()
            }
            // Tag of the toolbar's left close button.
            5001 -> finish()
        }
    }
}
