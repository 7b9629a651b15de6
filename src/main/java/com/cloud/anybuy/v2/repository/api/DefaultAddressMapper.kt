package com.cloud.anybuy.v2.repository.api

import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Function

/**
 * Prefers the address flagged "Y" and otherwise falls back to the first. An empty list gives
 * DefaultAddress(null). A failed response throws IllegalStateException with msg.
 */
internal class DefaultAddressMapper : Function<AddressListResp, DefaultAddress> {

    companion object {
        val instance = DefaultAddressMapper()
    }

    override fun apply(it: AddressListResp): DefaultAddress {
        var data:Address? = null
        if (it.isSuccess()) {
            if (it.data.size > 0) {
                data = it.data.firstOrNull { it.isDefault == "Y" }
                if (data == null) {
                    data = it.data.first()
                }
            }
        } else {
            Exceptions.propagate(IllegalStateException(it.msg))
        }
        return DefaultAddress(data)
    }
}
