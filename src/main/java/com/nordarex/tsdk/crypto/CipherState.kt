package com.nordarex.tsdk.crypto

/**
 * State of the block decoder used for the SDK's hidden strings. The hidden strings are not decoded
 * in this build, so its key permutation and round function are not provided.
 */
class CipherState {
    @JvmField
    var index: Int = 0

    @JvmField
    var offset: Int = 0

    @JvmField
    var output: Char = '\u0000'

    @JvmField
    var left: Int = 0

    @JvmField
    var right: Int = 0

    @JvmField
    var position: Int = 0

    @JvmField
    var value: Char = '\u0000'

    @JvmField
    var current: Char = '\u0000'

    @JvmField
    var previous: Char = '\u0000'

    @JvmField
    var key: Int = 0

    @JvmField
    var shift: Int = 0

    @JvmField
    var length: Int = 0

    @JvmField
    var counter: Int = 0

    @JvmField
    var blockIndex: Int = 0

    @JvmField
    var firstColumn: Int = 0

    @JvmField
    var secondColumn: Int = 0

    @JvmField
    var firstRow: Int = 0

    @JvmField
    var secondRow: Int = 0

    @JvmField
    var pos: Int = 0

    @JvmField
    var round: Int = 0

    @JvmField
    var rotation: Int = 0

    @JvmField
    var outIndex: Int = 0

    @JvmField
    var keyed: Int = 0

    @JvmField
    var currentChar: Char = '\u0000'

    @JvmField
    var firstChar: Char = '\u0000'

    @JvmField
    var secondChar: Char = '\u0000'

    @JvmField
    var nextChar: Char = '\u0000'

    @JvmField
    var first: Char = '\u0000'

    @JvmField
    var second: Char = '\u0000'

    @JvmField
    var prop: Char = '\u0000'

    /** The decoder's S-boxes, which the SDK keeps in its hidden string table; not decoded here. */
    object Tables {
        @JvmField
        val sBoxes: Array<IntArray> = hidden()

        private fun hidden(): Array<IntArray> {
            throw UnsupportedOperationException("hidden string table")
        }
    }

    companion object {
        @JvmStatic
        fun permuteKeys(keys: IntArray) {
            throw UnsupportedOperationException()
        }

        @JvmStatic
        fun roundFunction(value: Int): Int {
            throw UnsupportedOperationException()
        }

        @JvmStatic
        fun reorderKeys(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun prepareKeys(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun reverseKeys(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun mixKeys(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun swapKeys(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun updateKey(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun transformKeys(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun scheduleKeys(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun expandKeys(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun flipKey(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun mix(value: Int): Int = roundFunction(value)

        @JvmStatic
        fun mix(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun mixKey(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun process(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun transform(value: Int): Int = roundFunction(value)

        @JvmStatic
        fun round(value: Int): Int = roundFunction(value)

        @JvmStatic
        fun feistel(value: Int): Int = roundFunction(value)

        // Would derive the working characters of a hidden string from its key; not provided.
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, offset: Int): CharArray {
            throw UnsupportedOperationException()
        }

        @JvmStatic
        fun expandKey(keys: IntArray) = permuteKeys(keys)

        @JvmStatic
        fun expand(key: Long, chars: CharArray?, offset: Int): CharArray = prepare(key, chars, offset)
    }
}
