package com.welvetix.sdk.core.service.preferences

/**
 * Each load returns null when the key has no value, so a missing entry can be told apart from a
 * stored 0, 0f or false.
 */
interface PreferencesService {
    /**
     * Remove value from preferences.
     */
    fun remove(key: String)

    /**
     * Return if preferences has value.
     */
    fun has(key: String): Boolean

    /**
     * Save value in preferences.
     */
    fun saveString(key: String, value: String)

    /**
     * Save value in preferences.
     */
    fun saveInt(key: String, value: Int)

    /**
     * Save value in preferences.
     */
    fun saveLong(key: String, value: Long)

    /**
     * Save value in preferences.
     */
    fun saveFloat(key: String, value: Float)

    /**
     * Save value in preferences.
     */
    fun saveBoolean(key: String, value: Boolean)

    /**
     * Load a value from preferences.
     */
    fun loadString(key: String): String?

    /**
     * Load a value from preferences.
     */
    fun loadInt(key: String): Int?

    /**
     * Load a value from preferences.
     */
    fun loadLong(key: String): Long?

    /**
     * Load a value from preferences.
     */
    fun loadFloat(key: String): Float?

    /**
     * Load a value from preferences.
     */
    fun loadBoolean(key: String): Boolean?
}
