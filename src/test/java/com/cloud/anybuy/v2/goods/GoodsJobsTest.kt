/*
 * Drives the app's goods screens end to end under Robolectric through AppDriver, against the
 * server the app calls: home banner and pull-to-refresh, the entries that follow an application's
 * audit state, categories, search paging, goods detail with specs and cart, comment paging, the
 * shop and the chat page. Each test gets its own AppDriver and logs in with its own phone number.
 * Constructing the test class calls seed(), which publishes the sellers, goods, rider and
 * commented orders the tests share. seed() keeps its result in the file-level seeded, so later
 * calls return the same Goods without asking the server again. The helpers ok, applyAs and good
 * wrap the server's API and fail the test on any answer whose code is not "0".
 */
package com.cloud.anybuy.v2.goods

import android.support.v4.view.ViewPager
import android.webkit.WebView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.AppDriver
import com.cloud.anybuy.v2.event.ShowHomeEvent
import com.cloud.anybuy.v2.event.ShowOrderEvent
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.ui.chat.ChatActivity
import com.cloud.anybuy.v2.ui.main.MainActivity
import com.cloud.anybuy.v2.ui.main.MainFragment
import com.google.gson.JsonElement
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Home, categories, search, goods detail, comments, the seller's shop and chat, from the app's own screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the sandbox of the other AppDriver tests, whose app reaches their server
class GoodsJobsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh driver,
     * released by close().
     */
    private val app = AppDriver()
    /**
     * Runs at construction, before the test body. Only the first call publishes anything; later
     * instances get the cached Goods.
     */
    private val goods = app.seed()

    /**
     * Runs after every test, including failing ones, so the next test starts with a new driver.
     */
    @After
    fun close() = app.close()

    @Test
    fun homeBannerPlaysAndOpensItsGoodAndPullToRefreshReloadsGridAndUserDetail() {
        val phone = "13910000010"
        app.loginAs(phone).waitFor("[tvName] j10红锅")
        val pager = app.find("bannerViewPager") as ViewPager
        // The banner's adapter adds one page at each end for looping, so position 1 holds the
        // first picture.
        assertEquals("the first picture shows first", 1, pager.currentItem)
        // Lets the app run long enough for the banner's autoplay to move on by one page.
        app.settle(3500)
        assertEquals("then the banner moves on", 2, pager.currentItem)
        app.tapBannerPage(2).back()

        app.tap("tvShop").waitFor("商家注册").back()
        // A new application leaves this user pending. The user detail loaded at login does not
        // have it yet, so the shop entry changes only after the refresh below.
        app.applyAs(phone, "seller")   // pending from now on, which only a new user detail shows
        // These goods are published after the home page has loaded. They can only appear through
        // the refresh below.
        app.good(goods.seller, "j10新锅", "j10新锅", 1)
        app.good(goods.seller, "j10黑锅", "j10黑锅", 2)
        app.refresh().waitFor("[tvName] j10新锅")
        assertEquals("the toolbar is whole again once the header is back", 1f, app.find("clToolBar").alpha)
        // The banner is tapped at its current page after the reload, so tapBannerPage reads the
        // server's new list. The shop entry now shows a tip dialog instead of the registration
        // form.
        app.tapBannerPage(pager.currentItem).back().tap("tvShop").waitFor("[btTipOk]")
    }

    /** Taps the banner's page at that pager position, which opens the good the server lists there. */
    private fun AppDriver.tapBannerPage(page: Int): AppDriver {
        val pager = find("bannerViewPager") as ViewPager
        // The goods the server lists at /goods/index/2, in the order the banner shows them. They
        // are fetched anew on each call, so a reload on the server side is picked up.
        val names = ok("/goods/index/2").asJsonArray.map { it.asJsonObject.get("name").asString }
        // A child's index in the pager need not match its page, so the page is read from the
        // child's layout params by reflection.
        val position = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { position.getInt(it.layoutParams) == page }.performClick()
        // Maps a pager page to a list index, with the looping pages folded back. With three names,
        // page 1 gives index 0, page 4 gives 0 again and page 0 gives 2.
        return settle().waitFor("[tvName] " + names[(page - 1 + names.size) % names.size])
    }

    @Test
    fun shopDriverAndRiderEntriesFollowTheAuditStatusAndHomeReportsThePosition() {
        val phone = "13910000020"
        val token = app.user(phone)
        // The seller application is rejected, the driver application stays pending and the rider
        // application is approved, so each entry below shows a different state.
        app.admin("/admin/seller/reject/" + app.applyAs(phone, "seller"))
        app.applyAs(phone, "driver")
        app.admin("/admin/rider/approve/" + app.applyAs(phone, "rider"))
        // These properties give the position that home is expected to send. The finally block
        // clears them, so other tests never see them.
        System.setProperty("baidu.location.latitude", "31.230416")
        System.setProperty("baidu.location.longitude", "121.473701")
        try {
            app.loginAs(phone).settle()
            // Reads the user detail directly from the server with this phone's own token, to
            // confirm the position arrived there.
            val user = app.ok("/app/user/queryUserDetail", token = token).asJsonObject.getAsJsonObject("user")
            assertEquals("31.230416 121.473701", user.get("latitude").asString + " " + user.get("longitude").asString)
        } finally {
            System.clearProperty("baidu.location.latitude")
            System.clearProperty("baidu.location.longitude")
        }
        app.tap("tvShop").tap("btTipOk").waitFor("[etName] 张三")   // refused: the form again, prefilled
        app.back().tap("tvDriver").tap("btTipOk")   // under review: only the tip
        assertTrue(app.screen().contains("[tvMy]"))
        app.tap("tvRider").waitFor("我是骑手")
    }

    @Test
    fun categoriesShowSecondLevelTypesAndListTheirGoods() {
        app.loginAs("13910000011").tap("tvClassify").waitFor("水果")
        // Goods seeded with the default type 402 are listed under this second-level type; the 401
        // bowls are not.
        app.tap("日用百货").waitFor("厨房用品").tap("厨房用品").waitFor("[tvName] j10红锅")
        assertFalse(app.screen().contains("[tvName] j10碗"))   // those are 纸品清洁
    }

    @Test
    fun searchByKeywordPagesAndRefreshes() {
        // Searching with an empty keyword must be refused before any request is made.
        app.loginAs("13910000013").tap("etSearch").tap("tvSearch")
        assertTrue(app.screen().contains("toast: 请输入要搜索的商品"))
        app.type("etSearch", "j10碗").tap("tvSearch").waitFor("[tvName] j10碗21")
        val list = app.find("recyclerClassify") as EasyRecyclerView
        val adapter = list.adapter as RecyclerArrayAdapter<Good>
        // The 21 seeded bowls fill one page of 20, so the first load stops at 20.
        assertEquals(20, adapter.count)
        list.recyclerView.scrollToPosition(20)   // the more view asks for the next page
        // The trailing newline matches only the line ending in 1, not the lines for bowls 10 to
        // 19.
        app.settle().waitFor("[tvName] j10碗1\n")
        assertEquals(21, adapter.count)
        // Published after the first load, so only the refresh can bring it in, at the top.
        app.good(goods.seller, "j10碗22", "j10碗", 3, "401")
        app.refresh()   // page 1 again; the more view, still in sight, may ask for page 2
        // The list is expected newest first. If page 2 also arrived, the count is 22 and every
        // name from bowl 22 down to bowl 1 is expected. If not, the count is 20 and bowls 22 down
        // to 3 are expected.
        assertEquals((22 downTo 1).map { "j10碗$it" }.take(adapter.count), adapter.allData.map { it.name })
    }

    @Test
    fun goodDetailChoosesASpecAddsToCartBuysNowAndGoesToTheCart() {
        val phone = "13910000012"
        // Saves a default address through the API, so that buy-now opens with it filled in.
        app.ok("/app/userAddress/saveOrUpdate", mapOf("name" to "王五", "phone" to phone, "province" to "北京市", "city" to "北京市",
                "county" to "东城区", "addressDetail" to "1号", "isDefault" to "Y", "longitude" to "116.4", "latitude" to "39.9"), app.user(phone))
        app.loginAs(phone).tap("j10红锅").waitFor("[tvBusinessAddress] 北京市北京市").waitFor("评论11")
        val detail = app.screen()
        // Discount and list price, postage and the service text come from the first price entry in
        // good(). The 11 sold match the 11 orders seed() places.
        listOf("[tvPrice] ¥9.90  ¥12.00", "[tvPostage] 快递: ¥6.00", "[tvSale] 月销: 11件", "[tvService] 正品保证,极速退款",
                "评论10", "评论9").forEach { assertTrue(detail, detail.contains(it)) }
        // The detail shows only the three newest comments: 11, 10 and 9.
        assertFalse(detail.contains("评论8"))
        assertEquals(5, (app.find("bannerViewPager") as ViewPager).adapter!!.count)   // three pictures and the loop's two
        // Two detail pictures, matching the two paths in good()'s details.
        assertEquals(2, (app.find("recyclerDetails") as EasyRecyclerView).adapter.itemCount)

        app.tap("btBuy").waitFor("toast: 请选择商品规格")
        // good() prices only two of the three materials, so the one without a price entry has no
        // stock.
        app.tap("tvSelect").waitFor("玻璃").tap("玻璃").tap("立即购买").waitFor("toast: 当前规格无库存")
        // The ceramic entry has a count of 2. tvAdd raises the quantity from 1 to 2 before adding
        // to the cart.
        app.tap("陶瓷").waitFor("[tvFormatCount] 库存(2件)").tap("tvAdd").tap("加入购物车").waitFor("toast: 添加至购物车成功")
        // Shows the chosen spec and quantity with that spec's discount and list price.
        app.waitFor("[tvSelect] 陶瓷 x 2").waitFor("[tvPrice] ¥18.00  ¥20.00").tap("btShopCart")
        // The cart now holds 2, the whole stock, so adding again from the detail must fail with
        // the server's message.
        app.waitFor("toast: 添加购物车失败,该商品购物车中已有2件,购买数量超出库存数量")
        app.tap("btBuy").waitFor("王五")
        app.back().tap("tvShopCart").waitFor("j10红锅")
        // The visible fragment's index in MainFragment.fragments tells which tab is shown.
        val main = (app.activity as MainActivity).supportFragmentManager.fragments[0] as MainFragment
        assertEquals("the cart tab", 2, main.fragments.indexOfFirst { !it.isHidden })
        EventBus.getDefault().postSticky(ShowOrderEvent(0))   // as the paid order's page asks
        assertEquals("the order tab", 1, app.settle().let { main.fragments.indexOfFirst { !it.isHidden } })
        EventBus.getDefault().postSticky(ShowHomeEvent())
        app.settle().waitFor("[tvMy]")
    }

    @Test
    fun allCommentsArePagedAndTheirPicturesPreviewed() {
        app.loginAs("13910000014").tap("j10红锅").tap("tvCommentAll").waitFor("评论11").waitFor("好评")
        val list = app.find("recyclerClassify") as EasyRecyclerView
        // Of the 11 seeded comments, the first page holds 10.
        assertEquals(10, (list.adapter as RecyclerArrayAdapter<*>).count)
        // The commenting buyer's phone is shown masked.
        assertTrue(app.screen().contains("139****04"))
        list.recyclerView.scrollToPosition(10)
        // Scrolling to the load-more view fetches the 11th, oldest comment. The newline keeps
        // "评论1" from matching comments 10 and 11.
        app.settle().waitFor("评论1\n")
        // Opens the picture preview; the path checked is the first picture of the tapped comment's
        // details.
        app.tap("ivEvaluate")
        val preview = app.activity as ImagePreviewDelActivity
        val item = (preview.intent.getSerializableExtra("extra_image_items") as ArrayList<*>)[0] as ImageItem
        assertTrue(item.path, item.path.endsWith("/resource/static/goodsType/4.png"))
    }

    @Test
    fun shopShowsTheSellersGoodsAndChatOpensTheSellersPage() {
        // The logged-in user's id, read from the server, must appear as fromId in the chat page's
        // address.
        val me = app.ok("/app/user/queryUserDetail", token = app.user("13910000015")).asJsonObject.getAsJsonObject("user").get("id").asString
        app.loginAs("13910000015").tap("j10红锅").tap("tvCustomerService")
        val web = app.activity.findViewById<WebView>(R.id.webView)
        val url = "https://h5.chat.example/message/index.html?fromId=$me&toId=${goods.sellerId}"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Two entries are pushed onto the WebView's history, so the first back press below only
        // goes back inside the page.
        shadowOf(web).pushEntryToHistory(url)   // the page went on to a conversation
        shadowOf(web).pushEntryToHistory("https://h5.chat.example/message/chat.html")
        app.back()
        assertEquals(url, web.url)
        // With no page history left, back leaves the chat screen.
        app.back()
        assertFalse(app.activity is ChatActivity)

        // The shop shows the shop name applyAs registers and only this seller's goods, not the
        // other seller's.
        app.tap("tvShop").waitFor("j10鲜果铺").waitFor("[tvName] j10红锅")
        assertFalse(app.screen().contains("j10他店"))
        // a pull reloads the shop's goods and the header closes again
        app.refresh().waitFor("下拉可以刷新")
    }
}

/**
 * The main seller's token, as given by user(), and that seller's id on the server.
 */
private class Goods(val seller: String, val sellerId: String)

/**
 * Set by the first successful seed() and returned by each later call.
 */
private var seeded: Goods? = null

/** The goods these tests share, set up once through the server as sellers and a buyer would. */
private fun AppDriver.seed(): Goods = seeded ?: run {
    val seller = user("13910000001")
    // A seller application must be approved before that seller publishes anything.
    admin("/admin/seller/approve/" + applyAs("13910000001", "seller"))
    val other = user("13910000003")
    admin("/admin/seller/approve/" + applyAs("13910000003", "seller"))
    good(other, "j10他店", "j10他店", 3)
    (1..21).forEach { good(seller, "j10碗$it", "j10碗", 3, "401") }
    good(seller, "j10蓝锅", "j10蓝锅", 2)
    good(seller, "j10白锅", "j10白锅", 2)
    // The good the detail, comment and shop tests open.
    val red = good(seller, "j10红锅", "j10红锅", 1)
    val rider = user("13910000002")
    admin("/admin/rider/approve/" + applyAs("13910000002", "rider"))
    val buyer = user("13910000004")
    val address = mapOf("addresseeName" to "赵六", "addresseePhone" to "13910000004", "addresseeAddress" to "北京市东城区1号")
    for (i in 1..11) {   // each comment needs its own received order
        // The buyer places a one-item order of the red good; the answer's first order is used.
        val order = ok("/app/order/new", mapOf("orderList" to listOf(address + ("orderMxList" to
                listOf(mapOf("goodsId" to red, "number" to 1))))), buyer).asJsonArray[0].asJsonObject
        admin("/admin/pay/" + order.get("tradeNumber").asString)
        // The seller creates the delivery for the paid order. It is then paid by its postNumber,
        // accepted and confirmed by the rider, so the buyer can comment.
        val lo = ok("/app/orderLogistics/new", mapOf("orderId" to order.get("id").asString, "type" to "1", "model" to "1",
                "senderAddress" to "东城1号", "senderLatitude" to "39.9", "senderLongitude" to "116.4", "amount" to 8.0), seller).asJsonObject
        admin("/admin/pay/" + lo.get("postNumber").asString)
        ok("/app/orderLogistics/accept/" + lo.get("id").asString, token = rider)
        ok("/app/orderLogistics/confirm/" + lo.get("id").asString, token = rider)
        // Each comment carries two pictures; the preview test expects the first of them.
        ok("/app/goodsComment/save", mapOf("orderId" to order.get("id").asString, "goodsId" to red, "level" to 0,
                "content" to "评论$i", "details" to "static/goodsType/4.png,static/goodsType/3.png"), buyer)
    }
    val sellerId = ok("/app/user/queryUserDetail", token = seller).asJsonObject.getAsJsonObject("user").get("id").asString
    // Caches the result, so no later test publishes these goods a second time.
    Goods(seller, sellerId).also { seeded = it }
}

/** The answer's data, failing on an error. */
private fun AppDriver.ok(path: String, body: Map<String, Any?> = emptyMap(), token: String? = null): JsonElement {
    val answer = api(path, body, token)
    // The message of a failing assert is the whole answer, so the server's reason shows in the
    // test report.
    assertEquals(answer.toString(), "0", answer.get("code").asString)
    return answer.get("data")
}

/** Applies as seller, driver or rider (with an SMS code), giving the application's id. */
private fun AppDriver.applyAs(phone: String, area: String): String {
    // Makes sure the account exists and gets its token before the application is sent.
    val token = user(phone)
    // Asks the server to send a code, which sms(phone) then reads back for the form.
    api("/sms/verifyCode/$phone", mapOf("phone" to phone))
    val common = mapOf("phone" to phone, "verifyCode" to sms(phone), "name" to "张三", "idCard" to "110101199001011234",
            "province" to "北京市", "city" to "北京市", "county" to "东城区", "address" to "1号", "carNumber" to "京A12345")
    val extra = mapOf("seller" to mapOf("shopName" to "j10鲜果铺", "scopeBusiness" to "厨具", "addressBusiness" to "东城1号",
            "pic02" to "a", "pic03" to "b", "pic04" to "c"), "driver" to mapOf("carTypeDm" to "02"), "rider" to emptyMap())
    // The path is built from the area name, for example seller gives /app/userSeller/register.
    // getValue throws for any area not in extra.
    return ok("/app/user${area.capitalize()}/register", common + extra.getValue(area), token).asJsonObject.get("id").asString
}

/** Publishes a good in 厨房用品 (or another child type) with a price for two of its three materials, in a home section. */
private fun AppDriver.good(seller: String, name: String, title: String, section: Int, type: String = "402"): String {
    // Builds one price entry. formatStr is a JSON string naming the spec's ids and description.
    fun price(ids: String, desc: String, count: Int, price: String, discount: String, postage: String) = mapOf(
            "formatStr" to "{\"ids\":\"$ids\",\"desc\":\"$desc\"}", "count" to count, "price" to price, "discountPrice" to discount, "postage" to postage)
    // The parent type is the child type's first character, so 402 gives parent "4".
    val id = ok("/app/userSeller/publish", mapOf("name" to name, "title" to title, "goodsTypeParent" to type.take(1),
            "goodsTypeChildren" to type, "picture0" to "static/goodsType/4.png", "picture1" to "static/goodsType/1.png",
            "picture2" to "static/goodsType/2.png", "service" to "正品保证,极速退款", "details" to "static/goodsType/3.png,static/goodsType/4.png",
            "priceList" to if (type == "402") listOf(price("40211", "不锈钢", 50, "12.00", "9.90", "6.00"), price("40212", "陶瓷", 2, "20.00", "18.00", "8.00"))
            else listOf(price("40111", "单包", 5, "3.00", "2.50", "0.00"))), seller).asJsonObject.get("id").asString
    // Puts the good in the given home section, so it appears there on home.
    admin("/admin/goods/recommend/$id/$section")
    return id
}
