/*
 * Shows the signed-in user's profile page. Once the host activity exists, the fragment creates a
 * Volley queue and registers itself as the single click handler for the menu rows. Each time it
 * resumes, it posts the stored token to the user-info endpoint. The success callback fills in the
 * header, counters, VIP badges and up to four preview images, and stores the user id, shop id,
 * shop name, age and shop-open flag in fields. onClick reads those fields when it launches the
 * matching screen, so it always uses the last successful response, or empty strings and false
 * before any has arrived.
 */
package com.brivanor.app.xiaoshiguang.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.jrmf360.rylib.JrmfClient
import com.brivanor.app.xiaoshiguang.HuiyuanCenterActivity
import com.brivanor.app.xiaoshiguang.KefuCenterActivity
import com.brivanor.app.xiaoshiguang.MyDianpuActivity
import com.brivanor.app.xiaoshiguang.MyFollowActivity
import com.brivanor.app.xiaoshiguang.MyOrderActivity
import com.brivanor.app.xiaoshiguang.MyRenzhengActivity
import com.brivanor.app.xiaoshiguang.OtherBlogActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.SettingActivity
import com.brivanor.app.xiaoshiguang.ShenqingRuzhuActivity
import com.brivanor.app.xiaoshiguang.UserInfoActivity
import com.brivanor.app.xiaoshiguang.YaoQingActivity
import com.brivanor.app.xiaoshiguang.ZhuanqianActivity
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.UserInfoResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import java.util.HashMap

import jp.wasabeef.glide.transformations.CropCircleTransformation

class MineFragment : Fragment() , View.OnClickListener {

    /**
     * Created in onActivityCreated and reused on every resume. request() dereferences it with !!,
     * so request() must not run before onActivityCreated has created it.
     */
    private var mQueue: RequestQueue?=null
    /**
     * Set from is_open_shop in each successful response. onClick uses it to choose between the
     * application screen and the existing-shop screen. It stays false until a response carries the
     * value 1.
     */
    private var  open=false


    /**
     * Incremented on every click of the shop row; nothing else in this class reads it.
     */
    var temp=1

    /**
     * Only inflates the layout. Listeners are attached later in initView, because initView reads
     * the fragment's view property, which is set only after this method returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.activity_mine, container, false)
        LogUtils.print("MineFragment:onCreateView")
            return view

    }

    /**
     * The null check keeps one queue if this runs again on the same instance. initView is called
     * here because the fragment's view is already non-null at this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context)
        }
        initView()

    }

    /**
     * Reloads the profile every time the fragment comes back to the foreground, so counters and
     * images pick up changes made on the screens that onClick opens.
     */
    override fun onResume() {
        super.onResume()
        request()
    }


    /**
     * Like the three fields below, it is overwritten only by a response with code 1 and passed as
     * an intent extra in onClick. A tap before the first such response sends empty strings.
     */
    private var age = ""

    private var my_shop_id = ""
    private var my_shop_name = ""
    private var my_user_id = ""
    /**
     * Reads the saved token, encrypts it with AesUtils using the shared key and IV, and posts it
     * as the only parameter to the user-info address. If no token is stored, the lookup defaults
     * to an empty string and nothing is sent, so the page keeps its current contents. Volley
     * delivers the listeners on the main thread, which is why the callbacks can touch the views
     * directly.
     */
    fun request() {
        val params = HashMap<String, String>()
        // context!! throws if the fragment is detached; the onResume caller runs while it is
        // attached.
        val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        if (token != "") {
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            val request = GsonRequest<UserInfoResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_USER_INFO,
                    UserInfoResult::class.java, null, Response.Listener { p0 ->
                                if (p0.code == 1 && view != null && context != null) {
                                    // Reached only when code is 1 and both view and context still
                                    // exist, because the reply can arrive after the view is
                                    // destroyed or the fragment is detached. Any other code leaves
                                    // the screen and the stored fields unchanged. The avatar is
                                    // cropped to a circle before it is shown.
                                    Glide.with(context)
                                            .load(p0.list.head)
                                            .bitmapTransform(CropCircleTransformation(context))
                                            .into(view!!.findViewById(R.id.iv_mine) as ImageView)
                                    view!!.findViewById<TextView>(R.id.tv_name).setText(p0.list.name)
                                    view!!.findViewById<TextView>(R.id.tv_sign).setText(p0.list.signature)
                                    view!!.findViewById<TextView>(R.id.tv_sex_age).setText(p0.list.age.toString())

                                    // Kept as text because UserInfoActivity receives it as a
                                    // string extra.
                                    age = p0.list.age.toString()
                                    my_user_id = p0.list.user_id
                                    my_shop_id = p0.list.my_shop_id
                                    my_shop_name = p0.list.my_shop_name
                                    // Only the value 1 gets the man label; every other value,
                                    // including 0, gets the other label.
                                    if (p0.list.sex == 1) {
                                        view!!.findViewById<TextView>(R.id.tv_sex_age).setBackgroundResource(R.mipmap.label_man)
                                    } else {
                                        view!!.findViewById<TextView>(R.id.tv_sex_age).setBackgroundResource(R.mipmap.label_girl)
                                    }

                                    view!!.findViewById<TextView>(R.id.tv_level).setText(p0.list.level.toString())
                                    // Each branch sets both badges, so a badge shown by an earlier
                                    // refresh is hidden when the VIP value changes. For example,
                                    // going from 2 to 0 hides tv_vip_year again.
                                    if (p0.list.vip == 1) {  //vip
                                        view!!.findViewById<TextView>(R.id.tv_vip).visibility = View.VISIBLE
                                        view!!.findViewById<TextView>(R.id.tv_vip_year).visibility = View.GONE
                                    } else if (p0.list.vip == 2) {  //vip年费
                                        view!!.findViewById<TextView>(R.id.tv_vip_year).visibility = View.VISIBLE
                                        view!!.findViewById<TextView>(R.id.tv_vip).visibility = View.GONE
                                    } else {  //非vip
                                        view!!.findViewById<TextView>(R.id.tv_vip).visibility = View.GONE
                                        view!!.findViewById<TextView>(R.id.tv_vip_year).visibility = View.GONE
                                    }

                                    // The three counters are shown as plain numbers with no
                                    // formatting.
                                    view!!.findViewById<TextView>(R.id.tv_dianpu_num).setText(p0.list.shop_count.toString())
                                    view!!.findViewById<TextView>(R.id.tv_dingdan_num).setText(p0.list.order_count.toString())
                                    view!!.findViewById<TextView>(R.id.tv_guanzhu_num).setText(p0.list.follow_count.toString())

                                    // INVISIBLE rather than GONE keeps the dot's space, so the row
                                    // layout does not shift when the flag changes.
                                    if (p0.list.is_shop_order == 1) {
                                        view!!.findViewById<View>(R.id.view_red).visibility = View.VISIBLE
                                    } else {
                                        view!!.findViewById<View>(R.id.view_red).visibility = View.INVISIBLE
                                    }

                                    // Any value other than 1 counts as not open.
                                    open = p0.list.is_open_shop == 1
                                    // The label prefix is two characters followed by a space,
                                    // three characters in all; the span offsets below depend on
                                    // that length.
                                    view!!.findViewById<TextView>(R.id.tv_dongtai).setText("动态 " + p0.list.blogs_count)

                                    // label in dark grey, count in accent colour
                                    val style = SpannableStringBuilder(view!!.findViewById<TextView>(R.id.tv_dongtai).text.toString())
                                    // For blogs_count 12 the text is five characters long, so this
                                    // span covers indices 0 to 3 and the next covers indices 3 to
                                    // 5, exactly the two digits. Changing the prefix length means
                                    // changing the 3 in both spans.
                                    style.setSpan(ForegroundColorSpan(Color.parseColor("#202121")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    style.setSpan(ForegroundColorSpan(Color.parseColor("#0AAFBC")), 3, view!!.findViewById<TextView>(R.id.tv_dongtai).text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                                    // The spans only appear once the builder itself is set as the
                                    // text, replacing the plain string assigned above.
                                    view!!.findViewById<TextView>(R.id.tv_dongtai).setText(style)

                                    // The placeholder appears only for an empty list. With five or
                                    // more images it is hidden, yet the final else below hides all
                                    // four slots as well.
                                    if (p0.list.img_list.size == 0) {
                                        view!!.findViewById<ImageView>(R.id.img_null).visibility = View.VISIBLE
                                    } else {
                                        view!!.findViewById<ImageView>(R.id.img_null).visibility = View.GONE
                                    }
                                    // Sizes 1 to 4 load that many images into slots in order and
                                    // set the unused slots INVISIBLE, so the filled ones keep
                                    // their positions. For example, size 2 fills slots 1 and 2 and
                                    // blanks slots 3 and 4. Size 0 and sizes above four fall
                                    // through to the last branch.
                                    if (p0.list.img_list.size == 1) {
                                        view!!.findViewById<ImageView>(R.id.img_mine_1).visibility = View.VISIBLE
                                        // centerCrop fills the slot and trims whatever overflows.
                                        Glide.with(context)
                                                .load(p0.list.img_list[0])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_1) as ImageView)
                                        view!!.findViewById<ImageView>(R.id.img_mine_2).visibility = View.INVISIBLE
                                        view!!.findViewById<ImageView>(R.id.img_mine_3).visibility = View.INVISIBLE
                                        view!!.findViewById<ImageView>(R.id.img_mine_4).visibility = View.INVISIBLE
                                    } else if (p0.list.img_list.size == 2) {
                                        view!!.findViewById<ImageView>(R.id.img_mine_1).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[0])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_1) as ImageView)
                                        view!!.findViewById<ImageView>(R.id.img_mine_2).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[1])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_2) as ImageView)

                                        view!!.findViewById<ImageView>(R.id.img_mine_3).visibility = View.INVISIBLE
                                        view!!.findViewById<ImageView>(R.id.img_mine_4).visibility = View.INVISIBLE
                                    } else if (p0.list.img_list.size == 3) {
                                        view!!.findViewById<ImageView>(R.id.img_mine_1).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[0])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_1) as ImageView)
                                        view!!.findViewById<ImageView>(R.id.img_mine_2).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[1])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_2) as ImageView)
                                        view!!.findViewById<ImageView>(R.id.img_mine_3).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[2])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_3) as ImageView)
                                        view!!.findViewById<ImageView>(R.id.img_mine_4).visibility = View.INVISIBLE
                                    } else if (p0.list.img_list.size == 4) {
                                        view!!.findViewById<ImageView>(R.id.img_mine_1).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[0])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_1) as ImageView)
                                        view!!.findViewById<ImageView>(R.id.img_mine_2).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[1])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_2) as ImageView)
                                        view!!.findViewById<ImageView>(R.id.img_mine_3).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[2])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_3) as ImageView)
                                        view!!.findViewById<ImageView>(R.id.img_mine_4).visibility = View.VISIBLE
                                        Glide.with(context)
                                                .load(p0.list.img_list[3])
                                                .centerCrop()
                                                .into(view!!.findViewById(R.id.img_mine_4) as ImageView)
                                    } else {
                                        // Reached for an empty list and for more than four images;
                                        // every slot is blanked, and any image loaded by an
                                        // earlier refresh stays in its view but is not visible.
                                        view!!.findViewById<ImageView>(R.id.img_mine_1).visibility = View.INVISIBLE
                                        view!!.findViewById<ImageView>(R.id.img_mine_2).visibility = View.INVISIBLE
                                        view!!.findViewById<ImageView>(R.id.img_mine_3).visibility = View.INVISIBLE
                                        view!!.findViewById<ImageView>(R.id.img_mine_4).visibility = View.INVISIBLE
                                    }
                                }
                            }, Response.ErrorListener { volleyError ->
                                val ms = "error " + volleyError
                                // The error text goes to standard output. The toast is guarded
                                // because getString and Toast both need an attached context.
                                System.out.print(ms)
                                if (context != null) {
                                    Toast.makeText(context,getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                }
                            })
            // The map holds only the encrypted token and must be attached before the request is
            // queued.
            request.setParams(params)
            // Depends on onActivityCreated having created the queue.
            mQueue!!.add(request)
        }
    }

    /**
     * Registers this fragment as the one listener for all twelve clickable views; onClick tells
     * them apart by id. It needs the fragment's view, which is why onActivityCreated calls it.
     */
    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_erweima).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.ll_mine_dianpu).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.ll_mine_dingdang).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.ll_mine_shangjia).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_dongtai).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_mine_2).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_mine_3).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_mine_4).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_mine_5).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_mine_6).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_mine_7).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_mine_8).setOnClickListener(this)
    }

    /**
     * Routes each click by view id. The branches that need profile data read the fields stored by
     * the last successful response, so their extras are only as current as that response.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {


            // Opens the blog screen with the user's own id and the mine flag set to true.
            R.id.ll_dongtai -> {
                val intent = Intent(context, OtherBlogActivity::class.java)
                intent.putExtra("id", my_user_id)
                intent.putExtra("mine", true)
                startActivity(intent)
            }

            // Started through the host activity rather than the fragment; the age string from the
            // last response is the only extra.
            R.id.tv_erweima -> {
                val intent = Intent(activity as Context, UserInfoActivity::class.java)
                intent.putExtra("age", age)
                activity!!.startActivity(intent)
            }

            // Chooses the screen from open. For example, a last response with is_open_shop 0 leads
            // to ShenqingRuzhuActivity, while 1 leads to MyDianpuActivity with the stored shop id
            // and name.
            R.id.ll_mine_dianpu -> {
                if (!open) {
                    val intent = Intent(activity as Context, ShenqingRuzhuActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(activity as Context, MyDianpuActivity::class.java)
                    intent.putExtra("id", my_shop_id)
                    intent.putExtra("name", my_shop_name)
                    startActivity(intent)
                }

                temp += 1

            }

            R.id.ll_mine_dingdang -> {
                val intent = Intent(activity as Context, MyOrderActivity::class.java)
                startActivity(intent)
            }

            // Opens MyFollowActivity with no extras, even though the row id differs from the
            // screen it opens.
            R.id.ll_mine_shangjia -> {
                val intent = Intent(context, MyFollowActivity::class.java)
                startActivity(intent)
            }

            // Handed to the JrmfClient library with the host activity instead of starting an
            // intent here.
            R.id.ll_mine_2 -> {
                JrmfClient.intentWallet(activity) //我的钱包
            }

            // This branch and the remaining ones each start a single activity with no extras; they
            // do not depend on any response field.
            R.id.ll_mine_3 -> {
                val intent = Intent(context, HuiyuanCenterActivity::class.java)
                startActivity(intent)
            }

            R.id.ll_mine_4 -> {
                val intent = Intent(context, MyRenzhengActivity::class.java)
                startActivity(intent)
            }

            R.id.ll_mine_5 -> {
                val intent = Intent(context, YaoQingActivity::class.java)
                startActivity(intent)
            }

            R.id.ll_mine_6 -> {
                val intent = Intent(context, ZhuanqianActivity::class.java)
                startActivity(intent)
            }

            R.id.ll_mine_7 -> {

                val intent = Intent(activity as Context, KefuCenterActivity::class.java)
                startActivity(intent)
            }

            // The last row opens SettingActivity; as with the branches above, an id not listed
            // here falls through the when and does nothing.
            R.id.ll_mine_8 -> {
                val intent = Intent(activity as Context, SettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

}
