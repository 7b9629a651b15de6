/*
 * Holds one nullable Address, so callers must handle null.
 */
package com.cloud.anybuy.v2.repository.api

data class DefaultAddress(var address: Address?)
