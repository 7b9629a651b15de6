/*
 * Drives My page, personal info, partner joining, partner home and points withdrawal through the
 * app's screens via AppDriver. member() sets up a partner through the API: it joins, has the join
 * paid by the admin, and is given points, so a test can start from a known balance.
 * PayTask.setPaid decides whether a payment made in the app succeeds; it is set on the class, so
 * end() clears it after every test. detail() reads the stored user back, so each test checks the
 * backend as well as the screen.
 */
package com.cloud.anybuy.v2.partner

import android.webkit.WebView
import com.alipay.sdk.app.PayTask
import com.cloud.anybuy.v2.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** My page, personal info, partner membership, partner home and points withdrawal, through the app's screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // pictures are decoded for real
class PartnerJobsTest {

    private val d = AppDriver()

    @After
    fun end() {
        // Clears the class-level paid flag so a paid state does not leak into the next test.
        PayTask.setPaid(false)
        d.close()
    }

    /**
     * The stored user record, taken from data.user of queryUserDetail.
     */
    private fun detail(token: String) = d.api("/app/user/queryUserDetail", token = token).getAsJsonObject("data").getAsJsonObject("user")

    /** A partner member (joined and paid) with these points; gives the token. */
    private fun member(phone: String, points: Int): String {
        val token = d.user(phone)
        // Join first, then the admin pays its tradeNumber, then the points are added to the user
        // id. Points are added, not set (see the refresh test).
        d.admin("/admin/pay/" + d.api("/app/user/joinUs", token = token).getAsJsonObject("data").get("tradeNumber").asString)
        d.admin("/admin/points/${detail(token).get("id").asString}/$points")
        return token
    }

    @Test
    fun myPageShowsPhoneBadgeAndCardsAndLeadsToAddressesAndPersonalInfo() {
        val phone = "13914000001"
        val token = member(phone, 10)
        d.api("/sms/verifyCode/$phone", mapOf("phone" to phone))
        // Registers as rider and then as driver, each with its own fresh code, so My page shows
        // both cards.
        d.api("/app/userRider/register", mapOf("phone" to phone, "verifyCode" to d.sms(phone), "name" to "骑手甲", "idCard" to "110101199001011234",
                "province" to "江苏省", "city" to "南京市", "county" to "玄武区", "carNumber" to "苏A1234"), token)
        d.api("/sms/verifyCode/$phone", mapOf("phone" to phone))
        // The empty county makes the driver's area read 江苏省苏州市, and car type "04" is expected to
        // show as 小货车.
        d.api("/app/userDriver/register", mapOf("phone" to phone, "verifyCode" to d.sms(phone), "name" to "司机乙", "idCard" to "110101199001011234",
                "province" to "江苏省", "city" to "苏州市", "county" to "", "carNumber" to "苏E5678", "carTypeDm" to "04"), token)

        d.loginAs(phone).tap("tvMy").waitFor("司机乙")
        val screen = d.screen()
        assertTrue(screen, screen.contains("[tvPhone] $phone"))
        assertTrue(screen, screen.contains("[tvRiderName] 骑手甲\n[tvRiderArea] 江苏省南京市玄武区\n[tvRiderPlate] 苏A1234"))
        assertTrue(screen, screen.contains("[tvDriverArea] 江苏省苏州市\n[tvDriverPlate] 苏E5678\n[tvDriverCarType] 小货车"))
        assertTrue(d.shows("ivMemberIcon") && d.shows("ivRiderIcon") && d.shows("ivDriverIcon"))
        // A member is not offered the join button.
        assertFalse(d.shows("btJoin"))

        d.tap("tvRecvAddress").waitFor("我的地址").back()
        d.tap("tvPersonalInfo").waitFor("我的个人信息")
    }

    @Test
    fun personalInfoUploadsThePhotoAndSavesSexAgeAndFavourites() {
        val phone = "13914000002"
        val token = d.user(phone)
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "head.jpg")
        // A real 64×48 JPEG in the app's files dir, which album() hands to the photo picker.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        d.loginAs(phone).tap("tvMy").tap("tvPersonalInfo").waitFor("我的个人信息")

        d.album(photo.path).tap("ivHead").tap("相册")
        // The test expects wheel index 1 of sex to be stored as "1" and shown as 女, and index 2 of
        // age to be stored as "3".
        d.tap("tvSex").wheel(1)
        d.tap("tvPositive").tap("tvAge").wheel(2)
        d.tap("tvPositive").type("etFavorite", "读书").type("etAddress", "科技园1号")
        // Saving returns to My page, so the wait is for its tvPersonalInfo entry.
        d.tap("保存").waitFor("[tvPersonalInfo]")
        assertTrue(d.screen().contains("toast: 保存成功"))

        val user = detail(token)
        assertTrue(user.toString(), user.get("photo").asString.startsWith("upload/"))
        assertEquals(listOf("1", "3", "读书", "科技园1号"), listOf("sex", "age", "favorites", "homeAddress").map { user.get(it).asString })
        d.tap("tvPersonalInfo").waitFor("[tvSex] 女")
        assertTrue(d.screen().contains("[tvAge] 3\n[etAddress] 科技园1号\n[etFavorite] 读书"))
    }

    @Test
    fun aPhotoThatIsNoPictureIsNotSaved() {
        val phone = "13914000003"
        val token = d.user(phone)
        // A text file with a .jpg name: compression fails, the page stays open, and nothing is
        // saved, so favorites stays empty.
        val notAPicture = File(RuntimeEnvironment.getApplication().filesDir, "notes.jpg").apply { writeText("not a picture") }
        d.loginAs(phone).tap("tvMy").tap("tvPersonalInfo").waitFor("我的个人信息")

        d.album(notAPicture.path).tap("ivHead").tap("相册")
        d.type("etFavorite", "读书").tap("保存")
        assertTrue(d.screen(), d.screen().contains("图片压缩失败"))
        assertTrue(d.shows("我的个人信息"))
        assertEquals("", detail(token).get("favorites").asString)
    }

    @Test
    fun joiningShowsTheRulesAndAPaidJoinOpensThePartnerHome() {
        val phone = "13914000004"
        d.loginAs(phone).tap("tvMy").tap("btJoin").waitFor("缴纳200元成为会员")

        d.tap("《合伙人规则》").waitFor("合伙人规则")
        assertEquals("http://h5dev.example/join.htm", shadowOf(d.find("webView") as WebView).lastLoadedUrl)
        // Back from the rules, the positive button opens the pay step.
        d.back().tap("btPositive").waitFor("btPay")

        PayTask.setPaid(true)
        d.tap("btPay").waitFor("合伙人积分")
        assertTrue(d.screen().contains("toast: 支付成功"))
    }

    @Test
    fun declinedOrUnpaidJoinStaysOnMyPage() {
        val phone = "13914000005"
        val token = d.user(phone)
        d.loginAs(phone).tap("tvMy").tap("btJoin").tap("btNegative")
        assertFalse(d.shows("tvMessage"))

        // With the flag unpaid, paying is cancelled: the join button stays, no partner home opens,
        // and level stays 0.
        d.tap("btJoin").tap("btPositive").tap("btPay").settle()
        val screen = d.screen()
        assertTrue(screen, screen.contains("toast: 取消") && screen.contains("[btJoin] 加入") && !screen.contains("合伙人积分"))
        assertEquals(0, detail(token).get("level").asInt)
    }

    @Test
    fun partnerHomeShowsPointsAndPagedHistoryAndRefreshes() {
        val phone = "13914000006"
        val token = member(phone, 1150)
        // 1150 − 11 × 100 leaves 50 points and eleven history rows of 100.
        repeat(11) { d.api("/app/exchange/save/100", mapOf("count" to "100"), token) }

        d.loginAs(phone).tap("tvMy").waitFor("[tvPhone] $phone").tap("tvScore").waitFor("[tvIntegral] 50")
        // The extra settle lets the history load past its first page before the rows are counted.
        d.settle()
        assertEquals(11, Regex("\\[tvIntegral] 100积分").findAll(d.screen()).count())

        d.admin("/admin/points/${detail(token).get("id").asString}/500")
        // The admin adds 500 to the 50 left, so a refresh must show 550.
        d.refresh().waitFor("[tvIntegral] 550")
    }

    @Test
    fun withdrawingPointsShowsTheTipAndRefreshesThePartnerHome() {
        val phone = "13914000007"
        member(phone, 300)
        d.loginAs(phone).tap("tvMy").waitFor("[tvPhone] $phone").tap("tvScore").waitFor("[tvIntegral] 300")
        d.tap("btWithdarwCash").waitFor("积分提现")
        // The six fixed amounts on offer, in this order.
        assertTrue(d.screen().contains(listOf("100", "200", "500", "1000", "2000", "5000").joinToString("\n") { "[btItem] $it" }))

        // 300 − 200 leaves 100, and the history gains a 200 row.
        d.tap("200").tap("btWithdarwCash").waitFor("200积分提现成功")
        d.tap("btTipOk").waitFor("[tvIntegral] 100")
        assertTrue(d.screen().contains("[tvIntegral] 200积分"))
    }

    @Test
    fun withdrawingNeedsAnAmountAndEnoughPoints() {
        val phone = "13914000008"
        val token = member(phone, 300)
        d.loginAs(phone).tap("tvMy").waitFor("[tvPhone] $phone").tap("tvScore").tap("btWithdarwCash")

        d.tap("200").tap("200").tap("btWithdarwCash")   // a second tap clears the choice
        assertTrue(d.screen().contains("toast: 请选择积分"))
        // 500 is more than the 300 held, so only the toast appears, no tip is shown, and the score
        // stays 300.
        d.tap("500").tap("btWithdarwCash").waitFor("toast: 积分不足")
        assertFalse(d.shows("tvTipMessage"))
        assertEquals(300, detail(token).get("score").asInt)
    }
}
