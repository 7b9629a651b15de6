/*
 * Drives the app end to end for logistics orders, with a backend reached through AppDriver. The
 * extension functions at the bottom build the data first: carrier() registers and approves a
 * driver or rider, and delivery() makes a seller, a good, a buyer's paid order and a paid
 * logistics order. Each test then logs in, walks the screens, taps a row's action button through
 * act() or picks a tab through tab(), and checks two things: the screen text, matched as "[viewId]
 * text", and the backend state read back through logistics() or buyerOrder(). A carrier must exist
 * before a delivery is booked for it, and an order must be accepted before it can be signed for.
 */
package com.cloud.anybuy.v2.logistics

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.AppDriver
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A driver's and a rider's logistics orders: booked for them, open to grab, theirs by status, signed
 * for, and one order's detail. The orders come from a seller's shipment of a buyer's paid order.
 */
@RunWith(RobolectricTestRunner::class)
class LogisticsOrdersTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver, and
     * close() shuts it after the test.
     */
    private val app = AppDriver()

    @After
    fun close() = app.close()

    @Test
    fun bookedOrdersAreAccepted() {
        // The same phone is registered as both driver and rider, so one login reaches both role
        // pages.
        val me = "13913000011"
        val driver = app.carrier(me, "driver")
        val rider = app.carrier(me, "rider")
        // Model "0" books a and b for this driver and c for this rider, so the driver's booked
        // list must show a and b but not c.
        val a = app.delivery("0", "0", driverId = driver)
        val b = app.delivery("0", "0", driverId = driver)
        val c = app.delivery("1", "0", riderId = rider)
        app.loginAs(me).press("tvDriver").waitFor("我是司机")
        assertTrue(app.screen().contains("[tvRiderName] 司机-赵六\n[tvCarType] 小面包车  粤B54321"))
        app.press("tvAppointment").waitFor(row(a)).waitFor(row(b))
        assertFalse(app.screen().contains(row(c)))
        // Accepting a removes it from the booked list, leaves b there, and moves the backend
        // status to "1".
        act(a).waitFor("接单成功,您可在《订单查看-已接单》中查看该订单信息").press("好的")
        assertFalse(app.screen().contains(row(a)))
        assertTrue(app.screen().contains(row(b)))
        assertEquals("1", status(a))

        // Two backs leave the booked list and the driver page before the rider page is opened.
        app.back().back().press("tvRider").waitFor("我是骑手")
        assertTrue(app.screen().contains("[tvRiderName] 骑手-赵六\n[tvCarType] 粤B54321"))
        app.press("tvAppointment").waitFor(row(c))
        act(c).waitFor("接单成功").press("好的")
        assertFalse(app.screen().contains(row(c)))
        assertEquals("1", status(c))
    }

    @Test
    fun openOrdersAreGrabbed() {
        val me = "13913000021"
        val driver = app.carrier(me, "driver")
        app.carrier(me, "rider")
        // A second rider, used only to accept g2 through the API behind the app's back.
        val other = app.user("13913000022").also { app.carrier("13913000022", "rider") }
        val g1 = app.delivery("0", "1")
        val g2 = app.delivery("1", "1")
        val g3 = app.delivery("1", "1")
        // The driver's grab list holds open type "0" orders, so g1 appears and the rider order g2
        // does not.
        app.loginAs(me).press("tvDriver").waitFor("我是司机").press("tvGrab").waitFor(row(g1))
        assertFalse(app.screen().contains(row(g2)))
        act(g1).waitFor("接单成功").press("好的")
        assertFalse(app.screen().contains(row(g1)))
        // Grabbing an open order writes this driver's record id into the logistics order.
        assertEquals(driver, logistics(g1).get("driverId").asString)

        app.back().back().press("tvRider").waitFor("我是骑手").press("tvGrab").waitFor(row(g2)).waitFor(row(g3))
        // g2 is still listed on screen but already taken, so tapping it must give the "already
        // accepted" toast and leave g3 in place.
        app.api("/app/orderLogistics/accept/${g2.id()}", mapOf("orderId" to g2.id()), other)   // taken meanwhile
        act(g2).waitFor("toast: 该订单已被接单")
        assertTrue(app.screen().contains(row(g3)))
    }

    @Test
    fun deliveredOrdersAreSigned() {
        val me = "13913000031"
        val token = app.user(me)
        val x = app.delivery("0", "0", driverId = app.carrier(me, "driver"))
        val y = app.delivery("1", "1").also { app.carrier(me, "rider") }
        // Both orders are accepted through the API with the same token, so they start in the
        // carrier's accepted lists.
        for (o in listOf(x, y)) app.api("/app/orderLogistics/accept/${o.id()}", mapOf("orderId" to o.id()), token)
        app.loginAs(me).press("tvDriver").waitFor("我是司机").press("tvOrderList").waitFor(row(x))
        tab("已接单").waitFor(row(x))
        act(x).waitFor("签收成功,您可在《订单查看-已签收》中查看该订单信息").press("好的")
        assertFalse(app.screen().contains(row(x)))
        tab("已签收").waitFor(row(x))
        // After signing, the buyer's order status reads "3" while the logistics status of y reads
        // "2".
        assertEquals("3", buyerOrder(x).get("status").asString)

        app.back().back().press("tvRider").waitFor("我是骑手").press("tvOrderList").waitFor(row(y))
        act(y).waitFor("签收成功").press("好的").waitFor("${row(y)}\n[tvState] 已签收")
        assertEquals("2", status(y))
    }

    @Test
    fun detailFromTheBuyersOrder() {
        val buyer = "13913000061"
        val carrier = "13913000041"
        // buyer overrides the default BUYER, so this delivery's order belongs to 13913000061, who
        // logs in below; the carrier is named 冯二.
        val x = app.delivery("0", "0", driverId = app.carrier(carrier, "driver", "冯二"), buyer = buyer)
        app.api("/app/orderLogistics/accept/${x.id()}", mapOf("orderId" to x.id()), app.user(carrier))
        app.loginAs(buyer).press("订单").waitFor("查看物流").press("查看物流").waitFor("物流订单详情").waitFor("司机-冯二")
        val screen = app.screen()
        // Every expected string comes from delivery() and carrier(): sender and addressee
        // addresses, the amount 42.0, the remark, and car type "02" with plate 粤B54321.
        for (text in listOf("物流编号：${x.id()}", "[tvState] 已接单", "[tvCarType] 小面包车  粤B54321", "广东省深圳市福田区华强北2号",
                "广东省深圳市南山区科技园1号", "共计金额:  ¥42.0元", "[etNote] 轻拿轻放")) {
            assertTrue(text, screen.contains(text))
        }
        // The detail reached from the buyer's order shows no pay button.
        assertFalse(screen.contains("btPay"))
    }

    /**
     * The row label as it appears in a list, used both to wait for a row and to check that it is
     * gone.
     */
    private fun row(order: JsonObject) = "[tvLogisticsId] 物流编号: ${order.id()}"

    /** Taps the action button (接单, 签收) of that order's row. */
    private fun act(order: JsonObject): AppDriver {
        // Climbs from the label's view through its parents until it reaches one that holds bt4,
        // the row's action button, so the click hits the button of that row and not of another.
        var row: View = app.find("物流编号: ${order.id()}")
        while (row.findViewById<View>(R.id.bt4) == null) row = row.parent as View
        row.findViewById<View>(R.id.bt4).performClick()
        return app.settle(500)
    }

    /** Selects the tab with that title. */
    private fun tab(title: String): AppDriver {
        // Tab children are cast to TextView and matched on exact text; first() throws if no tab
        // has that title.
        val tabs = app.find("tabLayout") as ViewGroup
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { (it as TextView).text == title }.performClick()
        return app.settle(500)
    }

    /**
     * Reads the logistics order through the seller's token, filtered by the delivery's orderId
     * with limit 1, and takes the first entry; an empty result throws.
     */
    private fun logistics(order: JsonObject): JsonObject = app.api("/app/orderLogistics/list",
            mapOf("page" to 1, "limit" to 1, "orderId" to order.get("orderId").asString), app.user(SELLER)).getAsJsonArray("data")[0].asJsonObject

    private fun status(order: JsonObject) = logistics(order).get("status").asString

    /**
     * Searches up to 100 of BUYER's orders of any status for the one with the delivery's orderId,
     * so it only finds deliveries made for the default buyer.
     */
    private fun buyerOrder(order: JsonObject): JsonObject = app.api("/app/order/buyerList", mapOf("page" to 1, "limit" to 100, "status" to ""),
            app.user(BUYER)).getAsJsonArray("data").map { it.asJsonObject }.first { it.id() == order.get("orderId").asString }

    companion object {
        /**
         * The default seller and buyer that delivery() uses when none is given.
         */
        const val SELLER = "13913000050"
        const val BUYER = "13913000060"
    }
}

/**
 * Throws when the object has no "id" member.
 */
fun JsonObject.id(): String = get("id").asString

private fun JsonObject.data(): JsonObject = getAsJsonObject("data")

/** A registered, approved driver ("driver") or rider ("rider") on that phone: gives its record's id. */
fun AppDriver.carrier(phone: String, kind: String, name: String = "赵六"): String {
    // Registration needs the user's token and a fresh SMS code. The code is requested first so
    // that sms(phone) has one to read.
    val token = user(phone)
    api("/sms/verifyCode/$phone", mapOf("phone" to phone))
    // kind is capitalised into the path, so "driver" registers at /app/userDriver/register and is
    // approved at /admin/driver/approve/{id}.
    val record = api("/app/user${kind.replaceFirstChar { it.uppercase() }}/register", mapOf("phone" to phone, "name" to name,
            "idCard" to "11010519491231002X", "province" to "广东省", "city" to "深圳市", "county" to "南山区",
            "driverYears" to "3-5年", "driverLicenseType" to "C1", "emergencyContactName" to "钱七",
            "emergencyContactPhone" to "13913000099", "carNumber" to "粤B54321", "carTypeDm" to "02",
            "picIdCard" to "upload/idcard.jpg", "picDriverLicense" to "upload/licence.jpg", "picPath" to "upload/rider.jpg",
            "verifyCode" to sms(phone)), token).data()
    admin("/admin/$kind/approve/${record.id()}")
    return record.id()
}

/**
 * A seller's shipment of a buyer's paid order, booked as DeliveryFragment books it (type "0" driver,
 * "1" rider; model "0" booked for that carrier, "1" open to grab) and paid: gives the logistics order.
 */
fun AppDriver.delivery(type: String, model: String, driverId: String? = null, riderId: String? = null,
                       buyer: String = LogisticsOrdersTest.BUYER): JsonObject {
    // Builds the whole chain under the fixed seller, in the order each step needs.
    val seller = LogisticsOrdersTest.SELLER
    val sellerToken = user(seller)
    // The seller is registered and approved only when queryUserDetail has no userSeller yet, so
    // later calls reuse the same seller.
    if (api("/app/user/queryUserDetail", token = sellerToken).data().getAsJsonObject("userSeller") == null) {
        api("/sms/verifyCode/$seller", mapOf("phone" to seller))
        val record = api("/app/userSeller/register", mapOf("phone" to seller, "name" to "孙八", "idCard" to "11010519491231002X",
                "province" to "广东省", "city" to "深圳市", "county" to "南山区", "verifyCode" to sms(seller)), sellerToken).data()
        admin("/admin/seller/approve/${record.id()}")
    }
    // Publishes a good with one spec: 99 in stock at 10.00.
    val good = api("/app/userSeller/publish", mapOf("name" to "苹果", "title" to "新鲜苹果", "goodsTypeChildren" to "101",
            "priceList" to listOf(mapOf("formatStr" to "{\"ids\":\"10111\",\"desc\":\"500g\"}", "count" to "99", "price" to "10.00"))), sellerToken).data()
    val to = mapOf("addresseeName" to "周九", "addresseePhone" to buyer, "addresseeAddress" to "广东省深圳市南山区科技园1号",
            "addresseeLatitude" to "22.54", "addresseeLongitude" to "113.95")
    // The buyer orders one unit of that good, shipped to the address in `to`; the first order
    // returned is taken.
    val order = api("/app/order/new", mapOf("orderList" to listOf(to + mapOf("orderMxList" to listOf(mapOf("goodsId" to good.id(), "number" to 1))))),
            user(buyer)).getAsJsonArray("data")[0].asJsonObject
    // The goods order is paid through its tradeNumber before the shipment is booked.
    admin("/admin/pay/${order.get("tradeNumber").asString}")
    // The shipment reuses `to` as its addressee. type, model, driverId and riderId pass through
    // unchanged; the ids stay null for open orders.
    val delivery = api("/app/orderLogistics/new", to + mapOf("orderId" to order.id(), "sellerId" to order.get("sellerId").asString,
            "userId" to order.get("buyerId").asString, "senderName" to "孙八", "senderPhone" to seller,
            "senderAddress" to "广东省深圳市福田区华强北2号", "senderLatitude" to "22.55", "senderLongitude" to "114.08",
            "appointmentTime" to "2030-01-01 10:00:00", "amount" to 42.0, "type" to type, "driverId" to driverId,
            "riderId" to riderId, "model" to model, "remark" to "轻拿轻放"), sellerToken).data()
    // The logistics order is paid through its postNumber, and the paid order is returned.
    admin("/admin/pay/${delivery.get("postNumber").asString}")
    return delivery
}
