/*
 * Bundles a user with driver, rider and seller records; seller has no default.
 */
package com.cloud.anybuy.v2.repository.api

data class UserDetail (
        var user: User,
        var userDriver: UserDriver? = null,
        var userRider: UserRider? = null,
        var userSeller : UserSeller?
)
