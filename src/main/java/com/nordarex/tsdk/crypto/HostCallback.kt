/*
 * Forwards ProgressListener events to a HostActivity. Each override packs itself, plus any
 * arguments, into an array and calls the companion's dispatch with three integer keys. dispatch
 * combines the keys into a selector and runs one of three handlers, which call onTertiary,
 * onProgress or onQuaternary on the host. The companion counters state and nextState are shared by
 * every instance and are rewritten, modulo 128, on each handler call.
 */
package com.nordarex.tsdk.crypto

class HostCallback internal constructor(private val host: HostActivity) : ProgressListener {

    companion object {
        private var state = 0
        private var nextState = 1

        // Selects the handler from the key arguments.
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val x = i1.inv()
            val y = i2.inv()
            // The selector mixes all three keys, including the caller's identity hash. A result of
            // 1 picks notifyHost, 2 picks the inline progress branch, and any other value falls
            // through to unlock.
            return when (i * 960 + i1 * -1917 + ((x or y).inv() or (i or i2).inv()) * 959 + x * -959 +
                    ((i or y).inv() or (x or i2).inv()) * 959) {
                1 -> notifyHost(os)
                2 -> {
                    // This branch reads os[1] and os[2] as numbers, so it only fits the
                    // three-element array built by onProgress; a one-element array would fail with
                    // an index error.
                    val c = os[0] as HostCallback
                    val p = (os[1] as Number).toFloat()
                    val t = (os[2] as Number).toFloat()
                    val current = state
                    val i6 = current and 0x27
                    val i7 = ((current or 0x27) and i6.inv()) + (i6 shl 1)
                    nextState = i7 % 128
                    i7 % 2
                    // The two Number values are converted to Float before forwarding, so any
                    // numeric type placed in the array is accepted.
                    c.host.onProgress(p, t)
                    val i9 = nextState + 44 - 1
                    state = i9 % 128
                    i9 % 2
                    null
                }
                else -> unlock(os)
            }
        }

        private fun unlock(os: Array<Any?>): Any? {
            val c = os[0] as HostCallback
            val i = nextState + 86 - 1
            state = i % 128
            if (i % 2 == 0) {
                c.host.onQuaternary()
                return null
            }
            c.host.onQuaternary()
            throw NullPointerException()
        }

        private fun notifyHost(os: Array<Any?>): Any? {
            val c = os[0] as HostCallback
            val i = state + 5
            nextState = i % 128
            i % 2
            c.host.onTertiary()
            val current = nextState
            val i2 = (current and 0x2d) - (-(-(current or 0x2d))).inv() - 1
            state = i2 % 128
            if (i2 % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }
    }

    override fun onPrimary() {
        dispatch(arrayOf(this), 1592657154, -1592657153, System.identityHashCode(this))
    }

    override fun onSecondary() {
        dispatch(arrayOf(this), -470061241, 470061241, System.identityHashCode(this))
    }

    override fun onProgress(progress: Float, total: Float) {
        dispatch(arrayOf(this, progress, total), 256940617, -256940615, System.identityHashCode(this))
    }
}
