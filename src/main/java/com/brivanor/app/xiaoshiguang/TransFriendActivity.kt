/*
 * Shows a group's members and lets the user make one of them the new owner. onCreate creates the
 * request queue, then initView wires the toolbar, list and tap dialog, and then request posts the
 * member-list query. The results are appended to the shared array that the adapter displays and
 * the dialog reads by position. Confirming a member posts a transfer request built from that
 * entry, and a server code of 1 closes the screen. Every form value is encrypted with AesUtils
 * before it goes into the parameter map.
 */
package com.brivanor.app.xiaoshiguang

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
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
import java.util.ArrayList
import java.util.HashMap

class TransFriendActivity : Base2Activity(), View.OnClickListener {
    private var liv: NiuRecycleView? = null
    /**
     * Backing list shared by reference with the adapter. request appends to it and the dialog
     * indexes it by the tapped position, so initView must create it before either of them runs.
     */
    private var array: ArrayList<GroupGuanliEntity>? = null
    private var adapter: AddGuanliAdapter? = null
    /**
     * Created in onCreate. Both request paths and the confirm button dereference it with !!.
     */
    private var mQueue: RequestQueue? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trans_friend)
        // The queue is created before initView and request because the confirm handler and
        // request() both add to it.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    override fun onDestroy() {
        // Cancelling every pending request before stopping the queue means Volley delivers no
        // responses to listeners after the activity is gone.
        mQueue?.cancelAll { true }
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {

        array = ArrayList<GroupGuanliEntity>()

        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "群转让")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left)
            .setOnClickListener(this)

        liv = findViewById<NiuRecycleView>(R.id.liv)

        // The adapter holds this same list instance, so entries added later by request show up
        // through it without a new adapter.
        adapter= AddGuanliAdapter(this,array!!)

        liv!!.setLayoutManager(LinearLayoutManager(this@TransFriendActivity, LinearLayoutManager.VERTICAL, false))
        liv!!.setAdapter(adapter)
        adapter!!.setListener(object : AddGuanliAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                val builder = AlertDialog.Builder(this@TransFriendActivity)
                // The message uses the name of the entry at the tapped position, so position must
                // still index the same member in array.
                builder.setMessage("确定“${array!![position].name}”为新的群主")
                // The button labelled "否" is the positive one and only dismisses. The transfer is
                // sent from the negative button, "是".
                builder.setPositiveButton("否"){dialog : DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                builder.setNegativeButton("是"){_ : DialogInterface, _: Int ->
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    // The group id comes from the "id" intent extra, while the new owner's user_id
                    // comes from the tapped list entry.
                    val jiami_group_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_user_id = AesUtils.encrypt(array!![position].user_id, Constant.AES_KEY, Constant.AES_IV)
                    params.put("token", jiami_token)
                    params.put("group_id", jiami_group_id)
                    params.put("user_id", jiami_user_id)

                    val request = GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_TRANSFER,
                        HttpResult::class.java,
                        null,
                        Response.Listener<HttpResult> {
                            Toast.makeText(this@TransFriendActivity,it.res,Toast.LENGTH_SHORT).show()
                            // The server's res text is shown in every case. Only code 1 closes the
                            // screen, and any other code leaves the list open for another try.
                            if(it.code == 1){
                                finish()
                            }
                        },
                        Response.ErrorListener {
                            // Network or parse failures print the error and show the generic
                            // network-check message rather than a server text.
                            System.out.print("error $it")
                            Toast.makeText(this@TransFriendActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                        })

                    request.setParams(params)
                    mQueue!!.add(request)
                }
                builder.setOnCancelListener { dialog -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
                // getButton is called after show() because the dialog's buttons are only available
                // once it is shown. The two buttons get different fixed colours.
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-0x777778)
            }
        })

    }

    private fun request() {

        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_user_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        // The member-list query always sends type "2".
        val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        // The variable named jiami_user_id actually holds the encrypted "id" extra and is sent as
        // group_id.
        params.put("group_id", jiami_user_id)
        params.put("type", jiami_type)

        val request = GsonRequest(
            Request.Method.POST,
            HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_USER_LIST,
            GroupGuanliResult::class.java,
            null,
            Response.Listener<GroupGuanliResult> {
                if (it.code == 1) {
                    // Results are appended, not replaced, so a second call to request would list
                    // members twice.
                    array!!.addAll(it.group_user_list)

                    // The flag passed is whether this response held any members, e.g. 5 entries
                    // gives true and an empty list gives false.
                    liv!!.notifyLoadMoreSuccessful(it.group_user_list.size > 0)

                } else {
                    // A non-1 code leaves the list unchanged and shows the server's res text.
                    Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                System.out.print("error $it")
                Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })

        request.setParams(params)
        mQueue!!.add(request)

    }
}
