/*
 * Chooses between a current result and a lazily computed replacement, depending on the launch
 * mode.
 */
package com.nordarex.tsdk.crypto

object Resolver {
    fun resolve(
        current: CryptoResult,
        launch: LaunchResult,
        next: () -> CryptoResult
    ): CryptoResult = when (current) {
        is Failure -> if (launch == LaunchResult.RESUME) current else next()
        is Success -> when (launch) {
            // SYNC discards even a successful result and recomputes.
            LaunchResult.SYNC -> {
                ErrorLogger.log(170004)
                next()
            }
            else -> current
        }
    }
}
