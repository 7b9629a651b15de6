/*
 * Wraps a non-null list of messages in a BaseResp response.
 */
package com.cloud.anybuy.v2.repository.api

data class MessageListResp(var data: List<Message>) : BaseResp()
