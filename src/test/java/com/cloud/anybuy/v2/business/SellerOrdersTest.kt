/*
 * Robolectric tests that drive the app as a seller through AppDriver: listing the shop's orders by
 * status tab and opening their details, then booking, timing and paying a delivery for a paid
 * order. Each test first sets up goods, orders, addresses and carriers through server paths, using
 * the top-level order and carrier extensions at the end of the file. It then logs in and walks the
 * screens with press, click and waitFor, matching the shown text as "[id] text" lines. PayTask's
 * paid flag is static state that a test switches on, so close() resets it and closes the driver
 * after every test.
 */
package com.cloud.anybuy.v2.business

import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.cloud.anybuy.v2.AppDriver
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar

/** The shop's orders, their detail, and shipping one by a logistics order at an appointed time that the seller pays. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")   // a tall phone: the lists show all their rows
class SellerOrdersTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own driver, and close()
     * closes it.
     */
    private val app = AppDriver()

    @After
    fun close() {
        // Without this reset, a test that set the flag would make Alipay answer paid in the next
        // test.
        PayTask.setPaid(false)
        app.close()
    }

    @Test
    fun shopOrdersByTabWithTheirDetailByStatus() {
        val phone = "13912000040"
        val buyer = "13912000041"
        val good = app.good(app.seller(phone), "葡萄")
        // All three orders come from one buyer; the third is cancelled through the server, so the
        // list holds one order in each of three states.
        val unpaid = app.order(buyer, good, paid = false)
        val paid = app.order(buyer, good, paid = true)
        val cancelled = app.order(buyer, good, paid = false)
        app.ok("/app/order/cancel/${id(cancelled)}", token = app.user(buyer))
        // The trailing "\n" makes the order number match a whole line, so id 12 is not found
        // inside the line for id 123.
        app.loginAs(phone).press("tvShop", "我的商铺").press("订单管理", "订单编号: ${id(cancelled)}\n")
        val all = app.shown()
        // The all tab lists every order, including the unpaid one, which carries the
        // awaiting-payment state.
        assertTrue(all, listOf(unpaid, paid).all { all.contains("订单编号: ${id(it)}\n") } && all.contains("[tvState] 待买家付款"))

        // The paid tab has to drop both the unpaid and the cancelled order.
        app.click(app.near("全部", "已支付")).gone("订单编号: ${id(unpaid)}\n").gone("订单编号: ${id(cancelled)}\n")
        app.click(app.near("订单编号: ${id(paid)}", "btLeft"), "订单详情")
        val detail = app.shown()
        // A paid order's detail offers shipping on its right button and shows Alipay as the
        // payment method, the method the back-office payment records.
        assertTrue(detail, detail.contains("[tvState] 已支付") && detail.contains("[btRight] 发货") && detail.contains("[tvPayType] 支付方式：支付宝"))
        app.back().click(app.near("全部", "已取消")).gone("订单编号: ${id(paid)}\n")
        app.click(app.near("订单编号: ${id(cancelled)}", "btRight"), "[tvState] 已取消")
    }

    @Test
    fun shipAnOrderByTheNearestDriverAndPayForIt() {
        val phone = "13912000050"
        val token = app.seller(phone)
        // Each place holds the isDefault flag, latitude and longitude: the first address is the
        // default, and the second sits at the point later used as sender.
        for ((detail, place) in listOf("东长安街1号" to listOf("Y", "39.900000", "116.400000"), "王府井1号" to listOf("N", "39.915119", "116.403963"))) {
            app.ok("/app/userAddress/saveOrUpdate", mapOf("name" to "店主", "phone" to phone, "province" to "北京市", "city" to "北京市",
                    "county" to "东城区", "addressDetail" to detail, "isDefault" to place[0], "latitude" to place[1], "longitude" to place[2]), token)
        }
        // order() puts the addressee at 39.99, 116.31, the end point that fare() measures to.
        val order = app.order("13912000051", app.good(token, "西瓜"), paid = true)
        // Only the near driver's record is kept; its id is checked against the booked logistics
        // record.
        val near = app.carrier("driver", "13912000052", "近师傅", "39.920000", "116.410000")
        app.carrier("driver", "13912000053", "远师傅", "39.700000", "116.100000")
        app.carrier("rider", "13912000054", "赵骑手", "39.918000", "116.400000")
        val sender = LatLng(39.915119, 116.403963)
        // the start price covers the start distance, each km of the route past it costs the price per km
        fun fare(from: LatLng, start: String, startKm: Int, perKm: String): Double {
            // The distance in meters is rounded to a whole meter, then turned into km with two
            // decimals, HALF_UP.
            val km = BigDecimal(Math.round(DistanceUtil.getDistance(from, LatLng(39.99, 116.31)))).divide(BigDecimal(1000), 2, RoundingMode.HALF_UP)
            return (BigDecimal(start) + (km - BigDecimal(startKm)).max(BigDecimal.ZERO) * BigDecimal(perKm)).setScale(2, RoundingMode.HALF_UP).toDouble()
        }
        app.loginAs(phone).press("tvShop", "我的商铺").press("订单管理", "订单编号: ${id(order)}\n")
        // The shipping screen opens with the default address as start, so the first fare is
        // measured from 39.9, 116.4.
        app.click(app.near("订单编号: ${id(order)}", "btRight"), "[tvAddressStart] 北京市 北京市 东城区 东长安街1号")
                .waitFor("[tvPrice] 共计金额:  ${fare(LatLng(39.9, 116.4), "8.00", 3, "2.00")}元")   // 轻骑, the first car type, rides
        app.press("tvAddressStart", "北京市 北京市 东城区 王府井1号").press("北京市 北京市 东城区 王府井1号", "[tvAddressStart] 北京市 北京市 东城区 王府井1号")
                .waitFor("[tvPrice] 共计金额:  ${fare(sender, "8.00", 3, "2.00")}元")   // another sender, picked
        app.press("tvChargingRules").gone("[tvAddressStart]").back().waitFor("[tvAddressStart]")

        // The plate is the one carrier() registered: the prefix plus the phone's last five digits.
        app.press("etChoose", "骑手-赵骑手").press("骑手-赵骑手", "[etChoose] 赵骑手 京A00054")
        app.press("小面包车", "[labelChoose] 选择司机").waitFor("[etChoose] (请选择)")   // another car type drops the rider
        // The van rate is 30.00 for the first 5 km and 4.00 per km after that.
        val price = fare(sender, "30.00", 5, "4.00")
        app.waitFor("[tvPrice] 共计金额:  ${price}元")

        app.press("etChoose", "司机-远师傅")
        val drivers = app.shown()
        // Drivers are listed nearest first, and each shows its distance in km to one decimal,
        // rounded HALF_UP from the meters.
        assertTrue(drivers, drivers.indexOf("司机-近师傅") < drivers.indexOf("司机-远师傅")
                && drivers.contains("距离" + BigDecimal(DistanceUtil.getDistance(sender, LatLng(39.92, 116.41)) / 1000).setScale(1, RoundingMode.HALF_UP) + "公里"))
        app.press("司机-近师傅", "[etChoose] 近师傅 京A00052")

        // the appointment time: back and cancel close the picker and keep it; the hour wheel turned and confirmed sets it
        fun appointment() = (app.find("tvTimeAppointment") as TextView).text.toString().substringAfter("预约时间:   ")
        val before = appointment()
        app.tap("tvTimeAppointment").waitFor("[btnCancel] 取消\n[btnSubmit] 确定").back().gone("[btnSubmit]").waitFor("[tvAddressStart]")
        app.tap("tvTimeAppointment").wheel(1).press("btnCancel").gone("[btnCancel]")
        assertEquals(before, appointment())
        // The expected time is now plus one hour, capped at 23, so setting the hour never rolls
        // the calendar into the next day; the minutes and seconds are those of now.
        val opened = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, minOf(get(Calendar.HOUR_OF_DAY) + 1, 23)) }
        app.tap("tvTimeAppointment").wheel(1).press("btnSubmit").gone("[btnSubmit]")
        val chosen = appointment()
        // The 5 s tolerance covers the time between computing the expectation and the picker
        // reading the clock.
        assertTrue(chosen, Math.abs(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(chosen).time - opened.timeInMillis) < 5000)

        app.press("btSubmit", "[btPay]").press("btPay", "toast: 取消")   // Alipay answers unpaid: still shipping
        PayTask.setPaid(true)
        app.settle(600).press("btSubmit", "[btPay]").press("btPay", "toast: 物流订单支付成功").gone("[tvAddressStart]")   // past the submit's 500 ms throttle
        // The last entry of the data array is taken as the logistics record just booked for this
        // order.
        val booked = JsonParser().parse(app.admin("/admin/logistics/${id(order)}")).asJsonObject.getAsJsonArray("data").last().asJsonObject
        // The record must name the near driver, type and model 0, the fare shown as a Double
        // string (for example "37.0") and the exact appointment text.
        assertEquals(listOf(near.get("id").asString, "0", "0", price.toString(), chosen),
                listOf("driverId", "type", "model", "amount", "appointmentTime").map { booked.get(it).asString })
        app.admin("/admin/pay/" + booked.get("postNumber").asString)   // the payment's notification
        app.settle(1000).refresh().waitFor("[tvState] 已发货")   // once the refresh that the payment started has ended
    }

    /**
     * Every order and record is referenced by its "id" as a string.
     */
    private fun id(o: JsonObject) = o.get("id").asString
}

/** A buyer's order of one good, set up through the server's paths and paid by the back office when paid. */
fun AppDriver.order(buyer: String, good: JsonObject, paid: Boolean): JsonObject {
    // A single line of quantity one with an empty format.
    val line = mapOf("goodsId" to good.get("id").asString, "number" to 1, "format" to "")
    val order = ok("/app/order/new", mapOf("orderList" to listOf(mapOf("addresseeName" to "王五", "addresseePhone" to buyer,
            "addresseeAddress" to "北京市 北京市 海淀区 中关村1号", "addresseeLatitude" to "39.990000", "addresseeLongitude" to "116.310000",
            "orderMxList" to listOf(line)))), user(buyer)).getAsJsonArray("data")[0].asJsonObject
    // The back office marks the order paid by its trade number, the same path the seller test uses
    // to confirm the payment.
    if (paid) admin("/admin/pay/" + order.get("tradeNumber").asString)
    return order
}

/** An approved driver (of 小面包车) or rider at that place, applied through the server's path. */
fun AppDriver.carrier(kind: String, phone: String, name: String, latitude: String, longitude: String): JsonObject {
    val token = user(phone)
    // Asks for a code that sms() then reads back for the register call.
    api("/sms/verifyCode/$phone", mapOf("phone" to phone))
    // The kind picks the path by its capitalised first letter: "driver" gives
    // /app/userDriver/register and "rider" gives /app/userRider/register; both register car type
    // "02".
    val record = ok("/app/user${kind.replaceFirstChar { it.uppercase() }}/register", mapOf("phone" to phone, "verifyCode" to sms(phone),
            "name" to name, "idCard" to ID_CARD, "province" to "北京市", "city" to "北京市", "county" to "东城区", "carTypeDm" to "02",
            "carNumber" to "京A" + phone.takeLast(5), "latitude" to latitude, "longitude" to longitude), token).getAsJsonObject("data")
    // Approval goes through the same kind, /admin/driver/ or /admin/rider/, and takes the record's
    // id.
    admin("/admin/$kind/approve/" + record.get("id").asString)
    return record
}
