/*
 * Adapts a CarType into a tab entry whose title is its carType text.
 */
package com.cloud.anybuy.v2.repository.api

import com.flyco.tablayout.listener.TabEntity

class CarTypeTab(val carType: CarType) : TabEntity(carType.carType, 0, 0)
