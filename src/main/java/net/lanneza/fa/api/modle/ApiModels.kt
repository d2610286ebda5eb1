/*
 * JSON shapes that Gson parses from the API server's answers and from the creator extra.
 */
package net.lanneza.fa.api.modle

data class Creator(val name: String, val imageUrl: String)

data class UserCountryVpnIdRespons(val country: Country, val wireguardId: Int) {
    data class Country(val countryCode: String)
}

data class VpnConfigeResponse(val id: Int, val confige: String?)
