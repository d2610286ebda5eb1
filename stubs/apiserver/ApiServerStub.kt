// Stand-in for the app's API server, which this machine lacks: a small HTTP server on loopback,
// started in-process by tests and runs, that answers only from what it was given.
package apiserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import net.lanneza.fa.api.modle.UserCountryVpnIdRespons
import net.lanneza.fa.api.modle.VpnConfigeResponse
import net.lanneza.fa.models.LearningMedia
import unnamed.ConfigDecryptor

class ApiServerStub : AutoCloseable {
    // GET /learning-media/{id}: the media given under that id, 404 for any other.
    val media = ConcurrentHashMap<String, LearningMedia>()
    // GET /country: the caller's country and the current VPN config id.
    @Volatile var countryCode = ""
    @Volatile var vpnConfigId = 0
    // GET /vpn-config: this plain text, encrypted with the key ConfigDecryptor shares; 404 while null.
    @Volatile var vpnConfig: String? = null

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val config = vpnConfig
            val body = when {
                path.startsWith("/learning-media/") -> media[path.removePrefix("/learning-media/")]?.let(gson::toJson)
                path == "/country" ->
                    gson.toJson(UserCountryVpnIdRespons(UserCountryVpnIdRespons.Country(countryCode), vpnConfigId))
                path == "/vpn-config" && config != null -> gson.toJson(VpnConfigeResponse(vpnConfigId, encrypt(config)))
                else -> null
            }?.toByteArray(Charsets.UTF_8)
            exchange.sendResponseHeaders(if (body == null) HttpURLConnection.HTTP_NOT_FOUND else HttpURLConnection.HTTP_OK, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let(out::write) }
        }
        server.start()
    }

    private fun encrypt(plain: String): String {
        val iv = ByteArray(ConfigDecryptor.IV_SIZE).also(SecureRandom()::nextBytes)
        val cipher = Cipher.getInstance(ConfigDecryptor.TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ConfigDecryptor.key, "AES"), GCMParameterSpec(ConfigDecryptor.TAG_BITS, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    override fun close() = server.stop(0)
}
