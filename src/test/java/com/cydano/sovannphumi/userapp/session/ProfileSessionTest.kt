/*
 * Checks ProfileSession's stored client config and links. A new session is built for every read,
 * so the values come back from storage rather than from one object's fields. The config is parsed
 * with Gson, the same way Retrofit builds it from the server's answer.
 */
package com.cydano.sovannphumi.userapp.session

import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.presentation.model.ClientConfigModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileSessionTest {
    private fun session() = ProfileSession(ApplicationProvider.getApplicationContext())

    /** The client config as Retrofit's Gson converter builds it from the server's answer. */
    private fun config(json: String) = Gson().fromJson(json, ClientConfigModel::class.java)

    /**
     * The order here is the order of the expected lists below.
     */
    private fun ProfileSession.stored() = listOf(googleAPIKey, oneSignalID, minuteForWaitingAccept, repeatReroute,
            enableUpdateApp, forceVersion, updateUrl)

    @Test
    fun clientConfigIsStoredAndReadBack() {
        // Before any config is stored, the reads give 20 and 5000.
        assertEquals(20L to 5000L, session().minuteForWaitingAccept to session().repeatReroute)
        session().setClientConfigApp(config("""{"googleAPIKey":"key-1","oneSignalID":"os-1","minuteForWaitingAccept":"15",
            "repeatReroute":"7","forceUpdate":{"enable":true,"forceVersion":"2.1","updateUrl":"https://store.example/app"}}"""))
        // "15" comes back as 15 and "7" as 7000, a thousandfold. The forceUpdate object fills
        // three separate values.
        assertEquals(listOf("key-1", "os-1", 15L, 7000L, true, "2.1", "https://store.example/app"), session().stored())
    }

    @Test
    fun privacyPolicyAndCopyrightKeepTheirOwnLinks() {
        session().copyRight = "https://site.example/copyright"
        session().privacyPolicy = "https://site.example/privacy"
        // Each link is read back separately, so writing one must not overwrite the other.
        assertEquals("https://site.example/copyright" to "https://site.example/privacy", session().copyRight to session().privacyPolicy)
    }

    @Test
    fun absentValuesStoreTheDefaultsOverEarlierOnes() {
        session().setClientConfigApp(config("""{"minuteForWaitingAccept":"15","repeatReroute":"7",
            "forceUpdate":{"enable":true,"forceVersion":"2.1","updateUrl":"u"}}"""))
        // An empty config overwrites the earlier values instead of leaving them.
        session().setClientConfigApp(config("{}"))
        // When the config lacks them, strings become "" and the flag false. The numbers become 10
        // and 10000, not the 20 and 5000 read before any config was stored.
        assertEquals(listOf("", "", 10L, 10000L, false, "", ""), session().stored())
    }
}
