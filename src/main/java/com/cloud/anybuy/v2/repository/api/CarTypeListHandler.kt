/*
 * Passes a car type response through unchanged. On success it also publishes the response data to
 * the repository's car type list, substituting an empty list when the data is null.
 */
package com.cloud.anybuy.v2.repository.api

import com.cloud.anybuy.v2.repository.RepositoryHolder
import io.reactivex.functions.Function

internal class CarTypeListHandler : Function<CarTypeListResp, CarTypeListResp> {

    companion object {
        val instance = CarTypeListHandler()
    }

    @Throws(Exception::class)
    override fun apply(it: CarTypeListResp): CarTypeListResp {
        if (it.isSuccess()) {
            RepositoryHolder.getRepository2().getCarTypeList().postValue(it.data ?: arrayListOf())
        }
        return it
    }

}
