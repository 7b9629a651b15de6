/*
 * Wraps one Address as an event for an edited address.
 */
package com.cloud.anybuy.v2.repository.api

data class AddressEditEvent(val address: Address)
