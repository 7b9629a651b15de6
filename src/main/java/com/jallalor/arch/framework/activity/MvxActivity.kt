/*
 * Base activity that sets its content view, creates and attaches a presenter, and republishes each
 * lifecycle callback as a LifecycleEvent on a BehaviorSubject exposed through LifecycleView.
 * onCreate runs beforeContentView, the layout, afterContentView, the status bar strategy and the
 * presenter in that order, and emits ON_CREATE last; the other callbacks emit after their super
 * call. It also passes every touch to a keyboard-dismiss listener, keeps at most one loading
 * dialog, and can turn the back key into a press-twice-to-exit flow that uses a Snackbar.
 */
package com.jallalor.arch.framework.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.view.MotionEvent
import android.view.View

import com.jallalor.arch.common.concurrent.KeyboardDismissGestureListener
import com.jallalor.arch.framework.lifecycle.LifecycleEvent
import com.jallalor.arch.framework.prestenter.Presenter
import com.jallalor.arch.framework.view.LifecycleView
import com.jallalor.arch.ui.widget.LoadingDialog

import io.reactivex.subjects.BehaviorSubject

import me.yokeyword.fragmentation.ISupportFragment

/**
 * @desc Lifecycle与Mvp支持的Activity基类
 */
abstract class MvxActivity<out P : Presenter> : SkinSupportFixActivity(), LifecycleView {

    private var presenter: P? = null
    private var loadingDialog: Dialog? = null
    /**
     * Built on the first back press that reaches it while double back exit is on; whether it is
     * still shown decides between warning and exiting.
     */
    val snackBar by lazy {
        Snackbar.make(window.decorView, "再按一次退出程序哦~", Snackbar.LENGTH_LONG)
    }
    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so an observer that
     * subscribes late still receives the current lifecycle state.
     */
    private val lifecycleSubject: BehaviorSubject<LifecycleEvent> = BehaviorSubject.create()
    val keyBoardHideManager by lazy { KeyboardDismissGestureListener(this) }

    private var doubleBackExit: Boolean = false

    /**
     * 设置是否开启按两次返回键退出程序
     */
    fun setDoubleBackExit(enabled: Boolean) = run { doubleBackExit = enabled }

    /**
     * A transparent status bar lays the content out under it; otherwise the default bar returns.
     */
    fun setTransparentStatusBar(transparent: Boolean) {
        if (transparent) {
            com.jallalor.arch.common.statusbar.StatusBarHelper.getStrategy().apply(this, Color.TRANSPARENT, false, false)
        } else {
            com.jallalor.arch.common.statusbar.StatusBarHelper.getStrategy().applyTo(this)
        }
    }

    /**
     * Either a layout resource id (Int) or a View; a value of any other type leaves the content
     * view unset.
     */
    abstract fun getLayoutResource(): Any
    abstract fun createPresenter(): P?

    override fun getLifecycleSubject() = lifecycleSubject

    /**
     * 在布局初始化之前调用
     */
    protected fun beforeContentView() {

    }

    /**
     * 在布局加载之后调用
     */
    protected fun afterContentView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeContentView()
        val layoutResource = getLayoutResource()
        when (layoutResource) {
            is Int -> setContentView(layoutResource)
            is View -> setContentView(layoutResource)
        }
        afterContentView()
        com.jallalor.arch.common.statusbar.StatusBarHelper.getStrategy().applyTo(this)
        // The presenter is created after the layout and status bar are set; if createPresenter
        // returns null, attach is skipped.
        presenter = createPresenter()
        presenter?.attach(this)

        emitLifecycleEvent(LifecycleEvent.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        emitLifecycleEvent(LifecycleEvent.ON_START)
    }

    override fun onResume() {
        super.onResume()
        emitLifecycleEvent(LifecycleEvent.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        emitLifecycleEvent(LifecycleEvent.ON_PAUSE)

    }

    override fun onStop() {
        super.onStop()
        emitLifecycleEvent(LifecycleEvent.ON_STOP)

    }

    /**
     * Destruction events go out before super.onDestroy, with ON_DESTROY_VIEW emitted just ahead of
     * ON_DESTROY; clearing the presenter and dismissing the dialog means neither stays tied to the
     * finished activity.
     */
    override fun onDestroy() {
        emitLifecycleEvent(LifecycleEvent.ON_DESTROY_VIEW)
        emitLifecycleEvent(LifecycleEvent.ON_DESTROY)
        presenter = null
        hideLoading()
        super.onDestroy()
    }

    override fun getContext(): Context = this

    override fun showLoading(title: CharSequence?, content: CharSequence?) {
        // Dismissing any earlier dialog first means loadingDialog refers to at most one dialog at
        // a time.
        hideLoading()
        loadingDialog = LoadingDialog.show(this, content, false, false, null)
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun getActivity2(): Activity = this

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Each touch reaches the keyboard listener before normal dispatch; the listener's result
        // does not affect the return value.
        keyBoardHideManager.handleTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun startFragment(fragment: ISupportFragment, clazz: Class<*>?, includeSelf: Boolean) {
        // Nothing happens unless this is a SkinSupportActivity. A null clazz pushes the fragment;
        // otherwise startWithPopTo is used with clazz and includeSelf.
        val supportActivity = this as? SkinSupportActivity
        if (supportActivity != null) {
            if (clazz == null) supportActivity.start(fragment)
            else supportActivity.startWithPopTo(fragment, clazz, includeSelf)
        }
    }

    /**
     * 按back键退出程序
     */
    override fun onBackPressedSupport() {
        // With more than one back-stack entry, back pops a fragment. With one or zero entries, the
        // first press shows the Snackbar, and a press while it is still shown finishes the
        // activity and calls application.onTerminate().
        if (doubleBackExit) {
            if (supportFragmentManager.backStackEntryCount > 1) pop()
            else {
                if (!snackBar.isShown) snackBar.show()
                else {
                    ActivityCompat.finishAfterTransition(this)
                    application.onTerminate()
                }
            }
        } else super.onBackPressedSupport()
    }
}
