/*
 * Response that carries a nullable UserRider in data on top of BaseResp.
 */
package com.cloud.anybuy.v2.repository.api

data class UserRiderRegsiterResp(var data: UserRider? = null) : BaseResp()
