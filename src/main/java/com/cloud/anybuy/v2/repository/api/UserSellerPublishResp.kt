/*
 * Response whose data holds a non-null Good on top of BaseResp.
 */
package com.cloud.anybuy.v2.repository.api

data class UserSellerPublishResp(val data: Good): BaseResp()
