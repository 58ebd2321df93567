/*
 * Exposes three string settings (terminal id, merchant id, seller) as nullable properties backed
 * by PreferencesService. Each property reads and writes under its own fixed key. Reads return
 * whatever is stored, or null if nothing was saved.
 */
package com.welvetix.sdk.core.service.preferences

class PreferencesRepository(
    private val preferencesService: PreferencesService
) {
    companion object {
        /**
         * These key strings name the stored entries, so changing one makes earlier saved values
         * unreachable through this class.
         */
        const val ZOOP_TERMINAL_PREFERENCE_KEY = "nordarex.driver.preference.zoop_terminal_id"
        const val ZOOP_MERCHANT_PREFERENCE_KEY = "nordarex.driver.preference.zoop_merchant_id"
        const val ZOOP_SELLER_PREFERENCE_KEY = "nordarex.driver.preference.zoop_seller"
    }

    var terminalId: String?
        get() = preferencesService.loadString(ZOOP_TERMINAL_PREFERENCE_KEY)
        set(value) {
            // Assigning null does nothing, so the old value stays stored and the getter keeps
            // returning it; nothing here removes a key.
            value?.let {
                preferencesService.saveString(ZOOP_TERMINAL_PREFERENCE_KEY, it)
            }
        }

    var merchantId: String?
        get() = preferencesService.loadString(ZOOP_MERCHANT_PREFERENCE_KEY)
        set(value) {
            value?.let {
                preferencesService.saveString(ZOOP_MERCHANT_PREFERENCE_KEY, it)
            }
        }

    var seller: String?
        get() = preferencesService.loadString(ZOOP_SELLER_PREFERENCE_KEY)
        set(value) {
            value?.let {
                preferencesService.saveString(ZOOP_SELLER_PREFERENCE_KEY, it)
            }
        }

}
