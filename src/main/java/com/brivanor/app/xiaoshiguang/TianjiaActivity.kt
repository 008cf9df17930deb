/*
 * Searches either for a user by number or for a group, depending on the boolean "user" extra. When
 * the keyboard's search action fires, the typed text is encrypted together with the stored token
 * and sent as a POST through the screen's Volley queue. A result code of 1 opens the matching
 * profile or group screen with the returned id; any other code shows the server's message. The
 * queue is created in onCreate and stopped in onDestroy.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.SearchGroupResult
import com.brivanor.app.xiaoshiguang.htttp.result.SearchUserResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

class TianjiaActivity:Base2Activity(),View.OnClickListener{
    private var tool: MyToolBar? = null
    private var editText:EditText? = null

    private var mQueue: RequestQueue? = null

    /**
     * Read once from the intent in onCreate, and false when the extra is absent. It decides both
     * the input type and which request the search action sends.
     */
    private var seachUser = false

    /**
     * Only the cancel text view is registered, and it closes the screen.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tv_cancel -> finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tianjia)
        mQueue = Volley.newRequestQueue(this)

        seachUser = intent.getBooleanExtra("user",false)
        // User mode limits the field to digits, while group mode allows any text.
        if (seachUser){
            findViewById<EditText>(R.id.edt_content).hint="时光号"
            findViewById<EditText>(R.id.edt_content).inputType = InputType.TYPE_CLASS_NUMBER
        }else{
            findViewById<EditText>(R.id.edt_content).hint="搜索群组"
            findViewById<EditText>(R.id.edt_content).inputType = InputType.TYPE_CLASS_TEXT
        }
        findViewById<EditText>(R.id.edt_content).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            // Returning true marks the search action as handled; any other action returns false so
            // it still gets its default handling.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var b = true
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (seachUser){
                        requestUser()
                    }else{
                        requestGroup()
                    }
                }else {
                    b = false
                }

                return b
            }
        })
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Reads the field at send time; an empty field is still encrypted and sent, since there is no
     * length check here.
     */
    private fun requestUser(){

        val  params = HashMap<String,String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // A missing token becomes an empty string before encryption.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token =  AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        val jiami_id: String =  AesUtils.encrypt(findViewById<EditText>(R.id.edt_content).text.toString(),Constant.AES_KEY,Constant.AES_IV)

        params["token"] = jiami_token
        params["user_id"] = jiami_id
        val request1 = GsonRequest<SearchUserResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SEARCH_USER_ID,
                SearchUserResult::class.java, null,
                Response.Listener { searchUserResult ->

                    if (searchUserResult.code == 1){
                        // Code 1 means a match, and its user_id is passed on as the "id" extra.
                        val intent = Intent(this@TianjiaActivity,OtherCenterActivity::class.java)
                        intent.putExtra("id",searchUserResult.user_id)
                        startActivity(intent)
                    }else {
                        // Any other code shows the server's res text.
                        Toast.makeText(this@TianjiaActivity, searchUserResult.res, Toast.LENGTH_SHORT).show()
                    }

                }, object: Response.ErrorListener{
            // Volley errors show a fixed string resource instead of a server message.
            override fun onErrorResponse(volleyError: VolleyError) {
                System.out.print("error " + volleyError)
                Toast.makeText(this@TianjiaActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })
        request1.setParams(params)
        mQueue!!.add(request1)

    }

    /**
     * Works like requestUser but sends the text as group_id and opens QunZiliaoActivity with the
     * returned group_id.
     */
    private fun requestGroup(){
        val  params = HashMap<String,String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token =  AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        val jiami_id: String =  AesUtils.encrypt(findViewById<EditText>(R.id.edt_content).text.toString(),Constant.AES_KEY,Constant.AES_IV)

        params["token"] = jiami_token
        params["group_id"] = jiami_id
        val request1 = GsonRequest<SearchGroupResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SEARCH_GROUP_ID,
                SearchGroupResult::class.java, null,
                Response.Listener { searchUserResult ->

                    if (searchUserResult.code == 1){
                        val intent = Intent(this@TianjiaActivity,QunZiliaoActivity::class.java)
                        intent.putExtra("id",searchUserResult.group_id)
                        startActivity(intent)
                    }else {
                        Toast.makeText(this@TianjiaActivity, searchUserResult.res, Toast.LENGTH_SHORT).show()
                    }

                }, object: Response.ErrorListener{
            override fun onErrorResponse(volleyError: VolleyError) {
                System.out.print("error " + volleyError)
                Toast.makeText(this@TianjiaActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })
        request1.setParams(params)
        mQueue!!.add(request1)
    }

}
