/*
 * Holds one path string, nested as data inside FileUploadResp.
 */
package com.cloud.anybuy.v2.repository.api

data class FilePath(
    val path: String,
)
