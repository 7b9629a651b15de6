/*
 * Wraps one Address as an event for an added address.
 */
package com.cloud.anybuy.v2.repository.api

data class AddressAddEvent(val address: Address)
