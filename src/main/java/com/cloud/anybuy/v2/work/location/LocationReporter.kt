package com.cloud.anybuy.v2.work.location

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.app.Application
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.cloud.anybuy.v2.repository.api.PositionReportReq
import com.cloud.anybuy.v2.repository.api.positionReport
import com.cloud.anybuy.v2.util.subscribe
import com.elbelio.baidu.LocationHelper

/**
 * Reports the device's position to the server, so drivers and riders can be found near a shop.
 */
object LocationReporter {

    // LocationHelper holds its listener weakly, so it is kept here.
    private val listener = BDLocationListener { location: BDLocation ->
        RepositoryHolder.getRepository2().positionReport(PositionReportReq(location.longitude.toString(), location.latitude.toString())).subscribe(lifecycle = null)
    }

    /**
     * Asks for one position fix and reports it.
     */
    fun start(app: Application) {
        LocationHelper.requestLocation(app, listener)
    }
}
