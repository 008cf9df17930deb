/*
 * Shows a group's administrators and lets the user add or remove them. Each onResume posts the
 * AES-encrypted token and group id to the admin-list endpoint, refills the shared list in place,
 * and moves the type-1 entry into a header view. The edit label switches between browsing and
 * selection mode through the delete flag and adapter.show. In selection mode, a second tap
 * collects the selected user_ids, asks for confirmation, posts a delete request and reloads the
 * list on success.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.adapter.GroupGuanliAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupGuanliEntity
import com.brivanor.app.xiaoshiguang.htttp.result.GroupGuanliResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import jp.wasabeef.glide.transformations.CropCircleTransformation

import android.content.DialogInterface

class QunguanliyuanActivity : Base2Activity(), View.OnClickListener {
    private var tool: MyToolBar? = null
    var liv: NiuRecycleView? = null
    var adapter: GroupGuanliAdapter? = null
    /**
     * This is the same instance handed to GroupGuanliAdapter in initView, so request() changes it
     * in place with clear/addAll. Reassigning it would detach it from the adapter.
     */
    private var array: ArrayList<GroupGuanliEntity>? = null
    private var head: View? = null
    var mQueue: RequestQueue? = null
    /**
     * Read from the "people" intent extra and used only to pick the limit shown in the header
     * count. Values outside 1 to 4, including the default 0, leave that text unchanged.
     */
    private var people: Int = 0
    /**
     * True while the list is in selection mode. It is kept in step with adapter.show and the label
     * on tv_bianji.
     */
    var delete = false

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            // The first tap only enters selection mode. The adapter is told to show its selection
            // state and the list is redrawn.
            R.id.tv_bianji -> if (!delete) {
                delete = true
                findViewById<TextView>(R.id.tv_bianji).text = "完成"
                adapter!!.show = true
                liv!!.notifyLoadMoreSuccessful(false)
            } else {
                // Builds a comma-terminated id list. For example, selected users 5 and 9 give
                // "5,9,", and the trailing comma is removed before encryption.
                val sb = StringBuilder()
                for (i in array!!.indices) {
                    if (array!![i].seletced) {
                        sb.append(array!![i].user_id).append(",")
                    }
                }

                // With nothing selected, the tap simply leaves selection mode and no request is
                // sent.
                if (sb.toString().isEmpty()) {
                    delete = false
                    findViewById<TextView>(R.id.tv_bianji).text = "编辑"
                    adapter!!.show = false
                    liv!!.notifyLoadMoreSuccessful(false)
                    return
                }

                val b = AlertDialog.Builder(this)
                b.setMessage("是否删除管理员")
                // The dismiss-only action is on the positive button, while the negative button
                // below carries out the deletion.
                b.setPositiveButton("否") { dialog, which -> dialog.dismiss() }
                b.setNegativeButton("是") { dialog, which ->
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val sp_token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val token = AesUtils.encrypt(sp_token, Constant.AES_KEY, Constant.AES_IV)
                    val gid = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)

                    // drop the trailing comma from the id list
                    val user = AesUtils.encrypt(sb.toString().substring(0, sb.toString().length - 1)
                            , Constant.AES_KEY, Constant.AES_IV)

                    params["token"] = token
                    params["group_id"] = gid
                    params["user_id_val"] = user

                    val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_DELETE_ADMIN, HttpResult::class.java, null,
                            Response.Listener { response ->
                                Toast.makeText(this, response.res, Toast.LENGTH_SHORT).show()
                                // Only code 1 leaves selection mode and reloads through request().
                                // Any other code shows only the server message and keeps the
                                // current selections.
                                if (response.code == 1) {
                                    delete = false
                                    findViewById<TextView>(R.id.tv_bianji).text = "编辑"
                                    adapter!!.show = false
                                    liv!!.notifyLoadMoreSuccessful(false)
                                    request()
                                }
                            }, Response.ErrorListener { error ->
                        print("error $error")
                        // A network failure leaves selection mode and the selections unchanged.
                        Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })
                    request.params = params
                    mQueue!!.add(request)
                }
                b.setOnCancelListener { dialog -> dialog.dismiss() }
                val ab = b.create()
                ab.show()
                // getButton is called after show() because the dialog's buttons are looked up on
                // the created, shown dialog.
                ab.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                ab.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
            }
            R.id.tv_add -> {
                // The add screen receives the same group id that this screen was opened with.
                val intent2 = Intent(this, AddGuanliyuanActivity::class.java)
                intent2.putExtra("id", this.intent.getStringExtra("id"))
                startActivity(intent2)
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qunguanliyuan)
        // The queue is created here so it exists before onResume calls request(), which
        // dereferences it with !!.
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onResume() {
        // The list is fetched on every resume, so returning from the add screen shows the updated
        // administrators.
        request()
        super.onResume()
    }

    @SuppressLint("WrongViewCast")
    internal fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val sp_token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val token = AesUtils.encrypt(sp_token, Constant.AES_KEY, Constant.AES_IV)
        val gid = AesUtils.encrypt(this.intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        params["token"] = token
        params["group_id"] = gid
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_ADMIN_LIST, GroupGuanliResult::class.java, null,
                Response.Listener { response ->
                    if (response.code == 1) {
                        // The list is cleared and refilled in place so the adapter, which holds
                        // this same list, sees the new data.
                        array!!.clear()
                        array!!.addAll(response.group_user_list)
                        // Only the first entry with type 1 is handled. The break is required
                        // because removeAt shifts the remaining indices.
                        for (i in array!!.indices) {
                            // the group owner goes into the header, not the list
                            if (array!![i].type == 1) {
                                // The response can arrive after the activity is destroyed, so the
                                // image load is skipped in that case.
                                if (!isDestroyed) {
                                    Glide.with(this).load(array!![i].head).bitmapTransform(CropCircleTransformation(this)).into(head!!.findViewById<View>(R.id.iv_guanliyuanlei_toux) as ImageView)
                                }
                                head!!.findViewById<TextView>(R.id.tv_name).text = array!![i].name
                                when (people) {
                                    // The size is read before the owner is removed, so subtracting
                                    // 1 counts the other entries. For example, 4 entries with
                                    // people 1 give "3/10".
                                    1 -> findViewById<TextView>(R.id.tv_renshu).text = "管理员（" + (array!!.size - 1) + "/10）"
                                    2 -> findViewById<TextView>(R.id.tv_renshu).text = "管理员（" + (array!!.size - 1) + "/15）"
                                    3 -> findViewById<TextView>(R.id.tv_renshu).text = "管理员（" + (array!!.size - 1) + "/20）"
                                    4 -> findViewById<TextView>(R.id.tv_renshu).text = "管理员（" + (array!!.size - 1) + "/30）"
                                    else -> {
                                    }
                                }
                                // The owner is removed so it appears only in the header and not as
                                // a list row.
                                array!!.removeAt(i)
                                break
                            }
                        }
                        // Runs even when no type-1 entry was found, in which case every entry
                        // stays in the list and the header is not updated.
                        liv!!.notifyLoadMoreSuccessful(false)
                    } else {
                        // A non-1 code leaves the previously shown list as it was.
                        Toast.makeText(this, response.res, Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { error ->
            print("error $error")
            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.params = params
        mQueue!!.add(request)
    }

    private fun initView() {
        array = ArrayList()
        tool = findViewById<MyToolBar>(R.id.tool_qun)
        tool!!.set(R.mipmap.back, 0, "群管理员")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById<NiuRecycleView>(R.id.liv_guanliyuan)
        liv!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        adapter = GroupGuanliAdapter(this, array!!, false)
        liv!!.setAdapter(adapter)
        // The header is inflated with liv supplying the layout parameters but is not attached to
        // it. addHeaderView then places it above the rows.
        head = LayoutInflater.from(this).inflate(R.layout.head_guanliyuan, liv, false)
        liv!!.addHeaderView(head)
        people = intent.getIntExtra("people", 0)
        findViewById<TextView>(R.id.tv_bianji).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        // The listener does nothing, so the whole list comes from the single request in request().
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {

            }
        })
        adapter!!.setListener(object : GroupGuanliAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Taps toggle an entry's selection only in selection mode, and the position is
                // used directly as the index into array.
                if (adapter!!.show) {
                    array!![position].seletced = !array!![position].seletced
                    liv!!.notifyDataChanged()
                }
            }
        })
    }
}
