/*
 * Lets the user enter a recipient name, phone, region and detailed address, then posts it to the
 * server as a new address, or as an update to an existing one when the launching intent's "edit"
 * extra is true. In edit mode onCreate also fetches that address by the intent's "id" extra and
 * fills the form from the reply. The region comes from a wheel picker opened by tapping the region
 * row. Each pick is kept in the province, city and district fields, which seed the next opening,
 * and the joined names are shown in the location text. Every request sends the stored token and
 * the field values encrypted with AesUtils through the one Volley queue. That queue is created in
 * onCreate and stopped in onDestroy. On success the activity returns RESULT_OK with the address id
 * in an "id" extra and finishes.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.lljjcoder.style.citypickerview.CityPickerView
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.AddressDetailResult
import com.brivanor.app.xiaoshiguang.htttp.result.NewAddressResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import java.util.HashMap

class NewAddressActivity : com.brivanor.app.xiaoshiguang.Base2Activity(), View.OnClickListener {

    /**
     * Toolbar found and configured in initView; null until then.
     */
    private var tool: MyToolBar? = null

    /**
     * Created in onCreate before initView and request(); every request path dereferences it with
     * !!, so no click may send a request before onCreate runs.
     */
    private var mQueue: RequestQueue? = null

    /**
     * Dispatches on the id of the three views wired in initView: the region row, the toolbar back
     * button and the confirm text; any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ll_address -> {
                // The picker opens on the last chosen province, city and district, so reopening it
                // keeps the previous pick; before any pick it uses the defaults held in those
                // fields.
                val cityConfig = CityConfig.Builder().title("选择城市")//标题
                        .provinceCyclic(false)//省份滚轮是否可以循环滚动
                        .cityCyclic(false)//城市滚轮是否可以循环滚动
                        .districtCyclic(false)//区县滚轮是否循环滚动
                        .province(province)//省份
                        .city(city)//城市
                        .district(district)//区县
                        .build()

                mCityPickerView.setConfig(cityConfig)

                // A new listener is set on each tap of the region row, replacing the previous one.
                mCityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
                    override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                        // Names are joined with no separator, so a province, city and district
                        // pick gives the three names run together. A null level is skipped and its
                        // field keeps its old value. This joined text is what confirm checks and
                        // sends as "location".
                        val strBuilder = StringBuilder()

                        if (province != null) {
                            strBuilder.append(province.name)
                            // Qualified with the activity because the lambda parameter of the same
                            // name shadows the property.
                            this@NewAddressActivity.province = province.name
                        }
                        if (city != null) {
                            strBuilder.append(city.name)
                            this@NewAddressActivity.city = city.name
                        }
                        if (district != null) {
                            strBuilder.append(district.name)
                            this@NewAddressActivity.district = district.name
                        }

                        (findViewById(R.id.tv_location) as TextView).setText(strBuilder.toString())
                    }

                    // Cancelling leaves the fields and the shown region text unchanged.
                    override fun onCancel() {
                        ToastUtils.showLongToast(this@NewAddressActivity, "已取消")
                    }
                })
                //显示
                mCityPickerView.showCityPicker()
            }
            R.id.tool_ibtn_left -> finish()
            // Checks name, phone, region and detail in that order. The first empty one shows a
            // toast and returns without sending anything. The test is for an exactly empty string,
            // so whitespace-only input passes.
            R.id.tv_confirm -> {
                if ((findViewById(R.id.edt_name) as EditText).text.toString() == "") {
                    Toast.makeText(this@NewAddressActivity, "请输入收货人", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((findViewById(R.id.edt_phone) as EditText).text.toString() == "") {
                    Toast.makeText(this@NewAddressActivity, "请输入手机号", Toast.LENGTH_SHORT).show()
                    return
                }
                // The region text is empty only until a pick is made or, in edit mode, until the
                // loaded detail fills it.
                if ((findViewById(R.id.tv_location) as TextView).text.toString() == "") {
                    Toast.makeText(this@NewAddressActivity, "请选择省市区", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((findViewById(R.id.edt_content) as EditText).text.toString() == "") {
                    Toast.makeText(this@NewAddressActivity, "请输入详细地址", Toast.LENGTH_SHORT).show()
                    return
                }
                // Edit mode posts to the edit endpoint and adds location_id to say which address
                // to change. Add mode omits it and gets the new id back from the server.
                if (edit) {
                    val params = HashMap<String, String>()
                    // The token comes from the user SharedPreferences and defaults to an empty
                    // string when none is stored.
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    // Each parameter is encrypted with the same key and IV before it goes into the
                    // map.
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_name = AesUtils.encrypt((findViewById(R.id.edt_name) as EditText).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_phone = AesUtils.encrypt((findViewById(R.id.edt_phone) as EditText).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_detail = AesUtils.encrypt((findViewById(R.id.edt_content) as EditText).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_location = AesUtils.encrypt((findViewById(R.id.tv_location) as TextView).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    // The same "id" extra that request() used to load the address identifies which
                    // one to update.
                    val jiami_location_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    params.put("token", jiami_token)
                    params.put("location", jiami_location)
                    params.put("detailed", jiami_detail)
                    params.put("name", jiami_name)
                    params.put("phone", jiami_phone)
                    params.put("location_id", jiami_location_id)
                    // The reply is parsed into HttpResult. Code 1 means success; any other code
                    // shows the server's res message.
                    val request = GsonRequest(
                            Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_LOCATION_EDIT,
                            HttpResult::class.java,
                            null,
                            Response.Listener { result ->
                                if (result.code == 1) {
                                    // Hands back the id the activity was launched with, so the
                                    // caller knows which address changed.
                                    val intent = Intent()
                                    intent.putExtra("id", getIntent().getStringExtra("id"))
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                } else {
                                    // On a failure code the activity stays open with the form
                                    // intact, so the user can retry.
                                    Toast.makeText(this@NewAddressActivity, result.res, Toast.LENGTH_SHORT).show()
                                }
                            },
                            Response.ErrorListener { error ->
                                print("error " + error)
                                // Volley errors, such as no connection or a response that cannot
                                // be parsed, show one generic string resource.
                                Toast.makeText(this@NewAddressActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            })
                    request.setParams(params)
                    mQueue!!.add(request)

                } else {
                    // Builds the same five encrypted parameters as the edit branch, without
                    // location_id.
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_name = AesUtils.encrypt((findViewById(R.id.edt_name) as EditText).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_phone = AesUtils.encrypt((findViewById(R.id.edt_phone) as EditText).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_detail = AesUtils.encrypt((findViewById(R.id.edt_content) as EditText).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_location = AesUtils.encrypt((findViewById(R.id.tv_location) as TextView).text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    params.put("token", jiami_token)
                    params.put("location", jiami_location)
                    params.put("detailed", jiami_detail)
                    params.put("name", jiami_name)
                    params.put("phone", jiami_phone)
                    val request = GsonRequest(
                            Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_LOCATION_ADD,
                            NewAddressResult::class.java,
                            null,
                            Response.Listener { result ->
                                if (result.code == 1) {
                                    val intent = Intent()
                                    // A new address has no id until the server assigns one, and
                                    // the caller receives it as location_id under "id".
                                    intent.putExtra("id", result.location_id)
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                } else {
                                    Toast.makeText(this@NewAddressActivity, result.res, Toast.LENGTH_SHORT).show()
                                }
                            },
                            Response.ErrorListener { error ->
                                print("error " + error)
                                Toast.makeText(this@NewAddressActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            })
                    request.setParams(params)
                    mQueue!!.add(request)

                }

            }
            else -> {
            }
        }
    }

    /**
     * Initial picker selection. Loading an address in edit mode sets only the location text, not
     * these fields, so the picker still opens here until the user picks.
     */
    private var province = "广东省"
    private var city = "深圳市"
    private var district = "龙岗区"

    /**
     * Built with the activity but usable only after init(this) in onCreate.
     */
    private val mCityPickerView = CityPickerView()

    /**
     * False means adding a new address; set from the intent in onCreate.
     */
    private var edit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_address)

        // Must be read before the check below that decides whether to load existing data.
        edit = intent.getBooleanExtra("edit", false)

        // Created before initView and request(), both of which rely on it.
        mQueue = Volley.newRequestQueue(this)

        mCityPickerView.init(this)
        initView()
        if (edit)
            // Only edit mode has an existing address to prefill.
            request()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers when the activity goes away.
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Posts the encrypted token and the "id" extra to the detail endpoint, then writes the
     * returned name, phone, detail and location into the four inputs. Failures only show a toast,
     * leaving the form empty.
     */
    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_location = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("location_id", jiami_location)
        val request = GsonRequest(
                Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_LOCATION_DETAIL,
                AddressDetailResult::class.java,
                null,
                Response.Listener { result ->
                    if (result.code == 1) {
                        (findViewById(R.id.edt_name) as EditText).setText(result.list.name)
                        (findViewById(R.id.edt_phone) as EditText).setText(result.list.phone)
                        (findViewById(R.id.edt_content) as EditText).setText(result.list.detailed)
                        (findViewById(R.id.tv_location) as TextView).text = result.list.location

                    } else {
                        Toast.makeText(this@NewAddressActivity, result.res, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    print("error " + error)
                    Toast.makeText(this@NewAddressActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        request.setParams(params)
        mQueue!!.add(request)
    }

    /**
     * Sets the toolbar icon and title and routes the back button, confirm text and region row to
     * onClick.
     */
    private fun initView() {
        tool = findViewById(R.id.tool_address) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "新增地址")
        (tool!!.findViewById(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this@NewAddressActivity)

        (findViewById(R.id.tv_confirm) as TextView).setOnClickListener(this@NewAddressActivity)

        (findViewById(R.id.ll_address) as LinearLayout).setOnClickListener(this@NewAddressActivity)
    }
}
