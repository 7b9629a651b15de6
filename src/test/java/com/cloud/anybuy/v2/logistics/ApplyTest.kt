/*
 * Fills in the driver and rider applications through the app's own forms under Robolectric, edits
 * them from the driver and rider home pages, and opens the protocol pages. After each submit the
 * test reads the user detail from the server to check the saved fields and that uploaded pictures
 * are served back. press() taps the nearest clickable view and lets the app run only briefly;
 * waitFor is then used for anything that depends on the server. pick() writes a real PNG file and
 * hands it to the driver's picker. ALBUM is cleared after every test.
 */
package com.cloud.anybuy.v2.logistics

import android.view.View
import com.cloud.anybuy.v2.AppDriver
import com.google.gson.JsonObject
import com.lzy.imagepicker.ui.ImageGridActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Driver and rider applications through their forms, edited from their homes; the protocol pages. */
@RunWith(RobolectricTestRunner::class)
class ApplyTest {
    private val app = AppDriver()

    @After
    fun close() {
        // Empties ImageGridActivity.ALBUM before closing the driver, so the next test starts with
        // an empty album.
        ImageGridActivity.ALBUM.clear()
        app.close()
    }

    @Test
    fun driverApplies() {
        val phone = "13913000001"
        app.loginAs(phone).press("tvDriver").waitFor("司机注册")
        app.waitFor("[tvGetVerifyCode] 获取验证码").press("tvGetVerifyCode").waitFor("验证码已发送至$phone").type("etVerifyCode", app.sms(phone))
        pickArea()
        app.type("etName", "张三").type("etIdCard", "11010519491231002X")
        // Confirming each dialog without choosing anything keeps its first value; the asserts
        // below expect 0-3年 and A1.
        app.press("etDrivingAge").press("tvPositive").press("etDrivingType").press("tvPositive")
        app.type("etEmergencyName", "李四").type("etEmergencyPhone", "13913000002")
        app.press("btNext").press("tvProtocol").waitFor("星途司机守则").back().type("etPlate", "粤B12345")
        app.press("etVehicleType").waitFor("小面包车").press("小面包车")
        pick("ivIdCard", "idcard")
        pick("ivDrivingLicense", "licence")
        app.press("btSubmit").waitFor("提交成功").waitFor("tvDriver")

        val driver = detail(phone).getAsJsonObject("userDriver")
        // Each value is compared as a string. The audit status right after submitting is 0.
        assertEquals(listOf("张三", "南山区", "0-3年", "A1", "粤B12345", "02", "小面包车", "0"),
                listOf("name", "county", "driverYears", "driverLicenseType", "carNumber", "carTypeDm", "carTypeName", "auditStatus").map { driver.get(it).asString })
        for (pic in listOf("picIdCard", "picDriverLicense")) {   // uploaded: the server's path, its file served back
            assertTrue(pic, app.admin("/resource/" + driver.get(pic).asString).isNotEmpty())
        }
    }

    @Test
    fun driverEditsFromHome() {
        val phone = "13913000003"
        // app.carrier sets up an existing driver for this phone, whose name and car the driver
        // home shows.
        app.carrier(phone, "driver")
        app.loginAs(phone).press("tvDriver").waitFor("我是司机")
        assertTrue(app.screen().contains("[tvRiderName] 司机-赵六\n[tvCarType] 小面包车  粤B54321"))
        app.press("tvModifyInfo").waitFor("司机信息修改")
        assertTrue(app.screen().contains("[etName] 赵六"))
        app.press("tvGetVerifyCode").waitFor("验证码已发送至$phone").type("etVerifyCode", app.sms(phone))
        app.press("btNext").type("etPlate", "粤B99999").press("btSubmit").waitFor("提交成功").waitFor("我是司机")

        val driver = detail(phone).getAsJsonObject("userDriver")
        // No picture was picked while editing, so the ID card path stays as it was.
        assertEquals(listOf("赵六", "粤B99999", "upload/idcard.jpg", "0"),
                listOf("name", "carNumber", "picIdCard", "auditStatus").map { driver.get(it).asString })
    }

    @Test
    fun riderAppliesAndEdits() {
        val phone = "13913000004"
        app.loginAs(phone).press("tvRider").waitFor("骑手注册")
        app.waitFor("[tvGetVerifyCode] 获取验证码").press("tvGetVerifyCode").waitFor("验证码已发送至$phone").type("etVerifyCode", app.sms(phone))
        pickArea()
        app.type("etName", "吴十").type("etIdCard", "110105194912310021")
        app.type("etEmergencyName", "郑一").type("etEmergencyPhone", "13913000005")
        app.press("btNext").press("tvProtocol").waitFor("星途骑手守则").back()
        pick("ivIdCard", "riderpic")
        app.type("etPlate", "粤B-D0001").press("btSubmit").waitFor("提交成功").waitFor("tvRider")
        val rider = detail(phone).getAsJsonObject("userRider")
        assertEquals(listOf("吴十", "南山区", "粤B-D0001", "0"), listOf("name", "county", "carNumber", "auditStatus").map { rider.get(it).asString })
        assertTrue(app.admin("/resource/" + rider.get("picPath").asString).isNotEmpty())

        // Approving the application and refreshing makes the rider entry open the rider home
        // instead of the form.
        app.admin("/admin/rider/approve/${rider.get("id").asString}")
        app.refresh().press("tvRider").waitFor("我是骑手")
        assertTrue(app.screen().contains("[tvRiderName] 骑手-吴十\n[tvCarType] 粤B-D0001"))
        app.press("tvModifyInfo").waitFor("骑手信息修改")
        app.press("tvGetVerifyCode").waitFor("验证码已发送至$phone").type("etVerifyCode", app.sms(phone))
        app.type("etName", "吴十一").press("btNext").press("btSubmit").waitFor("提交成功").waitFor("tvRider")
        assertEquals("吴十一", detail(phone).getAsJsonObject("userRider").get("name").asString)
    }

    /** The form's own checks, in screen order, then the server's answer to a wrong SMS code. */
    @Test
    fun driverFormChecks() {
        val phone = "13913000006"
        app.loginAs(phone).press("tvDriver").waitFor("司机注册")
        // Each missing field is reported by its own toast, in screen order. Filling one field
        // moves the check to the next.
        app.press("btNext").waitFor("toast: 请输入验证码")
        app.type("etVerifyCode", "0000").press("btNext").waitFor("toast: 请选择城市")
        pickArea()
        app.type("etName", "张三").type("etIdCard", "1101051949").press("btNext").waitFor("toast: 请输入身份证号码")
        app.type("etIdCard", "11010519491231002X").press("btNext").waitFor("toast: 请选择驾龄")
        app.press("etDrivingAge").press("tvPositive").press("etDrivingType").press("tvPositive")
        app.type("etEmergencyName", "李四").type("etEmergencyPhone", "13913000007").press("btNext")
        app.press("btSubmit").waitFor("toast: 请输入车牌号")
        app.type("etPlate", "粤B12345").press("btSubmit").waitFor("toast: 请选择车辆类型")
        app.press("etVehicleType").waitFor("小面包车").press("小面包车")
        app.press("btSubmit").waitFor("toast: 请选择手持身份证照片")
        pick("ivIdCard", "idcard")
        pick("ivDrivingLicense", "licence")
        app.press("btSubmit").waitFor("toast: 验证码已失效，请重新获取")   // the code typed was never sent
        // Passes whether the userDriver field is absent or JSON null.
        assertTrue(detail(phone).get("userDriver")?.isJsonNull ?: true)
    }

    /**
     * Reads with the token user(phone) gives, independent of what the app holds.
     */
    private fun detail(phone: String): JsonObject = app.api("/app/user/queryUserDetail", token = app.user(phone)).getAsJsonObject("data")

    private fun pickArea() {
        // Picks province, city and district in turn; each level appears only after the previous
        // one is tapped.
        app.press("etCity").waitFor("广东省").press("广东省").waitFor("深圳市").press("深圳市").waitFor("南山区").press("南山区")
    }

    /** Taps the picture view and picks a real picture file from the album in the picker's dialog. */
    private fun pick(id: String, name: String) {
        // A small all-black RGB image written to a temp file, so the upload sends real PNG data.
        val file = File.createTempFile(name, ".png")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        app.pick(id, file)
    }
}

/** Taps like AppDriver.tap, letting the app work only briefly after (wait for what comes from the server). */
fun AppDriver.press(label: String): AppDriver {
    var view: View? = find(label)
    // Climbs from the found view to its nearest clickable ancestor. If none is clickable, the
    // found view itself is clicked.
    while (view != null && !view.isClickable) view = view.parent as? View
    (view ?: find(label)).performClick()
    return settle(250)
}
