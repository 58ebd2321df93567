/*
 * Carries an IOException inside an unchecked exception and keeps both the first exception and the
 * latest one. Each public method calls dispatch, whose selector reduces to hash2 plus hash3: 2
 * adds a suppressed exception, 1 reads the latest, and other values return the first. The
 * companion counters are shared by all instances, so the parity checks depend on earlier calls.
 */
package com.nordarex.tsdk.crypto

import java.io.IOException

internal class WrappedIoException(private val original: IOException) : RuntimeException(original) {
    /**
     * Starts as original and is replaced on each addSuppressedException call, so it holds the
     * latest exception.
     */
    private var current: IOException = original

    fun addSuppressedException(e: IOException) {
        // Selector is 1290673058 - 1290673056 = 2, so this attaches e to original and makes it
        // current.
        dispatch(arrayOf<Any>(this, e), 1290673058, -1290673056, System.identityHashCode(this))
    }

    fun originalException(): IOException {
        // Selector is -752021242 + 752021242 = 0, which falls to the else branch and returns
        // original.
        return dispatch(arrayOf<Any>(this), -752021242, 752021242, System.identityHashCode(this)) as IOException
    }

    fun currentException(): IOException {
        // Selector is -337068122 + 337068123 = 1, which reads current.
        return dispatch(arrayOf<Any>(this), -337068122, 337068123, System.identityHashCode(this)) as IOException
    }


    private companion object {
        // Guard counters; the checks below only throw if the counters lose step.
        private var stepState: Int = 0
        private var checkState: Int = 1

        fun dispatch(
            args: Array<Any>,
            hash2: Int,
            hash3: Int,
            callerHash: Int,
        ): Any? {
            // Evaluates to hash2 + hash3 and selects the operation.
            val onlyFirst = (hash2.inv() or hash3).inv()
            val notSecond = hash3.inv()
            val onlySecond = (hash2 or notSecond).inv()
            val selector = hash2 * -523 +
                hash3 * 263 +
                (onlyFirst or onlySecond or (notSecond or callerHash).inv()) * 262 +
                onlySecond * -786 +
                (onlySecond or (notSecond or callerHash.inv()).inv() or onlyFirst) * 262

            return when (selector) {
                1 -> readCurrent(args)
                2 -> addSuppressed(args)
                else -> {
                    val wrapped = args[0] as WrappedIoException
                    checkState = (stepState + 107) % 128
                    wrapped.original
                }
            }
        }

        private fun readCurrent(args: Array<Any>): Any? {
            val wrapped = args[0] as WrappedIoException
            // next and after both have the parity of seen plus one, so the read returns only when
            // checkState is odd; from the initial 1, next is 30 and after is 10.
            val seen = checkState
            val next = seen + 29
            stepState = next % 128
            val result = wrapped.current
            if (next % 2 != 0) {
                50 / 0
            }
            val after = seen + 9
            stepState = after % 128
            if (after % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }

        private fun addSuppressed(args: Array<Any>): Any? {
            val wrapped = args[0] as WrappedIoException
            val e = args[1] as IOException
            checkState = (stepState + 95) % 128
            // Suppressed exceptions accumulate on original, not on the previous current one.
            wrapped.original.addSuppressed(e)
            wrapped.current = e
            // This throws when stepState is odd; from the initial 0, next is 11 and the call
            // returns null.
            val next = stepState + 11
            checkState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return null
        }
    }
}
