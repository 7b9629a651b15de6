package com.jallalor.arch.common.concurrent

import a.a.b.b_2
import a.a.n
import io.reactivex.Scheduler

class ScheduledTask(
        val tag: String,
        val intervalMillis: Long,
        val scheduler: Scheduler,
        var retrySubject: n<Int>? = null,
        var disposable: b_2? = null) {

    /**
     * retrySubject and disposable are ignored, so tasks with equal tag, interval and scheduler
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is ScheduledTask) {
            false
        } else {
            tag == other.tag && intervalMillis == other.intervalMillis && scheduler == other.scheduler
        }
    }
}
