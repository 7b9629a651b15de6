/*
 * Upload response adding a FilePath to BaseResp; getPath reads it.
 */
package com.cloud.anybuy.v2.repository.api

data class FileUploadResp(
    val data: FilePath,
) : BaseResp()
