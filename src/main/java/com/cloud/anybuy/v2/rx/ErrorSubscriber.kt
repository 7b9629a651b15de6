package com.cloud.anybuy.v2.rx

import com.jallalor.arch.common.exception.TokenErrorException
import com.jallalor.arch.net.rx.RxResultHandler
import com.jallalor.arch.net.token.TokenErrorEvent
import org.greenrobot.eventbus.EventBus

/**
 * Besides the default error display, it turns a TokenErrorException into a TokenErrorEvent, which the
 * Application handles by forcing re-login.
 */
open class ErrorSubscriber<T> : RxResultHandler<T>() {
    public override fun showError(throwable: Throwable) {
        super.showError(throwable)
        throwable.printStackTrace()
        if (throwable is TokenErrorException) {
            EventBus.getDefault().post(TokenErrorEvent())
        }
    }
}
