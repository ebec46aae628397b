/*
 * Declares the backend's REST endpoints for Retrofit, which turns each annotated method into an
 * HTTP call at runtime. Request bodies are serialized and responses parsed by whatever converter
 * the Retrofit instance was built with. The return type picks the calling style: Call for manual
 * execute or enqueue, Single for one RxJava result, and Completable when only success or failure
 * matters. Every path begins with a slash, so Retrofit resolves it from the host root and drops
 * any path part of the base URL. Several paths are declared twice with different parameter or
 * result types, so callers can pick the shape they need.
 */
package com.cydano.sovannphumi.userapp.network

import com.cydano.sovannphumi.userapp.network.param.CancelParams
import com.cydano.sovannphumi.userapp.network.param.ChangePasswordParams
import com.cydano.sovannphumi.userapp.network.param.CheckUserAvailableParams
import com.cydano.sovannphumi.userapp.network.param.LoginParams
import com.cydano.sovannphumi.userapp.network.param.NearbyDriverParams
import com.cydano.sovannphumi.userapp.network.param.ProcessResetPasswordParams
import com.cydano.sovannphumi.userapp.network.param.RegistrationParams
import com.cydano.sovannphumi.userapp.network.param.RequestDriverParams
import com.cydano.sovannphumi.userapp.network.param.RequestRateParams
import com.cydano.sovannphumi.userapp.network.param.RequestVerificationParams
import com.cydano.sovannphumi.userapp.network.param.ResetRequestCodeParams
import com.cydano.sovannphumi.userapp.network.param.SignupParams
import com.cydano.sovannphumi.userapp.network.param.SmsConfirmationParams
import com.cydano.sovannphumi.userapp.network.param.SmsRequestParams
import com.cydano.sovannphumi.userapp.network.param.UpdateProfileParams
import com.cydano.sovannphumi.userapp.network.param.VerificationPhoneNumberParams
import com.cydano.sovannphumi.userapp.network.param.VerifyResetPasswordParams
import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.model.AddressDetailModel
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.BookingHistoryModel
import com.cydano.sovannphumi.userapp.presentation.model.ClientConfigModel
import com.cydano.sovannphumi.userapp.presentation.model.EstimationModel
import com.cydano.sovannphumi.userapp.presentation.model.ForgottPasswordModel
import com.cydano.sovannphumi.userapp.presentation.model.GetNearbyModel
import com.cydano.sovannphumi.userapp.presentation.model.NotificationListModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel
import com.cydano.sovannphumi.userapp.presentation.model.RatingModel
import com.cydano.sovannphumi.userapp.presentation.model.RequestBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.ResponseUploadImage
import com.cydano.sovannphumi.userapp.presentation.model.SignupModel
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.presentation.model.VerificationModel

import io.reactivex.Completable
import io.reactivex.Single

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApplicationApi {

  /**
   * Call variant of login that the caller runs with execute or enqueue; loginApi below hits the
   * same path but returns a Single for Rx chains.
   */
  @POST("/api/oauth2/v1/login")
  @JvmSuppressWildcards
  fun login(@Body params: LoginParams): Call<AccountModel>

    @POST("/api/oauth2/v1/login")
    @JvmSuppressWildcards
    fun loginApi(@Body params: LoginParams): Single<AccountModel>

  /**
   * PUT on the same path that getNearBy reads with GET; only the outcome is observed, because a
   * Completable carries no body.
   */
  @PUT("/api/location/v1/nearby/drivers")
  @JvmSuppressWildcards
  fun getNearByDriver(@Body params : NearbyDriverParams): Completable

  /**
   * Coordinates go into the query as plain strings, so the caller controls their formatting,
   * unlike getEstimation, which takes doubles.
   */
  @GET("/api/location/v1/nearby/drivers")
  fun getNearBy(@Query("latitude") latitude: String,
                @Query("longitude") longitude: String): Single<List<GetNearbyModel>>

  @GET("/api/location/v1/detail")
  fun getDetailAddress(@Query("latitude") latitude: String,
                       @Query("longitude") longitude: String): Single<AddressDetailModel>

  @POST("/api/booking/v1/request")
  fun requestDriver(@Body params: RequestDriverParams) : Single<RequestBookingModel>

  @POST("/api/oauth2/v1/logout")
  fun logout() : Completable

  /**
   * Retrofit substitutes the id into the path and URL-encodes it, because the Path annotation is
   * not marked as already encoded.
   */
  @GET("/api/booking/v1/{id}")
  fun bookingDetails(@Path("id") id : String) : Single<BaseBookingModel>

  /**
   * PUT to the booking's cancel sub-resource, with CancelParams as the body; the reply is parsed
   * as a booking model.
   */
  @PUT("/api/booking/v1/{id}/cancel")
  fun cancelRequestBooking(@Path("id") id : String, @Body params: CancelParams) : Single<BaseBookingModel>

  /**
   * Shares its path with verifyPhoneNumber; this variant discards the response body, while the
   * other returns it raw.
   */
  @POST("/api/sms-verification/v1/verify")
  @JvmSuppressWildcards
  fun verificationPhoneNumber(@Body params : VerificationPhoneNumberParams) : Completable

  @GET("/api/profile/v1/me")
  fun getProfile() : Single<ProfileModel>

  @PUT("/api/profile/v1/me")
  fun updateProfile(@Body params : UpdateProfileParams) : Single<ProfileModel>

  /**
   * Both ints are appended to the query string exactly as given, for example limit=20&offset=40.
   */
  @GET("/api/notification/v1/me")
  fun getNotificationList(@Query("limit") limit : Int, @Query("offset") offset : Int) : Single<NotificationListModel>

  /**
   * By default Retrofit turns each double into text with toString, so 11.5625 goes out as
   * pickupLatitude=11.5625; vehicleCategoryId is sent as given.
   */
  @GET("/api/booking/v1/estimation")
  fun getEstimation(@Query("pickupLatitude") pickupLatitude : Double,
                          @Query("pickupLongitude") pickupLongitude : Double,
                          @Query("dropoffLatitude") dropoffLatitude : Double,
                          @Query("dropoffLongitude") dropoffLongitude : Double,
                          @Query("vehicleCategoryId") vehicleCategoryId : String) : Single<EstimationModel>

  @GET("/api/booking/v1/user-app/current")
  fun getCurrentBooking() : Single<BaseBookingModel>

  /**
   * The result is declared as a mutable ArrayList rather than a List, so callers can edit the
   * parsed list directly.
   */
  @GET("/api/vehicle-category/v1/list")
  fun getVehicleCategory() : Single<ArrayList<VehicleCategoryModel>>

  /**
   * Same path as requestSmsConfirmation, but this variant parses the reply into VerificationModel
   * instead of returning it raw.
   */
  @POST("/api/sms-verification/v1/request")
  fun requestVerification(@Body params : RequestVerificationParams) : Single<VerificationModel>

    /**
     * Raw ResponseBody with no model parsing, so the caller must read and close the body itself.
     */
    @POST("/api/oauth2/v1/check")
    fun checkUserAvailable(@Body params : CheckUserAvailableParams) : Single<ResponseBody>

    /**
     * Multipart upload of a single part; the caller builds that part with its own field name,
     * filename and media type.
     */
    @Multipart
    @POST("/api/file/v1/upload")
    fun uploadImage(@Part file: MultipartBody.Part): Single<ResponseUploadImage>

    /**
     * Same signup path as registerUser, which sends RegistrationParams and expects an AccountModel
     * instead.
     */
    @POST("/api/oauth2/v1/signup")
    fun signUp(@Body params : SignupParams) : Single<SignupModel>

    @POST("/api/sms-verification/v1/verify")
    fun verifyPhoneNumber(@Body params : SmsConfirmationParams) : Single<ResponseBody>

    @POST("/api/oauth2/v1/reset-password/proceed")
    fun processResetPassword(@Body params : ProcessResetPasswordParams) : Single<ForgottPasswordModel>

    /**
     * The request step returns nothing to parse, while validate and proceed both parse a
     * ForgottPasswordModel.
     */
    @POST("/api/oauth2/v1/reset-password/request")
    fun requestResetPassword(@Body params : ResetRequestCodeParams) : Completable

    @POST("/api/oauth2/v1/reset-password/validate")
    fun verifyResetPassword(@Body params : VerifyResetPasswordParams) : Single<ForgottPasswordModel>

    /**
     * Form-encoded instead of a model body, so the two values are sent as URL-encoded form fields
     * named userType and deviceType.
     */
    @FormUrlEncoded
    @POST("/api/config/v1/clientconfig")
    fun clientConfig(@Field("userType") userType: String, @Field("deviceType") deviceType: String): Single<ClientConfigModel>

    @GET("/api/booking/v1/user-app/list")
    fun getMyBookingList(@Query("limit") limit : Int, @Query("offset") offset : Int) : Single<BookingHistoryModel>

    @PUT("/api/oauth2/v1/changed-password")
    fun changePassword(@Body params: ChangePasswordParams) : Single<ResponseBody>

    @POST("/api/rating/v1/rate")
    fun ratingDriver(@Body params : RequestRateParams) : Single<RatingModel>

    @POST("/api/sms-verification/v1/request")
    fun requestSmsConfirmation(@Body params: SmsRequestParams) : Single<ResponseBody>

    @POST("/api/oauth2/v1/signup")
    fun registerUser(@Body params: RegistrationParams): Single<AccountModel>

}
