package com.nordarex.tsdk.crypto

/**
 * Collects what the prompt and PIN actions report: plain flags and the last decodable.
 */
class ResultSink : Element() {
    var complete: Boolean? = null
        private set
    var flag = false
        private set
    var busy = false
        private set
    var restartRequested = false
        private set
    var aborted = false
        private set
    var released = false
        private set
    var result: Boolean? = null
        private set
    var decodable: Any? = null
        private set
    var mismatch = false
        private set
    var checkFailed = false
        private set
    var newerAvailable = false
        private set
    var olderFound = false
        private set
    var cancelled = false
        private set

    fun setComplete(value: Boolean) { complete = value }
    fun setFlag(value: Boolean) { flag = value }
    fun setBusy(value: Boolean) { busy = value }
    fun setCancelled(value: Boolean) { cancelled = value }
    fun setDecodable(value: Any) { decodable = value }
    fun restart() { restartRequested = true }
    fun abort() { aborted = true }
    fun release() { released = true }
    fun onResult(value: Boolean) { result = value }
    fun onMismatch() { mismatch = true }
    fun onCheckFailed() { checkFailed = true }
    fun onNewerAvailable() { newerAvailable = true }
    fun onOlderFound() { olderFound = true }

    override fun snapshot(): Element = ResultSink().also { it.restore(this, 0) }

    override fun restore(source: Element, offset: Int) {
        val other = source as ResultSink
        complete = other.complete; flag = other.flag; busy = other.busy
        restartRequested = other.restartRequested; aborted = other.aborted; released = other.released
        result = other.result; decodable = other.decodable; mismatch = other.mismatch
        checkFailed = other.checkFailed; newerAvailable = other.newerAvailable; olderFound = other.olderFound
        cancelled = other.cancelled
    }
}
