package com.cloud.anybuy.v2.repository.api

/**
 * Every field, age included, is a String, so all values are sent as text.
 */
data class CompleteInfoReq(
    var accounId: String,
    //性别
    var sex: String,
    //头像
    var photo: String,
    //年龄
    var age: String,
    //爱好
    var favorites: String,
    //住址
    var homeAddress: String? = null
)
