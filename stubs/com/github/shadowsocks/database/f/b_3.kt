// Stand-in for the VPN core's store of the apps the tunnel serves (Shadowsocks): it keeps the list.
package com.github.shadowsocks.database.f

object b_3 {
    var apps: Set<String> = emptySet()
        private set

    fun g(apps: Set<String>) {
        this.apps = apps
    }
}
