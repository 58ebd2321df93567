/*
 * Stores and reads typed values in an encrypted SharedPreferences file, which is opened lazily
 * with a master key from MasterKeys. Every write goes through edit() and apply(), so the call
 * returns before the disk write finishes, while later reads already see the new value. Primitive
 * loads check has() first, so a missing key gives null rather than a default.
 */
package com.welvetix.sdk.core.service.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class PreferencesServiceImpl(
    private val context: Context
) : PreferencesService {
    /**
     * Built on first use, so creating the key and opening the file happen then; a failure there is
     * thrown from whichever method first touches the preferences.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        val spec = MasterKeys.AES256_GCM_SPEC //get or create a key with strong AES 256 GCM encryption

        val masterKey = MasterKeys.getOrCreate(spec)

        EncryptedSharedPreferences.create(
            "encrypted_zoop_taponphone_preferences",
            masterKey,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    override fun has(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    override fun saveString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    override fun saveInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    override fun saveLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    override fun saveFloat(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }

    override fun saveBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    override fun loadString(key: String): String? {
        // A null default already marks a missing key, so no has() check is needed here.
        return sharedPreferences.getString(key, null)
    }

    override fun loadInt(key: String): Int? {
        // getInt alone cannot tell a stored 0 from an absent key; with the check, a key never
        // saved gives null while a saved 0 gives 0.
        return if (has(key)) {
            sharedPreferences.getInt(key, 0)
        } else {
            null
        }
    }

    override fun loadLong(key: String): Long? {
        return if (has(key)) {
            sharedPreferences.getLong(key, 0L)
        } else {
            null
        }
    }

    override fun loadFloat(key: String): Float? {
        return if (has(key)) {
            sharedPreferences.getFloat(key, 0f)
        } else {
            null
        }
    }

    override fun loadBoolean(key: String): Boolean? {
        return if (has(key)) {
            sharedPreferences.getBoolean(key, false)
        } else {
            null
        }
    }
}
