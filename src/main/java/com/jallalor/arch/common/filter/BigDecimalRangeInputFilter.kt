package com.jallalor.arch.common.filter

import android.text.InputFilter
import android.text.Spanned
import com.jallalor.arch.common.extensions.isDecimal
import java.math.BigDecimal

/**
 * @Description: 输入框输入范围过滤
 */
class BigDecimalRangeInputFilter(
    private val minValue: BigDecimal,// 最小范围
    private val maxValue: BigDecimal,// 最大范围
    private val decimalPlaces: Int// 小数位长度
) : InputFilter {

    override fun filter(
        source: CharSequence,// 即将输入的字符串内容(一个字符或多个字符)
        start: Int,// 要截取字符串内容的开始位置
        end: Int,// 要截取字符串内容的结束位置
        dest: Spanned?,// 输入框中原来的内容
        dstart: Int,// 插入新内容的起始位置在输入框中原来内容中的索引位置
        dend: Int // 插入新内容的结束位置在输入框中原来内容中的索引位置
    ): CharSequence {
        if (end > 0) {
            val buffer = StringBuffer(dest.toString())
            // 将新内容插入到对应位置, in place of the selected dstart..dend
            buffer.replace(dstart, dend, source.subSequence(start, end).toString())
            val origString = buffer.toString()// 组成新输入框内容
            // Text that is not a decimal is rejected before BigDecimal parses it.
            if (!origString.isDecimal()) return ""
            val dotPos = origString.indexOf(".")
            if (dotPos != -1) {
                // With decimalPlaces 2, "1.234" gives 5 - 1 - 1 = 3 > 2 and is rejected.
                if (decimalPlaces == 0 || origString.length - 1 - dotPos > decimalPlaces) {// 不允许小数或小数位超出长度
                    return ""
                }
            }
            val newValue = BigDecimal(origString)
            if (minValue < BigDecimal("1")) {
                // Zero is accepted even below minValue so the user can go on typing, for example
                // "0" then "0.5" with min 0.5.
                if (newValue.compareTo(BigDecimal("0")) == 0) return source
                return if (newValue >= minValue && newValue <= maxValue) {
                    source
                } else {
                    ""
                }
            }
            // A value under the minimum stays while more digits can still raise it, such as "1"
            // on the way to "10" with min 10.
            val canGrow = dotPos == -1 || origString.length - 1 - dotPos < decimalPlaces
            return if ((newValue >= minValue || canGrow) && newValue <= maxValue) {
                source
            } else {
                ""
            }
        }
        return source
    }
}
