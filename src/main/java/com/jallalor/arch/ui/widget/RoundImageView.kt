/*
 * Clips each drawing of the image to a rounded rectangle the size of the view, built again on
 * every draw from the current radius. Setting radius redraws the view, so a subclass that changes
 * it on resize takes effect at once.
 */
package com.jallalor.arch.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView whose corners are rounded by radius (px).
 */
open class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    var radius: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius.toFloat(), radius.toFloat(), Path.Direction.CW)
        // save and restore keep the clip limited to this one drawing of the image.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
