/*
 * DecodeLambdaFactory wraps a BindingSource in a DecodeLambda inside a new DecoderHandle. Both
 * create and invoke go through dispatch, which chooses newHandle or bindHandle from its integer
 * arguments.
 */
package com.nordarex.tsdk.crypto

internal object DecodeLambdaFactory : (Any?) -> Any? {

    fun create(all: BindingSource): DecoderHandle {
        return dispatch(arrayOf<Any?>(this, all), -1845643453, 1845643454, System.identityHashCode(this)) as DecoderHandle
    }

    override fun invoke(o: Any?): Any? {
        return dispatch(arrayOf<Any?>(this, o), 1027782694, -1027782694, System.identityHashCode(this))
    }

    // The expression equals i + i1: a sum of 1 builds the handle, anything else goes through bindHandle
    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val i3 = i.inv()
        val i4 = (i2.inv() or i3).inv()
        // create's pair sums to 1, so it reaches newHandle. invoke's pair sums to 0, so it goes to
        // bindHandle, which calls back here with create's pair.
        return if (i * -337 + i1 * 339 + ((i1.inv() or i).inv() or i4 or (i or i2).inv()) * -338 + (i3 or i1).inv() * 338
            + ((i or i1 or i2).inv() or i4) * 338 != 1) bindHandle(os) else newHandle(os)
    }

    private fun bindHandle(os: Array<Any?>): Any? {
        val o = os[0] as DecodeLambdaFactory
        // invoke's argument must be a BindingSource, or this cast throws ClassCastException.
        val all = os[1] as BindingSource
        return dispatch(arrayOf<Any?>(o, all), -1845643453, 1845643454, System.identityHashCode(o)) as DecoderHandle
    }

    private fun newHandle(os: Array<Any?>): Any? {
        // The cast only checks the receiver's type; its result is discarded.
        os[0] as DecodeLambdaFactory
        val all = os[1] as BindingSource
        return DecoderHandle(DecodeLambda(all))
    }
}
