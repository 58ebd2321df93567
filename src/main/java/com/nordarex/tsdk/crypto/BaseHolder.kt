/*
 * Holds an Element for a container and routes every public operation through one static dispatch
 * that picks a handler from the sum of its two integer keys. current returns the element,
 * updateWith runs a function on it, and update runs updateWith and then commits. commit either
 * copies the element into the holder the binder finds for the same container or passes the binder
 * a record built from the element. A holder made with a binder may start from a linked holder's
 * state, and one made with a source copies that source's state and then calls refresh.
 */
package com.nordarex.tsdk.crypto

abstract class BaseHolder<T : Element>(
    private val container: Container,
    element: Element
) : Base() {

    /**
     * Runs before either secondary constructor body, so listener and element are set before any
     * lookup, restore or refresh uses them.
     */
    init {
        listener = Listener(container.id)
        this.element = element
    }

    /**
     * Null unless the binder constructor ran, and commit throws SdkException(2006) while it is
     * null.
     */
    private var binder: Binder? = null

    constructor(
        binder: Binder,
        container: Container,
        element: Element
    ) : this(container, element) {
        this.binder = binder

        // When the binder already has a holder for this container, this element is restored from
        // that holder's snapshot, but only if Element.dispatch yields a non-empty byte array for
        // the linked element.
        val linked = binder.lookup(container)
        if (linked != null) {
            val linkedElement = linked.element
            val encoded = Element.dispatch(
                arrayOf<Any?>(linkedElement), 1443891950, -1443891950, System.identityHashCode(linkedElement)
            ) as ByteArray
            if (encoded.isNotEmpty()) {
                element.restore(linked.element.snapshot(), 0)
            }
        }
    }

    @Deprecated(
        message = "This method will be private when kernel 3 code can be modified, use update clause instead",
        replaceWith = ReplaceWith("update { }")
    )
    fun commit() {
        // The key sum -7437292 + 7437295 = 3 selects commitChanges.
        dispatch(arrayOf<Any?>(this), -7437292, 7437295, System.identityHashCode(this))
    }

    constructor(
        source: Base?,
        container: Container,
        element: Element
    ) : this(container, element) {
        if (source != null) {
            element.restore(source.element.snapshot(), 0)
        }

        // Runs after any restore, so refresh sees the copied state.
        refresh()
    }

    @Suppress("UNCHECKED_CAST")
    fun current(): T =
        dispatch(arrayOf<Any?>(this), 2106415163, -2106415163, System.identityHashCode(this)) as T

    @Suppress("UNCHECKED_CAST")
    fun update(function: (T) -> Unit): BaseHolder<T> =
        dispatch(arrayOf<Any?>(this, function), -162011425, 162011427, System.identityHashCode(this)) as BaseHolder<T>

    @Suppress("UNCHECKED_CAST")
    fun updateWith(function: (T) -> Unit): BaseHolder<T> =
        dispatch(arrayOf<Any?>(this, function), 811402314, -811402313, System.identityHashCode(this)) as BaseHolder<T>

    companion object {

        // The handler is chosen by the sum of the two keys; the hash does not change the choice
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val notSecond = second.inv()
            val mixed = (second or (hash.inv() or first)).inv()
            return when (first * 471 + second * 471 + (first or second) * -470 +
                    ((first.inv() or notSecond).inv() or (notSecond or hash).inv() or mixed) * -470 +
                    ((first or notSecond or hash).inv() or mixed) * 470) {
                1 -> applyTo(args)
                2 -> applyAndCommit(args)
                3 -> commitChanges(args)
                else -> elementOf(args)
            }
        }

        private fun elementOf(args: Array<Any?>): Any? {
            val holder = args[0] as BaseHolder<*>
            return holder.element
        }

        private fun applyTo(args: Array<Any?>): Any? {
            val holder = args[0] as BaseHolder<*>
            // T is erased at runtime, so the function is called with the element typed only as
            // Element.
            @Suppress("UNCHECKED_CAST")
            val function = args[1] as (Element) -> Unit
            // Gets the element through the sum-0 route, the same path that current uses.
            function(
                dispatch(arrayOf<Any?>(holder), 2106415163, -2106415163, System.identityHashCode(holder)) as Element
            )
            return holder
        }

        private fun applyAndCommit(args: Array<Any?>): Any? {
            val holder = args[0] as BaseHolder<*>
            val function = args[1] as Function1<*, *>
            val result = dispatch(
                arrayOf<Any?>(holder, function), 811402314, -811402313, System.identityHashCode(holder)
            ) as BaseHolder<*>
            // The commit runs only after the function returns, so if the function throws, nothing
            // is committed.
            dispatch(arrayOf<Any?>(holder), -7437292, 7437295, System.identityHashCode(holder))
            return result
        }

        // Copies the element into the linked holder, or hands it to the binder when none is linked
        private fun commitChanges(args: Array<Any?>): Any? {
            val holder = args[0] as BaseHolder<*>
            val binder = holder.binder ?: throw SdkException(2006)
            val linked = binder.lookup(holder.container)
            // When a linked holder exists, it takes a copy of this element's state and nothing is
            // sent to the binder.
            if (linked != null) {
                linked.element.restore(holder.element.snapshot(), 0)
                return null
            }
            holder.element.snapshot()
            val currentBinder = holder.binder
            if (currentBinder != null) {
                val id = holder.listener.id
                val element = holder.element
                // When no holder is linked, the binder gets a record built from the listener id
                // and the element's encoded bytes.
                Binder.dispatch(
                    arrayOf<Any?>(
                        currentBinder,
                        Base.createRecord(
                            id,
                            Element.dispatch(
                                arrayOf<Any?>(element), 1443891950, -1443891950, System.identityHashCode(element)
                            ) as ByteArray,
                            null,
                            false,
                            28
                        )
                    ),
                    1037938627, -1037938624, System.identityHashCode(currentBinder)
                )
            }
            return null
        }
    }
}
