package unnamed

import android.os.Build

/**
 * Reads SDK_INT at call time, so tests can lower it to KITKAT.
 */
object VpnSupportChecker {
    // A VPN limited to chosen apps needs Android 5.0.
    fun isVpnSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
