/*
 * Shows and edits the settings of one chat group; the group id comes in as the "id" extra of the
 * launching intent. The detail, edit and quit calls each send that id and the stored user token,
 * both AES-encrypted. request() runs on every onResume, fills the group_* fields and admin flags
 * from the detail response, and passes the member list to onLoadUser, which fills ten fixed avatar
 * slots that initView collects. The menu rows read those group_* fields, so they pass empty
 * strings until the first response arrives. A picked image returns through onActivityResult and is
 * uploaded on a single worker thread, and update(4) then sends the returned string as the new
 * logo.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.foamtrace.photopicker.ImageCaptureManager
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupUserListEntity
import com.brivanor.app.xiaoshiguang.htttp.result.GroupInfoResult
import com.brivanor.app.xiaoshiguang.rong.OperationRong
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.FileImageUpload
import com.brivanor.app.xiaoshiguang.tool.FormFile
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.SwitchButton
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import java.io.File
import java.io.Serializable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class QunSettingActivity : Base2Activity(), View.OnClickListener {
    /**
     * Request code for the image pick; onActivityResult matches it to start the avatar upload.
     */
    private val REQUEST_CAMERA_CODE = 10
    private val REQUEST_PREVIEW_CODE = 20
    /**
     * Created in onCreate, before any request can be queued; request(), update() and the quit
     * dialog all add to it with !!, so none of them may run before onCreate.
     */
    var mQueue: RequestQueue? = null
    private var captureManager: ImageCaptureManager? = null
    private val imagePaths: ArrayList<String> = ArrayList()
    private var screenWidth: Int = 0
    /**
     * Single-thread pool created in onCreate; it runs uploads one after another, and each upload's
     * update(4) runs on that same thread.
     */
    private var executorService: ExecutorService? = null
    /**
     * Holds the string returned by the logo upload; it is written on the worker thread and read by
     * update() on that thread right after, then sent as the "logo" parameter.
     */
    private var headStr: String = ""
    /**
     * imgs, rls and names are parallel lists of the ten member slots, so index i in each refers to
     * the same slot; onLoadUser relies on this.
     */
    private var imgs: ArrayList<ImageView>? = null
    private var rls: ArrayList<RelativeLayout>? = null
    private var names: ArrayList<TextView>? = null
    private var tool: MyToolBar? = null
    /**
     * group_head, group_time, group_notice, group_name and group_id stay empty until request()
     * gets a code-1 response, and onClick and the share tiles read them as they are.
     */
    private var group_head: String = ""
    private var group_time: String = ""
    private var group_notice: String = ""
    private var group_name: String = ""
    private var group_classify: String = ""
    private var group_id: String = ""
    /**
     * is_admin is set when my_type is not 3, and is_qunzhu when my_type is 1. onClick, onLoadUser
     * and the remove tile read them.
     */
    private var is_admin: Boolean = false
    private var is_qunzhu: Boolean = false
    override fun onClick(v: View?) {
        // The id decides the action; v is taken to be non-null because only the views registered
        // in initView call this method.
        when (v!!.id) {
            // Only admins reach the manage screen, which gets the group id from the launching
            // intent plus the head and name loaded by request().
            R.id.ll_manage ->
                if (is_admin) {
                    startActivity(
                        Intent(
                            this,
                            QunManageActivity::class.java
                        ).putExtra("id", intent.getStringExtra("id"))
                            .putExtra("head", group_head)
                            .putExtra("name", group_name)
                    )
                } else {
                    Toast.makeText(this, "只有管理员才可以进行操作", Toast.LENGTH_SHORT).show()
                }

            // The toolbar's left button closes this screen.
            R.id.tool_ibtn_left -> this.finish()
            // Asks for confirmation before quitting the group; the message says that if the owner
            // quits, the group is dissolved.
            R.id.tv_bottom -> {
                var builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setMessage("是否退出群(群主退出群将解散)?")
                // The buttons swap their usual roles: the positive button, labelled "no", only
                // dismisses, and the negative button, labelled "yes", does the quit.
                builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                    public override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                    public override fun onClick(dialog: DialogInterface, which: Int) {
                        // Same parameter scheme as request(): the token from SP_USER and the group
                        // id from the intent, each AES-encrypted with the fixed key and IV.
                        val params: HashMap<String, String> = HashMap<String, String>()
                        val sp: SharedPreferences =
                            getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                        // If no token is stored, an empty string is encrypted and sent.
                        val token: String = sp!!.getString(Constant.SP_USER_TOKLEN, "")
                        val jiami_token: String =
                            AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                        val jiami_group_id: String = AesUtils.encrypt(
                            intent.getStringExtra("id"),
                            Constant.AES_KEY,
                            Constant.AES_IV
                        )
                        params.put("token", jiami_token)
                        params.put("group_id", jiami_group_id)
                        val request: GsonRequest<HttpResult> = GsonRequest(
                            Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_QUIT,
                            HttpResult::class.java,
                            null,
                            object : Response.Listener<HttpResult> {
                                override fun onResponse(result: HttpResult) {
                                    // The server's message is shown whatever the code is; the
                                    // local cleanup below runs only when code is 1.
                                    Toast.makeText(this@QunSettingActivity, result.res, Toast.LENGTH_SHORT)
                                        .show()
                                    if (result.code == 1) {
                                        NiuActivity2Manager.getInstance().exit()
                                        // Removes the group's conversation from the RongIM list.
                                        // The result is only logged, and finish() below does not
                                        // wait for it.
                                        RongIM.getInstance().removeConversation(
                                            Conversation.ConversationType.GROUP,
                                            intent.getStringExtra("id"),
                                            object :
                                                RongIMClient.ResultCallback<Boolean>(){
                                                override fun onSuccess(aBoolean: Boolean?) {
                                                    LogUtils.print("delete:success")
                                                }

                                                override fun onError(errorCode: RongIMClient.ErrorCode) {
                                                    LogUtils.print("delete:onErrorCode   " + errorCode)
                                                }

                                            })
                                        finish()
                                    }
                                }

                            },
                            object : Response.ErrorListener {
                                // A network failure leaves everything as it was and only shows the
                                // check-network message.
                                override fun onErrorResponse(volleyError: VolleyError?) {
                                    System.out.print("error " + volleyError)
                                    Toast.makeText(
                                        this@QunSettingActivity,
                                        getString(R.string.qingjianchawangluo),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        )
                        request.setParams(params)
                        mQueue!!.add(request)
                    }
                })
                builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        dialog.dismiss()
                    }
                })
                // getButton only returns the buttons once the dialog has been shown, so show() has
                // to come before the two colour calls.
                var dialog: AlertDialog = builder.create()
                dialog.show()
                // The confirming (negative) button gets a custom colour and the dismissing one
                // gets gray, the same as in the clear-history dialog.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GRAY)
            }
            // Opens the full-size image viewer with a one-item list holding the group logo at
            // position 0; before the first response the item is an empty string.
            R.id.ll_head -> {
                val urls = ArrayList<String>()
                urls.add(group_head)
                startActivity(
                    Intent(this, DatuActivity::class.java).putExtra("position", 0)
                        .putExtra("_url_list", urls as Serializable)
                )
            }
            // Opens the notice editor with request code 401. Its result puts the new notice into
            // tv_gonggao and group_notice. The "zhu" extra carries is_admin, and "name" comes from
            // the launching intent, not from group_name.
            R.id.ll_notice ->
                startActivityForResult(
                    Intent(this, EditActivity::class.java).putExtra(
                        "id",
                        intent.getStringExtra("id")
                    ).putExtra("name", intent.getStringExtra("name"))
                        .putExtra("notice", group_notice).putExtra("time", group_time)
                        .putExtra("head", group_head)
                        .putExtra("zhu", is_admin),
                    401
                )
            R.id.ll_search ->
                startActivity(Intent(this, SearchRecordActivity::class.java).putExtra("id", intent.getStringExtra("id")))
            // Asks before deleting the group's chat history; here too the negative button,
            // labelled "clear", does the action.
            R.id.ll_clear -> {
                var builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setMessage("确定删除群聊天记录吗")
                builder.setPositiveButton("取消", object : DialogInterface.OnClickListener {
                    public override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                    }
                })
                builder.setNegativeButton("清空", object : DialogInterface.OnClickListener {
                    public override fun onClick(dialog: DialogInterface, which: Int) {
                        // Clears the messages stored on the device, then shows a toast for success
                        // or failure.
                        RongIM.getInstance().clearMessages(
                            Conversation.ConversationType.GROUP,
                            intent.getStringExtra("id"),
                            object : RongIMClient.ResultCallback<Boolean>() {
                                override fun onSuccess(aBoolean: Boolean?) {
                                    Toast.makeText(this@QunSettingActivity, "清除成功", Toast.LENGTH_SHORT)
                                        .show()
                                }

                                override fun onError(errorCode: RongIMClient.ErrorCode) {
                                    Toast.makeText(this@QunSettingActivity, "清除失败", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        )
                        // Also asks to remove the remote history up to the current time. The
                        // callback is null, so that outcome is never shown to the user.
                        RongIMClient.getInstance().cleanRemoteHistoryMessages(
                            Conversation.ConversationType.GROUP,
                            intent.getStringExtra("id"),
                            System.currentTimeMillis(),
                            null
                        )
                    }
                })
                builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        dialog.dismiss()
                    }
                })
                var dialog: AlertDialog = builder.create()
                dialog.show()
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GRAY)
            }
            // Opens the full member list for this group.
            R.id.ll_quanbu ->
                startActivity(
                    Intent(this, GroupMemberActivity::class.java).putExtra(
                        "id",
                        intent.getStringExtra("id")
                    )
                )

        }
    }

    @SuppressLint("WrongViewCast")
    private fun update(type: Int) {
        // Sends an edit of type `type` with the encrypted token, group id, type and the current
        // headStr as "logo". The only caller shown is the upload task, with type 4.
        val params: HashMap<String, String> = HashMap<String, String>()
        val sp: SharedPreferences =
            getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token: String = sp!!.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token: String =
            AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_user_id: String = AesUtils.encrypt(
            intent.getStringExtra("id"),
            Constant.AES_KEY,
            Constant.AES_IV
        )
        val jiami_type: String = AesUtils.encrypt(
            type.toString(),
            Constant.AES_KEY,
            Constant.AES_IV
        )
        val jiami_logo: String = AesUtils.encrypt(
            headStr,
            Constant.AES_KEY,
            Constant.AES_IV
        )
        params.put("token", jiami_token)
        // The variable is named as a user id, but it holds the encrypted group id from the intent.
        params.put("group_id", jiami_user_id)
        params.put("type", jiami_type)
        params.put("logo", jiami_logo)
        // Volley hands responses to the main thread, so these toasts run there even when update()
        // was called from the worker thread.
        val request: GsonRequest<HttpResult> = GsonRequest(
            Request.Method.POST,
            HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_EDIT_DETAIL,
            HttpResult::class.java,
            null,
            object : Response.Listener<HttpResult> {
                override fun onResponse(result: HttpResult) {
                    // Success is silent; the toast appears only when the server rejects the edit.
                    if (result.code != 1) {
                        Toast.makeText(this@QunSettingActivity, result.res, Toast.LENGTH_SHORT).show()
                    }
                }

            },
            object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError?) {
                    System.out.print("error " + volleyError)
                    Toast.makeText(
                        this@QunSettingActivity,
                        getString(R.string.qingjianchawangluo),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        )
        request.setParams(params)
        mQueue!!.add(request)
    }

    @SuppressLint("WrongViewCast")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK, so a cancelled child screen changes nothing here.
        if (resultCode == -1) {
            // Result of the notice editor, started with 401 from onClick; both the label and the
            // field take the returned notice.
            if (requestCode == 401) {
                findViewById<TextView>(R.id.tv_gonggao).text =
                    data!!.getStringExtra("notice")
                group_notice = data!!.getStringExtra("notice")
            } else if (requestCode == REQUEST_CAMERA_CODE) {
                // Only the first selected path is previewed, but every path in the list goes into
                // the upload.
                var list: ArrayList<String> = data!!.getStringArrayListExtra("select_result")
                Glide.with(this).load(list.get(0))
                    .bitmapTransform(CropCircleTransformation(this))
                    .into(findViewById(R.id.img_head))
                System.out.print(list.size)
                // The upload runs on the single worker thread. update(4) follows it on that same
                // thread only if the upload succeeded; a failed upload is reported to the user.
                executorService!!.execute(object : Runnable {
                    override fun run() {
                        val files: Array<FormFile?> = arrayOfNulls(list.size)
                        System.out.print("组装 start")
                        list.forEachIndexed { index, item ->
                            val file: File = File(list.get(index))
                            System.out.print(file.exists())
                            val formFile: FormFile =
                                FormFile(list.get(index), file, list.get(index), "image/*")
                            files[index] = formFile
                        }

                        try {
                            // The upload sends no extra fields (an empty map), and whatever it
                            // returns becomes headStr for the following update(4).
                            headStr = FileImageUpload.upLoadFiles(
                                HttpAddress.ADDRESS + HttpAddress.METHOD_UPLOAD_GROUP_LOGO,
                                HashMap<String, String>(),
                                files
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            runOnUiThread {
                                Toast.makeText(
                                    this@QunSettingActivity,
                                    getString(R.string.qingjianchawangluo),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            // Returning here skips update(4), so the server logo is not changed
                            // after a failed upload.
                            return
                        }
                        update(4)
                    }
                })
            } else if (requestCode == REQUEST_PREVIEW_CODE) {
                data!!.getStringArrayListExtra("preview_result")

            } else if (requestCode == 1) {
                if (captureManager!!.currentPhotoPath != null) {
                    captureManager!!.galleryAddPic()
                    var imagePaht: String = captureManager!!.currentPhotoPath
                    Glide.with(this).load(imagePaht)
                        .bitmapTransform(CropCircleTransformation(this))
                        .into(findViewById(R.id.img_head))
                }
            }
        }
    }

    override fun onResume() {
        // Runs on every resume, not only the first, so the group details and member slots are
        // fetched again after returning from the editor, manage or member screens.
        request()
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qun_setting)
        // The queue and the executor must exist before initView wires click handlers that use
        // them.
        mQueue = Volley.newRequestQueue(this)
        executorService = Executors.newFixedThreadPool(1)
        initView()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers. shutdown() refuses new tasks but lets an upload already
        // queued finish.
        mQueue?.stop()
        executorService?.shutdown()
        super.onDestroy()
    }

    private fun initView() {
        //获取屏幕宽度
        var wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Slot size is (screenWidth - dp2px(118)) / 5 on each side. For example, at width 1080 and
        // density 3, dp2px(118) is 354, and (1080 - 354) / 5 = 145 px.
        screenWidth = wm.getDefaultDisplay().getWidth()
        imgs = ArrayList()
        names = ArrayList()
        rls = ArrayList()
        // The order is slots 1 to 9 and then 0, so img_qun0 is index 9. names and rls below follow
        // the same order.
        imgs!!.add(findViewById(R.id.img_qun1))
        imgs!!.add(findViewById(R.id.img_qun2))
        imgs!!.add(findViewById(R.id.img_qun3))
        imgs!!.add(findViewById(R.id.img_qun4))
        imgs!!.add(findViewById(R.id.img_qun5))
        imgs!!.add(findViewById(R.id.img_qun6))
        imgs!!.add(findViewById(R.id.img_qun7))
        imgs!!.add(findViewById(R.id.img_qun8))
        imgs!!.add(findViewById(R.id.img_qun9))
        imgs!!.add(findViewById(R.id.img_qun0))
        var param: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
            (screenWidth - dp2px(118f)) / 5,
            (screenWidth - dp2px(118f)) / 5
        )
        // All ten image views share one LayoutParams instance, so every avatar gets the same
        // square size.
        for (index in 0..imgs!!.size - 1) {
            imgs!!.get(index).setLayoutParams(param)
        }
        names!!.add(findViewById(R.id.tv_name1))
        names!!.add(findViewById(R.id.tv_name2))
        names!!.add(findViewById(R.id.tv_name3))
        names!!.add(findViewById(R.id.tv_name4))
        names!!.add(findViewById(R.id.tv_name5))
        names!!.add(findViewById(R.id.tv_name6))
        names!!.add(findViewById(R.id.tv_name7))
        names!!.add(findViewById(R.id.tv_name8))
        names!!.add(findViewById(R.id.tv_name9))
        names!!.add(findViewById(R.id.tv_name0))
        rls!!.add(findViewById(R.id.rl_qun1))
        rls!!.add(findViewById(R.id.rl_qun2))
        rls!!.add(findViewById(R.id.rl_qun3))
        rls!!.add(findViewById(R.id.rl_qun4))
        rls!!.add(findViewById(R.id.rl_qun5))
        rls!!.add(findViewById(R.id.rl_qun6))
        rls!!.add(findViewById(R.id.rl_qun7))
        rls!!.add(findViewById(R.id.rl_qun8))
        rls!!.add(findViewById(R.id.rl_qun9))
        rls!!.add(findViewById(R.id.rl_qun0))

        tool = findViewById(R.id.tool_qun)
        // The toolbar title is the group name from the launching intent, not the name loaded later
        // by request().
        tool!!.set(R.mipmap.back, 0, intent.getStringExtra("name"))
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_manage).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_head).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_notice).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_quanbu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_bottom).setOnClickListener(this)
        // Flipping the switch pins or unpins the group conversation at once, without confirmation.
        findViewById<SwitchButton>(R.id.sb_zhiding).setmOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun OnCheckedChanged(isChecked: Boolean) {
                OperationRong.setConversationTop(
                    this@QunSettingActivity,
                    Conversation.ConversationType.GROUP,
                    intent.getStringExtra("id"),
                    isChecked
                )
            }
        })
        // Flipping this switch passes isChecked straight to the group's notification setting.
        findViewById<SwitchButton>(R.id.sb_miandarao).setmOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun OnCheckedChanged(isChecked: Boolean) {
                OperationRong.setConverstionNotif(
                    this@QunSettingActivity,
                    Conversation.ConversationType.GROUP,
                    intent.getStringExtra("id"),
                    isChecked
                )
            }
        })
        // The switches are set from RongIM's stored state only when RongIM has an instance; on a
        // null conversation or an error they keep their layout default.
        if (RongIM.getInstance() != null) {
            //置顶
            RongIM.getInstance().getConversation(
                Conversation.ConversationType.GROUP,
                intent.getStringExtra("id"),
                object : RongIMClient.ResultCallback<Conversation>() {
                    override fun onSuccess(conversation: Conversation?) {
                        if (conversation != null) {
                            if (conversation.isTop()) {
                                //置顶
                                findViewById<SwitchButton>(R.id.sb_zhiding).setChecked(true)
                            } else {
                                //非置顶
                                findViewById<SwitchButton>(R.id.sb_zhiding).setChecked(false)
                            }
                        }
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {
                    }

                }
            )
            //免打扰
            RongIM.getInstance().getConversationNotificationStatus(
                Conversation.ConversationType.GROUP,
                intent.getStringExtra("id"),
                object :
                    RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    override fun onSuccess(conversationNotificationStatus: Conversation.ConversationNotificationStatus) {
                        // Only DO_NOT_DISTURB turns the switch on; every other status turns it
                        // off.
                        if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            //免打扰
                            findViewById<SwitchButton>(R.id.sb_miandarao).setChecked(true)
                        } else {
                            //非免打扰
                            findViewById<SwitchButton>(R.id.sb_miandarao).setChecked(false)
                        }
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {
                    }

                }
            )
        }
    }

    @SuppressLint("WrongViewCast")
    private fun request() {
        // Fetches the group detail with the same encrypted token and group id as the quit and edit
        // calls.
        val params: HashMap<String, String> = HashMap<String, String>()
        val sp: SharedPreferences =
            getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token: String = sp!!.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token: String =
            AesUtils.encrypt(
                token,
                Constant.AES_KEY,
                Constant.AES_IV
            )
        val jiami_user_id: String = AesUtils.encrypt(
            intent.getStringExtra("id"),
            Constant.AES_KEY,
            Constant.AES_IV
        )
        params.put("token", jiami_token)
        params.put("group_id", jiami_user_id)
        val request: GsonRequest<GroupInfoResult> = GsonRequest(
            Request.Method.POST,
            HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_DETAIL,
            GroupInfoResult::class.java,
            null,
            object : Response.Listener<GroupInfoResult> {
                override fun onResponse(result: GroupInfoResult) {
                    if (result.code == 1) {
                        // These fields feed the later clicks: manage gets head and name, notice
                        // gets notice, time and head, and the share tile gets name, head and
                        // group_id.
                        group_name = result.group_info.group_name
                        group_head = result.group_info.logo
                        group_notice = result.group_info.notice
                        group_time = result.group_info.notice_time
                        findViewById<TextView>(R.id.tv_quanbu).setText("查看全部群成员(" + result.group_info.group_user_count + ")")
                        findViewById<TextView>(R.id.tv_gonggao).setText(result.group_info.notice)
                        findViewById<TextView>(R.id.tv_name).setText(result.group_info.group_name)
                        findViewById<TextView>(R.id.tv_id).setText(result.group_info.group_id)
                        group_id = result.group_info.group_id
                        // Glide refuses to start a load for a destroyed activity, and the response
                        // can arrive after the screen is gone, so the load is skipped in that
                        // case.
                        if (!this@QunSettingActivity.isDestroyed()) {
                            Glide.with(this@QunSettingActivity).load(result.group_info.logo)
                                .bitmapTransform(CropCircleTransformation(this@QunSettingActivity))
                                .into(findViewById(R.id.img_head))
                        }
                        // Any my_type other than 3 counts as admin, so both owner (1) and other
                        // non-3 types get the manage row and the add/remove tiles.
                        if (result.group_info.my_type != 3) {
                            is_admin = true
                        }
                        // Owners see the bottom button relabelled as dissolving the group; the
                        // quit request it sends is the same.
                        if (result.group_info.my_type == 1) {
                            is_qunzhu = true
                            findViewById<TextView>(R.id.tv_bottom).setText("解散群组")
                        }
                        // The member slots are built only after the admin flags above are set,
                        // because onLoadUser branches on is_admin.
                        onLoadUser(result.group_info.group_user_list)
                    } else {
                        Toast.makeText(this@QunSettingActivity, result.res, Toast.LENGTH_SHORT).show()
                    }
                }

            },
            object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError?) {
                    System.out.print("error " + volleyError)
                    Toast.makeText(
                        this@QunSettingActivity,
                        getString(R.string.qingjianchawangluo),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        )
        request.setParams(params)
        mQueue!!.add(request)
    }

    /**
     * Lays out ten fixed member slots (indices 0..9), all hidden first. Admins get the members,
     * then an "add" slot that shares the group, then a "remove" slot that opens
     * DeleteUserActivity. With more than 8 members, only the first 8 are shown, and add/remove sit
     * in slots 8 and 9. With n ≤ 8 members they sit at n and n+1. For example, 8 members put them
     * at 8 and 9, and 0 members put them at 0 and 1. Non-admins get only member slots, for the
     * first ten members at most, with rounded-square avatars instead of circles.
     */
    private fun onLoadUser(userList: ArrayList<GroupUserListEntity>) {
        // Hiding all ten slots first clears the slots left from the last request(), which matters
        // because this runs again on every resume.
        rls!!.forEach { it.setVisibility(View.INVISIBLE) }
        // ll_user_bottom is shown by default and hidden below when the list is short enough: 3 or
        // fewer members for admins, 5 or fewer for others.
        findViewById<LinearLayout>(R.id.ll_user_bottom).setVisibility(View.VISIBLE)
        if (is_admin) {
            if (userList.size > 8) {
                // Fixed range 0..7: slots 8 and 9 are kept for the add and remove tiles.
                for (i in 0..7) {
                    if (!this@QunSettingActivity.isDestroyed()) {
                        Glide.with(this@QunSettingActivity).load(userList.get(i).head)
                            .bitmapTransform(CropCircleTransformation(this@QunSettingActivity))
                            .into(imgs!!.get(i))
                        // Each avatar opens that member's profile; i is captured per iteration, so
                        // each listener keeps its own index.
                        imgs!!.get(i).setOnClickListener {
                            startActivity(
                                Intent(
                                    this@QunSettingActivity,
                                    OtherCenterActivity::class.java
                                ).putExtra("id", userList.get(i).user_id)
                            )
                        }
                        names!!.get(i).setText(userList.get(i).name)
                        rls!!.get(i).setVisibility(View.VISIBLE)
                    }
                }
                // The add tile has no caption; its name is cleared so the text from the last load
                // does not stay.
                Glide.with(this@QunSettingActivity).load(R.mipmap.group_btn_add)
                    .bitmapTransform(CropCircleTransformation(this))
                    .into(imgs!!.get(8))
                names!!.get(8).setText("")
                rls!!.get(8).setVisibility(View.VISIBLE)
                // The add tile shares the group through the conversation picker as share type 0,
                // with content "[群分享]". shareDes is group_classify, which nothing here ever sets.
                imgs!!.get(8).setOnClickListener {
                    startActivity(
                        Intent(
                            this@QunSettingActivity,
                            SelectConversationActivity::class.java
                        ).putExtra("shareName", group_name)
                            .putExtra("shareDes", group_classify).putExtra("shareType", 0)
                            .putExtra("content", "[群分享]").putExtra("shareAvatar", group_head)
                            .putExtra("valueId", group_id)
                    )
                }
                Glide.with(this@QunSettingActivity).load(R.mipmap.group_btn_out)
                    .bitmapTransform(CropCircleTransformation(this))
                    .into(imgs!!.get(9))
                names!!.get(9).setText("")
                rls!!.get(9).setVisibility(View.VISIBLE)
                // The remove tile opens DeleteUserActivity with request code 402 and tells it
                // whether this user is the owner.
                imgs!!.get(9).setOnClickListener {
                    startActivityForResult(
                        Intent(
                            this@QunSettingActivity,
                            DeleteUserActivity::class.java
                        ).putExtra("zhu", is_qunzhu).putExtra("id", intent.getStringExtra("id")),
                        402
                    )
                }

            } else {
                // For example, with 3 members the add and remove tiles sit in slots 3 and 4, and
                // the bottom row is hidden.
                if (userList.size <= 3) {
                    findViewById<LinearLayout>(R.id.ll_user_bottom).setVisibility(View.GONE)
                }
                // With n members (at most 8) this fills slots 0..n-1; an empty list runs no
                // iterations.
                for (i in 0..userList.size - 1) {
                    if (!this@QunSettingActivity.isDestroyed()) {
                        Glide.with(this@QunSettingActivity).load(userList.get(i).head)
                            .bitmapTransform(CropCircleTransformation(this@QunSettingActivity))
                            .into(imgs!!.get(i))
                        imgs!!.get(i).setOnClickListener {
                            startActivity(
                                Intent(
                                    this@QunSettingActivity,
                                    OtherCenterActivity::class.java
                                ).putExtra("id", userList.get(i).user_id)
                            )
                        }
                        names!!.get(i).setText(userList.get(i).name)
                        rls!!.get(i).setVisibility(View.VISIBLE)
                    }
                }
                // The add tile goes right after the last member, at slot n.
                Glide.with(this@QunSettingActivity).load(R.mipmap.group_btn_add)
                    .bitmapTransform(CropCircleTransformation(this))
                    .into(imgs!!.get(userList.size))
                names!!.get(userList.size).setText("")
                rls!!.get(userList.size).setVisibility(View.VISIBLE)
                imgs!!.get(userList.size).setOnClickListener {
                    startActivity(
                        Intent(
                            this@QunSettingActivity,
                            SelectConversationActivity::class.java
                        ).putExtra("shareName", group_name)
                            .putExtra("shareDes", group_classify).putExtra("shareType", 0)
                            .putExtra("content", "[群分享]").putExtra("shareAvatar", group_head)
                            .putExtra("valueId", group_id)
                    )
                }
                // The remove tile goes at slot n+1, which is at most 9 because n is at most 8 in
                // this branch.
                Glide.with(this@QunSettingActivity).load(R.mipmap.group_btn_out)
                    .bitmapTransform(CropCircleTransformation(this))
                    .into(imgs!!.get(userList.size + 1))
                names!!.get(userList.size + 1).setText("")
                rls!!.get(userList.size + 1).setVisibility(View.VISIBLE)
                imgs!!.get(userList.size + 1).setOnClickListener {
                    startActivityForResult(
                        Intent(
                            this@QunSettingActivity,
                            DeleteUserActivity::class.java
                        ).putExtra("zhu", is_qunzhu).putExtra("id", intent.getStringExtra("id")),
                        402
                    )
                }
            }
        } else {
            // Non-admins get no tiles, and minOf caps the loop at ten slots, so with 12 members
            // only the first ten are shown.
            for (i in 0..minOf(userList.size, imgs!!.size) - 1) {
                if (!this@QunSettingActivity.isDestroyed()) {
                    // Non-admin avatars are center-cropped into rounded squares with a 10 px
                    // radius, not circles.
                    Glide.with(this@QunSettingActivity).load(userList.get(i).head)
                        .bitmapTransform(
                            CenterCrop(this@QunSettingActivity),
                            RoundedCornersTransformation(this@QunSettingActivity, 10, 0)
                        )
                        .into(imgs!!.get(i))
                    imgs!!.get(i).setOnClickListener {
                        startActivity(
                            Intent(this@QunSettingActivity, OtherCenterActivity::class.java)
                                .putExtra("id", userList.get(i).user_id)
                        )
                    }
                    names!!.get(i).setText(userList.get(i).name)
                    rls!!.get(i).setVisibility(View.VISIBLE)
                }
            }
            // For example, 4 members hide the bottom row, and 6 members keep it.
            if (userList.size <= 5) {
                findViewById<LinearLayout>(R.id.ll_user_bottom).setVisibility(View.GONE)
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private fun dp2px(dpValue: Float): Int {
        // The +0.5f rounds to the nearest pixel before truncation. For example, 118 dp at density
        // 2.75 gives 324.5 + 0.5 = 325 px.
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
