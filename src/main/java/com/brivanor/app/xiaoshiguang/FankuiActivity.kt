/*
 * Collects a feedback text and up to three picked images, then submits them. Picking goes through
 * the Phoenix picker: onaddMedia starts it with the adapter's current list, and onActivityResult
 * replaces that list. Submitting runs on a one-thread executor. It first uploads any images with
 * FileImageUpload, then encrypts the returned URL, token and text and posts them through Volley. A
 * progress dialog held in a field is dismissed on every exit path, and onDestroy shuts down the
 * executor and stops the queue.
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
import android.widget.ImageButton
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
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog

import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FankuiActivity : Base2Activity(), View.OnClickListener, MediaAdapter.OnAddMediaListener {

    /**
     * The picker is started with this code, and onActivityResult only accepts results carrying it.
     */
    private val REQUEST_CODE: Int = 273
    private var tool: MyToolBar? = null
    private var liv: RecyclerView? = null
    /**
     * The adapter's data is the single list of picked media; picking, previewing and uploading all
     * read it.
     */
    var adapter: MediaAdapter? = null

    var mQueue: RequestQueue? = null

    private var executorService: ExecutorService? = null


    var dialog: ProgersssDialog? = null

    override fun onaddMedia() {
        val option = Phoenix.with()
                .theme(PhoenixOption.THEME_DEFAULT)//主题
                .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                .maxPickNumber(3)//最大选择数量
                .minPickNumber(0)//最小选择数量
                .spanCount(4)//每行显示个数
                .enablePreview(true)//是否开启预览
                .enableCamera(false)//是否开启拍照
                .enableAnimation(true)//选择界面图片点击效果
                .enableCompress(false)//是否开启压缩
                .compressPictureFilterSize(1024)//多少KB以下的图片不压缩
                .compressVideoFilterSize(2018)//多少KB以下的视频不压缩
                .thumbnailHeight(160)//选择界面图片高度
                .thumbnailWidth(160)//选择界面图片宽度
                .enableClickSound(false)//是否开启点击声音
        // Passing the current list preselects earlier picks, so reopening the picker edits the set
        // instead of starting over.
        option.pickedMediaList(adapter!!.data)
                .videoFilterTime(30)//显示多少秒以内的视频
                .mediaFilterSize(10000)//显示多少KB以内的图
                .start(this, 1, REQUEST_CODE)
    }

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.tv_fankui -> {

                // A new dialog is created on each tap, and the field then refers to the newest
                // one; the dismiss calls below act on whatever the field holds when they run.
                dialog = ProgersssDialog(this@FankuiActivity)
                dialog!!.setMsg("正在上传图片")

                // The upload uses blocking I/O, so it runs on the executor thread instead of the
                // UI thread. Because the pool has one thread, repeated taps run one after another.
                executorService!!.execute {

                    val params = HashMap<String, String>()
                    val pp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = pp.getString(Constant.SP_USER_TOKLEN, "")

                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_content = AesUtils.encrypt(findViewById<EditText>(R.id.edt_fabiao).text.toString(), Constant.AES_KEY, Constant.AES_IV)


                    // With no images picked, the upload is skipped and img_url is left out of the
                    // params entirely.
                    if (adapter!!.data.size > 0) {
                        // Sized to the picked count; if building a FormFile throws IOException,
                        // that slot stays null and is still passed to upLoadFiles.
                        val formFiles = arrayOfNulls<FormFile>(adapter!!.data.size)
                        for (i in 0 until adapter!!.data.size) {
                            try {
                                // finalPath is used for the form name, the File and the file name
                                // alike.
                                formFiles[i] = FormFile(adapter!!.data[i].finalPath,
                                        File(adapter!!.data[i].finalPath),
                                        adapter!!.data[i].finalPath,
                                        "image/*")
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                        var url = ""
                        try {
                            // Sends the files with an empty field map and returns the uploaded
                            // image URL string. Any exception ends the task before the opinion is
                            // posted.
                            url = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_OPINION_IMG, HashMap<String, String>(), formFiles)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            runOnUiThread {
                                dialog!!.dismiss()
                                Toast.makeText(this@FankuiActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            }
                            // Returning here means feedback is never submitted without its images
                            // once images were picked.
                            return@execute
                        }

                        LogUtils.print("url:$url")

                        // The URL is encrypted like the other fields before it goes in as img_url.
                        val jiami_img_url = AesUtils.encrypt(url, Constant.AES_KEY, Constant.AES_IV)

                        params.put("img_url", jiami_img_url)

                    }

                    // Token and content are always added, whether or not images were uploaded.
                    params.put("token", jiami_token)
                    params.put("content", jiami_content)

                    // The request is built on the executor thread, but Volley delivers the
                    // listener callbacks on the main thread, where the toasts are made.
                    val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_OPINION, HttpResult::class.java,
                            null, Response.Listener { o ->
                        Toast.makeText(this@FankuiActivity, o.res, Toast.LENGTH_SHORT).show()
                        // Only code 1 closes the screen; other codes just dismiss the dialog after
                        // showing res, so the user can retry.
                        if (o.code == 1) {
                            runOnUiThread {
                                dialog!!.dismiss()
                            }
                            finish()
                        } else
                            runOnUiThread {
                                dialog!!.dismiss()
                            }
                    }, Response.ErrorListener { volleyError ->
                        System.out.print("error $volleyError")
                        Toast.makeText(this@FankuiActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fankui)

        mQueue = Volley.newRequestQueue(this)

        // One thread keeps uploads strictly sequential.
        executorService = Executors.newFixedThreadPool(1)

        initView()
    }

    override fun onDestroy() {
        // shutdown stops new submissions but lets a running upload task finish.
        executorService?.shutdown()
        mQueue?.stop()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val result = Phoenix.result(data)
            // The picker's result replaces the whole list instead of appending to it, matching the
            // preselected list handed in by onaddMedia.
            adapter!!.data=result
        }
    }

    private fun initView() {
        tool = findViewById(R.id.tool_fankui)
        tool!!.set(R.mipmap.back, 0, "意见反馈")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById(R.id.liv_fankui)

        // Shows the picked images as a vertical grid of four columns.
        liv!!.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)

        adapter = MediaAdapter(this)
        liv!!.adapter = adapter

        findViewById<TextView>(R.id.tv_fankui).setOnClickListener(this)

        adapter!!.setOnItemClickListener(object : MediaAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                if (adapter!!.data.size > 0) {
                    // Opens Phoenix on the picked list with 0 where onaddMedia passes
                    // REQUEST_CODE, so any result from it fails the check in onActivityResult and
                    // the list stays unchanged.
                    Phoenix.with()
                            .pickedMediaList(adapter!!.data)
                            .start(this@FankuiActivity, 3, 0)
                }
            }
        })
        // The adapter's limit of 3 matches maxPickNumber(3) in the picker options.
        adapter!!.setMax(3)

    }

}
