package unnamed

import net.lanneza.fa.api.modle.UserCountryVpnIdRespons
import net.lanneza.fa.api.modle.VpnConfigeResponse
import net.lanneza.fa.models.LearningMedia

// What the API requests hand back on the main thread: the parsed answer, or the cause of a failure.
interface ApiCallback {

    interface LearningMediaCallback {
        fun success(media: LearningMedia)
        fun error(cause: String)
    }

    interface CountryCallback {
        fun success(response: UserCountryVpnIdRespons)
        fun error(cause: String)
    }

    /**
     * Unlike the other callbacks, model and cause are nullable here, so implementations must
     * accept null.
     */
    interface VpnConfigCallback {
        fun success(model: VpnConfigeResponse?)
        fun error(cause: String?)
    }
}
