/*
 * Lists riders in a recycler view. Each row shows the rider's name, their vehicle number, and the
 * straight-line distance from an origin point held on the adapter. The distance is computed with
 * the map SDK, then converted from metres to kilometres with one decimal place. Rows with
 * incomplete coordinates show no distance.
 */
package com.cloud.anybuy.v2.ui.logistics

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.UserRider
import com.jallalor.arch.common.extensions.toDoubleOrZero
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import java.math.BigDecimal
import java.math.RoundingMode

class RiderAdapter(context: Context) : RecyclerArrayAdapter<UserRider>(context) {
    /**
     * The origin is stored as strings and read at bind time. Rows that are already bound keep
     * their old distance until they are bound again.
     */
    var originLatitude: String? = null
    var originLongitude: String? = null

    inner class ViewHolder(parent: ViewGroup) : BaseViewHolder<UserRider>(parent, R.layout.logistics_recycler_dirver) {
        override fun setData(data: UserRider?) {
            super.setData(data)
            // A null item returns early and leaves the recycled row showing its previous content.
            data ?: return
            itemView.findViewById<TextView>(R.id.tvRiderName).text = "骑手-" + "${data.name}"
            itemView.findViewById<TextView>(R.id.tvCarType).text = "轻骑  ${data.carNumber}"
            val startLatitude = originLatitude
            val startLongtitude = originLongitude
            val endLatitude = data.latitude
            val endLongtitude = data.longitude
            // If any of the four coordinates is null or empty, the distance text is cleared
            // instead of computing from missing values.
            if (startLatitude.isNullOrEmpty() || startLongtitude.isNullOrEmpty() ||
                    endLatitude.isNullOrEmpty() || endLongtitude.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tvDistance).text = ""
            } else {
                val start = LatLng(startLatitude.toDoubleOrZero(), startLongtitude.toDoubleOrZero())
                val end = LatLng(endLatitude.toDoubleOrZero(), endLongtitude.toDoubleOrZero())
                // The result is in metres; for example, 1250.0 divided by 1000 is 1.25, which
                // rounds HALF_UP to 1.3.
                val distance: Double = DistanceUtil.getDistance(start, end)
                // metres to kilometres, one decimal place
                val showDistance = BigDecimal(distance.toString()).divide(BigDecimal("1000.0"), 1, RoundingMode.HALF_UP)
                // The BigDecimal is built from the Double's string form, so the rounding works on
                // the printed decimal value.
                itemView.findViewById<TextView>(R.id.tvDistance).text = "距离$showDistance" + "公里"
            }
        }
    }

    /**
     * Every view type gets the same rider holder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent)
    }
}
