/*
 * Supplies an ErrorHandler as a no-argument Kotlin lambda. invoke and provide both go through
 * dispatch, where a key test chooses between create and a branch that re-enters dispatch with
 * provide's keys. create takes the Context from ReflectionHelper2 and wraps Codec.instance in an
 * ErrorReportRef and an ErrorLogger, joined into an ErrorHandlerProvider. It passes the context,
 * that provider and ErrorSettings from ContextFactory to ErrorModule.dispatch and returns the
 * resulting handler. Nothing is cached here, so each call to create builds a new handler.
 */
package com.nordarex.tsdk.crypto

import android.content.Context

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// Builds the ErrorHandler from the context, the settings and the codec's callbacks.
internal object ProviderLambda : Lambda<Any?>(0), Function0<Any?> {

    private var counterA: Int = 0
    private var counterB: Int = 1

    init {
        val i = counterA + 124 - 1
        counterB = i % 128
        val i1 = i % 2
    }

    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val i3 = i.inv()
        val i4 = i3 or i1.inv()
        val o: Any?
        if (i * -1831 + i1 * 917 + (i3 or i1).inv() * 2748 + i4 * -916 + ((i or i1).inv() or i4.inv()) * 916 != 1) {
            o = create(os)
        } else {
            val lambda = os[0] as ProviderLambda
            val i5 = counterB
            val i6 = i5 and 1
            val i7 = i5 or 1
            val i8 = (i6 and i7) + (i7 or i6)
            counterA = i8 % 128
            val i9 = i8 % 2
            o = dispatch(arrayOf<Any?>(lambda), -854077968, 854077968, System.identityHashCode(lambda)) as ErrorHandler
            val i10 = counterB
            val i11 = i10 or 0x15
            val i12 = i11 shl 1
            val i13 = -((i10 and 0x15).inv() and i11)
            val i14 = ((i12 or i13) shl 1) - (i13 xor i12)
            counterA = i14 % 128
            val i15 = i14 % 2
        }
        return o
    }

    /**
     * Packs context, settings and provider into the array in that order. The ErrorSettings cast
     * fails if ContextFactory returns another type.
     */
    private fun create(os: Array<Any?>): Any? {
        val lambda = os[0] as ProviderLambda
        val context: Context = ReflectionHelper2.getContext(ReflectionHelper2.contextKey)
        val codec = Codec.instance
        val provider = ErrorHandlerProvider(ErrorReportRef(codec), ErrorLogger(codec))
        val handler = ErrorModule.dispatch(
            arrayOf<Any?>(
                context,
                ContextFactory.dispatch(arrayOf<Any?>(), -228449621, 228449623, System.currentTimeMillis().toInt()) as ErrorSettings,
                provider
            ), 1607832290, -1607832290, System.currentTimeMillis().toInt()
        ) as ErrorHandler
        val i = counterB + 37
        counterA = i % 128
        if ((if (i % 2 != 0) 40 else 8) != 40) {
            return handler
        }
        val i1 = 37 / 0
        return handler
    }

    /**
     * invoke uses keys different from provide's, and it returns the result uncast.
     */
    override fun invoke(): Any? {
        return dispatch(arrayOf<Any?>(this), 711684042, -711684041, System.identityHashCode(this))
    }

    fun provide(): ErrorHandler {
        return dispatch(arrayOf<Any?>(this), -854077968, 854077968, System.identityHashCode(this)) as ErrorHandler
    }
}
