/*
 * Gathers the session, the payment component, the session's pin pad type and its pin pad
 * configuration, then passes them to the default PaymentProcessor and returns its Result2.
 */
package com.nordarex.tsdk.crypto

/**
 * Asks the payment processor for a [Result2] built from the session, its pin pad type and its configuration.
 */
class ActionResolver(
    private val session: PinPadSession4,
    private val component: PaymentComponent,
) {
    /**
     * The processor's result is cast to a non-null Result2, so a null from
     * PaymentProcessor.dispatch makes this call throw.
     */
    fun resolve(): Result2 =
        dispatch(arrayOf<Any?>(this), -1648918325, 1648918325, System.identityHashCode(this)) as Result2

    companion object {
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val resolver = os[0] as ActionResolver
            val processor = PaymentProcessor.DEFAULT
            val session = resolver.session
            val component = resolver.component
            // The type and the config both come from PinPadSession4.dispatch on the same session
            // object, told apart only by the int arguments, and either may be null.
            val type = PinPadSession4.dispatch(
                arrayOf<Any?>(session),
                1785223249,
                -1785223243,
                System.identityHashCode(session),
            ) as PinPadType?
            val session1 = resolver.session
            // The processor receives, in order, the processor itself, the session, the component,
            // the type and the config.
            return PaymentProcessor.dispatch(
                arrayOf<Any?>(
                    processor,
                    session,
                    component,
                    type,
                    PinPadSession4.dispatch(
                        arrayOf<Any?>(session1),
                        -1612251458,
                        1612251462,
                        System.identityHashCode(session1),
                    ) as PinPadConfig?,
                ),
                -199982862,
                199982864,
                System.identityHashCode(processor),
            ) as Result2?
        }
    }
}
