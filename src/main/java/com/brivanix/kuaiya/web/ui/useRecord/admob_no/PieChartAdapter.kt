/*
 * Shows one card per record category, each with a donut pie chart of usage counts. Binding a card
 * sets its margins, shows a "+N" badge of newly added records when no device is connected, and
 * starts a PieChartLoadTask on the shared executor. The task builds the title and PieData from the
 * stats singletons in the background, then applies them to the chart if that view still exists.
 * The adapter's items list records which categories have already animated, so only the first load
 * of a category animates and later rebinds, such as onResume, just redraw; clear resets that list.
 */
package com.brivanix.kuaiya.web.ui.useRecord.admob_no

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.useRecord.stats.CameraStats as CameraRecordManager
import com.brivanix.kuaiya.web.ui.useRecord.stats.ReceiveFileStats as InboxRecordManager
import com.brivanix.kuaiya.web.ui.useRecord.stats.LinkStats as LinkRecordManager
import com.brivanix.kuaiya.web.ui.useRecord.stats.MessageUseRecord as MessageRecordManager
import com.brivanix.kuaiya.web.ui.useRecord.stats.FileUseRecord as SendRecordManager
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils
import com.brivanix.kuaiya.ws.base.task.AdapterTask
import com.brivanix.kuaiya.ws.base.network.wifiap.HotspotSupport
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseRecyclerAdapter
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseViewHolder
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet
import java.lang.ref.WeakReference

/**
 * Items are category codes 0 to 4 (link, inbox, send, message, remote camera); any other code gets
 * an empty title, a badge count of 0 and a chart with no entries.
 */
class PieChartAdapter constructor(context: Context) : BaseRecyclerAdapter<Int>(context) {
    // store the types whose pie charts already played the animation
    private val items = arrayListOf<Int>()

    /**
     * Also forgets which categories have animated, so a category charted again after clear
     * animates once more.
     */
    override fun clear() {
        super.clear()
        items.clear()
    }

    /**
     * Rebinds every chart, so counts that changed while the screen was away show.
     */
    fun onResume() {
        notifyDataSetChanged()
    }

    /**
     * Drops the data and the animated types when the screen goes away.
     */
    fun onDestroy() {
        clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is one view type, so every card inflates the same layout.
        return PieChartViewHolder(inflateItemView(R.layout.listitem_me_piechart, parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Null items are skipped, and holders of any other type are not bound.
        getItem(position)?.let { type ->
            when (holder) {
                is PieChartViewHolder -> holder.bindItem(position, type)
                else -> {
                }
            }
        }
    }

    //chart的数据,标题
    private class PieChartModel {
        /**
         * Set in the task's doInBackground and read in onPostExecute on the main thread.
         */
        var pieData: PieData? = null
        var title: String? = null
    }

    /**
     * Inner so that it can read itemCount for the margins and pass the adapter to each load task.
     */
    private inner class PieChartViewHolder constructor(itemView: View) : BaseViewHolder<Any>(itemView) {
        init {
            // Chart styling is applied once, when the holder is created, and is kept when the
            // holder is rebound to another category.
            val chart = itemView.findViewById<PieChart>(R.id.piechart)
            setupChart(chart)
        }

        override fun bindData(position: Int, data: Any) {
            // Assumes the item is a Number; any other type throws ClassCastException.
            bindItem(position, (data as Number).toInt())
        }

        private fun setupChart(chart: PieChart) {
            val l = chart.legend
            l.isEnabled = false

            val description = chart.description
            description.isEnabled = false

            // Starts drawing the first slice at 180 degrees rather than at the library default.
            chart.rotationAngle = 180f
            chart.setExtraOffsets(0f, 0f, 0f, 0f)
            chart.setRotationEnabled(false)
            chart.setTouchEnabled(false)
            chart.setTransparentCircleColor(Color.WHITE)
            // Alpha 0 makes the transparent ring around the hole invisible.
            chart.setTransparentCircleAlpha(0)
            chart.setHighlightPerTapEnabled(false)
            // Slices show raw counts, which the value formatter in buildPieData prints without
            // decimals.
            chart.setUsePercentValues(false)
            chart.setDrawCenterText(true)
            chart.setCenterTextSize(18f)
            chart.setCenterTextTypeface(Typeface.DEFAULT_BOLD)
            chart.setCenterTextColor(ResourcesUtil.getColor(R.color.black_800))

            chart.isDrawHoleEnabled = true
            // The hole radius is 40 percent of the chart radius, leaving room for the bold centre
            // title.
            chart.holeRadius = 40f
            chart.setHoleColor(Color.WHITE)

            chart.setEntryLabelColor(Color.WHITE)
            chart.setEntryLabelTextSize(14f)
        }

        fun bindItem(position: Int, type: Int) {
            val layout = itemView.findViewById<ConstraintLayout>(R.id.layout_card)
            val layoutParams = layout.layoutParams as FrameLayout.LayoutParams
            // The first card gets itemview_margin_vertical above it and the last card gets it
            // below; every other edge gets listitem_blank_height_in_cardview. A list with a single
            // item gets the larger margin on both sides.
            layoutParams.setMargins(0, if (position == 0) ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical) else ResourcesUtil.getDimensionPixelSize(R.dimen.listitem_blank_height_in_cardview), 0, if (position == itemCount - 1) ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical) else ResourcesUtil.getDimensionPixelSize(R.dimen.listitem_blank_height_in_cardview))
            // Assigning the params back makes the view pick up the new margins.
            itemView.findViewById<ConstraintLayout>(R.id.layout_card).layoutParams = layoutParams

            val badge = itemView.findViewById<TextView>(R.id.textview_new)
            bindNewBadge(badge, type)
            try {
                val chart = itemView.findViewById<PieChart>(R.id.piechart)
                // Each bind starts a new task. The result reaches this holder's chart through a
                // weak reference, so the result is dropped if the view has been collected by then.
                PieChartLoadTask(this@PieChartAdapter, chart, type).executeOnExecutor(TaskExecutor.getInstance().executor)
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
            // Tapping a card replays the 1.4 s animation, whether or not this category has
            // animated before.
            itemView.setOnClickListener {
                val chart = itemView.findViewById<PieChart>(R.id.piechart)

                chart.animateY(1400, Easing.EasingOption.EaseInOutQuad)
                chart.invalidate()
            }
        }

        private fun bindNewBadge(badge: TextView, type: Int) {
            // While a device is connected, the badge is not touched and keeps the state it had
            // from an earlier bind.
            if (!ConnectionManager.getInstance().hasDevices()) {
                val newCount = getRecordCount(type)
                if (newCount > 0) {
                    badge.text = "+$newCount"
                    badge.visibility = View.VISIBLE
                    // Tapping the badge hides it and resets that category's new-added count. The
                    // chart is not rebound here, so the change shows on the next bind.
                    badge.setOnClickListener {
                        AnimationUtils.hide(badge)
                        clearRecords(type)
                    }
                    AnimationUtils.show(badge)
                } else {
                    badge.visibility = View.GONE
                }
            }
        }

        /**
         * Uses the same category codes as the adapter items; any unknown code counts as 0, which
         * hides the badge.
         */
        private fun getRecordCount(type: Int): Int {
            return when (type) {
                0 -> {
                    LinkRecordManager.getInstance().getNewAddedCount()
                }
                1 -> {
                    InboxRecordManager.getInstance().getNewAddedCount()
                }
                2 -> {
                    SendRecordManager.getInstance().getNewAddedCount()
                }
                3 -> {
                    MessageRecordManager.getInstance().getNewAddedCount()
                }
                4 -> {
                    CameraRecordManager.getInstance().getNewAddedCount()
                }
                else -> 0
            }
        }

        /**
         * Unknown codes reset nothing.
         */
        private fun clearRecords(type: Int) {
            when (type) {
                0 -> {
                    LinkRecordManager.getInstance().clearNewAdded()
                }
                1 -> {
                    InboxRecordManager.getInstance().clearNewAdded()
                }
                2 -> {
                    SendRecordManager.getInstance().clearNewAdded()
                }
                3 -> {
                    MessageRecordManager.getInstance().clearNewAdded()
                }
                4 -> {
                    CameraRecordManager.getInstance().clearNewAdded()
                }
            }
        }
    }

    /**
     * Loads one category's chart data in the background. Holding the chart weakly lets a pending
     * task skip a view that is already gone.
     */
    private class PieChartLoadTask internal constructor(adapter: PieChartAdapter, pieChart: PieChart, private val type: Int) : AdapterTask<Void?, Void?, PieChartModel?>(adapter) {
        private val chartRef = WeakReference(pieChart)

        override fun doInBackground(vararg v: Void?): PieChartModel? {
            // A null model makes onPostExecute do nothing, so a task whose adapter or chart is
            // gone ends quietly.
            if (adapter == null) {
                return null
            } else if (deref(chartRef) == null) {
                return null
            }
            val model = PieChartModel()
            // Runs off the main thread and reads the stats singletons and string resources.
            model.title = getTitleForType(type)
            model.pieData = buildPieData(type)

            return model
        }

        override fun onPostExecute(model: PieChartModel?) {
            if (model == null) {
                return
            }
            val adapter = adapter as PieChartAdapter
            val chart = deref(chartRef)
            if (chart != null) {
                chart.centerText = model.title
                chart.data = model.pieData
                // Only the first load of each category animates. For example, after onResume calls
                // notifyDataSetChanged, categories already in items just redraw with the new data.
                if (!adapter.items.contains(type)) {
                    adapter.items.add(type)
                    chart.invalidate()

                    chart.animateY(1400, Easing.EasingOption.EaseInOutQuad)
                }
                chart.invalidate()
            }
        }

        /**
         * Maps the category code to a string resource; code 0 from the else branch yields an empty
         * title.
         */
        private fun getTitleForType(type: Int) = when (type) {
            0 -> R.string.comm_link
            1 -> R.string.comm_inbox
            2 -> R.string.comm_send
            3 -> R.string.comm_message
            4 -> R.string.comm_remote_camera
            else -> 0
        }.let {
            if (it != 0) {
                ResourcesUtil.getString(it)
            } else {
                ""
            }
        }


        private fun buildPieData(type: Int): PieData {
            // Colors are filled in step with the entries, so color i belongs to slice i; an entry
            // that is skipped adds no color either.
            val colors = arrayListOf<Int>()
            val entries = buildEntries(type, colors)
            val dataSet = PieDataSet(entries, "").apply {
                setColors(colors)
                valueTypeface = Typeface.DEFAULT_BOLD
                sliceSpace = 1f
            }

            return PieData(dataSet as IPieDataSet?).apply {
                // Zero decimals, so a count of 3 prints as "3" and a placeholder value of 0.1
                // prints as "0".
                setValueFormatter(DefaultValueFormatter(0))
                setValueTextSize(14f)
                setValueTextColor(Color.WHITE)
            }
        }

        private fun buildEntries(type: Int, colors: ArrayList<Int>): ArrayList<PieEntry> {
            val entries = ArrayList<PieEntry>()

            when (type) {
                0 -> {
                    // When the category has no records at all, every slice gets the placeholder
                    // value from addEntry, so the chart shows equal slices instead of being empty.
                    // For example, four link methods give four quarters.
                    val shouldDrawDefault = LinkRecordManager.getInstance().getTotalCount() == 0
                    addLinkEntry(entries, 1, R.string.comm_wlan, shouldDrawDefault, colors)
                    // The Wi-Fi Direct and hotspot slices appear only when the device supports
                    // them, so the link chart has two to four slices.
                    if (ActivityManagers.isWifiDirectSupported(ActivityHolder.getTopActivity())) {
                        addLinkEntry(entries, 2, R.string.comm_wifidirect, shouldDrawDefault, colors)
                    }
                    if (HotspotSupport.isSupported()) {
                        addLinkEntry(entries, 3, R.string.comm_wifiap, shouldDrawDefault, colors)
                    }
                    addLinkEntry(entries, 4, R.string.comm_4g, shouldDrawDefault, colors)
                }
                1 -> {
                    val shouldDrawDefault = InboxRecordManager.getInstance().getTotalCount() == 0
                    addInboxEntry(entries, 1, R.string.comm_image, shouldDrawDefault, colors)
                    addInboxEntry(entries, 2, R.string.comm_audio, shouldDrawDefault, colors)
                    addInboxEntry(entries, 3, R.string.comm_video, shouldDrawDefault, colors)
                    // Slice order follows the call order rather than the code order, so code 6 is
                    // drawn between codes 3 and 4.
                    addInboxEntry(entries, 6, R.string.comm_apk, shouldDrawDefault, colors)
                    addInboxEntry(entries, 4, R.string.comm_document, shouldDrawDefault, colors)
                    addInboxEntry(entries, 5, R.string.comm_archive, shouldDrawDefault, colors)
                    addInboxEntry(entries, 7, R.string.comm_other, shouldDrawDefault, colors)
                }
                2 -> {
                    val shouldDrawDefault = SendRecordManager.getInstance().getTotalCount() == 0
                    // Send categories use codes 0 to 7, while inbox categories use codes 1 to 7.
                    addSendEntry(entries, 0, R.string.comm_image, shouldDrawDefault, colors)
                    addSendEntry(entries, 1, R.string.comm_audio, shouldDrawDefault, colors)
                    addSendEntry(entries, 2, R.string.comm_video, shouldDrawDefault, colors)
                    addSendEntry(entries, 3, R.string.comm_document, shouldDrawDefault, colors)
                    addSendEntry(entries, 4, R.string.comm_app, shouldDrawDefault, colors)
                    addSendEntry(entries, 5, R.string.comm_apk, shouldDrawDefault, colors)
                    addSendEntry(entries, 6, R.string.comm_archive, shouldDrawDefault, colors)
                    addSendEntry(entries, 7, R.string.comm_folder, shouldDrawDefault, colors)
                }
                3 -> {
                    val shouldDrawDefault = MessageRecordManager.getInstance().getTotalCount() == 0
                    // Message slices use codes 2, 3 and 4.
                    addMessageEntry(entries, 2, R.string.comm_send, shouldDrawDefault, colors)
                    addMessageEntry(entries, 3, R.string.me_message_receive_pc, shouldDrawDefault, colors)
                    addMessageEntry(entries, 4, R.string.me_message_receive_phone, shouldDrawDefault, colors)
                }
                4 -> {
                    val manager = CameraRecordManager.getInstance()
                    val openCount = manager.getOpenCount()
                    val captureCount = manager.getTakenCount()
                    val gifCount = manager.getGifCount()
                    // The camera chart tests the sum of its three counts for the placeholder case
                    // instead of calling a total-count method.
                    val shouldDrawDefault = openCount + captureCount + gifCount == 0
                    addEntry(entries, openCount, R.string.comm_open, shouldDrawDefault, colors, CameraRecordManager.getInstance().getOpenColor())
                    addEntry(entries, captureCount, R.string.comm_capture, shouldDrawDefault, colors, CameraRecordManager.getInstance().getTakenColor())
                    addEntry(entries, gifCount, R.string.comm_gif, shouldDrawDefault, colors, CameraRecordManager.getInstance().getGifColor())
                }
            }
            return entries
        }

        private fun addLinkEntry(list: ArrayList<PieEntry>, type: Int, titleKey: Int, shouldDrawDefault: Boolean, colors: ArrayList<Int>) {
            addEntry(list, LinkRecordManager.getInstance().getCount(type), titleKey, shouldDrawDefault, colors, LinkRecordManager.getInstance().getColor(type))
        }

        private fun addInboxEntry(list: ArrayList<PieEntry>, type: Int, titleKey: Int, shouldDrawDefault: Boolean, colors: ArrayList<Int>) {
            addEntry(list, InboxRecordManager.getInstance().getCount(type), titleKey, shouldDrawDefault, colors, InboxRecordManager.getInstance().getColor(type))
        }

        private fun addSendEntry(list: ArrayList<PieEntry>, type: Int, titleKey: Int, shouldDrawDefault: Boolean, colors: ArrayList<Int>) {
            addEntry(list, SendRecordManager.getInstance().getCount(type), titleKey, shouldDrawDefault, colors, SendRecordManager.getInstance().getColor(type))
        }

        private fun addMessageEntry(list: ArrayList<PieEntry>, type: Int, titleKey: Int, shouldDrawDefault: Boolean, colors: ArrayList<Int>) {
            addEntry(list, MessageRecordManager.getInstance().getCount(type), titleKey, shouldDrawDefault, colors, MessageRecordManager.getInstance().getColor(type))
        }

        /**
         * A count above 0 is used as it is, for example 5 becomes 5f. A count of 0 or less becomes
         * 0.1 when the whole category is empty, and otherwise the slice and its color are both
         * skipped.
         */
        private fun addEntry(list: ArrayList<PieEntry>, count: Int, titleKey: Int, shouldDrawDefault: Boolean, colors: ArrayList<Int>, color: Int) {
            val value = if (count > 0) {
                count.toFloat()
            } else if (shouldDrawDefault) {
                0.1f
            } else {
                0f
            }

            if (value > 0) {
                list.add(PieEntry(value, ResourcesUtil.getString(titleKey)))
                colors.add(color)
            }
        }
    }
}
