/*
 * Drives the app the way a user who only waits would. It opens the launch activity, then keeps
 * following whichever activity the application or the current screen starts, until a time budget
 * runs out. Between hops the main looper is idled so that posted work runs. The screen it ends on
 * is then dumped through the recursive texts walk.
 */
package com.cydano.sovannphumi.userapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as a launcher would (the manifest's Application, then its MAIN/LAUNCHER activity),
 * follows the screens it opens for a while, and prints the screen it reached with the texts it shows.
 * Not a test: surefire's default includes leave it out. README: `mvn -B test -Dtest=AppStart ...`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // The budget comes from the start.seconds system property, in whole seconds; with none set
        // it is 15, so the loop runs for 15 * 1000 = 15000 ms.
        val until = System.currentTimeMillis() + (System.getProperty("start.seconds") ?: "15").toLong() * 1000
        while (System.currentTimeMillis() < until) {
            if (intent != null) {
                // The started intent must name its component explicitly; the class is loaded by
                // that name and must extend Activity.
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(cls, intent).setup().get()
                println("[start] opened ${cls.simpleName}")
            }
            // Idling runs what is posted to the main thread, and the sleep gives background work
            // such as network calls time to answer before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
            // Starts made through the application are checked before those the current activity
            // made; null keeps the same screen for the next round.
            intent = shadowOf(app).nextStartedActivity ?: activity?.let { shadowOf(it).nextStartedActivity }
        }
        println("[start] screen: ${activity?.javaClass?.simpleName}")
        // If there was no launch intent, activity is still null here and this line throws.
        texts(activity!!.window.decorView).forEach { println("[start]   $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("[start]   toast: $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            texts(dialog.window!!.decorView).forEach { println("[start]   dialog: $it") }
        }
    }

    /**
     * Branch order matters: a TextView gives its text and hint even when clickable, and a
     * clickable ViewGroup with an id is listed only by its resource name, so its children are not
     * visited.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text, view.hint).filter { !it.isNullOrBlank() }.map { it.toString() }
        view.isClickable && view.id != View.NO_ID -> listOf("[${view.resources.getResourceEntryName(view.id)}]")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
