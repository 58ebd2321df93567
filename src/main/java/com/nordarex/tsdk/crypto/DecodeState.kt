package com.nordarex.tsdk.crypto

/** Plain working state of the SDK's string-table decoders: cursors, counters and the running characters. */
open class DecodeState {
    @JvmField var current: Char = '\u0000'
    @JvmField var previous: Char = '\u0000'
    @JvmField var outChar: Char = '\u0000'
    @JvmField var output: Char = '\u0000'
    @JvmField var lastChar: Char = '\u0000'
    @JvmField var value: Char = '\u0000'
    @JvmField var charA: Char = '\u0000'
    @JvmField var charB: Char = '\u0000'
    @JvmField var first: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var c1: Char = '\u0000'
    @JvmField var c2: Char = '\u0000'
    @JvmField var sourceChar: Char = '\u0000'
    @JvmField var index: Int = 0
    @JvmField var count: Int = 0
    @JvmField var position: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var loopIndex: Int = 0
    @JvmField var length: Int = 0
    @JvmField var size: Int = 0
    @JvmField var seed: Int = 0
    @JvmField var key: Int = 0
    @JvmField var keyParams: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var i: Int = 0
    @JvmField var last: Int = 0
    @JvmField var pos: Int = 0
    @JvmField var cursor: Int = 0
    @JvmField var n: Int = 0
    @JvmField var row: Int = 0
    @JvmField var col: Int = 0
    @JvmField var idx1: Int = 0
    @JvmField var rowA: Int = 0
    @JvmField var rowB: Int = 0
    @JvmField var colA: Int = 0
    @JvmField var colB: Int = 0
    @JvmField var valueA: Int = 0
    @JvmField var valueB: Int = 0
    @JvmField var columnA: Int = 0
    @JvmField var columnB: Int = 0
    @JvmField var carry: Int = 0
    @JvmField var counter: Int = 0
    @JvmField var step: Int = 0
    @JvmField var firstColumn: Int = 0
    @JvmField var secondColumn: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var symbolTable: Int = 0
    @JvmField var y: Int = 0
    @JvmField var shiftCount: Int = 0
    @JvmField var xValue: Int = 0
    @JvmField var prevValue: Int = 0
    @JvmField var width: Int = 0
    @JvmField var posA: Int = 0
    @JvmField var posB: Int = 0
    @JvmField var curChar: Char = '\u0000'
    @JvmField var nextChar: Char = '\u0000'
    @JvmField var firstRow: Int = 0
    @JvmField var cur: Char = '\u0000'
    @JvmField var prev: Char = '\u0000'
    @JvmField var result: Char = '\u0000'
    @JvmField var currentChar: Char = '\u0000'
    @JvmField var x: Char = '\u0000'
    @JvmField var firstChar: Char = '\u0000'
    @JvmField var secondChar: Char = '\u0000'
    @JvmField var keyChar: Char = '\u0000'

    companion object {
        /** Would unmask an encoded literal; the key schedule is hidden, so this is not available here. */
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, offset: Int): CharArray =
            throw UnsupportedOperationException("hidden string table")

        @JvmStatic
        fun transform(key: Long, chars: CharArray?, offset: Int): CharArray =
            throw UnsupportedOperationException("hidden string table")

        @JvmStatic
        fun expand(key: Long, chars: CharArray?, offset: Int): CharArray = prepare(key, chars, offset)

        @JvmStatic
        fun decodeChars(key: Long, chars: CharArray?, offset: Int): CharArray = prepare(key, chars, offset)

        @JvmStatic
        fun decode(key: Long, chars: CharArray?, offset: Int): CharArray = prepare(key, chars, offset)

        @JvmStatic
        fun unmask(key: Long, chars: CharArray?, offset: Int): CharArray = prepare(key, chars, offset)
    }
}
