/*
 * Process-wide helpers built on AppCommon.appContext: cached display metrics, toasts, main-thread
 * checks and dispatch, and RxJava timers. countdown emits a falling count on a scheduler. debounce
 * and throttleFirst2 keep one task per tag in the shared tasks registry, so a repeated call with
 * an equal task feeds the existing stream instead of building a new one. postDelayed runs a block
 * once after a delay. AppCommon.appContext must be set before the metrics, toast or resource
 * helpers first run.
 */
@file:JvmName("ScheduleUtils")

package com.jallalor.arch.common.extensions

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Looper
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast
import com.google.gson.Gson
import com.jallalor.arch.common.AppCommon
import com.jallalor.arch.common.concurrent.AppExecutors
import com.jallalor.arch.common.concurrent.ScheduledTask
import com.jallalor.arch.common.concurrent.tasks
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * This single Gson instance is also used by fromJson and toJson in StringUtils.
 */
val gson: Gson = Gson()
/**
 * Computed once on first access. On API 17 and up, getRealMetrics includes system decorations such
 * as the navigation bar. Later rotation is not reflected.
 */
val realMetrics: DisplayMetrics by lazy {
    val metrics = DisplayMetrics()
    val wm = AppCommon.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    if (Build.VERSION.SDK_INT >= 17) {
        wm.defaultDisplay.getRealMetrics(metrics)
    } else {
        wm.defaultDisplay.getMetrics(metrics)
    }
    return@lazy metrics
}
/**
 * The app-usable display area, without system decorations, also cached at first access.
 */
val metrics: DisplayMetrics by lazy {
    val metrics = DisplayMetrics()
    val wm = AppCommon.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getMetrics(metrics)
    return@lazy metrics
}
/**
 * Only its mainExecutor is used, by runOnMainThread.
 */
private val executor:AppExecutors = AppExecutors()

/**
 * percent is a fraction and the product is truncated, so 0.5 on a 1920-pixel-tall display gives
 * 960.
 */
fun percentOfScreenHeight(percent: Float): Int = (realMetrics.heightPixels * percent).toInt()

/**
 * The cast succeeds only when appContext is the Application object itself.
 */
fun getApplication(): Application = AppCommon.appContext as Application


fun showToast(msg: String?) {
    msg?. let {
        AppCommon.appContext.showToast(it)
    }
}

fun Context.showToast(msg: String) {
    // Toast.makeText needs a thread with a Looper, so callers off the main thread can wrap this in
    // runOnMainThread.
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * True in the process named after the package, not in a service's own process.
 */
fun isMainProcess(context: Context): Boolean {
    val pid = android.os.Process.myPid()
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // When runningAppProcesses is null or lacks this pid, the comparison is null against the
    // package name, giving false.
    return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName == context.packageName
}

val isMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper();


fun runOnMainThread(block: () -> Unit) {
    // On the main thread the block runs synchronously before this returns. Otherwise it is queued
    // and runs later.
    if (isMainThread) {
        block.invoke();
    } else {
        executor.mainExecutor.execute(block)
    }
}

/**
 * Passed as the onError handler so stream errors are dropped instead of reaching RxJava's global
 * error handler.
 */
private object ErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        ignoreError(err)
    }

    private fun ignoreError(e: Throwable) {}
}



/**
 * interval emits 0, 1, 2… every period milliseconds after initialDelay. take(count + 1) and map
 * turn these into count down to 0, so count 3 ticks 3, 2, 1, 0 and then calls onFinish. onStart
 * runs on the subscribing thread, because the fourth subscribe argument is the onSubscribe
 * consumer. Callback exceptions are printed and swallowed, so the stream goes on. Disposing the
 * result stops it early, and onFinish then never runs.
 */
fun countdown(
    initialDelay: Long = 0,
    period: Long,
    count: Long,
    onStart: (() -> Unit)? = null,
    onTick: ((count: Long) -> Unit)? = null,
    onFinish: (() -> Unit)? = null,
    scheduler: Scheduler = AndroidSchedulers.mainThread(),
    transformer: ObservableTransformer<Long, Long>? = null
): Disposable {
    val observable = Observable
            .interval(initialDelay, period, TimeUnit.MILLISECONDS)

    // Emits the remaining count, from count down to 0
    return (transformer?.let {
        // The transformer sees the raw interval values 0, 1, 2… before take and map.
        observable.compose(it)
    } ?: observable).take(count + 1).map { count - it }
            .observeOn(scheduler)
            .subscribe({
                try {
                    onTick?.invoke(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, ErrorIgnoringConsumer, {
                try {
                    onFinish?.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, {
                try {
                    onStart?.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
}

/**
 * Runs block once after intervalMillis pass with no further equal call for the tag. An equal call
 * re-emits into the stored emitter, and throttleWithTimeout restarts the wait. For example, calls
 * at 0, 300 and 600 ms with a 500 ms interval fire at 1100 ms. A non-equal task disposes the
 * pending one and takes its place.
 */
fun debounce(tag: String, intervalMillis: Long = 500, scheduler: Scheduler = AndroidSchedulers.mainThread(), block: (() -> Unit)? = null): Disposable {
    val task = ScheduledTask(tag, intervalMillis, scheduler)
    val oldTask = tasks[tag]
    if (task != oldTask) {
        oldTask?.disposable?.dispose()
        tasks[tag] = task
    } else {
        // An equal task is still pending: emit again to restart its timer
        oldTask.retrySubject?.onNext(0)
        // Every call in a burst returns the same Disposable, so disposing any of them cancels the
        // pending block.
        return oldTask.disposable!!
    }
    // create runs its lambda at subscribe time, so retrySubject is set before this returns. The
    // emitter never completes, so only disposal ends the stream.
    return Observable.create<Int> { emitter ->
        task.retrySubject = emitter
        emitter.onNext(0)
    }
            .throttleWithTimeout(intervalMillis, TimeUnit.MILLISECONDS)
            .observeOn(scheduler).subscribe {
                // Disposing first drops any later emissions. Removing the tag makes the next call
                // register a fresh task.
                task.disposable?.dispose()
                tasks.remove(task.tag)
                block?.invoke()
            }.also {
                task.disposable = it
            }
}

/**
 * The block runs on the first emission. The task is then disposed, and removed from the registry
 * once intervalMillis have passed, so equal calls until then are dropped.
 */
fun throttleFirst2(tag: String, intervalMillis: Long = 500, scheduler: Scheduler = AndroidSchedulers.mainThread(), block: (() -> Unit)? = null): Disposable {
    val task = ScheduledTask(tag, intervalMillis, scheduler)
    val oldTask = tasks[tag]
    if (task != oldTask) {
        oldTask?.disposable?.dispose()
        tasks[tag] = task
    } else {
        oldTask.retrySubject?.onNext(0)
        return oldTask.disposable!!
    }
    // throttleFirst passes the first emission through at once, whereas debounce waits for quiet.
    return Observable.create<Int> { emitter ->
        task.retrySubject = emitter
        emitter.onNext(0)
    }
            .throttleFirst(intervalMillis,TimeUnit.MILLISECONDS)
            .observeOn(scheduler).subscribe {
                task.disposable?.dispose()
                // The two-argument remove deletes the entry only while it still maps to this task,
                // so a newer task under the same tag stays.
                postDelayed(intervalMillis, scheduler) { tasks.remove(task.tag, task) }
                block?.invoke()
            }.also {
                task.disposable = it
            }
}

fun postDelayed(delay: Long = 500, scheduler: Scheduler = AndroidSchedulers.mainThread(), block: (() -> Unit)? = null): Disposable{
    // delay uses RxJava's computation scheduler, and only block is moved to scheduler. Disposing
    // the result before the delay ends cancels block.
    return Observable.just(delay)
            .delay(delay, TimeUnit.MILLISECONDS)
            .observeOn(scheduler).subscribe {
                block?.invoke()
            }
}

/**
 * With the default context, the color comes from application resources, not an activity theme.
 */
fun getColor2(@ColorRes colorRes: Int, context: Context = AppCommon.appContext): Int {
    return context.resources.getColor(colorRes)
}

/**
 * getDimensionPixelSize rounds to whole pixels, so 10dp at density 1.5 gives 15.
 */
fun getDimensionPixelSize2(@DimenRes dimenRes: Int, context: Context = AppCommon.appContext): Int {
    return context.resources.getDimensionPixelSize(dimenRes)
}
