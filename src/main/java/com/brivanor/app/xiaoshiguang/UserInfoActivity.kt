/*
 * Shows and edits the signed-in user's profile. onCreate builds the sex options, the Volley queue,
 * the city picker and a one-thread executor, wires clicks in initView, then calls request(), which
 * posts the encrypted token and fills the views and fields from the server's UserMyInfoResult.
 * Clicks open overlays (a mask plus an input panel, a QR panel, or a full-size head image) or
 * wheel pickers; each confirmed change first writes the new value into a view or field and then
 * calls update with a type code. update encrypts and posts every current profile value and, on
 * success, refreshes RongIM's cached user info. A new head image goes from the photo picker to
 * onActivityResult, is compressed and uploaded on the executor, and the result goes to headStr and
 * then update(1).
 */
package com.brivanor.app.xiaoshiguang

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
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
import com.bigkoo.pickerview.OptionsPickerView
import com.bumptech.glide.Glide
import com.foamtrace.photopicker.ImageCaptureManager
import com.foamtrace.photopicker.SelectModel
import com.foamtrace.photopicker.intent.PhotoPickerIntent
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.lljjcoder.style.citypickerview.CityPickerView
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.UserMyInfoResult
import com.brivanor.app.xiaoshiguang.photoview.PhotoView
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import jp.wasabeef.glide.transformations.CropCircleTransformation

import com.guoxiaoxing.phoenix.compress.picture.internal.PictureCompressor
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import android.graphics.Bitmap
import android.os.AsyncTask

/**
 * Acts as the single click listener for the views registered in initView; view_mask and
 * rl_img_head are registered but have no branch in onClick, so a click on them is consumed and
 * does nothing.
 */
class UserInfoActivity : Base2Activity(), View.OnClickListener {


    /**
     * 图片拍摄路径管理

     */
    private lateinit var captureManager: ImageCaptureManager
    /**
     * 已添加的图片路径集合

     */
    private val imagePaths = ArrayList<String>()
    /**
     * 相机拍照标记

     */
    private val REQUEST_CAMERA_CODE = 10
    /**
     * onActivityResult handles results for this code by reading the "preview_result" extra.
     */
    private val REQUEST_PREVIEW_CODE = 20

    /**
     * A new dialog is created for each upload in onActivityResult, and both the failure path and
     * the success path dismiss it.
     */
    private var dialog: ProgersssDialog? = null
    /**
     * Large PhotoView inside the rl_img_head overlay (R.id.img_head_xiugai), bound in initView; it
     * receives gao_head from request() and any newly picked image.
     */
    private var img_photo: PhotoView? = null

    /**
     * Set by the ll_name and ll_qianming clicks and read by tv_submit: 1 leads to update(2), and
     * any other value, including the initial -1, leads to update(4).
     */
    private var index = -1  //修改的类别 1=昵称  2=签名

    /**
     * Both are bound in initView; onClick sets the label and hint through fresh findViewById calls
     * but reads the typed text through edt_content.
     */
    private lateinit var tv_leibie: TextView
    private lateinit var edt_content: EditText


    /**
     * Shared by request() and update(). onCreate creates it before request() runs, and it must
     * exist before either method is called.
     */
    private lateinit var mQueue: RequestQueue

    /**
     * Initialised in onCreate and reconfigured on each ll_diqu click, using the current province,
     * city and district as the wheel's starting selection.
     */
    private val mCityPickerView = CityPickerView()

    //省份
    private var province = "广东省"
    //城市
    private var city = "深圳市"
    //地区
    private var district = "龙岗区"

    /**
     * These six values are filled only by request() and are only passed as extras to
     * GengDuoActivity; update never sends them.
     */
    private var birth = ""
    private var xingzuo = ""
    private var zhiye = ""
    private var dengji = ""

    private var zhuce = ""
    private var shuoming = ""
    /**
     * Holds the string returned by the head upload. It is sent as "head" in every update call,
     * whatever the type, and is also the portrait Uri given to RongIM. It stays empty until an
     * upload succeeds.
     */
    var headStr = ""
    /**
     * Starts at 1 and changes only through the sex picker (list position + 1). request() sets the
     * tv_sex text but leaves this field alone.
     */
    private var sex = 1
    /**
     * Filled in onCreate with two labels; a picker position p maps to sex = p + 1.
     */
    private lateinit var options1Items: ArrayList<String>

    private lateinit var tool: MyToolBar
    /**
     * A pool of one thread, so uploads run one at a time in the order they are started; onDestroy
     * shuts it down.
     */
    private lateinit var executorService: ExecutorService


    /**
     * Routes each click by view id. Overlay branches pair view_mask with a panel that is made
     * VISIBLE and later hidden again with INVISIBLE; the head overlay is closed with GONE instead.
     */
    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            // Opens the full-size head overlay; img_datu_back hides it again.
            R.id.ll_head ->
                findViewById<LinearLayout>(R.id.rl_img_head).visibility = View.VISIBLE
            R.id.ll_erweima -> {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_erweima).visibility = View.VISIBLE
            }
            // The name and signature branches share one input panel and change only the label, the
            // hint and index; tv_submit and tv_cancel close the panel.
            R.id.ll_name -> {
                index = 1
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "昵称"
                findViewById<EditText>(R.id.edt_content).hint = "请输入您的昵称"
            }
            R.id.ll_qianming -> {
                index = 2
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "个性签名"
                findViewById<EditText>(R.id.edt_content).hint = "请输入您的个性签名"
            }
            R.id.ll_diqu -> {
                // Starts the wheels at the current fields, which hold the server's values once
                // request() has answered.
                val cityConfig = CityConfig.Builder()
                        .title("选择城市")
                        .provinceCyclic(false)
                        .cityCyclic(false)
                        .districtCyclic(false)
                        .province(province)
                        .city(city)
                        .district(district)
                        .build()
                mCityPickerView.setConfig(cityConfig)
                // A new listener replaces the old one on each click. Null parts are skipped, so
                // that part of the label is left out and its field keeps its old value; for
                // example, province 广东省, city 深圳市 and district null give "广东省深圳市" while district
                // is unchanged.
                mCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
                    override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {

                        val tip = StringBuilder()

                        if (province != null) {
                            tip.append(province.name)
                            this@UserInfoActivity.province = province.name
                        }

                        if (city != null) {
                            tip.append(city.name)
                            this@UserInfoActivity.city = city.name
                        }

                        if (district != null) {
                            tip.append(district.name)
                            this@UserInfoActivity.district = district.name
                        }

                        findViewById<TextView>(R.id.tv_diqu).text = tip.toString()

                        // Runs after the fields are assigned, because update reads province, city
                        // and district from them.
                        update(5)

                    }

                    // Cancelling only shows a toast; the fields and tv_diqu stay as they were.
                    override fun onCancel() {
                        // 可以不写
                        ToastUtils.showLongToast(this@UserInfoActivity, "已取消")
                    }
                })
                mCityPickerView.showCityPicker()
            }
            R.id.ll_sex -> {
                // Example: choosing position 1 shows options1Items[1] in tv_sex, sets sex to 2 and
                // sends update(3).
                val pvOptions1 = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                    val result = options1Items[options1]
                    findViewById<TextView>(R.id.tv_sex).text = result
                    sex = options1 + 1
                    update(3)
                }).setSubCalSize(20).setSubmitColor(Color.BLUE).setCancelColor(Color.BLUE).setTextColorCenter(Color.BLACK).build<String>()
                pvOptions1.setPicker(options1Items)
                pvOptions1.show()
            }
            // Passes the six fields collected by request(); before that response arrives they are
            // all empty strings.
            R.id.ll_gengduo -> {
                val intent1 = Intent(this@UserInfoActivity, GengDuoActivity::class.java)
                intent1.putExtra("birth", birth)
                intent1.putExtra("xingzuo", xingzuo)
                intent1.putExtra("job", zhiye)
                intent1.putExtra("level", dengji)
                intent1.putExtra("zhuce", zhuce)
                intent1.putExtra("shuoming", shuoming)
                startActivity(intent1)
            }
            R.id.img_datu_back -> {
                findViewById<LinearLayout>(R.id.rl_img_head).visibility = View.GONE
            }
            R.id.img_close -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_erweima).visibility = View.INVISIBLE
            }

            R.id.tv_cancel -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
            }
            // The emptiness check compares against "" only, so text made of spaces passes.
            R.id.tv_submit -> {
                if (index == 1) {
                    if (edt_content.text.toString() == "") {
                        Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // update reads the name from tv_name rather than from a field, so the view
                    // must hold the new text before update(2) runs.
                    findViewById<TextView>(R.id.tv_name).text = edt_content.text.toString()
                    // Clears the shared input so the next open of the panel starts empty.
                    edt_content.setText("")

                    update(2)

                    findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
                } else {
                    if (edt_content.text.toString() == "") {
                        Toast.makeText(this, "请输入签名", Toast.LENGTH_SHORT).show()
                        return
                    }
                    findViewById<TextView>(R.id.tv_qianming).text = edt_content.text.toString()
                    edt_content.setText("")

                    update(4)

                    findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
                }
            }
            // On API 23 and above only WRITE_EXTERNAL_STORAGE is checked. If it is missing, three
            // permissions are requested with code 0, and onRequestPermissionsResult opens the
            // picker instead. The picker opens in single-select mode without a camera entry, with
            // imagePaths passed as the preselected paths.
            R.id.tv_xiugai ->//上传头像

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            ) {
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                                0)
                    } else {
                        val intent = PhotoPickerIntent(this)
                        intent.setSelectModel(SelectModel.SINGLE)
                        intent.setShowCarema(false)
                        intent.setSelectedPaths(imagePaths)
                        startActivityForResult(intent, REQUEST_CAMERA_CODE)
                    }
                } else {
                    val intent = PhotoPickerIntent(this)
                    intent.setSelectModel(SelectModel.SINGLE)
                    intent.setShowCarema(false)
                    intent.setSelectedPaths(imagePaths)
                    startActivityForResult(intent, REQUEST_CAMERA_CODE)
                }
        }
    }


    /**
     * Results other than RESULT_OK are ignored. For a picked head image, the picture is shown at
     * once and then compressed and uploaded off the UI thread; update(1) is sent only if the
     * upload did not throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                // Uses list[0], so the picker must return at least one path.
                val list = data!!.getStringArrayListExtra("select_result")
                if (this != null) {
                    // Shows the picked image in the head row (centre-cropped) and in the large
                    // PhotoView before uploading; the failure path puts the placeholder back in
                    // the row.
                    Glide.with(this)
                            .load(list[0])
                            .centerCrop()
                            .into(findViewById<View>(R.id.img_photo) as ImageView)
                    Glide.with(this)
                            .load(list[0])
                            .into(img_photo)
                }

                val count = list.size
                print(count)
                dialog = ProgersssDialog(this@UserInfoActivity)
                dialog!!.setMsg("正在上传图片")
                // Runs on the single executor thread. Each path is compressed into cacheDir and
                // wrapped in a FormFile; if a file fails to compress, its slot in formFiles stays
                // null.
                executorService.execute {
                    val formFiles = arrayOfNulls<FormFile>(list.size)
                    print("组装 start")
                    for (i in list.indices) {
                        val file = File(list[i])
                        val compressFile = PictureCompressor.with(this@UserInfoActivity).savePath(cacheDir.absolutePath).load(file).get()
                        if (compressFile != null) {
                            LogUtils.print("size:" + compressFile.length())
                            val formFile = FormFile(list[i], compressFile, list[i], "image/*")
                            formFiles[i] = formFile
                        }
                    }
                    try {
                        val mapParams = HashMap<String, String>()
                        // The upload's return value becomes headStr. Any exception goes to the
                        // catch block, which dismisses the dialog, shows a toast, resets the row
                        // image and clears headStr on the UI thread, then returns before
                        // update(1).
                        val SUCCESS = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_HEAD_IMG, mapParams, formFiles)
                        headStr = SUCCESS

                    } catch (e: Exception) {
                        runOnUiThread {
                            dialog!!.dismiss()
                            Toast.makeText(this@UserInfoActivity, "图片上传失败,请重试或更换图片",
                                    Toast.LENGTH_SHORT).show()
                            if (this@UserInfoActivity != null) {
                                Glide.with(this@UserInfoActivity)
                                        .load(R.mipmap.publish_photo2)
                                        .into(findViewById<View>(R.id.img_photo) as ImageView)
                                headStr = ""
                            }
                        }
                        e.printStackTrace()
                        return@execute
                    }

                    // Reached only when the upload returned normally, so update(1) sends the new
                    // headStr as "head".
                    update(1)
                    dialog!!.dismiss()
                }

            }
            //预览

            else if (requestCode == REQUEST_PREVIEW_CODE) {
                data!!.getStringArrayListExtra("preview_result")
            } else if (requestCode == 1) {
                if (captureManager.getCurrentPhotoPath() != null) {
                    captureManager.galleryAddPic()
                    val paht = captureManager.getCurrentPhotoPath()
                    if (this != null) {
                        Glide.with(this)
                                .load(paht)
                                .bitmapTransform(CropCircleTransformation(this))
                                .into(findViewById<View>(R.id.img_photo) as ImageView)
                        Glide.with(this)
                                .load(paht)
                                .into(img_photo)
                    }
                }
            }
        }
    }


    /**
     * Handles only code 0 from tv_xiugai. Only grantResults[0] is checked, which corresponds to
     * READ_EXTERNAL_STORAGE in the array requested there.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            0 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //进入到这里代表权限被授予了
                    val intent = PhotoPickerIntent(this)
                    intent.setSelectModel(SelectModel.SINGLE)
                    intent.setShowCarema(false)
                    intent.setSelectedPaths(imagePaths)
                    startActivityForResult(intent, REQUEST_CAMERA_CODE)
                } else {
                    Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_LONG).show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * Order matters: the options, queue, city picker and executor are created before initView and
     * request(), because request() uses mQueue at once and the click handlers use the rest.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        options1Items = ArrayList()
        options1Items.add("男")
        options1Items.add("女")

        mQueue = Volley.newRequestQueue(this)

        mCityPickerView.init(this)

        executorService = Executors.newFixedThreadPool(1)

        initView()

        request()


    }

    /**
     * Posts the encrypted token to METHOD_USER_MY_INFO. Code 1 fills the views and fields, any
     * other code shows o.res, and a network error shows the qingjianchawangluo string.
     */
    @SuppressLint("WrongViewCast")
    private fun request() {

        val params = HashMap<String, String>()

        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // A missing token falls back to "" and is encrypted and sent anyway.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)


        params["token"] = jiami_token


        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS+HttpAddress.METHOD_USER_MY_INFO, UserMyInfoResult::class.java,
                null,  Response.Listener { o ->
            if (o.code == 1) {

                // Only the Glide loads are guarded, because Glide rejects a load started for a
                // destroyed Activity; the text updates below run either way.
                if (!isDestroyed) {
                    // Loads head circle-cropped into the row and into the QR popup, and loads
                    // gao_head uncropped into the large PhotoView.
                    Glide.with(this)
                            .load(o.list.head)
                            .bitmapTransform(CropCircleTransformation(this))
                            .into(findViewById<View>(R.id.img_photo) as ImageView)

                    Glide.with(this)
                            .load(o.list.head)
                            .bitmapTransform(CropCircleTransformation(this))
                            .into(findViewById<View>(R.id.img_pop_head) as ImageView)

                    Glide.with(this)
                            .load(o.list.gao_head)
                            .into(img_photo)
                }

                run { findViewById<TextView>(R.id.tv_pop_name).text = o.list.name }

                run {
                    // The age comes from the "age" extra of the intent that opened this screen,
                    // not from the server.
                    val iAge = intent.getStringExtra("age")
                    findViewById<TextView>(R.id.tv_pop_age).text = iAge
                }

                // A sex of 1 selects the man label; any other value selects the girl label. tv_sex
                // below follows the same rule.
                if (o.list.sex == 1)
                    findViewById<TextView>(R.id.tv_pop_age).setBackgroundResource(R.mipmap.label_man)
                else
                    findViewById<TextView>(R.id.tv_pop_age).setBackgroundResource(R.mipmap.label_girl)

                run { findViewById<TextView>(R.id.tv_sign).text = o.list.signature }

                // Storing the server values lets the city picker open at them and lets later
                // update calls send them back unchanged.
                province = o.list.province
                city = o.list.city
                district = o.list.area
                birth = o.list.birthday
                xingzuo = o.list.astro
                zhiye = o.list.job
                dengji = o.list.level
                zhuce = o.list.create_time
                shuoming = o.list.explain

                // Joins the three parts with no separator, the same way onSelected builds the
                // label.
                run { findViewById<TextView>(R.id.tv_diqu).text = o.list.province + o.list.city + o.list.area }
                run { findViewById<TextView>(R.id.tv_name).text = o.list.name }
                run { findViewById<TextView>(R.id.tv_id).text = o.list.id }
                run { findViewById<TextView>(R.id.tv_qianming).text = o.list.signature }

                if (o.list.sex == 1)
                    findViewById<TextView>(R.id.tv_sex).text = "男"
                else
                    findViewById<TextView>(R.id.tv_sex).text = "女"

                // Encodes "xsg/" + id into a 150 dp QR bitmap on a background thread;
                // onPostExecute shows it in the popup only when the bitmap is not null.
                object : AsyncTask<Void, Void, Bitmap>() {

                    override fun doInBackground(vararg params: Void): Bitmap {
                        val bitmap = QRCodeEncoder.syncEncodeQRCode("xsg/" + o.list.id, BGAQRCodeUtil.dp2px(this@UserInfoActivity, 150f))
                        return bitmap
                    }

                    override fun onPostExecute(bitmap: Bitmap?) {
                        if (bitmap != null) {
                            findViewById<ImageView>(R.id.img_pop_erweima).setImageBitmap(bitmap)
                        }
                    }
                }.execute()


            } else {

                Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show()
            }


        }, Response.ErrorListener { volleyError ->
    print("error " + volleyError)
    Toast.makeText(this@UserInfoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
} )

        request.setParams(params)
        mQueue.add(request)

    }


    /**
     * shutdown lets an upload already started finish but accepts no new tasks.
     */
    override fun onDestroy() {
        executorService.shutdown()
        super.onDestroy()
    }

    /**
     * Converts dp to pixels, rounding half up; for example, 150 dp at density 2.0 gives 150 × 2.0
     * + 0.5 = 300.5, which truncates to 300.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Binds the toolbar, the PhotoView and the two input views, and registers this activity as the
     * click listener. FIT_CENTER shows the whole image in the large view.
     */
    private fun initView() {
        tool = findViewById(R.id.tool_userinfo)
        tool.set(R.mipmap.back, 0, "个人信息")
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)





        img_photo = findViewById(R.id.img_head_xiugai)
        img_photo!!.scaleType = ImageView.ScaleType.FIT_CENTER
        findViewById<LinearLayout>(R.id.ll_gengduo).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_close).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_erweima).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.rl_img_head).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_datu_back).setOnClickListener(this)
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_diqu).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_head).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_sex).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_qianming).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_xiugai).setOnClickListener(this)


        tv_leibie = findViewById(R.id.tv_leibie)
        edt_content = findViewById(R.id.edt_content)

    }

    /**
     * Every field is encrypted and sent whatever the type, so values that are not being changed go
     * up with their current contents. Name and signature come from tv_name and tv_qianming, and
     * the other values come from fields.
     */
    @SuppressLint("WrongViewCast")
    fun update(type: Int) {

        val params = HashMap<String, String>()

        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        //1=修改头像  2=名字  3=性别  4=签名  5=地区
        val jiami_type = AesUtils.encrypt(type.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_head =  AesUtils.encrypt(headStr, Constant.AES_KEY, Constant.AES_IV)
        val jiami_name = AesUtils.encrypt(findViewById<TextView>(R.id.tv_name).text.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_sex = AesUtils.encrypt(sex.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_signature = AesUtils.encrypt(findViewById<TextView>(R.id.tv_qianming).text.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_province = AesUtils.encrypt(province, Constant.AES_KEY, Constant.AES_IV)
        val jiami_city = AesUtils.encrypt(city, Constant.AES_KEY, Constant.AES_IV)
        val jiami_area = AesUtils.encrypt(district, Constant.AES_KEY, Constant.AES_IV)

        params["token"] = jiami_token
        params["type"] = jiami_type
        params["head"] = jiami_head
        params["name"] = jiami_name
        params["sex"] = jiami_sex
        params["signature"] = jiami_signature
        params["province"] = jiami_province
        params["city"] = jiami_city
        params["area"] = jiami_area

        // On code 1, refreshes RongIM's cache for the current user id with the name from tv_name
        // and headStr as the portrait Uri; otherwise shows the server's res message.
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_UPDATE_INFO_DAN, HttpResult::class.java,
                null, Response.Listener { o ->
                                if(o.code==1){
                                    RongIM.getInstance().refreshUserInfoCache(UserInfo(RongIM.getInstance().currentUserId, findViewById<TextView>(R.id.tv_name).text.toString(), Uri.parse(headStr?:"")))
                                }else{
                                    Toast.makeText(this,o.res, Toast.LENGTH_SHORT).show()
                                }
        }, Response.ErrorListener { volleyError ->
            print("error " + volleyError)
            // A network failure shows only a toast; the views keep the edited values even though
            // the server never received them.
            Toast.makeText(this@UserInfoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })

        request.setParams(params)
        mQueue.add(request)
    }


}
