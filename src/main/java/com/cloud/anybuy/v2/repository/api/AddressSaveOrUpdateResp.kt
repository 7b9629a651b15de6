/*
 * A BaseResp whose data holds one saved address.
 */
package com.cloud.anybuy.v2.repository.api

data class AddressSaveOrUpdateResp(var data: Address) : BaseResp()
