/*
 * Binds decoded labels and per-tile fields onto DecoderHandle objects. TileLabelCallback.invoke
 * decodes one label name and passes the handle, that name and the tiles wrapped with TileFactory
 * to DecoderHandle.dispatch. TileFactory turns each TiledText into a DecoderHandle holding a
 * FieldCallback, whose invoke decodes two field names and dispatches each with a string picked
 * from its tile. Names are rebuilt from char and byte tables, and the arithmetic steps run through
 * methods that are looked up by reflection once and then kept in ReflectionCache.methodCache under
 * integer keys. Companion counters kept modulo 128 are shared by all instances and steer branch
 * choices by parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Callback run on a DecoderHandle that attaches one decoded label and the wrapped tile array to
 * it; the tiles are held as given and not copied here.
 */
internal class TileLabelCallback(private val tiles: Array<TiledText>) : Function1<DecoderHandle, Unit> {

    companion object {
        // 0x8C7F1B8CF2D29489 as a signed long
        private const val KEY_MASK = -0x7380E4730D2D6B77L

        /**
         * Byte table read by decodeBytes; the companion init fills it once through
         * initStringTable, together with the offset below.
         */
        private var stringTable: ByteArray? = null
        private var stringTableOffset = 0

        init {
            initStringTable()
        }

        /**
         * Counters stepped modulo 128 by invoke, bindLabel and decodeString; they only choose
         * branches by parity and are unsynchronized state shared by every instance.
         */
        private var decodeState = 0
        private var decodeStep = 1
        private var callState = 0
        private var callStep = 1
        /**
         * Key chars for decodeString: each mask is XORed with KEY_MASK and cut to 16 bits before
         * it is added to a shifted half, and each key goes as the last argument of the reflective
         * round call.
         */
        private var firstKey: Char = '\u0C38'
        private var firstMask: Char = '\u0F84'
        private var secondMask: Char = '\uA0BD'
        private var secondKey: Char = '\uB6A1'

        internal fun initStringTable() {
            stringTable = byteArrayOf()
            stringTableOffset = 146
        }
    }

    /**
     * With callStep never written in this class it stays 1, so step is 88, callState becomes 88
     * and parity is 1, which leaves the guarded division unreached.
     */
    override fun invoke(p1: DecoderHandle) {
        val step = callStep + 87
        callState = step % 128
        val parity = if (step % 2 != 0) 0 else 1
        bindLabel(p1)
        if (parity == 0) {
            // this path always throws ArithmeticException
            val trap = 60 / 0
        }
    }

    fun bindLabel(handle: DecoderHandle) {
        // normalizeMetaState(0) adds nothing for an empty meta state, so the label is decoded to
        // 10 chars.
        val length = KeyEvent.normalizeMetaState(0) + 10
        val out = arrayOfNulls<Any>(1)
        decodeString("", length, out)
        // The handle, the interned label and the tiles wrapped with TileFactory as the per-element
        // mapper are passed together with two key constants and the handle's identity hash.
        DecoderHandle.dispatch(arrayOf<Any?>(handle, (out[0] as String).intern(), ArrayWrapper(tiles, TileFactory)),
            366005801, -366005792, System.identityHashCode(handle))
        val next = callStep + 121
        callState = next % 128
    }

    /**
     * Maps a TiledText to a new DecoderHandle whose callback is a FieldCallback for that tile; its
     * counters are separate from the outer class's counters of the same names.
     */
    object TileFactory : Function1<TiledText, DecoderHandle> {
        private var callStep = 1
        private var callState = 0

        /**
         * Both timestamps are discarded; the block runs only once, when the object is first
         * initialized.
         */
        init {
            System.currentTimeMillis()
            System.currentTimeMillis()
        }

        // Routes either to the direct creation or to the checked wrapper, depending on the keys
        fun dispatch(args: Array<Any?>, key0: Int, key1: Int, key2: Int): Any {
            val inverted = key0.inv()
            val result: Any
            // Per bit the three 420-weighted bitwise terms add up to key0 minus key1, so the whole
            // test reduces to key0 + key1 != 1 and key2 drops out. The pair used by create sums to
            // 1 and takes the direct branch; the pair used by invoke sums to 0 and goes through
            // createChecked.
            if (key0 * -419 + key1 * 421 + (key1 or key2).inv() * 420 + (key1 or inverted) * -420 +
                ((inverted or key1.inv()).inv() or (key1 or key2.inv()).inv()) * 420 != 1) {
                result = createChecked(args)
            } else {
                // The cast only checks the receiver's type and throws ClassCastException for
                // anything else.
                args[0] as TileFactory
                val tile = args[1] as TiledText
                val handle = DecoderHandle(FieldCallback(tile))
                // callState becomes callStep + 37 modulo 128; createChecked reads this value right
                // after the call returns.
                val step = callStep + 38 - 1
                callState = step % 128
                result = handle
            }
            return result
        }

        /**
         * Re-enters dispatch with the pair that sums to 1, so the handle always comes from the
         * direct branch, and then advances callStep.
         */
        private fun createChecked(args: Array<Any?>): Any {
            val receiver = args[0] as TileFactory
            val tile = args[1]
            val step = callStep + 75
            callState = step % 128
            val handle = dispatch(arrayOf<Any?>(receiver, tile as TiledText?), -1116479302, 1116479303,
                System.identityHashCode(receiver)) as DecoderHandle
            val state = callState
            val low = state and 0x6d
            val high = -(-((state xor 0x6d) or low))
            // The or/and/xor pieces add up to (state or 0x6d) + (state and 0x6d), which is state +
            // 109. From callStep 1 the state is 38, next is 147, odd, so the handle is returned
            // and callStep becomes 19. An odd callStep gives an even state and an odd next, so
            // this parity repeats on every call.
            val next = ((low or high) shl 1) - (high xor low)
            callStep = next % 128
            if (next % 2 != 0) {
                return handle
            }
            throw NullPointerException()
        }

        /**
         * Uses the key pair that sums to 0, so the call goes through createChecked before the
         * handle is built.
         */
        override fun invoke(p1: TiledText): DecoderHandle {
            return dispatch(arrayOf<Any?>(this, p1), -2143496380, 2143496380, System.identityHashCode(this)) as DecoderHandle
        }

        fun create(tile: TiledText): DecoderHandle {
            return dispatch(arrayOf<Any?>(this, tile), -1116479302, 1116479303, System.identityHashCode(this)) as DecoderHandle
        }

        /**
         * Callback run on a tile's DecoderHandle that decodes two field names and dispatches each
         * one with a value drawn from the tile.
         */
        class FieldCallback(private val tile: TiledText) : Function1<DecoderHandle, Unit> {

            companion object {
                private var stringTable: ByteArray? = null
                private var stringTableOffset = 0

                init {
                    initStringTable()
                }

                private var decodeState = 0
                private var decodeStep = 1
                private var callState = 0
                private var callStep = 1
                /**
                 * Passed unchanged as the third long to the per-char reflective step in
                 * decodeChars.
                 */
                private var charSeed = 2628821116879666756L
                /**
                 * Source chars for decodeChars, read from index offset + pos.
                 */
                private var charTable = charArrayOf()

                internal fun initStringTable() {
                    stringTable = byteArrayOf()
                    stringTableOffset = 189
                }
            }

            /**
             * Each call moves callState up by 102 modulo 128: from 0, step is 111, odd, so branch
             * is 77 and the division is skipped. Because callState stays even, step stays odd on
             * later calls.
             */
            override fun invoke(p1: DecoderHandle) {
                val step = callState + 111
                callStep = step % 128
                val branch = if (step % 2 == 0) 6 else 77
                bindFields(p1)
                if (branch != 77) {
                    // this path always throws ArithmeticException
                    val trap = 11 / 0
                }
                val next = callStep + 119
                callState = next % 128
            }

            fun bindFields(handle: DecoderHandle) {
                val first = callStep + 15
                callState = first % 128
                // The platform values shifted right by 16 are 0 for anything below 65536, which
                // leaves a 4-char name read from offset 0 with key char 0.
                val firstLength = (ViewConfiguration.getFadingEdgeLength() shr 16) + 4
                val firstOffset = ViewConfiguration.getScrollBarFadeDuration() shr 16
                val firstKey = View.resolveSize(0, 0).toChar()
                val firstOut = arrayOfNulls<Any>(1)
                decodeChars(firstLength, firstOffset, firstKey, firstOut)
                val firstName = (firstOut[0] as String).intern()
                val firstTile = tile
                // Each field is sent as the handle, the interned name, and the string
                // TiledText.pick returns for this tile under its own key pair.
                DecoderHandle.dispatch(arrayOf<Any?>(handle, firstName,
                    TiledText.pick(arrayOf<Any?>(firstTile), -1777945637, 1777945637,
                        System.identityHashCode(firstTile)) as String),
                    1329283627, -1329283627, System.identityHashCode(handle))
                // The sign tests map each platform result to -1, 0 or 1, giving a 5-char name
                // whose offset is 4 minus the fraction's sign.
                val secondLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 5
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val secondOffset = 4 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val secondKey = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                val secondOut = arrayOfNulls<Any>(1)
                decodeChars(secondLength, secondOffset, secondKey, secondOut)
                val secondName = (secondOut[0] as String).intern()
                val secondTile = tile
                DecoderHandle.dispatch(arrayOf<Any?>(handle, secondName,
                    TiledText.pick(arrayOf<Any?>(secondTile), -845704902, 845704903,
                        System.identityHashCode(secondTile)) as String),
                    1329283627, -1329283627, System.identityHashCode(handle))
                val last = callStep + 71
                callState = last % 128
            }

            // Maps each table char through two reflective steps, then builds the string
            private fun decodeChars(length: Int, offset: Int, key: Char, out: Array<Any?>) {
                // cursor is the loop index for both passes; the reflective calls on (cursor,
                // cursor) are the only code that changes it, so each pass ends only if those calls
                // move cursor.index forward.
                val cursor = IndexHolder()
                val values = LongArray(length)
                cursor.index = 0
                while (true) {
                    val pos = cursor.index
                    // Once every table char has a value, the second pass turns the values into
                    // chars and builds the result string.
                    if (pos >= length) {
                        val chars = CharArray(length)
                        cursor.index = 0
                        val startStep = decodeStep + 15
                        decodeState = startStep % 128
                        while (true) {
                            val charPos = cursor.index
                            if (charPos >= length) {
                                out[0] = String(chars)
                                return
                            }
                            val charStep = decodeState + 53
                            decodeStep = charStep % 128
                            // Both branches store the same char and make the same cursor call
                            // under cache key -9173745; they differ only in the loadClass argument
                            // expressions and the trailing division.
                            if (charStep % 2 == 0) {
                                // Only the low 16 bits of each long value survive the conversion
                                // to a char.
                                chars[charPos] = values[charPos].toInt().toChar()
                                try {
                                    val methodCache = ReflectionCache.methodCache
                                    // The first lookup stores the Method under this key in the
                                    // shared cache, so later calls in either branch reuse it
                                    // without loading the class again.
                                    var method = methodCache[-9173745]
                                    if (method == null) {
                                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                                        val cls = ReflectionCache.loadClass(
                                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 38,
                                            TextUtils.getCapsMode("", 0, 0).toChar(),
                                            896 - View.combineMeasuredStates(0, 0)) as Class<*>
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeBytes(2, 0, 0, nameOut)
                                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        methodCache[-9173745] = method
                                    }
                                    (method as Method).invoke(null, cursor, cursor)
                                } catch (e: Throwable) {
                                    // Rethrows the exception wrapped by the reflective call, or
                                    // the exception itself if it has no cause, so callers see the
                                    // underlying failure.
                                    throw e.cause ?: e
                                }
                                // this path always throws ArithmeticException
                                val trap = 26 / 0
                            } else {
                                chars[charPos] = values[charPos].toInt().toChar()
                                try {
                                    val methodCache = ReflectionCache.methodCache
                                    var method = methodCache[-9173745]
                                    if (method == null) {
                                        val cls = ReflectionCache.loadClass(Color.rgb(0, 0, 0) + 16777254,
                                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                            896 - (Process.getThreadPriority(0) + 20 shr 6)) as Class<*>
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeBytes(2, 0, 0, nameOut)
                                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        methodCache[-9173745] = method
                                    }
                                    (method as Method).invoke(null, cursor, cursor)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        }
                    }
                    // The first pass reads the table char, maps it through one reflective step,
                    // mixes the result with position, seed and key through another, then advances
                    // the cursor.
                    val tableChar = charTable[offset + pos]
                    val mapped = try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1073987954]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cpuTime = Process.getElapsedCpuTime()
                            val cls = ReflectionCache.loadClass(
                                35 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (54923 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2693) as Class<*>
                            // With this class's offset of 189, the value and 3 is 1, so nameBase
                            // is 1 and nameStep is 0, and decodeBytes builds a one-char method
                            // name with no table reads.
                            val nameBase = (stringTableOffset and 3).toByte()
                            val nameStep = (nameBase - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(nameBase.toInt(), nameStep, nameStep.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache[1073987954] = method
                        }
                        (method as Method).invoke(null, tableChar.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = cursor.index.toLong()
                    val seed = charSeed
                    val decodedValue = try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1625422853]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(47 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 60672).toChar(),
                                2431 - TextUtils.getOffsetBefore("", 0)) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameOut)
                            val longType = Long::class.javaPrimitiveType
                            method = cls.getMethod(nameOut[0] as String, longType, longType, longType,
                                Int::class.javaPrimitiveType)
                            methodCache[1625422853] = method
                        }
                        (method as Method).invoke(null, mapped, position, seed, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // values is indexed by pos, the cursor value read at the top of this pass.
                    values[pos] = decodedValue
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-9173745]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0) + 39,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 896) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(2, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache[-9173745] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            /**
             * Builds a string of length * 2 + 1 chars: the first byte is base + 99, and each later
             * byte adds the next table entry to the previous byte.
             */
            private fun decodeBytes(base: Int, step: Byte, length: Short, out: Array<Any?>) {
                val table = stringTable
                // index begins at 3 - step * 4 and is raised before every write, so the first
                // table entry read is at 4 - step * 4.
                var index = 3 - step * 4
                val size = length * 2 + 1
                var value = base + 99
                val bytes = ByteArray(size)
                val last = size - 1
                var pos: Int
                if (table == null) {
                    value += index
                    pos = 0
                } else {
                    pos = 0
                }
                while (true) {
                    index++
                    bytes[pos] = value.toByte()
                    val nextPos = pos + 1
                    // With length 0 the size is 1, so the first byte is the whole result and the
                    // table is never read.
                    if (pos == last) {
                        // each byte becomes one char with a zero high byte
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    // Byte arithmetic wraps, since only the low 8 bits of value are kept when it
                    // is stored.
                    value = table!![index] + value
                    pos = nextPos
                }
            }
        }
    }

    /**
     * Builds a string of 1 - length * 4 chars starting at 110 - mask * 2, subtracting successive
     * table entries from seed * 3 + 4 onward; a length of 0 yields a single char and no table
     * read.
     */
    private fun decodeBytes(length: Short, mask: Byte, seed: Byte, out: Array<Any?>) {
        var value = 110 - mask * 2
        val size = 1 - length * 4
        var index = seed * 3 + 4
        val table = stringTable
        val bytes = ByteArray(size)
        val last = size - 1
        var pos: Int
        if (table == null) {
            index++
            pos = 0
            // With a null table the start value is lowered by last, the final position; with size
            // 1 that is 0.
            value = -last + value
        } else {
            pos = 0
        }
        while (true) {
            bytes[pos] = value.toByte()
            if (pos == last) {
                // each byte becomes one char with a zero high byte
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val delta = table!![index]
            pos++
            index++
            value = -delta + value
        }
    }

    // Decodes [s] two chars at a time, each pair through 16 reflective rounds
    private fun decodeString(s: String?, len: Int, out: Array<Any?>) {
        // Decodes s in two-char blocks and keeps only the first len chars of the result.
        var state = decodeState
        val step = state + 81
        decodeStep = step % 128
        val chars: CharArray?
        if (s == null) {
            chars = null
        } else {
            state += 109
            decodeStep = state % 128
            chars = s.toCharArray()
        }
        val cursor = IndexHolder()
        // A null s leaves chars null, so this line throws NullPointerException.
        val decoded = CharArray(chars!!.size)
        cursor.index = 0
        val block = CharArray(2)
        while (true) {
            var pos = cursor.index
            if (pos >= chars.size) {
                // len must not exceed the decoded length, or the String constructor throws
                // IndexOutOfBoundsException.
                out[0] = String(decoded, 0, len)
                return
            }
            block[0] = chars[pos]
            pos++
            block[1] = chars[pos]
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds, and all of it
            // feeds the mixes below as plain int arithmetic.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val roundStep = decodeStep + 69
                decodeState = roundStep % 128
                val right = block[1]
                val left = block[0]
                // The left half plus sum is XORed with the left half shifted left by 4 plus the
                // first mask; this and the left half shifted right by 5 go to the reflective call
                // that yields the new right half.
                val mixed = (left.code + sum) xor
                    ((left.code shl 4) + (firstMask.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shifted = left.code ushr 5
                val newRight = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[278554171]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(43 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (Color.blue(0) + 52893).toChar(), 338 - ImageFormat.getBitsPerPixel(0)) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = method
                    }
                    (method as Method).invoke(null, right.code, mixed, shifted, firstKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[1] = newRight
                val nextLeft = block[0]
                // The second half-round mirrors the first, mixing the new right half with the
                // second mask and key to produce the new left half.
                val mixedRight = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (secondMask.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val newLeft = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[278554171]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(43 - Color.alpha(0),
                            (TextUtils.getOffsetAfter("", 0) + 52893).toChar(),
                            339 - (ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = method
                    }
                    (method as Method).invoke(null, nextLeft.code, mixedRight, shiftedRight, secondKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
                round++
            }
            val index = cursor.index
            // The finished pair goes back to the position the cursor held for this block.
            decoded[index] = block[0]
            decoded[index + 1] = block[1]
            try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[575768547]
                if (method == null) {
                    val classId = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 39
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(classId,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1740) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methodCache[575768547] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
