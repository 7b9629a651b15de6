package com.cloud.anybuy.v2.repository.api

import io.reactivex.functions.Function
import com.cloud.anybuy.v2.repository.getRepository

/**
 * Returns the response unchanged. On success it posts the car types, with a null list posted as
 * empty. Failures leave the cache as it is.
 */
internal class CarTypeListHandler : Function<CarTypeListResp, CarTypeListResp> {

    companion object {
        val instance = CarTypeListHandler()
    }

    @Throws(Exception::class)
    override fun apply(it: CarTypeListResp): CarTypeListResp {
        if (it.isSuccess()) {
            getRepository().getCarTypeList().postValue(it.data ?: arrayListOf())
        }
        return it
    }

}
