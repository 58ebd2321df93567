/*
 * Keeps a list of Binding entries keyed by their descriptor id, so that adding a binding whose id
 * is already present replaces the stored payload rather than appending. The overridden add and
 * contains, and putAll, mergeAll, mergeFrom, insert and purge, each pass a selector pair to the
 * companion's dispatch, which routes to addImpl, putAllImpl, purgeImpl or containsBinding. Every
 * adding path ends in merge and then put with appendOnly false, so ids stay unique. Bindings can
 * also be rebuilt from a byte buffer with parseInto and written back with toBytes, and purge drops
 * entries whose usage counter has reached zero.
 */
package com.nordarex.tsdk.crypto

import java.util.ArrayList

internal open class BindingList : ArrayList<Binding> {
    constructor() : super()

    final override val size: Int
        get() = super.size

    /**
     * The pair sums to 4, so dispatch calls containsBinding, which uses plain list equality; a
     * non-Binding argument gives false.
     */
    final override fun contains(element: Binding): Boolean =
        dispatch(arrayOf(this, element), -35782902, 35782906, System.identityHashCode(this)) as Boolean

    /**
     * The pair sums to 1, which selects addImpl, so this merges by id and always returns true,
     * even when only a payload was copied.
     */
    override fun add(element: Binding): Boolean =
        dispatch(arrayOf(this, element), -1174384836, 1174384837, System.identityHashCode(this)) as Boolean

    /**
     * Removal goes by descriptor id rather than equality; see removeById for the return value.
     */
    final override fun remove(element: Binding): Boolean = removeBinding(element)

    override fun clone(): Any = copy()

    final override fun indexOf(element: Binding): Int = super.indexOf(element)

    final override fun lastIndexOf(element: Binding): Int = super.lastIndexOf(element)

    private fun containsBinding(binding: Binding): Boolean = super.contains(binding)

    /**
     * Gives true for an empty list and stops at the first binding that fails; each binding
     * receives its own copy of the sessions array.
     */
    fun checkAll(renderer: ScrollRenderer, vararg sessions: Session2): Boolean {
        if (!isEmpty()) {
            for (binding in this) if (!(Binding.dispatch(arrayOf(binding, renderer, sessions.copyOf()),
                    -1103869517, 1103869517, System.identityHashCode(binding)) as Boolean)) return false
        }
        return true
    }

    // Unless appendOnly is set, a binding whose id is already present only hands over its payload.
    open fun put(binding: Binding, appendOnly: Boolean, function: ((Binding) -> Boolean)?) {
        if (appendOnly) {
            super.add(binding)
            return
        }
        // Collects every binding with the same id, but only the first of them is updated.
        val list = ArrayList<Binding>()
        for (item in this) {
            if (item.descriptor().id() == binding.descriptor().id()) list.add(item)
        }
        if (list.isEmpty()) {
            super.add(binding)
            return
        }
        // The stored binding keeps its identity and only takes the new payload; the passed binding
        // itself is not kept. For example, if [A(id x)] receives B(id x), the list stays [A], now
        // holding B's payload.
        list[0].setPayload(binding.payload())
    }

    fun resetAll() {
        for (binding in this) binding.reset()
    }

    // Removes the first binding with this id; otherwise tells whether any binding matches it.
    fun removeById(id: String): Boolean {
        var matched = false
        for (binding in this) {
            if (binding.descriptor().id() == id) {
                // Returning right after super.remove means the loop never continues over a list
                // that has just changed.
                super.remove(binding)
                return true
            } else matched = matched || binding.matches(id)
        }
        // True here means no binding had exactly this id but at least one reported matches(id);
        // nothing was removed.
        return matched
    }

    private fun removeBinding(binding: Binding): Boolean = removeById(binding.descriptor().id())

    fun clearAll() {
        clear()
    }

    /**
     * The pair sums to 0, which selects putAllImpl; a null iterable does nothing.
     */
    fun putAll(iterable: Iterable<Binding>?) {
        dispatch(arrayOf(this, iterable), 73200174, -73200174, System.identityHashCode(this))
    }

    fun findById(id: String?): Binding? {
        for (item in this) if (item.descriptor().id() == id) return item
        return null
    }

    /**
     * Removes and returns the first binding, in list order, whose id is in knownKeys, or null if
     * none is.
     */
    fun takeKnown(): Binding? {
        val i = indexOfFirst { item -> item.descriptor().id() in knownKeys }
        if (i != -1) return removeAt(i)
        return null
    }

    private fun parse(bytes: ByteArray, appendOnly: Boolean) {
        var i = 0
        while (i < bytes.size) {
            // decode returns the binding found at offset i together with the offset where reading
            // continues.
            val pair = Binding.Parser.decode(bytes, i)
            // A non-positive next offset ends parsing, and bindings already read stay in the list.
            if (pair.second <= 0) break
            // Each decoded binding is merged by id, so a repeated id in the buffer overwrites the
            // earlier payload instead of adding a second entry.
            merge(this, pair.first, false)
            i = pair.second
        }
    }

    /**
     * The encodings are joined in list order, so the output follows the order in which bindings
     * were added.
     */
    fun toBytes(): ByteArray {
        val list = ArrayList<ByteArray>(size)
        for (item in this) list.add(item.encode())
        return ByteArrays.concat(list)
    }

    fun isMissing(id: String): Boolean = !hasId(id)

    /**
     * Only the first binding with this id is checked; it counts as live while its counter has more
     * than zero uses left, and a missing id gives false.
     */
    fun isLive(id: String): Boolean =
        firstOrNull { item -> item.descriptor().id() == id }?.let { item ->
            (Binding.dispatch(arrayOf(item), 1694133534, -1694133530,
                System.identityHashCode(item)) as UsageCounter).remaining() > 0
        } ?: false

    fun hasId(id: String): Boolean =
        any { item -> item.descriptor().id() == id }

    /**
     * Each binding is copied before the list is handed to the factory, so the copy does not share
     * Binding objects with this list.
     */
    fun copy(): BindingList =
        BindingListFactory.dispatch(arrayOf(this.map { it.copy() }), 1170842924, -1170842924,
            System.currentTimeMillis().toInt()) as BindingList

    fun purge() {
        // The pair sums to 3, which selects purgeImpl.
        dispatch(arrayOf(this), 822052361, -822052358, System.identityHashCode(this))
    }

    /**
     * Same selector as putAll, so the two methods behave the same.
     */
    fun mergeAll(iterable: Iterable<Binding>?) {
        dispatch(arrayOf(this, iterable), 73200174, -73200174, System.identityHashCode(this))
    }

    fun mergeFrom(other: BindingList?) {
        // The pair sums to 2; that branch re-dispatches with the sum 0, so the other list is
        // merged by id through putAllImpl.
        dispatch(arrayOf(this, other), 330440596, -330440594, System.identityHashCode(this))
    }

    /**
     * Same selector as add: merges by id and returns true.
     */
    fun insert(binding: Binding): Boolean =
        dispatch(arrayOf(this, binding), -1174384836, 1174384837, System.identityHashCode(this)) as Boolean

    companion object {
        // Ids of the bindings that takeKnown() pulls out.
        private val knownKeys: Set<String> = setOf(
            (StringPool.dispatch(arrayOf(), -1075088189, 1075088362, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), -1085130460, 1085130779, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), -1088267255, 1088267564, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), 2116904499, -2116904431, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), -1544808512, 1544808703, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), -619073119, 619073456, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), 162948429, -162948141, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), 1049831292, -1049831214, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), -2015466325, 2015466620, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), 1327615652, -1327615649, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String },
            (StringPool.dispatch(arrayOf(), -1486925381, 1486925587, System.currentTimeMillis().toInt()) as DecodedString)
                .let { DecodedString.dispatch(arrayOf(it), -523876338, 523876338, System.identityHashCode(it)) as String })

        private fun putAllImpl(args: Array<Any?>): Any? {
            val list: BindingList = args[0] as BindingList
            val iterable: Iterable<*>? = args[1] as Iterable<*>?
            if (iterable == null) return null
            // Every element must be a Binding; it is merged one at a time in iteration order, so
            // later duplicates win.
            for (item in iterable) merge(list, item as Binding, false)
            return null
        }

        private fun addImpl(args: Array<Any?>): Any {
            val list: BindingList = args[0] as BindingList
            val binding: Binding = args[1] as Binding
            merge(list, binding, false)
            return true
        }

        // Drops bindings whose counter has run out; the others are consumed once.
        private fun purgeImpl(args: Array<Any?>): Any? {
            val list: BindingList = args[0] as BindingList
            val expired: ArrayList<Binding> = ArrayList<Binding>()
            // The size is read once before the loop, and nothing is removed until the loop has
            // finished.
            val size: Int = list.size
            if (size > 0) {
                var i: Int = 0
                while (true) {
                    val next: Int = i + 1
                    val binding: Binding = list[i]
                    if ((Binding.dispatch(arrayOf(binding), 1694133534, -1694133530,
                            System.identityHashCode(binding)) as UsageCounter).remaining() != 0) binding.consume() else expired.add(binding)
                    if (next >= size) break
                    i = next
                }
            }
            // Expired bindings are removed only after the scan, so indexes stay valid while it
            // runs.
            list.removeAll(expired)
            return null
        }

        // The selector always works out to first + second; hash does not change it.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val selector = first * 677 + second * -675 + (first or hash or second.inv()) * -676 +
                    ((second.inv() or first).inv() or (hash.inv() or first).inv()) * 676 +
                    ((first or second or hash).inv() or ((first.inv() or second.inv()).inv() or
                            (second.inv() or hash.inv()).inv())) * 676
            // Any selector other than 1 to 4, including 0, falls through to putAllImpl.
            return when (selector) {
                1 -> addImpl(args)
                2 -> {
                    val list = args[0] as BindingList
                    val other = args[1] as BindingList?
                    dispatch(arrayOf(list, other), 73200174, -73200174, System.identityHashCode(list))
                    null
                }
                3 -> purgeImpl(args)
                4 -> {
                    val list = args[0] as BindingList
                    val element = args[1]
                    if (element is Binding) list.containsBinding(element) else false
                }
                else -> putAllImpl(args)
            }
        }

        @JvmStatic
        fun parseInto(list: BindingList, bytes: ByteArray) {
            list.parse(bytes, false)
        }

        @JvmStatic
        fun merge(
            list: BindingList,
            binding: Binding,
            appendOnly: Boolean
        ) {
            // No callback is passed, so put runs only its id-based merge.
            list.put(binding, appendOnly, null)
        }
    }
}
