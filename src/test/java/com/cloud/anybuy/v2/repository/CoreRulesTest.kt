/*
 * Checks three core rules without screens: adding to the cart through the good DAO, splitting a
 * cart into orders per seller with OrderNewReq.build, and picking the default address with
 * DefaultAddressMapper. good() makes every Good these checks need. Its price list holds one spec
 * with count 5, and its last two arguments carry the picked spec as JSON (or null) and the number
 * wanted.
 */
package com.cloud.anybuy.v2.repository

import com.cloud.anybuy.v2.repository.api.Address
import com.cloud.anybuy.v2.repository.api.AddressListResp
import com.cloud.anybuy.v2.repository.api.DefaultAddressMapper
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.OrderNewReq
import com.cloud.anybuy.v2.repository.api.Price
import com.cloud.anybuy.v2.repository.db.addToCart
import com.cloud.anybuy.v2.repository.db.buildPersonalDb
import com.jallalor.arch.common.extensions.toJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the app's core that the cart and ordering jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    /**
     * A null price leaves the good without a picked spec, the case addToCart refuses.
     */
    private fun good(id: String, seller: String, price: Price?, number: Int?) = Good(id, "N$id", seller, "name$id",
            "1", null, "101", null, "title", "p0", "p1", "p2", 0, "", "", "", 3,
            listOf(Price(id = "p$id", count = 5, price = "12.00", discountPrice = "10.00", postage = "6.00")),
            null, 0, price?.toJson(), number)

    @Test
    fun theCartSumsTheSameGoodCapsItAtStockAndWantsASpec() {
        // A personal database under the directory "core", reached through its good DAO.
        val dao = buildPersonalDb(parentDirName = "core").getGoodDao()
        val spec = Price(id = "pa", count = 5, price = "12.00", discountPrice = "10.00", postage = "6.00")

        assertEquals("请选择商品规格", dao.addToCart(good("a", "s1", null, 1)))
        // Two adds of the same good with a spec are summed into one row: 2 + 3 = 5, exactly the
        // stock of 5.
        assertNull(dao.addToCart(good("a", "s1", spec, 2)))
        assertNull(dao.addToCart(good("a", "s1", spec, 3)))
        assertEquals(5, dao.getGood("a")!!.number)
        // One more would make 6, over the stock of 5, so it is refused with the current count in
        // the message.
        assertEquals("添加购物车失败,该商品购物车中已有5件,购买数量超出库存数量", dao.addToCart(good("a", "s1", spec, 1)))

        dao.deleteGoods(listOf(dao.getGood("a")!!))
        assertNull(dao.getGood("a"))
    }

    @Test
    fun anOrderIsMadeForEachSellerWithItsGoodsAndItsHighestPostage() {
        val cheap = Price(id = "pc", count = 9, price = "5.00", discountPrice = "4.50", postage = "2.00")
        val dear = Price(id = "pd", count = 9, price = "30.00", discountPrice = "25.00", postage = "8.00")
        val address = Address("ad", "u", "张三", "13800000000", "广东省", "深圳市", "南山区", "科技园1号", "Y", 0, "113.9", "22.5")

        // Goods a and b belong to s1 and c belongs to s2, so two orders must come out.
        val req = OrderNewReq.build("u", address, listOf(good("a", "s1", cheap, 2), good("b", "s1", dear, 1), good("c", "s2", cheap, 1)), "快")

        val bySeller = req.orderList.associateBy { it.sellerId }
        assertEquals(42.0, bySeller["s1"]!!.amount!!, 0.001)   // 4.50 × 2 + 25.00 + the higher postage 8.00
        assertEquals(8.0, bySeller["s1"]!!.postage!!, 0.001)
        // s2 pays the discount price 4.50 plus its only postage 2.00, which is 6.5.
        assertEquals(6.5, bySeller["s2"]!!.amount!!, 0.001)
        assertEquals(listOf("a", "b"), bySeller["s1"]!!.orderMxList!!.map { it.goodsId })
        with(bySeller["s2"]!!) {
            assertEquals("张三", addresseeName)
            // The address parts are joined with single spaces.
            assertEquals("广东省 深圳市 南山区 科技园1号", addresseeAddress)
            assertEquals("22.5", addresseeLatitude)
            assertEquals("u", buyerId)
        }
    }

    @Test
    fun theDefaultAddressIsTheFlaggedOneElseTheFirst() {
        // Builds a list whose ids are a0, a1, … with the given default flags and a response code
        // of "0", then returns the id of the address the mapper picks.
        fun pick(vararg flags: String) = DefaultAddressMapper.instance.apply(AddressListResp(
                flags.mapIndexed { i, flag -> Address("a$i", "u", isDefault = flag) }).apply { code = "0" }).address?.id

        assertEquals("a1", pick("N", "Y"))
        assertEquals("a0", pick("N", "N"))
        // An empty list picks no address.
        assertNull(pick())
    }
}
