/*
 * Renders a custom RongCloud chat message that shares a group, a merchant or a product as a card.
 * newView inflates the card and stores a ViewHolder in the view's tag, and bindView reads that tag
 * back to fill the card. getContentSummary returns the message content as plain text, and
 * onItemClick opens a detail screen for a shared group or merchant.
 */
package com.brivanor.app.xiaoshiguang.rong

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.brivanor.app.xiaoshiguang.DianpuDetailActivity
import com.brivanor.app.xiaoshiguang.QunZiliaoActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The tag binds this provider to CustomizeMessage content, with no progress shown and with read
 * state shown.
 */
@ProviderTag(messageContent = CustomizeMessage::class, showProgress = false, showReadState = true)
class CustomizeMessageItemProvider(var context: Context) : IContainerItemProvider.MessageProvider<CustomizeMessage>() {

    /**
     * Holds the card's views so that bindView does not look them up again on each bind.
     */
    private class ViewHolder {
        lateinit var tv_name: TextView
        lateinit var tv_type: TextView
        lateinit var tv_content: TextView
        lateinit var img: ImageView
        lateinit var rl_parent: RelativeLayout
    }

    override fun newView(context: Context, group: ViewGroup?): View {
        // The context from the latest newView replaces the constructor's context, so onItemClick
        // and the CenterCrop in bindView use whichever context was stored last.
        this.context = context
        val view = LayoutInflater.from(context).inflate(R.layout.inflater_customize_message, group, false)
        val holder = ViewHolder()
        holder.tv_name = view.findViewById(R.id.tv_name)
        holder.tv_type = view.findViewById(R.id.tv_type)
        holder.tv_content = view.findViewById(R.id.tv_content)
        holder.img = view.findViewById(R.id.img_head)
        holder.rl_parent = view.findViewById(R.id.rl_parent)
        view.tag = holder
        return view
    }



    override fun getContentSummary(customizeMessage: CustomizeMessage): Spannable {
        return SpannableString(customizeMessage.content)
    }


    override fun bindView(view: View, position: Int, content: CustomizeMessage, message: UIMessage) {
        val holder = view.tag as ViewHolder
        // Sent messages get the new_bg2 background and received ones get new_bg, which tells the
        // two sides apart.
        if (message.messageDirection == Message.MessageDirection.SEND){
            holder.rl_parent.setBackgroundResource(R.mipmap.new_bg2)
        }else{
            holder.rl_parent.setBackgroundResource(R.mipmap.new_bg)
        }
        // Type 0 labels a group chat, 1 a merchant and 2 a product, and any other value sets no
        // label.
        when (content.shareType) {
            0 -> holder.tv_type.setText("推荐群聊")
            1 -> holder.tv_type.setText("推荐商家")
            2 -> holder.tv_type.setText("推荐商品")
        }
        holder.tv_content.setText(content.shareDes)
        holder.tv_name.setText(content.shareName)
        // The avatar is center-cropped, then its corners are rounded with radius 20 and no margin.
        Glide.with(view.context).load(content.shareAvatar)
                .bitmapTransform(CenterCrop(context), RoundedCornersTransformation(view.context, 20, 0)).into(holder.img)
    }

    override fun onItemClick(view: View?, position: Int, content: CustomizeMessage, message: UIMessage?) {


        // Group and merchant shares both pass value as "id" and shareName as "name" to their
        // screen, while a product share or any other type does nothing.
        when (content.shareType) {
            0//群
            -> {
                val intent = Intent(context, QunZiliaoActivity::class.java)
                intent.putExtra("id", content.value)
                intent.putExtra("name",content.shareName)
                context.startActivity(intent)
                LogUtils.print(content.id)
            }
            1//店
            -> {
                val intent = Intent(context, DianpuDetailActivity::class.java)
                intent.putExtra("id", content.value)
                intent.putExtra("name",content.shareName)
                context.startActivity(intent)
            }
            2//商品
            -> {
            }
        }
    }
}
