/*
 * Shows the password login form, with links to the forgot-password, register and SMS-code login
 * fragments. The phone field is pre-filled from the value stored in the repository. Pressing login
 * runs login, which checks the phone and password locally, then sends a LoginByPasswdReq through
 * the repository. The subscription is bound to the view's lifetime. Only a response delivered to
 * onNext moves the user on, by starting MainActivity and finishing the host activity.
 */
package com.cloud.anybuy.v2.ui.login

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.isPhoneNumber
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
import com.cloud.anybuy.v2.repository.api.LoginByPasswdReq
import com.cloud.anybuy.v2.repository.api.QueryUserDetailResp
import com.cloud.anybuy.v2.repository.api.loginByPasswd
import com.cloud.anybuy.v2.ui.login.forgetpwd.ForgetPwdFragment
import com.cloud.anybuy.v2.ui.login.register.RegisterFragment
import com.cloud.anybuy.v2.ui.login.verificationcodelogin.VerificationcodeLoginFragment
import com.cloud.anybuy.v2.ui.main.MainActivity
import com.cloud.anybuy.v2.util.isLongEnough
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.ui.widget.CenterToolBar

class LoginFragment : BaseFragmentV2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout root's own layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.login_fragment_login, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<CenterToolBar>(R.id.toolBar).title = ""
        view.findViewById<CenterToolBar>(R.id.toolBar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<TextView>(R.id.tvForgetPwd).setThrottledClickListener {
            startFragment(ForgetPwdFragment())
        }
        view.findViewById<TextView>(R.id.tvRegister).setThrottledClickListener {
            startFragment(RegisterFragment())
        }
        view.findViewById<TextView>(R.id.tvLoginSms).setThrottledClickListener {
            startFragment(VerificationcodeLoginFragment())
        }
        // Pre-fills the phone kept by the repository; the user can still edit it before logging
        // in.
        view.findViewById<EditText>(R.id.etUser).setText(RepositoryHolder.getRepository2().phone)

        view.findViewById<Button>(R.id.btLogin).setThrottledClickListener {
            login()
        }
    }

    fun login() {
        // view!! throws if called once the view is gone; the login button is the only caller here,
        // so the view exists at that moment.
        val username = view!!.findViewById<EditText>(R.id.etUser).getTrimmedText()
        val pwd = view!!.findViewById<EditText>(R.id.etPwd).getTrimmedText()
        // The phone check runs first, so when both fields are invalid only the phone toast appears
        // and no request is sent.
        if (!username.isPhoneNumber()) {
            showToast("请输入正确的手机号")
            return
        }
        if (!pwd.isLongEnough()) {
            showToast("请输入至少6位密码")
            return
        }
        val req = LoginByPasswdReq(username, pwd)
        RepositoryHolder.getRepository2().loginByPasswd(req).subscribe(bindUntilDestroyView(), object : CallbackObserver<QueryUserDetailResp>(this) {
            override fun onNext(t: QueryUserDetailResp) {
                super.onNext(t)
                // MainActivity is started before the host is finished, so the login screen is not
                // left on the back stack beneath it.
                startActivity(Intent(context, MainActivity::class.java))
                activity?.finish()
            }
        })
    }

    /**
     * Only delegates to the superclass and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
