/*
 * A BaseResp whose data holds a list of addresses.
 */
package com.cloud.anybuy.v2.repository.api

data class AddressListResp(var data: List<Address>) : BaseResp()
