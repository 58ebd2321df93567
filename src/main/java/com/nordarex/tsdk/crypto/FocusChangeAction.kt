/*
 * Combines the action's Version with the versions of its Host and Padding, then tests the result
 * against its FadeMode. invoke() and evaluate() both enter the static invoke0. Its arithmetic
 * check on the two key arguments and the identity hash picks one of two routes. dispatch does the
 * work. redispatch re-enters invoke0 with the evaluate key pair and returns that Boolean.
 */
package com.nordarex.tsdk.crypto

internal class FocusChangeAction(private val fade: FadeMode, private val version: Version, private val host: Host, private val padding: Padding): () -> Any {
    private fun evaluate(): Boolean {
        return invoke0(arrayOf<Any?>(this), 70316043, -70316042, System.identityHashCode(this)) as Boolean
    }

    override fun invoke(): Any {
        return invoke0(arrayOf<Any?>(this), 1577598606, -1577598606, System.identityHashCode(this))
    }

    companion object {
        // Opaque key check: the keys passed by invoke() forward, the keys of the forwarding call evaluate
        @JvmStatic
        fun invoke0(os: Array<Any?>, first: Int, second: Int, hash: Int): Any {
            val notFirst: Int = first.inv()
            val notSecond: Int = second.inv()
            val neither: Int = (first or second).inv()
            if (first * -721 + second * -721 + (hash.inv() or (notFirst or notSecond).inv() or neither) * 1444 + ((hash or second).inv() or ((first or hash).inv() or neither)) * -1444 + ((first or notSecond).inv() or (second or notFirst).inv()) * 722 != 1) {
                return redispatch(os)
            } else {
                return dispatch(os)
            }
        }

        private fun dispatch(os: Array<Any?>): Any {
            val action: FocusChangeAction = os[0] as FocusChangeAction
            val combined: Version = Version()
            val fadeMode: Version = action.version
            val cache: Host = action.host
            val marginInfo: Padding = action.padding
            // Each call passes the fresh combined Version first and a source Version second, with
            // the same key pair each time. The sources are added in the order: own version, host,
            // padding.
            Version.dispatch(arrayOf<Any?>(combined, fadeMode), 330440596, -330440594, System.identityHashCode(combined))
            Version.dispatch(arrayOf<Any?>(combined, cache.getVersion()), 330440596, -330440594, System.identityHashCode(combined))
            Version.dispatch(arrayOf<Any?>(combined, marginInfo.getVersion()), 330440596, -330440594, System.identityHashCode(combined))
            val fadeClickListener: FadeMode = action.fade
            // The Boolean from matches is boxed to Any, and evaluate and redispatch cast it back
            // to Boolean.
            return combined.matches(fadeClickListener)
        }

        private fun redispatch(os: Array<Any?>): Any {
            val action: FocusChangeAction = os[0] as FocusChangeAction
            val result: Boolean = invoke0(arrayOf<Any?>(action), 70316043, -70316042, System.identityHashCode(action)) as Boolean
            return result
        }
    }
}
