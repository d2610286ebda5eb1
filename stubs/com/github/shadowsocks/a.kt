// Stand-in for the VPN core's base activity (Shadowsocks). The VPN is a device service, so this
// only keeps its state: S() stops it, T() takes a config, V() starts it. No tunnel runs.
package com.github.shadowsocks

import androidx.appcompat.app.AppCompatActivity

open class a : AppCompatActivity() {

    var vpnRunning = false
        private set
    var vpnConfig: String? = null
        private set

    fun S() {
        vpnRunning = false
    }

    fun T(config: String) {
        vpnConfig = config
    }

    fun V() {
        vpnRunning = true
    }
}
