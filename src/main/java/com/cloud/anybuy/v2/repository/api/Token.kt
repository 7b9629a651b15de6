/*
 * Data class wrapping one mutable token string, compared by value.
 */
package com.cloud.anybuy.v2.repository.api

data class Token(var token: String)
