/*
 * Holds one product record with a two-level category (ids plus optional names), three picture
 * fields, a price list and optional sales, format and stock data; the companion keeps two status
 * codes, 0 and 1.
 */
package com.cloud.anybuy.v2.repository.api

/**
 * Only id has a default (an empty string), so every other field must be passed when a Good is
 * built.
 */
data class Good(
        var id: String = "",
        var goodsNumber: String,
        var userId: String?,
        var name: String,
        var goodsTypeParent: String,
        var goodsTypeParentName: String?,
        var goodsTypeChildren: String,
        var goodsTypeChildrenName: String?,
        var title: String,
        var picture0: String,
        var picture1: String,
        var picture2: String,
        var status: Int,
        var service: String,
        var createTime: String,
        var modifyTime: String,
        var recommendType: Int,
        var priceList: List<Price>,
        var details: String?,
        var monthSales: Int?,
        var format: String?,
        var number: Int?
) {
    companion object {
        val STATUS_SHELVE = 0//"正常"
        /**
         * Unlike STATUS_SHELVE, this is a var with a private setter, so only the companion itself
         * can change it.
         */
        var STATUS_UNSHELVE = 1//"下架"
            private set
    }
}
