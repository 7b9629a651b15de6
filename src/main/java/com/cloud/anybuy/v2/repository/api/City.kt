/*
 * AreaData subtype that wraps one Area and adds no members of its own.
 */
package com.cloud.anybuy.v2.repository.api

class City(data: Area) : AreaData(data)
