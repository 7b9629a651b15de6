package com.cloud.anybuy.v2.repository.api

import io.reactivex.functions.Function
import com.cloud.anybuy.v2.repository.getRepository

/**
 * Clears the stored token only when the server confirms the logout. The response is returned
 * unchanged.
 */
internal class LogoutHandler : Function<BaseResp, BaseResp> {

    companion object {
        val instance = LogoutHandler()
    }


    override fun apply(it: BaseResp): BaseResp {
        if (it.isSuccess()) {
            getRepository().token = ""
        }
        return it
    }

}
