package com.cloud.anybuy.v2.ui.logistics

import android.view.View
import android.widget.TextView

// Binds each action to the button at the same position; buttons without an action are hidden.
fun List<OrderAction>.bindActions(buttons: List<TextView>) {
    // Actions beyond the number of buttons are never shown.
    buttons.forEachIndexed { index, button ->
        val data = this.getOrNull(index)
        when (data) {
            // INVISIBLE rather than GONE keeps the button's space, so the remaining buttons stay
            // in position.
            null -> button.visibility = View.INVISIBLE
            else -> {
                button.visibility = View.VISIBLE
                button.text = data.actionName
                button.setOnClickListener {
                    data.callback?.invoke(data.order)
                }
            }
        }
    }
}
