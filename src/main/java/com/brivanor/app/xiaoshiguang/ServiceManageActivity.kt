/*
 * Shows a paged list of the user's shop services and lets them add, edit, delete, list or unlist
 * each one through POST requests on a single Volley queue. onCreate builds the views and loads
 * page 1; scrolling to the end raises page and appends the next page. Choosing an entry through
 * pop() stores it in serviceEntity and shows a popup, whose edit and delete buttons act on that
 * stored entry. Add and edit open other screens with request code 401, and a RESULT_OK reply
 * reloads the list from page 1. Every request carries the saved token and its id or page after
 * passing them through AesUtils.encrypt.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.ServiceManagerAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.ServiceManagerEntity
import com.brivanor.app.xiaoshiguang.htttp.result.ServiceManagerResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

/**
 * Also serves as the click listener for the toolbar back button, the add button, the mask and the
 * popup's two buttons, all registered in initView.
 */
class ServiceManageActivity : Base2Activity(), View.OnClickListener {

    private var adapter: ServiceManagerAdapter? = null
    /**
     * Created in initView and passed to ServiceManagerAdapter there. request fills it, and a
     * successful delete removes an entry from it.
     */
    var array: ArrayList<ServiceManagerEntity>? = null
    var mQueue: RequestQueue? = null

    var liv: NiuRecycleView? = null

    private var tool: MyToolBar? = null
    /**
     * Set only by pop(). The edit and delete handlers dereference it with !!, so they throw if
     * pop() has not run first.
     */
    var serviceEntity: ServiceManagerEntity? = null

    /**
     * v is dereferenced with !!, so a null view throws. Each popup action hides the mask and popup
     * before doing its work.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()

            R.id.tv_xiugai -> {
                val maskView = findViewById<View>(R.id.view_mask)
                maskView.visibility = View.GONE
                val pop = findViewById<LinearLayout>(R.id.ll_pop)
                pop.visibility = View.GONE

                // Passes on the "id" extra this activity was started with, plus the selected
                // entry's fields, so the edit screen opens filled in.
                val intent = Intent(this@ServiceManageActivity, EditServiceActivity::class.java)
                intent.putExtra("id", getIntent().getStringExtra("id"))
                intent.putExtra("goods_id", serviceEntity!!.goods_id)
                intent.putExtra("img_url", serviceEntity!!.img_url)
                intent.putExtra("introduce", serviceEntity!!.introduce)
                intent.putExtra("name", serviceEntity!!.name)
                intent.putExtra("price", serviceEntity!!.price)
                intent.putExtra("yy_price", serviceEntity!!.yy_price)
                intent.putExtra("status", serviceEntity!!.status)
                // Add and edit share request code 401, so onActivityResult handles both the same
                // way.
                startActivityForResult(intent, 401)
            }

            R.id.tv_shanchu -> {
                val maskView = findViewById<View>(R.id.view_mask)
                maskView.visibility = View.GONE
                val pop = findViewById<LinearLayout>(R.id.ll_pop)
                pop.visibility = View.GONE

                val builder = AlertDialog.Builder(this@ServiceManageActivity)
                builder.setMessage("是否确认删除")
                builder.setPositiveButton("否") { dialog, which -> dialog.dismiss() }
                // The delete request is sent only from this button's handler. The other button and
                // cancelling just dismiss the dialog.
                builder.setNegativeButton("是") { dialog, which ->

                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)

                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

                    val jiami_id = AesUtils.encrypt(serviceEntity!!.goods_id, Constant.AES_KEY, Constant.AES_IV)

                    params.put("token", jiami_token)
                    params.put("goods_id", jiami_id)


                    // On code 1 the entry is removed from the list locally rather than reloaded
                    // from the server. The dialog is dismissed only on success.
                    val request = GsonRequest(Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_SERVICE_DEL, HttpResult::class.java, null,
                            Response.Listener { o ->
                                if (o.code == 1) {
                                    dialog.dismiss()
                                    // Removes the serviceEntity object from the list passed to the
                                    // adapter.
                                    array!!.remove(serviceEntity!!)
                                    // Reuses the current hasMore, so deleting an entry does not
                                    // change whether more pages are expected.
                                    liv!!.notifyLoadMoreSuccessful(hasMore)
                                } else {
                                    Toast.makeText(this@ServiceManageActivity, o.res, Toast.LENGTH_SHORT).show()
                                }
                            },
                            Response.ErrorListener { volleyError ->
                                System.out.print("error $volleyError")
                                Toast.makeText(this@ServiceManageActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            })
                    request.setParams(params)
                    mQueue!!.add(request)
                }
                builder.setOnCancelListener { dialog -> dialog.dismiss() }
                val dialog = builder.create()
                dialog.show()
                // getButton returns null until the dialog is shown, so the button colours can only
                // be set after show().
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-15425793)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-7829368)
            }

            R.id.view_mask -> {
                val maskView = findViewById<View>(R.id.view_mask)
                maskView.visibility = View.GONE
                val pop = findViewById<LinearLayout>(R.id.ll_pop)
                pop.visibility = View.GONE
            }

            R.id.tv_add -> {
                val intent = Intent(this@ServiceManageActivity, AddServiceActivity::class.java)
                intent.putExtra("id", getIntent().getStringExtra("id"))
                startActivityForResult(intent, 401)
            }
        }
    }

    /**
     * Called with the tapped entry. The entry must be stored before the popup buttons can be used,
     * since their handlers read serviceEntity.
     */
    fun pop(entity: ServiceManagerEntity) {
        serviceEntity = entity
        val maskView = findViewById<View>(R.id.view_mask)
        maskView.visibility = View.VISIBLE
        val pop = findViewById<LinearLayout>(R.id.ll_pop)
        pop.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request code 401 triggers a reload. Resetting page to 1 and
        // passing clear=true replaces the list instead of appending page 1 again.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            page = 1
            request(true)
        }
    }

    /**
     * 1-based page number of the last page requested. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private var page = 1

    /**
     * Becomes false once a page comes back empty. For example, an empty page 4 sets it false after
     * pages 1 to 3 were loaded.
     */
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_manage)
        // The queue must exist before request(true) below, because request dereferences mQueue
        // with !!.
        mQueue = Volley.newRequestQueue(this)
        initView()

        request(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue's dispatchers when the screen is destroyed.
        mQueue!!.stop()
    }

    /**
     * Loads the page held in page. clear=true replaces the list (first load or reload), while
     * clear=false appends to it (load more).
     */
    private fun request(clear: Boolean) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)

        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

        // The page number is sent as its decimal string after passing it through AesUtils.encrypt.
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)

        params.put("token", jiami_token)
        params.put("page", jiami_page)


        val request = GsonRequest(Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_SERVICE_LIST,
                ServiceManagerResult::class.java, null,
                Response.Listener { o ->
                    if (o.code == 1) {
                        if (clear) {
                            // Clearing waits until a successful response, so a failed reload
                            // leaves the old entries shown.
                            array!!.clear()
                        }
                        array!!.addAll(o.list)
                        // Any non-empty page counts as possibly having more, so the end is found
                        // only when a further request returns nothing.
                        hasMore = o.list.size > 0
                        liv!!.notifyLoadMoreSuccessful(hasMore)
                    } else {
                        Toast.makeText(this@ServiceManageActivity, o.res, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { volleyError ->
                    System.out.print("error $volleyError")
                    // Undoes the load-more increment: if a request for page 3 fails, page returns
                    // to 2 and the next scroll asks for page 3 again. A failed reload (clear=true)
                    // leaves page at 1.
                    if (!clear) page -= 1
                    Toast.makeText(this@ServiceManageActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        request.setParams(params)
        mQueue!!.add(request)

    }

    /**
     * Sends the list request for one entry. position is the entry's index, used to refresh only
     * that row.
     */
    fun upLoad(entity: ServiceManagerEntity, position: Int) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)

        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

        val jiami_id = AesUtils.encrypt(entity.goods_id, Constant.AES_KEY, Constant.AES_IV)

        params.put("token", jiami_token)
        params.put("goods_id", jiami_id)


        val request = GsonRequest(Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_SERVICE_SHANG,
                HttpResult::class.java, null,
                Response.Listener { o ->
                    if (o.code == 1) {
                        // The local flag changes only after the server answers with code 1, so a
                        // failure leaves the row as it was.
                        entity.is_show = 1
                        liv!!.notifyPosition(position)
                    } else {
                        Toast.makeText(this@ServiceManageActivity, o.res, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { volleyError ->
                    System.out.print("error $volleyError")
                    Toast.makeText(this@ServiceManageActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        request.setParams(params)
        mQueue!!.add(request)
    }

    /**
     * Mirror of upLoad using the unlist endpoint. On success it sets is_show to 0 and refreshes
     * the row at position.
     */
    fun down(entity: ServiceManagerEntity, position: Int) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)

        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

        val jiami_id = AesUtils.encrypt(entity.goods_id, Constant.AES_KEY, Constant.AES_IV)

        params.put("token", jiami_token)
        params.put("goods_id", jiami_id)


        val request = GsonRequest(Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_SERVICE_XIA,
                HttpResult::class.java, null,
                Response.Listener { o ->
                    if (o.code == 1) {
                        entity.is_show = 0
                        liv!!.notifyPosition(position)
                    } else {
                        Toast.makeText(this@ServiceManageActivity, o.res, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { volleyError ->
                    System.out.print("error $volleyError")
                    Toast.makeText(this@ServiceManageActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        request.setParams(params)
        mQueue!!.add(request)
    }

    /**
     * array must be created before the adapter that receives it. All click listeners are bound
     * here, before onCreate's first request.
     */
    private fun initView() {
        array = ArrayList<ServiceManagerEntity>()
        tool = findViewById(R.id.tool_service)
        tool!!.set(R.mipmap.back, 0, "商铺管理")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_shanchu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_xiugai).setOnClickListener(this)

        adapter = ServiceManagerAdapter(this@ServiceManageActivity, array!!, this)
        liv = findViewById<NiuRecycleView>(R.id.liv_service) as NiuRecycleView
        liv!!.layoutManager = LinearLayoutManager(this@ServiceManageActivity, LinearLayoutManager.VERTICAL, false)
        liv!!.setAdapter(adapter)

        // The listener raises page before calling request(false), and the error path in request
        // lowers it again if that call fails.
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                page += 1
                request(false)
            }
        })
    }
}
