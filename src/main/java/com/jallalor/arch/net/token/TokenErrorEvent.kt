/*
 * Event value carrying a mutable isDisposed flag, false by default.
 */
package com.jallalor.arch.net.token

data class TokenErrorEvent(var isDisposed: Boolean = false)
