/*
 * RecyclerView adapter that shows AuthStep entries as grid cells. Each new holder inflates
 * griditem_setting_filemanage_auth. Binding looks up the item at the position and sets the cell's
 * text and image straight from the step's two resource ids.
 */
package com.brivanix.kuaiya.web.ui.setting.filemanage

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseRecyclerAdapter
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseViewHolder

class AuthStepAdapter(context: Context) : BaseRecyclerAdapter<AuthStep>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AuthStepViewHolder(inflateItemView(R.layout.griditem_setting_filemanage_auth, parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // When getItem returns null, nothing is bound and a recycled holder keeps what it showed
        // before.
        getItem(position)?.let {
            // Only AuthStepViewHolder knows this item layout; any other holder type is left
            // unbound.
            if(holder is AuthStepViewHolder) {
                holder.bindData(position, it)
            }
        }
    }

    private inner class AuthStepViewHolder(itemView: View) : BaseViewHolder<AuthStep>(itemView) {

        override fun bindData(position: Int, data: AuthStep) {
            // Views are looked up on each bind rather than cached in the holder.
            itemView.findViewById<TextView>(R.id.textview).setText(data.mTextResId)
            itemView.findViewById<ImageView>(R.id.imageview).setImageResource(data.mImageResId)
        }

    }

}
