package com.jallalor.arch.common.concurrent

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
class AppExecutors
/**
 * Only the no-arg constructor builds instances, so each AppExecutors creates its own pools.
 */
private constructor(
	/**
	 * Java Executor backed by a fixed pool of five threads.
	 *
	 * See [java.util.concurrent.Executors.newFixedThreadPool]
	 * for more info on this thread pool.
	 * @see Executor.execute
	 */
	private val networkExecutor: Executor,

	/**
	 * Java Executor backed by a cached thread pool.
	 *
	 * See [java.util.concurrent.Executors.newCachedThreadPool]
	 * for more info on this thread pool.
	 * @see Executor.execute
	 */
	private val backgroundExecutor: Executor,

	/**
	 * Java Executor that runs on the UI Thread.
	 * [Executor.execute].
	 */
	val mainExecutor: Executor) {

	/**
	 * Default Constructor that creates all the Executors we need.
	 */
	constructor() : this(Executors.newFixedThreadPool(5),
			Executors.newCachedThreadPool(),
			MainThreadExecutor())

	/**
	 * Offloads the [Runnable] to the main thread.
	 */
	private class MainThreadExecutor : Executor {
		// Bound to the main looper whichever thread builds this executor.
		private val handler = Handler(Looper.getMainLooper())

		override fun execute(command: Runnable) {
			// Always queued, never run inline, even when called on the main thread.
			handler.post(command)
		}
	}
}
