/*
 * Shared top-level map that holds one ScheduledTask per String key.
 */
package com.jallalor.arch.common.concurrent

val tasks = HashMap<String, ScheduledTask>()
