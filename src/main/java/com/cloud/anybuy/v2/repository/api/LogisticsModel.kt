/*
 * Maps Appointment and Grab to the string codes "0" and "1", which are held in value.
 */
package com.cloud.anybuy.v2.repository.api

enum class LogisticsModel(val value: String) {
    Appointment("0"),
    Grab("1")
}
