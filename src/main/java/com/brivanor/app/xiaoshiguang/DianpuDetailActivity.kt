/*
 * Shows one shop's detail screen. It posts encrypted parameters to the shop detail endpoint
 * through a Volley queue, and the first response fills a list header: banner, badges, follow star,
 * blog thumbnails and service package rows. Each response then appends its page of comments to the
 * list that backs the adapter. Later calls come from the list's load-more listener, after page has
 * been incremented, and only add comments. Values saved from the first response (phone, chat id
 * and name, coordinates, shop entity, follow flag) are read later by onClick, which drives the
 * overlay panels, chat, dialing, navigation, follow toggling, reporting and sharing.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.adapter.DianPuPinglunAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.DianPuPinglunEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.ShopDetailEntity
import com.brivanor.app.xiaoshiguang.htttp.result.ShopDetailResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView
import com.brivanor.app.yixiang.tool.GlidLoader
import com.youth.banner.Banner

import io.rong.imkit.RongIM

import java.net.URISyntaxException

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * 店铺详情
 */
class DianpuDetailActivity : Base2Activity(), View.OnClickListener {

    /**
     * Header inflated in initView and added to the list. The banner and the package container are
     * looked up inside this view, not in the activity layout.
     */
    private var head: View? = null
    private var liv: NiuRecycleView? = null
    private var banner: Banner? = null
    /**
     * Backing list shared with the adapter. request appends each page's comments into this same
     * instance, so it must not be replaced after initView.
     */
    private var array: ArrayList<DianPuPinglunEntity>? = null
    private var adapter: DianPuPinglunAdapter? = null
    private var tool: MyToolBar? = null
    /**
     * Chat target id and display name, set from the first successful detail response. Before that
     * they keep their initial values.
     */
    private var liaotian_id: String = ""
    private var liaotian_name: String = ""
    /**
     * Number handed to the dialer; filled from the response's mobile field.
     */
    private var phone: String = ""

    /**
     * Navigation destination name and coordinates, copied from the first response and URI-encoded
     * when the navigation link is built.
     */
    private var location = ""
    private var lat = ""
    private var lng = ""

    /**
     * Follow state. It decides whether a star tap sends the follow or the cancel request, and it
     * changes only when the server answers code 1.
     */
    private var guanzhu = false
    /**
     * Page number sent (encrypted) with each detail request. It starts at 1 and is incremented by
     * the load-more listener before each later request.
     */
    private var page = 1

    private var mQueue: RequestQueue? = null
    /**
     * Shop data from the first successful response. The share action returns early while this is
     * null.
     */
    private var shopEntity: ShopDetailEntity? = null
    /**
     * pop_out animation loaded in onCreate and played on the more panel when the mask is tapped.
     */
    private var animation: Animation? = null

    /**
     * Order matters here. The animation and the queue exist before initView, and initView runs
     * before request(true), because the response listener dereferences tool, banner, array and liv
     * with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dianpu_detail)
        animation = AnimationUtils.loadAnimation(this, R.anim.pop_out)
        mQueue = Volley.newRequestQueue(this)
        initView()
        request(true)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     * handleMessage does nothing, so this instance only serves as the target for postDelayed.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }

    /**
     * Gives other callers the same handler instance used for the delayed panel hiding.
     */
    fun getHandler(): Handler {
        return handler
    }

    /**
     * Sends one POST for the shop detail at the current page. Every value is encrypted with the
     * same AES key and IV: the stored token, the page, the shop id from the launching intent's
     * "id" extra, and the current latitude and longitude. If first is true the header is built; on
     * every success the page's comments are appended.
     */
    @SuppressLint("WrongViewCast")
    private fun request(first: Boolean) {
        val params = HashMap<String, String>()
        //Token
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // Token read from the user preferences file; the given default is used when none is
        // stored.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_shop_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        // Coordinates come from the object returned by getMain and are converted to strings before
        // encryption.
        val jiami_lat = AesUtils.encrypt(NiuActivityManager.getInstance().getMain().getLat().toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_lng = AesUtils.encrypt(NiuActivityManager.getInstance().getMain().getLng().toString(), Constant.AES_KEY, Constant.AES_IV)

        params["token"] = jiami_token
        params["page"] = jiami_page
        params["shop_id"] = jiami_shop_id
        params["lat"] = jiami_lat
        params["lng"] = jiami_lng
        // Code 1 means success. Any other code only shows the server's res text as a toast, so no
        // comments are appended and the list is not notified.
        var request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_CHECK_DETAIL, ShopDetailResult::class.java, null,
                Response.Listener<ShopDetailResult> { o ->
                    if (o.code == 1) {
                        // Header fields are filled only on the first call. Later pages use the
                        // same response type, but only its comment_list is read.
                        if (first) {
                            tool!!.setTitle(o.list.shop_name)
                            shopEntity = o.list
                            // The image loader must be set before setImages and start.
                            banner!!.setImageLoader(GlidLoader(this))
                            banner!!.setImages(o.list.banner_list)
                            banner!!.start()
                            // This rating is overwritten further down with half of star, so the
                            // value set here does not remain.
                            findViewById<RatingBar>(R.id.rat_pingjia).rating = o.list.star

                            phone = o.list.mobile
                            liaotian_id = o.list.user_id
                            liaotian_name = o.list.shop_name

                            // type 1 gets the personal-merchant label; any other value gets the
                            // enterprise label.
                            if (o.list.type == 1)
                                findViewById<TextView>(R.id.tv_type).text = "个人商家"
                            else
                                findViewById<TextView>(R.id.tv_type).text = "企业商家"

                            // Each verification badge is hidden when its flag is 0. Any other
                            // value leaves the badge as the layout defines it.
                            if (o.list.qq_at == 0) findViewById<ImageView>(R.id.img_renzheng3).visibility = View.GONE
                            if (o.list.wx_at == 0) findViewById<ImageView>(R.id.img_renzheng4).visibility = View.GONE
                            if (o.list.ali_at == 0) findViewById<ImageView>(R.id.img_renzheng5).visibility = View.GONE
                            if (o.list.weibo_at == 0) findViewById<ImageView>(R.id.img_renzheng6).visibility = View.GONE
                            if (o.list.bank_at == 0) findViewById<ImageView>(R.id.img_renzheng7).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_classify).text = o.list.classify

                            if (o.list.company_at == 0) findViewById<ImageView>(R.id.img_renzheng8).visibility = View.GONE

                            //是否已关注
                            if (o.list.is_follow == 1) {
                                // is_follow 1 shows the filled star and sets guanzhu. Any other
                                // value shows the outline star.
                                findViewById<ImageView>(R.id.img_star).setImageResource(R.mipmap.sel_store_xing)
                                guanzhu = true
                            } else {
                                findViewById<ImageView>(R.id.img_star).setImageResource(R.mipmap.store_xing)
                                guanzhu = false
                            }
                            // Saved for the navigation click; the header does not display these
                            // coordinates.
                            lat = o.list.lat
                            lng = o.list.lng
                            location = o.list.location

                            findViewById<TextView>(R.id.tv_dongtai).text = "动态 " + o.list.blogs_count
                            // The label and its space take characters 0 to 2 and are coloured
                            // dark; index 3 to the end (the count) gets the accent colour.
                            // Example: a count of 12 gives a five-character text whose last two
                            // characters are accented.
                            var style = SpannableStringBuilder(findViewById<TextView>(R.id.tv_dongtai).text.toString())
                            style.setSpan(ForegroundColorSpan(Color.parseColor("#202121")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            style.setSpan(ForegroundColorSpan(Color.parseColor("#0AAFBC")), 3, findViewById<TextView>(R.id.tv_dongtai).text.toString().toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            findViewById<TextView>(R.id.tv_dongtai).text = style


                            // An empty image list reveals the placeholder; otherwise it keeps its
                            // layout visibility.
                            if (o.list.img_list.size == 0) findViewById<ImageView>(R.id.img_null).visibility = View.VISIBLE
                            // Tapping the blog row opens MyShopBlogActivity with the shop id and
                            // hide set to true.
                            findViewById<LinearLayout>(R.id.ll_dongtai).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    var intent = Intent(this@DianpuDetailActivity, MyShopBlogActivity::class.java)
                                    intent.putExtra("id", o.list.id)
                                    intent.putExtra("hide", true)
                                    startActivity(intent)
                                }

                            })
                            // Glide refuses to start a load for a destroyed activity, so the
                            // thumbnails are skipped if the response arrives after destruction.
                            if (!isDestroyed) {
                                // Sizes one to four each reveal that many thumbnail views and fill
                                // them in list order with centre-cropped images.
                                when (o.list.img_list.size) {
                                    1 -> {
                                        Glide.with(this).load(o.list.img_list.get(0)).centerCrop().into(findViewById<ImageView>(R.id.img_dong1))
                                        findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                                    }
                                    2 -> {
                                        Glide.with(this).load(o.list.img_list.get(0)).centerCrop().into(findViewById<ImageView>(R.id.img_dong1))
                                        findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                                        Glide.with(this).load(o.list.img_list.get(1)).centerCrop().into(findViewById<ImageView>(R.id.img_dong2))
                                        findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                                    }
                                    3 -> {
                                        Glide.with(this).load(o.list.img_list.get(0)).centerCrop().into(findViewById<ImageView>(R.id.img_dong1))
                                        findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                                        Glide.with(this).load(o.list.img_list.get(1)).centerCrop().into(findViewById<ImageView>(R.id.img_dong2))
                                        findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                                        Glide.with(this).load(o.list.img_list.get(2)).centerCrop().into(findViewById<ImageView>(R.id.img_dong3))
                                        findViewById<ImageView>(R.id.img_dong3).visibility = View.VISIBLE
                                    }
                                    4 -> {
                                        Glide.with(this).load(o.list.img_list.get(0)).centerCrop().into(findViewById<ImageView>(R.id.img_dong1))
                                        findViewById<ImageView>(R.id.img_dong1).visibility = View.VISIBLE
                                        Glide.with(this).load(o.list.img_list.get(1)).centerCrop().into(findViewById<ImageView>(R.id.img_dong2))
                                        findViewById<ImageView>(R.id.img_dong2).visibility = View.VISIBLE
                                        Glide.with(this).load(o.list.img_list.get(2)).centerCrop().into(findViewById<ImageView>(R.id.img_dong3))
                                        findViewById<ImageView>(R.id.img_dong3).visibility = View.VISIBLE
                                        Glide.with(this).load(o.list.img_list.get(3)).centerCrop().into(findViewById<ImageView>(R.id.img_dong4))
                                        findViewById<ImageView>(R.id.img_dong4).visibility = View.VISIBLE
                                    }
                                }
                            }

                            findViewById<TextView>(R.id.tv_jieshao).text = o.list.introduce
                            findViewById<TextView>(R.id.tv_fangshi).text = o.list.way
                            findViewById<TextView>(R.id.tv_address).text = o.list.location
                            findViewById<TextView>(R.id.tv_distance).text = o.list.dis
                            // Final rating is half the star value. Example: star 7 gives 3.5 on
                            // the bar.
                            findViewById<RatingBar>(R.id.rat_pingjia).rating = (o.list.star / 2)

                            // One inflated row per goods entry is appended to this container
                            // inside the header.
                            var ll_parent = head!!.findViewById<LinearLayout>(R.id.ll_dianpu_taocan)
                            // An empty goods list gives the range 0..-1, so no rows are added.
                            for (i in 0..o.list.goods_list.size - 1) {
                                // The parent is passed only for layout params; attachToRoot is
                                // false, so the row is added explicitly with addView.
                                var taocan = LayoutInflater.from(this).inflate(R.layout.inflater_dianpu_taocan, ll_parent, false)
                                if (!isDestroyed) {
                                    Glide.with(this).load(o.list.goods_list.get(i).img_url).bitmapTransform(CropCircleTransformation(this)).into(taocan.findViewById<ImageView>(R.id.img_taocan))
                                }
                                taocan.findViewById<TextView>(R.id.tv_name).text = o.list.goods_list.get(i).name
                                taocan.findViewById<TextView>(R.id.tv_content).text = o.list.goods_list.get(i).introduce
                                taocan.findViewById<TextView>(R.id.tv_price).text = o.list.goods_list.get(i).price
                                taocan.findViewById<TextView>(R.id.tv_yuyuecishu).text = "预约次数" + o.list.goods_list.get(i).sales
                                // The listener captures i, so each row opens the order screen for
                                // its own goods_id. The "type" extra is true only when way equals
                                // the in-store service text exactly.
                                taocan.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        var intent = Intent(this@DianpuDetailActivity, TijiaoOrderActivity::class.java)
                                        intent.putExtra("id", o.list.goods_list.get(i).goods_id)
                                        intent.putExtra("type", o.list.way.equals("到店服务"))
                                        startActivity(intent)
                                    }

                                })
                                ll_parent.addView(taocan)
                            }
                        }
                        // Runs on every successful page, including the first. The adapter reads
                        // this same list.
                        array!!.addAll(o.list.comment_list)
                        // Passes true when this page carried at least one comment and false when
                        // it was empty.
                        liv!!.notifyLoadMoreSuccessful(if (o.list.comment_list.size > 0) true else false)

                    } else
                        Toast.makeText(this@DianpuDetailActivity, o.res, Toast.LENGTH_SHORT).show()
                }, Response.ErrorListener { volleyError ->
            print("error " + volleyError)
            // Any Volley error only shows the network-check message for the long duration; the
            // list and the header stay unchanged.
            Toast.makeText(this@DianpuDetailActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        // Parameters are attached before queuing; the queue then sends the request and calls back
        // on the listeners above.
        request.setParams(params)
        mQueue!!.add(request)
    }

    /**
     * Builds the toolbar, list, adapter and header and wires all click listeners. The toolbar
     * title starts from the intent's "name" extra until the first response replaces it with
     * shop_name.
     */
    private fun initView() {
        array = ArrayList<DianPuPinglunEntity>()
        tool = findViewById<MyToolBar>(R.id.tool_dianpu)
        tool!!.set(R.mipmap.back, 0, intent.getStringExtra("name"))
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById<NiuRecycleView>(R.id.liv_dianpu)
        // The adapter wraps the still-empty array, which request fills later.
        adapter = DianPuPinglunAdapter(this, array!!)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter
        // Each load-more event advances page by one, then requests that page without rebuilding
        // the header.
        liv!!.setLoadMoreListener {
            page = page + 1
            request(false)
        }

        findViewById<View>(R.id.view_mask).setOnClickListener(this)

        // liv is passed only to supply layout params; the header is attached through addHeaderView
        // below.
        head = LayoutInflater.from(this).inflate(R.layout.head_dianpu_detail, liv, false)
        head!!.findViewById<RelativeLayout>(R.id.ll_daohang).setOnClickListener(this)
        head!!.findViewById<ImageView>(R.id.img_message).setOnClickListener(this)
        banner = head!!.findViewById<Banner>(R.id.banner_dianpu)

        findViewById<TextView>(R.id.tv_zixun).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_boda).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_jubao).setOnClickListener(this)

        // Added after its listeners and banner reference are in place.
        liv!!.addHeaderView(head)

        findViewById<ImageView>(R.id.img_star).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_more).setOnClickListener(this)
    }

    /**
     * Marks load-more as successful and fills the banner with a fixed list of four remote image
     * addresses. The local array shadows the comment list field.
     */
    private fun initData() {
        liv!!.notifyLoadMoreSuccessful(true)
        banner!!.setImageLoader(GlidLoader(this))
        var array = ArrayList<String>()
        array.add("https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=2835891596,3054666893&fm=27&gp=0.jpg")
        array.add("http://img5.imgtn.bdimg.com/it/u=3170663923,2614082456&fm=27&gp=0.jpg")
        array.add("http://img2.imgtn.bdimg.com/it/u=1834044910,2785019342&fm=27&gp=0.jpg")
        array.add("http://img1.imgtn.bdimg.com/it/u=4057309561,1275967402&fm=27&gp=0.jpg")

        banner!!.setImages(array)
        banner!!.start()
    }

    /**
     * Dispatches on the clicked view's id. v!! throws if a null view is ever passed.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            // Closes the contact overlay and opens a RongIM private chat using the id and name
            // saved from the detail response.
            R.id.tv_zixun -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_zixun).visibility = View.INVISIBLE
                RongIM.getInstance().startPrivateChat(this, liaotian_id, liaotian_name)
            }
            R.id.ll_daohang -> {
                // Checks a map app by package name. If it is missing, only a toast is shown.
                if (isPkgInstalled("com.autonavi.minimap")) {
                    try {
                        // Destination name and coordinates are URI-encoded into the route link.
                        // Intent.getIntent parses the string and throws URISyntaxException on a
                        // malformed URI, which is only logged here.
                        var urlValue = "androidamap://route?sourceApplication=小时光&dname=" + Uri.encode(location) + "&dlat=" + Uri.encode(lat) + "&dlon=" + Uri.encode(lng) + "&dev=0&m=0&t=3"
                        var intent = Intent.getIntent(urlValue)
                        startActivity(intent)
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(this, "请先安装高德地图后使用导航功能", Toast.LENGTH_SHORT).show();
                }
            }
            R.id.tv_boda -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_zixun).visibility = View.INVISIBLE
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call itself.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            R.id.tv_cancel -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_zixun).visibility = View.INVISIBLE
            }
            // The toolbar's left button closes this screen.
            R.id.tool_ibtn_left -> this@DianpuDetailActivity.finish()
            //关注操作
            R.id.img_star -> if (!guanzhu) {
                //收藏店铺
                val params = HashMap<String, String>()
                //Token
                val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                // Follow request. The token and shop id are encrypted as in request. guanzhu and
                // the star icon change only on code 1, so a failed call leaves the previous state.
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

                val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)

                params["token"] = jiami_token
                params["shop_id"] = jiami_id
                var request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ADD_FOLLOW, HttpResult::class.java, null,
                        Response.Listener<HttpResult> { o ->
                            if (o.code == 1) {
                                guanzhu = true
                                findViewById<ImageView>(R.id.img_star).setImageResource(R.mipmap.sel_store_xing)
                            } else
                                Toast.makeText(this@DianpuDetailActivity, o.res, Toast.LENGTH_SHORT).show()
                        }, Response.ErrorListener { volleyError ->
                    print("error " + volleyError)
                    Toast.makeText(this@DianpuDetailActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                request.setParams(params)
                mQueue!!.add(request)
            } else {
                //取消收藏
                val params = HashMap<String, String>()
                //Token
                val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                // Cancel request, built the same way against the cancel endpoint. On code 1 it
                // resets guanzhu and shows the outline star.
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

                val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)

                params["token"] = jiami_token
                params["shop_id"] = jiami_id
                var request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_CANCEL_FOLLOW, HttpResult::class.java, null,
                        Response.Listener<HttpResult> { o ->
                            if (o.code == 1) {
                                guanzhu = false
                                findViewById<ImageView>(R.id.img_star).setImageResource(R.mipmap.store_xing)
                            } else
                                Toast.makeText(this@DianpuDetailActivity, o.res, Toast.LENGTH_SHORT).show()
                        }, Response.ErrorListener { volleyError ->
                    print("error " + volleyError)
                    Toast.makeText(this@DianpuDetailActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
            // Opens the more panel with the mask behind it. The mask click below closes it.
            R.id.img_more -> {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.VISIBLE
            }
            // Opens the contact panel (chat, dial, cancel) with the mask behind it.
            R.id.img_message -> {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_zixun).visibility = View.VISIBLE
            }
            // Tapping the mask hides the contact panel at once. If the more panel is open, it
            // plays pop_out first and hides after a delay.
            R.id.view_mask -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_zixun).visibility = View.INVISIBLE
                if (findViewById<LinearLayout>(R.id.ll_more).visibility == View.VISIBLE) {
                    // The 300 ms delay lets pop_out play before the panel and the mask become
                    // invisible.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            findViewById<LinearLayout>(R.id.ll_more).visibility = View.INVISIBLE
                            findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                        }
                    }, 300)
                    // Clearing first makes a repeated tap restart the animation from the
                    // beginning.
                    findViewById<LinearLayout>(R.id.ll_more).clearAnimation()
                    findViewById<LinearLayout>(R.id.ll_more).startAnimation(animation)
                }
            }
            // Closes the more panel and opens JubaoActivity with the shop id and report_type "1".
            R.id.ll_jubao -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.INVISIBLE

                var intent51 = Intent(this, JubaoActivity::class.java)
                intent51.putExtra("id", intent.getStringExtra("id"))
                intent51.putExtra("report_type", "1")
                startActivity(intent51)
            }
            R.id.ll_share -> {
                //shareType 1：店铺分享
                if (shopEntity == null) return

                // Share payload for the conversation picker: shop name, classify as the
                // description, logo, shop id and shareType 1.
                var intent2 = Intent(this, SelectConversationActivity::class.java)
                intent2.putExtra("shareName", shopEntity!!.shop_name)
                intent2.putExtra("shareDes", shopEntity!!.classify)
                intent2.putExtra("shareType", 1)
                intent2.putExtra("content", "[店铺分享]")
                intent2.putExtra("shareAvatar", shopEntity!!.logo)
                intent2.putExtra("valueId", shopEntity!!.id)
                startActivity(intent2)
            }
        }
    }

    /**
     * 判断手机上是否安装了指定应用
     */
    private fun isPkgInstalled(pkgName: String): Boolean {
        // getPackageInfo throws NameNotFoundException when no package has that name. The catch
        // turns that into null, so the result is false only in that case.
        var packageInfo: PackageInfo?
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
            e.printStackTrace()
        }

        if (packageInfo == null) {
            return false
        } else {
            return true
        }
    }
}
