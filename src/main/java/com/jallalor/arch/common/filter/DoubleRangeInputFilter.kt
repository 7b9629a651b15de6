package com.jallalor.arch.common.filter

import android.text.InputFilter
import android.text.Spanned
import java.math.BigDecimal

/**
 * @Description: 输入框输入范围过滤
 */
class DoubleRangeInputFilter(
    private val minValue: Double,// 最小范围
    private val maxValue: Double,// 最大范围
    private val decimalPlaces: Int// 小数位长度
) : InputFilter {
    override fun filter(
        source: CharSequence,// 即将输入的字符串内容(一个字符或多个字符)
        start: Int,// 要截取字符串内容的开始位置
        end: Int,// 要截取字符串内容的结束位置
        dest: Spanned?,// 输入框中原来的内容
        dstart: Int,// 插入新内容的起始位置在输入框中原来内容中的索引位置
        dend: Int // 插入新内容的结束位置在输入框中原来内容中的索引位置
    ): CharSequence? {
        // end of 0 means a deletion, which is never checked.
        if (end > 0) {
            // The typed part of source takes the place of dstart..dend, as the field will show it.
            val origString = dest.toString().replaceRange(dstart, dend, source.subSequence(start, end)) // 组成新输入框内容
            val dotPos = origString.indexOf(".")
            if (dotPos != -1) {
                // With decimalPlaces 2, "1.234" gives 5 - 1 = 4 > 3 and is rejected, while "1.23"
                // gives 3 and passes.
                if (dotPos == 0 || origString.length - dotPos > decimalPlaces + 1) {// 如果开头输入"."或小数位超出长度
                    return ""
                }
            }
            try {
                val newValue = BigDecimal(origString)
                // Converting via toString avoids the exact binary expansion of the double, such as
                // 0.1. A value under the minimum stays while more digits can still raise it, such
                // as "0" on the way to "0.05" with min 0.01, or "1" on the way to "10" with min 10.
                val canGrow = dotPos == -1 || origString.length - dotPos <= decimalPlaces
                if ((newValue >= BigDecimal(minValue.toString()) || canGrow) && newValue <= BigDecimal(maxValue.toString())) {
                    return source
                }
                return ""
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return ""
            }
        }
        return source
    }
}
