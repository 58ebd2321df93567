/*
 * Reports whether the device has a usable network through one dispatch function that serves two
 * steps. isActive() sends the checker with a selector plus offset of 1, so dispatch reads the
 * active network and its capabilities. That step calls dispatch again with a sum of 0, which tests
 * the capabilities against the four listed transports. The salt argument plays no part in choosing
 * the branch.
 */
package com.nordarex.tsdk.crypto

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class NetworkConnectivityChecker(private val connectivityManager: ConnectivityManager) : Flagged {

    override fun isActive(): Boolean =
        dispatch(arrayOf<Any?>(this), -196598222, 196598223, System.identityHashCode(this)) as Boolean

    companion object {
        // The condition reduces to selector + offset: 1 reads the active network of the checker in os[0],
        // any other value checks the transports of the NetworkCapabilities in os[0].
        @JvmStatic
        fun dispatch(`os`: Array<Any?>, selector: Int, offset: Int, salt: Int): Any? {
            if ((selector * 980 + offset * -978 + ((((offset.inv()) or (salt.inv()))).inv() * 979) + (((selector or salt)) * -979) + ((((selector or (salt.inv())).inv() or (((offset.inv()) or salt).inv()))) * 979)) != 1) {
                val capabilities = `os`[0] as NetworkCapabilities
                val transports = listOf(
                    NetworkCapabilities.TRANSPORT_WIFI,
                    NetworkCapabilities.TRANSPORT_CELLULAR,
                    NetworkCapabilities.TRANSPORT_ETHERNET,
                    NetworkCapabilities.TRANSPORT_BLUETOOTH
                )
                // True if at least one of Wi-Fi, cellular, Ethernet or Bluetooth is present; a
                // network with only other transports gives false.
                return transports.any { capabilities.hasTransport(it) }
            } else {
                return checkConnectivity(`os`)
            }
        }

        private fun hasCapabilities(capabilities: NetworkCapabilities): Boolean {
            return dispatch(arrayOf<Any?>(capabilities), -1476815351, 1476815351, System.currentTimeMillis().toInt()) as Boolean
        }

        private fun checkConnectivity(`os`: Array<Any?>): Any? {
            val `instance` = `os`[0] as NetworkConnectivityChecker
            // Returns false when no network is active or its capabilities are unavailable, so the
            // transport check never receives a null.
            val network = `instance`.connectivityManager.activeNetwork ?: return false
            val capabilities = `instance`.connectivityManager.getNetworkCapabilities(network) ?: return false
            return dispatch(arrayOf<Any?>(capabilities), -1476815351, 1476815351, System.currentTimeMillis().toInt()) as Boolean
        }
    }
}
