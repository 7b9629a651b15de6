/*
 * Price entry for one goods format: count, price, discount price, postage and timestamps. Every
 * field is nullable and defaults to null.
 */
package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep

@Keep
data class Price(
    var id: String? = null,
    var goodsId: String? = null,
    var formatStr: String? = null,
    var count: Int? = null,
    var price: String? = null,
    var createTime: String? = null,
    var modifyTime: String? = null,
    var discountPrice: String? = null,
    var postage: String? = null
) {

}
