/*
 * Inflates view_more_classics, places a grey ProgressDrawable in its ivProgress image, and runs
 * that drawable's animation only while the view is attached to a window. All three constructors
 * repeat the same inflate-and-tint setup. onAttachedToWindow starts the animation and
 * onDetachedFromWindow stops it, so the spinner animates only between those two calls.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.cloud.anybuy.R
import com.scwang.smartrefresh.layout.internal.ProgressDrawable

/**
 * 上拉加载更多
 */
class ClassicsMoreView : LinearLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_more_classics, this)
        val drawable = ProgressDrawable()
        // The fixed ARGB string is parsed again for every new view.
        drawable.setColor(Color.parseColor("#FF666666"))
        findViewById<ImageView>(R.id.ivProgress).setImageDrawable(drawable)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_more_classics, this)
        val drawable = ProgressDrawable()
        drawable.setColor(Color.parseColor("#FF666666"))
        findViewById<ImageView>(R.id.ivProgress).setImageDrawable(drawable)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_more_classics, this)
        val drawable = ProgressDrawable()
        drawable.setColor(Color.parseColor("#FF666666"))
        findViewById<ImageView>(R.id.ivProgress).setImageDrawable(drawable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val ivProgress = findViewById<ImageView>(R.id.ivProgress)
        val drawable = ivProgress.drawable
        // The drawable is read back from the ImageView, so if another drawable has replaced the
        // ProgressDrawable, one that is not Animatable is simply left alone.
        if (drawable is Animatable) {
            drawable.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val ivProgress = findViewById<ImageView>(R.id.ivProgress)
        val drawable = ivProgress.drawable
        if (drawable is Animatable) {
            // stop is called only when isRunning reports true, so a drawable that never started is
            // not stopped.
            if (drawable.isRunning)
                drawable.stop()

        }
    }
}
