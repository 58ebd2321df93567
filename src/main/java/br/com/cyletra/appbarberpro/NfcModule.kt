/*
 * Lets JavaScript ask through a promise whether the device has an NFC adapter.
 */
package br.com.cyletra.appbarberpro

import android.nfc.NfcAdapter
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NfcModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "NfcModule"
    }

    @ReactMethod
    fun isNfcSupported(promise: Promise) {
        // A null adapter means the device has no NFC hardware; a non-null one may still be
        // switched off, so true does not mean NFC is enabled.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(reactApplicationContext)
        if (nfcAdapter != null) {
            promise.resolve(true)
        } else {
            promise.resolve(false)
        }
    }
}
