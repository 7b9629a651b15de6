/*
 * Extends BaseResp with a single JoinUsData field, which may be null.
 */
package com.cloud.anybuy.v2.repository.api

data class JoinUsResp(var data: JoinUsData?) : BaseResp()
