package unnamed

import android.content.Context
import android.content.SharedPreferences

class MyPreferenceManager private constructor(private val preferences: SharedPreferences) {

    // The id of the VPN config in place, 0 before the first one is fetched.
    fun getVpnConfigId() = preferences.getInt(VPN_CONFIG_ID, 0)

    /**
     * apply() writes in the background, but the new value reads back at once.
     */
    fun setVpnConfigId(id: Int) = preferences.edit().putInt(VPN_CONFIG_ID, id).apply()

    companion object {
        private const val VPN_CONFIG_ID = "vpn_config_id"

        // Each call opens the same named file, so all instances share their values.
        fun getInstance(context: Context) =
            MyPreferenceManager(context.getSharedPreferences("preferences", Context.MODE_PRIVATE))
    }
}
