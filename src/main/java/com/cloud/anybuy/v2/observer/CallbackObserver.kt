/*
 * RxJava Observer base that shows the loading view with the given hint on subscribe and hides it
 * on error or completion; onNext does nothing, so subclasses override it.
 */
package com.cloud.anybuy.v2.observer

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import com.jallalor.arch.framework.view.LoadingView

open class CallbackObserver<T>(private val callback:LoadingView? = null,
                               private val hint:CharSequence? = null) :  Observer<T> {

    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
        callback?.hideLoading()
    }

    override fun onComplete() {//完成
        callback?.hideLoading()
    }

    override fun onSubscribe(d: Disposable) {//发射之前调用
        callback?.showLoading(null, hint)
    }
}
