/*
 * Exchange record whose id, user, count and both timestamps are strings.
 */
package com.cloud.anybuy.v2.repository.api

data class Exchange(
    var id: String,
    var userId:String,
    var count:String,
    var createTime: String,
    var modifyTime: String
)
