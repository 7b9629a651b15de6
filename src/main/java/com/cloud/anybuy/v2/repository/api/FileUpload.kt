/*
 * Extension that returns the path from a FileUploadResp's data field.
 */
package com.cloud.anybuy.v2.repository.api

fun FileUploadResp.getPath() = this.data.path
