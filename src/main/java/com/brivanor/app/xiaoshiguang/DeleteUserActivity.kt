/*
 * Shows the members of the group whose id arrives as the intent extra "id" in a paged list, and
 * lets the user remove one after a confirmation dialog. onCreate creates the Volley queue first,
 * then initView wires the toolbar, adapter, load-more listener and item clicks, and request(true)
 * loads the first page. Every call to the server encrypts its parameters with AesUtils and posts
 * through mQueue. The array list is shared with the adapter, so responses change it in place and
 * then notify liv. Leaving by the toolbar button or the back key reports RESULT_OK.
 */
package com.brivanor.app.xiaoshiguang

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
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

class DeleteUserActivity : Base2Activity(), View.OnClickListener {
    /**
     * Page to fetch next. The load-more listener raises it before request(false), and request
     * lowers it again when that load fails, so the next scroll asks for the same page.
     */
    private var page = 1
    var liv: NiuRecycleView? = null
    private var adapter: AddGuanliAdapter? = null
    /**
     * The adapter holds this same list, so the list and delete callbacks must change it in place
     * rather than replace it.
     */
    var array: ArrayList<GroupGuanliEntity>? = null
    var mQueue: RequestQueue? = null
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                // RESULT_OK is returned whether or not any user was deleted.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the result is set here. The key still goes to super, so the normal back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_user)
        // The queue must exist before request(true) and any delete, because both use mQueue!!.
        mQueue = Volley.newRequestQueue(this)
        initView()
        // clear=true makes page 1 replace whatever the list holds.
        request(true)
    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        // This must be assigned before the adapter is built from array!!.
        array = arrayListOf()
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "删除用户")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById(R.id.liv)
        adapter = AddGuanliAdapter(this, array!!)
        liv!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        liv!!.setAdapter(adapter)
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                // The page is advanced before the fetch; a failed fetch steps it back.
                page++
                request(false)
            }
        })
        adapter!!.setListener(object : AddGuanliAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this@DeleteUserActivity)
                // position is read at click time to index array for the name shown.
                builder.setMessage("您确定删除“" + array!![position].name + "”")
                // "否" sits on the positive button and only dismisses. The deletion is bound to "是"
                // on the negative button.
                builder.setPositiveButton("否") { dialog, _ -> dialog.dismiss() }
                builder.setNegativeButton("是") { _, _ ->
                    val item = array!![position]
                    val params = HashMap<String, String>()
                    val sp = this@DeleteUserActivity.getSharedPreferences(Constant.SP_USER, MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    // The same intent extra that request() sends as group_id.
                    val jiami_group_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_user_id = AesUtils.encrypt(item.user_id, Constant.AES_KEY, Constant.AES_IV)
                    params.put("token", jiami_token)
                    params.put("group_id", jiami_group_id)
                    params.put("user_id", jiami_user_id)
                    val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_DELETE_USER
                            , HttpResult::class.java, null, Response.Listener {
                        Toast.makeText(this@DeleteUserActivity, it.res, Toast.LENGTH_SHORT).show()
                        // The server message is shown either way, and only code 1 changes the
                        // list.
                        if (it.code == 1) {
                            // Removes the captured entity rather than the entry at position.
                            array!!.remove(item)
                            liv!!.notifyDataChanged()
                        }
                    }, Response.ErrorListener {
                        System.out.print("error " + it)
                        Toast.makeText(this@DeleteUserActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })
                    request.setParams(params)
                    mQueue!!.add(request)
                }
                builder.setOnCancelListener {
                    it.dismiss()
                }
                val dialog = builder.create()
                dialog.show()
                //改变按钮颜色
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-0x777778)
            }
        })
    }

    /**
     * Posts page `page` of the group's user list with type "2". With clear true the result
     * replaces the list, and with false it is appended.
     */
    private fun request(clear: Boolean) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_user_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("group_id", jiami_user_id)
        params.put("page", jiami_page)
        params.put("type", jiami_type)
        val request = GsonRequest<GroupGuanliResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_USER_LIST
                , GroupGuanliResult::class.java, null, Response.Listener {
            if (it.code == 1) {
                // Clearing happens only on success, so a failed refresh keeps the old rows.
                if (clear) array!!.clear()
                array!!.addAll(it.group_user_list)
                // Passes whether this page had any entries, so an empty page passes false.
                liv!!.notifyLoadMoreSuccessful(it.group_user_list.size > 0)
            } else {
                Toast.makeText(this@DeleteUserActivity, it.res, Toast.LENGTH_SHORT).show()
                // A failed later page rolls back. For example, if page 3 fails, page goes back to
                // 2 and the next load-more asks for 3 again. Page 1 is never lowered.
                if (page > 1) { page -= 1; liv!!.notifyLoadMoreSuccessful(true) }
            }
        }, Response.ErrorListener {
            System.out.print("error " + it)
            // A network error rolls back the same way as a non-success code.
            if (page > 1) { page -= 1; liv!!.notifyLoadMoreSuccessful(true) }
            Toast.makeText(this@DeleteUserActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }
}
