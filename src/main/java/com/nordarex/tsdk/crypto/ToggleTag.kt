package com.nordarex.tsdk.crypto

class ToggleTag(
    private val interpolator: Easing,
    private val tag: Boolean
): TagBase() {

    companion object {
        // Selects the member by whether the first two arguments sum to 1; the last one is ignored.
        @JvmStatic
        fun dispatch(obj: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            val toggleTag = obj[0] as ToggleTag
            return if (first + second != 1) {
                toggleTag.interpolator
            } else {
                toggleTag.tag
            }
        }
    }

    val enabled: Boolean
        get() = dispatch(arrayOf<Any?>(this), 1522243320, -1522243319, System.identityHashCode(this)) as Boolean

    val easing: Easing
        get() = dispatch(arrayOf<Any?>(this), 1257645901, -1257645901, System.identityHashCode(this)) as Easing
}
