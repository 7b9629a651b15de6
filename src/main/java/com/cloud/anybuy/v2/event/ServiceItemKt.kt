/*
 * Converts service items to and from a comma-joined name string; parsing rebuilds the fixed
 * four-item list, checking only the names found in the string.
 */
package com.cloud.anybuy.v2.event

fun List<ServiceItem>.toItemString(): String {
    val itemStr = StringBuffer()
    for ((index,item) in this.withIndex()) {
        // Only the last item gets no comma, so items named a and b join to a,b.
        val split = if (index == this.size - 1) {
            ""
        } else {
            ","
        }
        itemStr.append(item.name).append(split)
    }
    return itemStr.toString()
}

fun String.itemStringToList(): MutableList<ServiceItem> {
    val allServiceItem = allServiceItem()
    val split = this.split(",")
    allServiceItem.forEach { serviceItem ->
        serviceItem.checked = split.contains(serviceItem.name)
    }
    return allServiceItem
}

fun allServiceItem():MutableList<ServiceItem> = arrayOf(ServiceItem("正品保证",false),
    ServiceItem("极速退款",false),
    ServiceItem("赠运费险",false),
    ServiceItem("七天退换",false)
).toMutableList()
