/*
 * A centred text view for tabs that swaps its compound icon and text colour when its selected
 * state is set. Callers assign icon, iconSelected, the two colours and iconGravity, then call
 * setSelected. setSelected applies the matching pair through setCompoundIcon and setTextColor,
 * skipping any value left unset.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity

class TabTextView : AppCompatTextView {
    var icon: Drawable? = null
    var iconSelected: Drawable? = null
    /**
     * Makes the first setSelected call apply styling even if the state does not change. For
     * example, setSelected(false) on a fresh view, whose isSelected is already false, still sets
     * icon and titleColor.
     */
    private var hasSelectionState = false
    /**
     * -1, also the int for opaque white, means keep the current text colour.
     */
    var titleColor = -1
    var titleColorSelected = -1
    var iconGravity = Gravity.TOP

    constructor(context: Context) : super(context) {
            setupDefaults(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupDefaults(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setupDefaults(context)
    }

    private fun setupDefaults(context: Context) {
        gravity = Gravity.CENTER
        // Padding between icon and text, in pixels.
        compoundDrawablePadding = 15
    }

    /**
     * super.setSelected runs last, so isSelected still holds the old state during the comparison.
     */
    override fun setSelected(selected: Boolean) {
        if (isSelected != selected || !hasSelectionState) {
            hasSelectionState = true
            if (selected) {
                if (iconSelected != null) {
                    setCompoundIcon(iconSelected, iconGravity)
                }
                if (titleColorSelected != -1) {
                    setTextColor(titleColorSelected)
                }
            } else {
                if (icon != null) {
                    setCompoundIcon(icon, iconGravity)
                }
                if (titleColor != -1) {
                    setTextColor(titleColor)
                }
            }
        }
        super.setSelected(selected)
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables draws with
     * whatever bounds the drawable already has. A gravity other than TOP, BOTTOM, LEFT or RIGHT
     * changes nothing.
     */
    fun setCompoundIcon(iconDrawable: Drawable?, gravity: Int) {
        iconDrawable?.setBounds(
            0, 0,
            iconDrawable.minimumWidth, iconDrawable.minimumHeight
        )
        when (gravity) {
            Gravity.TOP -> setCompoundDrawables(null, iconDrawable, null, null)
            Gravity.BOTTOM -> setCompoundDrawables(null, null, null, iconDrawable)
            Gravity.LEFT -> setCompoundDrawables(iconDrawable, null, null, null)
            Gravity.RIGHT -> setCompoundDrawables(null, null, iconDrawable, null)
        }
    }
}
