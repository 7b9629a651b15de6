/*
 * Drives the seller screens end to end against the replacement server, then reads the server's
 * records back to check what was saved. Each test prepares its accounts and goods straight through
 * server paths with seller and good, logs in through the login screen, and then taps and types
 * with press, click and near, which wait for an expected text before going on.
 */
package com.cloud.anybuy.v2.business

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cloud.anybuy.v2.AppDriver
import com.google.gson.JsonObject
import com.jallalor.easyrecyclerview.EasyRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The seller's application, shop home, goods on and off the shelf, publishing and editing a good. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")   // a tall phone: the lists show all their rows
class SellerGoodsTest {
    /**
     * Each test gets a fresh driver, since JUnit makes a new instance each time; constructing it
     * clears the stored token and replaces the event bus.
     */
    private val app = AppDriver()

    @After
    fun close() = app.close()

    @Test
    fun applyAsSellerThenTheRefusedApplicationComesPrefilled() {
        // The server keeps running across tests, so each test uses its own phone numbers.
        val phone = "13912000001"
        app.loginAs(phone).press("tvShop", "商家注册")
        app.press("btNext", "toast: 请输入验证码")   // the phone comes from the login, the code is missing
        app.press("tvGetVerifyCode", "toast: 验证码已发送至$phone").type("etVerifyCode", "abcd")
        // Each press picks one level and waits for the next; the last press waits for all three
        // levels joined in the field.
        app.press("etCity", "广东省").press("广东省", "深圳市").press("深圳市", "南山区").press("南山区", "[etCity] 广东省 深圳市 南山区")
        app.type("etAddress", "科技园1号").type("etName", "张三").type("etIdCard", ID_CARD)
                .type("etEmergencyName", "李四").type("etEmergencyPhone", "13912000002").press("btNext", "[etShopName]")
        app.type("etShopName", "张三水果").type("etScope", "水果").press("btSubmit", "toast: 请上传身份证正面照片")
        app.pick("ivIdCardFront", picture("front.png")).pick("ivIdCardReverse", picture("back.png"))
                .pick("ivIdCardHand", picture("hand.png")).press("btSubmit", "toast: 验证码错误")   // the server's word on a wrong code
        // Back returns to the first page, where the server's real code replaces the wrong one; the
        // shop page keeps its name.
        app.back().type("etVerifyCode", app.sms(phone)).press("btNext", "[etShopName] 张三水果").press("btSubmit", "toast: 提交成功")

        // Because the answer to the register call is not checked, user() on an already registered
        // phone still gives a login token.
        val seller = app.ok("/app/user/queryUserDetail", token = app.user(phone)).getAsJsonObject("data").getAsJsonObject("userSeller")
        assertEquals("广东省 深圳市 南山区 张三 张三水果 0",
                listOf("province", "city", "county", "name", "shopName", "auditStatus").joinToString(" ") { seller.get(it).asString })
        assertTrue(listOf("pic02", "pic03", "pic04").all { seller.get(it).asString.startsWith("upload/") })
        app.admin("/admin/seller/reject/" + seller.get("id").asString)
        app.refresh().press("tvShop", "[btTipOk]").press("btTipOk", "商家信息修改")
        // shown() leaves out the toast, and each expected line ends in a newline, so a field whose
        // value only starts with the expected text fails the check.
        val form = app.shown()
        assertTrue(form, form.contains("[etName] 张三\n") && form.contains("[etCity] 广东省 深圳市 南山区\n")
                && form.contains("[etIdCard] $ID_CARD\n") && form.contains("[etEmergencyPhone] 13912000002\n"))
        app.press("tvGetVerifyCode", "toast: 验证码已发送至$phone").type("etVerifyCode", app.sms(phone)).press("btNext", "[etShopName] 张三水果")
    }

    @Test
    fun shopHomeTakesGoodsOffAndBackOnTheShelfAndDeletesThem() {
        val phone = "13912000010"
        val token = app.seller(phone)
        app.good(token, "苹果")
        app.good(token, "香蕉")
        app.loginAs(phone).press("tvShop", "我的商铺").waitFor("[tvName] 苹果").waitFor("[tvName] 香蕉").waitFor("[tvCount] 库存10件")
        app.good(token, "橙子")
        // The third good was published after the list loaded, so it shows only after the pull.
        app.refresh().waitFor("[tvName] 橙子")   // the shared pull to refresh reloads the goods tab

        // near picks the btLeft of the 苹果 row, not another row's, and gone ignores toasts, so it
        // waits for the row itself to leave.
        app.click(app.near("苹果", "btLeft"), "[btPositive]").press("btPositive", "toast: 苹果").gone("苹果")
        app.press("cvShelves", "[tvState] 已下架")
        app.click(app.near("苹果", "btLeft"), "[btPositive]").press("btPositive").gone("苹果")
        app.back().waitFor("[tvName] 苹果")   // the on-shelf list took it back

        app.swipe("香蕉").press("删除", "[btPositive]").press("btPositive").gone("香蕉")
        // The names are sorted so the check does not depend on the server's order; the off-shelf
        // list ("1") must be empty.
        assertEquals(listOf("橙子", "苹果"), app.goods(token, "0").map { it.get("name").asString }.sorted())
        assertEquals(emptyList<JsonObject>(), app.goods(token, "1"))
    }

    @Test
    fun publishAGoodWithItsSpecPriceList() {
        val phone = "13912000020"
        app.seller(phone)
        app.loginAs(phone).press("tvShop", "我的商铺").press("发布", "发布商品")
        app.press("btSubmit", "toast: 请选择照片1")
        app.pick("ivPic0", picture("p0.png")).pick("ivPic1", picture("p1.png")).pick("ivPic2", picture("p2.png"))
        app.press("etFormat", "toast: 请选择类别")
        app.press("etType", "食品生鲜").press("食品生鲜", "水果").press("水果", "[etType] 水果")
        app.type("etName", "草莓").type("etTitle", "丹东草莓")

        // Choosing two weights and then one level makes two spec groups.
        app.press("etFormat", "[btSave] 保存").press("添加", "500g")
        app.type("etPrice", "12.50").type("etDiscount", "9.90").type("etCount", "20").type("etPostage", "5")
        app.press("500g").press("1kg").press("btSave", "toast: 请选择等级")
        app.press("精品").press("btSave", "规格:  1kg,精品").waitFor("规格:  500g,精品")
        app.press("btSave", "[etFormat] 已添加2组规格")
        app.press("etService", "正品保证").press("正品保证").press("btServiceSure", "[etService] 正品保证")
        // The opener for the detail pictures has no id or text to find, so the first child of the
        // inner RecyclerView is passed to pick as a View.
        app.pick((app.find("recyclerDetails") as EasyRecyclerView).recyclerView.getChildAt(0), picture("d0.png"))
        app.press("btSubmit", "toast: 商品发布成功").waitFor("[tvName] 草莓")

        // This is the public goods list, searched by keyword without a token.
        val found = app.ok("/goods/list", mapOf("keyword" to "草莓", "page" to 1, "limit" to 10)).getAsJsonArray("data")
        assertEquals(1, found.size())
        val good = found[0].asJsonObject
        // Choosing 水果 on screen is stored as type 101, the same value that good() sends.
        assertEquals("丹东草莓 101 正品保证", listOf("title", "goodsTypeChildren", "service").joinToString(" ") { good.get(it).asString })
        // The regex forbids commas, so each field, details included, holds exactly one uploaded
        // path.
        assertTrue(listOf("picture0", "picture1", "picture2", "details").all { good.get(it).asString.matches(Regex("upload/[^,]+")) })
        val prices = good.getAsJsonArray("priceList").map { p -> listOf("price", "discountPrice", "count", "postage").joinToString(" ") { p.asJsonObject.get(it).asString } }
        // Both spec rows share the typed prices; the postage typed as 5 comes back as 5.00.
        assertEquals(listOf("12.50 9.90 20 5.00", "12.50 9.90 20 5.00"), prices)
    }

    @Test
    fun editAGoodOnTheShelf() {
        val phone = "13912000030"
        val token = app.seller(phone)
        val pear = app.good(token, "梨")
        app.loginAs(phone).press("tvShop", "我的商铺").waitFor("[tvName] 梨")
        app.click(app.near("梨", "btRight"), "[btSubmit] 保存")
        val form = app.shown()
        // The edit form is filled from the good, and good() publishes one price row of type 101,
        // shown as 水果.
        assertTrue(form, form.contains("[etName] 梨\n") && form.contains("[etFormat] 已添加1组规格") && form.contains("[etType] 水果"))
        app.type("etName", "雪梨").press("btSubmit", "toast: 商品修改成功").waitFor("[tvName] 雪梨")

        val good = app.goods(token, "0").single()
        assertEquals("雪梨", good.get("name").asString)
        for (kept in listOf("picture0", "picture1", "picture2", "details")) assertEquals(pear.get(kept), good.get(kept))
        // The price row keeps its id, so the edit changed that row in place.
        assertEquals(pear.getAsJsonArray("priceList")[0].asJsonObject.get("id"), good.getAsJsonArray("priceList")[0].asJsonObject.get("id"))
    }
}

/**
 * The typed application form and seller() both use this value; the refused form must show it back.
 */
const val ID_CARD = "110101199003074514"

/** A picture file on the device, as the album holds it. */
fun picture(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, name)
        .also { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", it) }

/** What the screen shows, without the last toast. */
fun AppDriver.shown(): String = screen().lines().filterNot { it.startsWith("toast: ") }.joinToString("\n")

/** Waits until the screen no longer shows that text. */
fun AppDriver.gone(text: String): AppDriver {
    // Polls at most 50 times with 100 ms settles, and reads shown() so that a toast naming the
    // text does not keep it present.
    for (i in 0 until 50) if (shown().contains(text)) settle(100) else return this
    throw AssertionError("\"$text\" still shows; the screen:\n${screen()}")
}

/** Taps the view with that id or text (or the row holding it), then waits for a text to show, or briefly. */
fun AppDriver.press(label: String, expect: String? = null): AppDriver = click(find(label), expect)

/**
 * Clicks the nearest clickable ancestor, or the view itself if none is clickable, never an
 * adapter's item click; with no expected text it settles only 400 ms.
 */
fun AppDriver.click(view: View, expect: String? = null): AppDriver {
    var v: View? = view
    while (v != null && !v.isClickable) v = v.parent as? View
    (v ?: view).performClick()
    return if (expect != null) waitFor(expect) else settle(400)
}

private fun View.all(): Sequence<View> = sequence {
    yield(this@all)
    if (this@all is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).all())
}

private fun View.named(label: String): Boolean = isShown &&
        ((id > 0 && runCatching { resources.getResourceEntryName(id) }.getOrNull() == label) || (this as? TextView)?.text?.toString()?.trim() == label)

/** The view with that id or text nearest to the one showing anchor: in its list row, its tab bar. */
fun AppDriver.near(anchor: String, label: String): View {
    // Searches the anchor's subtree, then each ancestor's in turn, so the smallest group holding a
    // match wins: the btLeft in the 苹果 row, not the first btLeft on the screen.
    var v: View? = find(anchor)
    while (v != null) {
        v.all().firstOrNull { it.named(label) }?.let { return it }
        v = v.parent as? View
    }
    throw AssertionError("nothing shows \"$label\" near \"$anchor\"; the screen:\n${screen()}")
}

/** A server path's answer, which must be a success. */
fun AppDriver.ok(path: String, body: Map<String, Any?> = emptyMap(), token: String? = null): JsonObject =
        api(path, body, token).also { assertEquals(it.toString(), "0", it.get("code").asString) }

/** An approved seller: applied through the server's path, approved by the back office; gives the seller's token. */
fun AppDriver.seller(phone: String): String {
    val token = user(phone)
    api("/sms/verifyCode/$phone", mapOf("phone" to phone))
    // The application names fixed upload paths, so no pictures are uploaded; the id in the answer
    // is what the back office approves.
    val seller = ok("/app/userSeller/register", mapOf("phone" to phone, "verifyCode" to sms(phone), "name" to "店主",
            "idCard" to ID_CARD, "province" to "北京市", "city" to "北京市", "county" to "东城区", "address" to "东长安街1号",
            "emergencyContactName" to "李四", "emergencyContactPhone" to "13912000099", "pic02" to "upload/a.png",
            "pic03" to "upload/b.png", "pic04" to "upload/c.png", "scopeBusiness" to "水果", "shopName" to "小店"), token)
    admin("/admin/seller/approve/" + seller.getAsJsonObject("data").get("id").asString)
    return token
}

/** A good put on the seller's shelf through the server's path, as the server gives it back. */
fun AppDriver.good(token: String, name: String): JsonObject = ok("/app/userSeller/publish", mapOf("name" to name,
        "title" to "$name 新鲜", "goodsTypeChildren" to "101", "picture0" to "upload/p0.png", "picture1" to "upload/p1.png",
        "picture2" to "upload/p2.png", "service" to "正品保证", "details" to "upload/d0.png,upload/d1.png",
        "priceList" to listOf(mapOf("formatStr" to "{\"ids\":\"10111\",\"desc\":\"500g\"}", "count" to 10,
                "price" to "10.00", "discountPrice" to "8.00", "postage" to "0"))), token).getAsJsonObject("data")

/** The seller's goods on the server with that status ("0" on the shelf, "1" off it). */
fun AppDriver.goods(token: String, status: String): List<JsonObject> =
        ok("/app/userSeller/goodsList", mapOf("status" to status, "page" to 1, "limit" to 20), token).getAsJsonArray("data").map { it.asJsonObject }
