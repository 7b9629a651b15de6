package com.cloud.anybuy.v2.repository.api

import com.flyco.tablayout.a.c_2

/**
 * The title is read at construction; later edits to carType.carType don't reach it.
 */
class CarTypeTab(val carType: CarType) : c_2(carType.carType, 0, 0)
