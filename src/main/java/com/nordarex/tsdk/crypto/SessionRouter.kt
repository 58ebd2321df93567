/*
 * Resolves a list of ScrollItem kinds into a map of SubtitleResult values, each built from the
 * item id, a ModeResult, the item index and a UTC time in seconds. mapTargets hands the items one
 * at a time to a bounded thread pool, waits up to two minutes for resolveTarget, and wraps any
 * failure in SystemUiException with the item id. resolveTarget finds the SchemeItem whose id
 * matches, and resolveMode then picks a builder by kind. Some builders read an injected holder,
 * some convert the matched scheme through a holder or a static dispatch, and the kinds that need a
 * scheme throw NullPointerException with a decoded message when none matched. The companion keeps
 * four static counters, shared by every instance and pool thread, that many methods step modulo
 * 128, and several builders throw when a step has a given parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.time.Clock
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The constructor only stores its collaborators. The builders below read payloadHolder, keyHolder,
 * stringHolder and tableHolder directly, pass scheme data through configHolder and decodedHolder,
 * hand labelHolder to BaseHolder.dispatch, and reach scroll through createBottom.
 */
class SessionRouter(
    private val callbacks: Binding,
    private val payloadHolder: TsdkManualInitializer,
    private val sessionHolder: BaseDecoder,
    private val keyHolder: Session2,
    private val labelHolder: BaseHolder<*>,
    private val configHolder: PinPadSessionHolder,
    private val navTitle: ConfigLoader2,
    private val stringHolder: ByteBufferBase,
    private val decodedHolder: DecodedString,
    private val tableHolder: TextDecoder4,
    private val binding: ChoiceModeProvider,
    private val scroll: Dispatcher8,
) {

    /**
     * The core size is 0 and idle threads die after 5 seconds, so no threads stay alive between
     * uses. A SynchronousQueue holds no tasks, so each submission either gets a thread at once or
     * is rejected when 10 threads are busy. supplyAsync then throws, and mapTargets wraps that
     * error like any other.
     */
    private val executor: ThreadPoolExecutor =
            ThreadPoolExecutor(0, 10, 5L, TimeUnit.SECONDS, SynchronousQueue())

    /**
     * This state is static, so every SessionRouter and every pool thread reads and writes the same
     * counters and tables.
     */
    companion object {

        // opIndex and opNext are always written as a non-negative sum modulo 128, so they stay in
        // 0..127. Many builders throw when a step derived from them has a given parity.
        private var opIndex = 0

        private var opNext = 1

        // decodeIndex and decodeNext are stepped the same way as the op counters, but only by the
        // two decoders.
        private var decodeIndex = 0

        private var decodeNext = 1

        // decodeString passes this char through the per-char mapping method, and the result
        // becomes the side length of its square table.
        private var tableKey = '\u59cf'

        // decodeString reads this as a square table of side size, at index row * size + column, so
        // it needs at least size * size entries.
        private var tableChars = charArrayOf()

        // decodeChars maps every char of this array, then takes the slice given by table[0] and
        // table[1].
        private var keyChars = charArrayOf()

        // decodeBytes adds the entries of this array, one per output byte after the first, to a
        // running value.
        private val seedBytes: ByteArray? = byteArrayOf()

        // decodeChars uses only the low three bits: 139 and 7 is 3, and 3 - 3 gives the 0 it
        // passes as both counts.
        private val seedValue = 139

        // Picks one of the static builders from the key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // mask is (not first or second) inverted, which is first and not second. Each caller
            // supplies a fixed pair of constants plus an identity hash, and casts the result to
            // the type of the builder it expects. A triple that reached the other branch would
            // fail that cast with ClassCastException.
            val mask = (first.inv() or second).inv()
            return if (first * 71 + second * -69 + ((second or third).inv() or mask) * -140 +
                            (first or second or third).inv() * 70 +
                            ((first or third).inv() or ((second.inv() or first).inv() or mask)) * 70 != 1
            ) createDecoderMode(args) else createBottom(args)
        }

        // Ignores args and wraps BaseDecoder.isEnabled() in a DecoderMode. For example, with
        // opNext = 1 the step is 108, which is even, so the mode is returned and opIndex becomes
        // 108.
        private fun createDecoderMode(args: Array<Any?>): Any? {
            val height = DecoderMode(BaseDecoder.isEnabled())
            val step = opNext + 107
            opIndex = step % 128
            // An odd step throws NullPointerException before the mode is returned, so this
            // builder's result depends on the shared counter state.
            if (step % 2 != 0) throw NullPointerException()
            return height
        }

        // Expects args[0] to be the router and args[1] the BoundsRef. A different order or type
        // fails the casts with ClassCastException.
        private fun createBottom(args: Array<Any?>): Any? {
            val router = args[0] as SessionRouter
            val bounds = args[1] as BoundsRef
            // The Long from BoundsRef.dispatch goes through the router's scroll.process, and that
            // result is wrapped in BoundsMode.
            val bottom = BoundsMode(
                    router.scroll.process(
                            BoundsRef.dispatch(arrayOf<Any?>(bounds), 257929413, -257929413,
                                    System.identityHashCode(bounds)) as Long
                    )
            )
            // For example, with opIndex = 108 the step is 135, which is odd, so the mode is
            // returned and opNext becomes 7.
            val step = opIndex + 27
            opNext = step % 128
            if (step % 2 == 0) throw NullPointerException()
            return bottom
        }

        // Runs a reflective step and rethrows the cause of any failure when there is one.
        private inline fun <T> unwrapCause(block: () -> T): T =
                try {
                    block()
                } catch (e: Throwable) {
                    // Errors with no cause, such as NoSuchMethodException from getMethod, are
                    // rethrown unchanged.
                    throw e.cause ?: e
                }

        // Decodes a string from the key table, with optional per-char mapping, rotation, reversal and shift.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeChars(reverse: Boolean, table: IntArray, text: String?, out: Array<Any?>) {
            var bytes: ByteArray? = null
            if (text != null) {
                val step = decodeNext + 89
                decodeIndex = step % 128
                // Each byte of text picks the method for the same position, so text must yield at
                // least length bytes.
                bytes = (text as java.lang.String).getBytes("")
            }
            // The decode loop below ends only once cursor.position reaches length. Nothing in this
            // method increments it, so progress rests on the method invoked with the cursor at the
            // end of each pass.
            val cursor = CipherCursor()
            val offset = table[0]
            val length = table[1]
            val shift = table[2]
            val rotation = table[3]
            var source = keyChars
            val mapped = CharArray(source.size)
            // Every char of keyChars is mapped, not just the slice, so the whole array must be
            // accepted by the mapping method.
            for (index in source.indices) {
                val step = decodeNext + 59
                decodeIndex = step % 128
                val c = source[index]
                mapped[index] = unwrapCause {
                    // The Method is looked up once and stored in ReflectionCache.methods under
                    // this key, and later passes reuse it. It is invoked with a null receiver, so
                    // it must be static.
                    var method: Any? = ReflectionCache.methods[436394827]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                Color.green(0) + 51,
                                (15254 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                                424 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b, b1.toInt(), b1.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[436394827] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                }
            }
            source = mapped
            var chars = CharArray(length)
            // Throws IndexOutOfBoundsException unless offset + length is no more than
            // keyChars.size.
            System.arraycopy(source, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.position = 0
                // previous carries the char just decoded into the next call, so each output char
                // depends on the one before it. The positions must therefore be processed in order
                // from 0.
                var previous = '\u0000'
                while (true) {
                    val position = cursor.position
                    if (position >= length) {
                        val step = decodeIndex + 97
                        decodeNext = step % 128
                        chars = decoded
                        break
                    }
                    val current = chars[position]
                    // A byte equal to 1 selects the method cached under 927710185, and any other
                    // value selects the one under 2014389375. Both take the current char and the
                    // previous output char.
                    if (bytes[position].toInt() == 1) {
                        decoded[position] = unwrapCause {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            var method: Any? = ReflectionCache.methods[927710185]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                        34 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                        1194 - View.MeasureSpec.getSize(0)
                                ) as Class<*>
                                // With seedValue 139, b is 3 and b1 is 0, so decodeBytes gets zero
                                // counts here just like at the other call sites.
                                val b = (seedValue and 7).toByte()
                                val b1 = (b - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(b, b1.toInt(), b1.toInt(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                ReflectionCache.methods[927710185] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        }
                    } else {
                        decoded[position] = unwrapCause {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            var method: Any? = ReflectionCache.methods[2014389375]
                            if (method == null) {
                                val first = 69 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                        first,
                                        (32226 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                                        TextUtils.indexOf("", '0') + 935
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(57, b.toInt(), b.toInt(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                ReflectionCache.methods[2014389375] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        }
                    }
                    // previous is read at the current cursor position before the cursor call below
                    // moves it.
                    previous = decoded[cursor.position]
                    unwrapCause {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method: Any? = ReflectionCache.methods[625315228]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                    50 - TextUtils.indexOf("", '0'),
                                    (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                    KeyEvent.normalizeMetaState(0) + 41
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[625315228] = method
                        }
                        (method as Method).invoke(null, *args)
                    }
                }
            }
            // This rotates left by rotation. For example, length 5, rotation 2 and "abcde": split
            // is 3, copy[0..1] goes to chars[3..4] and copy[2..4] to chars[0..2], giving "cdeab".
            // A rotation larger than length makes split negative and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so swapping the two blocks changes the result whenever
            // rotation is non-zero.
            if (reverse) {
                val step = decodeNext + 59
                decodeIndex = step % 128
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    // The index is written to cursor.position and read back before each use, so
                    // the loop runs off the cursor's value.
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        chars = reversed
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
            }
            // Subtracting an Int from a Char wraps modulo 65536. For example, 'd' with shift 3
            // becomes 'a'.
            if (shift > 0) {
                var index = 0
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        break
                    }
                    chars[index] = chars[index] - table[2]
                    index++
                }
            }
            out[0] = String(chars)
        }

        // Decodes a string by pairwise substitution through the character table.
        private fun decodeString(b: Byte, s: String?, i: Int, os: Array<Any?>) {
            // input may be null here, but every later read uses !!, so a null s fails with
            // NullPointerException once any char is read.
            val input = s?.toCharArray()
            val state = PairCipherState()
            var table = tableChars
            val start = decodeIndex + 59
            decodeNext = start % 128
            val mapped = CharArray(table.size)
            // The table is mapped char by char through the same cached method that later maps
            // tableKey, so the cache key is shared by both lookups.
            for (index in table.indices) {
                val c = table[index]
                mapped[index] = unwrapCause {
                    var method: Any? = ReflectionCache.methods[-2089971396]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val first = 37 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                        val second = (View.MeasureSpec.makeMeasureSpec(0, 0) + 58892).toChar()
                        val elapsed = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                                first,
                                second,
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 2036
                        ) as Class<*>
                        val b1: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(51, b1.toInt(), b1.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-2089971396] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                }
            }
            val done = decodeNext + 65
            decodeIndex = done % 128
            table = mapped
            val tableSize: Char = unwrapCause {
                var method: Any? = ReflectionCache.methods[-2089971396]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                            86 - AndroidCharacter.getMirror('0').code,
                            (ImageFormat.getBitsPerPixel(0) + 58893).toChar(),
                            2037 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>
                    val b1: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(51, b1.toInt(), b1.toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[-2089971396] = method
                }
                (method as Method).invoke(null, tableKey.code) as Char
            }
            // size is the table side: index row * size + column must stay below the mapped table's
            // length.
            val size = tableSize.code
            val output = CharArray(i)
            val limit: Int
            // For odd i the last char has no partner, so it is decoded on its own and left out of
            // the pairs.
            if (i % 2 != 0) {
                val step = decodeIndex + 5
                decodeNext = step % 128
                if (step % 2 == 0) {
                    limit = i + 32
                    output[limit] = (input!![limit].code / b).toChar()
                } else {
                    // For example, with i = 5 the limit is 4, so output[4] = input[4] - b and the
                    // pairs (0,1) and (2,3) go through the table.
                    limit = i - 1
                    output[limit] = (input!![limit].code - b).toChar()
                }
            } else {
                limit = i
            }
            if (limit > 1) {
                val step = decodeIndex + 15
                decodeNext = step % 128
                // The start index depends on the parity of step, and the pairs are then read from
                // that index in steps of two.
                state.index = if (step % 2 == 0) 1 else 0
                while (true) {
                    var index = state.index
                    if (index >= limit) {
                        break
                    }
                    val first = input!![index]
                    state.first = first
                    val second = input[index + 1]
                    state.second = second
                    if (first == second) {
                        output[index] = (first.code - b).toChar()
                        // This increments only the local index, so state.index, which drives the
                        // loop, is unchanged. Both chars just drop by b.
                        index++
                        output[index] = (second.code - b).toChar()
                    } else {
                        // After this call the loop reads firstRow, secondRow, firstColumn and
                        // secondColumn from state, and compares the returned Int with
                        // secondColumn.
                        val column: Int = unwrapCause {
                            val args = arrayOf<Any?>(
                                    state, state, size, state, state, size,
                                    state, state, size, state, state, size, state
                            )
                            var method: Any? = ReflectionCache.methods[-2029485309]
                            if (method == null) {
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ReflectionCache.loadClass(
                                        (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 47,
                                        (Process.myPid() shr 22).toChar(),
                                        2728 - Color.red(0)
                                ) as Class<*>
                                val b1: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(49, b1.toInt(), b1.toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java
                                )
                                method = owner.getMethod(name[0] as String, *types)
                                ReflectionCache.methods[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        }
                        val secondColumn = state.secondColumn
                        if (column != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: each column moves one left with wraparound, so with size 5
                            // column 0 becomes 4 and column 3 becomes 2.
                            if (firstRow == secondRow) {
                                val rowStep = decodeIndex + 79
                                decodeNext = rowStep % 128
                                val firstColumn = (state.firstColumn + size - 1) % size
                                state.firstColumn = firstColumn
                                val shiftedColumn = (secondColumn + size - 1) % size
                                state.secondColumn = shiftedColumn
                                val position = state.index
                                output[position] = table[firstRow * size + firstColumn]
                                output[position + 1] = table[secondRow * size + shiftedColumn]
                            } else {
                                // Different rows and columns: the first char takes its row with
                                // the second's column, and the second takes its row with the
                                // first's column.
                                val secondIndex = secondRow * size + state.firstColumn
                                val position = state.index
                                output[position] = table[firstRow * size + secondColumn]
                                output[position + 1] = table[secondIndex]
                            }
                        } else {
                            // Same column: the first char's table index comes from another
                            // reflective method, and the second char is read at its own row and
                            // column.
                            val target: Int = unwrapCause {
                                val args = arrayOf<Any?>(
                                        state, state, size, size, state, state,
                                        size, size, state, size, state
                                )
                                var method: Any? = ReflectionCache.methods[1124461150]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                            53 - Gravity.getAbsoluteGravity(0, 0),
                                            TextUtils.indexOf("", "").toChar(),
                                            TextUtils.indexOf("", "", 0) + 1053
                                    ) as Class<*>
                                    val b1: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes(47, b1.toInt(), b1.toInt(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod(name[0] as String, *types)
                                    ReflectionCache.methods[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            }
                            val secondIndex = state.secondRow * size + state.secondColumn
                            val position = state.index
                            output[position] = table[target]
                            output[position + 1] = table[secondIndex]
                        }
                    }
                    // Each pass consumes two input chars and fills two output slots.
                    state.index += 2
                }
            }
            for (index in 0 until i) {
                // This XOR runs after substitution, over every slot including the unpaired last
                // char. XOR with the same value undoes itself.
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            os[0] = String(output)
        }

        // Builds a short name from the seed bytes.
        private fun decodeBytes(b: Byte, i: Int, i1: Int, out: Array<Any?>) {
            var value = b + 65
            val size = i1 * 3 + 1
            val source = seedBytes
            var cursor = 3 - i * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            if (source == null) {
                // When there is no seed array, the start cursor is folded into the first value
                // instead.
                value += cursor
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps the low eight bits, so the running sum can wrap, and the 0xff mask
                // below maps negative bytes to chars 128..255.
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                cursor++
                value = source!![cursor] + value
            }
        }
    }

    /**
     * Items are processed one after another: each is submitted to executor and awaited before the
     * next starts. The map keeps list order, a repeated item replaces its earlier entry, and an
     * empty list returns an empty map.
     */
    fun mapTargets(
        list: List<ScrollItem>,
        schemes: List<SchemeItem>,
        code: HashCodeHolder,
    ): Map<ScrollItem, SubtitleResult> {
        val map = mutableMapOf<ScrollItem, SubtitleResult>()
        val start = opNext + 107
        opIndex = start % 128
        for (target in list) {
            val step = opIndex + 47
            opNext = step % 128
            val appearance: SubtitleResult
            try {
                appearance =
                        CompletableFuture.supplyAsync(
                                        { resolveTarget(schemes, target, this, code) },
                                        executor
                                )
                                .get(2L, TimeUnit.MINUTES)
            } catch (e: Exception) {
                // Errors from the task arrive as ExecutionException or CompletionException and are
                // unwrapped to their cause. A timeout, an interrupt or a rejected submission is
                // passed on as it is.
                val cause: Throwable? =
                        if (e is ExecutionException || e is CompletionException)
                                e.cause
                        else e
                // The first failing item stops the loop, so results already gathered are dropped.
                throw SystemUiException(target.id(), cause)
            }
            map[target] = appearance
        }
        val end = opIndex + 65
        opNext = end % 128
        return map
    }

    /**
     * Runs on a pool thread. distance is the router whose resolveMode is called, which here is
     * always this.
     */
    private fun resolveTarget(
        list: List<SchemeItem>,
        x: ScrollItem,
        distance: SessionRouter,
        code: HashCodeHolder,
    ): SubtitleResult {
        var step = opNext + 25
        opIndex = step % 128
        step = opNext + 57
        opIndex = step % 128
        // Keeps the first scheme whose id, read through SchemeItem.dispatch, equals the item id.
        // When none matches, head is null and the scheme-bound kinds in resolveMode throw.
        val head = list.firstOrNull {
            val next = opNext + 113
            opIndex = next % 128
            SchemeItem.dispatch(arrayOf<Any?>(it), 1171047451, -1171047451,
                    System.identityHashCode(it)) as String? == x.id()
        }

        return SubtitleResult(
                x.id(),
                distance.resolveMode(code, x, head),
                x.index(),
                (Clock.systemUTC().millis() / 1_000L).toInt()
        )
    }

    /**
     * Before choosing a builder, this passes a decoded prefix joined with the item id to
     * Binding.dispatch. The kinds SCHEME, FRICTION, CREATED, STYLE and BOUNDS need scheme and cast
     * it to their own Ref type, so a matched item of another type fails with ClassCastException.
     */
    private fun resolveMode(
        code: HashCodeHolder,
        x: ScrollItem,
        scheme: SchemeItem?,
    ): ModeResult {
        val step = opIndex + 59
        opNext = step % 128
        val prefixKey = (114 - MotionEvent.axisFromString("")).toByte()
        val prefixLength = TextUtils.indexOf("", "", 0, 0) + 29
        val prefix = arrayOfNulls<Any>(1)
        // The key and length for the prefix are computed from platform calls at run time rather
        // than written as constants.
        decodeString(prefixKey, "", prefixLength, prefix)
        Binding.dispatch(arrayOf<Any?>((prefix[0] as String).intern() + x.id()), -2022608847, 2022608852,
                System.currentTimeMillis().toInt())
        return when (x) {
            ScrollItem.INITIALIZER -> buildDefaultMode()
            ScrollItem.DECODER -> buildDecoderMode()
            ScrollItem.SCOPE -> buildScopeMode()
            ScrollItem.SCHEME ->
                    if (scheme != null) buildFromScheme(scheme as SchemeRef)
                    else {
                        val out = arrayOfNulls<Any>(1)
                        decodeChars(true, intArrayOf(), "", out)
                        // A missing scheme ends resolution with NullPointerException carrying the
                        // decoded message. mapTargets then wraps it with the item id.
                        throw NullPointerException((out[0] as String).intern())
                    }
            ScrollItem.FRICTION ->
                    if (scheme != null) buildFromFriction(code, scheme as FrictionRef)
                    else {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        // The key and length here come from the thread clock and the zoom-controls
                        // timeout, each reduced to its sign and offset.
                        val key = (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toByte()
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val length = (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 105
                        val out = arrayOfNulls<Any>(1)
                        decodeString(key, "", length, out)
                        throw NullPointerException((out[0] as String).intern())
                    }
            ScrollItem.SESSION -> buildTextMode()
            ScrollItem.BUFFER -> {
                // The mode is built first, then the counter step decides whether it is returned or
                // NullPointerException is thrown.
                val enabled = buildInput()
                val next = opIndex + 81
                opNext = next % 128
                if (next % 2 == 0) throw NullPointerException()
                enabled
            }
            ScrollItem.CREATED ->
                    if (scheme != null) buildOnFocus(scheme as CreatedRef)
                    else {
                        // The key comes from the calling thread's priority and the length from the
                        // sign of a zero-length vector, each offset by a constant.
                        val key = (26 - ((Process.getThreadPriority(0) + 20) shr 6)).toByte()
                        val distance = PointF.length(0.0f, 0.0f)
                        val length = (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 102
                        val out = arrayOfNulls<Any>(1)
                        decodeString(key, "", length, out)
                        throw NullPointerException((out[0] as String).intern())
                    }
            ScrollItem.TABLE -> buildDividerMode()
            ScrollItem.STYLE ->
                    if (scheme != null) buildScrollStyle(code, scheme as StyleRef)
                    else {
                        // The key is derived from the thread id shifted right by 22 bits, and the
                        // length from a constant minus a zero channel value.
                        val key = (102 - (Process.myTid() shr 22)).toByte()
                        val length = 103 - Color.red(0)
                        val out = arrayOfNulls<Any>(1)
                        decodeString(key, "", length, out)
                        throw NullPointerException((out[0] as String).intern())
                    }
            ScrollItem.BOUNDS ->
                    if (scheme != null) buildBottom(scheme as BoundsRef)
                    else {
                        val out = arrayOfNulls<Any>(1)
                        // Passes a null text, so this decode skips the per-position step and
                        // applies only the mapping, slice, rotation, reversal and shift.
                        decodeChars(true, intArrayOf(), null, out)
                        throw NullPointerException((out[0] as String).intern())
                    }
        }
    }

    /**
     * Wraps payloadHolder.read() and only steps opIndex, so unlike most builders here it has no
     * parity check that throws.
     */
    private fun buildDefaultMode(): InitializerMode {
        val enabled = InitializerMode(payloadHolder.read())
        val step = opNext + 55
        opIndex = step % 128
        return enabled
    }

    /**
     * Bytes read from the scheme through SchemeRef.dispatch are converted by configHolder.process,
     * and the result is wrapped in SchemeMode.
     */
    private fun buildFromScheme(s: SchemeRef): SchemeMode {
        val mode = SchemeMode(
                configHolder.process(
                        SchemeRef.dispatch(arrayOf<Any?>(s), 1942070427, -1942070427,
                                System.identityHashCode(s)) as ByteArray
                )
        )
        val step = opIndex + 47
        opNext = step % 128
        return mode
    }

    /**
     * Combines code with a String? and a Long read from the scheme, through
     * ConfigLoader2.dispatch, and requires a String back. Any other result type fails the cast.
     */
    private fun buildFromFriction(code: HashCodeHolder, s: FrictionRef): FrictionMode {
        val value = ConfigLoader2.dispatch(
                arrayOf<Any?>(
                        code,
                        FrictionRef.dispatch(arrayOf<Any?>(s), -1348197386, 1348197387,
                                System.identityHashCode(s)) as String?,
                        FrictionRef.dispatch(arrayOf<Any?>(s), 1846637700, -1846637700,
                                System.identityHashCode(s)) as Long
                ),
                -2126592227, 2126592227, System.currentTimeMillis().toInt()
        ) as String
        val portrait = FrictionMode(value)
        val step = opIndex + 95
        opNext = step % 128
        // For example, with opIndex = 60 the step is 155, which is odd, so the mode is returned
        // and opNext becomes 27.
        if (step % 2 == 0) throw NullPointerException()
        return portrait
    }

    /**
     * For example, with opNext = 7 the step is 60, which is even, so the mode is returned and
     * opIndex becomes 60. With opNext = 8 it throws.
     */
    private fun buildTextMode(): ModeResult {
        val mode = SessionMode(keyHolder.read())
        val step = opNext + 53
        opIndex = step % 128
        if (step % 2 != 0) throw NullPointerException()
        return mode
    }

    /**
     * Wraps stringHolder.read(). The caller in resolveMode steps the counters again afterwards and
     * may still throw.
     */
    private fun buildInput(): BufferMode {
        val enabled = BufferMode(stringHolder.read())
        val step = opIndex + 45
        opNext = step % 128
        if (step % 2 == 0) throw NullPointerException()
        return enabled
    }

    /**
     * The scheme's list, read through CreatedRef.dispatch, is passed to decodedHolder.process
     * before wrapping.
     */
    private fun buildOnFocus(s: CreatedRef): CreatedMode {
        val strategy = CreatedMode(
                decodedHolder.process(
                        CreatedRef.dispatch(arrayOf<Any?>(s), -1920205501, 1920205501,
                                System.identityHashCode(s)) as List<*>
                )
        )
        val step = opIndex + 117
        opNext = step % 128
        if (step % 2 == 0) throw NullPointerException()
        return strategy
    }

    /**
     * An odd step throws ArithmeticException instead of the NullPointerException the other
     * builders use.
     */
    private fun buildDividerMode(): ModeResult {
        val sizes = TableMode(tableHolder.read())
        val step = opNext + 105
        opIndex = step % 128
        if (step % 2 != 0) throw ArithmeticException("/ by zero")
        return sizes
    }

    /**
     * code and the scheme go together to ChoiceModeProvider.dispatch, which must return a
     * ByteArray.
     */
    private fun buildScrollStyle(code: HashCodeHolder, s: StyleRef): StyleMode {
        val listener = StyleMode(
                ChoiceModeProvider.dispatch(arrayOf<Any?>(code, s), -687615201, 687615201,
                        System.currentTimeMillis().toInt()) as ByteArray
        )
        val step = opNext + 9
        opIndex = step % 128
        if (step % 2 != 0) throw NullPointerException()
        return listener
    }

    /**
     * The companion dispatch must route this triple to createBottom. The argument order (this, s)
     * matches what createBottom casts.
     */
    private fun buildBottom(s: BoundsRef): BoundsMode =
            dispatch(arrayOf<Any?>(this, s), -1683799309, 1683799310,
                    System.identityHashCode(this)) as BoundsMode

    /**
     * The companion dispatch must route this triple to createDecoderMode, which ignores the array
     * it is given.
     */
    private fun buildDecoderMode(): DecoderMode =
            dispatch(arrayOf<Any?>(this), 1745739578, -1745739578,
                    System.identityHashCode(this)) as DecoderMode

    /**
     * Reads the mode from labelHolder through BaseHolder.dispatch and steps the counters before
     * and after. This builder has no parity check that throws.
     */
    private fun buildScopeMode(): ScopeMode {
        val step = opNext + 55
        opIndex = step % 128
        val holder = labelHolder
        val description = BaseHolder.dispatch(arrayOf<Any?>(holder), 1911739751, -1911739751,
                System.identityHashCode(holder)) as ScopeMode
        val next = opIndex + 45
        opNext = next % 128
        return description
    }
}
