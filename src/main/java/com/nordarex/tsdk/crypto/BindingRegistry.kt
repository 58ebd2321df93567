/*
 * Keeps a per-instance map from Token to KeyedValue: bind stores a value under its own key() and
 * lookup returns what is bound to a token, or a new Fallback when nothing is. Both public methods
 * go through the shared static dispatch, whose selector works out to x + y of the constants
 * passed.
 */
package com.nordarex.tsdk.crypto

/**
 * Registry of token bindings.
 */
class BindingRegistry {
    /**
     * A later bind with an equal key replaces the earlier entry.
     */
    private val bindings = mutableMapOf<Token, KeyedValue>()

    fun bind(background: KeyedValue) {
        dispatch(arrayOf<Any?>(this, background), 1046438066, -1046438066, System.identityHashCode(this))
    }

    fun lookup(t: Token): Fallback = dispatch(arrayOf<Any?>(this, t), -797112352, 797112353, System.identityHashCode(this)) as Fallback

    companion object {
        // Rotating counters; an unexpected parity raises an exception.
        private var tick = 1
        private var tock = 0

        // Selects lookup or bind from the three arguments.
        @JvmStatic
        fun dispatch(os: Array<Any?>, x: Int, y: Int, z: Int): Any? {
            // bind's constant pair cancels to 0 and takes the else branch, while lookup's pair
            // sums to 1.
            return when (x * 217 + y * -215 + (x or z).inv() * 216 + (y.inv() or x or z.inv()) * -216 + ((x or z.inv()).inv() or y) * 216) {
                1 -> {
                    val scale = os[0] as BindingRegistry
                    val token = os[1] as Token
                    val background = scale.bindings[token]
                    val result: Any?
                    val sum: Int
                    if (background == null) {
                        result = Fallback()
                        sum = tick + 101
                    } else {
                        result = background.value()
                        sum = tick + 105
                    }
                    // tick starts odd and tock even, and odd plus 101 or 105 is even, so tock
                    // stays even for the next bind.
                    tock = sum % 128
                    result
                }
                else -> {
                    val scale = os[0] as BindingRegistry
                    val background = os[1] as KeyedValue
                    tick = (tock + 103) % 128
                    scale.bindings[background.key()] = background
                    val next = tock + 11
                    tick = next % 128
                    if (next % 2 == 0) {
                        41 / 0
                    }
                    null
                }
            }
        }
    }
}
