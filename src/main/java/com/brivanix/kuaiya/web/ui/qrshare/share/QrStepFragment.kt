/*
 * Shows the QR-sharing step view and keeps its network type in line with the view model shared
 * with the host activity. Each value the view model reports as ready is passed on to the step
 * view.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.qrshare.QrShareViewModel
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_qr_step.*

class QrStepFragment : BaseFragment() {

    private lateinit var viewModel: QrShareViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_qr_step
    }

    override fun initData() {
        observeViewModel()
    }

    private fun observeViewModel() {
        // Scoping to the activity gives the same view model instance that QrEmptyFragment gets;
        // activity!! throws if the fragment is not attached.
        viewModel = ViewModelProviders.of(activity!!).get(QrShareViewModel::class.java)
        // If liveData is null, nothing is observed and the step view is never updated.
        viewModel.liveData?.observe(this, Observer {
            if (viewModel.isNetworkReady(it)) {
                qrstep_view.setNetworkType(it!!)
            }
        })
    }
}
