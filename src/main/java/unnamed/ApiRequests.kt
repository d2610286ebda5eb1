/*
 * Fetches media, the caller's country and the VPN config. Each request class passes its callback's
 * methods to get, which does the GET on a new thread and posts either the parsed answer or the
 * failure text back to the main looper. ApiServer.url is read again on every request, so changing
 * it redirects all later requests.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import net.lanneza.fa.api.modle.UserCountryVpnIdRespons
import net.lanneza.fa.api.modle.VpnConfigeResponse
import net.lanneza.fa.models.LearningMedia

object ApiServer {
    // The API server's address, the one setting all requests share.
    var url = "http://content.example"
}

// GETs path from the API server off the main thread and hands the parsed JSON, or the cause of
// any failure, to the main thread.
private fun <T> get(path: String, type: Class<T>, success: (T) -> Unit, error: (String) -> Unit) {
    // The handler is bound to the main looper, so both callbacks run on the main thread even
    // though the worker thread posts them.
    val mainHandler = Handler(Looper.getMainLooper())
    Thread {
        try {
            val connection = URL(ApiServer.url + path).openConnection() as HttpURLConnection
            try {
                val code = connection.responseCode
                // Any status other than 200, such as a 404 for an unknown id, goes to the error
                // callback instead of being parsed.
                if (code != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP $code for $path")
                val value = GsonHelper().fromJson(connection.inputStream.reader().readText(), type)
                mainHandler.post { success(value) }
            } finally {
                // disconnect runs whether parsing succeeded or threw, and any throw still reaches
                // the catch below.
                connection.disconnect()
            }
        } catch (e: Exception) {
            mainHandler.post { error(e.toString()) }
        }
    }.start()
}

class LearningMediaRequest(private val callback: ApiCallback.LearningMediaCallback) {
    fun send(id: String) =
        get("/learning-media/" + URLEncoder.encode(id, "UTF-8"), LearningMedia::class.java, callback::success, callback::error)
}

class CountryIpRequest(private val callback: ApiCallback.CountryCallback) {
    fun send() = get("/country", UserCountryVpnIdRespons::class.java, callback::success, callback::error)
}

class VpnConfigRequest(private val callback: ApiCallback.VpnConfigCallback) {
    fun send() = get("/vpn-config", VpnConfigeResponse::class.java, callback::success, callback::error)
}
