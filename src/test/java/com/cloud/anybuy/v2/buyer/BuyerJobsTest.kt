/*
 * Robolectric tests of the buyer's screens: cart totals and deletion, checkout and payment, order
 * tabs and paging, order detail by status, logistics, reviews and addresses. A Shop made of two
 * sellers' goods and an approved driver is built through server paths and kept in the companion,
 * so later instances reuse its goods and tokens. Each test then makes its own orders under its own
 * buyer phone. The screen helpers walk the current activity's view tree to find the shown list,
 * its rows and the tab layout, and click the nearest clickable ancestor before letting the app
 * settle. Results are checked on screen text and on server lists read back with the buyer's token.
 */
package com.cloud.anybuy.v2.buyer

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.cloud.anybuy.v2.AppDriver
import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.db.addToCart
import com.cloud.anybuy.v2.ui.chat.ChatActivity
import com.cloud.anybuy.wxapi.WXPayEntryActivity
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The buyer's jobs: cart, checkout and payment, my orders, order detail, logistics, reviews, addresses. */
@RunWith(RobolectricTestRunner::class)
class BuyerJobsTest {

    /** Goods a seller published and a driver approved, made once for the run. */
    class Shop(val seller: String, val apple: JsonObject, val banana: JsonObject, val orange: JsonObject,
               val driver: String, val driverId: String)

    companion object {
        /**
         * The Shop is kept statically, so only an instance that finds it null calls makeShop;
         * every later instance reuses the same goods and tokens.
         */
        private var shop: Shop? = null
    }

    private val d = AppDriver()
    private val s: Shop = shop ?: makeShop().also { shop = it }

    @After
    fun end() {
        PayTask.setPaid(false)
        d.close()
    }

    // ---- set-up through the server, as a seller, a driver and the back office would ----

    private fun data(answer: JsonObject) = answer.also { assertEquals(answer.toString(), "0", it.get("code").asString) }.get("data")

    /**
     * Registers and approves a seller with an SMS code, then publishes each goods array,
     * destructured as name, price, discount and postage, with one price format of 50 in stock.
     * Returns the token and the goods in the order given.
     */
    private fun seller(phone: String, vararg goods: Array<String>): Pair<String, List<JsonObject>> {
        val token = d.user(phone)
        d.api("/sms/verifyCode/$phone", mapOf("phone" to phone))
        val id = data(d.api("/app/userSeller/register", mapOf("phone" to phone, "verifyCode" to d.sms(phone), "name" to "卖家",
                "idCard" to "110101199001011234", "province" to "北京市", "city" to "北京市", "county" to "东城区"), token)).asJsonObject.get("id").asString
        d.admin("/admin/seller/approve/$id")
        return token to goods.map { (name, price, discount, postage) ->
            val format = mapOf("formatStr" to "{\"ids\":\"10111,10121\",\"desc\":\"500g,普通\"}", "count" to 50,
                    "price" to price, "discountPrice" to discount, "postage" to postage)
            data(d.api("/app/userSeller/publish", mapOf("name" to name, "title" to name + "标题", "goodsTypeParent" to "1",
                    "goodsTypeChildren" to "101", "priceList" to listOf(format)), token)).asJsonObject
        }
    }

    private fun makeShop(): Shop {
        // Apple and banana share one seller and orange has another, which the cart test needs for
        // its different-seller refusal. The discount prices are 10.00, 6.50 and 9.00, and the
        // postage is 5.00, 8.00 and 3.00.
        val (token, goods) = seller("13911000090", arrayOf("苹果", "12.00", "10.00", "5.00"), arrayOf("香蕉", "8.00", "6.50", "8.00"))
        val (_, others) = seller("13911000091", arrayOf("橙子", "9.00", "9.00", "3.00"))
        val phone = "13911000093"
        val driver = d.user(phone)
        d.api("/sms/verifyCode/$phone", mapOf("phone" to phone))
        // The driver registers with car type "02" and a plate that the logistics screen shows
        // later; its id is the one ship() books.
        val id = data(d.api("/app/userDriver/register", mapOf("phone" to phone, "verifyCode" to d.sms(phone), "name" to "王师傅",
                "idCard" to "110101199001011234", "province" to "北京市", "city" to "北京市", "carTypeDm" to "02",
                "carNumber" to "京A12345"), driver)).asJsonObject.get("id").asString
        d.admin("/admin/driver/approve/$id")
        return Shop(token, goods[0], goods[1], others[0], driver, id)
    }

    /**
     * The default flag defaults to "Y", so an address added this way becomes the default unless
     * told otherwise.
     */
    private fun address(token: String, name: String = "李四", default: String = "Y") =
            data(d.api("/app/userAddress/saveOrUpdate", mapOf("name" to name, "phone" to "13911000002", "province" to "北京市",
                    "city" to "北京市", "county" to "东城区 天安门", "addressDetail" to "2号楼", "isDefault" to default,
                    "latitude" to "39.915", "longitude" to "116.404"), token)).asJsonObject

    /** An unpaid order of these goods and numbers, made as the app makes it. */
    private fun order(token: String, vararg lines: Pair<JsonObject, Int>, remark: String = ""): JsonObject {
        // Each line carries the good's first price format, serialised as its JSON text.
        val mx = lines.map { (good, number) ->
            mapOf("goodsId" to good.get("id").asString, "name" to good.get("name").asString, "title" to good.get("title").asString,
                    "format" to good.getAsJsonArray("priceList")[0].toString(), "picture0" to "", "number" to number)
        }
        val o = mapOf("addresseeName" to "李四", "addresseePhone" to "13911000002", "addresseeAddress" to "北京市 北京市 东城区 天安门 2号楼",
                "addresseeLatitude" to "39.915", "addresseeLongitude" to "116.404", "remark" to remark, "orderMxList" to mx)
        return data(d.api("/app/order/new", mapOf("orderList" to listOf(o)), token)).asJsonArray[0].asJsonObject
    }

    private fun pay(order: JsonObject) = d.admin("/admin/pay/" + order.get("tradeNumber").asString)

    /** The seller ships a paid order by booking the driver, pays the delivery; the driver accepts it (and signs). */
    private fun ship(order: JsonObject, sign: Boolean) {
        // Books the Shop's driver for 20.5 with a remark; the logistics test reads both values
        // back.
        val lo = data(d.api("/app/orderLogistics/new", mapOf("orderId" to order.get("id").asString, "type" to "0", "model" to "0",
                "driverId" to s.driverId, "senderName" to "卖家", "senderPhone" to "13911000090", "senderAddress" to "北京市东城区王府井",
                "senderLatitude" to "39.91", "senderLongitude" to "116.41", "amount" to 20.5, "remark" to "轻放"), s.seller)).asJsonObject
        // The delivery is paid by its postNumber, and the driver then accepts it; confirm moves
        // the order on to received.
        d.admin("/admin/pay/" + lo.get("postNumber").asString)
        val id = lo.get("id").asString
        data(d.api("/app/orderLogistics/accept/$id", mapOf("orderId" to id), s.driver))
        if (sign) data(d.api("/app/orderLogistics/confirm/$id", token = s.driver))
    }

    /**
     * Reads up to 50 orders; an empty status lists every state.
     */
    private fun orders(token: String, status: String = "") = data(d.api("/app/order/buyerList",
            mapOf("page" to 1, "limit" to 50, "status" to status, "userId" to ""), token)).asJsonArray.map { it.asJsonObject }

    /**
     * Ids are compared as JsonElements, and first() throws if the order is not listed.
     */
    private fun status(token: String, order: JsonObject) = orders(token).first { it.get("id") == order.get("id") }.get("status").asString

    /** The cart as the goods detail leaves it: these goods with their spec and numbers. */
    private fun cart(vararg lines: Pair<JsonObject, Int>) {
        // Clears the personal database so the cart holds only these lines.
        val dao = RepositoryHolder.getRepository2().getPersonalDb().also { it.clearAllTables() }.getGoodDao()
        for ((json, number) in lines) {
            val good = Gson().fromJson(json, Good::class.java)
            good.format = json.getAsJsonArray("priceList")[0].toString()
            good.number = number
            assertEquals(null, dao.addToCart(good))
        }
    }

    // ---- the screen ----

    /** Taps what shows that label (as AppDriver.tap), letting the app work only briefly. */
    private fun press(label: String, ms: Long = 300) = click(d.find(label), ms)

    private fun click(view: View, ms: Long = 300) {
        var v: View? = view
        // Climbs to the first clickable ancestor; if there is none, the view itself is clicked.
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        d.settle(ms)
    }

    /**
     * Depth-first and pre-order, so parents come before their children in sibling order.
     */
    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /**
     * Takes the first view of type T in tree order; first() throws if none is shown.
     */
    private inline fun <reified T : View> shown(): T = views(d.activity.window.decorView).filter { it.isShown }.filterIsInstance<T>().first()

    private fun list(): EasyRecyclerView = shown()

    private fun count() = (list().adapter as RecyclerArrayAdapter<*>).count

    /** The row of the shown list at that position, scrolled into sight. */
    private fun row(position: Int): View {
        val rv = list().recyclerView
        rv.scrollToPosition(position)
        d.settle(200)
        // The !! fails when no holder is bound at that position after scrolling.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The row of the shown list that holds that text. */
    private fun row(text: String): View = (0 until list().adapter.itemCount).map { row(it) }
            .first { r -> views(r).any { it is TextView && it.text.toString() == text } }

    /**
     * Resolves the id name at runtime against the app's package.
     */
    private fun View.child(id: String): View = findViewById(resources.getIdentifier(id, "id", context.packageName))

    private fun View.text(id: String) = (child(id) as TextView).text.toString()

    private fun tab(index: Int) {
        // The 1500 ms gives the tab's list time to reload.
        click(shown<CommonTabLayout>().getChildAt(index), 1500)
    }

    /**
     * Returns the text after the first "toast: ", or an empty string when no toast is shown.
     */
    private fun toast() = d.screen().substringAfter("toast: ", "").trim()

    // ---- the jobs ----

    @Test
    fun cartTotalsTheCheckedGoodsWithTheirHighestPostageAndDeletesRows() {
        d.loginAs("13911000001")
        cart(s.apple to 2, s.banana to 1, s.orange to 1)
        press("购物车", 1000)
        // The cart's count is the one non-"[id]" line that ends with ")".
        assertEquals("3)", d.screen().lines().first { it.endsWith(")") && !it.startsWith("[") })
        assertEquals(listOf("0.00", "0.00", "0)"), listOf("tvPrice", "tvPostage", "btSubmit").map { (d.find(it) as TextView).text.toString() })

        press("checkAll")
        // With everything checked: 2 × 10.00 + 6.50 + 9.00 = 35.50, plus 8.00, the highest postage
        // of 5, 8 and 3, gives 43.50.
        assertTrue(d.screen().contains("[tvPrice] 43.50\n[tvPostage] 8.00\n[btSubmit] 3)"))
        click(row("苹果").child("tvAdd"))
        assertEquals("3", row("苹果").text("etCount"))
        click(row("香蕉").child("checkbox"))
        // After apple goes up to 3 and banana is unchecked: 3 × 10.00 + 9.00 = 39.00, plus postage
        // 5.00, gives 44.00.
        assertTrue(d.screen().contains("[tvPrice] 44.00\n[tvPostage] 5.00\n[btSubmit] 2)"))
        press("btSubmit")
        // Apple and orange come from different sellers, so checkout is refused.
        assertTrue(toast(), toast().endsWith("来自不同商家,请选择同一商家物品结算"))

        // edit mode: the bottom delete removes the checked goods
        press("menu_manager")
        assertFalse(d.shows("btSubmit"))
        // In edit mode, the delete button counts the two checked goods.
        assertEquals("2)", (d.find("btDelete") as TextView).text.toString())
        press("btDelete")
        press("btPositive", 1000)
        val dao = RepositoryHolder.getRepository2().getPersonalDb().getGoodDao()
        // Lists the names of the shop goods still in the cart database.
        val inCart = { listOf(s.apple, s.banana, s.orange).filter { dao.getGood(it.get("id").asString) != null }.map { it.get("name").asString } }
        assertEquals(listOf("香蕉"), inCart())
        assertEquals(1, count())
        press("btDelete")
        // Nothing is checked after the deletion, so delete only warns.
        assertEquals("请选择要移除购物车的商品", toast())

        // a row swiped open deletes its good
        press("menu_manager")
        // Brings the row into sight before it is swiped.
        row("香蕉")
        d.swipe("香蕉")
        click(row("香蕉").child("btDelete"))
        assertTrue(d.screen().contains("[tvMessage] 是否将香蕉从购物车中移除?"))
        press("btPositive", 1000)
        assertEquals(0, count())
        assertEquals(listOf<String>(), inCart())
    }

    @Test
    fun checkoutPicksTheAddressCreatesTheOrderOnceAndPaysItsTradeNumber() {
        val token = d.user("13911000004")
        d.loginAs("13911000004")
        press("订单")
        // Tab 2 is selected first, so that the later view-orders button is shown to reopen the
        // list on tab 0.
        tab(2)
        cart(s.apple to 2, s.banana to 1)
        press("购物车", 1000)
        press("checkAll")
        press("btSubmit")
        d.waitFor("确认订单")
        // 2 × 10.00 + 6.50 = 26.50, plus postage 8.00, the higher of 5 and 8, gives 34.50.
        assertTrue(d.screen().contains("[labelTotal] 共2件商品 邮费:¥8.00 合计:\n[tvTotal] ¥34.50"))
        press("btSubmit")
        assertEquals("请选择收货地址", toast())

        // the address list in pick mode: a tap on an address returns it
        address(token, "张三")
        press("添加收货地址", 1000)
        d.waitFor("张三")
        press("张三", 1000)
        assertTrue(d.screen().contains("[tvBuyerName] 张三"))
        // Scrolls to the last row to bring the note field into sight.
        row(list().adapter.itemCount - 1)
        d.type("etNote", "请放门口")

        // Alipay answers unpaid: the code's cancel path, the order stays
        press("btSubmit")
        d.waitFor("btPay")
        press("btPay", 1500)
        assertEquals("取消", toast())
        val made = orders(token)
        // Cancelling the payment still leaves exactly one order, carrying the note and the amount.
        assertEquals(1, made.size)
        assertEquals("请放门口", made[0].get("remark").asString)
        assertEquals(34.5, made[0].get("amount").asDouble, 0.001)

        // a second submit pays the same trade number: WeChat is not installed here
        press("btSubmit")
        d.waitFor("btPay")
        press("cbWxPay")
        press("btPay", 1500)
        assertEquals("请先安装微信客户端", toast())

        PayTask.setPaid(true)
        press("btSubmit")
        d.waitFor("btPay")
        press("btPay")
        d.waitFor("查看订单")
        // Paying on the third submit still leaves one order, so the submits did not create new
        // ones.
        assertEquals(1, orders(token).size)
        // back on the orders tab, its "all" tab lists the new order
        press("查看订单")
        d.waitFor("[tvState] 待买家付款")
        assertEquals(0, shown<CommonTabLayout>().currentTab)

        // paid in WeChat, whose answer comes back through its entry activity after a while away
        click(row(0).child("btRight"))
        press("cbWxPay")
        press("btPay", 1500)
        System.gc()
        // Builds the entry activity and delivers a success answer (errCode 0) as the WeChat
        // result.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        d.waitFor("返回首页")
    }

    @Test
    fun myOrdersAreListedByTabPagedAndAPaymentNotificationMovesOne() {
        val token = d.user("13911000005")
        // Twelve orders holding 1 to 12 apples; only the first is paid.
        val made = (1..12).map { order(token, s.apple to it) }
        pay(made[0])
        d.loginAs("13911000005")
        press("订单")
        d.waitFor("[tvState]")
        assertEquals(10, count())
        row(9)
        // Scrolling to the end loads the next page, so the count grows from 10 to 12.
        row(count())
        d.settle(1000)
        assertEquals(12, count())

        tab(2)
        assertEquals(1, count())
        // Tab 2 lists only the paid order.
        assertEquals("买家已付款", row(0).text("tvState"))
        pay(made[5])
        d.refresh()
        // A payment made on the server shows up after a refresh.
        assertEquals(2, count())
        tab(4)
        assertEquals(0, count())
        tab(1)
        // Tab 1 holds the eleven unpaid orders, of which the first page shows 10.
        assertEquals(10, count())
    }

    @Test
    fun anUnpaidOrderIsCancelledOrPaidFromTheListAndFromItsDetail() {
        val token = d.user("13911000006")
        val made = (1..4).map { order(token, s.banana to it) }
        d.loginAs("13911000006")
        press("订单")
        d.waitFor("取消订单")

        click(row(0).child("btLeft"))
        press("btPositive", 1000)
        assertEquals(3, count())
        // Row 0 is the newest order, made[3], and status "4" is the state a cancel leaves.
        assertEquals("4", status(token, made[3]))
        // cancelled meanwhile (on another phone): the server's message
        data(d.api("/app/order/cancel/" + made[2].get("id").asString, token = token))
        // made[2] is now at row 0, already cancelled on the server, so the list's cancel gets the
        // server's refusal.
        click(row(0).child("btLeft"))
        press("btPositive", 1000)
        assertEquals("只有待付款的订单可以取消", toast())

        PayTask.setPaid(true)
        click(row(1).child("btRight"))
        press("btPay")
        d.waitFor("返回首页")
        press("返回首页", 1000)
        assertTrue(d.shows("tvMy"))

        press("订单")
        d.refresh()
        click(row(3))
        // After the refresh, row 3 must be the oldest order, made[0], which the waitFor on its id
        // checks.
        d.waitFor("[tvOrderId] " + made[0].get("id").asString)
        PayTask.setPaid(false)
        press("btRight")
        press("btPay", 1500)
        assertEquals("取消", toast())
        press("btMiddle")
        press("btPositive", 1000)
        assertEquals("4", status(token, made[0]))
        // Once cancelled in the detail, the order loses its middle button.
        assertFalse(d.shows("btMiddle"))
    }

    @Test
    fun theOrderDetailShowsWhatEachStatusHas() {
        val token = d.user("13911000007")
        // Four orders in four states: cancelled, received (shipped and signed), shipped, and paid;
        // the list shows them newest first, so seen[0] is the paid one.
        val cancelled = order(token, s.apple to 1, remark = "不要了")
        data(d.api("/app/order/cancel/" + cancelled.get("id").asString, token = token))
        val received = order(token, s.apple to 1, s.banana to 2, remark = "收货")
        pay(received)
        ship(received, true)
        val shipped = order(token, s.banana to 1)
        pay(shipped)
        ship(shipped, false)
        val paid = order(token, s.apple to 3, remark = "已付")
        pay(paid)
        d.loginAs("13911000007")
        press("订单")
        d.waitFor("[tvState]")

        val seen = (0..3).map { i ->
            click(row(i))
            d.waitFor("[tvOrderId]")
            d.screen().also { d.back() }
        }
        assertTrue(seen[0], seen[0].contains("[tvTotal] 135.0\n[tvNote] 已付\n[tvOrderId] " + paid.get("id").asString))
        assertTrue(seen[0], seen[0].contains("[tvPayType] 支付宝\n[tvPayTime] "))
        // A paid order has no send time and no middle button yet.
        assertFalse(seen[0].contains("[tvSendTime]") || seen[0].contains("[btMiddle]"))
        // A shipped order has a send time and a middle button but no deal time.
        assertTrue(seen[1], seen[1].contains("[tvSendTime] ") && seen[1].contains("[btMiddle]") && !seen[1].contains("[tvDealTime]"))
        assertTrue(seen[2], seen[2].contains("[tvDealTime] 20") && seen[2].contains("[tvNote] 收货"))
        // A cancelled order shows no payment type and no middle button.
        assertTrue(seen[3], seen[3].contains("[tvNote] 不要了") && !seen[3].contains("[tvPayType]") && !seen[3].contains("[btMiddle]"))
        // the shipped order's left button opens the chat with its seller
        click(row(1))
        d.waitFor("[tvOrderId]")
        press("btLeft", 1000)
        assertTrue(d.activity is ChatActivity)
    }

    @Test
    fun theLogisticsOfAShippedOrderShowItsDriverAddressesAndAmount() {
        val token = d.user("13911000008")
        val o = order(token, s.banana to 2)
        pay(o)
        ship(o, false)
        // a newer order, cancelled, comes first; the shipped one lies below it, in sight only once scrolled to
        data(d.api("/app/order/cancel/" + order(token, s.apple to 1).get("id").asString, token = token))
        d.loginAs("13911000008")
        press("订单")
        d.waitFor("已取消")
        assertFalse(d.shows("卖家已发货"))
        d.scroll()
        assertTrue(d.shows("确认收货"))
        press("查看物流")
        d.waitFor("司机-王师傅")
        val screen = d.screen()
        // These are the values ship() booked: the driver's name, car type and plate, the sender
        // address, the amount and the remark.
        assertTrue(screen, screen.contains("[tvState] 已接单\n[tvRiderName] 司机-王师傅\n[tvCarType] 小面包车  京A12345"))
        assertTrue(screen, screen.contains("[tvAddressStart] 北京市东城区王府井\n[tvAddressEnd] 北京市 北京市 东城区 天安门 2号楼"))
        assertTrue(screen, screen.contains("[tvPrice] 共计金额:  ¥20.5元\n[etNote] 轻放"))
        // No pay button, since ship() already paid the delivery.
        assertFalse(d.shows("btPay"))
    }

    @Test
    fun aReceivedOrderIsReviewedWithLevelsTextAndAnUploadedPicture() {
        val token = d.user("13911000009")
        val o = order(token, s.apple to 1, s.banana to 1)
        pay(o)
        ship(o, true)
        val picture = File(RuntimeEnvironment.getApplication().filesDir, "review.jpg")
        // Writes a 64×48 JPEG into the app's files directory for the album picker to return.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture)
        d.loginAs("13911000009")
        press("订单")
        d.waitFor("评价")
        press("评价", 1000)
        press("发布")
        // With neither good reviewed, the first missing comment named is apple's.
        assertEquals("您还未填写苹果的评论", toast())

        val apple = row("苹果")
        (apple.child("etComment") as TextView).text = "很甜"
        click(apple.child("rbHigh"))
        val banana = row("香蕉")
        (banana.child("etComment") as TextView).text = "一般"
        press("发布")
        // Both goods have comments now, so the next missing item is banana's rating.
        assertEquals("您还未对香蕉进行评分", toast())
        click(row("香蕉").child("rbMiddle"))

        // a picture from the album, through the add tile of the apple's row
        val grid = row("苹果").child("recyclerEvaluatePic") as RecyclerView
        // The last child of the grid is the add tile; pick returns the picture file through it.
        d.pick(grid.getChildAt(grid.childCount - 1), picture).settle(100)
        // Two items: the picture and the add tile.
        assertEquals(2, (row("苹果").child("recyclerEvaluatePic") as RecyclerView).adapter!!.itemCount)

        press("发布")
        d.waitFor("toast: 发表评论成功")
        val comments = data(d.api("/app/goodsComment/list", mapOf("page" to 1, "limit" to 10, "goodsId" to s.apple.get("id").asString), token))
                .asJsonArray.map { it.asJsonObject }.filter { it.get("orderId").asString == o.get("id").asString }
        assertEquals(1, comments.size)
        assertEquals("很甜", comments[0].get("content").asString)
        // The rating chosen with rbHigh is stored as level 0.
        assertEquals(0, comments[0].get("level").asInt)
        assertTrue(comments[0].get("details").asString.startsWith("upload/"))
        // The stored path under "upload/" is served back with content.
        assertTrue(d.admin("/resource/" + comments[0].get("details").asString).isNotEmpty())
    }

    @Test
    fun addressesAreAddedWithTheCodesChecksEditedAndDeleted() {
        val token = d.user("13911000010")
        address(token, "李四")
        d.loginAs("13911000010")
        press("tvMy", 1000)
        press("tvRecvAddress", 1000)
        d.waitFor("李四")
        // The default address is tagged before its area text.
        assertTrue(row("李四").text("tvAddress").startsWith(" 默认  北京市"))

        press("新增", 1000)
        press("保存", 600)
        assertEquals("请输入收货人", toast())
        // A seven-digit phone counts as not entered.
        d.type("etName", "张三").type("etPhone", "1391100")
        press("保存", 600)
        assertEquals("请输入手机号码", toast())
        d.type("etPhone", "13911000011")
        press("保存", 600)
        assertEquals("请选择所在地区", toast())
        // the area: searched on the map picker, then confirmed
        press("tvArea", 1500)
        press("etSearch", 1000)
        d.type("etSearch", "故宫")
        press("tvSearch", 1500)
        press("故宫博物院", 1500)
        press("menu_sure", 1000)
        assertTrue(d.screen(), (d.find("tvArea") as TextView).text.startsWith("北京市 北京市 东城区 故宫博物院"))
        press("保存", 600)
        assertEquals("请输入详细地址", toast())
        d.type("etAddress", "1号院")
        press("保存", 600)
        d.waitFor("toast: 添加地址成功")
        assertEquals(2, count())
        // The new address becomes the default, and the old one loses its tag.
        assertTrue(row("张三").text("tvAddress").startsWith(" 默认 "))
        assertFalse(row("李四").text("tvAddress").contains("默认"))

        click(row("李四").child("tvEdit"), 1000)
        d.type("etName", "李四四")
        press("保存", 600)
        d.waitFor("toast: 地址修改成功")
        // Editing the name keeps the phone the address was created with.
        assertEquals("13911000002", row("李四四").text("tvPhone"))

        d.swipe("李四四")
        click(row("李四四").child("btDelete"))
        press("btPositive", 1000)
        assertEquals(1, count())
        val left = data(d.api("/app/userAddress/list", token = token)).asJsonArray
        // The server list agrees that only the new address is left.
        assertEquals(listOf("张三"), left.map { it.asJsonObject.get("name").asString })
    }
}
