package com.cydano.sovannphumi.userapp

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import androidx.fragment.app.FragmentManager
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.ui.activity.ConfirmBookingActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The server's side for tests: a local HTTP server on the port the settings (pom.xml) point the
 * app at, answering each "METHOD /path" with what the test gave it, and an ErrorModel 404 else.
 */
class TestServer : ExternalResource() {
    private val server = MockWebServer()
    private val routes = ConcurrentHashMap<String, MockResponse>()
    /** Every request the app sent, in order. */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    fun on(method: String, path: String, body: String, code: Int = 200): TestServer {
        routes["$method $path"] = MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body)
        return this
    }

    fun error(method: String, path: String, code: Int, message: String) =
            on(method, path, """{"statusCode":$code,"message":"$message","errorCode":-1,"name":"Error","stack":""}""", code)

    /** The connection drops before an answer: a network failure. */
    fun drop(method: String, path: String) {
        routes["$method $path"] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
    }

    /** The last request to [path], after waiting for it. */
    fun request(path: String): RecordedRequest {
        waitFor { requests.any { it.requestUrl!!.encodedPath == path } }
        return requests.last { it.requestUrl!!.encodedPath == path }
    }

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                return routes["${request.method} ${request.requestUrl!!.encodedPath}"]
                        ?: MockResponse().setResponseCode(404).setBody("""{"statusCode":404,"message":"Not found","errorCode":-1}""")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), PORT)
    }

    override fun after() = server.shutdown()

    companion object {
        val PORT = java.net.URI(System.getProperty("sovannphumi.api.url")).port
    }
}

/** The alert dialog the app shows, after waiting for it. */
fun shownDialog(): AlertDialog {
    waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    return ShadowAlertDialog.getLatestAlertDialog()
}

/** Runs the main looper until [condition] holds, while the app's background requests go on. */
fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
}

/** Moves the main looper's clock [ms] on, one 16 ms frame at a time, running what falls due. */
fun frames(ms: Long) = repeat((ms / 16).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    shadowOf(Looper.getMainLooper()).idle()
}

/** The map of the SupportMapFragment with id maps in [fragments], once it is ready. */
fun shownMap(fragments: FragmentManager): GoogleMap {
    var map: GoogleMap? = null
    (fragments.findFragmentById(R.id.maps) as SupportMapFragment).getMapAsync { map = it }
    waitFor { map != null }
    return map!!
}

/** The confirm-booking screen as the vehicle list opens it, for a tuk tuk from [pickup]. */
fun confirmBookingScreen(pickup: LatLng): ConfirmBookingActivity {
    val vehicleList = Robolectric.buildActivity(Activity::class.java).setup().get()
    ConfirmBookingActivity.start(vehicleList, "Independence Monument", pickup, VehicleCategoryModel(3, "Tuk Tuk", "2000", "1500"))
    return Robolectric.buildActivity(ConfirmBookingActivity::class.java, shadowOf(vehicleList).nextStartedActivity).setup().get()
}
