/*
 * Decides a Boolean from the Host's fade mode and token. invoke() and evaluate() both go through
 * the static invoke0. Its key check sends the call either to dispatch, which reads the Host, or to
 * redispatch. redispatch calls invoke0 again with the evaluate key pair and returns its Boolean.
 */
package com.nordarex.tsdk.crypto

internal class LongClickAction(private val host: Host): () -> Any {
    private fun evaluate(): Boolean {
        return invoke0(arrayOf<Any?>(this), -259170544, 259170545, System.identityHashCode(this)) as Boolean
    }

    override fun invoke(): Any {
        return invoke0(arrayOf<Any?>(this), 205975166, -205975166, System.identityHashCode(this))
    }

    companion object {
        // Opaque key check: the keys passed by invoke() forward, the keys of the forwarding call evaluate
        @JvmStatic
        fun invoke0(os: Array<Any?>, first: Int, second: Int, hash: Int): Any {
            val both: Int = (first.inv() or second.inv()).inv()
            val either: Int = first or second
            if (first * -755 + second * -755 + both * 1512 + ((either or hash).inv() or both) * -756 + (either or hash.inv()) * 756 != 1) {
                return redispatch(os)
            } else {
                return dispatch(os)
            }
        }

        private fun dispatch(os: Array<Any?>): Any {
            var result: Boolean = false
            val ifScheduled: LongClickAction = os[0] as LongClickAction
            // The result is false only when a fade mode is set but the token is NONE. When the
            // fade mode is NONE, the token is not read and the result is true.
            if ((ifScheduled.host.getFadeMode() != FadeMode.NONE)) {
                if ((ifScheduled.host.getToken() != Token.NONE)) {
                    result = true
                } else {
                    result = false
                }
            } else {
                result = true
            }
            return result
        }

        private fun redispatch(os: Array<Any?>): Any {
            val remove: LongClickAction = os[0] as LongClickAction
            val result: Boolean = invoke0(arrayOf<Any?>(remove), -259170544, 259170545, System.identityHashCode(remove)) as Boolean
            return result
        }
    }
}
