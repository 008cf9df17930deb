/*
 * Shows a paged list of system notices fetched by POST, with each later page inserted above the
 * items already shown. onCreate builds the views and issues the first request. The scroll listener
 * asks for the next page when the user scrolls back to the very top. page, haveMore and loadMore
 * together decide whether another fetch may start, and page is rolled back when a fetch fails.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.SystemListAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.SystemListEntity
import com.brivanor.app.xiaoshiguang.htttp.result.SystemListResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import kotlinx.android.synthetic.main.activity_system_list.*

class SystemListActivity : Base2Activity(),View.OnClickListener{

    private var adapter:SystemListAdapter? = null

    // Backing list shared with the adapter, so changes show after notifyDataSetChanged; new pages
    // go in at index 0.
    private var array:ArrayList<SystemListEntity>? = null

    // Created in onCreate before the first request and stopped in onDestroy; request dereferences
    // it with !!, so it must not run earlier.
    private var mQueue: RequestQueue? = null

    //分页
    private var page = 1

    // Cleared once a page returns fewer than 10 items; from then on, reaching the top no longer
    // fetches.
    private var haveMore = false

    // Set whenever the first visible item is not position 0 and cleared when a fetch starts, so
    // the user must scroll away from the top and back before another page is requested.
    private var loadMore = false
    override fun onClick(v: View?) {
        when (v!!.id){
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_list)
        mQueue = Volley.newRequestQueue(this)
        initView()
        // Paging restarts at page 1 with haveMore set, then request(true) loads that page and
        // jumps to the bottom.
        page = 1
        initView()
        haveMore = true
        request(true)
    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView(){
        array = ArrayList()
        tool.set(R.mipmap.back,0,"系统通知")
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        adapter = SystemListAdapter(this,array!!)
        adapter!!.setListener(object :SystemListAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                // Status 1, 2 and 4 pass the notice's type_id as the "id" extra; 3 opens
                // MyDianpuActivity with no extra; any other status does nothing.
                when(array!![position].status){
                    1 -> {
                        val intent = Intent(this@SystemListActivity,DongtaiDetailActivity::class.java)
                        intent.putExtra("id",array!![position].type_id)
                        startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(this@SystemListActivity,ShopBlogDetailActivity::class.java)
                        intent.putExtra("id",array!![position].type_id)
                        startActivity(intent)
                    }
                    3 -> {
                        val intent = Intent(this@SystemListActivity,MyDianpuActivity::class.java)
                        startActivity(intent)
                    }
                    4 -> {
                        val intent = Intent(this@SystemListActivity,MyOrderDetailActivity::class.java)
                        intent.putExtra("id",array!![position].type_id)
                        startActivity(intent)
                    }
                }
            }
        })

        liv.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        liv.adapter = adapter

        liv.setOnScrollListener(object : RecyclerView.OnScrollListener(){

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val manager1 = recyclerView!!.layoutManager as LinearLayoutManager
                if (manager1.findFirstVisibleItemPosition() == 0) {
                    // loadMore is reset before the request, so further scroll events at the top
                    // cannot start a second request for the same page.
                    if (loadMore && haveMore){
                        //加载刷新
                        loadMore = false
                        // page is advanced before the call; request rolls it back if the load
                        // fails.
                        page++
                        request(false)
                    }
                } else {
                    loadMore = true
                }
            }
        })

    }

    // scroll is true only for the first load, which jumps to the last item; false means an older
    // page was prepended and the view is repositioned.
    private fun request(scroll:Boolean){
        val params = HashMap<String,String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // A missing token becomes an empty string, which is still encrypted and sent.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token =  AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        val jiami_page =  AesUtils.encrypt("$page",Constant.AES_KEY,Constant.AES_IV)

        params["token"] = jiami_token
        params["page"] = jiami_page
        val request1 = GsonRequest<SystemListResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SYSTEM_LIST, SystemListResult::class.java, null,
                Response.Listener { o ->
                    if (o.code == 1){
                        // A page of 7 items clears haveMore, a full page of 10 keeps it, and an
                        // empty page clears it.
                        if (o.list.size < 10)haveMore = false
                        val old = array!!.size
                        // Inserting at 0 shifts every existing item down by the page size, so the
                        // former first item now sits at index o.list.size.
                        array!!.addAll(0,o.list)

                        adapter!!.notifyDataSetChanged()
                        if (scroll){
                            liv.scrollToPosition(adapter!!.itemCount -1)
                        }else{
                            val manager = liv.layoutManager as LinearLayoutManager
                            val firstItem = manager.findFirstVisibleItemPosition()
                            val lastItem = manager.findLastVisibleItemPosition()

                            // Compares that index with the visible range: before it or after it,
                            // scrollToPosition is used; inside it, the view is scrolled by the
                            // matching child's top offset.
                            if (o.list.size <= firstItem){
                                //表示要跳转的view在当前界面的上面，则scrollToPosition可以直接跳转
                                liv.scrollToPosition( o.list.size )
                            }else if (o.list.size <= lastItem){
                                //表示要跳转的view在当前显示的view里面，则直接获取该view当前的top，就知道距顶部的距离
                                val top = liv.getChildAt(o.list.size - firstItem).top
                                // Child views are indexed from the first visible position, so with
                                // firstItem 2 and 5 new items the child used is index 3.
                                liv.scrollBy(0,top)
                            }else{
                                //为保证 跳转的view在当前r显示的最上面，把该view前面的显示出来，需要设置这个
                                liv.scrollToPosition( o.list.size )
                            }
                        }

                    }else{
                        // A rejected load-more undoes the scroll listener's page++, so the same
                        // page is requested next time; the error path below does the same.
                        if (!scroll) page--
                        Toast.makeText(this@SystemListActivity, o.res, Toast.LENGTH_SHORT).show()
                    }
                }, object: Response.ErrorListener{
            override fun onErrorResponse(volleyError: VolleyError) {
                System.out.print("error " + volleyError)
                if (!scroll) page--
                Toast.makeText(this@SystemListActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })
        request1.setParams(params)
        mQueue!!.add(request1)
    }

}
