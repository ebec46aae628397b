/*
 * Sends an SMS confirmation request, and later a confirmation code, to the API on behalf of the
 * verification view. Calls subscribe on the IO scheduler and observe on the Android main thread,
 * so view callbacks run on the UI thread. Neither call reads the ResponseBody, so reaching
 * onSuccess alone maps to the view's success callback. Unlike VerificationPhonNumberPresenter,
 * this presenter neither shows nor clears a loading state.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.SmsConfirmationParams
import com.cydano.sovannphumi.userapp.network.param.SmsRequestParams
import com.cydano.sovannphumi.userapp.presentation.view.target.VerificationView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

class VerificationPresenter(private val view: VerificationView){

  fun requestSmsConfirmation(params: SmsRequestParams) {
    ApplicationApiProvider.createApiService()
            .requestSmsConfirmation(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableSingleObserver<ResponseBody>() {
              override fun onSuccess(responseBody: ResponseBody) {
                view.requestSmsConfirmationSuccessful()
              }

              override fun onError(t: Throwable) {
                // onFailure runs only when getErrorModel returns false. The lambda forwards
                // whatever getErrorModel supplies to requestSmsConfirmationError.
                if (!ExceptionUtils.getErrorModel(t) {it -> view.requestSmsConfirmationError(it)}) view.onFailure(t)
              }

            })
  }

  fun verifyPhoneNumber(params: SmsConfirmationParams) {
    ApplicationApiProvider.createApiService()
            .verifyPhoneNumber(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<ResponseBody>() {
              // The body content is not inspected; completing the call without error counts as
              // verified.
              override fun onSuccess(responseBody: ResponseBody) {
                view.verifySuccessful()
              }

              override fun onError(t: Throwable) {
                // This uses the same fallback rule as requestSmsConfirmation, but routes the
                // supplied value to verifyError instead.
                if (!ExceptionUtils.getErrorModel(t) { it -> view.verifyError(it) }) { view.onFailure(t) }
              }

            })
  }

}
