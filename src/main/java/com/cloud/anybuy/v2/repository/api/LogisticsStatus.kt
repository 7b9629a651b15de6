/*
 * Maps the logistics status codes "0" to "2" to their descriptions.
 */
package com.cloud.anybuy.v2.repository.api

//物流状态
enum class LogisticsStatus constructor(val value: String, val desc: String) {
    WaitingAccept("0", "待接单"),
    Accepted("1", "已接单"),
    Done("2", "已签收")
}
