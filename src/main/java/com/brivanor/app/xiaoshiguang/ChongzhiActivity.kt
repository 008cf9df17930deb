/*
 * Lets the user pick a top-up amount from four preset labels (50, 100, 500, 1000) or type a custom
 * figure, then passes the chosen amount to XuanzeFangshiActivity. onCreate inflates the layout,
 * and initView wires every clickable view and the custom-amount field to this activity, so onClick
 * and the text watcher are the only places that change state. Both paths keep the money field and
 * the tv_money label in step, and repaint the four preset labels so at most one looks selected.
 * Tapping img_pay reads money at that moment, so whichever path ran last decides the amount sent.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.brivanor.app.xiaoshiguang.view.MyToolBar

/**
 * Acts as its own click listener, and onClick dispatches on view id, so any newly registered view
 * needs a matching branch there.
 */
class ChongzhiActivity : Base2Activity(), View.OnClickListener {
    /**
     * Amount in whole units that img_pay sends; it starts at 50 to match the first preset and is
     * overwritten by each preset tap or non-empty custom entry.
     */
    private var money = 50
    private var tool: MyToolBar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chongzhi)
        initView()
    }

    /**
     * Dispatches on the id of the tapped view; the views wired in initView are the ones with
     * branches here.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.img_pay->{
                val intent2 = Intent(this, XuanzeFangshiActivity::class.java)
                // The same amount goes out twice, as a String under "money" and as a Float under
                // "cz"; for money 500 that is "500" and 500.0f.
                intent2.putExtra("money",money.toString())
                intent2.putExtra("cz",money.toFloat())
                intent2.putExtra("type",1)
                intent2.putExtra("id","")
                startActivity(intent2)
            }

            // The toolbar's left button closes the screen without passing any result back.
            R.id.tool_ibtn_left->{
                finish()
            }

            // Each preset branch gives its own label bg_tv_chongzhi1 with white text, resets the
            // other three to bg_tv_chongzhi2 with #333333, then records the amount.
            R.id.tv_wushi->{
                findViewById<TextView>(R.id.tv_wushi).setBackgroundResource(R.drawable.bg_tv_chongzhi1)
                findViewById<TextView>(R.id.tv_yibai).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_wubai).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_yiqian).setBackgroundResource(R.drawable.bg_tv_chongzhi2)

                // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
                findViewById<TextView>(R.id.tv_wushi).setTextColor(-1)
                findViewById<TextView>(R.id.tv_yibai).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_wubai).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_yiqian).setTextColor(Color.parseColor("#333333"))

                // Clearing the custom field fires afterTextChanged with empty text, which writes
                // "0" to tv_money, so the next line must come after it for the preset figure to
                // win.
                findViewById<EditText>( R.id.et_custom).setText("")
                findViewById<TextView>(R.id.tv_money).text="50"
                money=50
            }
            R.id.tv_yibai->{
                findViewById<TextView>(R.id.tv_wushi).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_yibai).setBackgroundResource(R.drawable.bg_tv_chongzhi1)
                findViewById<TextView>(R.id.tv_wubai).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_yiqian).setBackgroundResource(R.drawable.bg_tv_chongzhi2)

                findViewById<TextView>(R.id.tv_wushi).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_yibai).setTextColor(-1)
                findViewById<TextView>(R.id.tv_wubai).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_yiqian).setTextColor(Color.parseColor("#333333"))

                findViewById<EditText>( R.id.et_custom).setText("")
                findViewById<TextView>(R.id.tv_money).text="100"
                money=100
            }
            R.id.tv_wubai->{
                findViewById<TextView>(R.id.tv_wushi).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_yibai).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_wubai).setBackgroundResource(R.drawable.bg_tv_chongzhi1)
                findViewById<TextView>(R.id.tv_yiqian).setBackgroundResource(R.drawable.bg_tv_chongzhi2)

                findViewById<TextView>(R.id.tv_wushi).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_yibai).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_wubai).setTextColor(-1)
                findViewById<TextView>(R.id.tv_yiqian).setTextColor(Color.parseColor("#333333"))

                findViewById<EditText>( R.id.et_custom).setText("")
                findViewById<TextView>(R.id.tv_money).text="500"
                money=500
            }
            R.id.tv_yiqian->{
                findViewById<TextView>(R.id.tv_wushi).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_yibai).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_wubai).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                findViewById<TextView>(R.id.tv_yiqian).setBackgroundResource(R.drawable.bg_tv_chongzhi1)

                findViewById<TextView>(R.id.tv_wushi).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_yibai).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_wubai).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_yiqian).setTextColor(-1)

                findViewById<EditText>( R.id.et_custom).setText("")
                findViewById<TextView>(R.id.tv_money).text="1000"
                money=1000
            }
        }
    }

    /**
     * Looks up the views by id again on each use instead of caching them; the toolbar is the only
     * one kept in a field.
     */
    private fun initView(){
        tool = findViewById(R.id.tool_chongzhi)
        tool!!.set(R.mipmap.back,0,"充值")
        // The back button lives inside the toolbar view, so it is found through tool rather than
        // through the activity layout.
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_wushi).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_yibai).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wubai).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_yiqian).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_pay).setOnClickListener(this)

        findViewById<EditText>(R.id.et_custom).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // A non-empty entry deselects all presets and takes over money, while an empty one
            // only shows 0 on the label.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length>0){
                    // The label mirrors the typed text as it is, so "0080" shows as "0080" while
                    // money becomes 80.
                    findViewById<TextView>(R.id.tv_money).text=s
                    findViewById<TextView>(R.id.tv_wushi).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                    findViewById<TextView>(R.id.tv_yibai).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                    findViewById<TextView>(R.id.tv_wubai).setBackgroundResource(R.drawable.bg_tv_chongzhi2)
                    findViewById<TextView>(R.id.tv_yiqian).setBackgroundResource(R.drawable.bg_tv_chongzhi2)

                    findViewById<TextView>(R.id.tv_wushi).setTextColor(Color.parseColor("#333333"))
                    findViewById<TextView>(R.id.tv_yibai).setTextColor(Color.parseColor("#333333"))
                    findViewById<TextView>(R.id.tv_wubai).setTextColor(Color.parseColor("#333333"))
                    findViewById<TextView>(R.id.tv_yiqian).setTextColor(Color.parseColor("#333333"))

                    money=s.toString().toInt()
                }else {
                    findViewById<TextView>(R.id.tv_money).text="0"
                    }
            }
        })
    }
}
