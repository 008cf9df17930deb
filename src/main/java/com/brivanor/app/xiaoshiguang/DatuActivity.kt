/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the "_url_list" extra, with
 * one ImageDetailFragment per URL, starting at the "position" extra. An index label
 * "current/total" is updated on every page change. A position of -1 means a single-avatar view
 * that starts at page 0 and hides the label. The selected page is saved with the instance state
 * and applied again when the activity is recreated.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brivanor.app.xiaoshiguang.photoview.ImageDetailFragment
import com.brivanor.app.xiaoshiguang.photoview.ImageViewPager
import com.brivanor.app.xiaoshiguang.tool.LogUtils

class DatuActivity : FragmentActivity(), View.OnClickListener {
    private var pagerPosition: Int = 0
    private var _isAvatar: Boolean = false
    private var indicator: TextView? = null

    private var mPager: ImageViewPager? = null
    private var urls: ArrayList<String> = ArrayList()
    private lateinit var mAdapter: ImagePagerAdapter
    private val STATE_POSITION = "STATE_POSITION"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_datu)
        setIntent(intent)

        urls = intent!!.getStringArrayListExtra("_url_list")
        val size = urls.size
        var i = 0
        while (i < size) {
            LogUtils.print(i.toString() + "   " + urls[i])
            i++
        }
        pagerPosition = intent!!.getIntExtra("position", -1)
        mPager = findViewById<View>(R.id.image_pager) as ImageViewPager

        indicator = findViewById<View>(R.id.tv_index_datu) as TextView

        mAdapter = ImagePagerAdapter(supportFragmentManager, urls)
        mPager!!.adapter = mAdapter

        findViewById<ImageView>(R.id.img_datu_back).setOnClickListener(this)
        // -1 marks the avatar case: the position becomes 0 and the label is hidden, though its
        // text is still set. For example, 5 URLs opened at position 2 show "3/5".
        if (pagerPosition == -1) {
            pagerPosition++
            indicator!!.visibility = View.GONE
            _isAvatar = true
        } else {
            _isAvatar = false
        }
        indicator!!.text = (pagerPosition + 1).toString() + "/" + urls.size
        mPager!!.currentItem = pagerPosition
        mPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                pagerPosition = position
                indicator!!.text = (position + 1).toString() + "/" + urls.size
            }
        })

        // After recreation the saved position overrides the intent extra, which is why currentItem
        // is assigned a second time below.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION)
        }

        mPager!!.currentItem = pagerPosition


    }

    /**
     * FragmentStatePagerAdapter destroys the fragments of pages that move out of range and keeps
     * only their saved state; getItem builds a new fragment from the URL and its index.
     */
    private inner class ImagePagerAdapter(fm: FragmentManager, var fileList: ArrayList<String>?) : FragmentStatePagerAdapter(fm) {

        init {
            LogUtils.print("size:" + fileList!!.size)
        }

        override fun getCount(): Int {
            // A null list gives zero pages.
            return if (fileList == null) 0 else fileList!!.size
        }

        override fun getItem(position: Int): Fragment {
            return ImageDetailFragment.newInstance(fileList!!.get(position), position)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the page last selected, which onCreate reads back.
        outState.putInt(STATE_POSITION, pagerPosition)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_datu_back ->
                finish()
            else -> {
            }
        }
    }
}
