package br.com.cyletra.appbarberpro

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import org.robolectric.shadows.ShadowLooper

/** A React Native promise that keeps what it receives: resolved value, or rejection code and message. */
class RecordingPromise : Promise {
    var resolved: Any? = null
    var rejectCode: String? = null
    var rejectMessage: String? = null
    val settled get() = resolved != null || rejectCode != null

    /** Runs the main looper until this promise settles, for five seconds at most. */
    fun awaitSettled(): RecordingPromise {
        for (i in 0 until 50) {
            if (settled) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        return this
    }

    override fun resolve(value: Any?) { resolved = value }
    override fun reject(code: String, message: String?) { rejectCode = code; rejectMessage = message }
    override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message)
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
    override fun reject(throwable: Throwable) = reject("ERROR", throwable.message)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(throwable)
    override fun reject(code: String, userInfo: WritableMap) = reject(code, null as String?)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = reject(code, throwable)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = reject(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code ?: "ERROR", message)
    @Deprecated("React Native's own deprecation")
    override fun reject(message: String) = reject("ERROR", message)

    override fun toString() = if (rejectCode != null) "rejected $rejectCode: $rejectMessage" else "resolved $resolved"
}
