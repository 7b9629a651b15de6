/*
 * Phone and SMS-code login screen. Tapping the code link checks the phone number and calls
 * smsVerifyCode. On success, SmsCodeObserver shows a toast and starts a countdown that keeps the
 * link disabled until it ends. Tapping login checks the phone and a four-character code, then
 * calls loginVerCode; a response opens MainActivity and finishes the host activity. Both requests
 * come from RepositoryHolder.getRepository2(), are subscribed with bindUntilDestroyView(), and get
 * the fragment as their loading view.
 */
package com.cloud.anybuy.v2.ui.login.verificationcodelogin

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.LoginVerCodeReq
import com.cloud.anybuy.v2.repository.api.QueryUserDetailResp
import com.cloud.anybuy.v2.repository.api.SmsVerifyCodeReq
import com.cloud.anybuy.v2.repository.api.loginVerCode
import com.cloud.anybuy.v2.repository.api.smsVerifyCode
import com.cloud.anybuy.v2.ui.login.LoginFragment
import com.cloud.anybuy.v2.ui.login.register.RegisterFragment
import com.cloud.anybuy.v2.ui.main.MainActivity
import com.cloud.anybuy.v2.util.isFourCharacters
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.countdown
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.isPhoneNumber
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.jallalor.arch.framework.view.LoadingView
import com.jallalor.arch.ui.widget.CenterToolBar

class VerificationcodeLoginFragment : BaseFragmentV2(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_fragment_verfication_code_login, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set to an empty string, and the back arrow hands control to the activity's
        // own back handling.
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setTitle("")
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener { activity?.onBackPressed() }

        //获取验证码
        requireView().findViewById<TextView>(R.id.tvGetVerificationCode).setThrottledClickListener {
            sendVerificationCode()
        }

        //登录
        requireView().findViewById<Button>(R.id.btLogin).setThrottledClickListener {
           login()
        }

        //密码登录
        requireView().findViewById<TextView>(R.id.tvLoginPwd).setThrottledClickListener {
            // The password-login link goes back through popTo instead of pushing a new fragment,
            // unlike the register link below, which starts a fresh RegisterFragment.
            popTo(LoginFragment::class.java,false)
        }

        //注册
        requireView().findViewById<TextView>(R.id.tvRegister).setThrottledClickListener {
            startFragment(RegisterFragment())
        }

    }


    /**
     * This is an inner class so its callbacks can reach the fragment's views and showToast. The
     * phone is kept only to name the number in the toast. Because the work is in onNext, the
     * countdown starts only after the request succeeds.
     */
    private inner class SmsCodeObserver(private val phone: String,loadingView: LoadingView) : CallbackObserver<BaseResp>(loadingView) {
        override fun onNext(t: BaseResp) {
            super.onNext(t)
            showToast("验证码已发送至${phone}")
            // With period 1000 and count 60, the ticks run for about a minute. onStart disables
            // the link and onFinish enables it again with retry text, so this link cannot send
            // another request during the countdown. It uses the same bindUntilDestroyView()
            // transformer as the requests, and every callback calls requireView(), which throws
            // once the view is gone.
            countdown(
                period = 1000,
                count = 60,
                onStart = {
                    requireView().findViewById<TextView>(R.id.tvGetVerificationCode).isEnabled=false
                },
                 onTick = {
                    requireView().findViewById<TextView>(R.id.tvGetVerificationCode).text = "获取验证码(${it}S)"
                },
                 onFinish = {
                    requireView().findViewById<TextView>(R.id.tvGetVerificationCode).isEnabled=true
                    requireView().findViewById<TextView>(R.id.tvGetVerificationCode).text = "重新获取验证码"
                 },
                transformer = bindUntilDestroyView())

        }
    }

    fun sendVerificationCode() {
        val phone = requireView().findViewById<EditText>(R.id.etUser).getTrimmedText()
        // Validation runs before any network call, so an empty or malformed number only produces a
        // toast.
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }

        val observable = RepositoryHolder.getRepository2().smsVerifyCode(SmsVerifyCodeReq(phone))
        // Passing the fragment as the LoadingView lets CallbackObserver drive the fragment's
        // loading indicator for this request.
        observable.subscribe(bindUntilDestroyView(), SmsCodeObserver(phone, this))
    }

    fun login() {
        val phone = requireView().findViewById<EditText>(R.id.etUser).getTrimmedText()

        val verifyCode = requireView().findViewById<EditText>(R.id.etVerificationCode).getTrimmedText()

        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }
        // The phone is checked first, so if both fields are wrong only the phone toast appears.
        // For example, "123" fails this check with the code prompt and "1234" passes.
        if (!verifyCode.isFourCharacters()) {
            showToast("请输入验证码")
            return
        }

        val observable = RepositoryHolder.getRepository2().loginVerCode(LoginVerCodeReq(phone, verifyCode))

        observable.subscribe(bindUntilDestroyView(), object : CallbackObserver<QueryUserDetailResp>(this) {
            override fun onNext(t: QueryUserDetailResp) {
                super.onNext(t)
                // The response body is not read here. Finishing the host activity after starting
                // MainActivity means back does not return to this screen.
                val intent = Intent(context, MainActivity::class.java)
                startActivity(intent)
                activity?.finish()
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
