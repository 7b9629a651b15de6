/*
 * Holds a button label, its order, and an optional callback that runs on that order.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.cloud.anybuy.v2.repository.api.LogisticsOrder

open class OrderAction(
        val actionName: String,
        val order: LogisticsOrder,
        val callback: ((order: LogisticsOrder) -> Unit)?)
