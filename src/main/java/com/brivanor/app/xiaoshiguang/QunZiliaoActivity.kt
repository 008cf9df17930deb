/*
 * Shows a chat group's profile from the server and lets the user either open that group's chat or
 * go to a join screen. onCreate builds a Volley queue, wires the click listeners, then posts the
 * user's token and the group id, both encrypted with AesUtils. On success the response fills the
 * views and sets join, which onClick reads to choose between a RongIM group chat and
 * JiaqunYanzhenActivity. The group id always comes from the launching intent's "id" extra.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.ApplyGroupInfoResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import io.rong.imkit.RongIM
import jp.wasabeef.glide.transformations.CropCircleTransformation

class QunZiliaoActivity : Base2Activity(),View.OnClickListener{
    /**
     * Dispatches by view id: the toolbar's left button closes the screen, and the ll_add row
     * either enters the chat or starts the join flow.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tool_ibtn_left->{
                finish()
            }
            R.id.ll_add->{
                // join stays false until a successful response reports is_join == 1, so a tap
                // before the reply arrives or after a failed request opens the join screen.
                if (join){
                    // The chat title is read from tv_name, which holds the group name only once
                    // the response has filled it.
                    RongIM.getInstance().startGroupChat(this,intent.getStringExtra("id"),findViewById<TextView>(R.id.tv_name).text.toString())
                }else{
                    var intent1 = Intent(this@QunZiliaoActivity,JiaqunYanzhenActivity::class.java)
                    // Forwards the same "id" extra so the next screen works on the same group.
                    intent1.putExtra("id",intent.getStringExtra("id"))
                    startActivity(intent1)
                }
            }
        }
    }

    var tool: MyToolBar?=null
    private var mQueue: RequestQueue? = null
    var join = false
    private fun initView(){
        tool= findViewById(R.id.tool_qun)
        // The title starts as the "name" extra and is replaced by the server's group_name once the
        // response arrives.
        tool!!.set(R.mipmap.back,0,intent.getStringExtra("name"))
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_add).setOnClickListener(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qun_ziliao)
        // The queue has to exist before request() runs, because request() adds to it without
        // creating it.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    @SuppressLint("WrongViewCast")
    private fun request(){
        var params = HashMap<String,String>()
        var sp = getSharedPreferences(Constant.SP_USER,Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN,"")
        var jiami_token = AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        var jiami_id = AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)
        params.put("token",jiami_token)
        params.put("group_id",jiami_id)

        // POST to HttpAddress.ADDRESS plus the detail path; the params are attached in setParams
        // just before queueing.
        var request = GsonRequest<ApplyGroupInfoResult>(Request.Method.POST,HttpAddress.ADDRESS+HttpAddress.METHOD_GROUP_APPPLY_DETAIL,
                ApplyGroupInfoResult::class.java,
                null,
                object : Response.Listener<ApplyGroupInfoResult>{
                    override fun onResponse(o: ApplyGroupInfoResult?) {
                        // A code of 1 means success; any other code shows the server's res text as
                        // a toast instead.
                        if (o!!.code ==1){
                            // Glide refuses to load into a destroyed activity, so the image load
                            // is skipped if the user left before the reply came.
                            if (!this@QunZiliaoActivity.isDestroyed){

                                Glide.with(this@QunZiliaoActivity)
                                        .load(o.group_info.logo)
                                        .bitmapTransform(CropCircleTransformation(this@QunZiliaoActivity))
                                        .into(findViewById<ImageView>(R.id.img_head))
                            }
                            // Tapping the avatar opens DatuActivity with a one-element URL list
                            // holding the logo and position 0.
                            findViewById<ImageView>(R.id.img_head).setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    val intent = Intent(this@QunZiliaoActivity, DatuActivity::class.java)
                                    val urls = ArrayList<String>()
                                    urls.add(o!!.group_info.logo)
                                    intent.putExtra("position", 0)
                                    intent.putExtra("_url_list", urls)
                                    this@QunZiliaoActivity.startActivity(intent)
                                }
                            })
                            tool!!.setTitle(o!!.group_info.group_name)
                            findViewById<TextView>(R.id.tv_name).setText(o!!.group_info.group_name)
                            findViewById<TextView>(R.id.tv_qun_num).setText("群号:${o.group_info.group_id}")
                            // toString is needed because setText with an Int treats it as a string
                            // resource id.
                            findViewById<TextView>(R.id.tv_renshu).setText(o.group_info.group_num.toString())
                            findViewById<TextView>(R.id.tv_qun_biaoqian).setText(o.group_info.classify_name)
                            findViewById<TextView>(R.id.tv_address).setText(o.group_info.location)
                            findViewById<TextView>(R.id.tv_content).setText(o.group_info.introduce)
                            // Only is_join == 1 changes the bottom label; otherwise the label
                            // keeps its layout text and join is reset to false.
                            if (o.group_info.is_join == 1){
                                join = true
                                findViewById<TextView>(R.id.tv_bottom).setText("进入聊天")
                            }else{
                                join = false
                            }

                        }else{
                            Toast.makeText(this@QunZiliaoActivity,o!!.res,Toast.LENGTH_SHORT).show()
                        }

                    }

                },
                object : Response.ErrorListener{
                    override fun onErrorResponse(volleyError: VolleyError?) {
                        print("error $volleyError")
                        // The user sees a network-check toast, while print only writes the error
                        // to standard output.
                        Toast.makeText(this@QunZiliaoActivity,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()

                    }
                })
        request.setParams(params)
        mQueue!!.add(request)
    }
}
