/*
 * Request carrying a position report, with both coordinates sent as strings.
 */
package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep

@Keep
data class PositionReportReq(var longitude: String, var latitude: String)//经纬度
