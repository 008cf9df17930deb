/*
 * Builds a screen for publishing a post made of text plus either pictures or one video, then sends
 * it to the server. The media list lives in the adapter and is filled from the Phoenix picker or
 * the camera through onActivityResult, which also sets isVideo. Tapping submit runs one task on a
 * single background thread that compresses media, uploads the files, and AES-encrypts every form
 * field. The task then queues a Volley POST whose listeners close the dialog and, when the server
 * reports success, return RESULT_OK and finish.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.guoxiaoxing.phoenix.compress.picture.internal.PictureCompressor
import com.guoxiaoxing.phoenix.compress.video.VideoCompressor
import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets
import com.guoxiaoxing.phoenix.core.PhoenixOption
import com.guoxiaoxing.phoenix.core.model.MediaEntity
import com.guoxiaoxing.phoenix.core.model.MimeType
import com.guoxiaoxing.phoenix.picker.Phoenix
import com.guoxiaoxing.phoenix.picker.ui.camera.CameraActivity
import com.guoxiaoxing.phoenix.picker.util.DoubleUtils
import com.brivanor.app.xiaoshiguang.adapter.MediaAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog
import com.brivanor.app.xiaoshiguang.view.SwitchButton

import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Acts as its own click listener and as the adapter's add-media callback, so each button and the
 * adapter's add cell route back into this class.
 */
class JJQFaBiaoActivity : Base2Activity(), View.OnClickListener, MediaAdapter.OnAddMediaListener {

    /**
     * Created in initView; onClick and onActivityResult read it with !!, so both rely on onCreate
     * having already run.
     */
    var adapter: MediaAdapter? = null
    /**
     * Replaced with a new instance on every submit tap, and every response and failure path
     * dismisses whichever instance was assigned last.
     */
    var dialog: ProgersssDialog? = null
    /**
     * Request code for the gallery picker; onActivityResult matches on it, while the camera flow
     * uses the literal 2.
     */
    private val REQUEST_CODE = 273
    /**
     * Chooses the submit branch and is set only in onActivityResult, from the fileType of the
     * first picked entry.
     */
    var isVideo = false
    /**
     * Holds one worker thread, so a second submit tap queues behind the first rather than running
     * alongside it.
     */
    private var executorService: ExecutorService? = null
    private var liv: RecyclerView? = null
    private var sbtn: SwitchButton? = null
    /**
     * Sent as is_nearby: 1 while the switch is on and 0 while it is off.
     */
    var near_by = 1
    /**
     * Gets its responses delivered on the main thread by Volley, which is why its listeners can
     * show Toasts directly.
     */
    var mQueue: RequestQueue? = null

    /**
     * Shows the mask and the choice panel; tv_video, tv_picture and tv_quxiao each hide both views
     * again.
     */
    override fun onaddMedia() {
        findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_xuanze).visibility = View.VISIBLE
    }

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        // Throws if v is null, since the id is read with !!.
        when (v!!.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_video -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_xuanze).visibility = View.INVISIBLE
                // Camera option: allows up to 9 items, and passes the current adapter data so
                // entries already picked stay selected.
                val option = Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)// 主题
                        .fileType(MimeType.ofAll())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(9)// 最大选择数量
                        .minPickNumber(0)// 最小选择数量
                        .spanCount(4)// 每行显示个数
                        .enablePreview(true)// 是否开启预览
                        .enableCamera(true)// 是否开启拍照
                        .enableAnimation(true)// 选择界面图片点击效果
                        .enableCompress(true)// 是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .thumbnailHeight(160)// 压缩后的视频缩略图高度
                        .thumbnailWidth(160)// 缩略图宽度
                        .enableClickSound(false)// 是否开启点击声音
                        .pickedMediaList(adapter!!.data)// 已选图片数据
                        .mediaFilterSize(20000)//显示多少kb以下的图片/视频，
                val bundle1 = Bundle()
                // CameraActivity reads the option from the extras under the key PHOENIX_OPTION.
                bundle1.putParcelable("PHOENIX_OPTION", option)
                // Request code 2 routes the camera result to the second branch of
                // onActivityResult.
                startActivity(CameraActivity::class.java, bundle1, 2)
                overridePendingTransition(R.anim.phoenix_activity_in, 0)
            }
            R.id.tv_picture -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_xuanze).visibility = View.INVISIBLE
                // Gallery option: the same as the camera one, except the camera is turned off and
                // it adds a video compression size and a smaller mediaFilterSize.
                val option = Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)// 主题
                        .fileType(MimeType.ofAll())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(9)// 最大选择数量
                        .minPickNumber(0)// 最小选择数量
                        .spanCount(4)// 每行显示个数
                        .enablePreview(true)// 是否开启预览
                        .enableCamera(false)// 是否开启拍照
                        .enableAnimation(true)// 选择界面图片点击效果
                        .enableCompress(true)// 是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(2018)
                        .thumbnailHeight(160)// 压缩后的视频缩略图高度
                        .thumbnailWidth(160)// 缩略图宽度
                        .enableClickSound(false)// 是否开启点击声音
                        .pickedMediaList(adapter!!.data)// 已选图片数据
                        .mediaFilterSize(10000)//显示多少kb以下的图片/视频，
                // The picked list comes back to onActivityResult under REQUEST_CODE.
                option.start(this, 1, REQUEST_CODE)

            }
            R.id.tv_quxiao -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_xuanze).visibility = View.INVISIBLE
            }
            // Submit: all compression and upload work runs on executorService so the main thread
            // is not blocked; only Toasts and dialog calls hop back through runOnUiThread.
            R.id.tv_submit -> {
                dialog = ProgersssDialog(this@JJQFaBiaoActivity)
                executorService!!.execute {
                    // Video posts send type "2" with the video fields; otherwise the post is sent
                    // as pictures or as text only.
                    if (isVideo) {
                        dialog!!.setMsg("正在上传视频")
                        // Starts as the original file path and is replaced only when transcoding
                        // runs, so any failure below still uploads the original.
                        var compressPath =
                                adapter!!.data[0].localPath
                        val f =
                                File(cacheDir, "outputs")
                        var targetFile: File? = null
                        // Makes sure cacheDir/outputs exists so createTempFile has a folder to
                        // write into.
                        f.mkdir()
                        try {
                            // When this fails, targetFile stays null, the transcode check below is
                            // false, and the original video is uploaded.
                            targetFile = File.createTempFile("compress", ".mp4", f)
                        } catch (e: IOException) {
                            runOnUiThread {
                                Toast.makeText(this@JJQFaBiaoActivity, "Failed to create temporary file.", Toast.LENGTH_LONG).show()
                            }
                        }
                        val retr = MediaMetadataRetriever()
                        try {

                            retr.setDataSource(adapter!!.data[0].localPath)
                            // extractMetadata returns a String, and if it cannot be parsed the
                            // NumberFormatException handler below catches it.
                            val height =
                                    Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                            val width =
                                    Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                            // only 16:9 or 9:16 videos are transcoded to 720p
                            if (targetFile != null && (width * 9 == height * 16 || height * 9 == width * 16)) {
                                // Example: 1920x1080 gives 1920*9 = 17280 and 1080*16 = 17280, so
                                // it is transcoded to 720p; 1280x960 gives 11520 against 15360 and
                                // 8640 against 20480, so the original path is kept.
                                compressPath =
                                        VideoCompressor.with().syncTranscodeVideo(adapter!!.data[0].localPath,
                                                targetFile!!.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid720pStrategy())
                            }
                        } catch (e: IOException) {
                            // An IOException or a parse failure skips the transcode step;
                            // compressPath keeps the original file.
                            e.printStackTrace()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        } finally {
                            // Runs on every path, so the retriever is released even when
                            // setDataSource or parsing throws.
                            retr.release()
                        }

                        val params = HashMap<String, String>()
                        val preferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                        // Each field sent to the server is first encrypted with AesUtils using
                        // Constant.AES_KEY and Constant.AES_IV, the token included.
                        val token = preferences.getString(Constant.SP_USER_TOKLEN, "")
                        val jiami_token =
                                AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                        val content =
                                findViewById<EditText>(R.id.edt_fabiao).text.toString()
                        val jiami_content =
                                AesUtils.encrypt(content, Constant.AES_KEY, Constant.AES_IV)
                        // Blocking upload on the worker thread; its return value is a
                        // comma-separated string that is split below.
                        val video =
                                FileImageUpload.uploadFile2(HttpAddress.ADDRESS + HttpAddress.METHOD_REWRITE_VIDEO, compressPath)
                        val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)
                        LogUtils.print("video  size:" + video.split(",".toRegex()).dropLastWhile { it.isEmpty() }.size)
                        // expected: url, thumbnail, width, height
                        val infos =
                                video.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Any count other than 4 ends the submission with a Toast and no post
                        // request is sent.
                        if (infos.size != 4) {
                            //说明上传视频有问题。
                            runOnUiThread {
                                Toast.makeText(this@JJQFaBiaoActivity,
                                        " Video Size" + infos.size + "视频上传失败,请重试",
                                        Toast.LENGTH_SHORT).show()
                                dialog!!.dismiss()
                            }
                        } else {
                            val jiami_video =
                                    AesUtils.encrypt(infos[0], Constant.AES_KEY, Constant.AES_IV)
                            val jiami_thumb =
                                    AesUtils.encrypt(infos[1], Constant.AES_KEY, Constant.AES_IV)
                            val video_width =
                                    AesUtils.encrypt(infos[2], Constant.AES_KEY, Constant.AES_IV)
                            val video_height =
                                    AesUtils.encrypt(infos[3], Constant.AES_KEY, Constant.AES_IV)
                            // Coordinates are read from the main activity kept by
                            // NiuActivityManager; the !! throws if it is not set.
                            val lat = NiuActivityManager.getInstance().main!!.lat.toString()
                            val lng = NiuActivityManager.getInstance().main!!.lng.toString()
                            val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV)
                            val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV)
                            val jiami_near_by =
                                    AesUtils.encrypt(near_by.toString(), Constant.AES_KEY, Constant.AES_IV)
                            params["video_url"] =
                                    jiami_video
                            params["is_nearby"] = jiami_near_by
                            params["video_thumb"] = jiami_thumb
                            params["video_width"] = video_width
                            params["video_height"] = video_height
                            params["token"] = jiami_token
                            params["content"] = jiami_content
                            params["type"] = jiami_type
                            params["lng"] = jiami_lng
                            params["lat"] = jiami_lat
                            // The post request carries only encrypted form params; the null
                            // argument is passed in the headers position of GsonRequest.
                            val request = GsonRequest(Request.Method.POST,
                                    HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_BLOGS,
                                    HttpResult::class.java, null,
                                    Response.Listener<HttpResult> { o ->
                                        Toast.makeText(this@JJQFaBiaoActivity,
                                                o.res, Toast.LENGTH_SHORT).show()
                                        // code 1 marks success: the dialog closes and RESULT_OK
                                        // goes to the caller before finish; any other code only
                                        // closes the dialog, so the user can try again.
                                        if (o.code == 1) {
                                            runOnUiThread {
                                                dialog!!.dismiss()
                                            }
                                            val intent = Intent()
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        } else {
                                            runOnUiThread {
                                                dialog!!.dismiss()
                                            }
                                        }
                                    },
                                    Response.ErrorListener { volleyError ->
                                        System.out.print("error $volleyError")
                                        // Network errors show the check-network string and close
                                        // the dialog, leaving the screen open.
                                        Toast.makeText(this@JJQFaBiaoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                        runOnUiThread {
                                            dialog!!.dismiss()
                                        }
                                    })
                            request.setParams(params)
                            // Adding to the queue returns at once, and the listeners run later on
                            // the main thread.
                            mQueue!!.add(request)
                        }
                    } else {
                        // Picture branch: also handles a text-only post when nothing was picked.
                        dialog!!.setMsg("正在上传图片")
                        val params = HashMap<String, String>()
                        val preferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                        val token = preferences.getString(Constant.SP_USER_TOKLEN, "")
                        val jiami_token =
                                AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                        val content =
                                findViewById<EditText>(R.id.edt_fabiao).text.toString()
                        val jiami_content =
                                AesUtils.encrypt(content, Constant.AES_KEY, Constant.AES_IV)
                        // Stays "3" when the adapter holds no media and becomes "1" after images
                        // upload; example: 0 items sends type 3, 2 items sends type 1 with
                        // img_url.
                        var type = "3"
                        val lat = NiuActivityManager.getInstance().main!!.lat.toString()
                        val lng = NiuActivityManager.getInstance().main!!.lng.toString()
                        val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV)
                        val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV)
                        if (adapter!!.data.size > 0) {
                            // Keeps one slot per picked item in the same order, and a slot stays
                            // null if compression returns null or throws for that item.
                            var formFiles = arrayOfNulls<FormFile>(adapter!!.data.size)
                            for ((i, m) in adapter!!.data.withIndex()) {
                                try {
                                    // Works from finalPath, which is the picker's output path and
                                    // may already be compressed because enableCompress was set.
                                    val picPath = m.finalPath
                                    var oriFile = File(picPath)
                                    // Synchronous compression into cacheDir; get() blocks the
                                    // worker thread until the file is written.
                                    val list = PictureCompressor.with(this@JJQFaBiaoActivity)
                                            .savePath(cacheDir.absolutePath)
                                            .load(oriFile)
                                            .get()
                                    if (list != null) {
                                        LogUtils.print("length:" + list.length())
                                        val ff = FormFile(list.absolutePath, oriFile,
                                                adapter!!.data[i].finalPath, "image/*")
                                        formFiles[i] = ff
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                            var url = ""
                            try {
                                // Blocking multipart upload of every slot, and its string result
                                // is sent encrypted as img_url.
                                url = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_ARTICLE_IMG, HashMap<String, String>(), formFiles)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                runOnUiThread {
                                    Toast.makeText(this@JJQFaBiaoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                    dialog!!.dismiss()
                                }
                                // Exits the worker task so no post is sent once the image upload
                                // fails.
                                return@execute
                            }

                            LogUtils.print("url:$url")
                            val jiami_img_url = AesUtils.encrypt(url, Constant.AES_KEY, Constant.AES_IV)
                            params["img_url"] = jiami_img_url
                            type = "1"
                        }
                        LogUtils.print("type:$type")
                        LogUtils.print("nearBy:$near_by")
                        val jiami_near_by =
                                AesUtils.encrypt(near_by.toString(), Constant.AES_KEY, Constant.AES_IV)
                        val jiami_type = AesUtils.encrypt(type, Constant.AES_KEY, Constant.AES_IV)
                        params["is_nearby"] = jiami_near_by
                        params["lng"] = jiami_lng
                        params["lat"] = jiami_lat
                        params["token"] = jiami_token
                        params["content"] = jiami_content
                        params["type"] = jiami_type
                        // Same request and listeners as the video branch; the params differ only
                        // in img_url and the type value.
                        val request = GsonRequest(Request.Method.POST,
                                HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_BLOGS,
                                HttpResult::class.java, null,
                                Response.Listener<HttpResult> { o ->
                                    Toast.makeText(this@JJQFaBiaoActivity, o.res, Toast.LENGTH_SHORT).show()
                                    if (o.code == 1) {
                                        runOnUiThread {
                                            dialog!!.dismiss()
                                        }
                                        val intent = Intent()
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    } else {
                                        runOnUiThread {
                                            dialog!!.dismiss()
                                        }
                                    }
                                },
                                Response.ErrorListener { volleyError ->
                                    System.out.print("error $volleyError")
                                    Toast.makeText(this@JJQFaBiaoActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                    runOnUiThread {
                                        dialog!!.dismiss()
                                    }
                                })
                        request.setParams(params)
                        mQueue!!.add(request)
                    }
                }

            }
        }
    }

    /**
     * Opens clz for a result with the bundle as extras, doing nothing when
     * DoubleUtils.isFastDoubleClick() returns true.
     */
    protected fun startActivity(clz: Class<*>, bundle: Bundle, requestCode: Int) {
        if (!DoubleUtils.isFastDoubleClick()) {
            val intent = Intent()
            intent.setClass(this, clz)
            intent.putExtras(bundle)
            startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Only RESULT_OK results change state; when the user cancels, the adapter and isVideo stay as
     * they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // Gallery result: the list replaces the adapter data as a whole, so entries
                // removed in the picker also disappear here.
                val result = Phoenix.result(data)
                adapter!!.data = result
                adapter!!.notifyDataSetChanged()
                // An empty result sets isVideo to false, which makes submit take the picture or
                // text path.
                isVideo = result.isNotEmpty() && result[0].fileType == MimeType.ofVideo()
            } else if (requestCode == 2) {
                // Camera result comes as a Serializable list under PHOENIX_RESULT and is copied
                // into a new ArrayList before the adapter uses it.
                val images = data!!.getSerializableExtra("PHOENIX_RESULT") as MutableList<MediaEntity>
                val list = ArrayList<MediaEntity>(images.size)
                list.addAll(images)
                adapter!!.data = list
                adapter!!.notifyDataSetChanged()
                // Reads index 0 directly, so this branch expects the camera to return at least one
                // item.
                isVideo = list[0].fileType == MimeType.ofVideo()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jjqfa_biao)
        // A pool of exactly one thread, so submit tasks run strictly one after another.
        executorService = Executors.newFixedThreadPool(1)
        // One queue per activity, created before initView so submit can use it.
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Refuses new tasks, but a running or queued upload keeps going after the screen closes.
        executorService?.shutdown()
    }

    /**
     * Wires the switch and buttons and builds the media grid; onCreate calls it after
     * setContentView so every findViewById result exists.
     */
    private fun initView() {
        this.sbtn = findViewById(R.id.sbtn_tongbu)
        // Keeps near_by matching the switch state whenever it changes.
        sbtn!!.setmOnCheckedChangeListener { isChecked ->
            if (isChecked) {
                near_by = 1
            } else {
                near_by = 0
            }
        }
        // Starts with the switch on, in line with the initial near_by value of 1.
        sbtn!!.setChecked(true)
        // The back control and the four option views all share onClick and are told apart by id.
        findViewById<TextView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_picture).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quxiao).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_video).setOnClickListener(this)
        this.liv = findViewById(R.id.liv_selected)
        // Shows the picked media in a vertical grid of 3 columns.
        liv!!.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        adapter = MediaAdapter(this)
        liv!!.adapter = adapter
        // Passes 1 to the adapter's setMax, while the picker options above still allow up to 9
        // picks.
        adapter!!.setMax(1)
    }
}
