/*
 * Describes one periodic Rx task by its tag, interval and scheduler, with mutable slots for a
 * retry emitter and its Disposable. Equality compares only tag, interval and scheduler, so those
 * two slots are ignored.
 */
package com.jallalor.arch.common.concurrent

import io.reactivex.ObservableEmitter
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

class ScheduledTask(
        val tag: String,
        val intervalMillis: Long,
        val scheduler: Scheduler,
        var retrySubject: ObservableEmitter<Int>? = null,
        var disposable: Disposable? = null) {

    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is ScheduledTask) {
            false
        } else {
            tag == other.tag && intervalMillis == other.intervalMillis && scheduler == other.scheduler
        }
    }
}
