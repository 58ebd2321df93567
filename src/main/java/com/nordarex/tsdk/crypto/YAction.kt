/*
 * Works like the primary-state action, but asks Timer about the ActionHost's secondary state.
 * invoke0 runs dispatch when its key check does not give 1. Otherwise it calls evaluate, which
 * re-enters invoke0 with its own key pair.
 */
package com.nordarex.tsdk.crypto

internal class YAction(private val host: ActionHost): () -> Any {
    private fun evaluate(): Boolean {
        return invoke0(arrayOf<Any?>(this), -1048144636, 1048144636, System.identityHashCode(this)) as Boolean
    }

    override fun invoke(): Any {
        return invoke0(arrayOf<Any?>(this), -598931808, 598931809, System.identityHashCode(this))
    }

    companion object {
        /**
         * Returns Any where the primary-state dispatch returns Boolean, though the value is the
         * same boxed Boolean.
         */
        private fun dispatch(os: Array<Any?>): Any {
            // Uses the same Timer key pair as the primary-state action, with the truncated current
            // time as the hash argument.
            val result: Boolean = Timer.dispatch(arrayOf<Any?>((os[0] as YAction).host.getSecondaryState()), 455976467, -455976467, System.currentTimeMillis().toInt()) as Boolean
            return result
        }

        // Opaque key check: the keys passed by invoke() forward, the keys of the forwarding call evaluate
        @JvmStatic
        fun invoke0(os: Array<Any?>, first: Int, second: Int, hash: Int): Any {
            val notSecond: Int = second.inv()
            val mixed: Int = hash.inv() or notSecond
            val notFirst: Int = first.inv()
            if (first * -112 + second * -112 + (mixed.inv() or first) * 226 + ((first or mixed).inv() or ((second or notFirst).inv() or (notFirst or hash).inv())) * -113 + (notSecond or hash).inv() * 113 != 1) {
                return dispatch(os)
            } else {
                return (os[0] as YAction).evaluate()
            }
        }
    }
}
