/*
 * Builds a County by passing an Area to AreaData, adding nothing.
 */
package com.cloud.anybuy.v2.repository.api

class County(data: Area) : AreaData(data) {
}
