/*
 * Drives a three-tab home screen: a shop list with a header of banner, group shortcuts and a
 * horizontal friend strip, a feed of nearby posts, and a list of nearby users, each inside its own
 * SwipeRefreshLayout panel. onActivityCreated builds the Volley queue and then calls initView,
 * which wires the views, adapters and listeners. Pull-to-refresh resets a tab's page counter to 1,
 * and load-more raises it by one before calling requestHome, requestDongtai or requestRen. Each
 * request reads the saved token and the coordinates held by NiuActivityManager's main object,
 * encrypts every parameter with AesUtils, and posts a GsonRequest whose listener either replaces
 * or appends to the list behind that tab's adapter. onClick switches tabs by sliding the three
 * panels sideways and drives the sort and filter panels, which live in the host activity's layout
 * and set shop_type, sex and the age range for later requests.
 */
package com.brivanor.app.xiaoshiguang.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.brivanor.app.xiaoshiguang.DianpuDetailActivity
import com.brivanor.app.xiaoshiguang.DongtaiDetailActivity
import com.brivanor.app.xiaoshiguang.FujinGroupActivity
import com.brivanor.app.xiaoshiguang.OtherCenterActivity
import com.brivanor.app.xiaoshiguang.QunZiliaoActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.SearchActivity
import com.brivanor.app.xiaoshiguang.adapter.HomeAdapter
import com.brivanor.app.xiaoshiguang.adapter.HomeFriendAdapter
import com.brivanor.app.xiaoshiguang.adapter.HomeFujinDongtaiAdapter
import com.brivanor.app.xiaoshiguang.adapter.HomeFujinRenAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.DianpuEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFriendEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFujinDongtaiEntity
import com.brivanor.app.xiaoshiguang.htttp.result.HomeResult
import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsResult
import com.brivanor.app.xiaoshiguang.htttp.result.UserListResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.GlideImageLoader
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView
import com.brivanor.app.xiaoshiguang.view.TwoWayRattingBar
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener

/**
 * One instance is the click listener for every view it wires, so onClick dispatches on view id
 * alone. The lists, adapters and page counters below are shared between the request methods and
 * their Volley callbacks, which Volley delivers on the main thread.
 */
class MainFragment : Fragment(), View.OnClickListener {

    /**
     * Created in onActivityCreated before initView, because the post adapter receives it.
     * Cancelled and stopped in onDestroyView.
     */
    private lateinit var mQueue: RequestQueue
    /**
     * Selected tab: 1 for tv_tuijian, 2 for tv_fujindt, 3 for tv_fujinren. onClick skips the slide
     * when the tapped tab is already selected.
     */
    var index = 1
    /**
     * Sort mode that requestHome sends as shop_type: 1 after tv_sort, 2 after tv_sell.
     */
    private var shop_type = 1

    /**
     * One page counter per tab. A refresh sets it to 1, load-more adds 1 before the request, and
     * requestHome's error path takes that increment back.
     */
    private var homePage = 1
    private var dongtaiPage = 1
    private var renPage = 1

    /**
     * Id and name of the first header group, filled by HomeResponseListener on first load and read
     * by onClick for rl_home_qz1. The next two pairs do the same for slots 2 and 3.
     */
    var group1 = ""
    var group1_name = ""

    var group2 = ""
    var group2_name = ""

    var group3 = ""
    var group3_name = ""

    /**
     * screenWidth is the display width in pixels and the step between panel positions. imageWidth
     * is a third of that width after 40 dp is removed, and is handed to the post adapter.
     */
    var imageWidth = 0
    var screenWidth = 0

    /**
     * Header inflated in initView and added to liv1. HomeResponseListener and the sort buttons
     * look up its child views through it.
     */
    var headView: View? = null
    private lateinit var adapter_fujindongtai: HomeFujinDongtaiAdapter
    private lateinit var liv2: NiuRecycleView
    private lateinit var adapter: HomeAdapter
    private lateinit var adapter_fujinren: HomeFujinRenAdapter
    private lateinit var ageView: TwoWayRattingBar
    lateinit var banner: Banner
    lateinit var refresh1: SwipeRefreshLayout
    private lateinit var refresh2: SwipeRefreshLayout
    private lateinit var refresh3: SwipeRefreshLayout
    /**
     * array2 backs adapter2 in the horizontal header strip, and array backs adapter for the shop
     * list. Responses change these lists in place and then notify the adapter.
     */
    lateinit var array2: ArrayList<com.brivanor.app.xiaoshiguang.htttp.entity.HomeFriendEntity>
    lateinit var adapter2: HomeFriendAdapter
    private lateinit var liv_fujin: RecyclerView
    lateinit var liv1: NiuRecycleView
    private lateinit var liv3: NiuRecycleView
    lateinit var array: ArrayList<DianpuEntity>
    private lateinit var array_fujindongtai: ArrayList<HomeFujinDongtaiEntity>
    private lateinit var array_fujinren: ArrayList<HomeFriendEntity>
    /**
     * Filter values that only requestRen sends: sex is 0, 1 or 2 from tv_nannv, tv_nan and tv_nv.
     * The age range stays at 18 to 40 until the age bar moves.
     */
    private var sex = 0
    /**
     * Right-hand icon for tv_fujinren, shown only while tab 3 is selected. Its bounds are set once
     * in initView.
     */
    private lateinit var drawable: Drawable
    private var age_start = 18
    private var age_end = 40
    /**
     * Mask view taken from the host activity. It is made visible while the sort or filter panel is
     * open and hidden when either panel closes.
     */
    private lateinit var view_mask: View

    /**
     * Every header, tab and panel button registers this fragment, so a new button needs a branch
     * here plus setOnClickListener(this) in initView.
     */
    override fun onClick(v: View?) {
        when (v!!.getId()) {
            // Each group slot opens QunZiliaoActivity with the id and name that the last
            // first-load response stored for that slot.
            R.id.rl_home_qz1 -> {
                val itent1 = Intent(activity, QunZiliaoActivity::class.java)
                itent1.putExtra("id", group1)
                itent1.putExtra("name", group1_name)
                startActivity(itent1)
            }
            R.id.rl_home_qz2 -> {
                val itent1 = Intent(activity, QunZiliaoActivity::class.java)
                itent1.putExtra("id", group2)
                itent1.putExtra("name", group2_name)
                startActivity(itent1)
            }
            R.id.rl_home_qz3 -> {
                val itent1 = Intent(activity, QunZiliaoActivity::class.java)
                itent1.putExtra("id", group3)
                itent1.putExtra("name", group3_name)
                startActivity(itent1)
            }
            R.id.tv_home_more_qz -> {
                val intent2 = Intent(context, FujinGroupActivity::class.java)
                startActivity(intent2)
            }
            R.id.tv_search -> {
                val intent2 = Intent(context, SearchActivity::class.java)
                startActivity(intent2)
            }
            // Tab switch: panel n sits at x = (n - index) * screenWidth. Selecting tab 1 therefore
            // puts refresh1 at 0 and the other two one and two widths to the right. The indicator
            // views and label styles are swapped to match.
            R.id.tv_tuijian -> if (index != 1) {
                index = 1
                requireView().findViewById<View>(R.id.view_home2).setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.view_home3).setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.view_home1).setVisibility(View.VISIBLE)
                // The selected label gets 15 sp text and the first colour. The other two labels
                // get 13 sp and the second colour.
                requireView().findViewById<TextView>(R.id.tv_tuijian).setTextSize(15f)
                requireView().findViewById<TextView>(R.id.tv_tuijian).setTextColor(Color.parseColor("#0aafbc"))
                requireView().findViewById<TextView>(R.id.tv_fujindt).setTextSize(13f)
                requireView().findViewById<TextView>(R.id.tv_fujinren).setTextSize(13f)
                requireView().findViewById<TextView>(R.id.tv_fujindt).setTextColor(Color.parseColor("#828282"))
                requireView().findViewById<TextView>(R.id.tv_fujinren).setTextColor(Color.parseColor("#828282"))
                requireView().findViewById<TextView>(R.id.tv_fujinren).setCompoundDrawables(null, null, null, null)
                // Each panel's first animation argument is its old x minus its new x. Coming from
                // tab 2 on a 1080 px screen, refresh2 moves from 0 to 1080 and gets -1080, and
                // refresh3 moves from 1080 to 2160 and also gets -1080.
                var a = refresh1.getX()
                refresh1.setX(0f)
                refresh1.startAnimation(AnimationTools.translateAnimation(a, 0.0, 0.0, 0.0, 100))
                a = refresh2.getX()
                refresh2.setX(screenWidth.toFloat())
                refresh2.startAnimation(AnimationTools.translateAnimation(a - screenWidth, 0.0, 0.0, 0.0, 100))
                a = refresh3.getX()
                refresh3.setX((screenWidth * 2).toFloat())
                refresh3.startAnimation(AnimationTools.translateAnimation(a - screenWidth * 2, 0.0, 0.0, 0.0, 100))
            }

            // Tab 2 layout: refresh1 one width to the left, refresh2 at 0, refresh3 one width to
            // the right.
            R.id.tv_fujindt -> if (index != 2) {
                index = 2
                requireView().findViewById<View>(R.id.view_home1).setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.view_home3).setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.view_home2).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_fujindt).setTextSize(15f)
                requireView().findViewById<TextView>(R.id.tv_fujindt).setTextColor(Color.parseColor("#0aafbc"))
                requireView().findViewById<TextView>(R.id.tv_tuijian).setTextSize(13f)
                requireView().findViewById<TextView>(R.id.tv_fujinren).setTextSize(13f)
                requireView().findViewById<TextView>(R.id.tv_tuijian).setTextColor(Color.parseColor("#828282"))
                requireView().findViewById<TextView>(R.id.tv_fujinren).setTextColor(Color.parseColor("#828282"))
                requireView().findViewById<TextView>(R.id.tv_fujinren).setCompoundDrawables(null, null, null, null)
                // Worked case from tab 1 on a 1080 px screen: refresh1 goes from 0 to -1080, and a
                // + screenWidth gives 1080, the same old-minus-new offset.
                var a = refresh1.getX()
                refresh1.setX((-screenWidth).toFloat())
                refresh1.startAnimation(AnimationTools.translateAnimation(a + screenWidth, 0.0, 0.0, 0.0, 100))
                a = refresh2.getX()
                refresh2.setX(0f)
                refresh2.startAnimation(AnimationTools.translateAnimation(a, 0.0, 0.0, 0.0, 100))
                a = refresh3.getX()
                refresh3.setX(screenWidth.toFloat())
                refresh3.startAnimation(AnimationTools.translateAnimation(a - screenWidth, 0.0, 0.0, 0.0, 100))
            }
            // Tab 3 puts the panels at -2, -1 and 0 widths. A tap while tab 3 is already selected
            // opens the filter panel instead.
            R.id.tv_fujinren -> if (index != 3) {
                index = 3
                requireView().findViewById<View>(R.id.view_home2).setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.view_home1).setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.view_home3).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_fujinren).setTextSize(15f)
                requireView().findViewById<TextView>(R.id.tv_fujinren).setTextColor(Color.parseColor("#0aafbc"))
                requireView().findViewById<TextView>(R.id.tv_fujindt).setTextSize(13f)
                requireView().findViewById<TextView>(R.id.tv_tuijian).setTextSize(13f)
                requireView().findViewById<TextView>(R.id.tv_fujindt).setTextColor(Color.parseColor("#828282"))
                requireView().findViewById<TextView>(R.id.tv_tuijian).setTextColor(Color.parseColor("#828282"))
                // Only tab 3 shows the drawable, passed third so it sits on the right of the text.
                // The other tab branches clear it by passing all nulls.
                requireView().findViewById<TextView>(R.id.tv_fujinren).setCompoundDrawables(null, null, drawable, null)
                // In this branch each animation starts before its setX call, but with the same
                // old-minus-new offsets as the other branches.
                var a = refresh1.getX()
                refresh1.startAnimation(AnimationTools.translateAnimation(a + screenWidth * 2, 0.0, 0.0, 0.0, 100))
                refresh1.setX((-screenWidth * 2).toFloat())
                a = refresh2.getX()
                refresh2.startAnimation(AnimationTools.translateAnimation(a + screenWidth, 0.0, 0.0, 0.0, 100))
                refresh2.setX((-screenWidth).toFloat())
                a = refresh3.getX()
                refresh3.startAnimation(AnimationTools.translateAnimation(a, 0.0, 0.0, 0.0, 100))
                refresh3.setX(0f)
            } else {
                view_mask!!.setVisibility(View.VISIBLE)
                requireActivity().findViewById<RelativeLayout>(R.id.rl_fujin_shaixuan).setVisibility(View.VISIBLE)
            }
            // tv_home_more_tc in the header switches to tab 3 the same way, but it has no branch
            // that opens the filter panel.
            R.id.tv_home_more_tc -> if (index != 3) {
                index = 3
                requireView().findViewById<View>(R.id.view_home2).setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.view_home1).setVisibility(View.GONE)
                requireView().findViewById<View>(R.id.view_home3).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_fujinren).setTextSize(15f)
                requireView().findViewById<TextView>(R.id.tv_fujinren).setTextColor(Color.parseColor("#0aafbc"))
                requireView().findViewById<TextView>(R.id.tv_fujindt).setTextSize(13f)
                requireView().findViewById<TextView>(R.id.tv_tuijian).setTextSize(13f)
                requireView().findViewById<TextView>(R.id.tv_fujindt).setTextColor(Color.parseColor("#828282"))
                requireView().findViewById<TextView>(R.id.tv_tuijian).setTextColor(Color.parseColor("#828282"))
                requireView().findViewById<TextView>(R.id.tv_fujinren).setCompoundDrawables(null, null, drawable, null)
                var a = refresh1.getX()
                refresh1.startAnimation(AnimationTools.translateAnimation(a + screenWidth * 2, 0.0, 0.0, 0.0, 100))
                refresh1.setX((-screenWidth * 2).toFloat())
                a = refresh2.getX()
                refresh2.startAnimation(AnimationTools.translateAnimation(a + screenWidth, 0.0, 0.0, 0.0, 100))
                refresh2.setX((-screenWidth).toFloat())
                a = refresh3.getX()
                refresh3.startAnimation(AnimationTools.translateAnimation(a, 0.0, 0.0, 0.0, 100))
                refresh3.setX(0f)
            }
            // Opens the host activity's sort chooser ll_xuanze. tv_sell, tv_sort and tv_quxiao
            // each close it again.
            R.id.tv_home_type -> {
                view_mask!!.setVisibility(View.VISIBLE)
                requireActivity().findViewById<LinearLayout>(R.id.ll_xuanze).setVisibility(View.VISIBLE)
            }

            // Picking shop_type 2 relabels the header button, resets the shop page and reloads.
            // isFirstLoad is false, so the banner, groups and friends stay as they are, and
            // isRefresh is true, so the list is replaced rather than appended.
            R.id.tv_sell -> {
                view_mask!!.setVisibility(View.INVISIBLE)
                requireActivity().findViewById<LinearLayout>(R.id.ll_xuanze).setVisibility(View.GONE)
                // The label is only rewritten when the header and its tv_home_type view exist.
                if (headView != null) {
                    val type_view = headView!!.findViewById<TextView>(R.id.tv_home_type)
                    if (type_view != null) {
                        headView!!.findViewById<TextView>(R.id.tv_home_type).setText("预约次数优先")
                    }
                }

                shop_type = 2
                homePage = 1
                requestHome(false, true)
            }
            R.id.tv_quxiao -> {
                view_mask!!.setVisibility(View.INVISIBLE)
                requireActivity().findViewById<LinearLayout>(R.id.ll_xuanze).setVisibility(View.GONE)
            }
            // Same steps as tv_sell, but for shop_type 1 with its own label.
            R.id.tv_sort -> {
                view_mask!!.setVisibility(View.INVISIBLE)
                requireActivity().findViewById<LinearLayout>(R.id.ll_xuanze).setVisibility(View.GONE)
                if (headView != null) {
                    val type_view = headView!!.findViewById<TextView>(R.id.tv_home_type)
                    if (type_view != null) {
                        headView!!.findViewById<TextView>(R.id.tv_home_type).setText("距离优先")
                    }
                }

                shop_type = 1
                homePage = 1
                requestHome(false, true)
            }
            R.id.tv_dismiss -> {
                view_mask!!.setVisibility(View.INVISIBLE)
                requireActivity().findViewById<RelativeLayout>(R.id.rl_fujin_shaixuan).setVisibility(View.GONE)
            }
            // Each sex button stores its value and restyles all three, so exactly one of them is
            // highlighted. Nothing is requested until tv_queding.
            R.id.tv_nv -> {
                sex = 2
                requireActivity().findViewById<TextView>(R.id.tv_nv).setTextColor(Color.WHITE)
                requireActivity().findViewById<TextView>(R.id.tv_nv).setBackgroundColor(Color.parseColor("#0AAFBC"))
                requireActivity().findViewById<TextView>(R.id.tv_nan).setTextColor(Color.parseColor("#007aff"))
                requireActivity().findViewById<TextView>(R.id.tv_nan).setBackgroundColor(Color.WHITE)
                requireActivity().findViewById<TextView>(R.id.tv_nannv).setTextColor(Color.parseColor("#007aff"))
                requireActivity().findViewById<TextView>(R.id.tv_nannv).setBackgroundColor(Color.WHITE)
            }
            R.id.tv_nan -> {
                sex = 1
                requireActivity().findViewById<TextView>(R.id.tv_nan).setTextColor(Color.WHITE)
                requireActivity().findViewById<TextView>(R.id.tv_nan).setBackgroundColor(Color.parseColor("#0AAFBC"))
                requireActivity().findViewById<TextView>(R.id.tv_nannv).setTextColor(Color.parseColor("#007aff"))
                requireActivity().findViewById<TextView>(R.id.tv_nannv).setBackgroundColor(Color.WHITE)
                requireActivity().findViewById<TextView>(R.id.tv_nv).setTextColor(Color.parseColor("#007aff"))
                requireActivity().findViewById<TextView>(R.id.tv_nv).setBackgroundColor(Color.WHITE)
            }
            R.id.tv_nannv -> {
                sex = 0
                requireActivity().findViewById<TextView>(R.id.tv_nannv).setTextColor(Color.WHITE)
                requireActivity().findViewById<TextView>(R.id.tv_nannv).setBackgroundColor(Color.parseColor("#0AAFBC"))
                requireActivity().findViewById<TextView>(R.id.tv_nan).setTextColor(Color.parseColor("#007aff"))
                requireActivity().findViewById<TextView>(R.id.tv_nan).setBackgroundColor(Color.WHITE)
                requireActivity().findViewById<TextView>(R.id.tv_nv).setTextColor(Color.parseColor("#007aff"))
                requireActivity().findViewById<TextView>(R.id.tv_nv).setBackgroundColor(Color.WHITE)
            }
            // Confirms the filter: closes the panel and reloads the user tab from page 1 with the
            // current sex and age range.
            R.id.tv_queding -> {
                view_mask!!.setVisibility(View.INVISIBLE)
                requireActivity().findViewById<RelativeLayout>(R.id.rl_fujin_shaixuan).setVisibility(View.GONE)
                renPage = 1
                requestRen(true)
            }
        }
    }

    /**
     * initView reaches this inflated layout through requireView(), so it must hold the three
     * refresh panels, their lists and the tab labels.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_main, container, false)
    }

    /**
     * The queue must exist before initView, which passes it to HomeFujinDongtaiAdapter. Nothing is
     * requested here; loading starts only when request(), a refresh or a load-more fires.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        mQueue = Volley.newRequestQueue(context)
        initView()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        // A filter that accepts every request cancels all pending ones, so Volley delivers none of
        // their callbacks into views being torn down. A new queue is built if the view is created
        // again.
        mQueue.cancelAll(RequestQueue.RequestFilter { true })
        mQueue.stop()
        super.onDestroyView()
    }

    /**
     * Resets all three page counters and loads every tab. Only this path and refresh1's pull pass
     * isFirstLoad true, which rebuilds the header and stores the server's coordinates.
     */
    fun request(){
        homePage = 1
        renPage = 1
        dongtaiPage = 1
        requestHome(true, true)
        requestRen(true)
        requestDongtai(true)
    }

    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncation: 40 dp at density 3.0 gives
     * 120.5, truncated to 120.
     */
    private fun dp2px(dpValue: Float): Int {
        val scale: Float = this.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Runs after the view exists. Several views, including the age bar, the mask and the sort and
     * filter buttons, are found with requireActivity(), so the host activity's layout must already
     * contain them.
     */
    @SuppressLint("ServiceCast", "WrongViewCast")
    private fun initView() {
        val wm1 = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Example: a 1080 px display at density 3.0 gives imageWidth = (1080 - 120) / 3 = 320.
        screenWidth = wm1.defaultDisplay.width
        imageWidth = (screenWidth - dp2px(40f)) / 3
        array_fujinren = ArrayList<HomeFriendEntity>()
        array = ArrayList<DianpuEntity>()
        array2 = ArrayList<HomeFriendEntity>()
        array_fujindongtai = ArrayList<HomeFujinDongtaiEntity>()
        requireView().findViewById<ImageView>(R.id.img_search).setOnClickListener(this)
        // The age bar comes from the host activity and is linked to its tv_age label through
        // setTextView.
        ageView = requireActivity().findViewById(R.id.age_view)
        ageView.setTextView(requireActivity().findViewById(R.id.tv_age))
        // Both thumbs map progress the same way, starting at 18: progress 0 gives 18, 0.5 gives
        // 29.5 truncated to 29, and 1 gives 41.
        ageView.setOnProgressChangeListener(object : TwoWayRattingBar.OnProgressChangeListener {
            override fun onLeftProgressChange(progress: Float) {
                age_start = (18 + progress * 23).toInt()
            }

            override fun onRightProgressChange(progress: Float) {
                age_end = (18 + progress * 23).toInt()
            }
        })
        requireView().findViewById<TextView>(R.id.tv_tuijian).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_fujindt).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_fujinren).setOnClickListener(this);
        requireView().findViewById<ImageView>(R.id.img_search).setOnClickListener(this);
        view_mask = requireActivity().findViewById<View>(R.id.view_mask)
        view_mask.setOnClickListener(this)
        requireActivity().findViewById<TextView>(R.id.tv_sell).setOnClickListener(this)
        requireActivity().findViewById<TextView>(R.id.tv_sort).setOnClickListener(this)
        requireActivity().findViewById<TextView>(R.id.tv_quxiao).setOnClickListener(this)
        requireActivity().findViewById<TextView>(R.id.tv_dismiss).setOnClickListener(this)
        requireActivity().findViewById<TextView>(R.id.tv_queding).setOnClickListener(this)
        requireActivity().findViewById<TextView>(R.id.tv_nannv).setOnClickListener(this)
        requireActivity().findViewById<TextView>(R.id.tv_nan).setOnClickListener(this)
        requireActivity().findViewById<TextView>(R.id.tv_nv).setOnClickListener(this)

        // Loaded once here and reused by the tab-3 branches in onClick.
        drawable = resources.getDrawable(R.mipmap.home_option_xia);
//         这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        refresh1 = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh1)
        refresh2 = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh2)
        refresh3 = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh3)
        liv1 = requireView().findViewById<NiuRecycleView>(R.id.liv_home1)
        liv2 = requireView().findViewById<NiuRecycleView>(R.id.liv_home2)
        // Starting positions match index 1: refresh1 at 0, refresh2 one width to the right,
        // refresh3 two widths to the right.
        refresh2.setX(screenWidth.toFloat())
        liv3 = requireView().findViewById<NiuRecycleView>(R.id.liv_home3)
        refresh3.setX((screenWidth * 2).toFloat())

        adapter = HomeAdapter(requireContext(), array)
        // The click position indexes array directly to pass the shop's id and shop_name to
        // DianpuDetailActivity.
        adapter.setListener(object : HomeAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent1 = Intent(activity, DianpuDetailActivity::class.java)
                intent1.putExtra("id", array[position].id)
                intent1.putExtra("name", array[position].shop_name)
                requireActivity().startActivity(intent1)
            }
        })
        liv1.setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        liv1.setAdapter(adapter)
        // Inflated against liv1 to get layout parameters but not attached. liv1.addHeaderView adds
        // it later, after the adapter is set.
        headView = LayoutInflater.from(requireContext()).inflate(R.layout.head_home, liv1, false)

        headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz1).setOnClickListener(this)
        headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz2).setOnClickListener(this)
        headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz3).setOnClickListener(this)
        headView!!.findViewById<TextView>(R.id.tv_home_more_tc).setOnClickListener(this)
        headView!!.findViewById<TextView>(R.id.tv_home_more_qz).setOnClickListener(this)
        headView!!.findViewById<TextView>(R.id.tv_home_type).setOnClickListener(this)
        headView!!.findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        banner = headView!!.findViewById<Banner>(R.id.banner_home)
        liv_fujin = headView!!.findViewById<RecyclerView>(R.id.liv_home_fujin)

        // Divider drawn between the items of the horizontal header strip.
        val mDivider = DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL)
        mDivider.setDrawable(requireContext().getDrawable(R.drawable.divider))
        liv_fujin!!.addItemDecoration(mDivider)

        liv_fujin?.setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter2 = HomeFriendAdapter(requireContext(), array2)

        // Strip items and nearby-user items both open OtherCenterActivity with the tapped entry's
        // id.
        adapter2.setListener(object : HomeFriendAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent1 = Intent(activity, OtherCenterActivity::class.java)
                intent1.putExtra("id", array2!![position].id)
                startActivity(intent1)
            }
        })
        liv_fujin!!.setAdapter(adapter2)
        adapter_fujinren = HomeFujinRenAdapter(requireContext(), array_fujinren)
        adapter_fujinren!!.setListener(object : HomeFujinRenAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent1 = Intent(activity, OtherCenterActivity::class.java)
                intent1.putExtra("id", array_fujinren!![position].id)
                startActivity(intent1)
            }
        })
        liv3?.setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false))
        liv3!!.setAdapter(adapter_fujinren)
        // The post adapter receives the computed image width, a 195 dp height converted to pixels,
        // the shared queue and liv2 itself.
        adapter_fujindongtai = HomeFujinDongtaiAdapter(requireContext(), array_fujindongtai, imageWidth, dp2px(195f),mQueue, true, false,liv2)
        adapter_fujindongtai.setListener(object : HomeFujinDongtaiAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Entries with is_ad equal to 1 open ad_url in whatever app handles ACTION_VIEW.
                // All other entries open DongtaiDetailActivity with the post id.
                if(array_fujindongtai[position].is_ad==1){
                    val uri: Uri = Uri.parse(array_fujindongtai[position].ad_url)
                    val it = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(it)
                }else {
                    val intent1 = Intent(activity, DongtaiDetailActivity::class.java)
                    intent1.putExtra("id", array_fujindongtai[position].id)
                    startActivity(intent1)
                }
            }
        })
        liv2.setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        liv2!!.setAdapter(adapter_fujindongtai)
        liv1.addHeaderView(headView)
        // Pull-to-refresh restarts a tab at page 1 and asks for the list to be replaced. Only
        // refresh1's request leaves the header untouched because it passes isFirstLoad true, which
        // rebuilds it.
        refresh1.setOnRefreshListener {
            homePage = 1
            requestHome(true, true)
        }
        refresh2.setOnRefreshListener {
            dongtaiPage = 1
            requestDongtai(true)
        }
        refresh3.setOnRefreshListener {
            renPage = 1
            requestRen(true)
        }
        // Load-more raises the page before requesting it. On the shop tab a failed request lowers
        // it again, so a retry asks for the same page.
        liv1!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {
                homePage += 1
                requestHome(isFirstLoad = false, isRefresh = false)
            }
        })
        liv2!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                dongtaiPage += 1
                requestDongtai( false)
            }
        })

        liv3!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                renPage += 1;
                requestRen( false)
            }
        })
    }

    private fun initData() {
    }

    /**
     * Builds and queues the shop-list request, and does nothing when the fragment has no context.
     * isFirstLoad makes the response rebuild the header; isRefresh makes it replace the list
     * instead of appending.
     */
    private fun requestHome(isFirstLoad: Boolean, isRefresh: Boolean) {
        val params = HashMap<String, String>()
        if (context != null) {
            val sharedPreferences = getContext()!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
            val token = sharedPreferences.getString(Constant.SP_USER_TOKLEN, "");
            val scope = "2500"
            // Coordinates come from the main object held by NiuActivityManager, which a first-load
            // response updates through setLocation.
            val lat = NiuActivityManager.getInstance().getMain().getLat().toString()
            val lng = NiuActivityManager.getInstance().getMain().getLng().toString()
            // Every value, including the page number and the fixed scope, goes through
            // AesUtils.encrypt with the same key and IV constants before it is put into params.
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
            val jiami_scope = AesUtils.encrypt(scope, Constant.AES_KEY, Constant.AES_IV);
            val jiami_shop_type = AesUtils.encrypt(shop_type.toString(), Constant.AES_KEY, Constant.AES_IV);
            val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV);
            val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV);
            val jiami_page = AesUtils.encrypt(homePage.toString(), Constant.AES_KEY, Constant.AES_IV);
            params.put("token", jiami_token)
            params.put("scope", jiami_scope)
            params.put("shop_type", jiami_shop_type)
            params.put("lng", jiami_lng)
            params.put("lat", jiami_lat)
            params.put("page", jiami_page)
            //创建自定义请求GsonRequest对象
            val gsonRequest = GsonRequest(
                Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_HOME_DATA,
                HomeResult::class.java, null, HomeResponseListener(this, isFirstLoad, isRefresh), object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        val msg:String = "error $error"
                        print(msg)
                        refresh1.setRefreshing(false)
                        // Only a load-more failure undoes the increment: homePage 3 falls back to
                        // 2, so the next load-more asks for 3 again. Refresh and first-load
                        // requests already sent page 1.
                        if (!isFirstLoad && !isRefresh) homePage -= 1
                        context?.let { Toast.makeText(it, it.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() }
                    }
                })
            // The params are attached before the request is added, since the queue may dispatch it
            // as soon as it is added.
            gsonRequest.setParams(params)
            //调用add方法将请求添加到队列中
            mQueue.add(gsonRequest)
        }
    }

    /**
     * Static nested class that keeps the fragment in main and reaches its fields through that
     * reference. Volley runs it on the main thread with the parsed HomeResult.
     */
    private class HomeResponseListener(private val main:MainFragment ,private val isFirstLoad: Boolean, private val isRefresh: Boolean) : Response.Listener<HomeResult>{
        override fun onResponse(homeResult: HomeResult) {
            // Code 1 counts as success. Any other code stops the shop spinner and shows res in a
            // toast.
            if (homeResult.code == 1) {
                //设置轮播图
                if(isFirstLoad) {
                    // First load only: hand the server's latitude and longitude to the main
                    // object, then rebuild the banner, the three group slots and the friend strip.
                    NiuActivityManager.getInstance().getMain().setMainClick(false);
                    val my_latitude = homeResult.my_latitude
                    val my_longitude = homeResult.my_longitude
                    NiuActivityManager.getInstance().getMain().setLocation(my_latitude, my_longitude)
                    val imageUrls: MutableList<String> = ArrayList()
                    // The banner is configured and started only when the response has a banner
                    // list. Clicking an image opens that entry's url with ACTION_VIEW.
                    if (homeResult.banner != null) {
                        for (item in homeResult.banner) {
                            imageUrls.add(item.image)
                        }
                        main.banner.setBannerStyle(BannerConfig.NUM_INDICATOR);
                        main.banner.setImageLoader(GlideImageLoader())
                        main.banner.setImages(imageUrls)
                        main.banner.setDelayTime(3000)
                        main.banner.setBannerAnimation(Transformer.CubeOut)
                        main.banner.setOnBannerListener(object : OnBannerListener {
                            override fun OnBannerClick(position: Int) {
                                val uri: Uri = Uri.parse(homeResult!!.banner[position].url)
                                val it = Intent(Intent.ACTION_VIEW, uri)
                                main.startActivity(it)
                            }
                        })
                        main.banner.start()
                    }
                    // Group slots fill in order from group. With two groups, slots 1 and 2 get
                    // names and circle-cropped thumbnails loaded from HttpAddress.ADDRESS plus
                    // group_thumb, and slot 3's label is cleared.
                    if (homeResult.group.size>0) {
                        main.group1 = homeResult.group[0].id.toString()
                        main.group1_name = homeResult.group[0].group_name
                        main.headView!!.findViewById<TextView>(R.id.tv_fenlei1).setText(homeResult.group[0].group_name)
                        Glide.with(main.requireContext()).load(HttpAddress.ADDRESS + homeResult.group[0].group_thumb)
                            .transform(CircleCrop()).into(main.headView!!.findViewById<View>(R.id.img_fenlei1) as ImageView)
                    }else{
                        main.headView!!.findViewById<TextView>(R.id.tv_fenlei1).setText("")
                    }
                    if (homeResult.group.size>1) {
                        main.group2 = homeResult.group[1].id.toString()
                        main.group2_name = homeResult.group[1].group_name

                        main.headView!!.findViewById<TextView>(R.id.tv_fenlei2).setText(homeResult.group[1].group_name)
                        Glide.with(main.requireContext()).load(HttpAddress.ADDRESS + homeResult.group[1].group_thumb)
                            .transform(CircleCrop())
                            .into(main.headView!!.findViewById<View>(R.id.img_fenlei2) as ImageView)
                    }else{
                        main.headView!!.findViewById<TextView>(R.id.tv_fenlei2).setText("")
                    }
                    if (homeResult.group.size>2) {
                        main.group3 = homeResult.group[2].id.toString()
                        main.group3_name = homeResult.group[2].group_name
                        main.headView!!.findViewById<TextView>(R.id.tv_fenlei3).setText(homeResult.group[2].group_name)
                        Glide.with(main.requireContext()).load(HttpAddress.ADDRESS + homeResult.group[2].group_thumb)
                            .transform(CircleCrop()).into(main.headView!!.findViewById<View>(R.id.img_fenlei3) as ImageView)
                    }else{
                        main.headView!!.findViewById<TextView>(R.id.tv_fenlei3).setText("")
                    }
                    // A null friend list hides the strip's section, line and container. Otherwise
                    // array2's contents are replaced and adapter2 is notified.
                    if (homeResult.friend != null) {
                        main.headView!!.findViewById<RelativeLayout>(R.id.rl_home_tctuijian).setVisibility(View.VISIBLE)
                        main.array2!!.clear()
                        main.array2!!.addAll(homeResult.friend)
                        main.adapter2!!.notifyDataSetChanged()
                        main.headView!!.findViewById<View>(R.id.line).setVisibility(View.VISIBLE)
                        main.headView!!.findViewById<RelativeLayout>(R.id.rl_tc).setVisibility(View.VISIBLE)
                    }else{
                        main.headView!!.findViewById<RelativeLayout>(R.id.rl_home_tctuijian).setVisibility(View.GONE)
                        main.headView!!.findViewById<View>(R.id.line).setVisibility(View.GONE)
                        main.headView!!.findViewById<RelativeLayout>(R.id.rl_tc).setVisibility(View.GONE)
                    }
                }
                // On refresh the spinner stops and the old shops are dropped before the new page
                // is added. On load-more the page is appended after the existing items.
                if (isRefresh) {
                    main.refresh1.setRefreshing(false);
                    main.array!!.clear()
                }
                val temlist = homeResult.list
                Log.d("tt","temlist:"+temlist.size)
                main.array!!.addAll(homeResult.list)
                main.adapter!!.notifyDataSetChanged()
                // Passes whether the page held more than five items: six items give true, five
                // give false.
                main.liv1!!.notifyLoadMoreSuccessful((temlist.size>5))
            } else {
                main.refresh1.setRefreshing(false)
                main.context?.let { Toast.makeText(it, homeResult!!.res, Toast.LENGTH_SHORT).show() }
            }
        }
    }

    /**
     * Same request pattern as requestHome, but for the post feed and without shop_type. The
     * response fills array_fujindongtai.
     */
    private fun requestDongtai( isRefresh: Boolean) {
        val params = HashMap<String, String>()
        if (context != null) {
            val sharedPreferences = getContext()!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
            val token = sharedPreferences.getString(Constant.SP_USER_TOKLEN, "");
            val scope = "2500"
            val lat = NiuActivityManager.getInstance().getMain().getLat().toString()
            val lng = NiuActivityManager.getInstance().getMain().getLng().toString()
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
            val jiami_scope = AesUtils.encrypt(scope, Constant.AES_KEY, Constant.AES_IV);
            val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV);
            val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV);
            val jiami_page = AesUtils.encrypt(dongtaiPage.toString(), Constant.AES_KEY, Constant.AES_IV);

            params.put("token", jiami_token)
            params.put("scope", jiami_scope)
            params.put("lng", jiami_lng)
            params.put("lat", jiami_lat)
            params.put("page", jiami_page)
            //创建自定义请求GsonRequest对象
            val gsonRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_NEARBY_BLOGS,
                NearByBlogsResult::class.java, null, object : Response.Listener<NearByBlogsResult> {
                    override fun onResponse(r: NearByBlogsResult) {
                        // On success the refresh2 spinner stops, the list is cleared if this was a
                        // refresh, and the page is appended. More than five items counts as a
                        // possible next page.
                        if (r!!.code == 1) {
                            refresh2.setRefreshing(false)
                            if (isRefresh) {
                                array_fujindongtai!!.clear()
                            }
                            array_fujindongtai!!.addAll(r.list)
                            adapter_fujindongtai!!.notifyDataSetChanged()
                            liv2!!.notifyLoadMoreSuccessful((r.list.size > 5))
                        } else {
                            context?.let { Toast.makeText(it, r!!.res, Toast.LENGTH_SHORT).show() }
                        }
                    }
                }, object : Response.ErrorListener {
                    // Logs the error and shows the network toast if the fragment still has a
                    // context.
                    override fun onErrorResponse(error: VolleyError) {
                        val msg:String = "error $error"
                        print(msg)
                        context?.let { Toast.makeText(it, it.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() }
                    }
                })
            gsonRequest.setParams(params)
            //调用add方法将请求添加到队列中
            mQueue.add(gsonRequest)
        }
    }

    /**
     * Loads the nearby-user tab with the filter state: sex and the age range are sent alongside
     * the token, scope, coordinates and page.
     */
    private fun requestRen( isRefresh: Boolean) {
        val params = HashMap<String, String>()
        if (context != null) {
            val sharedPreferences = getContext()!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
            val token = sharedPreferences.getString(Constant.SP_USER_TOKLEN, "");
            val scope = "2500"
            val lat = NiuActivityManager.getInstance().getMain().getLat().toString()
            val lng = NiuActivityManager.getInstance().getMain().getLng().toString()
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
            val jiami_scope = AesUtils.encrypt(scope, Constant.AES_KEY, Constant.AES_IV);
            val jiami_type = AesUtils.encrypt(shop_type.toString(), Constant.AES_KEY, Constant.AES_IV);
            val jiami_sex = AesUtils.encrypt(sex.toString(), Constant.AES_KEY, Constant.AES_IV);
            val jiami_age_start = AesUtils.encrypt(age_start.toString(), Constant.AES_KEY, Constant.AES_IV);
            val jiami_age_end = AesUtils.encrypt(age_end.toString(), Constant.AES_KEY, Constant.AES_IV);
            val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV);
            val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV);
            val jiami_page = AesUtils.encrypt(renPage.toString(), Constant.AES_KEY, Constant.AES_IV);
            // Writes the age range and coordinates to LogUtils before the request is sent.
            LogUtils.print("age_start:" + age_start)
            LogUtils.print("age_end:" + age_end)
            LogUtils.print("lat:" + lat)
            LogUtils.print("lng:" + lng)
            params.put("token", jiami_token)
            params.put("scope", jiami_scope)
            params.put("lng", jiami_lng)
            params.put("lat", jiami_lat)
            params.put("page", jiami_page)
            params.put("sex", jiami_sex)
            params.put("age_start", jiami_age_start)
            params.put("age_end", jiami_age_end)
            //创建自定义请求GsonRequest对象
            val gsonRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_NEAR_BY_USER,
                UserListResult::class.java, null, object : Response.Listener<UserListResult> {
                    override fun onResponse(r: UserListResult) {
                        if (r.code == 1) {
                            refresh3.setRefreshing(false)
                            if (isRefresh) {
                                array_fujinren!!.clear()
                            }
                            array_fujinren!!.addAll(r.user_list)
                            adapter_fujinren.notifyDataSetChanged()
                            // This list uses a threshold of ten: eleven users give true, ten give
                            // false.
                            liv3!!.notifyLoadMoreSuccessful((r.user_list.size > 10))
                        } else {
                            context?.let { Toast.makeText(it, r!!.res, Toast.LENGTH_SHORT).show() }
                        }
                    }
                }, object : Response.ErrorListener {
                    // Shows the network toast only if the fragment still has a context.
                    override fun onErrorResponse(error: VolleyError) {
                        context?.let { Toast.makeText(it, it.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() }
                    }
                })
            gsonRequest.setParams(params)
            //调用add方法将请求添加到队列中
            mQueue.add(gsonRequest)
        }
    }
}
