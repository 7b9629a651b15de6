/*
 * Binds UserDriver items to list rows showing the driver's name, car type with plate number, and
 * distance. The distance runs from the origin coordinates set on the adapter to each driver's own
 * coordinates. It is computed only when all four coordinate strings are non-empty; otherwise the
 * label is cleared.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.jallalor.arch.common.extensions.toDoubleOrZero
import com.jallalor.arch.common.extensions.orEmpty
import android.content.Context
import android.view.ViewGroup
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.UserDriver
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import kotlinx.android.synthetic.main.logistics_recycler_dirver.view.*
import java.math.BigDecimal
import java.math.RoundingMode

class DriverAdapter(context: Context) : RecyclerArrayAdapter<UserDriver>(context) {
    var originLatitude: String? = null
    var originLongitude: String? = null
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
        return ViewHolder(parent)
    }

    inner class ViewHolder(group: ViewGroup?) : BaseViewHolder<UserDriver>(group, R.layout.logistics_recycler_dirver) {
        override fun setData(data: UserDriver?) {
            super.setData(data)
            data?.let {
                itemView.tvRiderName.text = "司机-${it.name}"
                itemView.tvCarType.text = "${it.carTypeName.orEmpty()}  ${it.carNumber}"
                val targetLatitude = it.latitude
                val targetLongitude = it.longitude
                // Clearing the text matters because rows are recycled, so a stale distance from an
                // earlier driver would otherwise stay visible.
                if (originLatitude.isNullOrEmpty() || originLongitude.isNullOrEmpty() || targetLatitude.isNullOrEmpty() || targetLongitude.isNullOrEmpty()) {
                    itemView.tvDistance.text = ""
                } else {
                    val start = LatLng(originLatitude.toDoubleOrZero(), originLongitude.toDoubleOrZero())
                    val end = LatLng(targetLatitude.toDoubleOrZero(), targetLongitude.toDoubleOrZero())
                    // Baidu's DistanceUtil returns metres, which the next step turns into
                    // kilometres.
                    val distance = DistanceUtil.getDistance(start, end)
                    // Going through toString keeps the printed decimal value; dividing by 1000 at
                    // scale 1 with HALF_UP gives 1234.5 m as 1.2 and 1250 m as 1.3.
                    val newDistance = BigDecimal(distance.toString()).divide(
                        BigDecimal("1000.0"),
                        1,
                        RoundingMode.HALF_UP
                    )
                    itemView.tvDistance.text = "距离${newDistance}公里"
                }
            }
        }
    }
}
