/*
 * Singleton callable whose invoke and execute both go through dispatch, which picks invokeImpl or
 * executeImpl from the integer arguments. executeImpl calls TerminalBinding.instance.release().
 * invokeImpl reaches the same release through a nested dispatch, so invoking the action also
 * releases the binding. Both implementations read and rewrite the shared primaryState and
 * secondaryState counters, and the parity of those counters decides whether a branch returns or
 * throws.
 */
package com.nordarex.tsdk.crypto

internal object DeferredAction : () -> Unit {
    private var primaryState: Int = 0
    private var secondaryState: Int = 1

    init {
        val i = primaryState + 61 - 1
        // From 0, i is 60 and i1 is ~60 + 120 = 59, which is odd, so init completes and
        // secondaryState is 59.
        val i1 = i.inv() + ((i and 0.inv()) shl 1)
        secondaryState = i1 % 128
        if (i1 % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke() {
        dispatch(arrayOf<Any?>(this), 931442021, -931442021, System.identityHashCode(this))
    }

    fun execute() {
        // These two constants sum to 1, which selects executeImpl. The pair passed by invoke sums
        // to 0.
        dispatch(arrayOf<Any?>(this), -1211552595, 1211552596, System.identityHashCode(this))
    }

    /**
     * Runs the release body when i + i1 equals 1, otherwise the invoke body.
     */
    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val i3 = i1.inv()
        val i4 = i2.inv()
        return if (i * 960 + i1 * -1917 + ((i3 or i4).inv() or (i or i2).inv()) * 959 + i3 * -959 +
            ((i or i4).inv() or (i3 or i2).inv()) * 959 != 1
        ) invokeImpl(os) else executeImpl(os)
    }

    private fun invokeImpl(os: Array<Any?>): Any? {
        val action = os[0] as DeferredAction
        val i = secondaryState
        val i1 = i and 1
        val i2 = -(-((i xor 1) or i1))
        // i3 is i + 1. With secondaryState at 59 from init it is 60, which is even, so the
        // returning branch runs.
        val i3 = (i1 and i2) + (i2 or i1)
        primaryState = i3 % 128
        if (i3 % 2 == 0) {
            dispatch(arrayOf<Any?>(action), -1211552595, 1211552596, System.identityHashCode(action))
            val unit = Unit
            val i5 = primaryState
            // i6 is i5 + 0x45. After the nested execute path has left primaryState at 82, this
            // gives 151, which is odd, so Unit is returned and secondaryState becomes 23.
            val i6 = ((i5 or 0x45) shl 1) - ((i5.inv() and 0x45) or (i5 and 0x45.inv()))
            secondaryState = i6 % 128
            if (i6 % 2 != 0) {
                return unit
            }
            throw NullPointerException()
        }
        dispatch(arrayOf<Any?>(action), -1211552595, 1211552596, System.identityHashCode(action))
        throw NullPointerException()
    }

    private fun executeImpl(os: Array<Any?>): Any? {
        os[0] as DeferredAction
        val i1 = primaryState
        val i2 = (i1 and 0x23.inv()) or (i1.inv() and 0x23)
        val i3 = (i1 and 0x23) shl 1
        // i4 is i1 + 0x23. For example, 60 from invokeImpl gives 95, which is odd, so release runs
        // on the null-returning branch.
        val i4 = (i2 and i3) + (i3 or i2)
        secondaryState = i4 % 128
        if (i4 % 2 != 0) {
            TerminalBinding.instance.release()
            val i5 = secondaryState
            // This equals i5 + 0x73, so 95 gives 210, which is even, so null is returned and
            // primaryState becomes 82.
            val i6 = ((i5 or 0x73) shl 1) - (-((i5.inv() and 0x73) or (i5 and 0x73.inv()))).inv() - 1
            primaryState = i6 % 128
            if (i6 % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }
        TerminalBinding.instance.release()
        throw NullPointerException()
    }
}
