package com.cloud.anybuy.v2.repository.api

/**
 * 在Area外层套一层
 * */
open class AreaData(val data: Area)
