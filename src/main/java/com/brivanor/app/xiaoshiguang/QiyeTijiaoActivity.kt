/*
 * Lets the user pick one image, compresses and uploads it on a single background thread, and keeps
 * the string the upload returns in headStr. Tapping submit then AES-encrypts the saved token and
 * headStr and POSTs them with Volley, opening QiyeRenzhengActivity when the response code is 1. On
 * Android 6.0 and later the picker opens only once storage permission is granted, either directly
 * or through onRequestPermissionsResult with request code 0. headStr is shared between the upload
 * worker and the submit handler, and mQueue and executorService exist only between onCreate and
 * onDestroy.
 */
package com.brivanor.app.xiaoshiguang

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.foamtrace.photopicker.ImageCaptureManager
import com.foamtrace.photopicker.SelectModel
import com.foamtrace.photopicker.intent.PhotoPickerIntent
import com.guoxiaoxing.phoenix.compress.picture.internal.PictureCompressor
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.activity_qiye_tijiao.*

class QiyeTijiaoActivity : Base2Activity(),View.OnClickListener {
    // Read only in the requestCode 1 branch of onActivityResult, where it supplies the current
    // photo path.
    private var captureManager: ImageCaptureManager? = null

    // Created anew for each picked image and dismissed once that upload ends, whether it succeeds
    // or fails.
    private var dialog : ProgersssDialog? = null

    // A one-thread pool from onCreate, so uploads run one at a time and off the main thread.
    private var executorService: ExecutorService? = null
    // Created in onCreate, so the submit handler's mQueue!! depends on onCreate having run.
    private var mQueue : RequestQueue?= null
    // Passed to every picker launch as the already-selected paths.
    private val imagePaths = java.util.ArrayList<String>()
    private val REQUEST_CAMERA_CODE = 10
    private val REQUEST_PREVIEW_CODE = 20
    // Holds the upload response, which is encrypted and sent as img_url on submit; the upload
    // failure path resets it.
    private var headStr = ""
    override fun onClick(v: View?) {

        when(v!!.id) {
            R.id.tool_ibtn_left->{

                finish()
            }
            R.id.img_content -> {

                // Used as the permission request code, matching the 0 branch in
                // onRequestPermissionsResult.
                var permissionGranted = 0
                val perm_camera_granted: Int
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0才用动态权限
                    // Only WRITE_EXTERNAL_STORAGE is checked here, although three permissions are
                    // requested when it is missing.
                    perm_camera_granted = ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (perm_camera_granted != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA),
                            permissionGranted)
                    } else {
                        // Single-selection picker without the camera tile; its result comes back
                        // to onActivityResult under REQUEST_CAMERA_CODE (10).
                        val photoPickerIntent = PhotoPickerIntent(this)
                        photoPickerIntent.setSelectModel(SelectModel.SINGLE)
                        photoPickerIntent.setShowCarema(false) // 是否显示拍照
                        photoPickerIntent.setSelectedPaths(imagePaths) // 已选中的照片地址
                        startActivityForResult(photoPickerIntent, REQUEST_CAMERA_CODE)

                    }
                } else { //6.0以下
                    // Below Android 6.0, permissions are granted at install, so the picker opens
                    // directly.
                    val photoPickerIntent = PhotoPickerIntent(this)
                    photoPickerIntent.setSelectModel(SelectModel.SINGLE)
                    photoPickerIntent.setShowCarema(false) // 是否显示拍照
                    photoPickerIntent.setSelectedPaths(imagePaths) // 已选中的照片地址
                    startActivityForResult(photoPickerIntent, REQUEST_CAMERA_CODE)
                }


            }
            R.id.tv_tijiao-> {

                // 提交营业执照
                val parames  = HashMap<String, String>()
                // The token comes from the SP_USER preferences, falling back to an empty string if
                // none is stored.
                var config = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
                var token = config.getString(Constant.SP_USER_TOKLEN,"")
                // The token and the uploaded image string are both encrypted with the same key and
                // IV before they become form fields.
                var jiami_token  = AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)

                var jiami_img  = AesUtils.encrypt(headStr,Constant.AES_KEY,Constant.AES_IV)

                parames.put("token",jiami_token)
                parames.put("img_url",jiami_img)

                // POSTs to ADDRESS + METHOD_AUTHENTICATION_COMPANY, and GsonRequest parses the
                // reply into HttpResult.
                val request1 = GsonRequest<HttpResult>(Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_AUTHENTICATION_COMPANY, HttpResult::class.java, null,
                        Response.Listener { response: HttpResult ->

                            if(response.code == 1) {

                            //提交成功

                            val  intent = Intent(this,QiyeRenzhengActivity::class.java)
                            // Finishing after the start keeps Back from returning to this form
                            // once the submission is accepted.
                            startActivity(intent)
                            finish()

                            } else {
                                // Any code other than 1 shows the server's res text.
                                Toast.makeText(this,response.res,Toast.LENGTH_SHORT).show()
                            }

                        },
                        Response.ErrorListener { error ->
                            print("error $error")
                            // Network or parse errors show a generic message instead of the server
                            // text.
                            Toast.makeText(this,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
                        })
                // The form fields are attached through params before the request is queued.
                request1.params = parames
                mQueue!!.add(request1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled picker leaves the current image and headStr
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                // SINGLE mode returns one path under select_result, so list[0] is the chosen
                // image.
                val list = data!!.getStringArrayListExtra("select_result")
                if (this != null)
                    Glide.with(this)
                        .load(list[0])
                        .centerCrop()
                        .into(findViewById(R.id.img_content) as ImageView)

                val lenght = list.size
                print(lenght)

                dialog = ProgersssDialog(this)
                dialog!!.setMsg("正在上传图片")

                // The worker thread does compression and network I/O; UI changes on failure go
                // through runOnUiThread.
                executorService!!.execute {
                    // 上传业务
                    try {
                    // Each path is compressed into the cache directory and wrapped in a FormFile
                    // at the same index; a null compression result throws and lands in the catch.
                    val files = arrayOfNulls<FormFile>(list.size)
                    print("组装 start")
                    for (i in list.indices) {
                        val file = File(list[i])
                        val img = PictureCompressor.with(this@QiyeTijiaoActivity).savePath(this@QiyeTijiaoActivity.getCacheDir().getAbsolutePath()).load(file).get() ?: throw IllegalStateException("image compression returned null")

                        if (img != null) {
                            LogUtils.print("size:" + img.length())
                            val formFile = FormFile(
                                list[i],
                                img,
                                list[i],
                                "image/*"
                            )
                            files[i] = formFile

                        }

                    }

                        // headStr is assigned on the worker thread and read later by the submit
                        // handler on the main thread.
                        headStr  = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_COMPANY_IMG, HashMap(), files)
                    } catch (e: Exception) {
                        // 此处上传图片失败,主动关闭progressdialog,
                        this@QiyeTijiaoActivity.runOnUiThread {
                            // On failure the dialog is closed, a toast is shown, the image view is
                            // reset to the placeholder and headStr is cleared, all on the UI
                            // thread.
                            dialog!!.dismiss()

                            Toast.makeText(this, "图片上传失败,请重试或更换图片", Toast.LENGTH_SHORT).show()

                            // 清空图片显示
                            if (this != null)
                                Glide.with(this)
                                    .load(R.mipmap.publish_photo2)

                                    .into(findViewById(R.id.img_content) as ImageView)
                            headStr = ""
                        }
                        e.printStackTrace()
                    }
                    // 上传完成关闭progressdialog
                    dialog!!.dismiss()
                }

            } else if (requestCode == REQUEST_PREVIEW_CODE) {
                data!!.getStringArrayListExtra("preview_result")

            }else if (requestCode == 1) {//拍照
                // Request code 1 shows the captured photo: it is added to the gallery and shown
                // circle-cropped.
                if (captureManager!!.getCurrentPhotoPath() != null) {
                    captureManager!!.galleryAddPic()
                    val imagePaht = captureManager!!.getCurrentPhotoPath()
                    if (this != null) {
                        Glide.with(this)
                            .load(imagePaht)
                            .bitmapTransform(CropCircleTransformation(this))
                            .into(findViewById(R.id.img_content) as ImageView)

                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Code 0 matches the permission request made from the img_content click.
            0 -> {
                // Only the first grant result, READ_EXTERNAL_STORAGE, decides whether the picker
                // opens.
                if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission
                    // Granted
                    val photoPickerIntent = PhotoPickerIntent(this)
                    photoPickerIntent.setSelectModel(SelectModel.SINGLE)
                    photoPickerIntent.setShowCarema(false) // 是否显示拍照
                    photoPickerIntent.setSelectedPaths(imagePaths) // 已选中的照片地址
                    startActivityForResult(photoPickerIntent, REQUEST_CAMERA_CODE)
                } else {
                    Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_LONG).show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qiye_tijiao)
        // The queue and executor are created before initView wires the click listeners, so taps
        // can rely on both.
        mQueue = Volley.newRequestQueue(this)

        executorService = Executors.newFixedThreadPool(1)
        initView()
    }
    override fun onDestroy() {
        // shutdown lets a running upload finish but accepts no new tasks, and stopping the queue
        // halts pending submits.
        mQueue?.stop()
        executorService?.shutdown()
        super.onDestroy()
    }
    private fun initView() {

        // The back icon goes on the toolbar's left button, which the next line wires to finish via
        // onClick.
        tool.set(R.mipmap.back,0, "企业认证")
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        img_content.setOnClickListener(this)
        tv_tijiao.setOnClickListener(this)
    }
}
