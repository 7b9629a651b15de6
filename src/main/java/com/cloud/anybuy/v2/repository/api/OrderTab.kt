package com.cloud.anybuy.v2.repository.api

import androidx.annotation.Keep
import com.flyco.tablayout.listener.TabEntity

/**
 * The tab title is name; state is kept with the tab and is not passed to TabEntity.
 */
@Keep
class OrderTab(val name: String, val state: String) : TabEntity(name, 0, 0) {

}
