/*
 * Shows the QR share screen and swaps between a step child fragment and an empty child fragment,
 * depending on whether the chosen sharing network is ready. The activity-scoped QrShareViewModel
 * publishes a network type through its live data (0 WLAN, 1 hotspot, 2 WiFi Direct). The observer
 * checks that network's live connection state and calls showStep or showEmpty. The title menu
 * opens QrShareWayActivity with the current type, and the type it returns under request code 5 is
 * written back into the view model, which drives the same observer again. A background task
 * formats the shared file count and size into the tip text. Leaving the screen stops sharing, and
 * asks for confirmation first if a share is still running.
 */
package com.brivanix.kuaiya.web.ui.qrshare

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.application.AdPolicy
import com.brivanix.kuaiya.web.ui.qrshare.share.QrStepFragment
import com.brivanix.kuaiya.web.ui.qrshare.share.empty.QrEmptyFragment
import com.brivanix.kuaiya.web.ui.qrshare.way.QrShareWayActivity
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.BigBannerAdWrapperView
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager
import com.brivanix.kuaiya.ws.base.network.WifiUtils
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.ShareFileHandler
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

class QrShareFragment : BaseFragment(), BackPressHandler {

    /**
     * Tags used with childFragmentManager to find an already attached step or empty child, so an
     * existing child is reused instead of a second one being added.
     */
    companion object {
        val stepFragmentTag: String = "fragment_tag_step"
        val emptyFragmentTag: String = "fragment_tag_empty"
    }

    private lateinit var viewModel: QrShareViewModel

    // 横幅广告容器
    private var adWrapperView: BigBannerAdWrapperView? = null

    // true 连接建立完成，界面展示 QrStepFragment
    private var stepShown = false

    /**
     * Cached children, filled lazily by getStepFragment and getEmptyFragment, either from the
     * fragment manager by tag or by creating a new instance.
     */
    private var stepFragment: QrStepFragment? = null

    private var emptyFragment: QrEmptyFragment? = null

    /**
     * The file info tip loads asynchronously, so the title and the banner are set up without
     * waiting for the file count and size.
     */
    override fun initViews() {
        initTitleView()
        loadFileInfo()
        if (AdPolicy.isNotLowMemory) {
            addBannerAd()
        }
    }

    override fun initTitleView() {
        val titleView: TitleView = requireView().findViewById<TitleView>(R.id.titleview)
        titleView.setTitle(R.string.comm_qrshare)
        titleView.setLeftButtonText(R.string.comm_finish)
        titleView.setLeftIconVisible(false)
        // The network button (onMenuClick) that opens the choice of sharing network.
        titleView.setRightImageView(DrawableUtils.getTintedDrawable(R.drawable.vc_link_wlan, R.color.titleview_icon_color))
        titleView.setOnTitleViewListener(object : TitleListenerAdapter() {
            override fun onBackClick() {
                handleBackPressed()
            }

            override fun onMenuClick() {
                val intent = Intent(getActivity(), QrShareWayActivity::class.java)
                // Passes the current type, which may be null when the view model holds no value,
                // so the chooser can show it; request code 5 is the one onActivityResult matches.
                intent.putExtra("intent_extra_network_type", (viewModel.getNetworkType() as Serializable?))
                startActivityForResultWithAnim(intent, 5, 12)
            }
        })
    }

    private fun addBannerAd() {
        try {
            // Exception and Error are both caught and only logged, so a failure while building or
            // attaching the ad leaves the screen usable without a banner.
            val bigBannerAdWrapperView = BigBannerAdWrapperView(context)
            bigBannerAdWrapperView.mAnimFromBottom = true
            adWrapperView = bigBannerAdWrapperView
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the ad takes the full width and only
            // the height it needs.
            val lp = LinearLayout.LayoutParams(-1, -2)
            lp.topMargin = ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical_below)
            val layout_sendbannerad = requireView().findViewById<LinearLayout>(R.id.layout_sendbannerad)
            layout_sendbannerad.addView(adWrapperView, lp)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    /**
     * Always returns true, so the back press is consumed here. While a share is running, only the
     * positive button calls exitShare, because the negative button has no listener.
     */
    override fun handleBackPressed(): Boolean {
        if (ShareFileHandler.isSharing()) {
            val builder = MessageDialog.MessageDialogBuilder(getActivity())
            builder.setTitle(R.string.comm_tip)
            builder.setMessage(R.string.qrshare_exit_tip)
            builder.setNegativeButton(R.string.comm_wait, null)
            builder.setPositiveButton(R.string.comm_finished, DialogButtonStyle.BLUE, View.OnClickListener { view ->
                exitShare()
            })
            builder.show()
        } else {
            exitShare()
        }
        return true
    }

    /**
     * 退出分享
     */
    private fun exitShare() {
        // Sharing is stopped before the activity finishes, so it does not keep running after the
        // screen closes.
        ShareFileHandler.stopSharing()
        finishActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 5 with result data is handled, and a missing extra reads as -1 and is
        // ignored. For example, a returned 2 sets the type to 2, and the live data observer then
        // shows the step child only if Wi-Fi Direct is connected.
        if (requestCode == 5 && data != null) {
            val selectedType: Int = data.getIntExtra("intent_extra_network_type", -1)
            if (selectedType != -1) {
                viewModel.setNetworkType(selectedType)
            }
        }
    }

    /**
     * 加载文件信息
     */
    private fun loadFileInfo() {
        // FileInfoProvider builds the text on the TaskExecutor thread and emits exactly one string
        // before completing; the consumer receives it on the main thread.
        Observable.create(FileInfoProvider.instance)
                .subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String> {
                    override fun accept(text: String) {
                        // 界面可能已销毁
                        val textTip  = view?.findViewById<TextView>(R.id.textview_tip)
                        textTip?.setText(text)
                    }
                })
    }

    override fun initData() {
        initViewModel()
    }

    /**
     * The view model is scoped to the activity, so it outlives this fragment's view and is shared
     * with anything else in the activity that asks for it. The factory always builds it from
     * vmInfo.
     */
    override fun initViewModel() {
        val vmInfo = ViewModelInfo()
        vmInfo.limit = 200
        vmInfo.application = getActivity()!!.application
        viewModel = ViewModelProviders.of(getActivity()!!, ViewModelFactory(vmInfo)).get(QrShareViewModel::class.java)
        val data = viewModel.liveData
        // Each new type value is checked against that network's current state: if the network is
        // ready the step child is shown, otherwise the empty child is shown. Values outside 0 to 2
        // match no branch and change nothing.
        data?.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                handleState(t)
            }

            // 0: WLAN，1: 热点，2: WiFi Direct
            private fun handleState(state: Int?) {
                // A null value leaves the current child fragments as they are.
                if (state == null) {
                    return
                }
                when (state) {
                    0 -> {
                        if (WifiUtils.isWifiConnected()) {
                            showStep()
                        } else {
                            showEmpty()
                        }
                    }

                    1 -> {
                        if (WifiApManager.isActive()) {
                            showStep()
                        } else {
                            showEmpty()
                        }
                    }

                    2 -> {
                        val manager = WifiDirectManager.getInstance()
                        if (manager.isConnected()) {
                            showStep()
                        } else {
                            showEmpty()
                        }
                    }
                }
            }
        })
    }

    /**
     * Runs on every not-ready update. It hides the step child and resets stepShown, then adds the
     * empty child again, reusing it by tag or creating it.
     */
    private fun showEmpty() {
        hideStepFragment()
        replaceFragment(getEmptyFragment(true), emptyFragmentTag)
    }

    /**
     * Dropping the cached empty child makes a later showEmpty look it up by tag or build a new
     * one. stepShown makes repeated ready updates add the step child only once, until
     * hideStepFragment clears the flag.
     */
    private fun showStep() {
        hideEmptyFragment()
        emptyFragment = null
        if (!stepShown) {
            stepShown = true
            replaceFragment(getStepFragment(true), stepFragmentTag)
        }
    }

    private fun replaceFragment(fragment: Fragment?, tag: String) {
        addChildFragment(com.omniashare.airpush.R.id.gg, fragment, 3, tag)
    }

    private fun removeFragment(fragment: Fragment) {
        hideFragment(fragment, 7)
    }

    /**
     * Lookup order is the cached field, then the tag in childFragmentManager, then a new instance.
     * With create false it only finds an existing child and returns null when there is none, so
     * hideEmptyFragment never creates a fragment just to hide it.
     */
    private fun getEmptyFragment(create: Boolean): QrEmptyFragment? {
        if (emptyFragment == null) {
            val fragment = childFragmentManager.findFragmentByTag(emptyFragmentTag)
            if (fragment != null) {
                emptyFragment = fragment as QrEmptyFragment?
            } else if (create) {
                emptyFragment = QrEmptyFragment()
            }
        }
        return emptyFragment
    }

    private fun hideEmptyFragment() {
        val fragment = getEmptyFragment(false)
        if (fragment != null) {
            removeFragment(fragment)
        }
    }

    /**
     * Same lookup order as getEmptyFragment; with create false it returns null when no step child
     * exists.
     */
    private fun getStepFragment(create: Boolean): QrStepFragment? {
        if (stepFragment == null) {
            val fragment = childFragmentManager.findFragmentByTag(stepFragmentTag)
            if (fragment != null) {
                stepFragment = fragment as QrStepFragment?
            } else if (create) {
                stepFragment = QrStepFragment()
            }
        }
        return stepFragment
    }

    private fun hideStepFragment() {
        val fragment = getStepFragment(false)
        if (fragment != null) {
            removeFragment(fragment)
        }
        // Reset even when no step child was found, so the next showStep always adds the step child
        // again.
        stepShown = false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_qr_share
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Ignores modelClass and always returns a QrShareViewModel cast to T, so it must only be asked
     * for that class.
     */
    internal class ViewModelFactory(private val vmInfo: ViewModelInfo) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return QrShareViewModel(vmInfo) as T
        }
    }

    /**
     * The single shared instance is reused for each subscription, and each subscribe reads the
     * file count and size from ShareFileHandler at that moment.
     */
    internal class FileInfoProvider<T> : ObservableOnSubscribe<String> {

        companion object {
            val instance: FileInfoProvider<Any> = FileInfoProvider()
        }

        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<String>) {
            var tip = ""
            // If reading or formatting fails, the tip stays empty and is still emitted, so the tip
            // view gets empty text and the stream does not error. For example, 3 files fill the
            // qrshare_file_info pattern with 3 and the formatted total size.
            try {
                tip = String.format(ResourcesUtil.getString(R.string.qrshare_file_info),
                        ShareFileHandler.getFileCount(),
                        FileUtils.formatSize(ShareFileHandler.getFileSize()))
            } catch (e: Exception) {
                e.printStackTrace()
            }


            emitter.onNext(tip)
            emitter.onComplete()
        }
    }
}
