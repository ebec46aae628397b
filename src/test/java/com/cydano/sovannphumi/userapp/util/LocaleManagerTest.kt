/*
 * Follows one run through language changes. It starts from the default language, switches to Khmer
 * and checks the choice is stored in ProfileSession. It then builds a new LocaleManager that reads
 * the stored choice, and switches back to English. Khmer is expected at list position 0 and
 * English at 1.
 */
package com.cydano.sovannphumi.userapp.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.session.ProfileSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocaleManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun storedLanguageIsAppliedAndPositionedInTheLanguageList() {
        val manager = LocaleManager(context)
        // Nothing stored yet gives position 1, the same English gets at the end of the test.
        assertEquals(1, manager.getPositionLanguage())
        assertEquals("Log in", manager.setLocale(context).getString(R.string.button_login))

        assertEquals("ចូល", manager.setNewLocale(context, LocaleManager.LANGUAGE_KHMER).getString(R.string.button_login))
        assertEquals("km", ProfileSession(context).languageApp)
        // A manager made later (the next start) reads the stored language.
        val next = LocaleManager(context)
        // A new manager reads "km" from the session, so it gives position 0 and Khmer strings
        // without setNewLocale.
        assertEquals(0, next.getPositionLanguage())
        assertEquals("ចូល", next.setLocale(context).getString(R.string.button_login))
        // setLocale also changes the JVM default locale, which this test does not restore.
        assertEquals("km", java.util.Locale.getDefault().language)

        next.setNewLocale(context, LocaleManager.LANGUAGE_ENGLISH)
        // Each fresh manager reads the English choice stored by the call above.
        assertEquals(1, LocaleManager(context).getPositionLanguage())
        assertEquals("Log in", LocaleManager(context).setLocale(context).getString(R.string.button_login))
    }
}
