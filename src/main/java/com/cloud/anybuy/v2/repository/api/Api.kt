/*
 * Retrofit service with two POST calls, both returning RxJava Observables. postJson sends a body
 * to a path chosen by the caller, inserted without URL encoding, and returns the reply as a
 * String. fileUpload sends multipart parts to /file/upload.
 */
package com.cloud.anybuy.v2.repository.api

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface Api {


    @POST("{path}")
    fun postJson(@Path(value = "path", encoded = true) path: String, @Body requestBody: RequestBody): Observable<String>

    @Multipart
    @POST("/file/upload")
    fun fileUpload(@Part partList: List<MultipartBody.Part>): Observable<FileUploadResp>
}
