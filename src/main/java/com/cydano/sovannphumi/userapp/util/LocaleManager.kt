/*
 * Applies the app language to a Context and stores the choice in ProfileSession. setNewLocale
 * saves a language and then applies it, while setLocale reapplies the saved one. Both return the
 * Context to use, and on newer API levels the change only takes effect through that returned
 * context.
 */
package com.cydano.sovannphumi.userapp.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.cydano.sovannphumi.userapp.session.ProfileSession
import java.util.Locale

class LocaleManager(mContext: Context) {

    val profileSession = ProfileSession(mContext)

    companion object {
        val LANGUAGE_ENGLISH = "en"
        val LANGUAGE_KHMER = "km"
        val LANGUAGE_CHINESE = "zh"
    }

    fun setLocale(c: Context): Context {
        return updateResources(c, getRememberLanguage())
    }

    fun setNewLocale(context: Context, language: String): Context {
        rememberLanguage(language)
        return updateResources(context, language)
    }

    private fun rememberLanguage(lang: String) {
        profileSession.languageApp = lang
    }

    /**
     * Maps the saved code to a list position: km is 0, en is 1, and zh or any other value,
     * including none saved, is 2.
     */
    fun getPositionLanguage(): Int {
        return when (getRememberLanguage()) {
            LANGUAGE_ENGLISH -> {
                1
            }
            LANGUAGE_KHMER -> {
                0
            }
            else -> {
                2
            }
        }
    }

    private fun getRememberLanguage(): String? = profileSession.languageApp

    private fun updateResources(context: Context, language: String?): Context {
        val locale = Locale(language)
        // Changing the JVM default locale as well makes locale-dependent formatting elsewhere,
        // such as the SimpleDateFormat calls in ConvertUtils, follow the chosen language.
        Locale.setDefault(locale)

        val res = context.resources
        val config = Configuration(res.configuration)

        // When the check passes, the change lives only in the returned configuration context.
        // Otherwise the shared Resources are updated in place and the same context is returned.
        if (Utility.isAtLeastVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            config.setLocale(locale)
            return context.createConfigurationContext(config)
        } else {
            config.locale = locale
            res.updateConfiguration(config, res.displayMetrics)
        }
        return context
    }

}
