/*
 * Joins province, city, county and detail with spaces; null parts show as "null".
 */
package com.cloud.anybuy.v2.repository.api

fun Address.fullAddress(): String {
    return "${province} ${city} ${county} ${addressDetail}"
}
