/*
 * Turns failures from network calls into something the UI can show: either an error model parsed
 * from an HTTP error body, or a localized message chosen by exception type. Both methods catch and
 * log their own exceptions rather than rethrowing them.
 */
package com.cydano.sovannphumi.userapp.util

import android.content.Context
import android.util.Log
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.jvm.JvmStatic
import org.json.JSONException
import retrofit2.HttpException

object ExceptionUtils {
    @JvmStatic
    fun getErrorModel(t: Throwable, isHttpException: (errorModel: ErrorModel) -> Unit): Boolean {
        try {
            when (t) {
                is HttpException -> {
                    t.response()?.run {
                        this.errorBody()?.run {
                            isHttpException(StringUtils.stringToJson(this.string()))
                        }
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e("Exception ", e.toString())
        }
        return false
    }

    fun getErrorThrowable(context: Context, throwable: Throwable): String {
        // The result starts as the generic message, so any throwable that is neither a timeout nor
        // an IOException, such as an HttpException, keeps it.
        var result = context.getString(R.string.error_something_were_wrong)
        try {
            // SocketTimeoutException is an IOException, so it has to be checked first
            when (throwable) {
                is SocketTimeoutException -> {
                    result = context.getString(R.string.error_internet_timeout)
                }
                is IOException -> {
                    result = context.getString(R.string.error_no_internet)
                }
            }
        } catch (e: IOException) {
            Log.e("IOException ", e.toString())
        } catch (e: JSONException) {
            Log.e("JSONException ", e.toString())
        } catch (e: Exception) {
            Log.e("Exception ", e.toString())
        }

        return result
    }
}
