/*
 * Builds the Retrofit Api service and wraps its generic JSON post call in one typed extension per
 * server endpoint. Each endpoint serializes its request object with toJson and posts it to a path
 * that may embed request fields. The reply is then parsed into the matching response class.
 * Several calls also touch shared state in the repository from RepositoryHolder: login stores the
 * token and phone and chains into queryUserDetail, and logout clears the token. User detail, car
 * type and banner results are posted to the repository's holders. fileUpload compresses an image
 * into the cache directory, sends it as a multipart form part and deletes the temporary copy
 * afterwards.
 */
package com.cloud.anybuy.v2.repository.api

import com.cloud.anybuy.v2.repository.RepositoryHolder
import io.reactivex.Observable
import io.reactivex.exceptions.Exceptions
import android.graphics.Bitmap
import android.net.Uri
import com.cloud.anybuy.v2.constant.HomeSection
import com.cloud.anybuy.v2.repository.interceptor.TokenInterceptor
import com.jallalor.arch.common.AppCommon
import com.jallalor.arch.common.exception.MessageException
import com.jallalor.arch.common.extensions.fromJson
import com.jallalor.arch.common.extensions.toJson
import com.lzy.imagepicker.helper.ImageCompressor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Base URL for every service built without an explicit url. Retrofit requires a base URL to end
 * with a slash. The setting URL_API (a system property) points the app at another server.
 */
val URL_API: String = System.getProperty("URL_API") ?: "https://api.shop.example/"

/**
 * Creates a new client on every call, so services built by buildApiService never share one;
 * connects, reads and writes each give up after 30 seconds.
 */
fun buildApiClient(): OkHttpClient {
    var builder = okhttp3.OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
    // addInterceptor registers it as an application interceptor, which OkHttp runs once per call
    // rather than once per network hop such as a redirect.
    builder = builder.addInterceptor(TokenInterceptor())
    return builder.build()
}

/**
 * Builds a fresh client on each call. Retrofit asks converter factories in the order they were
 * added, so the String factory gets first pick: the Gson one would also claim String bodies.
 */
fun buildApiService(url: String = URL_API): Api {
    return Retrofit.Builder()
            .baseUrl(url)
            .client(buildApiClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
}

/**
 * Generic bridge for every endpoint below: obj is serialized with toJson into an application/json
 * body and sent through the Api's raw postJson overload. The raw reply is then parsed into clazz.
 * Passing clazz as a Type lets fromJson build T despite erasure of the generic parameter. A parse
 * failure inside map ends the returned Observable with onError.
 */
fun <T> Api.postJson(path: String, obj: Any, clazz: Class<T>): Observable<T> {
    return postJson(
            path,
            RequestBody.create(MediaType.parse("application/json"), obj.toJson())
    ).map { it.fromJson<T>(clazz as Type) }
}

/**
 * Path fields are interpolated, and the whole request is also sent as the body; for example, a
 * parentId of 12 posts to /area/list/12.
 */
fun Api.areaList(req: AreaListReq): Observable<AreaListResp> {
    return postJson("/area/list/${req.parentId}", req, AreaListResp::class.java)
}

/**
 * Nothing runs until subscription. Then the image is compressed, uploaded and its cache copy
 * removed, in that order. The defaults cap the output at 1024 by 1024 pixels at JPEG quality 90.
 */
fun Api.fileUpload(file: File, maxWidth: Int = 1024, maxHeight: Int = 1024, quality: Int = 90): Observable<FileUploadResp> {
    // The cache file name comes from the clock when fileUpload is called, not when it is
    // subscribed, so re-subscribing the same Observable writes to the same path.
    val compress = File(AppCommon.appContext.cacheDir, "${System.currentTimeMillis()}.jpg")
    return Observable.just(file)
            .map {
                // compress the picked image into the cache file before uploading
                val config = ImageCompressor.CompressConfig()
                config.format = Bitmap.CompressFormat.JPEG
                config.maxWidth = maxWidth
                config.maxHeight = maxHeight
                config.quality = quality
                config.uri = Uri.fromFile(file)
                config.file = compress
                // When compression fails, any output already in the cache file is removed first.
                // Exceptions.propagate then throws, wrapping the IOException in a
                // RuntimeException, which ends the stream with onError before any upload is
                // attempted.
                if (!ImageCompressor.compressToFit(AppCommon.appContext, config)) {
                    if (compress.exists()) {
                        compress.delete()
                    }
                    Exceptions.propagate(IOException("图片压缩失败!"))
                }
                println("compress file size:${compress.length()}")
            }
            .flatMap {
                // The server receives one form field named file, carrying the compressed bytes
                // under the cache file's name, the timestamp plus .jpg.
                val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                builder.addFormDataPart("file",
                        compress.name,
                        RequestBody.create(MediaType.parse("multipart/form-data"), compress))
                val parts = builder.build().parts()
                fileUpload(parts)
            }
            .map {
                // A successful upload deletes the temporary file here, before the response reaches
                // the subscriber. doFinally below repeats the delete for errors and disposal;
                // File.delete on a missing file simply returns false.
                if (compress.exists()) {
                    compress.delete()
                }
                it
            }
            // A failed or disposed upload removes the cache copy too.
            .doFinally { compress.delete() }
}

/**
 * A successful car type list is also published to the repository by CarTypeListHandler before the
 * response is emitted.
 */
fun Api.carTypeList(): Observable<CarTypeListResp> {
    return postJson("/carType/list", Any(), CarTypeListResp::class.java)
            .map(CarTypeListHandler.instance)
}

/**
 * Endpoints without a request model send a bare Any() as the JSON body and put their argument in
 * the path; here tradeNumber becomes the last path segment.
 */
fun Api.alipayPay(tradeNumber: String): Observable<AlipayPayResp> {
    return postJson("/alipay/prepay/$tradeNumber", Any(), AlipayPayResp::class.java)
}

fun Api.smsVerifyCode(req: SmsVerifyCodeReq): Observable<BaseResp> {
    return postJson("/sms/verifyCode/${req.phone}", req, BaseResp::class.java)
}

/**
 * On success LogoutHandler clears the stored token. The response still reaches the subscriber
 * whether it succeeded or not.
 */
fun Api.userLogout(): Observable<BaseResp> {
    return postJson("/app/user/logout", Any(), BaseResp::class.java)
            .map(LogoutHandler.instance)
}

/**
 * doOnNext leaves the response unchanged and lets UserDetailConsumer post the detail, or null on
 * failure, to the repository. Both login flows and seller registration end in this call.
 */
fun Api.queryUserDetail(): Observable<QueryUserDetailResp> {
    return postJson("/app/user/queryUserDetail", Any(), QueryUserDetailResp::class.java)
            .doOnNext(UserDetailConsumer.instance)
}

fun Api.userCompleteInfo(req: CompleteInfoReq): Observable<BaseResp> {
    return postJson("/app/user/completeInfo", req, BaseResp::class.java)
}

fun Api.exchangeSave(req: ExchangeSaveReq): Observable<ExchangeSaveResp> {
    return postJson("/app/exchange/save/${req.count}", req, ExchangeSaveResp::class.java)
}

fun Api.exchangeList(req: ExchangeListReq): Observable<ExchangeListResp> {
    return postJson("/app/exchange/list", req, ExchangeListResp::class.java)
}

fun Api.goodsCommentList(req: GoodsCommentReq): Observable<GoodsCommentResp> {
    return postJson("/app/goodsComment/list", req, GoodsCommentResp::class.java)
}

fun Api.goodsCommentSave(req: GoodsCommentSaveReq): Observable<GoodsCommentSaveResp> {
    return postJson("/app/goodsComment/save", req, GoodsCommentSaveResp::class.java)
}

/**
 * Only a successful response for the Banner section is posted to the repository's index list;
 * results for every other section go to the caller alone.
 */
fun Api.goodsIndex(req: GoodIndexReq): Observable<GoodIndexResp> {
    return postJson("/goods/index/${req.recommendType}", req, GoodIndexResp::class.java)
            .doOnNext {
                if (it.isSuccess()) {
                    if (req.recommendType == HomeSection.Banner.value) {
                        RepositoryHolder.getRepository2().getIndexList().postValue(it.data)
                    }
                }
            }
}

fun Api.goodsList(req: GoodListReq): Observable<GoodListResp> {
    return postJson("/goods/list", req, GoodListResp::class.java)
}

fun Api.goodsFormatList(req: GoodFormatListReq): Observable<GoodFormatListResp> {
    return postJson("/goodsFormat/list/${req.typeId}", req, GoodFormatListResp::class.java)
}

fun Api.goodsTypeList(req: GoodsTypeListReq): Observable<GoodsTypeListResp> {
    return postJson("/goodsType/list/${req.parentId}", req, GoodsTypeListResp::class.java)
}

fun Api.userRegister(req: UserRegisterReq): Observable<BaseResp> {
    return postJson("/user/register", req, BaseResp::class.java)
}

/**
 * Chains two requests. A successful login stores the token and phone in the repository, then
 * queryUserDetail is subscribed, so the caller receives the user detail response rather than the
 * login response. Both writes happen before the detail request is built.
 */
fun Api.loginByPasswd(req: LoginByPasswdReq): Observable<QueryUserDetailResp> {
    return postJson("/user/loginByPasswd", req, LoginResp::class.java)
            .flatMap { resp ->
                if (resp.isSuccess()) {
                    RepositoryHolder.getRepository2().token = resp.data.token
                    RepositoryHolder.getRepository2().phone = req.phone
                    queryUserDetail()
                } else {
                    // A failed login ends the stream with an IllegalStateException carrying the
                    // server's result message, and no detail request is made.
                    Observable.error(IllegalStateException(resp.resultMessage()))
                }
            }
}

/**
 * Same two-step flow as loginByPasswd, differing only in the endpoint and the request type.
 */
fun Api.loginVerCode(req: LoginVerCodeReq): Observable<QueryUserDetailResp> {
    return postJson("/user/loginVerCode", req, LoginResp::class.java)
            .flatMap { resp ->
                if (resp.isSuccess()) {
                    RepositoryHolder.getRepository2().token = resp.data.token
                    RepositoryHolder.getRepository2().phone = req.phone
                    queryUserDetail()
                } else {
                    Observable.error(IllegalStateException(resp.resultMessage()))
                }
            }
}

fun Api.resetPasswd(req: ResetPasswdReq): Observable<BaseResp> {
    return postJson("/user/resetPasswd", req, BaseResp::class.java)
}

fun Api.messageList(): Observable<MessageListResp> {
    return postJson("/app/message/list", Any(), MessageListResp::class.java)
}

fun Api.orderNew(req: OrderNewReq): Observable<OrderNewResp> {
    return postJson("/app/order/new", req, OrderNewResp::class.java)
}

fun Api.orderBuyerList(req: OrderBuyerListReq): Observable<OrderBuyerListResp> {
    return postJson("/app/order/buyerList", req, OrderBuyerListResp::class.java)
}

fun Api.orderSellerList(req: OrderSellerListReq): Observable<OrderSellerListResp> {
    return postJson("/app/order/sellerList", req, OrderSellerListResp::class.java)
}

fun Api.orderCancel(req: OrderCancelBuyerReq): Observable<BaseResp> {
    return postJson("/app/order/cancel/${req.orderId}", req, BaseResp::class.java)
}

fun Api.userAddressList(): Observable<AddressListResp> {
    return postJson("/app/userAddress/list", Any(), AddressListResp::class.java)
}

fun Api.userAddressSaveOrUpdate(req: Address): Observable<AddressSaveOrUpdateResp> {
    return postJson("/app/userAddress/saveOrUpdate", req, AddressSaveOrUpdateResp::class.java)
}

fun Api.userAddressDelete(req: UserAddressDeleteReq): Observable<BaseResp> {
    return postJson("/app/userAddress/delete/${req.addressId}", req, BaseResp::class.java)
}

/**
 * On success the caller gets a fresh user detail from queryUserDetail instead of the registration
 * response.
 */
fun Api.userSellerRegister(req: UserSellerRegisterReq): Observable<QueryUserDetailResp> {
    return postJson("/app/userSeller/register", req, UserSellerRegisterResp::class.java)
            .flatMap {
                if (it.isSuccess()) {
                    queryUserDetail()
                } else {
                    // Unlike the login flows, this failure is reported as MessageException, so
                    // callers that tell exception types apart see a different class.
                    Observable.error<QueryUserDetailResp>(MessageException(it.resultMessage()))
                }
            }
}

fun Api.userSellerGoodsList(req: UserSellerGoodsListReq): Observable<UserSellerGoodsListResp> {
    return postJson("/app/userSeller/goodsList", req, UserSellerGoodsListResp::class.java)
}

fun Api.userSellerPublish(req: UserSellerPublishReq): Observable<UserSellerPublishResp> {
    return postJson("/app/userSeller/publish", req, UserSellerPublishResp::class.java)
}

fun Api.userSellerUpdate(req: UserSellerPublishReq): Observable<UserSellerPublishResp> {
    return postJson("/app/userSeller/update", req, UserSellerPublishResp::class.java)
}

fun Api.userSellerPullOffGoods(req: UserSellerPullOffGoodsReq): Observable<BaseResp> {
    // Both goodsId and status become path segments; for example, goodsId 5 with status 0 posts to
    // /app/userSeller/pullOffGoods/5/0.
    return postJson("/app/userSeller/pullOffGoods/${req.goodsId}/${req.status}", req, BaseResp::class.java)
}

fun Api.userSellerDelete(goodsId: String): Observable<BaseResp> {
    return postJson("/app/userSeller/delete/${goodsId}", Any(), BaseResp::class.java)
}

/**
 * Reuses the address list request and reduces it to one address through DefaultAddressMapper, so
 * an empty list still emits a value while a failed one errors.
 */
fun Api.userDefaultAddress(): Observable<DefaultAddress> {
    return userAddressList()
            .map(DefaultAddressMapper.instance)
}

fun Api.sellerInfo(goodsId: String): Observable<SellerInfoResp> {
    return postJson("/shop/sellerInfo/${goodsId}", Any(), SellerInfoResp::class.java)
}

fun Api.wxPay(tradeNumber: String): Observable<WxPayResp> {
    return postJson("/tenPay/prepay/${tradeNumber}", Any(), WxPayResp::class.java)
}

fun Api.joinUs(): Observable<JoinUsResp> {
    return postJson("/app/user/joinUs", Any(), JoinUsResp::class.java)
}

fun Api.userDriverRegister(req: UserDriverRegsiterReq): Observable<UserDriverRegsiterResp> {
    return postJson("/app/userDriver/register", req, UserDriverRegsiterResp::class.java)
}

fun Api.userDriverList(req: UserDriverListReq): Observable<UserDriverListResp> {
    return postJson("/app/userDriver/list", req, UserDriverListResp::class.java)
}

fun Api.userRiderRegister(req: UserRiderRegsiterReq): Observable<UserRiderRegsiterResp> {
    return postJson("/app/userRider/register", req, UserRiderRegsiterResp::class.java)
}

fun Api.userRiderList(req: UserRiderListReq): Observable<UserRiderListResp> {
    return postJson("/app/userRider/list", req, UserRiderListResp::class.java)
}

fun Api.orderLogisticsNew(req: LogisticsNewReq): Observable<LogisticsNewResp> {
    return postJson("/app/orderLogistics/new", req, LogisticsNewResp::class.java)
}

fun Api.orderLogisticsAccept(req: LogisticsAcceptReq): Observable<LogisticsAcceptResp> {
    return postJson("/app/orderLogistics/accept/${req.orderId}", req, LogisticsAcceptResp::class.java)
}

fun Api.orderLogisticsConfirm(orderId: String): Observable<LogisticsConfirmResp> {
    return postJson("/app/orderLogistics/confirm/${orderId}", Any(), LogisticsConfirmResp::class.java)
}

fun Api.positionReport(req: PositionReportReq): Observable<BaseResp> {
    return postJson("/app/user/report", req, BaseResp::class.java)
}

fun Api.orderLogisticsList(req: LogisticsOrderListReq): Observable<LogisticsOrderListResp> {
    return postJson("/app/orderLogistics/list", req, LogisticsOrderListResp::class.java)
}

/**
 * Rider and driver info take their id only in the path, with an empty Any() body.
 */
fun Api.userRiderInfo(riderId: String): Observable<UserRiderInfoResp> {
    return postJson("/app/userRider/info/${riderId}", Any(), UserRiderInfoResp::class.java)
}

fun Api.userDriverInfo(driverId: String): Observable<UserDriverInfoResp> {
    return postJson("/app/userDriver/info/${driverId}", Any(), UserDriverInfoResp::class.java)
}
