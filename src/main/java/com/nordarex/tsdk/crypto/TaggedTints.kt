package com.nordarex.tsdk.crypto

/** A tag with its owner, footers and tints (the sealed [Tagged] in Tagged.kt is another class). */
class TaggedTints(val tag: Byte, val owner: ClassRef?, val footers: List<OverscrollFooter>, val tints: List<ForegroundTint>) {
    init {
        // Hands the tag and the tints to the dispatcher.
        Dispatcher.dispatch(arrayOf<Any>(tag), -449082943, 449082963, System.currentTimeMillis().toInt())
        Dispatcher.dispatch(arrayOf<Any>(tints), 1127787016, -1127787012, System.currentTimeMillis().toInt())
    }

    // owner takes no part in equality or hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TaggedTints
        if (tag != other.tag) return false
        if (footers != other.footers) return false
        if (tints != other.tints) return false
        return true
    }

    override fun hashCode(): Int {
        var result = tag.toInt()
        result = 31 * result + footers.hashCode()
        result = 31 * result + tints.hashCode()
        return result
    }
}
