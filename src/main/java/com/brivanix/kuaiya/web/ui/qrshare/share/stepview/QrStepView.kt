/*
 * Inflates the step layout into this RelativeLayout and hands both filling and click handling to
 * one StepStatus strategy, picked by setNetworkType. The three strategies are created lazily, at
 * most once per view, and are reused when the type changes. setNetworkType must run before the
 * channel or password rows are tapped, because both listeners read mStatus.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.stepview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils

class QrStepView @JvmOverloads constructor(context:Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Unset until setNetworkType runs, so a tap before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mStatus: StepStatus

    private val mWlanStatus : WlanStepView by lazy { WlanStepView() }
    private val mWifiAPStatus : WifiApStatus by lazy { WifiApStatus() }
    private val mWifiDirectStatus : WifiDirectStepView by lazy { WifiDirectStepView() }

    init {
        init(context)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.view_qr_step, this)

        findViewById<TextView>(R.id.textview_channel).setOnClickListener {
            // The view's context must be a BaseActivity, or this cast fails on click.
            mStatus.onChannelClick(context as BaseActivity, findViewById(R.id.textview_channel))
        }
        findViewById<LinearLayout>(R.id.layout_password).setOnClickListener {
            mStatus.copyPassword(findViewById(R.id.textview_password))
        }
        findViewById<ImageView>(R.id.imageview_password)
                .setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_password,
                        R.color.black_600))
    }

    // 0: WLAN, 1: Wi-Fi hotspot, 2: Wi-Fi Direct; anything else falls back to WLAN
    fun setNetworkType(type : Int){
        mStatus = when(type){
            0 -> mWlanStatus
            1 -> mWifiAPStatus
            2 -> mWifiDirectStatus
            else -> mWlanStatus
        }
        // Each call re-applies the chosen strategy to the same child views, overwriting whatever
        // an earlier type wrote.
        mStatus.apply(this)
    }

}
