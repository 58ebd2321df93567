package com.nordarex.tsdk.crypto

/** The keys bound to a context, in the order they were bound (KeyContext.combine joins them in that order). */
class Binding : Iterable<KeyMaterial> {
    private val keys = ArrayList<KeyMaterial>()

    override fun iterator(): Iterator<KeyMaterial> = keys.iterator()

    fun clear() = keys.clear()

    companion object {
        /** The plain kind value the container suppliers pass on as their dependency. */
        @JvmField val root: Mode = Mode.DEFAULT

        /** The binding a component without keys of its own hands out. */
        @JvmField val DEFAULT: Binding = Binding()

        /** Binds [key]; with [unique] a key already bound is not bound twice. */
        @JvmStatic
        fun add(binding: Binding, key: KeyMaterial, unique: Boolean) {
            if (!unique || key !in binding.keys) binding.keys.add(key)
        }
    }
}
