/*
 * Builds the followed-shops screen. onCreate inflates the layout, and initView attaches a toolbar
 * whose left button finishes the activity. initView also sets up a vertical NiuRecycleView backed
 * by a HomeAdapter over a list of DianpuEntity.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton

import com.brivanor.app.xiaoshiguang.adapter.HomeAdapter
import com.brivanor.app.xiaoshiguang.htttp.entity.DianpuEntity
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList

/**
 * 描述：我的关注
 */
class GuanzhuActivity : Base2Activity(), View.OnClickListener {
    private var adapter: HomeAdapter? = null
    private var tool: MyToolBar? = null
    private var array: ArrayList<DianpuEntity>? = null
    private var liv: NiuRecycleView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guanzhu)
        initView()
    }

    private fun initView() {
        tool = findViewById<View>(R.id.tool_guanzhu) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "关注的店铺")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        array = ArrayList()
        // The adapter keeps this list instance, so entries shown in the list have to be added to
        // array itself.
        adapter = HomeAdapter(this, array!!)
        liv = findViewById<View>(R.id.liv_guanzhu) as NiuRecycleView
        liv!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        liv!!.setAdapter(adapter)
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {}
        })
    }

    /**
     * Only the toolbar's left button is matched, so clicks from any other view routed here do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }
}
