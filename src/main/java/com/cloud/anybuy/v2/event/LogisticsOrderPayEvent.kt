/*
 * Wraps an id string in a plain class whose instances compare by identity.
 */
package com.cloud.anybuy.v2.event

class LogisticsOrderPayEvent(val id:String)
