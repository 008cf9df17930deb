/*
 * Screen for editing one group's settings, identified by the "id" extra. On creation it fetches
 * the group's details through Volley and fills the views and fields. Each edit is made either in
 * child screens opened for a result (location, category, notice, avatar) or in an in-page input
 * overlay (name). The edit then calls update with a number naming what changed. update posts every
 * current field each time, so a view's text must be set before update reads it. Avatar uploads run
 * on a one-thread executor, and update(4) is called only after the upload has returned.
 */
package com.brivanor.app.xiaoshiguang

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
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
import com.brivanor.app.xiaoshiguang.htttp.result.GroupManageResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog

import java.io.File
import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * One listener handles every registered click, dispatching on the view id; fields below keep the
 * last loaded or edited group state that update sends back.
 */
class QunManageActivity : Base2Activity(), View.OnClickListener {


    private var tool: MyToolBar? = null
    /**
     * Set only from request(): true when the server's my_type is 1. It gates the ll_update and
     * ll_trans actions.
     */
    private var is_zhu: Boolean = false
    /**
     * Filled from the group info's max and forwarded as the "people" extra to the admin and update
     * screens.
     */
    private var people: Int = 0
    /**
     * Category id sent as classify_id. It is set only from the category picker's result, so until
     * one is chosen it keeps its initial value.
     */
    private var group_type = ""
    private var group_name = ""
    private var name = ""
    private var head = ""
    /**
     * Changes only when an avatar upload returns; every update call sends it as "logo", whatever
     * the change type.
     */
    var headStr = ""
    /**
     * lat and lng come from request() and are replaced by the location picker's result before
     * update(2).
     */
    private var lat = ""
    private var lng = ""
    /**
     * v is force-unwrapped, so a null view throws. Result codes 401, 402, 403 and
     * REQUEST_CAMERA_CODE are matched in onActivityResult to pick the update type.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            R.id.ll_guanliyuan -> {
                val intent = Intent(this, QunguanliyuanActivity::class.java)
                intent.putExtra("id", getIntent().getStringExtra("id"))
                intent.putExtra("people", people)
                startActivity(intent)
            }
            // Passes the main activity's lat and lng as Serializable extras; the picked place
            // comes back under request code 401.
            R.id.ll_loacation -> {//所在位置
                val intent = Intent(this, FujinActivity::class.java)
                intent.putExtra("lat", NiuActivityManager.getInstance().main.lat as Serializable)
                intent.putExtra("lng", NiuActivityManager.getInstance().main.lng as Serializable)
                startActivityForResult(intent, 401)
            }

            // Name editing reuses the shared input overlay. The mask and rl_shuru stay visible
            // until cancel, or until update gets a response with code 1.
            R.id.ll_name -> {//修改群名称
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "名字"
                findViewById<EditText>(R.id.edt_content).hint = "请输入群名字"
            }
            R.id.tv_shuru_cancel -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
            }
            // An empty entry shows a toast and returns, leaving the overlay open. Otherwise
            // tv_name is set first because update(5) reads the name from that view.
            R.id.tv_shuru_ok -> {
                if (findViewById<EditText>(R.id.edt_content).text.toString() == "") {
                    Toast.makeText(this, "请输入群名字", Toast.LENGTH_SHORT).show()
                    return
                }
                findViewById<TextView>(R.id.tv_name).text = findViewById<EditText>(R.id.edt_content).text.toString()
                update(5)

            }
            // The empty branch still matters: the registered listener makes the mask clickable, so
            // taps on it are consumed instead of reaching views underneath.
            R.id.view_mask -> {
            }

            R.id.ll_classify -> {
                val intent = Intent(this, XuanzeFenleiActivity::class.java)

                startActivityForResult(intent, 402)

            }
            R.id.ll_intro -> {
                val intent = Intent(this, BianjiGonggaoActivity::class.java)
                intent.putExtra("intro", findViewById<TextView>(R.id.tv_intro).text.toString())

                startActivityForResult(intent, 403)
            }
            // Opens the edit screen with the name and head loaded by request(), not the values
            // shown in the views.
            R.id.ll_update -> {
                if (is_zhu) {
                    val intent = Intent(this, UpdateGroupActivity::class.java)
                    intent.putExtra("head", head)
                    intent.putExtra("name", name)
                    intent.putExtra("people", people)
                    intent.putExtra("id", getIntent().getStringExtra("id"))
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "只能群主修改", Toast.LENGTH_SHORT).show()
                }

            }
            R.id.ll_trans -> {
                if (is_zhu) {
                    val intent = Intent(this, TransFriendActivity::class.java)
                    intent.putExtra("id", getIntent().getStringExtra("id"))
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "只能群主修改", Toast.LENGTH_SHORT).show()
                }

            }
            //更换头像
            R.id.ll_head -> {
                // Runtime permissions apply from API 23. Below that the picker opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    // 申请多个权限。
                    val mPermissionList = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    val CHECK_WRITEEX_AND_REST_COD = 0
                    // Only WRITE_EXTERNAL_STORAGE is checked, but all three permissions are
                    // requested when it is missing.
                    var mPermissionsCheckResult = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (mPermissionsCheckResult != PackageManager.PERMISSION_GRANTED) {
                        // Returning here means this tap never opens the picker; only a later tap
                        // that finds the permission granted reaches it.
                        ActivityCompat.requestPermissions(this, mPermissionList, CHECK_WRITEEX_AND_REST_COD)
                        return
                    } else {
                        // Single-select picker without camera, seeded with imagePaths as the
                        // preselected paths; results return under REQUEST_CAMERA_CODE.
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
    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling a child screen sends no update. Each
     * handled branch writes its view or field before calling update, because update reads them.
     */
    @SuppressLint("WrongViewCast")
    override protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {//结果是OK的
            // Location result: the place name goes to tv_location, and lat and lng are stored as
            // returned, then update(2) sends them.
            if (requestCode == 401) {
                findViewById<TextView>(R.id.tv_location).text = data!!.getStringExtra("name")
                lat = data!!.getStringExtra("lat")
                lng = data!!.getStringExtra("lng")
                update(2)
            } else if (requestCode == 402) {
                group_type = data!!.getStringExtra("id")
                group_name = data!!.getStringExtra("name")
                findViewById<TextView>(R.id.tv_classify).text = group_name
                update(1)
            } else if (requestCode == 403) {
                findViewById<TextView>(R.id.tv_intro).text = data!!.getStringExtra("intro")
                update(3)

            } else if (requestCode == REQUEST_CAMERA_CODE) {
                dialog = ProgersssDialog(this)
                dialog!!.setMsg("正在上传图片")
                // The picker runs in SINGLE mode, so element 0 is the chosen image used for the
                // round preview.
                val list = data!!.getStringArrayListExtra("select_result")
                if (this != null) {
                    Glide.with(this)
                            .load(list.get(0))
                            .bitmapTransform(CropCircleTransformation(this))
                            .into(findViewById<ImageView>(R.id.iv_headview))
                }
                val size = list.size
                System.out.print(size)
                // Runs on the single-thread executor, so consecutive uploads run one at a time and
                // off the main thread.
                executorService!!.execute(Runnable {
                    // One FormFile per returned path. A path whose file does not exist is still
                    // added; its existence is only printed.
                    val fileList = arrayOfNulls<FormFile>(list.size)
                    System.out.print("组装 start")
                    for (i in 0 until list.size) {
                        val file = File(list[i])
                        val yesNo = file.exists()
                        System.out.print(yesNo)
                        val formFile = FormFile(list[i], file, list[i], "image/*")
                        fileList[i] = formFile
                    }
                    try {
                        val text: String
                        text = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_GROUP_LOGO, HashMap<String, String>(), fileList)
                        // headStr holds whatever the upload call returns, and that value is later
                        // sent as "logo". If the upload throws, the user is told and update(4)
                        // does not run.
                        headStr = text
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The dialog and toast are view work, so they are posted to the UI thread
                        // before leaving the task.
                        runOnUiThread(Runnable {
                            dialog!!.dismiss()
                            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                        })
                        return@Runnable
                    }

                    // The dismiss is posted to the UI thread, while update(4) runs straight away
                    // on the executor thread.
                    runOnUiThread(Runnable {
                        dialog!!.dismiss()

                    })

                    // This runs after the upload call has returned, so headStr already
                    // holds the new value.
                    update(4)


                })

            } else if (requestCode == REQUEST_PREVIEW_CODE) {
                data!!.getStringArrayListExtra("preview_result")

            } else if (requestCode == 1) {
                if (captureManager!!.getCurrentPhotoPath() != null) {
                    captureManager!!.galleryAddPic()
                    val imagePaht = captureManager!!.getCurrentPhotoPath()
                    if (this != null) {
                        Glide.with(this)
                                .load(imagePaht)
                                .bitmapTransform(CropCircleTransformation(this))
                                .into(findViewById<ImageView>(R.id.iv_headview))
                    }

                }
            }
        }
    }

    private var captureManager: ImageCaptureManager? = null //相机功能工具类
    /**
     * Request code for the photo picker; onActivityResult matches it to start the upload.
     */
    private val REQUEST_CAMERA_CODE = 10    //请求相机的回调

    private val REQUEST_PREVIEW_CODE = 20   //请求预览的回调
    /**
     * Never filled in this class; it is only handed to the picker as its preselected paths.
     */
    private val imagePaths = ArrayList<String>()    //已选中的照片地址 用于回显选中状态
    var dialog: ProgersssDialog? = null
    /**
     * Created in onCreate with one thread, used only for avatar uploads, and shut down in
     * onDestroy.
     */
    private var executorService: ExecutorService? = null
    private var mQueue: RequestQueue? = null
    /**
     * The queue and executor must exist before initView and request run, since request() adds to
     * mQueue right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qun_manage)
        mQueue = Volley.newRequestQueue(this)
        executorService = Executors.newFixedThreadPool(1)
        initView()
        // Loads the group details. Until its response arrives, is_zhu is false and lat, lng, name,
        // head and people keep their initial values.
        request()
    }

    /**
     * shutdown stops new tasks from being accepted, but an upload already submitted still runs to
     * completion.
     */
    override fun onDestroy() {
        executorService?.shutdown()
        super.onDestroy()
    }

    /**
     * Sends every field on each call, not just the changed one. type tells the server which edit
     * this is: 1 category, 2 location, 3 notice, 4 logo, 5 name.
     */
    @SuppressLint("WrongViewCast")
    fun update(type: Int) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The "id" extra is sent as group_id. Each value, including the stored token, goes through
        // AesUtils.encrypt with Constant.AES_KEY and AES_IV.
        val jiami_user_id = AesUtils.encrypt(getIntent().getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt(type.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_classify = AesUtils.encrypt(group_type, Constant.AES_KEY, Constant.AES_IV)
        val jiami_intro = AesUtils.encrypt(findViewById<TextView>(R.id.tv_intro).text.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV)
        val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV)
        val jiami_location = AesUtils.encrypt(findViewById<TextView>(R.id.tv_location).text.toString(), Constant.AES_KEY, Constant.AES_IV)
        // Intro, location and name are read from their TextViews at call time, so callers must
        // update those views first.
        val jiami_logo = AesUtils.encrypt(headStr, Constant.AES_KEY, Constant.AES_IV)
        val jiami_name = AesUtils.encrypt(findViewById<TextView>(R.id.tv_name).text.toString(), Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("group_id", jiami_user_id)
        params.put("type", jiami_type)
        params.put("classify_id", jiami_classify)
        params.put("introduce", jiami_intro)
        params.put("lng", jiami_lng)
        params.put("lat", jiami_lat)
        params.put("location", jiami_location)
        params.put("logo", jiami_logo)
        params.put("group_name", jiami_name)
        // Volley delivers either listener on the main thread, even when update is called from the
        // upload task.
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_EDIT_DETAIL,
                HttpResult::class.java, null, Response.Listener<HttpResult> { response ->
            if (response.code == 1) {
                // Hiding the overlay only on success means a failed name edit leaves the input
                // open for another try.
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
            } else {
                // A code other than 1 shows the server's res message; nothing set locally, such as
                // the view text, is reverted.
                Toast.makeText(this, response.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            System.out.print("error $error")
            // Network or parse failures only show a generic toast; the views keep the edited
            // values.
            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)


    }

    /**
     * Fetches the group with the same token and group_id encoding as update, then fills views and
     * fields from group_info.
     */
    @SuppressLint("WrongViewCast")
    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_user_id = AesUtils.encrypt(getIntent().getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("group_id", jiami_user_id)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_GLDETAIL,
                GroupManageResult::class.java, null, Response.Listener<GroupManageResult> { response ->
            if (response.code == 1) {
                // lat and lng are stored so later updates send them back unchanged unless a new
                // location is picked.
                lat = response.group_info.lat
                lng = response.group_info.lng
                findViewById<TextView>(R.id.tv_intro).text = response.group_info.introduce
                findViewById<TextView>(R.id.tv_classify).text = response.group_info.classify_name
                findViewById<TextView>(R.id.tv_location).text = response.group_info.location
                // Only my_type equal to 1 sets is_zhu; any other value clears it.
                is_zhu = response.group_info.my_type == 1
                name = response.group_info.group_name
                head = response.group_info.logo
                // tv_name and the avatar view are not refreshed here; name and head are kept only
                // for the ll_update extras.
                people = response.group_info.max
            } else {
                Toast.makeText(this, response.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            System.out.print("error $error")
            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }

    /**
     * Wires every clickable row to onClick and fills the name and round avatar from the launching
     * intent's extras until edits replace them.
     */
    @SuppressLint("WrongViewCast")
    private fun initView() {
        tool = findViewById<MyToolBar>(R.id.tool_qun)
        tool!!.set(R.mipmap.back, 0, "管理群")
        tool!!.findViewById<View>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<View>(R.id.ll_guanliyuan).setOnClickListener(this)
        findViewById<View>(R.id.ll_loacation).setOnClickListener(this)
        findViewById<View>(R.id.ll_classify).setOnClickListener(this)
        findViewById<View>(R.id.ll_intro).setOnClickListener(this)
        findViewById<View>(R.id.ll_update).setOnClickListener(this)
        findViewById<View>(R.id.ll_trans).setOnClickListener(this)
        findViewById<View>(R.id.ll_head).setOnClickListener(this)
        findViewById<View>(R.id.ll_name).setOnClickListener(this)

        // The "name" and "head" extras seed the display, and head is loaded through Glide with a
        // circle crop.
        findViewById<TextView>(R.id.tv_name).text = getIntent().getStringExtra("name")
        Glide.with(this)
                .load(getIntent().getStringExtra("head"))
                .bitmapTransform(CropCircleTransformation(this))
                .into(findViewById<ImageView>(R.id.iv_headview))


        findViewById<View>(R.id.tv_shuru_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_shuru_ok).setOnClickListener(this)
        // These three listeners belong to the input overlay, so taps on it are handled by the same
        // onClick dispatch.
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
    }


}
