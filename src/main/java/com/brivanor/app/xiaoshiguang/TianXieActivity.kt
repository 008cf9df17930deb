/*
 * Lets the user fill in a shop profile and submit it as a new shop or as an edit of an existing
 * one. Four image slots use the Phoenix picker, and the name, category and phone rows share one
 * overlay input panel whose target is held in index. The address comes back from FujinActivity and
 * the service way from an options picker. On save, the fields are checked, any newly picked images
 * are uploaded on a one-thread executor, and every value is passed through AesUtils.encrypt and
 * posted with Volley. When the "xiugai" intent extra is true, request() first fills the form from
 * the server, and save then posts to the edit endpoint with the shop id.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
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
import com.guoxiaoxing.phoenix.core.PhoenixOption
import com.guoxiaoxing.phoenix.core.model.MediaEntity
import com.guoxiaoxing.phoenix.core.model.MimeType
import com.guoxiaoxing.phoenix.picker.Phoenix
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.DianpuResult
import com.brivanor.app.xiaoshiguang.htttp.result.ShopNewOpenResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog
import com.brivanor.app.xiaoshiguang.view.SwitchButton
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Handles every click itself: initView registers this activity on each row, image slot, overlay
 * button and the toolbar back button.
 */
class TianXieActivity : Base2Activity(), View.OnClickListener {
    /**
     * Created anew on each save, then dismissed in the upload failure path and in both save
     * response listeners.
     */
    internal var dialog: ProgersssDialog?=null
    private var tool: MyToolBar?=null
    /**
     * The four image views in a fixed order: logo, banner2, banner3, banner4. Slot i shows
     * mediaList[i] after picking; in edit mode slot 0 shows the logo and slot i+1 shows
     * img_list[i].
     */
    private var imgs: ArrayList<ImageView>?=null
    /**
     * Which row opened the overlay: 1 for name, 2 for category, 3 for phone. tv_queding reads it
     * to choose the TextView to fill. At 0 no branch matches, so confirming writes nothing.
     */
    var index=0
    /**
     * Images from the last picker result. It is handed back to the picker as pickedMediaList so
     * earlier picks show as selected, and save uploads it when it is not empty.
     */
    var mediaList: ArrayList<MediaEntity>?=null
    internal var mQueue: RequestQueue?=null
    /**
     * One-thread pool created in onCreate, so the save task with its upload never runs on the main
     * thread. A second save tap queues behind the first task.
     */
    private var executorService: ExecutorService?=null
    /**
     * Labels for the service-way picker; the selected position indexes into this list.
     */
    private var options1Items: ArrayList<String>?=null
    /**
     * Set from the "type" intent extra and, in edit mode, replaced by the loaded shop's type; save
     * writes it to the log.
     */
    internal var type=0
    /**
     * Copy of the "xiugai" extra; onCreate and the save branch read the intent extra directly.
     */
    var xiugai=false

    /**
     * Coordinates as strings, set from the FujinActivity result or from the loaded shop, and sent
     * with the address on save.
     */
    internal var lat=""
    internal var lng=""

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        // v!! means a null view throws. Each id below is registered in initView.
        when(v!!.id){
            R.id.tool_ibtn_left ->
                finish()
            // All four image slots open the same picker with the same REQUEST_CODE. The result
            // therefore always fills the slots from position 0, whichever slot was tapped.
            // maxPickNumber(4) matches the four slots that onActivityResult fills.
            R.id.img_logo -> {
                //选取图片
                Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)//主题
                        .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(4)//最大选择数量
                        .minPickNumber(0)//最小选择数量
                        .spanCount(4)//每行显示个数
                        .enablePreview(true)// 是否开启预览
                        .enableCamera(true)// 是否开启相机
                        .enableAnimation(true)// 选择界面图片点击效果
                        .enableCompress(true)// 是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                        .thumbnailHeight(160)// 压缩后高度
                        .thumbnailWidth(160)// 压缩后宽度
                        .enableClickSound(false)// 是否开启点击声音
                        .pickedMediaList(mediaList)// 已选图片数据
                        .mediaFilterSize(10000)//显示多少kb以下的图片/视频
                        .start(this, 1, REQUEST_CODE)//启动选择

            }
            // Same picker setup as the logo slot; the slot tapped has no effect on where the
            // results land.
            R.id.img_banner2 -> {
                //选取图片
                Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)//主题
                        .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(4)//最大选择数量
                        .minPickNumber(0)//最小选择数量
                        .spanCount(4)//每行显示个数
                        .enablePreview(true)// 是否开启预览
                        .enableCamera(true)// 是否开启相机
                        .enableAnimation(true)// 选择界面图片点击效果
                        .enableCompress(true)// 是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                        .thumbnailHeight(160)// 压缩后高度
                        .thumbnailWidth(160)// 压缩后宽度
                        .enableClickSound(false)// 是否开启点击声音
                        .pickedMediaList(mediaList)// 已选图片数据
                        .mediaFilterSize(10000)//显示多少kb以下的图片/视频
                        .start(this, 1, REQUEST_CODE)//启动选择

            }
            R.id.img_banner3 -> {
                //选取图片
                Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)//主题
                        .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(4)//最大选择数量
                        .minPickNumber(0)//最小选择数量
                        .spanCount(4)//每行显示个数
                        .enablePreview(true)// 是否开启预览
                        .enableCamera(true)// 是否开启相机
                        .enableAnimation(true)// 选择界面图片点击效果
                        .enableCompress(true)// 是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                        .thumbnailHeight(160)// 压缩后高度
                        .thumbnailWidth(160)// 压缩后宽度
                        .enableClickSound(false)// 是否开启点击声音
                        .pickedMediaList(mediaList)// 已选图片数据
                        .mediaFilterSize(10000)//显示多少kb以下的图片/视频
                        .start(this, 1, REQUEST_CODE)//启动选择

            }
            R.id.img_banner4 -> {
                //选取图片
                Phoenix.with()
                        .theme(PhoenixOption.THEME_DEFAULT)//主题
                        .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(4)//最大选择数量
                        .minPickNumber(0)//最小选择数量
                        .spanCount(4)//每行显示个数
                        .enablePreview(true)// 是否开启预览
                        .enableCamera(true)// 是否开启相机
                        .enableAnimation(true)// 选择界面图片点击效果
                        .enableCompress(true)// 是否开启压缩
                        .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
                        .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                        .thumbnailHeight(160)// 压缩后高度
                        .thumbnailWidth(160)// 压缩后宽度
                        .enableClickSound(false)// 是否开启点击声音
                        .pickedMediaList(mediaList)// 已选图片数据
                        .mediaFilterSize(10000)//显示多少kb以下的图片/视频
                        .start(this, 1, REQUEST_CODE)//启动选择

            }
            // The overlay panel is shared by three rows: index is set first so tv_queding knows
            // the target, then the mask and panel are shown with this row's label and hint.
            R.id.ll_mingzi -> {index=1
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "店铺名字"
                findViewById<EditText>(R.id.edt_content).hint = "输入店铺名字"

            }
            // Category row: index 2, so confirming fills tv_dian_hangye.
            R.id.ll_hangye ->{
                index=2
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "行业分类"
                findViewById<EditText>(R.id.edt_content).hint = "输入行业分类"

            }
            // Phone row: index 3, so confirming fills tv_dian_dianhua. The text is taken as typed,
            // with no digit check here.
            R.id.ll_dianhua ->{
                index=3
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_leibie).text = "店铺电话"
                findViewById<EditText>(R.id.edt_content).hint = "输入店铺电话"

            }
            R.id.ll_dizhi ->{
                // Passes the main activity's lat and lng taken from NiuActivityManager. The result
                // comes back with request code 0x191 and fills the address text, lat and lng.
                var intent=Intent(this,FujinActivity::class.java)
                intent.putExtra("lat",NiuActivityManager.getInstance().main.lat)
                intent.putExtra("lng",NiuActivityManager.getInstance().main.lng)
                startActivityForResult(intent, 0x191)
            }
            R.id.ll_fangshi ->{
                // A new picker is built on each tap over options1Items. Only options1 is used: it
                // picks the label that goes into tv_fangshi.
                val pvOptions = OptionsPickerView.Builder(this,
                        OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                            val tx = options1Items!![options1]
                            findViewById<TextView>(R.id.tv_fangshi).text = tx

                        }).setSubCalSize(20)//确定和取消文字大小
                        .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                        .setCancelColor(Color.BLUE)//取消按钮文字颜色
                        .setTextColorCenter(Color.BLACK)//设置选中项文字颜色
                        .build()
                pvOptions.setPicker(options1Items)
                pvOptions.show()

            }
            //保存店铺信息
            R.id.tv_baocun ->{
                // Checks run in order: name, category, address, introduction, service way, then
                // images. The first empty field shows a toast and returns before any dialog or
                // network work. Phone is not checked, so its text is sent as is.
                if(findViewById<TextView>(R.id.tv_dian_name).text.toString().equals("")){
                    Toast.makeText(this,"请输入店铺名字",Toast.LENGTH_SHORT).show()
                    return
                }
                if(findViewById<TextView>(R.id.tv_dian_hangye).text.toString().equals("")){
                    Toast.makeText(this,"请输入行业分类",Toast.LENGTH_SHORT).show()
                    return
                }
                if(findViewById<TextView>(R.id.tv_dian_dizhi).text.toString().equals("")){
                    Toast.makeText(this,"请选择店铺地址",Toast.LENGTH_SHORT).show()
                    return
                }
                if(findViewById<EditText>(R.id.edt_jieshao).text.toString().equals("")){
                    Toast.makeText(this,"请输入服务介绍",Toast.LENGTH_SHORT).show()
                    return
                }
                if(findViewById<TextView>(R.id.tv_fangshi).text.toString().equals("")){
                    Toast.makeText(this,"请选择服务方式",Toast.LENGTH_SHORT).show()
                    return
                }
                // Passes when at least two images are picked, or when img_url already holds loaded
                // URLs. For example, a new shop with one pick and an empty img_url stops here;
                // with two picks it continues.
                if(mediaList!!.size<2&&img_url.equals("")){
                    Toast.makeText(this,"请选择最少一张banner图片",Toast.LENGTH_SHORT).show()
                    return
                }
                dialog= ProgersssDialog(this)
                dialog!!.setMsg("正在提交数据,请稍后")
                // Everything in this block runs on the executor's worker thread. The upload
                // failure path returns to the main thread through runOnUiThread, and Volley
                // delivers the listeners below on the main thread.
                executorService!!.execute {
                    var params= HashMap<String,String>()
                    // The token is read from private shared preferences, with "" when absent, and
                    // encrypted with the same key and IV as every other field.
                    val sp=getSharedPreferences(Constant.SP_USER,Context.MODE_PRIVATE)
                    val token=sp.getString(Constant.SP_USER_TOKLEN,"")
                    val jiami_token=AesUtils.encrypt(token, Constant.AES_KEY,Constant.AES_IV)

                    // New picks replace the whole image set: their upload result overwrites
                    // img_url. With no picks, the comma-joined URLs loaded by request() are sent
                    // back unchanged. If the upload throws, nothing is saved.
                    if (mediaList!!.size > 0) {
                        // One nullable slot per pick. An IOException while building a FormFile
                        // leaves that slot null and the loop goes on, so upLoadFiles can receive
                        // nulls.
                        var files= arrayOfNulls<FormFile?>(mediaList!!.size)
                        for(i in mediaList!!.indices) {
                            try {
                                files[i] = FormFile(mediaList!![i].finalPath, File(mediaList!![i].finalPath), mediaList!![i].finalPath, "image/*")
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        try {
                            // Posts the files to METHOD_UPLOAD_ARTICLE_IMG with no extra form
                            // fields. The !! turns a null result into an exception caught below,
                            // so a null result also stops the save.
                            img_url = FileImageUpload.upLoadFiles(HttpAddress.ADDRESS+ HttpAddress.METHOD_UPLOAD_ARTICLE_IMG, HashMap(), files)!!
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // On failure the dialog is dismissed and the network message shown;
                            // return@execute ends only this task, so no save request is sent.
                            runOnUiThread {
                                dialog!!.dismiss()
                                Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            }
                            return@execute
                        }
                        LogUtils.print("img:"+img_url)
                    }
                    // Every parameter below goes through AesUtils.encrypt with Constant.AES_KEY
                    // and Constant.AES_IV; only the encrypted strings go into params.
                    val jiami_img_url=AesUtils.encrypt(img_url,Constant.AES_KEY,Constant.AES_IV)
                    params["img_url"]=jiami_img_url
                    val jiami_name=AesUtils.encrypt(findViewById<TextView>(R.id.tv_dian_name).text.toString(),Constant.AES_KEY,Constant.AES_IV)
                    val jiami_classify=AesUtils.encrypt(findViewById<TextView>(R.id.tv_dian_hangye).text.toString(),Constant.AES_KEY,Constant.AES_IV)
                    val jiami_mobile=AesUtils.encrypt(findViewById<TextView>(R.id.tv_dian_dianhua).text.toString(),Constant.AES_KEY,Constant.AES_IV)
                    // is_open is 1 or 0, kept in step with the switch by the listener set in
                    // initView.
                    val jiami_is_open=AesUtils.encrypt(is_open.toString(),Constant.AES_KEY,Constant.AES_IV)
                    val jiami_introduce=AesUtils.encrypt(findViewById<EditText>(R.id.edt_jieshao).text.toString(),Constant.AES_KEY,Constant.AES_IV)
                    val jiami_way=AesUtils.encrypt(findViewById<TextView>(R.id.tv_fangshi).text.toString(),Constant.AES_KEY,Constant.AES_IV)
                    // The type sent is the "type" intent extra, or 0 when it is absent.
                    val jiami_type=AesUtils.encrypt(intent.getIntExtra("type",0).toString(),Constant.AES_KEY,Constant.AES_IV)
                    val jiami_lng=AesUtils.encrypt(lng,Constant.AES_KEY,Constant.AES_IV)
                    val jiami_lat=AesUtils.encrypt(lat,Constant.AES_KEY,Constant.AES_IV)
                    val jiami_loacation=AesUtils.encrypt(findViewById<TextView>(R.id.tv_dian_dizhi).text.toString(),Constant.AES_KEY,Constant.AES_IV)
                    LogUtils.print("classify:"+findViewById<TextView>(R.id.tv_dian_hangye).text.toString())
                    LogUtils.print("mobile:"+findViewById<TextView>(R.id.tv_dian_dianhua).text.toString())
                    LogUtils.print("is_open:"+findViewById<TextView>(R.id.tv_dian_dianhua).text.toString())
                    LogUtils.print("introduce:"+findViewById<EditText>(R.id.edt_jieshao).text.toString())
                    LogUtils.print("way:"+findViewById<TextView>(R.id.tv_fangshi).text.toString())
                    LogUtils.print("type:"+type.toString())
                    LogUtils.print("lng:"+lng)
                    LogUtils.print("lat:"+lat)
                    LogUtils.print("loacation:"+findViewById<TextView>(R.id.tv_dian_dizhi).text.toString())
                    // Both endpoints receive the same keys; the edit branch adds shop_id.
                    params["token"]=jiami_token
                    params["shop_name"]=jiami_name
                    params["classify"]=jiami_classify
                    params["mobile"]=jiami_mobile
                    params["is_open"]=jiami_is_open
                    params["introduce"]=jiami_introduce
                    params["way"]=jiami_way
                    params["type"]=jiami_type
                    params["lng"]=jiami_lng
                    params["lat"]=jiami_lat
                    params["location"]=jiami_loacation
                    // The intent extra decides the endpoint: true posts to METHOD_SHOP_EDIT with
                    // the "id" extra as shop_id, and false posts to METHOD_SHOP_NEW_OPEN. Both
                    // parse ShopNewOpenResult.
                    if(intent.getBooleanExtra("xiugai",false)){
                        params["shop_id"]=AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)
                        // The server's res text is always shown. The activity closes only when
                        // code is 1; otherwise it stays open with the form intact so the user can
                        // retry.
                        val request = GsonRequest(
                                Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_EDIT,
                                ShopNewOpenResult::class.java, null,
                                Response.Listener<ShopNewOpenResult> { response ->
                                    // 处理返回结果的代码
                                    Toast.makeText(this,response.res,Toast.LENGTH_SHORT).show()
                                    dialog!!.dismiss()
                                    if(response.code==1){
                                        finish()
                                    }
                                },
                                Response.ErrorListener { error ->
                                    // 处理错误的代码
                                    val msg = "error $error"
                                    print(msg)
                                    dialog!!.dismiss()
                                    Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                })
                        request.setParams(params)
                        mQueue!!.add(request)
                    }else {
                        // Same handling as the edit branch, except that the dialog is dismissed
                        // before the toast.
                        val request = GsonRequest(
                                Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_NEW_OPEN,
                                ShopNewOpenResult::class.java, null,
                                Response.Listener<ShopNewOpenResult> { response ->
                                    // 处理返回结果的代码
                                    dialog!!.dismiss()
                                    Toast.makeText(this,response.res,Toast.LENGTH_SHORT).show()
                                    if(response.code==1){
                                        finish()
                                    }
                                },
                                Response.ErrorListener { error ->
                                    // 处理错误的代码
                                    val msg = "error $error"
                                    print(msg)
                                    dialog!!.dismiss()
                                    Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                })
                        request.setParams(params)
                        mQueue!!.add(request)
                    }
                }

            }
            // Cancel uses INVISIBLE and leaves edt_content as typed, so reopening any row shows
            // the leftover text. Confirm hides with GONE and clears it.
            R.id.tv_quxiao ->{
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.INVISIBLE
            }
            R.id.tv_queding ->{
                // Empty input keeps the overlay open and writes nothing.
                if(findViewById<EditText>(R.id.edt_content).text.toString().equals("")){
                    Toast.makeText(this,"请输入内容",Toast.LENGTH_SHORT).show()
                    return
                }
                when(index){
                    1-> findViewById<TextView>(R.id.tv_dian_name).text = findViewById<EditText>(R.id.edt_content).text.toString()
                    2-> findViewById<TextView>(R.id.tv_dian_hangye).text = findViewById<EditText>(R.id.edt_content).text.toString()
                    3-> findViewById<TextView>(R.id.tv_dian_dianhua).text = findViewById<EditText>(R.id.edt_content).text.toString()
                }
                // Clears the input so the next row opened starts empty, then hides the mask and
                // panel.
                findViewById<EditText>(R.id.edt_content).setText("")
                findViewById<View>(R.id.view_mask).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_shuru).visibility = View.GONE
            }
        }
    }

    /**
     * Shared by all four image pickers; the address request uses 0x191. onActivityResult tells
     * them apart by this code.
     */
    private val REQUEST_CODE = 0x111


    /**
     * Two separate checks, one for the picker and one for the address. A cancelled result matches
     * neither, so earlier picks and the address stay as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            val result = Phoenix.result(data)
            //返回的图片路径
            mediaList!!.clear()
            mediaList!!.addAll(result)
            // Resets all four slots to the placeholder so slots past the new count lose old
            // images. For example, with 3 earlier picks and 1 new one, slot 0 shows the new image
            // and slots 1 to 3 show the placeholder.
            for (j in 0..imgs!!.size-1){
                Glide.with(this).load(R.mipmap.publish_photo2).into(imgs!![j])
            }

            // Image i goes into slot i; the picker's maximum of 4 keeps i inside imgs.
            for (i in 0..mediaList!!.size-1){
                Glide.with(this).load(mediaList!![i].finalPath).into(imgs!![i])
            }
        }

        if(requestCode==0x191&&resultCode==RESULT_OK){
            // Reads name, lat and lng from the returned intent; data!! throws if an OK result
            // carries no intent.
            findViewById<TextView>(R.id.tv_dian_dizhi).text = data!!.getStringExtra("name")
            lat = data.getStringExtra("lat")
            lng = data.getStringExtra("lng")
        }
    }
    /**
     * mQueue must exist before request() runs in edit mode. mediaList and options1Items are
     * created first so clicks and results always find them set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        options1Items= ArrayList()
        options1Items!!.add("到店服务")
        options1Items!!.add("上门服务")
        options1Items!!.add("快递服务")
        mediaList= ArrayList()
        setContentView(R.layout.activity_tian_xie)
        xiugai=intent.getBooleanExtra("xiugai",false)
        mQueue= Volley.newRequestQueue(this)
        executorService= Executors.newFixedThreadPool(1)
        type=intent.getIntExtra("type",0)
        initView()
        if(intent.getBooleanExtra("xiugai",false)){
            request()
        }

    }
    /**
     * Comma-joined image URLs. An edit load builds it as the logo followed by each img_list entry,
     * for example logo "a" and list ["b","c"] give "a,b,c". Save replaces it with the upload
     * result when new images were picked.
     */
    var  img_url=""
    /**
     * Defaults to 1, matching the switch being set checked in initView.
     */
    var is_open=1
    @SuppressLint("WrongViewCast")
    private fun request() {
        var params= HashMap<String,String>()
        val sp=getSharedPreferences(Constant.SP_USER,Context.MODE_PRIVATE)
        val token=sp.getString(Constant.SP_USER_TOKLEN,"")
        val jiami_token=AesUtils.encrypt(token, Constant.AES_KEY,Constant.AES_IV)
        val jiami_id=AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY,Constant.AES_IV)

        params["token"]=jiami_token
        params["shop_id"]=jiami_id

        val request = GsonRequest(
                Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_EDIT_DETAIL,
                DianpuResult::class.java, null,
                Response.Listener<DianpuResult> { response ->
                    // 处理返回结果的代码
                    if (response.code == 1) {
                        // Glide.with throws for a destroyed activity, so the image loads and the
                        // building of img_url are skipped after destruction. The text fields below
                        // are still set.
                        if(!isDestroyed) {
                            Glide.with(this).load(response.list.logo).into(imgs!![0])
                            img_url = response.list.logo
                            // imgs has four entries and the logo takes slot 0, so this loop
                            // expects img_list to hold at most three URLs.
                            for (i in 0..response.list.img_list.size-1){
                                img_url  = img_url+","+response.list.img_list[i]
                                Glide.with(this).load(response.list.img_list[i]).into(imgs!![i+1])
                            }
                        }
                        LogUtils.print("img_url:"+img_url)
                        findViewById<TextView>(R.id.tv_dian_name).text = response.list.shop_name
                        findViewById<TextView>(R.id.tv_dian_hangye).text = response.list.classify
                        findViewById<TextView>(R.id.tv_dian_dianhua).text = response.list.mobile
                        findViewById<SwitchButton>(R.id.switch_tianxie).setChecked(if(response.list.is_open==1) true else false)
                        findViewById<TextView>(R.id.tv_dian_dizhi).text = response.list.location
                        findViewById<EditText>(R.id.edt_jieshao).setText(response.list.introduce)
                        findViewById<TextView>(R.id.tv_fangshi).text = response.list.way
                        // The loaded type replaces the one from the intent.
                        type = response.list.type

                        // Keeping the server's coordinates lets a save without re-picking the
                        // address send them back.
                        lat=response.list.lat
                        lng=response.list.lng
                    } else {
                        // When code is not 1, only the server's res text is shown and the form
                        // stays unfilled.
                        Toast.makeText(this,response.res,Toast.LENGTH_SHORT ).show()
                    }
                },
                Response.ErrorListener { error ->
                    // 处理错误的代码
                    val msg = "error $error"
                    print(msg)
                    Toast.makeText(this,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG ).show()
                })
        request.setParams(params)
        LogUtils.print("params:"+params)
        mQueue!!.add(request)
    }

    /**
     * Registers clicks and fills imgs in the slot order that both image loaders rely on.
     */
    private fun initView() {
        imgs= ArrayList()

        tool=findViewById(R.id.tool_tianxie)
        // The toolbar's left button is routed to onClick, which finishes the activity.
        tool!!.set(R.mipmap.back, 0, "填写店铺资料")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        findViewById<ImageView>(R.id.img_logo).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_banner2).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_banner3).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_banner4).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_fangshi).setOnClickListener(this)
        imgs!!.add(findViewById(R.id.img_logo))
        imgs!!.add(findViewById(R.id.img_banner2))
        imgs!!.add(findViewById(R.id.img_banner3))
        imgs!!.add(findViewById(R.id.img_banner4))
        // 遮罩拦截点击，不让点击传到下层控件
        findViewById<View>(R.id.view_mask).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
            }
        })

        // Starts checked, so the form's default is open, in line with is_open's initial 1.
        findViewById<SwitchButton>(R.id.switch_tianxie).setChecked(true)
        findViewById<SwitchButton>(R.id.switch_tianxie).setmOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener{
            // Keeps is_open in step with the switch: checked gives 1, unchecked gives 0.
            override fun OnCheckedChanged(isChecked: Boolean) {
                if(isChecked){
                    is_open=1
                }else{
                    is_open=0
                }
            }

        })

        findViewById<LinearLayout>(R.id.ll_mingzi).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_hangye).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_dianhua).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_dizhi).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quxiao).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_queding).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_baocun).setOnClickListener(this)
    }
}
