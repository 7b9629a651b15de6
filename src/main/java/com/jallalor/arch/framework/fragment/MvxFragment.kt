/*
 * Base fragment that creates and attaches a presenter when its view is built, and feeds each
 * lifecycle callback into a BehaviorSubject that EventSource bindings use to end streams. The
 * presenter is attached in onViewCreated, started in onActivityCreated2, detached in onDestroyView
 * after ON_DESTROY_VIEW is emitted, and dropped in onDestroy. It also carries out the view
 * contract: one loading dialog at a time, toasts, and fragment navigation through the host
 * activity.
 */
package com.jallalor.arch.framework.fragment

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.framework.activity.SkinSupportActivity
import com.jallalor.arch.framework.lifecycle.LifecycleEvent
import com.jallalor.arch.framework.prestenter.Presenter
import com.jallalor.arch.framework.view.LifecycleView
import com.jallalor.arch.ui.widget.LoadingDialog
import io.reactivex.subjects.BehaviorSubject
import me.yokeyword.fragmentation.ISupportFragment

/**
 * MVXFragment
 */
abstract class MvxFragment<P : Presenter> : StyleFragment(), LifecycleView {

    /**
     * BehaviorSubject replays the latest event, so a subscriber added mid-lifecycle sees the
     * current state at once.
     */
    private val lifecycleSubject = BehaviorSubject.create<LifecycleEvent>()

    override fun getActivity2(): Activity? = activity

    // 生命周期回调事件源
    public override fun getLifecycleSubject(): BehaviorSubject<LifecycleEvent> {
        return lifecycleSubject
    }

    /**
     * Presenter
     */
    private var presenter: P? = null

    abstract fun createPresenter(): P?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = createPresenter()
        presenter?.attach(this)
        emitLifecycleEvent(LifecycleEvent.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        emitLifecycleEvent(LifecycleEvent.ON_START)
    }

    override fun onDestroyView() {
        // Emitted before detach so streams bound with bindUntilDestroyView complete while the
        // presenter is still attached.
        emitLifecycleEvent(LifecycleEvent.ON_DESTROY_VIEW)
        presenter?.detach()
        super.onDestroyView()
    }

    override fun onResume2() {
        super.onResume2()
        emitLifecycleEvent(LifecycleEvent.ON_RESUME)
    }

    override fun onPause2() {
        super.onPause2()
        emitLifecycleEvent(LifecycleEvent.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        emitLifecycleEvent(LifecycleEvent.ON_STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        presenter?.start()
    }

    private var loadingDialog: Dialog? = null

    override fun showLoading(title: CharSequence?, message: CharSequence?) {
        // Dismissing first keeps at most one loading dialog open; only the message reaches the
        // dialog.
        hideLoading()
        // With no context, such as when detached, loadingDialog stays null.
        loadingDialog = context?.let { LoadingDialog.show(it, message, false, false, null) }
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    open fun showToast(message: String) {
        context?.showToast(message)
    }

    override fun startFragment(fragment: ISupportFragment, fragmentToPop: Class<*>?, includeFragmentToPop: Boolean) {
        // Navigation happens only when the host is a SkinSupportActivity; other hosts ignore the
        // call.
        activity?.let {
            if (it is SkinSupportActivity) {
                // 根据需要回栈到指定的 Fragment
                fragmentToPop?.let { second -> it.startWithPopTo(fragment, second, includeFragmentToPop) }
                        ?: run { it.start(fragment) }
            }
        }
    }

    override fun popChild() {
        activity?.let {
            // With more than one back stack entry pop() is called; with one or none the host
            // activity finishes after its exit transition.
            if (it.supportFragmentManager.backStackEntryCount > 1) {
                pop()
            } else {
                ActivityCompat.finishAfterTransition(it)
            }
        }
    }
}
