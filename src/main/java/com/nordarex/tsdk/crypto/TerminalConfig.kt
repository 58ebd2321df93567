/*
 * Five one-argument function objects each carry a value and write it onto a target view, and
 * TerminalConfig gives the first of them a store to fall back on. Each class sends both its invoke
 * and its applyTo extension through its own private Dispatchers object. That call passes the
 * instance and the target in an array, plus a pair of key values. The keys from invoke lead to
 * invokeWith, which casts the target and dispatches again with applyTo's keys; those lead to
 * applyWith, which does the setting. A call through either entry point therefore ends in the same
 * applyWith body, and the stateless Dispatchers objects share nothing between classes.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

/**
 * Holds a terminal, a visibility, optional bytes and an owner config, and applies terminal,
 * visibility and bytes to a TintableView; when bytes is null, the owner supplies them.
 */
internal class TintChainLambda(
    private var terminal: Terminal,
    private var visibility: TransitionVisibility,
    private var bytes: ByteArray?,
    private var owner: TerminalConfig
) : Lambda<Unit>(1), (Any?) -> Unit {
    /**
     * Entry point when used as a plain (Any?) -> Unit function; its keys sum to 0, so dispatch
     * routes it to invokeWith.
     */
    override fun invoke(target: Any?) {
        val id = System.identityHashCode(this)
        Dispatchers.dispatch(arrayOf(this, target), 315189435, -315189435, id)
    }

    /**
     * Receiver form of the same action; its keys sum to 1, which dispatch maps straight to
     * applyWith.
     */
    fun TintableView.applyTo() {
        val id = System.identityHashCode(this@TintChainLambda)
        Dispatchers.dispatch(arrayOf(this@TintChainLambda, this), -872383433, 872383434, id)
    }

    private object Dispatchers {

        // Selects the body to run from the key values.
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The selector works out to first + second for every bit, whatever third is, so the
            // identity hash passed as third never changes the branch; for example, 315189435 +
            // (-315189435) = 0 picks invokeWith, while -872383433 + 872383434 = 1 picks applyWith.
            val notSecond = second.inv()
            val notThird = third.inv()
            val selector = first * 866 + second * -864 + ((first.inv() or notThird).inv() or notSecond) * -865 +
                (third or first).inv() * 865 + ((first or notThird).inv() or (notSecond or notThird).inv()) * 865
            return if (selector != 1) invokeWith(args) else applyWith(args)
        }

        private fun invokeWith(args: Array<Any?>): Any? {
            val self = args[0] as TintChainLambda
            val target = args[1]
            // A non-null target of another type throws ClassCastException here; null passes this
            // nullable cast and fails instead at the non-null cast in applyWith.
            dispatch(arrayOf(self, target as TintableView?), -872383433, 872383434, System.identityHashCode(self))
            return Unit
        }

        private fun applyWith(args: Array<Any?>): Any? {
            val self = args[0] as TintChainLambda
            val target = args[1] as TintableView
            // The terminal is set first, then the visibility through TintableView's own dispatch,
            // then the bytes.
            target.setTerminal(self.terminal)
            TintableView.dispatch(arrayOf(target, self.visibility), -1566509823, 1566509825, System.identityHashCode(target))
            // Without bytes of its own, the entry is looked up through the owner.
            val bytes = self.bytes ?: run {
                val store: EntryStore = self.owner
                // The lookup key comes from EntryKeys.dispatch with no arguments, using the
                // current time truncated to Int as its third key.
                val key = EntryKeys.dispatch(arrayOf(), -1496900452, 1496900491, System.currentTimeMillis().toInt()) as EntryKey
                // If findEntry returns null, the !! throws NullPointerException, so the owner must
                // hold an entry for this key whenever bytes is null.
                store.findEntry(key)!!.getBytes()
            }
            // Either the constructor's bytes or the bytes of the looked-up entry end up on the
            // target.
            target.setBytes(bytes)
            return null
        }
    }
}

/**
 * Wraps a non-null byte array and hands it, with the target, to TintableView's dispatch instead of
 * calling a setter directly.
 */
internal class DividerSetterLambda(private var bytes: ByteArray) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(target: Any?) {
        val id = System.identityHashCode(this)
        // Keys 1960623256 and -1960623256 sum to 0, routing to invokeWith.
        Dispatchers.dispatch(arrayOf(this, target), 1960623256, -1960623256, id)
    }

    fun TintableView.applyTo() {
        val id = System.identityHashCode(this@DividerSetterLambda)
        Dispatchers.dispatch(arrayOf(this@DividerSetterLambda, this), 686966563, -686966562, id)
    }

    private object Dispatchers {

        // Selects the body to run from the key values.
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // Here too the selector reduces to first + second, so 686966563 + (-686966562) = 1
            // selects applyWith and the invoke pair's 0 selects invokeWith.
            val notSecond = second.inv()
            val selector = first * 367 + second * 367 + (first or second) * -366 +
                ((notSecond or third).inv() or first) * -366 +
                ((first or notSecond or third).inv() or (second or first.inv()).inv()) * 366
            return if (selector != 1) invokeWith(args) else applyWith(args)
        }

        private fun invokeWith(args: Array<Any?>): Any? {
            val self = args[0] as DividerSetterLambda
            val target = args[1]
            // The nullable cast accepts null but rejects any non-TintableView with
            // ClassCastException before the second dispatch.
            dispatch(arrayOf(self, target as TintableView?), 686966563, -686966562, System.identityHashCode(self))
            return Unit
        }

        private fun applyWith(args: Array<Any?>): Any? {
            val self = args[0] as DividerSetterLambda
            val target = args[1] as TintableView
            // There is no fallback here: the array given to the constructor is passed on as is,
            // never null.
            TintableView.dispatch(arrayOf(target, self.bytes), 1792665657, -1792665657, System.identityHashCode(target))
            return null
        }
    }
}

/**
 * Stores a HighlightColor and sets it on a PlaceableView.
 */
internal class HighlightXSetterLambda(private var color: HighlightColor) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(target: Any?) {
        val id = System.identityHashCode(this)
        Dispatchers.dispatch(arrayOf(this, target), 74680591, -74680591, id)
    }

    fun PlaceableView.applyTo() {
        val id = System.identityHashCode(this@HighlightXSetterLambda)
        Dispatchers.dispatch(arrayOf(this@HighlightXSetterLambda, this), -1265549905, 1265549906, id)
    }

    private object Dispatchers {

        // Selects the body to run from the key values.
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The selector is again first + second: 74680591 + (-74680591) = 0 goes to invokeWith,
            // and -1265549905 + 1265549906 = 1 goes to applyWith.
            val notFirst = first.inv()
            val selector = first * -419 + second * 421 + (second or third).inv() * 420 + (second or notFirst) * -420 +
                ((notFirst or second.inv()).inv() or (second or third.inv()).inv()) * 420
            return if (selector != 1) invokeWith(args) else applyWith(args)
        }

        private fun invokeWith(args: Array<Any?>): Any? {
            val self = args[0] as HighlightXSetterLambda
            val target = args[1]
            // A null target passes this cast and then fails at the non-null PlaceableView cast in
            // applyWith.
            dispatch(arrayOf(self, target as PlaceableView?), -1265549905, 1265549906, System.identityHashCode(self))
            return Unit
        }

        private fun applyWith(args: Array<Any?>): Any? {
            val self = args[0] as HighlightXSetterLambda
            val target = args[1] as PlaceableView
            target.setColor(self.color)
            return null
        }
    }
}

/**
 * Stores a Boolean and sets it on a PlaceableView; its key pairs and branch test run the opposite
 * way to the other classes.
 */
internal class BooleanXSetterLambda(private var flag: Boolean) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(target: Any?) {
        val id = System.identityHashCode(this)
        // Unlike the other classes, invoke's keys here sum to 1 and applyTo's sum to 0.
        Dispatchers.dispatch(arrayOf(this, target), 1329586193, -1329586192, id)
    }

    fun PlaceableView.applyTo() {
        val id = System.identityHashCode(this@BooleanXSetterLambda)
        Dispatchers.dispatch(arrayOf(this@BooleanXSetterLambda, this), 1436131729, -1436131729, id)
    }

    private object Dispatchers {

        // Selects the body to run from the key values.
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val firstOnly = (first.inv() or second).inv()
            val notSecond = second.inv()
            val secondOnly = (notSecond or first).inv()
            val selector = first * 399 + second * 399 + (firstOnly or secondOnly or (notSecond or third).inv()) * 398 +
                (first or second) * -1194 + ((third.inv() or notSecond).inv() or firstOnly or secondOnly) * 398
            // The selector still reduces to first + second, but the test is inverted: 1 from
            // invoke goes to invokeWith, and anything else, such as 0 from applyTo, goes to
            // applyWith.
            return if (selector != 1) applyWith(args) else invokeWith(args)
        }

        private fun invokeWith(args: Array<Any?>): Any? {
            val self = args[0] as BooleanXSetterLambda
            val target = args[1]
            // Re-dispatching with a sum of 0 reaches applyWith, so both entry points still end in
            // the same setter.
            dispatch(arrayOf(self, target as PlaceableView?), 1436131729, -1436131729, System.identityHashCode(self))
            return Unit
        }

        private fun applyWith(args: Array<Any?>): Any? {
            val self = args[0] as BooleanXSetterLambda
            val target = args[1] as PlaceableView
            // Every target is given the flag passed to the constructor.
            target.setFlag(self.flag)
            return null
        }
    }
}

/**
 * Stores a single Byte and sets it on a PlaceableView.
 */
internal class ByteYSetterLambda(private var value: Byte) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(target: Any?) {
        val id = System.identityHashCode(this)
        Dispatchers.dispatch(arrayOf(this, target), 2032195245, -2032195245, id)
    }

    fun PlaceableView.applyTo() {
        val id = System.identityHashCode(this@ByteYSetterLambda)
        Dispatchers.dispatch(arrayOf(this@ByteYSetterLambda, this), -1963431053, 1963431054, id)
    }

    private object Dispatchers {

        // Selects the body to run from the key values.
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The terms reduce to first + second whatever third is: 2032195245 + (-2032195245) = 0
            // routes to invokeWith, and -1963431053 + 1963431054 = 1 routes to applyWith.
            val notFirst = first.inv()
            val firstOnly = (notFirst or second).inv()
            val notSecond = second.inv()
            val notThird = third.inv()
            val selector = first * 615 + second * -613 + (third or firstOnly or (notSecond or first).inv()) * 614 +
                (firstOnly or (notFirst or notThird).inv() or (notThird or second).inv()) * -1228 +
                ((first or notThird or second).inv() or (notFirst or notSecond or notThird).inv()) * 614
            return if (selector != 1) invokeWith(args) else applyWith(args)
        }

        private fun invokeWith(args: Array<Any?>): Any? {
            val self = args[0] as ByteYSetterLambda
            val target = args[1]
            dispatch(arrayOf(self, target as PlaceableView?), -1963431053, 1963431054, System.identityHashCode(self))
            return Unit
        }

        private fun applyWith(args: Array<Any?>): Any? {
            val self = args[0] as ByteYSetterLambda
            val target = args[1] as PlaceableView
            // The stored byte is passed unchanged, so any value from -128 to 127 reaches the
            // target.
            target.setByteValue(self.value)
            return null
        }
    }
}

/** The configuration a [TintChainLambda] falls back to for its entry bytes. */
interface TerminalConfig : EntryStore
