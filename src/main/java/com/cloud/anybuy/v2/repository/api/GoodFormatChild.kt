/*
 * One format option with its own, parent and type ids and a name; every field is nullable and
 * defaults to null.
 */
package com.cloud.anybuy.v2.repository.api

class GoodFormatChild(
    val id: String? = null,
    val parentId: String? = null,
    val typeId: String? = null,
    val name: String? = null,
    val createTime: String? = null,
    val modifyTime: String? = null
)
