package com.cloud.anybuy.v2.login

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.widget.TextView
import com.cloud.anybuy.v2.AppApplication
import com.cloud.anybuy.v2.AppDriver
import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.cloud.anybuy.v2.repository.api.LoginByPasswdReq
import com.cloud.anybuy.v2.repository.api.loginByPasswd
import com.cloud.anybuy.v2.ui.login.LoginActivity
import com.cloud.anybuy.v2.ui.main.MainActivity
import com.cloud.anybuy.v2.ui.splash.SplashActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Start, log in (password and SMS), register, reset password, forced re-login, log out and double back, from the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private val app = AppDriver()
    private val repo = RepositoryHolder.getRepository2()

    @Before
    fun onlyThisApplicationListens() {
        // the applications of earlier tests stay registered on the default bus and would answer a token error first
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        EventBus.getDefault().register(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() = app.close()

    /** Logged in as the app does it (token, phone and the saved user detail), without the login screen. */
    private fun loggedIn(phone: String): String {
        app.user(phone)
        repo.loginByPasswd(LoginByPasswdReq(phone, "secret1")).blockingFirst()
        app.settle(100)   // the user detail is saved on the main thread
        return repo.token
    }

    private fun live() = (RuntimeEnvironment.getApplication() as AppApplication).getActivities()
            .filter { !it.isFinishing }.map { it.javaClass }

    @Test
    fun startWithTokenAndSavedUserOpensHome() {
        loggedIn("13909000010")
        app.launch().waitFor("tvMy")
        assertEquals(listOf(MainActivity::class.java), live())
    }

    @Test
    fun startWithoutSavedUserOpensLoginAndNamesDeniedPermissions() {
        repo.token = app.user("13909000011")   // a token, but this phone's user detail was never saved
        repo.phone = "13909000011"
        // Robolectric knows no platform permission; a device knows CAMERA as dangerous, so the start asks for it
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).addPermissionInfo(PermissionInfo().apply {
            name = Manifest.permission.CAMERA
            protectionLevel = PermissionInfo.PROTECTION_DANGEROUS
        })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(application).nextStartedActivity   // the system's permission dialog, answered here
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        app.waitFor("btLogin").waitFor("toast: 部分权限已禁用,可能会导致部分功能无法正常使用!")
        assertEquals(listOf(LoginActivity::class.java), live())
    }

    @Test
    fun loginByPasswordChecksFieldsShowsServerMessageAndSavesTheSession() {
        val phone = "13909000020"
        app.user(phone)
        app.launch().type("etUser", "1390900002").tap("btLogin").waitFor("toast: 请输入正确的手机号")
        app.type("etUser", phone).type("etPwd", "12345").tap("btLogin").waitFor("toast: 请输入至少6位密码")
        app.type("etPwd", "secret2").tap("btLogin").waitFor("toast: 密码错误")
        assertEquals("", repo.token)
        app.type("etPwd", "secret1").tap("btLogin").waitFor("tvMy")
        assertEquals(listOf(MainActivity::class.java), live())
        assertEquals(phone, repo.phone)
        assertEquals(phone, repo.getUserDetail().value!!.user.phone)
        assertEquals("0", app.api("/app/user/queryUserDetail", token = repo.token).get("code").asString)
    }

    @Test
    fun loginBySmsCodeSendsCodeCountsDownAndLogsIn() {
        val phone = "13909000030"
        app.user(phone)
        app.launch().tap("tvLoginSms").type("etUser", phone).tap("获取验证码").waitFor("toast: 验证码已发送至$phone")
        val button = app.find("tvGetVerificationCode") as TextView
        assertFalse(button.isEnabled)
        assertTrue(button.text.toString(), button.text.matches(Regex("获取验证码\\(5\\dS\\)")))
        app.type("etVerificationCode", app.sms(phone).substring(0, 3)).tap("btLogin").waitFor("toast: 请输入验证码")
        app.type("etVerificationCode", app.sms(phone)).tap("btLogin").waitFor("tvMy")
        assertEquals(phone, repo.getUserDetail().value!!.user.phone)
    }

    @Test
    fun registerFromSmsLoginReturnsToLoginAndTheAccountLogsIn() {
        val phone = "13909000040"
        app.launch().tap("tvLoginSms").tap("tvRegister").type("etUser", phone).tap("tvGetVerificationCode")
                .type("etVerificationCode", app.sms(phone)).type("etPwd", "secret1").type("etInvitationCode", "J9INV")
                .tap("btRegister").waitFor("toast: 注册成功").waitFor("tvForgetPwd")
        val token = app.api("/user/loginByPasswd", mapOf("phone" to phone, "password" to "secret1"))
                .getAsJsonObject("data").get("token").asString
        val user = app.api("/app/user/queryUserDetail", token = token).getAsJsonObject("data").getAsJsonObject("user")
        assertEquals("J9INV", user.get("invitationCode").asString)
    }

    @Test
    fun registerChecksFieldsAndShowsServerMessages() {
        val phone = "13909000041"
        app.user(phone)
        app.launch().tap("tvRegister").tap("tvGetVerificationCode").waitFor("toast: 请输入正确的手机号")
        app.type("etUser", "13909000042").tap("tvGetVerificationCode").type("etPwd", "12345").tap("btRegister").waitFor("toast: 请输入至少6位密码")
        app.type("etPwd", "secret1").type("etVerificationCode", "123").tap("btRegister").waitFor("toast: 请输入验证码")
        val wrong = if (app.sms("13909000042") == "1000") "1001" else "1000"
        app.type("etVerificationCode", wrong).tap("btRegister").waitFor("toast: 验证码错误")
        app.type("etUser", phone).tap("btRegister").waitFor("toast: 该手机号已注册").waitFor("btRegister")
    }

    @Test
    fun resetPasswordChecksConfirmationAndOnlyTheNewPasswordLogsIn() {
        val phone = "13909000050"
        app.user(phone)
        app.launch().tap("tvForgetPwd").type("etUser", phone).tap("tvGetVerificationCode")
                .type("etPwd", "newpass1").type("etPwd2", "newpass2").type("etVerificationCode", app.sms(phone))
                .tap("btSubmit").waitFor("toast: 密码和确认密码不一致")
        app.type("etPwd2", "newpass1").tap("btSubmit").waitFor("toast: 密码重置成功,请重新登录").waitFor("tvForgetPwd")
        app.type("etUser", phone).type("etPwd", "secret1").tap("btLogin").waitFor("toast: 密码错误")
        app.type("etPwd", "newpass1").tap("btLogin").waitFor("tvMy")
    }

    @Test
    fun tokenErrorsOfABurstClearTheTokenAndOpenLoginOnce() {
        val token = loggedIn("13909000060")
        app.api("/app/user/logout", token = token)   // the server ends the session; home then asks three /app paths
        val created = ArrayList<Activity>()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(Proxy.newProxyInstance(javaClass.classLoader,
                arrayOf(Application.ActivityLifecycleCallbacks::class.java)) { _, method, args ->
            if (method.name == "onActivityCreated") created.add(args[0] as Activity); null } as Application.ActivityLifecycleCallbacks)
        app.launch().waitFor("toast: 登录已失效，请重新登录").settle(2000).waitFor("tvForgetPwd")
        assertEquals("", repo.token)
        assertEquals(listOf(LoginActivity::class.java), live())
        assertEquals(1, created.count { it is LoginActivity })
    }

    @Test
    fun logoutEndsTheSessionAndLoginPrefillsThePhone() {
        val phone = "13909000070"
        val token = app.loginAs(phone).tap("tvMy").let { repo.token }
        app.tap("btLogout").waitFor("tvForgetPwd")
        assertEquals("", repo.token)
        assertEquals("401", app.api("/app/user/queryUserDetail", token = token).get("code").asString)
        assertEquals(listOf(LoginActivity::class.java), live())
        assertEquals(phone, (app.find("etUser") as TextView).text.toString())
    }

    @Test
    fun backPopsInnerScreensThenTakesTwoPressesToExit() {
        app.launch().tap("tvRegister").back().waitFor("tvForgetPwd")
        assertFalse(app.screen().contains("再按一次退出程序哦~"))
        val login = app.activity
        app.back().waitFor("再按一次退出程序哦~")
        assertFalse(login.isFinishing)
        app.back()
        assertTrue(login.isFinishing || login.isDestroyed)
        assertEquals(emptyList<Class<*>>(), live())
    }
}
