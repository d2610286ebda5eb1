package unnamed

/**
 * wrap("net.lanneza.fa") gives a set holding only that package.
 */
object PackageNameHelper {
    // The VPN's app list: the packages whose traffic goes through the tunnel.
    fun wrap(packageName: String): Set<String> = setOf(packageName)
}
