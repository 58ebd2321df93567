/*
 * Produces a CodeResult: code() and invoke() both go through InvokeDispatcher, which picks a
 * builder from the sum of its first two integer keys. Every path ends in buildPrimary, which wraps
 * ErrorReporter2 in an ErrorCallback and hands it, with a CodeConfig, to CodeFactory.
 */
package com.nordarex.tsdk.crypto

/**
 * Builds the [CodeResult] wired to the shared [ErrorReporter2].
 */
internal object CodeSupplier : () -> Any {

    /**
     * Re-enters the dispatcher with keys summing to 0, so this path also ends in buildPrimary.
     */
    private fun buildSecondary(os: Array<Any?>): Any {
        val self = os[0] as CodeSupplier
        return InvokeDispatcher(
            arrayOf<Any?>(self),
            -1794644142, 1794644142,
            System.identityHashCode(self)
        ) as CodeResult
    }

    private fun buildPrimary(os: Array<Any?>): Any {
        // Only checks that the first element is a CodeSupplier, throwing ClassCastException
        // otherwise.
        os[0] as CodeSupplier
        val reporter = ErrorReporter2
        val handler = ErrorCallback(ResultErrorHandler(reporter), ErrorReporterReference(reporter))
        return CodeFactory.dispatch(
            arrayOf<Any?>(
                handler,
                ConfigHolder.InvokeDispatcher(
                    arrayOf<Any?>(),
                    -228449621, 228449623,
                    System.currentTimeMillis().toInt()
                ) as CodeConfig
            ),
            623780777, -623780777,
            System.currentTimeMillis().toInt()
        ) as CodeResult
    }

    @JvmStatic
    fun InvokeDispatcher(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any {
        // i2 cancels out of the sum, so only i + i1 picks the branch, and any sum except 1 builds
        // the primary result.
        val i3 = i2.inv() or i
        // Mixed boolean-arithmetic form that evaluates to i + i1
        val selector = i * -494 + i1 * -494 + (i or i1).inv() * -495 + i3 * 495 +
            ((i.inv() or i1.inv()).inv() or i3.inv()) * 495
        return if (selector != 1) {
            buildPrimary(os)
        } else {
            buildSecondary(os)
        }
    }

    fun code(): CodeResult = InvokeDispatcher(
        arrayOf<Any?>(this),
        -1794644142, 1794644142,
        System.identityHashCode(this)
    ) as CodeResult

    /**
     * Keys sum to 1, so the call goes through buildSecondary, and the result is returned without a
     * cast.
     */
    override fun invoke(): Any = InvokeDispatcher(
        arrayOf<Any?>(this),
        325584565, -325584564,
        System.identityHashCode(this)
    )
}
