/*
 * Lets the user pick a nearby place from AMap POI search results and returns its name and
 * coordinates to the calling screen. A first search runs around coordinates passed in by the
 * caller. Later searches run when location permission is granted and a device fix arrives, when
 * the search text changes, and when the list is scrolled to its end. Every search runs
 * asynchronously and reports to the one poiSearchListener, and these paths share the query,
 * page_num, clear, haveMore and lat/lng fields. Choosing a row finishes with RESULT_OK, while the
 * close icon or Back finishes with RESULT_CANCELED.
 */
package com.brivanor.app.xiaoshiguang

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.yixiang.adapter.FujinAdapter

class FujinActivity : Base2Activity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the close icon is registered with this listener, so one branch is enough; it
        // returns RESULT_CANCELED with an empty Intent, so the caller gets no selection.
        when (v!!.id) {
            R.id.img_close -> {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back is consumed by returning true and ends the screen the same way as the close
            // icon, so the result is never left unset.
            KeyEvent.KEYCODE_BACK -> {
                setResult(RESULT_CANCELED, Intent())
                finish()
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fujin)
        // initView must run before any search starts, because the result listener writes into the
        // arrayList and adapter that it creates.
        initView()
        // The starting centre comes in as double extras; if they are missing, both stay 0.0 and
        // the first search centres on latitude 0, longitude 0.
        lat = intent.getDoubleExtra("lat", 0.0)
        lng = intent.getDoubleExtra("lng", 0.0)
        LogUtils.print("lat:" + lat)
        LogUtils.print("lng:" + lng)
        // An empty keyword with the wide 30000 radius lists whatever places lie around the centre,
        // starting from page_num 1.
        query = PoiSearch.Query("", "", "")
        query!!.pageSize = 20
        query!!.pageNum = page_num
        poiSearch = PoiSearch(this, query)
        poiSearch!!.setOnPoiSearchListener(poiSearchListener)
        poiSearch!!.bound = PoiSearch.SearchBound(LatLonPoint(lat, lng), 30000)

        //异步搜索
        poiSearch!!.searchPOIAsyn()
        // 定位权限的回答（请求码 1）到了才定位，再以设备的位置搜索
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
    }

    lateinit var liv: RecyclerView
    lateinit var adapter: FujinAdapter
    /**
     * This backing list is shared with the adapter: the search listener clears and refills it in
     * place, and the row click handler reads it by adapter position.
     */
    private var arrayList: ArrayList<PoiItem>? = null
    fun initView() {
        findViewById<ImageView>(R.id.img_close).setOnClickListener(this)
        liv = findViewById(R.id.liv_fujin)
        arrayList = ArrayList()
        adapter = FujinAdapter(this, arrayList!!)
        adapter.setListener(object : FujinAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                // The chosen place's coordinates go back as strings, unlike the double extras this
                // screen reads at start.
                val intent = Intent()
                intent.putExtra("name", arrayList!![position].title)
                intent.putExtra("lat", arrayList!![position].latLonPoint.latitude.toString())
                intent.putExtra("lng", arrayList!![position].latLonPoint.longitude.toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        liv.setAdapter(adapter)
        liv.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        liv.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A new page is requested once the last row is fully visible. For example, with 20
                // rows loaded, position 19 equals 20 - 1, so page 2 is requested.
                val lastVisibleItemPosition: Int = (recyclerView!!.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition();
                val totalItemCount: Int = (recyclerView.layoutManager as LinearLayoutManager).getItemCount();
                if (lastVisibleItemPosition == totalItemCount - 1 && haveMore) {
                    // haveMore is cleared at once so that further scroll events during the request
                    // don't ask for the same page again; the result listener sets it again.
                    haveMore = false
                    page_num++
                    // The next page of the current search (its keyword and radius) is added to the list.
                    clear = false
                    val keyword = edit!!.text.toString()
                    query = PoiSearch.Query(keyword, "", "")
                    query!!.pageSize = 20
                    query!!.pageNum = page_num
                    poiSearch = PoiSearch(this@FujinActivity, query);
                    poiSearch!!.setOnPoiSearchListener(poiSearchListener);
                    // The radius follows the text watcher's rule, 30000 with no keyword and 3000
                    // with one, so a later page matches the search that started the list.
                    poiSearch!!.setBound(PoiSearch.SearchBound(LatLonPoint(lat, lng), if (keyword.isEmpty()) 30000 else 3000));
                    poiSearch!!.searchPOIAsyn();
                }
            }
        })
        edit = findViewById(R.id.edt_fujin)
        edit!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each text change starts a fresh search from page 1. A response to an older search
            // that arrives later is discarded.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The two branches differ only in keyword and radius: typed text searches within
                // 3000, and an emptied box goes back to the wide 30000 listing used in onCreate.
                if (s!!.length > 0) {
                    clear = true
                    query = PoiSearch.Query(s.toString(), "", "")
                    query!!.pageSize = 20
                    page_num = 1
                    query!!.pageNum = page_num
                    poiSearch = PoiSearch(this@FujinActivity, query);
                    poiSearch!!.setOnPoiSearchListener(poiSearchListener);
                    poiSearch!!.setBound(PoiSearch.SearchBound(LatLonPoint(lat, lng), 3000));
                    poiSearch!!.searchPOIAsyn();
                } else {
                    clear = true
                    query = PoiSearch.Query("", "", "")
                    query!!.pageSize = 20
                    page_num = 1
                    query!!.pageNum = page_num
                    poiSearch = PoiSearch(this@FujinActivity, query);
                    poiSearch!!.setOnPoiSearchListener(poiSearchListener);
                    poiSearch!!.setBound(PoiSearch.SearchBound(LatLonPoint(lat, lng), 30000));
                    poiSearch!!.searchPOIAsyn();
                }
            }
        })
    }

    private var query: PoiSearch.Query? = null
    private var poiSearch: PoiSearch? = null
    val TAG = "MainActivity:"
    var lat = 0.00
    var lng = 0.00
    private var page_num = 1
    /**
     * Set on each successful result from whether that page held any places; while it is false,
     * reaching the list's end requests nothing.
     */
    var haveMore = false
    /**
     * True when the next accepted result should replace the list, and false when a scroll page
     * should be appended.
     */
    var clear = false
    private var edit: EditText? = null
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Request code 1 matches the request made in onCreate. Locating starts only when fine
            // location is granted; otherwise a long toast is shown and the list keeps the results
            // around the caller's coordinates.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locate()
            } else {
                Toast.makeText(this, "权限被拒绝了,请打开定位权限以使用app", Toast.LENGTH_LONG).show()
            }
            else -> {
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    lateinit var mLocationListener: AMapLocationListener
    lateinit var mLocationClient: AMapLocationClient
    /**
     * The client is set up for a single high-accuracy fix via setOnceLocation(true), and the
     * listener turns that fix into a new search.
     */
    fun locate() {
        Log.d(TAG, "start")
        mLocationListener = object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                // A valid location fix re-centres the current search on the device and runs it
                // again from page 1, in place of the places found around the old centre.
                if (aMapLocation == null || aMapLocation.errorCode != 0) return
                clear = true
                // This overwrites the shared centre, so later paging and text searches also use
                // the device position instead of the caller's coordinates.
                lat = aMapLocation.latitude
                lng = aMapLocation.longitude
                val keyword = edit!!.text.toString()
                query = PoiSearch.Query(keyword, "", "")
                query!!.pageSize = 20
                page_num = 1
                query!!.pageNum = page_num
                poiSearch = PoiSearch(this@FujinActivity, query);
                poiSearch!!.setOnPoiSearchListener(poiSearchListener);
                poiSearch!!.setBound(PoiSearch.SearchBound(LatLonPoint(lat, lng), if (keyword.isEmpty()) 30000 else 3000));
                poiSearch!!.searchPOIAsyn();
            }
        }
        //初始化AMapLocationClient，并绑定监听
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient.setLocationListener(mLocationListener)

        //AMapLocationClientOption object
        val mLocationOption: AMapLocationClientOption =
            AMapLocationClientOption()

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        mLocationOption.setOnceLocation(true)

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption)

        //启动定位
        mLocationClient.startLocation()
        Log.d(TAG, "startLocate")
    }

    override fun onDestroy() {
        // mLocationClient is assigned only in locate, which runs only after permission is granted,
        // so the check keeps onDestroy from reading an unset lateinit property.
        if (::mLocationClient.isInitialized) {
            mLocationClient.stopLocation()
            mLocationClient.onDestroy()
        }
        super.onDestroy()
    }

    val poiSearchListener: PoiSearch.OnPoiSearchListener =
        object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(poiResult: PoiResult?, i: Int) {
                // Failed searches and responses to a search that has since been replaced are ignored.
                if (poiResult == null || i != AMapException.CODE_AMAP_SUCCESS || poiResult.query != query) return
                if (poiResult.pois.size > 0) {
                    System.out.print(
                        "onPoiSearched${poiResult.query.toString()}  ${poiResult.pageCount}  ${poiResult.pois[0].provinceName}"
                    )
                }
                // Any non-empty page counts as a sign that more may follow. For example, pages of
                // 20, then 7, then 0 places give three scroll requests after the first, and only
                // the empty page stops paging.
                haveMore = poiResult.pois.size > 0
                for (x in 0 until poiResult.pois.size) {
                    System.out.print(poiResult.pois[x].snippet)
                    System.out.print(poiResult.pois[x].title)
                    System.out.print(poiResult.pois[x].distance)
                }
                // When clear is true (a new search), the result replaces the list. Paging sets it
                // back to false, so later pages accumulate in arrival order.
                if (clear){
                    arrayList!!.clear()
                }
                // New places are appended after the optional clear, and notifyDataSetChanged
                // redraws the whole list, because positions are not tracked one by one.
                arrayList!!.addAll(poiResult.pois)
                adapter.notifyDataSetChanged()
            }

            // This single-item callback only logs the item's area names and does not change the
            // list.
            override fun onPoiItemSearched(poiItem: PoiItem, i: Int) {
                System.out.print("${poiItem.adName}  ${poiItem.cityName}  ${poiItem.provinceName}")
            }
        }

}
