/*
 * Loads a paged list of group members from the server and lets the user pick one to make a group
 * administrator. onCreate creates the Volley queue, then initView wires the list, adapter and
 * listeners, then request() loads page 1. Each load-more event increments page and calls request()
 * again, and responses append to the shared array that the adapter displays. Tapping a row opens a
 * confirmation dialog; confirming posts a set-admin request, and on success that member is removed
 * from the array. Every parameter is AES-encrypted with Constant's key and IV: the token comes
 * from SharedPreferences and the group id from the intent extra "id".
 */
package com.brivanor.app.xiaoshiguang

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.AddGuanliAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupGuanliEntity
import com.brivanor.app.xiaoshiguang.htttp.result.GroupGuanliResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class AddGuanliyuanActivity : Base2Activity(), View.OnClickListener {
    var liv: NiuRecycleView? = null
    private var adapter: AddGuanliAdapter? = null
    var array: ArrayList<GroupGuanliEntity>? = null
    var mQueue: RequestQueue?=null
    /**
     * 1-based number of the last requested page; it is incremented before each load-more request
     * and decremented when that request fails, so the next load asks for the same page again.
     */
    private var page = 1


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_guanliyuan)
        // The queue must exist before request() runs, and initView must create array before any
        // response appends to it, hence this order.
        mQueue= Volley.newRequestQueue(this)
        initView()
        request()
    }

    private fun initView(){
        array= ArrayList()
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "添加群管理员")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv=findViewById(R.id.liv)
        // The adapter receives this same list instance, so the addAll and remove calls below
        // change what it shows without handing it a new list.
        adapter= AddGuanliAdapter(this,array!!)
        liv!!.layoutManager= LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        liv!!.adapter=adapter
        // Scrolling to the end bumps page and requests it: after page 1 has loaded, the next load
        // asks for page 2, and if that fails page drops back to 1.
        liv!!.setLoadMoreListener(object :NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {
                page+=1
                request()
            }
        })

        adapter!!.setListener(object :AddGuanliAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {


                var dialog= AlertDialog.Builder(this@AddGuanliyuanActivity)
                // position is the tapped row at tap time; the dialog text reads that entry's name.
                dialog.setMessage("添加“"+array!![position].name+"”为管理员")
                dialog.setPositiveButton("否", object : DialogInterface.OnClickListener{
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        p0!!.dismiss()
                    }


                })
                // The confirming "是" button sits in the negative slot
                dialog.setNegativeButton("是", object :DialogInterface.OnClickListener{
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        // The entry is captured as an object so that the later remove(item) acts
                        // on it by equality rather than by its row index.
                        val item = array!![position]
                        var map=HashMap<String,String>()
                        val sp = getSharedPreferences(Constant.SP_USER,0)
                        val token = sp.getString(Constant.SP_USER_TOKLEN,"")
                        val jiami_token= AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)

                        val jiami_group_id= AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)

                        val jiami_user_id= AesUtils.encrypt(item.user_id,Constant.AES_KEY,Constant.AES_IV)
                        map.put("token",jiami_token)
                        map.put("group_id",jiami_group_id)
                        map.put("user_id",jiami_user_id)
                        // The reply is parsed as a plain HttpResult, and its res message is shown
                        // whether or not the call succeeded.
                        val request= GsonRequest(Request.Method.POST, HttpAddress.ADDRESS+HttpAddress.METHOD_GROUP_SET_ADMIN,
                                HttpResult::class.java,null, object : Response.Listener<HttpResult> {
                            override fun onResponse(response: HttpResult) {
                                Toast.makeText(this@AddGuanliyuanActivity,response.res,Toast.LENGTH_SHORT).show()
                                // Only code 1 removes the member from the candidate list; on any
                                // other code the list is left unchanged.
                                if (response.code==1){
                                    array!!.remove(item)
                                    liv!!.notifyLoadMoreSuccessful(true)
                                }
                            }

                        }, object : Response.ErrorListener {
                            override fun onErrorResponse(volleyError: VolleyError?) {
                                print("error $volleyError")
                                Toast.makeText(this@AddGuanliyuanActivity,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
                            }
                        })

                        // Parameters are attached before the request is enqueued, because the
                        // queue may dispatch it as soon as it is added.
                        request.params=map
                        mQueue!!.add(request)
                    }

                })
                dialog.setOnCancelListener(object :DialogInterface.OnCancelListener{
                    override fun onCancel(p0: DialogInterface?) {
                        p0!!.dismiss()
                    }

                })
                val show = dialog.create()
                show.show()
                // The button colours are set after show(), because the dialog's buttons are not
                // available before it is shown.
                show.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                show.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)

            }

        })

    }

    /**
     * Posts the current page with type "2"; the intent extra "id" is sent as group_id.
     */
    private fun request(){
        var map=HashMap<String,String>()
        val sp = getSharedPreferences(Constant.SP_USER,0)
        val token = sp.getString(Constant.SP_USER_TOKLEN,"")
        val jiami_token= AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)

        val jiami_user_id= AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)
        val jiami_page= AesUtils.encrypt(page.toString(),Constant.AES_KEY,Constant.AES_IV)
        val jiami_type= AesUtils.encrypt("2",Constant.AES_KEY,Constant.AES_IV)
        map.put("token",jiami_token)
        map.put("group_id",jiami_user_id)
        map.put("page",jiami_page)
        map.put("type",jiami_type)
        val request= GsonRequest(Request.Method.POST, HttpAddress.ADDRESS+HttpAddress.METHOD_GROUP_USER_LIST,
                GroupGuanliResult::class.java,null, object : Response.Listener<GroupGuanliResult> {
            override fun onResponse(o: GroupGuanliResult?) {
                if (o!!.code == 1) {
                    array!!.addAll(o.group_user_list)
                    // The flag is true only when the page had entries: an empty page 3, for
                    // example, passes false.
                    liv!!.notifyLoadMoreSuccessful(o.group_user_list.size > 0)
                } else {
                    Toast.makeText(this@AddGuanliyuanActivity,o.res,Toast.LENGTH_SHORT).show()
                    // Page 1 is never rolled back, so page stays at 1 or above; later pages revert
                    // so that a retry refetches them.
                    if (page > 1) { page -= 1; liv!!.notifyLoadMoreSuccessful(true) }
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError?) {
                print("error $volleyError")
                if (page > 1) { page -= 1; liv!!.notifyLoadMoreSuccessful(true) }
                Toast.makeText(this@AddGuanliyuanActivity,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
            }
        })

        request.params=map
        mQueue!!.add(request)
    }

}
