/*
 * Forwards both network calls to the injected Api and adds locally stored session state. Token and
 * phone are persisted in the default PropertyDb, and phone then picks the storage used for user
 * detail and the index list. Car types use a fixed storage name that does not depend on phone.
 * Live data objects are cached by storage name and key, so repeated getters return the same
 * instance. The personal database is built once, from the phone value read on first access.
 */
package com.cloud.anybuy.v2.repository

import com.belvevia.formaintenance.v4.base.repository.persistence.db.PropertyDb
import com.cloud.anybuy.v2.repository.api.Api
import com.cloud.anybuy.v2.repository.api.CarType
import com.cloud.anybuy.v2.repository.api.FileUploadResp
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.UserDetail
import com.cloud.anybuy.v2.repository.db.PersonalDb
import com.cloud.anybuy.v2.repository.db.buildPersonalDb
import com.google.gson.reflect.TypeToken
import com.jallalor.arch.framework.contract.LifecycleMarker
import com.jallalor.arch.persistence.store.PersistentLiveData
import com.jallalor.arch.persistence.store.PersistentProperty
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

class Repository(private val api: Api) : Api, LifecycleMarker {
    /**
     * The annotations mirror Api's; each call goes straight to the wrapped client.
     */
    @Multipart
    @POST("/file/upload")
    override fun fileUpload(@Part partList: List<MultipartBody.Part>): Observable<FileUploadResp> {
        return api.fileUpload(partList)
    }

    @POST("{path}")
    override fun postJson(@Path(value = "path", encoded = true) path: String, @Body requestBody: RequestBody): Observable<String> {
        return api.postJson(path, requestBody)
    }

    /**
     * Each read calls PropertyDb.get() again rather than holding one instance.
     */
    val defaultDb: PropertyDb
        get() = PropertyDb.get()

    /**
     * Reads "" until a token is stored; TokenInterceptor reads this on each request.
     */
    var token: String by PersistentProperty("token", "", object : TypeToken<String>() {}.type, defaultDb)

    /**
     * Changing phone changes getPhoneDb and later live data keys, but not an already built
     * personal database.
     */
    var phone: String by PersistentProperty("phone", "", object : TypeToken<String>() {}.type, defaultDb)

    // Storage scoped to the current phone number
    fun getPhoneDb(): PropertyDb {
        return PropertyDb.get(phone)
    }

    /**
     * Keys look like "phone/key", e.g. "123/userDetail".
     */
    private val liveDatas = ConcurrentHashMap<String, PersistentLiveData<*>>()

    /**
     * Each live data is made once per storage (a phone's, or the default one for "") and key, so
     * what is posted reaches its observers.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> liveData(phone: String, key: String, type: Type): PersistentLiveData<T> {
        return liveDatas.getOrPut("$phone/$key") { PropertyDb.get(phone).liveData<T>(key, type) } as PersistentLiveData<T>
    }

    fun getUserDetail(): PersistentLiveData<UserDetail> {
        // Reads phone at call time, so a new phone gives a separate live data.
        return liveData(phone, "userDetail", object : TypeToken<UserDetail>() {}.type)
    }

    fun getIndexList(): PersistentLiveData<List<Good>> {
        return liveData(phone, "indexList", object : TypeToken<List<Good>>() {}.type)
    }

    fun getCarTypeList(): PersistentLiveData<List<CarType>> {
        return liveData("", "carTypeList", object : TypeToken<List<CarType>>() {}.type)
    }

    /**
     * Phone is captured on first access, so later phone changes do not rebuild it.
     */
    private val personalDbLazy: Lazy<PersonalDb> = lazy {
        buildPersonalDb(parentDirName = phone)
    }

    fun getPersonalDb() = personalDbLazy.value
}
