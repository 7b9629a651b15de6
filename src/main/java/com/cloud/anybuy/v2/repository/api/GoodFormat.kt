/*
 * Turns a list of format entries into two comma-joined strings, one of ids and one of names, both
 * in the same id order.
 */
package com.cloud.anybuy.v2.repository.api

fun List<GoodFormatChild>.toGoodFormatStr(): GoodFormatStr {
    // 排序，id从小到大
    val sort = sortedWith(Comparator { o1, o2 ->
        compareValues(o1.id, o2.id)
    })

    val bufferId = StringBuffer()
    val bufferDesc = StringBuffer()
    sort.forEachIndexed { index, child ->
        // 格式id
        bufferId.append(child.id)
        // 格式名称
        bufferDesc.append(child.name)
        // No comma goes after the last entry, and an empty list gives two empty strings.
        if (index != size - 1) {
            bufferId.append(",")
            bufferDesc.append(",")
        }
    }
    return GoodFormatStr(bufferId.toString(), bufferDesc.toString())
}
