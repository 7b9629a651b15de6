/*
 * Passes a logout response through unchanged; a successful one clears the stored token in the
 * repository, while a failed one leaves it.
 */
package com.cloud.anybuy.v2.repository.api

import com.cloud.anybuy.v2.repository.RepositoryHolder
import io.reactivex.functions.Function

internal class LogoutHandler : Function<BaseResp, BaseResp> {

    companion object {
        val instance = LogoutHandler()
    }


    override fun apply(it: BaseResp): BaseResp {
        if (it.isSuccess()) {
            RepositoryHolder.getRepository2().token = ""
        }
        return it
    }

}
