/*
 * Lets the user pick one of four membership plans, then passes the chosen price and plan code to
 * the payment-method screen. Tapping a plan row highlights that row, shows its tick image, hides
 * the other three, writes the price into the pay button, and stores money and vip_type. Tapping
 * tv_pay starts XuanzeFangshiActivity with those values and closes this screen. No plan is
 * preselected, so the fields keep their initial values until a row is tapped.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.brivanor.app.xiaoshiguang.view.MyToolBar

class KaiTongActivity : Base2Activity(), View.OnClickListener {

    private var tool: MyToolBar? = null
    /**
     * This is the whole-number price shown on the pay button. The row handlers set it to 10, 28,
     * 54 or 96, and it stays 0 until one of them runs.
     */
    private var money: Int = 0
    /**
     * This is the plan code sent to the payment screen. rl_month sets it to 1, rl_ji to 2, rl_half
     * to 3 and rl_year to 4, and it starts at 1.
     */
    private var vip_type: Int = 1


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            R.id.tv_pay -> {
                var intent = Intent(this, XuanzeFangshiActivity::class.java)
                // money is sent as a String while type and vip_type are sent as Ints, so the
                // receiver must read each with the matching getter. id is sent empty for this
                // purchase.
                intent.putExtra("money", money.toString())
                intent.putExtra("type", 3)
                intent.putExtra("id", "")
                intent.putExtra("vip_type", vip_type)
                startActivity(intent)
                // finish removes this screen from the back stack, so backing out of payment does
                // not return here.
                finish()
            }

            // Each row handler follows the same pattern: its own row gets bg_kt_member and the
            // other three get bg_kaitong. Exactly one tick image becomes visible, but the ticks do
            // not follow row order. rl_year uses img_selected1, rl_ji img_selected2, rl_half
            // img_selected3 and rl_month img_selected4.
            R.id.rl_year -> {
                findViewById<RelativeLayout>(R.id.rl_year).setBackgroundResource(R.drawable.bg_kt_member)
                findViewById<RelativeLayout>(R.id.rl_half).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<RelativeLayout>(R.id.rl_month).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<RelativeLayout>(R.id.rl_ji).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<ImageView>(R.id.img_selected1).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.img_selected2).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected3).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected4).setVisibility(View.INVISIBLE)
                money = 96
                // The label is rebuilt from money each time. For example, choosing rl_year sets
                // money to 96 and puts 96 between the two label parts.
                findViewById<TextView>(R.id.tv_pay).setText("去支付" + money + "元")
                vip_type = 4
            }
            R.id.rl_half -> {
                findViewById<RelativeLayout>(R.id.rl_half).setBackgroundResource(R.drawable.bg_kt_member)
                findViewById<RelativeLayout>(R.id.rl_year).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<RelativeLayout>(R.id.rl_month).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<RelativeLayout>(R.id.rl_ji).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<ImageView>(R.id.img_selected1).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected2).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected3).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.img_selected4).setVisibility(View.INVISIBLE)
                money = 54
                findViewById<TextView>(R.id.tv_pay).setText("去支付" + money + "元")
                vip_type = 3
            }
            R.id.rl_month -> {
                findViewById<RelativeLayout>(R.id.rl_month).setBackgroundResource(R.drawable.bg_kt_member)
                findViewById<RelativeLayout>(R.id.rl_year).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<RelativeLayout>(R.id.rl_ji).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<RelativeLayout>(R.id.rl_half).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<ImageView>(R.id.img_selected1).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected2).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected3).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected4).setVisibility(View.VISIBLE)
                // The month row is the only handler that sets vip_type back to its initial value
                // of 1, but it still changes money from 0 to 10.
                money = 10
                findViewById<TextView>(R.id.tv_pay).setText("去支付" + money + "元")
                vip_type = 1
            }
            R.id.rl_ji -> {
                findViewById<RelativeLayout>(R.id.rl_ji).setBackgroundResource(R.drawable.bg_kt_member)
                findViewById<RelativeLayout>(R.id.rl_year).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<RelativeLayout>(R.id.rl_month).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<RelativeLayout>(R.id.rl_half).setBackgroundResource(R.drawable.bg_kaitong)
                findViewById<ImageView>(R.id.img_selected1).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected2).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.img_selected3).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.img_selected4).setVisibility(View.INVISIBLE)
                money = 28
                findViewById<TextView>(R.id.tv_pay).setText("去支付" + money + "元")
                vip_type = 2
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kai_tong)
        initView()
    }

    private fun initView() {
        tool = findViewById(R.id.tool_kaitong)
        tool!!.set(R.mipmap.back, 0, "购买会员")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        // The pay button shares this activity's onClick with the rows and the back button; the
        // when on the view id picks the branch.
        findViewById<TextView>(R.id.tv_pay).setOnClickListener(this)

        // The order of registration does not matter, because the when on the view id decides which
        // plan is applied.
        findViewById<RelativeLayout>(R.id.rl_month).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_ji).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_half).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_year).setOnClickListener(this)
    }

}
