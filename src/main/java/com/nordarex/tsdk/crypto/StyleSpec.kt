/*
 * Holds a set of layout numbers, three strings and three optional byte arrays, and gives them
 * value equality so that two instances built from the same data compare and hash alike. Equality
 * and hashing both cover all fourteen constructor fields in the same order, and they compare the
 * arrays by content rather than by reference. Because the class is Serializable, Java object
 * serialization can write its instances.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable

class StyleSpec(
    val width: Int,
    val height: Int,
    val padding: Int,
    val alpha: Float,
    val textSize: Float,
    val gravity: Int,
    val label: String,
    val hint: String,
    val tag: String,
    val keyA: ByteArray?,
    val keyB: ByteArray?,
    val keyC: ByteArray?,
    val ratio: Float,
    val flags: Int
) : Serializable {

    /**
     * Returns flags unchanged, so equal specs always give equal values here.
     */
    val intKey: Int
        get() {
            return flags
        }

    val floatKey: Float
        get() {
            return ratio
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StyleSpec) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (padding != other.padding) return false
        if (alpha != other.alpha) return false
        if (textSize != other.textSize) return false
        if (gravity != other.gravity) return false
        if (label != other.label) return false
        if (hint != other.hint) return false
        if (tag != other.tag) return false
        // A null array matches only another null array, and two non-null arrays must match byte
        // for byte, so separate copies of the same key still count as equal.
        if (keyA != null) {
            if (other.keyA == null) return false
            if (!keyA.contentEquals(other.keyA)) return false
        } else if (other.keyA != null) return false
        if (keyB != null) {
            if (other.keyB == null) return false
            if (!keyB.contentEquals(other.keyB)) return false
        } else if (other.keyB != null) return false
        if (keyC != null) {
            if (other.keyC == null) return false
            if (!keyC.contentEquals(other.keyC)) return false
        } else if (other.keyC != null) return false
        if (ratio != other.ratio) return false
        if (flags != other.flags) return false
        return true
    }

    /**
     * Folds each field with a multiplier of 31, and a null array adds 0; for example, width 2 and
     * height 3 give 31*2+3 = 65 before padding is folded in.
     */
    override fun hashCode(): Int {
        var r = width
        r = 31 * r + height
        r = 31 * r + padding
        r = 31 * r + alpha.hashCode()
        r = 31 * r + textSize.hashCode()
        r = 31 * r + gravity.hashCode()
        r = 31 * r + label.hashCode()
        r = 31 * r + hint.hashCode()
        r = 31 * r + tag.hashCode()
        r = 31 * r + (keyA?.contentHashCode() ?: 0)
        r = 31 * r + (keyB?.contentHashCode() ?: 0)
        r = 31 * r + (keyC?.contentHashCode() ?: 0)
        r = 31 * r + ratio.hashCode()
        r = 31 * r + flags.hashCode()
        return r
    }
}
