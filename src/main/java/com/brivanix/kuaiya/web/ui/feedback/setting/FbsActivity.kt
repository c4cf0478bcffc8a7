/*
 * Screen where the user edits the name and email kept for feedback. The view model loads the
 * stored values and fills both input fields when its LiveData emits. Leaving the screen through
 * onBackPressed reads the fields and saves them back, and both the back and the menu title buttons
 * leave through it.
 */
package com.brivanix.kuaiya.web.ui.feedback.setting

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.text.InputType
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.view.itemview.InputItemView
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView

class FbsActivity : BaseActivity() {

    private lateinit var viewModel: FbsViewModel

    override fun initViews() {
        initTitleView()
        findViewById<InputItemView>(R.id.inputitemview_email).setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
    }

    override fun initTitleView() {
        findViewById<TitleView>(R.id.titleview).setOnTitleViewListener(object : TitleListenerAdapter() {
            override fun onBackClick() {
                this@FbsActivity.onBackPressed()
            }

            override fun onMenuClick() {
                // The menu button saves by leaving the screen, and the event is logged only after
                // the save and the finish request.
                this@FbsActivity.onBackPressed()
                EventLogger.logEvent("feedback_save_email")
            }
        })
    }

    override fun initData() {
        initViewModel()
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(FbsViewModel::class.java)
        viewModel.getUserInfo().observe(this, Observer { userInfo ->
            findViewById<InputItemView>(R.id.inputitemview_name).setInput(userInfo?.mName)
            findViewById<InputItemView>(R.id.inputitemview_email).setInput(userInfo?.mEmail)
        })
    }

    override fun onBackPressed() {
        val name = findViewById<InputItemView>(R.id.inputitemview_name).getInput()
        val email = findViewById<InputItemView>(R.id.inputitemview_email).getInput()
        // viewModel must already be set by initViewModel here, and the save runs before
        // super.onBackPressed closes the screen.
        viewModel.saveUserInfo(name, email)
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback_setting
    }

}
