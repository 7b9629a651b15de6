/*
 * Passes its Area argument unchanged to the AreaData constructor.
 */
package com.cloud.anybuy.v2.repository.api

class Provice(data: Area) : AreaData(data)
