package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep
import com.flyco.tablayout.a.c_2

/**
 * The tab title is name; state is kept with the tab and is not passed to c_2.
 */
@Keep
class OrderTab(val name: String, val state: String) : c_2(name, 0, 0) {

}
