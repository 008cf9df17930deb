/*
 * Lets the user write a post with text and either up to nine images or one video, then submits it
 * to the server. onCreate sets up a one-thread executor, a Volley queue and the grid adapter. The
 * picture and video buttons open the Phoenix picker, and onActivityResult loads the picks into the
 * adapter. On submit, a background task uploads the media first, encrypts every form field and
 * queues a POST. A success reply sets RESULT_OK and closes the screen. The isVideo flag and the
 * adapter's data are shared by the click handlers and the submit task, so media must be picked
 * before submitting for it to be sent.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.guoxiaoxing.phoenix.core.PhoenixOption
import com.guoxiaoxing.phoenix.core.model.MimeType
import com.guoxiaoxing.phoenix.picker.Phoenix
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
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ShopBlogFabuActivity : Base2Activity(), View.OnClickListener, MediaAdapter.OnAddMediaListener {
    /**
     * Called through MediaAdapter.OnAddMediaListener. It shows the dim mask and the picture/video
     * chooser panel. The cancel, picture and video buttons in onClick hide both views again.
     */
    override fun onaddMedia() {
        LogUtils.print("onaddMedia22222")
        findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_xuanze).visibility = View.VISIBLE
    }


    /**
     * Created in onCreate with one thread, so submit tasks run one at a time and off the main
     * thread. It is shut down in onDestroy.
     */
    private var executorService: ExecutorService? = null
    /**
     * Volley delivers both listener callbacks on the main thread. That is why the Toast calls
     * inside them need no runOnUiThread.
     */
    private var mQueue: RequestQueue? = null
    private var liv: RecyclerView? = null
    private var adapter: MediaAdapter? = null
    /**
     * Passed to Phoenix.start for both pickers and checked in onActivityResult, so only picker
     * results change the selection.
     */
    private val REQUEST_CODE = 0x111
    /**
     * A new dialog is built on each submit tap. The task dismisses it on each path shown below: a
     * rejected video reply, a failed image upload, a server reply and a network error.
     */
    private var dialog: ProgersssDialog? = null
    /**
     * Set to true by the video button and to false by the picture button. It decides which submit
     * branch runs and which mode switch the guards refuse while items are selected.
     */
    private var isVideo = false
    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        // One listener serves all five buttons, which initView registers; the view's id picks the
        // action.
        when (v!!.id) {
            R.id.tv_submit -> {
                dialog = ProgersssDialog(this)
                // The uploads below block until the server answers, so they run on the executor.
                // Any UI change from inside run is posted back with runOnUiThread.
                executorService!!.execute(object : Runnable {
                    override fun run() {
                        // The video path needs both the video mode and a picked item. In video
                        // mode with nothing picked, control falls to the else branch, which posts
                        // text only with type "3".
                        if (isVideo && adapter!!.data.size > 0) {
                            LogUtils.print("")
                            dialog!!.setMsg("正在上传视频")
                            val map = HashMap<String, String>()

                            val preferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                            val token = preferences.getString(Constant.SP_USER_TOKLEN, "")
                            // Each value sent to the server is AES-encrypted with the key and IV
                            // from Constant before it goes into the form map. The same applies in
                            // the image branch.
                            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                            val jiami_content = AesUtils.encrypt(findViewById<EditText>(R.id.edt_fabiao).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                            // Type "2" marks a video post. The other branch sends "1" when images
                            // were uploaded and "3" when none were.
                            val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)

                            val upload_url = HttpAddress.ADDRESS + HttpAddress.METHOD_REWRITE_VIDEO
                            // Only the first item is uploaded; in video mode the picker allows a
                            // single pick.
                            val data1 = adapter!!.data[0]
                            // the upload answers "videoUrl,thumbUrl,width,height"
                            val w_h_videor = try {
                                FileImageUpload.uploadFile2(upload_url, data1.finalPath)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            // Returning here ends this task only; no post is queued, and the typed
                            // text and the selection stay on screen.
                            if (w_h_videor == null || w_h_videor.split(",".toRegex()).dropLastWhile { it.isEmpty() }.size < 4) {
                                runOnUiThread { dialog!!.dismiss() }
                                return
                            }
                            // The upload reply is split on commas and read by position:
                            // "v.mp4,t.jpg,720,1280" gives index 0 video, 1 thumb, 2 width and 3
                            // height. dropLastWhile only strips trailing empty pieces, so a reply
                            // with fewer than four fields is turned away above.
                            val jiami_thumb = AesUtils.encrypt(w_h_videor.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1], Constant.AES_KEY, Constant.AES_IV)
                            val video_width = AesUtils.encrypt(w_h_videor.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2], Constant.AES_KEY, Constant.AES_IV)
                            val video_height = AesUtils.encrypt(w_h_videor.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[3], Constant.AES_KEY, Constant.AES_IV)
                            val jiami_video = AesUtils.encrypt(w_h_videor.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], Constant.AES_KEY, Constant.AES_IV)
                            // The location is read from the main object held by NiuActivityManager
                            // and turned into strings before encryption. The empty-string append
                            // leaves the value unchanged.
                            val lat = NiuActivityManager.getInstance().main.lat.toString() + ""
                            val lng = NiuActivityManager.getInstance().main.lng.toString() + ""
                            val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV)
                            val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV)

                            map["video_url"] = jiami_video
                            map["video_thumb"] = jiami_thumb
                            map["video_width"] = video_width
                            map["video_height"] = video_height

                            map["token"] = jiami_token
                            map["content"] = jiami_content
                            map["type"] = jiami_type
                            map["lng"] = jiami_lng
                            map["lat"] = jiami_lat
                            // Posts the encrypted map to the submit endpoint. The server's res
                            // text is shown either way. A code of 1 counts as success and closes
                            // the screen; any other code only dismisses the dialog, so the user
                            // can try again.
                            val gsonRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_SHOP_BLOGS,
                                    HttpResult::class.java,
                                    null, Response.Listener { result ->

                                Toast.makeText(this@ShopBlogFabuActivity, result.res, Toast.LENGTH_SHORT).show()
                                if (result.code == 1) {
                                    runOnUiThread { dialog!!.dismiss() }

                                    var itent = Intent()
                                    // The result is set before finish so the opening activity
                                    // receives RESULT_OK with an empty Intent.
                                    setResult(Activity.RESULT_OK, itent)
                                    finish()

                                } else {

                                    runOnUiThread { dialog!!.dismiss() }
                                }

                            }, Response.ErrorListener { volleyError -> System.out.print("error " + volleyError)
                                // On a network or server error, a toast asks the user to check the
                                // network, the dialog is closed, and the screen stays open.
                                Toast.makeText(this@ShopBlogFabuActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                runOnUiThread { dialog!!.dismiss() }
                            })
                            // Params are attached before the request is added, since the queue may
                            // start sending it at once.
                            gsonRequest.params = map
                            mQueue!!.add(gsonRequest)
                        } else {
                            // The type starts as text only and becomes "1" further down, once the
                            // image upload returns.
                            var type = "3"
                            val map = HashMap<String, String>()
                            val preferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                            val token = preferences.getString(Constant.SP_USER_TOKLEN, "")
                            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                            val jiami_content = AesUtils.encrypt(findViewById<EditText>(R.id.edt_fabiao).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                            var jiami_url = ""
                            val lat = NiuActivityManager.getInstance().main.lat.toString() + ""
                            val lng = NiuActivityManager.getInstance().main.lng.toString() + ""
                            val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV)
                            val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV)


                            // Images are sent in one multipart upload. Only the string it returns
                            // is posted, under img_url.
                            if (adapter!!.data.size > 0) {
                                // One slot is reserved for each picked item, in adapter order. For
                                // example, three picks give slots 0 to 2.
                                val fiels = arrayOfNulls<FormFile>(adapter!!.data.size)
                                for ((i, f) in adapter!!.data.withIndex()) {
                                    try {
                                        val formField = FormFile(f.finalPath, File(f.finalPath), f.finalPath, "image/*")

                                        fiels[i] = formField
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }

                                }
                                // If the multipart upload throws, the dialog is dismissed and no
                                // post is sent.
                                var url = ""

                                try {
                                    val upload_url = HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_SHOP_BLOG_IMG

                                    val parames1 = HashMap<String, String>()

                                    // No extra form fields go with the files, so the map is empty.
                                    // The returned string is logged, encrypted and sent as-is.
                                    url = FileImageUpload.upLoadFiles(upload_url, parames1, fiels)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    runOnUiThread { dialog!!.dismiss() }
                                    return
                                }

                                LogUtils.print("url:" + url)
                                jiami_url = AesUtils.encrypt(url, Constant.AES_KEY, Constant.AES_IV)
                                // The type changes only after the upload has returned without an
                                // exception; the catch above returns before reaching here.
                                type = "1"
                                map["img_url"] = jiami_url
                            }
                            LogUtils.print("type:" + type)
                            LogUtils.print("lat:" + lat)
                            LogUtils.print("lng:" + lng)
                            val jiami_type = AesUtils.encrypt(type, Constant.AES_KEY, Constant.AES_IV)
                            map["lng"] = jiami_lng
                            map["lat"] = jiami_lat

                            map["token"] = jiami_token
                            map["content"] = jiami_content
                            map["type"] = jiami_type
                            // This is the same request and reply handling as in the video branch,
                            // with img_url in place of the four video fields.
                            val gsonRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_SHOP_BLOGS,
                                    HttpResult::class.java,
                                    null, Response.Listener { result ->

                                Toast.makeText(this@ShopBlogFabuActivity, result.res, Toast.LENGTH_SHORT).show()
                                if (result.code == 1) {
                                    runOnUiThread { dialog!!.dismiss() }
                                    var itent = Intent()
                                    setResult(Activity.RESULT_OK, itent)
                                    finish()

                                } else {

                                    runOnUiThread { dialog!!.dismiss() }
                                }

                            }, Response.ErrorListener { volleyError -> System.out.print("error " + volleyError)
                                Toast.makeText(this@ShopBlogFabuActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                runOnUiThread { dialog!!.dismiss() }
                            })
                            gsonRequest.params = map
                            mQueue!!.add(gsonRequest)
                        }
                    }

                })

            }
            // Hides the chooser and mask without changing the selection or the mode.
            R.id.tv_quxiao -> {

                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_xuanze).visibility = View.INVISIBLE
            }
            R.id.tv_picture -> {

                // Stops a switch from video to pictures while a video is selected. For example,
                // with isVideo true and one item, a tap here shows a toast and returns, and
                // nothing changes. With no items, or already in picture mode, the picker opens.
                if (isVideo) {
                    if (adapter!!.data.size > 0) {
                        Toast.makeText(this, "照片和视频不能同时添加", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                isVideo = false
                var tvv = findViewById<View>(R.id.view_mask)
                tvv.setVisibility(View.INVISIBLE)
                var tv: LinearLayout = findViewById(R.id.ll_xuanze)
                tv!!.visibility = View.INVISIBLE


                // The adapter limit matches the picker's maxPickNumber of 9.
                adapter!!.setMax(9)
                // The current selection goes in as pickedMediaList, so earlier picks appear
                // pre-selected. The picker's result replaces the selection in onActivityResult.
                Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)// 主题
                        .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(9)// 最大选择数量
                        .minPickNumber(0)// 最小选择数量
                        .spanCount(4)// 每行显示个数
                        .enablePreview(true)// 是否开启预览
                        .enableCamera(true)// 是否开启拍照
                        .enableAnimation(true)// 选择界面图片点击效果
                        .enableCompress(true)// 是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(2018) //多少kb以下的视频不压缩
                        .thumbnailHeight(160)// 选择界面图片高度
                        .thumbnailWidth(160)// 选择界面图片宽度
                        .enableClickSound(false)// 是否开启点击声音
                        .pickedMediaList(adapter!!.data)// 已选图片数据
                        .mediaFilterSize(10 * 1000) // 过滤不显示的媒体文件大小
                        .start(this@ShopBlogFabuActivity, 1, REQUEST_CODE)

            }
            R.id.tv_video -> {
                // This mirrors the picture guard: a switch from pictures to video is refused while
                // any image is selected.
                if (!isVideo) {
                    if (adapter!!.data.size > 0) {
                        Toast.makeText(this, "照片和视频不能同时添加", Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                isVideo = true
                var tvv = findViewById<View>(R.id.view_mask)
                tvv.setVisibility(View.INVISIBLE)
                var tv: LinearLayout = findViewById(R.id.ll_xuanze)
                tv!!.visibility = View.INVISIBLE

                // One video at most, matching maxPickNumber(1) and the submit branch, which reads
                // only index 0.
                adapter!!.setMax(1)
                Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)// 主题
                        .fileType(MimeType.ofVideo())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(1)// 最大选择数量
                        .minPickNumber(0)// 最小选择数量
                        .spanCount(4)// 每行显示个数
                        .enablePreview(true)// 是否开启预览
                        .enableCamera(true)// 是否开启拍照
                        .enableAnimation(true)// 选择界面图片点击效果
                        .enableCompress(true)// 是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(4096) //多少kb以下的视频不压缩
                        .thumbnailHeight(160)// 选择界面图片高度
                        .thumbnailWidth(160)// 选择界面图片宽度
                        .enableClickSound(false)// 是否开启点击声音
                        .pickedMediaList(adapter!!.data)// 已选图片数据
                        .mediaFilterSize(20 * 1000) // 过滤不显示的媒体文件大小
                        .start(this@ShopBlogFabuActivity, 1, REQUEST_CODE)
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }

    /**
     * Only an OK result for REQUEST_CODE changes anything. The adapter's list is replaced as a
     * whole with the picker's result, not appended to. A cancelled picker keeps the old selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {


            val result = Phoenix.result(data)
            adapter!!.setData(result)
            adapter!!.notifyDataSetChanged()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_blog_fabu)
        // A fixed pool of one thread queues repeated submit taps, running them one after another.
        executorService = Executors.newFixedThreadPool(1)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets a task already queued run to the end but accepts no new ones. A reply that
        // arrives later still goes through the Volley listeners.
        executorService?.shutdown()
    }

    /**
     * Registers this activity as the click listener for the five buttons and lays out the selected
     * media in a vertical grid of three columns.
     */
    private fun initView() {
        (findViewById(R.id.iv_back) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_submit) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_picture) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_quxiao) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_video) as TextView).setOnClickListener(this)

        liv = findViewById(R.id.liv_selected)
        liv!!.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        adapter = MediaAdapter(this)
        liv!!.adapter = adapter
        // The starting limit is 1, the same value the video button sets. The picture button raises
        // it to 9 before opening the picker.
        adapter!!.setMax(1)
    }
}
