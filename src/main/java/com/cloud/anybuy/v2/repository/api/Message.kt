/*
 * Holds one message record: its id, the sender's and receiver's id, name and mobile, and the
 * creation and modification times, all as required strings.
 */
package com.cloud.anybuy.v2.repository.api

data class Message(var id: String,
                      var fromId: String,
                      var fromName: String,
                      var fromMobile: String,
                      var toId: String,
                      var toName: String,
                      var toMobile: String,
                      var createTime: String,
                      var modifyTime: String
)
