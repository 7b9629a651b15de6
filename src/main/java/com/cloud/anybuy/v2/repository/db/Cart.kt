/*
 * Adds a chosen product spec to the local cart table through GoodDao, merging the quantity with
 * any saved row of the same id; returns an error message, or null on success.
 */
package com.cloud.anybuy.v2.repository.db

import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.getBuyPrice
import com.cloud.anybuy.v2.util.buyCountOf

/**
 * 添加到购物车
 * @ret 返回null表示成功，否则表示错误信息(Good必须指定要购买的商品规格(buyPrice)及对应的购买数量(number))
 */
fun GoodDao.addToCart(good: Good): String? {

    if (good.getBuyPrice() == null) {
        return "请选择商品规格"
    }

    // A null number falls back to 0, so it is rejected here as well.
    if (good.number?:0 <= 0) {
        return "请选择商品规格购买数量"
    }

    val cartGood = good.copy()
    val oldGood = this.getGood(good.id)
    var buyCount: Int
    if (oldGood != null) {
        // Example: 2 already in the cart plus 3 requested gives 5, which is then checked against
        // buyCountOf().
        buyCount = (cartGood.number?:0)+(oldGood.number?:0)
        if (buyCount > cartGood.buyCountOf()) {
            return "添加购物车失败,该商品购物车中已有${oldGood.number}件,购买数量超出库存数量"
        }
    }
    else {
        buyCount = cartGood.number?:0
        if (buyCount > cartGood.buyCountOf()) {
            return "添加购物车失败,购买数量超出库存数量"
        }
    }
    cartGood.number = buyCount
    this.saveGood(cartGood)
    return null
}
