/*
 * Holds a format's ids and description, decoded from a Price's formatStr.
 */
package com.cloud.anybuy.v2.repository.api

data class GoodFormatStr(
    var ids:String,
    var desc:String,
)
