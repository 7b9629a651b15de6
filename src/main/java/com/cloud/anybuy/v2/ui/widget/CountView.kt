/*
 * A quantity stepper. tvAdd and tvSub move the number in etCount by one, every value set through
 * count is clamped to min..max, and each actual change is reported through onCountChange. increase
 * and decrease only assign count, so its setter is the single place that writes the field and
 * fires the callback. The max and min setters also reapply restrictDecimalRange to etCount with
 * the new bounds.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import com.cloud.anybuy.R
import com.jallalor.arch.common.extensions.toIntOrZero
import com.jallalor.arch.common.extensions.restrictDecimalRange
import com.jallalor.arch.common.extensions.textString

/**
 * 自定义加减器
 */
class CountView : ConstraintLayout {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_count, this)
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            increase()
        }
        findViewById<TextView>(R.id.tvSub).setOnClickListener {
            decrease()
        }
        // At this point min is 1 and max is Int.MAX_VALUE, so 1 survives clamping. onCountChange
        // is still null, so no callback fires.
        count = 1
        findViewById<EditText>(R.id.etCount).restrictDecimalRange(min.toDouble(), max.toDouble(), 0)
    }

    fun increase() {
        count += 1

    }

    fun decrease() {
        count -= 1
    }

    var max = Int.MAX_VALUE
        set(value) {
            field = value
            findViewById<EditText>(R.id.etCount)?.restrictDecimalRange(min.toDouble(), value.toDouble(), 0)
            if (count > max)
                // Assigning 0 goes through the clamping setter, so the result is min. For example,
                // with min 1, lowering max to 5 while 8 is shown leaves the field at 1.
                count = 0

        }
        get() {
            return field

        }
    var min = 1
        set(value) {
            field = value
            // Only the input rule changes here. The current count is not re-checked against the
            // new min.
            findViewById<EditText>(R.id.etCount)?.restrictDecimalRange(value.toDouble(), max.toDouble(), 0)

        }
        get() {
            return field
        }
    // The count is read from and written to the input field, not stored separately
    var count: Int
        set(newCount) {
            println("####setCount:$newCount")

            val oldCount = count
            // For example, with min 1, decrease from 1 asks for 0 and clamps back to 1. That
            // equals the old value, so the text is not rewritten and no callback fires.
            val clampedCount = when {
                newCount > max -> max
                newCount < min -> min
                else -> newCount
            }
            //只在数据改变的时候回调
            if (oldCount != clampedCount) {
                findViewById<EditText>(R.id.etCount).setText(clampedCount.toString())
                onCountChange?.invoke(clampedCount)
            }

        }
        get() {
            // The text is parsed on every read, so digits the user types count as the current
            // value without passing through the setter or firing onCountChange.
            return findViewById<EditText>(R.id.etCount).textString().toIntOrZero()

        }
    /**
     * Receives the clamped value after the field text has been updated.
     */
    var onCountChange: ((Int) -> Unit)? = null


}
