/*
 * Holds the string code for each of the two logistics types.
 */
package com.cloud.anybuy.v2.repository.api

//物流类型
enum class LogisticsType constructor(val value: String) {
    Driver("0"),
    Rider("1")
}
