/*
 * Asks Timer about the ActionHost's primary state and returns its Boolean. invoke0 runs dispatch
 * when its key check does not give 1. Otherwise it calls evaluate, which re-enters invoke0 with
 * its own key pair.
 */
package com.nordarex.tsdk.crypto

internal class XAction(private val host: ActionHost): () -> Any {
    private fun evaluate(): Boolean {
        return invoke0(arrayOf<Any?>(this), -489674363, 489674363, System.identityHashCode(this)) as Boolean
    }

    override fun invoke(): Any {
        return invoke0(arrayOf<Any?>(this), -834473005, 834473006, System.identityHashCode(this))
    }

    companion object {
        private fun dispatch(os: Array<Any?>): Boolean {
            // The hash slot gets the current time in milliseconds cut to an Int, not an identity
            // hash.
            val result: Boolean = Timer.dispatch(arrayOf<Any?>((os[0] as XAction).host.getPrimaryState()), 455976467, -455976467, System.currentTimeMillis().toInt()) as Boolean
            return result
        }

        // Opaque key check: the keys passed by invoke() forward, the keys of the forwarding call evaluate
        @JvmStatic
        fun invoke0(os: Array<Any?>, first: Int, second: Int, hash: Int): Any {
            val notSecond: Int = second.inv()
            val notHash: Int = hash.inv()
            if (first * 980 + second * -978 + (notSecond or notHash).inv() * 979 + (first or hash) * -979 + ((first or notHash).inv() or (notSecond or hash).inv()) * 979 != 1) {
                return dispatch(os)
            } else {
                return (os[0] as XAction).evaluate()
            }
        }
    }
}
