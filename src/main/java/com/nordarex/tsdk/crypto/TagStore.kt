package com.nordarex.tsdk.crypto

/** The kernel's tag data: which tags are present, by name. Records themselves go to the hidden kernel store. */
open class TagStore : Binder() {
    private val present = HashSet<String>()

    fun hasTag(name: String): Boolean = name in present

    fun hasTags(names: Collection<String>): Boolean = present.containsAll(names)

    companion object {
        /** Keys summing to 0 ask whether args[0] holds the tag named args[1]; the other entries are hidden. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
            if (key + check == 0) (args[0] as TagStore).hasTag(args[1] as String)
            else throw UnsupportedOperationException("hidden kernel store")

        /** Stores a record in the hidden kernel store, which is not available. */
        @JvmStatic
        fun putTag(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden kernel store")
    }
}
