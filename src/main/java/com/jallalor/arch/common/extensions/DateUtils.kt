/*
 * Formats an epoch-millisecond timestamp with a new SimpleDateFormat in the default locale and
 * time zone.
 */
@file:JvmName("DateUtils")

package com.jallalor.arch.common.extensions

import java.text.SimpleDateFormat
import java.util.Date

fun formatDate(timestamp: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(pattern).format(Date(timestamp))
