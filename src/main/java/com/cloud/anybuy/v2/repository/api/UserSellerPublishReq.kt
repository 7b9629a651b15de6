/*
 * Request that carries every field of a good to publish; goodsId is the only nullable one, so all
 * the others must be supplied.
 */
package com.cloud.anybuy.v2.repository.api

data class UserSellerPublishReq(
    var goodsId: String?,
    var name: String,
    var goodsTypeParent: String,
    var goodsTypeChildren: String,
    var title: String,
    var picture0: String,
    var picture1: String,
    var picture2: String,
    var service: String,
    var priceList: List<Price>,
    var details: String,
)
