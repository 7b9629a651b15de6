/*
 * Inflates the delivery recommendation layout and gives its recycler a vertical
 * LinearLayoutManager once the view exists.
 */
package com.cloud.anybuy.v2.ui.main.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import kotlinx.android.synthetic.main.home_fragment_delivery_recommend.*

class DeliveryRecommendFragment : BaseFragmentV2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflating with a null parent means the root layout params in the XML are not resolved
        // against the container.
        return inflater.inflate(R.layout.home_fragment_delivery_recommend, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context!! relies on the fragment being attached, which holds during onViewCreated.
        recycler.setLayoutManager(LinearLayoutManager(context!!))
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
