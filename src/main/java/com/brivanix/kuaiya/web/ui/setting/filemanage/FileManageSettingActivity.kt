package com.brivanix.kuaiya.web.ui.setting.filemanage

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.toast.ToastUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.file.util.SdCardAuth
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView

/**
 * Guides the user through granting write access to the SD card: shows the picker steps as a grid
 * and opens the system folder picker; the chosen volume root is stored by SdCardAuth.
 */
class FileManageSettingActivity : BaseActivity() {

    companion object {
        /** The request code SdCardAuth.requestTreeAccess starts the folder picker with. */
        private const val REQUEST_TREE_ACCESS = 2

        @JvmStatic
        fun start(activity: BaseActivity) {
            activity.startActivityWithAnim(Intent(activity, FileManageSettingActivity::class.java), 11)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_filemanage
    }

    override fun initViews() {
        initTitleView()
        initRecyclerView()
        findViewById<android.view.View>(R.id.button_auth).setOnClickListener {
            SdCardAuth.requestTreeAccess(this)
        }
    }

    override fun initTitleView() {
        val titleView = findViewById<TitleView>(R.id.titleview)
        titleView.setTitle(R.string.comm_file_manage)
        titleView.setOnTitleViewListener(object :
            TitleListenerAdapter() {
            override fun onBackClick() {
                onBackPressed()
            }
        })
    }

    override fun initRecyclerView() {
        val adapter = AuthStepAdapter(this)
        adapter.setData(AuthStepRepository.buildSteps())
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_TREE_ACCESS) {
            return
        }
        SdCardAuth.onTreeAccessResult(resultCode, data, object : SdCardAuth.Callback {
            override fun onGranted() {
                ToastUtil.show(R.string.filemanage_auth_granted)
                setResult(RESULT_OK)
                finish()
            }

            override fun onDenied() {
                ToastUtil.show(R.string.filemanage_auth_denied)
            }

            override fun onFinished() {
            }
        })
    }
}
