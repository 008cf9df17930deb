/*
 * Toggles the current user's like on a JJQ detail article and keeps the local like list in step
 * with the server. The click checks entity.is_zan and posts an AES-encrypted token and article id
 * to the like or unlike endpoint. Only a code-1 reply edits entity.zan_list, flips is_zan,
 * relabels tv_zan, hides the rl_caozuo panel and tells adapter_zan to redraw. Refusals show the
 * server text and network errors show a check-network toast; neither changes any local state.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQZanEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import java.util.HashMap
import kotlin.jvm.internal.Ref

class JJQDetailZanToggleClickListener(private val activity : JJQDetailActivity, private val entity : JJQDetailEntity, private val rootRef : Ref.ObjectRef<View>) :View.OnClickListener {
   override fun onClick(v: View?) {
      if (entity.is_zan == 1) {
         val params = HashMap<String, String>()
         val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
         val token = sp.getString(Constant.SP_USER_TOKLEN, "")
         val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
         val jiami_id = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
         params.put("token", jiami_token)
         params.put("article_id", jiami_id)
         LogUtils.print("zan_cancel")
         val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN_CANCEL, HttpResult::class.java, null, Response.Listener<HttpResult> { response ->
            if (response.code == 1) {
               val userId = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
               // Removes the first entry whose user_id equals the saved user id. For example, with
               // ids [7, 12, 9] and user 12, only index 1 goes. The break ends the loop right
               // after removeAt, before the shortened list is indexed again. If no entry matches,
               // the list is left as it is, but is_zan still becomes 0.
               for (i in 0..entity.zan_list.size - 1) {
                  if (entity.zan_list.get(i).user_id.equals(userId)) {
                     entity.zan_list.removeAt(i)
                     break
                  }
               }
               activity.adapter_zan!!.notifyDataSetChanged()
               entity.is_zan = 0
               // The label reads 赞 while the article is unliked and 取消 while it is liked, naming
               // what the next click will do.
               rootRef.element.findViewById<TextView>(R.id.tv_zan).text = "赞"
               // Hiding passes 1.0, 0.0 where JJQDetailShowActionsClickListener passes 0.0, 1.0.
               // Visibility becomes GONE right after the animation starts.
               rootRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1f, 1f, 100.toLong()))
               rootRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).visibility = View.GONE
            } else {
               Toast.makeText(activity, response.res, Toast.LENGTH_SHORT).show()
            }
         }, Response.ErrorListener { error ->
            print("error " + error)
            Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
         })
         request.setParams(params)
         activity.mQueue!!.add(request)
      } else {
         val params = HashMap<String, String>()
         val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
         val token = sp.getString(Constant.SP_USER_TOKLEN, "")
         val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
         val jiami_id = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
         params.put("token", jiami_token)
         params.put("article_id", jiami_id)
         val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN, HttpResult::class.java, null, Response.Listener<HttpResult> { response ->
            if (response.code == 1) {
               val userId = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
               val userName = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_NAME, "")
               val userHead = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_HEAD, "")
               // The new like entry is built from the saved user id, name and head and appended at
               // the end of zan_list, with no check for an existing entry.
               val entity1 = JJQZanEntity()
               entity1.user_id = userId
               entity1.name = userName
               entity1.head = userHead
               entity.zan_list.add(entity1)
               rootRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1f, 1f, 100.toLong()))
               rootRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).visibility = View.GONE
               entity.is_zan = 1
               rootRef.element.findViewById<TextView>(R.id.tv_zan).text = "取消"
               // The adapter is notified after zan_list changes in both branches, so the like row
               // redraws from the edited list.
               activity.adapter_zan!!.notifyDataSetChanged()
            } else {
               Toast.makeText(activity, response.res, Toast.LENGTH_SHORT).show()
            }
         }, Response.ErrorListener { error ->
            print("error " + error)
            Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
         })
         request.setParams(params)
         activity.mQueue!!.add(request)
      }
   }
}
