/*
 * Immutable data class holding a single non-null addressId string.
 */
package com.cloud.anybuy.v2.repository.api

data class UserAddressDeleteReq(val addressId: String)
