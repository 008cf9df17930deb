/*
 * Lists one user's posts page by page in a NiuRecycleView. initView measures the screen, creates
 * the shared array and the adapter, and registers the load-more and item-click listeners.
 * request() then posts the encrypted token, the user id from the "id" extra and the current page.
 * Each code-1 response is appended to array, the adapter is refreshed, and the list is told
 * whether more may follow. Load-more bumps page and calls request() again. A tapped item opens
 * DongtaiDetailActivity with that entry's id.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.HomeFujinDongtaiAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFujinDongtaiEntity
import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

class OtherBlogActivity : Base2Activity(), View.OnClickListener {
	/**
	 * The width of one image when three sit in a row; computed once in initView.
	 */
	private var imageWidth = 0
	private var screenWidth: Int = 0
	private var tool: MyToolBar? = null
	private var adapter: HomeFujinDongtaiAdapter? = null
	private var liv: NiuRecycleView? = null
	private var mQueue: RequestQueue? = null
	/**
	 * The page number sent to the server. It starts at 1 and is only ever incremented, by the
	 * load-more listener.
	 */
	private var page = 1
	/**
	 * The same list object is handed to the adapter in initView. request() appends to it and then
	 * calls notifyDataSetChanged.
	 */
	private var array: ArrayList<HomeFujinDongtaiEntity>? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_other_blog)
		mQueue = Volley.newRequestQueue(this)
		initView()
		// initView has to run first, because request() uses array, adapter and liv through !!.
		request()
	}
	
	private fun request() {
		var params: HashMap<String, String> = HashMap<String, String>()
		val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
		var token: String = sp.getString(Constant.SP_USER_TOKLEN, "")
		var jiami_token : String = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
		var jiami_id : String = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
		// The page is sent as an encrypted decimal string; for example, page 2 is encrypted as
		// "2".
		var jiami_page : String = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
		params.put("token", jiami_token)
		params.put("user_id", jiami_id)
		params.put("page", jiami_page)
		var request: GsonRequest<NearByBlogsResult> = GsonRequest<NearByBlogsResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_NEARBY_BLOGS_USERID, NearByBlogsResult::class.java, null,
			Response.Listener { o ->
				if (o.code == 1){
					// Pages are only appended and never cleared, so entries accumulate in the
					// order the responses arrive.
					array!!.addAll(o.list)
					adapter!!.notifyDataSetChanged()
					// More than 5 entries passes true to the list and 5 or fewer passes false. For
					// example, 10 entries gives true, while 5 entries or an empty page gives
					// false.
					if (o.list.size > 5){
						liv!!.notifyLoadMoreSuccessful(true)
					}else{
						liv!!.notifyLoadMoreSuccessful(false)
					}
				}else{
					Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show()
				}
			},
			Response.ErrorListener { volleyError ->
				print("error $volleyError")
				Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() })
		request.setParams(params)
		mQueue!!.add(request)
	}
	private fun dp2px(dpValue: Float): Int {
		val scale = resources.displayMetrics.density
		// Rounds to the nearest pixel. For example, 40dp at density 3.0 gives 120.5, which
		// truncates to 120.
		return (dpValue * scale + 0.5f).toInt()
	}
	private fun initView() {
		val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		screenWidth = wm.defaultDisplay.width
		// Takes 40dp of margins off the screen width and splits the rest three ways. For example,
		// 1080px at density 3.0 gives (1080 - 120) / 3 = 320.
		imageWidth = (screenWidth - dp2px(40f)) / 3
		array = ArrayList<HomeFujinDongtaiEntity>()
		tool = findViewById(R.id.tool) as MyToolBar
		tool!!.set(R.mipmap.back, 0, "个人动态")
		(tool!!.findViewById(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this)
		liv = findViewById(R.id.liv) as NiuRecycleView
		// mQueue is non-null here only because onCreate creates it before calling initView. The
		// "mine" extra defaults to false.
		adapter = HomeFujinDongtaiAdapter(this, array!!, imageWidth, dp2px(195f), mQueue!!, false, intent.getBooleanExtra("mine", false), liv!!)
		liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
		liv!!.adapter = adapter
		liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
			override fun onLoadMore() {
				// The page number is advanced before request() reads it, so each load-more asks
				// for the next page.
				page++
				request()
			}
		})
		adapter!!.setListener(object : HomeFujinDongtaiAdapter.OnRecyclerViewItemClickListener {
			override fun onClick(view: View, position: Int) {
				val intent = Intent(this@OtherBlogActivity, DongtaiDetailActivity::class.java)
				// position indexes into array, the same list the adapter displays.
				intent.putExtra("id", array!![position].id)
				startActivity(intent)
			}
			
		})
	}
	
	override fun onClick(v: View?) {
		when (v!!.id) {
			R.id.tool_ibtn_left -> finish()
		}
	}
	
	override fun onDestroy() {
		// Stops the queue's dispatchers, so pending page requests are not sent after the screen
		// closes.
		mQueue?.stop()
		super.onDestroy()
	}
}
