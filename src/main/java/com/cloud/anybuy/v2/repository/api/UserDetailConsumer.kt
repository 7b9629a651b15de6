/*
 * Posts each user detail response to the repository's user detail holder: the data on success,
 * null otherwise, so a failed query replaces any earlier detail.
 */
package com.cloud.anybuy.v2.repository.api

import com.cloud.anybuy.v2.repository.RepositoryHolder
import io.reactivex.functions.Consumer

internal class UserDetailConsumer : Consumer<QueryUserDetailResp> {

    companion object {
        val instance = UserDetailConsumer()
    }


    @Throws(Exception::class)
    override fun accept(resp: QueryUserDetailResp) {
        if(resp.isSuccess()) {
            RepositoryHolder.getRepository2().getUserDetail().postValue(resp.data)
        }else{
            RepositoryHolder.getRepository2().getUserDetail().postValue(null)
        }
    }

}
