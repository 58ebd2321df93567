package com.nordarex.tsdk.crypto

/**
 * A function object that sets a PinpadController's byte source to ByteSource6.DEFAULT. Calling
 * invoke takes the bridge path, which re-enters dispatch with applyTo's keys. applyTo reaches
 * applySource directly. The counters are shared by all calls.
 */
internal object PaddingLambda : (PinpadController) -> Unit {

    // Rolling counters; their parity decides between the live path and a throwing one
    private var stateX = 0

    private var stateY = 1

    init {
        // stateY starts at 57, an odd value.
        stateY = (stateX + 57) % 128
    }

    // Keys summing to 1 take the bridge path, which re-enters with the keys of applyTo
    @JvmStatic
    fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val result: Any?
        if (i + i1 != 1) {
            result = applySource(args)
        } else {
            val lambda = args[0] as PaddingLambda
            val controller = args[1]
            // These keys sum to 0, so the nested call runs applySource.
            dispatch(arrayOf(lambda, controller as PinpadController), 1260514888, -1260514888, System.identityHashCode(lambda))
            result = Unit
            val step = stateY + 59
            stateX = step % 128
        }
        return result
    }

    private fun applySource(args: Array<Any?>): Any? {
        args[0] as PaddingLambda
        val controller = args[1]
        // stateY is always odd, so first is even and second is odd. For example, 57 gives 88 and
        // then 155.
        val first = stateY + 31
        stateX = first % 128
        (controller as PinpadController).setByteSource(ByteSource6.DEFAULT)
        val second = stateX + 67
        // The stored value stays odd, so every call returns null.
        stateY = second % 128
        if (second % 2 != 0) {
            return null
        }
        throw NullPointerException()
    }

    fun applyTo(controller: PinpadController) {
        dispatch(arrayOf(this, controller), 1260514888, -1260514888, System.identityHashCode(this))
    }

    override fun invoke(controller: PinpadController) {
        dispatch(arrayOf(this, controller), 602060918, -602060917, System.identityHashCode(this))
    }

}
