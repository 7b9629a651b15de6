/*
 * Holds one Int position; not a data class, so reference equality applies.
 */
package com.cloud.anybuy.v2.event

class ShowOrderEvent(val position:Int)
