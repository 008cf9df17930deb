/*
 * Collects a new group's avatar, name, introduction, category and location, then posts them
 * encrypted to the create-group endpoint and opens the group conversation on success. Category and
 * location come back from child activities through onActivityResult under request codes 402 and
 * 401. The avatar comes from the photo picker under REQUEST_CAMERA_CODE and is uploaded at once on
 * a background thread, with the server reply stored in headStr. The name is typed into an overlay
 * panel whose EditText text is also sent as the introduction. Submitting builds the parameter map
 * on the main thread but adds the logo and queues the Volley request on the same single-thread
 * executor as the upload, so a pending upload finishes first.
 */
package com.brivanor.app.xiaoshiguang

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.foamtrace.photopicker.ImageCaptureManager
import com.foamtrace.photopicker.SelectModel
import com.foamtrace.photopicker.intent.PhotoPickerIntent
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.NewGroupResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import io.rong.imlib.model.Conversation

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import jp.wasabeef.glide.transformations.CropCircleTransformation

class WanshanGroupActivity : Base2Activity(), View.OnClickListener{
    private var tool: MyToolBar? = null
    private var img_head: ImageView? = null
    private var editText: EditText? = null
    private var tv_location: TextView? = null
    /**
     * group_type holds the category id returned under code 402 and is sent as classify_id;
     * group_name only feeds the tv_type label.
     */
    private var group_type = ""
    private var group_name = ""
    /**
     * Request code for the photo picker; both onClick and onRequestPermissionsResult launch the
     * picker with it, and onActivityResult matches on it.
     */
    private val REQUEST_CAMERA_CODE = 10
    private val REQUEST_PREVIEW_CODE = 20
    /**
     * Handed to the picker as its preselected paths.
     */
    private val imagePaths = ArrayList<String>()
    private var captureManager: ImageCaptureManager? = null
    private var mQueue: RequestQueue? = null
    /**
     * Response of the avatar upload, written on the executor thread and read by the submit task on
     * that same thread, where it is encrypted into the logo parameter.
     */
    private var headStr: String? = null
    /**
     * One worker thread, so queued tasks run one at a time in submission order; created after
     * initView and shut down in onDestroy, which lets queued tasks finish but rejects new ones.
     */
    private var executorService: ExecutorService? = null
    /**
     * Coordinates kept as strings; they stay "0" until the location picker returns lat and lng
     * extras under code 401.
     */
    private var lat="0"
    private var lng="0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wanshan_group)
        // Volley queue owned by this activity; the submit task adds the create-group request to
        // it.
        mQueue=Volley.newRequestQueue(this)
        initView()
        executorService = Executors.newFixedThreadPool(1)
    }

    override fun onDestroy() {
        executorService?.shutdown()
        super.onDestroy()
    }


    /**
     * Binds the views and routes the toolbar back button, the avatar, the three rows and the
     * overlay's cancel and confirm buttons to onClick.
     */
    private fun initView() {
        tool = findViewById<MyToolBar>(R.id.tool_qun)
        tool!!.set(R.mipmap.back, 0, "完善群资料")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        editText=findViewById<EditText>(R.id.edt_content)
        img_head=findViewById<ImageView>(R.id.img_head)
        img_head!!.setOnClickListener(this)
        tv_location=findViewById<TextView>(R.id.tv_location)
        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_location).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_type).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_name_dialog).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)


    }

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        val intent: Intent
        when (v!!.id) {
            R.id.img_head->{
                // From API 23 storage access is a runtime permission; if write-storage is not
                // granted, read, write and camera are requested under code 0 and the return leaves
                // onRequestPermissionsResult to open the picker.
                if (Build.VERSION.SDK_INT>=23) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 申请权限。
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                                0)
                        return
                    }
                    // Single selection with the picker's own camera hidden; the chosen path comes
                    // back as select_result under REQUEST_CAMERA_CODE.
                    var intent = PhotoPickerIntent(this)
                    intent!!.setSelectModel(SelectModel.SINGLE)

                    intent!!.setShowCarema(false)
                    intent!!.setSelectedPaths(imagePaths)
                    startActivityForResult(intent, REQUEST_CAMERA_CODE)
                }else{


                    // Below API 23 permissions are granted at install time, so the picker opens
                    // directly.
                    var intent= PhotoPickerIntent(this)
                    intent!!.setSelectModel(SelectModel.SINGLE)
                    intent!!.setShowCarema(false)
                    intent!!.setSelectedPaths(imagePaths)
                    startActivityForResult(intent, REQUEST_CAMERA_CODE)
                }
            }
            R.id.ll_location -> {
                // Passes the main activity's current coordinates to FujinActivity; its name, lat
                // and lng extras come back under code 401.
                intent = Intent(this, FujinActivity::class.java)
                intent.putExtra("lat", NiuActivityManager.getInstance().getMain().getLat())
                intent.putExtra("lng", NiuActivityManager.getInstance().getMain().getLng())
                startActivityForResult(intent, 401)
            }
            R.id.tool_ibtn_left -> finish()
            R.id.ll_name -> {
                // Shows the input panel and the mask behind it, focuses edt_content and forces the
                // soft keyboard open; that EditText's text becomes the name on confirm and is also
                // sent as introduce on submit.
                val ll_shuru=findViewById<RelativeLayout>(R.id.rl_shuru)
                ll_shuru.visibility=View.VISIBLE
                val view_mask=findViewById<View>(R.id.view_mask)
                view_mask.visibility=View.VISIBLE
                editText!!.requestFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val isOpen = imm.isActive()
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
            }
            R.id.ll_type -> {
                // XuanzeFenleiActivity returns id and name extras under code 402.
                intent = Intent(this, XuanzeFenleiActivity::class.java)

                startActivityForResult(intent, 402)
            }
            // Hides the panel and mask without copying anything, so tv_name keeps its previous
            // value.
            R.id.tv_cancel_2 -> {
                val ll_shuru=findViewById<RelativeLayout>(R.id.rl_shuru)
                ll_shuru.visibility=View.GONE
                val view_mask=findViewById<View>(R.id.view_mask)
                view_mask.visibility=View.GONE
            }
            // Confirm copies the typed text into tv_name, which the submit later reads as
            // group_name, then hides panel and mask.
            R.id.tv_name_dialog -> {
                val editText=findViewById<EditText>(R.id.edt_content)
                val tv_name=findViewById<TextView>(R.id.tv_name)
                tv_name.text=editText.text.toString()
                val ll_shuru=findViewById<RelativeLayout>(R.id.rl_shuru)
                ll_shuru.visibility=View.GONE
                val view_mask=findViewById<View>(R.id.view_mask)
                view_mask.visibility=View.GONE

            }
            R.id.tv_next -> {

                run {
                    // Every value, token included, is AES-encrypted with the Constant key and IV
                    // before going into the form; the token falls back to the empty string when
                    // none is stored.
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

                    val tv_name=findViewById<TextView>(R.id.tv_name)
                    val jiami_name = AesUtils.encrypt(tv_name.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val text=findViewById<EditText>(R.id.edt_content)
                    val jiami_introduce = AesUtils.encrypt(text.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_classify_id = AesUtils.encrypt(group_type, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_location = AesUtils.encrypt(tv_location!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    // user_list is taken from the launching intent and forwarded with only
                    // encryption applied.
                    val jiami_user = AesUtils.encrypt(getIntent().getStringExtra("user_list"), Constant.AES_KEY, Constant.AES_IV)

                    params.put("token", jiami_token)
                    params.put("group_name", jiami_name)
                    params.put("classify_id", jiami_classify_id)
                    params.put("introduce", jiami_introduce)
                    params.put("lng", jiami_lng)
                    params.put("lat", jiami_lat)
                    params.put("location", jiami_location)
                    params.put("user_list", jiami_user)
                    // GsonRequest parses the reply into NewGroupResult; code 1 is the success
                    // case, anything else shows the server's res text.
                    val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_CREATE_GROUP, NewGroupResult::class.java, null,
                            object :Response.Listener<NewGroupResult>{
                                override fun onResponse(o: NewGroupResult) {
                                    if (o.code==1)
                                    {
                                        NiuActivity2Manager.getInstance().exit()
                                        val uri = Uri.parse("rong://" + applicationInfo.packageName).buildUpon()
                                                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                                .appendQueryParameter("send", "true")
                                                .appendQueryParameter("targetId", o!!.group_id)
                                                .appendQueryParameter("title", findViewById<TextView>(R.id.tv_name).text.toString())
                                                .build()

                                        startActivity(Intent("android.intent.action.VIEW", uri))
                                    }else{
                                        Toast.makeText(this@WanshanGroupActivity,o.res,Toast.LENGTH_SHORT).show()
                                    }
                                }

                            },
                            object :Response.ErrorListener{
                                override fun onErrorResponse(volleyError: VolleyError?) {
                                    print("error "+volleyError)
                                    // Any Volley failure, whether network, timeout or parse, shows
                                    // the same generic string resource.
                                    Toast.makeText(this@WanshanGroupActivity,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
                                }

                            })
                    // Queuing on the executor places this task after an avatar upload already
                    // submitted, so headStr holds that upload's result; the params are attached
                    // only here, after logo has been added.
                    executorService!!.execute {
                        params.put("logo", AesUtils.encrypt(headStr, Constant.AES_KEY, Constant.AES_IV))
                        request.setParams(params)
                        mQueue!!.add(request)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {

            if (requestCode==402)
            {
                // The id is what the submit sends as classify_id; the name is only displayed.
                this.group_type = data!!.getStringExtra("id")
                this.group_name = data!!.getStringExtra("name")
                val tv_type=findViewById<TextView>(R.id.tv_type)
                tv_type.text=this.group_name
            }
            else if (requestCode==401)
            {
                // The label text becomes the location parameter, and lat and lng replace the "0"
                // defaults.
                tv_location!!.text=data!!.getStringExtra("name")
                this.lat = data!!.getStringExtra("lat")
                this.lng = data!!.getStringExtra("lng")
            }
            else if (requestCode == REQUEST_CAMERA_CODE) {
                // In single mode the picker returns one path; list[0] is shown as a circular
                // avatar right away, before the upload finishes.
                val list = data!!.getStringArrayListExtra("select_result")

                if (this != null)
                {
                    Glide.with(this).load(list[0]).bitmapTransform(CropCircleTransformation(this)).into(img_head!!)
                }



                val i = list.size
                System.out.print(i)

                // 上传所选图片作为群头像
                executorService!!.execute(object :Runnable{
                    override fun run() {
                        val formFiles=arrayOfNulls<FormFile>(list.size)
                        System.out.print("组装 start")
                        for (i in 0..list.size-1){

                            val uploadFile = File(list[i])
                            System.out.print(uploadFile.exists())
                            formFiles[i]= FormFile(list[i], uploadFile, list[i], "image/*")
                        }
                        try
                        {
                            // The upload's return value goes into headStr for the submit task; on
                            // an exception headStr keeps its previous value and the toast is
                            // posted through runOnUiThread because this code runs on the worker
                            // thread.
                            headStr = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_GROUP_LOGO,
                                    HashMap<String, String>(),formFiles)

                        }catch (e:Exception) {
                            e.printStackTrace()
                            runOnUiThread {
                                Toast.makeText(this@WanshanGroupActivity, "头像上传失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                })

            }
            else if (requestCode == REQUEST_PREVIEW_CODE)
            {
                // 在预览通过后返回
                val list = data!!.getStringArrayListExtra("preview_result")

            }
            else if (requestCode == 1)
            {
                // For request code 1 the captured photo is registered with the gallery and shown
                // as the circular avatar.
                if (captureManager!!.getCurrentPhotoPath() != null)
                {
                    captureManager!!.galleryAddPic()
                    val imagePaht = captureManager!!.getCurrentPhotoPath()

                    if (this != null)
                    {
                        Glide.with(this).load(imagePaht).bitmapTransform(CropCircleTransformation(this)).into(img_head!!)
                    }

                }
            }
        }
    }

    /**
     * Code 0 matches the request made from the avatar click; only the first result decides, and a
     * cancelled dialog yields empty arrays, which count as denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            0// If request is cancelled, the result arrays are empty.
            -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {

                var intent = PhotoPickerIntent(this)
                intent!!.setSelectModel(SelectModel.SINGLE)
                intent!!.setShowCarema(false)
                intent!!.setSelectedPaths(imagePaths)
                startActivityForResult(intent, REQUEST_CAMERA_CODE)

            }
            else
            {
                // Permission Denied 权限被拒绝了
                Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_LONG).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
