/*
 * Serves an already-inflated view as a list footer: onCreateView returns the same view every time,
 * and onBindView does no binding.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.view.View
import android.view.ViewGroup

import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter

class AddPictureViewProvider(private val addPicture: View) : RecyclerArrayAdapter.ItemView{

    override fun onCreateView(group: ViewGroup?): View {
        return addPicture
    }

    override fun onBindView(headerView: View?) {

    }
}
