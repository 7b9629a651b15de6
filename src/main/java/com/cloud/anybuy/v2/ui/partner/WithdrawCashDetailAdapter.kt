/*
 * Declares an adapter for Exchange rows whose holder inflates the withdraw detail layout but binds
 * no data. Its protected constructor passes no context to the base adapter.
 */
package com.cloud.anybuy.v2.ui.partner

import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.Exchange
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class WithdrawCashDetailAdapter protected constructor() : RecyclerArrayAdapter<Exchange>(null) {

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent!!)
    }

    class ViewHolder(parent: ViewGroup)
        : BaseViewHolder<Exchange>(parent, R.layout.partner_recycler_withdrawcash_detail) {

    }
}
