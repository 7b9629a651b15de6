package com.cloud.anybuy.v2.repository.api

import io.reactivex.functions.Consumer
import com.cloud.anybuy.v2.repository.getRepository

/**
 * Mirrors each user detail response into the repository: data on success, null on failure.
 */
internal class UserDetailConsumer : Consumer<QueryUserDetailResp> {

    companion object {
        val instance = UserDetailConsumer()
    }


    @Throws(Exception::class)
    override fun accept(resp: QueryUserDetailResp) {
        if(resp.isSuccess()) {
            getRepository().getUserDetail().postValue(resp.data)
        }else{
            getRepository().getUserDetail().postValue(null)
        }
    }

}
