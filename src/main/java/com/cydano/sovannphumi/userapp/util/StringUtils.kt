package com.cydano.sovannphumi.userapp.util

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import kotlin.jvm.JvmStatic

object StringUtils {

    /**
     * JSON that is null, empty, malformed or the wrong shape gives a fallback with code 500 and
     * empty fields.
     */
    @JvmStatic
    fun stringToJson(json: String?): ErrorModel =
        try { Gson().fromJson(json, ErrorModel::class.java) ?: ErrorModel(500, "", 0.0, "", "") }
        catch (e: IllegalStateException) { Log.e("StringUtils", e.toString()); ErrorModel(500, "", 0.0, "", "") }
        catch (e: JsonSyntaxException) { Log.e("JsonSyntaxException", e.toString()); ErrorModel(500, "", 0.0, "", "") }
}
