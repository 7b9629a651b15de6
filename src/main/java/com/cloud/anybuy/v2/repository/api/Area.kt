/*
 * Plain mutable holder for one area record from the API; parentid is the only nullable field, so
 * code reading it must handle null.
 */
package com.cloud.anybuy.v2.repository.api

data class Area(
    var id: String,
    var areaname: String,
    var parentid: String?,
    var shortname: String,
    var areacode: Int,
    var zipcode: Int,
    var pinyin: String,
    var lng: String,
    var lat: String,
    var level: Int,
    var position: String,
    var sort: Int
)
