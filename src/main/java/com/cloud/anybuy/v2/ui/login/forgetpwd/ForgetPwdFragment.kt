/*
 * Forgot-password screen: reads the phone, new password, confirmation and SMS code from the
 * layout, checks them locally, then sends a reset request through
 * RepositoryHolder.getRepository2(). The get-code link checks only the phone and requests an SMS
 * code. On success, the inner subscriber toasts and runs a countdown that disables the link and
 * relabels it. Both requests subscribe with bindUntilDestroyView() and a CallbackObserver built on
 * this fragment. Both methods read views through requireView(), so they depend on the layout from
 * onCreateView being in place.
 */
package com.cloud.anybuy.v2.ui.login.forgetpwd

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
import com.cloud.anybuy.v2.repository.api.ResetPasswdReq
import com.cloud.anybuy.v2.repository.api.SmsVerifyCodeReq
import com.cloud.anybuy.v2.repository.api.resetPasswd
import com.cloud.anybuy.v2.repository.api.smsVerifyCode
import com.cloud.anybuy.v2.ui.login.LoginFragment
import com.cloud.anybuy.v2.util.isFourCharacters
import com.cloud.anybuy.v2.util.isLongEnough
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.countdown
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.jallalor.arch.ui.widget.CenterToolBar

/**
 * 忘记密码
 */
class ForgetPwdFragment : BaseFragmentV2() {

    /**
     * Inflates login_fragment_forgetpwd without attaching it; every id looked up later must exist
     * in this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.login_fragment_forgetpwd, null, false)
    }

    /**
     * Sets the toolbar title and back action, and routes throttled taps on the get-code link and
     * submit button to sendSmsCode and resetPassword.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setTitle("忘记密码")
        requireView().findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.tvGetVerificationCode).setThrottledClickListener {
            sendSmsCode()
        }
        requireView().findViewById<Button>(R.id.btSubmit).setThrottledClickListener {
            resetPassword()
        }

    }

    /**
     * 获取验证码
     */
    fun sendSmsCode() {
        // Only the phone is checked here; an invalid number toasts and returns before any request,
        // so the countdown never starts.
        val phone = requireView().findViewById<EditText>(R.id.etUser).getTrimmedText()
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }

        // The subscriber keeps the phone so the success toast can name the number the code went
        // to.
        RepositoryHolder.getRepository2().smsVerifyCode(SmsVerifyCodeReq(phone)).subscribe(bindUntilDestroyView(), ForgetPwdSmsSubscriber(phone))
    }


    /**
     * 重置密码
     */
    fun resetPassword() {
        // Every field is read trimmed, so spaces around a password are dropped before the length
        // and equality checks.
        val phone = requireView().findViewById<EditText>(R.id.etUser).getTrimmedText()
        val pwd = requireView().findViewById<EditText>(R.id.etPwd).getTrimmedText()
        val pwd2 = requireView().findViewById<EditText>(R.id.etPwd2).getTrimmedText()
        val verificationCode = requireView().findViewById<EditText>(R.id.etVerificationCode).getTrimmedText()

        // The checks run in order and the first failure toasts and returns; e.g. passwords
        // "123456" and "123457" pass both length checks but stop at the equality check, so nothing
        // is sent.
        if (!phone.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }

        if (!pwd.isLongEnough()) {
            showToast("请输入至少6位密码")
            return
        }

        if (!pwd2.isLongEnough()) {
            showToast("请输入确认密码")
            return
        }

        if (pwd != pwd2) {
            showToast("密码和确认密码不一致")
            return
        }

        if (!verificationCode.isFourCharacters()) {
            showToast("请输入验证码")
            return
        }


        // The request carries the phone, the first password and the code; pwd2 is used only for
        // the local comparison.
        RepositoryHolder.getRepository2().resetPasswd(ResetPasswdReq(phone, pwd, verificationCode))
            .subscribe(bindUntilDestroyView(), object : CallbackObserver<BaseResp>(this) {
                // After super.onNext, toasts success and pops back to LoginFragment through popTo
                // with false.
                override fun onNext(t: BaseResp) {
                    super.onNext(t)
                    showToast("密码重置成功,请重新登录")
                    popTo(LoginFragment::class.java, false)
                }
            })

    }

    /**
     * Handles the SMS-code response for this fragment; onNext calls super first, then toasts and
     * starts the countdown.
     */
    private inner class ForgetPwdSmsSubscriber(private val phone: String) : CallbackObserver<BaseResp>(this@ForgetPwdFragment) {

        override fun onNext(t: BaseResp) {
            super.onNext(t)
            showToast("验证码已发送至$phone")
            // Runs 60 counts at a period of 1000: onStart disables the link so it can't be tapped
            // mid-countdown, each tick writes its value into the label, and onFinish re-enables it
            // with a retry label.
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
