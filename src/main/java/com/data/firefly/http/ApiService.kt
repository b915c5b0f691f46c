/*
 * HTTP layer: ApiService declares each server call as a suspend function that returns the server's
 * BaseResponse wrapper. RetrofitClient builds the implementation, and uploadPart wraps a local
 * file for the upload call. All calls share one OkHttpClient, so every request passes through
 * CommonInterceptor.
 */
package com.data.firefly.http

import com.data.firefly.data.SpSetting
import com.data.firefly.data.request.*
import com.data.firefly.data.response.*
import com.wukangjie.baselib.base.viewmodel.BaseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*
import java.io.File

interface ApiService {
    @GET("category/top") suspend fun topCategory(): BaseResponse<ListResponse<CategoryBean>>
    @GET("category/all") suspend fun allCategory(@Query("cityCode") cityCode: String): BaseResponse<ListResponse<CategoryBean>>
    @GET("advert/list") suspend fun adverts(): BaseResponse<List<AdvertBean>>
    @GET("address/list") suspend fun addressList(): BaseResponse<GetAddressListResponseBean>
    /** action: add or update */
    @POST("address/{action}") suspend fun saveAddress(@Path("action") action: String, @Body bean: AddAddressRequestBean): BaseResponse<Any?>
    /**
     * The part comes from uploadPart and carries the file; the response data is a string.
     */
    @Multipart @POST("upload") suspend fun upload(@Part file: MultipartBody.Part): BaseResponse<String>
    @GET("feedback/options") suspend fun feedbackOptions(@Query("typeKey") typeKey: String): BaseResponse<ListResponse<OptionBean>>
    @POST("feedback/add") suspend fun addFeedback(@Body bean: AddFeedRequestBean): BaseResponse<Any?>
    /**
     * Retrofit leaves out a null query value, so a null status sends no status parameter.
     */
    @GET("order/list") suspend fun orderList(@Query("page") page: Int, @Query("status") status: Int?): BaseResponse<ListResponse<OrderChildBean>>
    @FormUrlEncoded @POST("order/pay") suspend fun appPayParams(@Field("orderId") orderId: Int): BaseResponse<PrePayBean>
    @FormUrlEncoded @POST("order/cancel") suspend fun cancelOrder(@Field("id") id: Int, @Field("reason") reason: String): BaseResponse<Any?>
    @POST("comment/add") suspend fun addComment(@Body bean: AddCommentRequestBean): BaseResponse<Any?>
    @GET("comment/detail") suspend fun comment(@Query("id") id: Int): BaseResponse<CommentBean>
    @GET("work/list") suspend fun workOrderList(@Query("value") value: Int, @Query("page") page: Int): BaseResponse<ListResponse<OrdersChildBean>>
    /** action: pick, accept, return or complete */
    @FormUrlEncoded @POST("work/{action}") suspend fun workOrder(@Path("action") action: String, @Field("id") id: Int): BaseResponse<Any?>
    /**
     * JvmSuppressWildcards keeps the value type a plain Object, because Retrofit rejects parameter
     * types that contain wildcards.
     */
    @POST("work/arrive") suspend fun arriveOrder(@Body body: Map<String, @JvmSuppressWildcards Any>): BaseResponse<Any?>
    @GET("extra/detail") suspend fun extraService(@Query("id") id: Int): BaseResponse<ExtraServiceBean>
    /** add takes the order's id, update the extra service's id */
    @FormUrlEncoded @POST("extra/{action}") suspend fun saveExtraService(@Path("action") action: String, @Field("id") id: Int, @Field("money") money: Int): BaseResponse<Any?>
    @FormUrlEncoded @POST("scan_pay/params") suspend fun scanPayParams(@Field("orderId") orderId: Int): BaseResponse<ScanPayBean>
    @GET("scan_pay/state") suspend fun scanPayState(@Query("id") id: Int): BaseResponse<Int>
}

/**
 * The file is always labelled image/jpeg. It is read only when the body is written, so a missing
 * path fails inside the upload call.
 */
fun uploadPart(path: String): MultipartBody.Part = File(path).let {
    MultipartBody.Part.createFormData("file", it.name, it.asRequestBody("image/jpeg".toMediaType()))
}

object RetrofitClient {
    /**
     * One client shared by every ApiService that create builds.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(CommonInterceptor()).build()

    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(SpSetting.serverUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
