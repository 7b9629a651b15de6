/*
 * Registration screen: reads the phone, password, SMS code and invitation code, checks the first
 * three locally, then sends a register request through RepositoryHolder.getRepository2(). The
 * get-code link checks only the phone before requesting an SMS code. The inner subscriber then
 * toasts and runs a countdown that locks the link and relabels it. Requests subscribe with
 * bindUntilDestroyView() and a CallbackObserver built on this fragment. Both registration success
 * and the tvLogin link pop back to LoginFragment.
 */
package com.cloud.anybuy.v2.ui.login.register

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.isPhoneNumber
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
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.SmsVerifyCodeReq
import com.cloud.anybuy.v2.repository.api.UserRegisterReq
import com.cloud.anybuy.v2.repository.api.smsVerifyCode
import com.cloud.anybuy.v2.repository.api.userRegister
import com.cloud.anybuy.v2.ui.login.LoginFragment
import com.cloud.anybuy.v2.util.isFourCharacters
import com.cloud.anybuy.v2.util.isLongEnough
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.countdown
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.jallalor.arch.ui.widget.CenterToolBar

/**
 * 注册
 */
class RegisterFragment : BaseFragmentV2() {
    /**
     * Inflates login_fragment_register without attaching it; the ids read below, including
     * etInvitationCode and tvLogin, must come from this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.login_fragment_register, null, false)
    }

    /**
     * Clears the toolbar title, wires back navigation, and routes throttled taps on the get-code
     * link, login link and register button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setTitle("")
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<TextView>(R.id.tvGetVerificationCode).setThrottledClickListener {
            sendSmsCode()
        }
        requireView().findViewById<TextView>(R.id.tvLogin).setThrottledClickListener {
            popTo(LoginFragment::class.java, false)
        }
        requireView().findViewById<Button>(R.id.btRegister).setThrottledClickListener {
            register()
        }
    }

    /**
     * 注册
     */
    fun register() {
        // Fields are read trimmed, so leading or trailing spaces never reach the checks or the
        // request.
        val phone = requireView().findViewById<EditText>(R.id.etUser).getTrimmedText()
        val pwd = requireView().findViewById<EditText>(R.id.etPwd).getTrimmedText()
        val verificationCode = requireView().findViewById<EditText>(R.id.etVerificationCode).getTrimmedText()
        // The invitation code has no local check and is sent as typed, even when empty.
        val invitationCode = requireView().findViewById<EditText>(R.id.etInvitationCode).getTrimmedText()


        // The first failing check toasts and returns; e.g. a valid phone with a short password
        // stops at the password check and no code check runs.
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }

        if (!pwd.isLongEnough()) {
            showToast("请输入至少6位密码")
            return
        }

        if (!verificationCode.isFourCharacters()) {
            showToast("请输入验证码")
            return
        }

        // The request sends phone, password, code and invitation code in that order into
        // UserRegisterReq.
        RepositoryHolder.getRepository2().userRegister(UserRegisterReq(phone, pwd, verificationCode, invitationCode))
            .subscribe(bindUntilDestroyView(), object : CallbackObserver<BaseResp>(this) {

                // After super.onNext, pops back to LoginFragment, then shows the success toast.
                override fun onNext(t: BaseResp) {
                    super.onNext(t)
                    popTo(LoginFragment::class.java, false)
                    showToast("注册成功")
                }
            })

    }


    /**
     * Same flow as the forgot-password screen: phone check, then the SMS request handled by
     * RegisterSmsSubscriber.
     */
    fun sendSmsCode() {
        val phone = requireView().findViewById<EditText>(R.id.etUser).getTrimmedText()
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }

        RepositoryHolder.getRepository2().smsVerifyCode(SmsVerifyCodeReq(phone)).subscribe(bindUntilDestroyView(), RegisterSmsSubscriber(phone))
    }

    /**
     * Keeps the phone only to name it in the success toast.
     */
    private inner class RegisterSmsSubscriber(private val phone: String) : CallbackObserver<BaseResp>(this@RegisterFragment) {

        override fun onNext(t: BaseResp) {
            super.onNext(t)
            showToast("验证码已发送至$phone")
            // 60 counts at a period of 1000: onStart disables the link, each tick writes its value
            // into the label, and onFinish re-enables it with a retry label.
            countdown(period = 1000, count = 60, onStart = {
                requireView().findViewById<TextView>(R.id.tvGetVerificationCode).isEnabled = false
            }, onTick = {
                requireView().findViewById<TextView>(R.id.tvGetVerificationCode).text = "获取验证码(${it}S)"

            }, onFinish = {
                requireView().findViewById<TextView>(R.id.tvGetVerificationCode).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvGetVerificationCode).text = "重新获取验证码"
            }, transformer = bindUntilDestroyView())
        }
    }

    /**
     * Only delegates to super and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
