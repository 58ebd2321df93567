/*
 * Runs one card-terminal transaction from start to result. It checks feature support, opens a
 * secure session through a node manager, sends reader bytes to a backend either inside an
 * established session or directly, and turns backend responses, session outcomes, timeouts, stops
 * and errors into results passed to the onResult callback. The event handler built in the
 * constructor routes reader events to begin, sendWithSession, sendDirect, finishLogged and
 * onTimeout. The session handle, token and first session outcome are shared mutable state, reset
 * by openSession and release, and most entry points read state() first so that cancelled or
 * completed transactions stop early. Log and analytics labels are rebuilt at run time by
 * decodeStream and decodeTable, which call reflectively loaded methods kept in a cache keyed by
 * integers.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The onResult callback is kept as onFocusChangeListener and is the one place where results leave
 * this class. The default taskRunner comes from TaskRunners.dispatch and is cast to TaskRunner.
 * The base class gets setup, parameters, session params built from config and environment, the
 * transaction UUID, onStatus and onProcessing, and it supplies state(), callbacks() and stateOf.
 */
internal class TransactionController(
    private val context: Context,
    setup: TransactionSetup,
    environment: EnvironmentInfo,
    manager: NodeManager,
    featureSupport: FeatureSupport,
    parameters: TransactionParameters,
    config: SessionConfig,
    onStatus: Function1<StatusUpdate, Unit>,
    onProcessing: Function1<Boolean, Unit>,
    onResult: Function1<TransactionResult, Unit>,
    streamFactory: StatusStreamFactory,
    settings: TransactionSettings,
    title: String,
    layoutAnimation: UUID,
    backend: BackendClient,
    taskRunner: TaskRunner = TaskRunners.dispatch(
        arrayOf<Any?>(), -228449621, 228449623, System.currentTimeMillis().toInt()
    ) as TaskRunner
) : TransactionControllerBase(setup, parameters, SessionParams.create(config, environment), layoutAnimation, onStatus, onProcessing) {

    // Bound one-argument reference to handleBytes of the receiving controller.
    private class HandleBytesReference(o: Any?) : FunctionReferenceImpl(
        1,
        o,
        TransactionController::class.java,
        (arrayOfNulls<Any>(1).also { decryptString("", Gravity.getAbsoluteGravity(0, 0) + 19, it) }[0] as String).intern(),
        (arrayOfNulls<Any>(1).also { decryptString("", ImageFormat.getBitsPerPixel(0) + 25, it) }[0] as String).intern(),
        0
    ), Function1<Any?, Any?> {

        // Casts the argument to ByteArray, so any other type throws ClassCastException before the
        // controller is reached. It then goes through handleBytes to the bound controller and
        // returns Unit. The counter updates around the call only change counterA and counterB,
        // which always stay in the range 0 to 127 because of the modulo.
        override fun invoke(p1: Any?): Any? {
            val entered = counterA + 37
            counterB = entered % 128
            handleBytes(p1 as ByteArray)
            val unit = Unit
            val left = counterB + 43
            counterA = left % 128
            if ((if (left % 2 != 0) 71 else 87) != 87) {
                80 / 0
                return unit
            }
            return unit
        }

        // The receiver is the object passed as o when the reference was built; the cast fails
        // unless that object is a TransactionController.
        fun handleBytes(bytes: ByteArray) {
            val entered = counterA + 31
            counterB = entered % 128
            (receiver as TransactionController).handleBytes(bytes)
            val left = counterB + 21
            counterA = left % 128
        }

        // This state is shared by every instance. decryptString is called only while the
        // FunctionReferenceImpl constructor arguments are built, to produce the interned name and
        // signature strings.
        companion object {

            /**
             * Holds the byte source that unpackString adds up; only the first byte is used without
             * reading this array.
             */
            private var encodedBytes: ByteArray? = byteArrayOf()
            private val seed: Int = 198
            private var stateA: Int = 0
            private var stateB: Int = 1
            private var counterA: Int = 0
            private var counterB: Int = 1
            /**
             * keyX and keyDivider are each xored with the same 64-bit mask and cut down to a Char
             * before they go into a round. keyY and keyTint go straight to the round method as its
             * fourth argument.
             */
            private var keyY: Char = '\uaf9a'
            private var keyX: Char = '\u9ef6'
            private var keyDivider: Char = '\u2464'
            private var keyTint: Char = '\u6470'

            // Decrypts pairs of chars in 16 rounds; each half-round is computed by a reflectively loaded method.
            private fun decryptString(encoded: String, size: Int, ret: Array<Any?>) {
                // stateA and stateB only move between values in 0 to 127. The parity of stateB +
                // 85 picks the branch at 110: with stateB at its initial 1 the sum is 86, which is
                // even, so the path that reads two consecutive input chars is taken.
                stateA = (stateB + 95) % 128
                val encodedChars = encoded.toCharArray()
                stateA = (stateB + 123) % 128
                // The loop never increments cursor.index itself. It moves forward only through the
                // reflective call at the end of each pair, so that call has to succeed on every
                // pass.
                val cursor = CharCursor()
                // The output has the same length as the input. The final string is cut to size
                // chars at 194.
                val resultChars = CharArray(encodedChars.size)
                cursor.index = 0
                val twoChars = CharArray(2)
                while (cursor.index < encodedChars.size) {
                    var index = cursor.index
                    val branch = stateB + 85
                    stateA = branch % 128
                    // sum is reset for every pair and drops by 40503 in each of the 16 rounds,
                    // with Int wraparound. For example, 58224 becomes 17721 after one round and
                    // -22782 after two.
                    var sum = 58224
                    if (branch % 2 != 0) {
                        twoChars[1] = encodedChars[index]
                        twoChars[1] = encodedChars[index shl 0]
                    } else {
                        twoChars[0] = encodedChars[index]
                        index++
                        twoChars[1] = encodedChars[index]
                    }
                    // Each round first replaces the right half using a value mixed from the left
                    // half, then replaces the left half using a value mixed from the new right
                    // half. The second half-round reads currentChar, so the two steps cannot swap
                    // places.
                    repeat(16) {
                        stateA = (stateB + 59) % 128
                        val rightChar = twoChars[1]
                        val leftChar = twoChars[0]
                        // mixed is (left + sum) xor ((left shl 4) + derived key char), and shifted
                        // is left ushr 5. Both go to the reflective method together with the other
                        // half and keyY.
                        val mixed = (leftChar.code + sum) xor
                                ((leftChar.code shl 4) + (keyX.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                        val shifted = leftChar.code ushr 5
                        val methodCache = ReflectionCache.methodCache
                        val currentChar: Char
                        try {
                            // The method is looked up under key 278554171 in the shared cache and
                            // loaded only once. At 130 and 152 the loadClass arguments come out to
                            // the same values, 43, char 52893 and 339, because every platform call
                            // there returns 0 for zero inputs. Both half-rounds therefore resolve
                            // one class and share one cache entry.
                            var method: Any? = methodCache.get(278554171)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    ExpandableListView.getPackedPositionGroup(0L) + 43,
                                    (52893 - Color.argb(0, 0, 0, 0)).toChar(),
                                    339 - Gravity.getAbsoluteGravity(0, 0)
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod("", intType, intType, intType, intType)
                                methodCache.put(278554171, method)
                            }
                            // The target is static, hence the null receiver, and it takes four
                            // Ints and returns a Char that becomes the new right half.
                            currentChar = (method as Method).invoke(null, rightChar.code, mixed, shifted, keyY.code) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps failures in InvocationTargetException, so the cause
                            // is rethrown and callers see the original exception. When there is no
                            // cause, the throwable itself is rethrown.
                            throw e.cause ?: e
                        }
                        twoChars[1] = currentChar
                        // tempChar keeps the old left half, which the second half-round combines
                        // with keyTint to produce the new left half.
                        val tempChar = twoChars[0]
                        val mixedBack = (currentChar.code + sum) xor
                                ((currentChar.code shl 4) + (keyDivider.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                        val shiftedBack = currentChar.code ushr 5
                        val nextChar: Char
                        try {
                            var method: Any? = methodCache.get(278554171)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", "", 0) + 43,
                                    (52893 - Color.red(0)).toChar(),
                                    View.MeasureSpec.getMode(0) + 339
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod("", intType, intType, intType, intType)
                                methodCache.put(278554171, method)
                            }
                            nextChar = (method as Method).invoke(null, tempChar.code, mixedBack, shiftedBack, keyTint.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        twoChars[0] = nextChar
                        sum -= 40503
                    }
                    // Both decoded chars are written back at the pair's starting index before the
                    // cursor moves on.
                    val position = cursor.index
                    resultChars[position] = twoChars[0]
                    resultChars[position + 1] = twoChars[1]
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method: Any? = methodCache.get(575768547)
                        if (method == null) {
                            // The first loadClass argument is 40 minus the sign of
                            // elapsedRealtime, so it is 39 once the device has been up for more
                            // than 0 ms. The other arguments come out to char 0 and 1740.
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.loadClass(
                                40 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                Drawable.resolveOpacity(0, 0).toChar(),
                                1740 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            ) as Class<*>
                            // first is -1 and second is 0, so unpackString gets x = -1, y = 0 and
                            // z = 0. That gives a name length of 0 * 3 + 1 = 1, and the loop
                            // returns after its first byte without reading encodedBytes.
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            unpackString(first.toInt(), second.toShort(), second.toInt(), methodName)
                            method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(575768547, method)
                        }
                        // Advances the cursor to the next pair
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The size argument from the caller decides how many decoded chars are kept,
                // starting from index 0.
                ret[0] = String(resultChars, 0, size)
            }

            private fun unpackString(
                x: Int,
                y: Short,
                z: Int,
                ret: Array<Any?>
            ) {
                // Builds length bytes as a running sum. The first byte is z * 2 + 110, and each
                // later byte adds encodedBytes at n1, which starts at x + 5 on the first read.
                // When the source is null the starting sum is first shifted by length - 1.
                val length = y * 3 + 1
                var n1 = x + 4
                var sum = z * 2 + 110
                val source = encodedBytes
                val processedBytes = ByteArray(length)
                var counter = -1
                val last = length - 1
                if (source == null) {
                    sum = last + sum
                }
                while (true) {
                    n1++
                    counter++
                    processedBytes[counter] = sum.toByte()
                    if (counter == last) {
                        // Each byte becomes one char with a zero high byte
                        ret[0] = String(processedBytes, Charsets.ISO_8859_1)
                        return
                    }
                    sum += source!![n1]
                }
            }
        }
    }

    companion object {
        /**
         * nameBytes feeds lookupName. cipherAlphabet and cipherKeyChar feed decodeTable's table
         * and width. cipherSeed and cipherChars feed decodeStream.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 71
        private val cipherKeyChar = '\u59cf'
        private val cipherAlphabet: CharArray? = charArrayOf()
        private val cipherSeed = -234265773004029213L
        private val cipherChars = charArrayOf()

        // Rethrows the cause of a failed reflective call.
        private inline fun <T> reflective(block: () -> T): T =
            try {
                // Any throwable that has a cause is unwrapped, not only reflective wrappers. A
                // throwable without a cause is rethrown as it is.
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        // Decodes an obfuscated string from the character stream.
        private fun decodeStream(offset: Int, key: Char, length: Int): String {
            // Works in two passes over length positions starting at cipherChars[offset]. The first
            // pass widens each char to a Long through method 1073987954, then mixes it with the
            // position, cipherSeed and key through method 1625422853. The second pass cuts each
            // Long down to a Char. Both passes move the CipherCursor only through method -9173745.
            val cursor = CipherCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                // offset picks where a string starts inside the shared cipherChars array, and
                // length is how many chars it uses from there.
                val source = cipherChars[offset + index]
                val cache = CipherRuntime.methodCache
                val expanded = reflective {
                    var method = cache.get(1073987954)
                    if (method == null) {
                        val owner = CipherRuntime.loadClass(
                            34 - ExpandableListView.getPackedPositionChild(0L),
                            (54922 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                            2693 - View.MeasureSpec.getSize(0)
                        ) as Class<*>
                        // lookupName is called with lengthSeed 0, which gives a one-character name
                        // built from base alone. Here base is 1, at 275 it is 0 and at 289 it is
                        // 2, so the three methods get different names.
                        method = owner.getMethod(lookupName(-1, 0, 1), Int::class.javaPrimitiveType)
                        cache.put(1073987954, method)
                    }
                    (method as Method).invoke(null, source.code) as Long
                }
                val mixed = reflective {
                    var method = cache.get(1625422853)
                    if (method == null) {
                        val owner = CipherRuntime.loadClass(
                            47 - Color.green(0),
                            (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 60671).toChar(),
                            2431 - PointF.length(0f, 0f).compareTo(0f)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(lookupName(-1, 0, 0), longType, longType, longType, Int::class.javaPrimitiveType)
                        cache.put(1625422853, method)
                    }
                    (method as Method).invoke(null, expanded, cursor.index.toLong(), cipherSeed, key.code) as Long
                }
                values[index] = mixed
                reflective {
                    var method = cache.get(-9173745)
                    if (method == null) {
                        val owner = CipherRuntime.loadClass(
                            -16777178 - Color.rgb(0, 0, 0),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 895
                        ) as Class<*>
                        method = owner.getMethod(lookupName(-1, 0, 2), Any::class.java, Any::class.java)
                        cache.put(-9173745, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            val chars = CharArray(length)
            cursor.index = 0
            // This pass reuses the cursor method cached under -9173745. Whichever of the loaders
            // at 284 or 304 runs first fills that cache entry.
            while (cursor.index < length) {
                val index = cursor.index
                // toInt().toChar() keeps only the low 16 bits of each mixed Long.
                chars[index] = values[index].toInt().toChar()
                reflective {
                    val cache = CipherRuntime.methodCache
                    var method = cache.get(-9173745)
                    if (method == null) {
                        val owner = CipherRuntime.loadClass(
                            Process.getGidForName("") + 39,
                            (1 - AudioTrack.getMaxVolume().compareTo(0f)).toChar(),
                            View.getDefaultSize(0, 0) + 896
                        ) as Class<*>
                        method = owner.getMethod(lookupName(-1, 0, 2), Any::class.java, Any::class.java)
                        cache.put(-9173745, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            return String(chars)
        }

        // Decodes an obfuscated string with the pair cipher table.
        private fun decodeTable(source: String?, shift: Byte, length: Int): String {
            // If cipherAlphabet is present, each of its chars is first mapped through method
            // -2089971396. The table width is cipherKeyChar passed through that same method. The
            // input is then decoded two chars at a time with the table, and every output char is
            // finally xored with 0x359a.
            val input = source?.toCharArray()
            val state = CipherState()
            var alphabet = cipherAlphabet
            if (alphabet != null) {
                val size = alphabet.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = alphabet[i]
                    mapped[i] = reflective {
                        val cache = CipherRuntime.methodCache
                        var method = cache.get(-2089971396)
                        if (method == null) {
                            val owner = CipherRuntime.loadClass(
                                SystemClock.uptimeMillis().compareTo(0L) + 37,
                                (58892 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                SystemClock.elapsedRealtime().compareTo(0L) + 2036
                            ) as Class<*>
                            method = owner.getMethod(lookupName(-1, 0, 0x11), Int::class.javaPrimitiveType)
                            cache.put(-2089971396, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    }
                }
                alphabet = mapped
            }
            val width = reflective {
                val cache = CipherRuntime.methodCache
                var method = cache.get(-2089971396)
                if (method == null) {
                    val owner = CipherRuntime.loadClass(
                        View.resolveSizeAndState(0, 0, 0) + 38,
                        (58892 - Color.argb(0, 0, 0, 0)).toChar(),
                        2037 - Color.alpha(0)
                    ) as Class<*>
                    method = owner.getMethod(lookupName(-1, 0, 0x11), Int::class.javaPrimitiveType)
                    cache.put(-2089971396, method)
                }
                (method as Method).invoke(null, cipherKeyChar.code) as Char
            }.code
            // For an odd length the last char skips the pair logic and only has shift subtracted.
            // For example, length 29 gives end 28, out[28] = input[28] - shift, and the pairs
            // start at 0, 2 and so on up to 26.
            val out = CharArray(length)
            val end: Int
            if (length % 2 != 0) {
                end = length - 1
                out[end] = (input!![end].code - shift).toChar()
            } else {
                end = length
            }
            // When end is 0 the pair loop is skipped and only the final xor runs.
            if (end > 1) {
                state.position = 0
                while (state.position < end) {
                    val position = state.position
                    state.current = input!![position]
                    state.next = input[position + 1]
                    // A pair of identical chars bypasses the table, and shift is subtracted from
                    // each char.
                    if (state.current == state.next) {
                        out[position] = (state.current.code - shift).toChar()
                        out[position + 1] = (state.next.code - shift).toChar()
                    } else {
                        val cache = CipherRuntime.methodCache
                        // This call receives state and width many times and returns an Int
                        // compared with state.firstColumn. The row and column fields read at 400
                        // to 439 are only read after it returns.
                        val rowIndex = reflective {
                            var method = cache.get(-2029485309)
                            if (method == null) {
                                val owner = CipherRuntime.loadClass(
                                    48 - (Process.myPid() shr 22),
                                    (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                    2728 - View.resolveSizeAndState(0, 0, 0)
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = owner.getMethod(lookupName(-1, 0, 0xf), *types)
                                cache.put(-2029485309, method)
                            }
                            (method as Method).invoke(
                                null, state, state, width, state, state, width, state, state, width, state,
                                state, width, state
                            ) as Int
                        }
                        val firstColumn = state.firstColumn
                        // When the returned value equals firstColumn, method 1124461150 gives the
                        // table index of the first output char. The second output char is taken at
                        // secondRow * width + firstColumn.
                        if (rowIndex == firstColumn) {
                            val tableIndex = reflective {
                                var method = cache.get(1124461150)
                                if (method == null) {
                                    val owner = CipherRuntime.loadClass(
                                        54 - SystemClock.elapsedRealtime().compareTo(0L),
                                        PointF.length(0f, 0f).compareTo(0f).toChar(),
                                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 1053
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod(lookupName(-1, 0, 0xd), *types)
                                    cache.put(1124461150, method)
                                }
                                (method as Method).invoke(
                                    null, state, state, width, width, state, state, width, width, state, width, state
                                ) as Int
                            }
                            val secondIndex = state.secondRow * width + state.firstColumn
                            val target = state.position
                            out[target] = alphabet!![tableIndex]
                            out[target + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When the rows differ, each output char is read from its own row and
                            // column in the mapped alphabet.
                            if (firstRow != secondRow) {
                                val secondIndex = secondRow * width + state.secondColumn
                                val target = state.position
                                out[target] = alphabet!![firstRow * width + firstColumn]
                                out[target + 1] = alphabet[secondIndex]
                            } else {
                                // When both chars share a row, each column moves one place to the
                                // left with wraparound. Adding width - 1 keeps the value
                                // non-negative: with width 5, column 0 becomes (0 + 4) % 5 = 4.
                                // The first output uses the updated secondColumn and the second
                                // output uses the updated firstColumn.
                                state.secondColumn = (state.secondColumn + width - 1) % width
                                state.firstColumn = (firstColumn + width - 1) % width
                                val target = state.position
                                out[target] = alphabet!![firstRow * width + state.secondColumn]
                                out[target + 1] = alphabet[secondRow * width + state.firstColumn]
                            }
                        }
                    }
                    state.position += 2
                }
            }
            // The xor is applied to every output position, including identical pairs and the odd
            // trailing char.
            for (i in 0 until length) {
                out[i] = (out[i].code xor 0x359a).toChar()
            }
            return String(out)
        }

        // Rebuilds a reflective method name from its seed bytes.
        private fun lookupName(start: Int, lengthSeed: Int, base: Int): String {
            // The name length is 1 - 2 * lengthSeed, which is 1 for lengthSeed 0. The first byte
            // is base + 99, and each following byte subtracts nameBytes at a position that starts
            // at start + 5. Bytes become chars as unsigned values from 0 to 255.
            var position = start + 4
            val data = nameBytes
            val length = 1 - lengthSeed * 2
            var value = base + 99
            val out = ByteArray(length)
            var count: Int
            if (data == null) {
                count = 0
                value = -length + value
            } else {
                count = 0
            }
            while (true) {
                val next = count + 1
                position++
                out[count] = value.toByte()
                // For a one-char name this returns right after the first byte, so nameBytes is
                // never indexed.
                if (next == length) {
                    return String(CharArray(length) { (out[it].toInt() and 0xFF).toChar() })
                }
                val b = data!![position]
                count = next
                value = -b + value
            }
        }

        /**
         * Parses the bytes into TlvItem entries and turns each one into a string with
         * TlvItem.dispatch and ByteUtils.dispatch. It returns the first string that starts with a
         * decoded prefix, or an empty string when nothing matches or any Exception is thrown.
         */
        private fun findTaggedValue(bytes: ByteArray): String {
            var value = ""
            try {
                val items = TlvItem.parse(bytes)
                // Locale.ROOT keeps the uppercasing the same on every device locale, so the prefix
                // comparison does not change with the user's language.
                val hexValues = items.map { item ->
                    (ByteUtils.dispatch(
                        arrayOf<Any?>(
                            TlvItem.dispatch(arrayOf<Any?>(item), -50406462, 50406462, System.identityHashCode(item)) as ByteArray
                        ), 297113032, -297113031, System.currentTimeMillis().toInt()
                    ) as String).uppercase(Locale.ROOT)
                }
                // decodeStream runs inside the predicate, so the prefix is rebuilt for every item
                // checked until one matches.
                val match = hexValues.firstOrNull {
                    it.startsWith(
                        decodeStream(
                            68 - Color.green(0),
                            (Drawable.resolveOpacity(0, 0) + 61177).toChar(),
                            4 - View.MeasureSpec.getSize(0)
                        ).intern()
                    )
                }
                if (match != null) {
                    value = match
                }
            } catch (e: Exception) {
                // Unparseable data yields an empty tag.
            }
            return value
        }

        private fun isServiceUnavailable(e: Throwable): Boolean {
            // A null code from ErrorCodes.dispatch counts as not unavailable. Only code 16 returns
            // true.
            val code = ErrorCodes.dispatch(arrayOf<Any?>(e), -1263531542, 1263531543, System.currentTimeMillis().toInt()) as Int?
            if (code == null) {
                return false
            }
            return code == 16
        }

        private fun isNetworkError(e: Throwable): Boolean {
            // Codes 7 to 10 count as network errors. A null code is not in the list, so it returns
            // false.
            return listOf<Int?>(7, 8, 9, 10).contains(
                ErrorCodes.dispatch(arrayOf<Any?>(e), -1263531542, 1263531543, System.currentTimeMillis().toInt()) as Int?
            )
        }
    }
    /**
     * nodeManager starts and stops the session flow. Its dispatch calls supply the snapshot read
     * in begin and the extra step run in release.
     */
    private val nodeManager: NodeManager = manager

    private val flagged: FeatureSupport = featureSupport

    private val sessionConfig: SessionConfig = config

    /**
     * Every result path in this class, including cancellation, threat aborts and session outcomes,
     * ends by invoking this onResult callback.
     */
    private val onFocusChangeListener: Function1<TransactionResult, Unit> = onResult

    private val onLongClickListener: TransactionSettings = settings

    /**
     * The title is passed to SecurityMonitor.evaluate and nodeManager.start.
     */
    private val navBarTitle : String = title

    /**
     * The transaction UUID identifies this transaction in every analytics event and in both
     * status-stream factories.
     */
    private val layoutAnimationId : UUID = layoutAnimation

    /**
     * The backend client handles direct sends, in-session sends and cancel on release.
     */
    private val dragSource: BackendClient = backend

    private val navigationClick: TaskRunner = taskRunner

    /**
     * The factory gets a lambda that reads layoutAnimationId when called. That field is assigned
     * at 534, before this initializer runs.
     */
    private val pagesSource = StatusStreamFactory.dispatch(
        arrayOf<Any?>(streamFactory, { layoutAnimationId }), 495941484, -495941484, System.identityHashCode(streamFactory)
    ) as StatusStream<TransactionStatus>

    /**
     * This stream exists only when monitoring is enabled. When it is null, every
     * extendedStatusStream()?.emit call does nothing.
     */
    private val optionalPages: StatusStream<ReaderStatus>? = if (BuildFlags.monitoringEnabled) {
        StatusStreamFactory.dispatch(
            arrayOf<Any?>(streamFactory, { layoutAnimationId }), 1540449050, -1540449049, System.identityHashCode(streamFactory)
        ) as StatusStream<ReaderStatus>
    } else {
        null
    }

    /**
     * Holds the id and bytes from the latest backend response. handleBackendResponse writes it and
     * release clears it, and the same instance is handed to the event handler.
     */
    private val fontPadding = ResponseStore()

    /**
     * The lambdas are bound in this order: start, session send, direct send, finish with reason,
     * timeout. A change in the handler's parameter order would route events to the wrong method.
     */
    private val alwaysDrawn = DefaultEventHandler(
        { begin() },
        onStatus,
        layoutAnimation,
        { bytes: ByteArray -> sendWithSession(bytes) },
        { bytes: ByteArray -> sendDirect(bytes) },
        { reason: FailureReason -> finishLogged(reason) },
        { onTimeout() },
        fontPadding
    )

    /**
     * ordinalState holds the token taken from SessionEstablished, logger holds the open session
     * handle, and pageModel holds the first outcome reported for the current session.
     * sendWithSession needs both token and handle to be set before it can send.
     */
    private var ordinalState : SessionToken? = null

    private var logger : SessionHandle? = null

    private var pageModel: SessionOutcome? = null

    /**
     * Returns the same handler instance on every call, so events always reach the wiring made at
     * construction.
     */
    override fun eventHandler(): EventHandler {
        return handler()
    }

    private fun handler(): DefaultEventHandler {
        return alwaysDrawn
    }

    /**
     * Does nothing once state is COMPLETED. Otherwise it logs, reports event 130009 and tracks
     * analytics by result type, and it always ends by passing the result to onResult. An approved
     * result whose dispatch returns a non-null UUID also schedules a runner task whose result
     * callback forwards to onResult.
     */
    private fun deliverResult(result: TransactionResult) {
        if (state().get() != TransactionState.COMPLETED) {
            SdkLog.dispatch(
                arrayOf<Any?>(
                    LogLevel.INFO,
                    decodeTable(
                        "",
                        (TypedValue.complexToFraction(0, 0f, 0f).compareTo(0f) + 20).toByte(),
                        29 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ).intern() + result
                ), 1728359828, -1728359826, System.currentTimeMillis().toInt()
            )
            val detail = ResultEvents.dispatch(arrayOf<Any?>(result), 1962928427, -1962928427, System.currentTimeMillis().toInt()) as EventDetail
            EventReporter.dispatch(arrayOf<Any?>(130009, detail, null, 4), 11396988, -11396987, 130009)
            val approved = result is ApprovedResult
            if (approved) {
                // The analytics label depends on whether the approved payload is an OnlinePayload,
                // and each choice is decoded from a different range of cipherChars.
                val label = if ((result as ApprovedResult).payload() is OnlinePayload) {
                    decodeStream(
                        72 - (ViewConfiguration.getEdgeSlop() shr 16),
                        Color.argb(0, 0, 0, 0).toChar(),
                        8 - (ViewConfiguration.getTapTimeout() shr 16)
                    )
                } else {
                    decodeStream(
                        80 - PointF.length(0f, 0f).compareTo(0f),
                        (ViewConfiguration.getScrollFriction().compareTo(0f) - 1).toChar(),
                        TextUtils.indexOf("", "") + 14
                    )
                }
                Analytics.track(
                    ApprovalEvent(
                        layoutAnimationId,
                        label.intern(),
                        ResultEvents.dispatch(arrayOf<Any?>(result), 1962928427, -1962928427, System.currentTimeMillis().toInt()) as EventDetail
                    )
                )
            } else if (result is AbortedResult) {
                Analytics.track(
                    AbortEvent(
                        layoutAnimationId,
                        (AbortedResult.dispatch(arrayOf<Any?>(result), -1834008696, 1834008697, System.identityHashCode(result)) as AbortReason).ordinal.toString(),
                        ResultEvents.dispatch(arrayOf<Any?>(result), 1962928427, -1962928427, System.currentTimeMillis().toInt()) as EventDetail
                    )
                )
            } else if (result is FailedResult) {
                Analytics.track(
                    FailureEvent(
                        layoutAnimationId,
                        code = 10053,
                        detail = ResultEvents.dispatch(arrayOf<Any?>(result), 1962928427, -1962928427, System.currentTimeMillis().toInt()) as EventDetail
                    )
                )
            }
            if (approved) {
                val approvedResult = result as ApprovedResult
                if (ApprovedResult.dispatch(arrayOf<Any?>(approvedResult), 1162566506, -1162566503, System.identityHashCode(approvedResult)) as UUID? != null) {
                    navigationClick.execute({ }, { update: TransactionResult -> onFocusChangeListener.invoke(update) })
                }
            }
            onFocusChangeListener.invoke(result)
        }
    }

    /**
     * FAILED is emitted on both streams only while the state is ACTIVE, but onResult always gets a
     * FailedResult with empty bytes. A null error stays null; a non-null one is mapped through
     * ErrorMapper.
     */
    private fun finish(reason: FailureReason, error: Throwable?) {
        if (state().get() == TransactionState.ACTIVE) {
            statusStream().emit(TransactionStatus.FAILED)
            extendedStatusStream()?.emit(ReaderStatus.FAILED)
        }
        onFocusChangeListener.invoke(FailedResult(ByteArray(0), reason, error?.let { ErrorMapper.toError(it) }))
    }

    /**
     * Logs the reason name and reports event 130011, then finishes with no error attached.
     */
    private fun finishLogged(reason: FailureReason) {
        SdkLog.dispatch(
            arrayOf<Any?>(
                LogLevel.INFO,
                decodeTable("", (104 - Color.red(0)).toByte(), 30 - TextUtils.getTrimmedLength("")).intern() + reason.name
            ), 1728359828, -1728359826, System.currentTimeMillis().toInt()
        )
        val detail = EventDetails.forReason(reason)
        EventReporter.dispatch(arrayOf<Any?>(130011, detail, null, 4), 11396988, -11396987, 130011)
        finishWithoutError(reason)
    }

    /**
     * A cancelled state yields an aborted result and a completed state yields nothing. PROCESSING
     * is emitted before the threat check, so a threat abort follows a PROCESSING status. The
     * backend reply goes to handleBackendResponse and a failure goes to abort.
     */
    private fun sendDirect(bytes: ByteArray) {
        if (state().get() == TransactionState.CANCELLED) {
            onFocusChangeListener.invoke(AbortedResult(AbortReason.CANCELLED))
            return
        }
        if (state().get() == TransactionState.COMPLETED) {
            return
        }
        SdkLog.dispatch(
            arrayOf<Any?>(
                LogLevel.DEBUG,
                decodeTable(
                    "",
                    (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 19).toByte(),
                    Color.argb(0, 0, 0, 0) + 30
                ).intern()
            ), 1728359828, -1728359826, System.currentTimeMillis().toInt()
        )
        statusStream().emit(TransactionStatus.PROCESSING)
        extendedStatusStream()?.emit(ReaderStatus.PROCESSING)
        val status = SecurityMonitor.currentStatus()
        if (status is SecurityStatus.Threat) {
            onFocusChangeListener.invoke(AbortedResult(ThreatMapper.toAbortReason(status)))
            return
        }
        dragSource.send(
            BackendRequest(
                bytes,
                sessionConfig.deviceInfo(),
                sessionConfig.terminalId(),
                sessionConfig.keyData(),
                SessionConfig.dispatch(arrayOf<Any?>(sessionConfig), -804940337, 804940337, System.identityHashCode(sessionConfig)) as UUID
            ),
            { response: BackendResponse -> handleBackendResponse(response) },
            { reason: FailureReason, error: Throwable? -> abort(reason, error) }
        )
    }

    /**
     * Acts only while the state is ACTIVE, so a failure that arrives after the transaction has
     * ended is dropped. The FailedResult goes to the handler's onFailure, not straight to
     * onResult, and then callbacks().onFailure() runs.
     */
    private fun abort(reason: FailureReason, error: Throwable?) {
        if (state().get() == TransactionState.ACTIVE) {
            SdkLog.dispatch(
                arrayOf<Any?>(
                    decodeStream(
                        39 - (ViewConfiguration.getTouchSlop() shr 8),
                        (12857 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                        28 - ExpandableListView.getPackedPositionChild(0L)
                    ).intern() + reason.name
                ), 1429526349, -1429526349, System.currentTimeMillis().toInt()
            )
            val detail = EventDetails.forReason(reason)
            EventReporter.dispatch(arrayOf<Any?>(130008, detail, error), -2137932560, 2137932560, 130008)
            handler().onFailure(FailedResult(ByteArray(0), reason, error?.let { ErrorMapper.toError(it) }))
            callbacks().onFailure()
        }
    }

    private fun finishWithoutError(reason: FailureReason) {
        this.finish(reason, null)
    }

    /**
     * When the feature is unsupported, this finishes with NOT_SUPPORTED before returning false.
     * Otherwise it only logs and returns true.
     */
    override fun checkPreconditions(): Boolean {
        if(!flagged.isSupported()){
            SdkLog.dispatch(
                arrayOf<Any?>(
                    LogLevel.INFO,
                    decodeTable("", ((Process.myTid() shr 22) + 119).toByte(), TextUtils.indexOf("", '0', 0, 0) + 31).intern()
                ), 1279142386, -1279142377, System.currentTimeMillis().toInt()
            )
            EventReporter.dispatch(arrayOf<Any?>(130020, null, null, 6), 11396988, -11396987, 130020)
            finishWithoutError(FailureReason.NOT_SUPPORTED)
            return false
        }
        SdkLog.dispatch(
            arrayOf<Any?>(
                LogLevel.INFO,
                decodeTable(
                    "",
                    (AudioTrack.getMaxVolume().compareTo(0f) + 64).toByte(),
                    27 - ExpandableListView.getPackedPositionGroup(0L)
                ).intern()
            ), 1445757122, -1445757115, System.currentTimeMillis().toInt()
        )
        return true
    }

    /**
     * A timeout is reported as event 131016 and ends the transaction as TIMED_OUT with no error
     * attached.
     */
    private fun onTimeout() {
        val reason = FailureReason.TIMED_OUT
        SdkLog.dispatch(
            arrayOf<Any?>(
                LogLevel.INFO,
                decodeStream(
                    TextUtils.lastIndexOf("", '0') + 95,
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                    SystemClock.uptimeMillis().compareTo(0L) + 25
                ).intern() + reason.name
            ), 1728359828, -1728359826, System.currentTimeMillis().toInt()
        )
        val detail = EventDetails.forReason(reason)
        EventReporter.dispatch(arrayOf<Any?>(131016, detail, null, 4), 11396988, -11396987, 131016)
        finishWithoutError(reason)
    }

    /**
     * Without a snapshot from NodeManager.dispatch, this goes straight to openSession. With one,
     * openSession runs as the runner's task, and each result it produces is chained onto the
     * future with thenRun. The future is completed only after execute returns, so results
     * delivered during execute wait until 785, and later ones run at once on the caller's thread.
     */
    private fun begin() {
        if (state().get() == TransactionState.CANCELLED) {
            onFocusChangeListener.invoke(AbortedResult(AbortReason.CANCELLED))
            return
        }
        if (state().get() == TransactionState.COMPLETED) {
            return
        }
        val snapshot = NodeManager.dispatch(
            arrayOf<Any?>(nodeManager), 667938430, -667938429, System.identityHashCode(nodeManager)
        ) as SessionSnapshot?
        if (snapshot == null) {
            openSession()
            return
        }
        val future = CompletableFuture<SessionData>()
        EventReporter.dispatch(arrayOf<Any?>(131000, null, null, 6), 11396988, -11396987, 131000)
        navigationClick.execute(
            { openSession() },
            { result: TransactionResult -> future.thenRun { deliverResult(result) } }
        )
        future.complete(snapshot.sessionData())
    }

    /**
     * Cancelled and completed states stop here. The security evaluation runs only when monitoring
     * is enabled, and a Threat becomes SessionFailed(null). A SessionUnavailableException from
     * SessionProvider.current becomes SessionFailed with that exception.
     */
    private fun openSession() {
        if (state().get() == TransactionState.CANCELLED) {
            this.deliverResultOnCancel()
            return
        }
        if (state().get() == TransactionState.COMPLETED) {
            return
        }
        if (!BuildFlags.monitoringEnabled
            || SecurityMonitor.evaluate(navBarTitle, 0, true) !is SecurityStatus.Threat) {
            val session: SecureSession
            try {
                session = SessionProvider.current()
            } catch (e: SessionUnavailableException) {
                onSessionOutcome(SessionFailed(e))
                return
            }
            val handle = session.openHandle()
            // pageModel and ordinalState are cleared before the node manager starts, because
            // onSessionOutcome ignores new outcomes while pageModel is set.
            logger = handle
            pageModel = null
            ordinalState = null
            // Outside ACTIVE the handle is still stored, and it is closed later by release.
            if (state().get() == TransactionState.ACTIVE) {
                nodeManager.start(
                    context,
                    { outcome: SessionOutcome -> onSessionOutcome(outcome) },
                    statusStream(),
                    navBarTitle,
                    layoutAnimationId,
                    handle
                )
            }
            return
        }
        onSessionOutcome(SessionFailed(null))
    }

    private fun deliverResultOnCancel() {
        onFocusChangeListener.invoke(AbortedResult(AbortReason.CANCELLED))
    }

    /**
     * The checks run in a fixed order: state, threat, blocked outcome, then token and handle. A
     * successful in-session send or a threat abort returns early. Every other path ends in an
     * exception, caught at 906 and passed to abort with PROCESSING_ERROR.
     */
    private fun sendWithSession(bytes: ByteArray) {
        if (state().get() == TransactionState.CANCELLED) {
            onFocusChangeListener.invoke(AbortedResult(AbortReason.CANCELLED))
            return
        }
        if (state().get() == TransactionState.COMPLETED) {
            return
        }
        SdkLog.dispatch(
            arrayOf<Any?>(
                LogLevel.DEBUG,
                decodeStream(
                    KeyEvent.getMaxKeyCode() shr 16,
                    (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar(),
                    39 - TextUtils.indexOf("", "", 0)
                ).intern()
            ), 1728359828, -1728359826, System.currentTimeMillis().toInt()
        )
        statusStream().emit(TransactionStatus.PROCESSING)
        extendedStatusStream()?.emit(ReaderStatus.PROCESSING)
        try {
            val status = SecurityMonitor.currentStatus()
            if (status is SecurityStatus.Threat) {
                onFocusChangeListener.invoke(AbortedResult(ThreatMapper.toAbortReason(status)))
                return
            }
            val token = ordinalState
            val handle = logger
            val outcome = pageModel
            // A blocked session is reported as event 131015 and turned into TerminalException
            // 10048's sibling code 10073, which ends in abort.
            if (outcome is SessionBlocked) {
                EventReporter.dispatch(arrayOf<Any?>(131015, null, null, 6), 11396988, -11396987, 131015)
                val exception = TerminalException(10073, null, null)
                SdkLog.dispatch(arrayOf<Any?>(exception), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                throw exception
            }
            if (token != null && handle != null) {
                dragSource.sendInSession(
                    token,
                    handle,
                    BackendRequest(
                        bytes,
                        sessionConfig.deviceInfo(),
                        sessionConfig.terminalId(),
                        sessionConfig.keyData(),
                        SessionConfig.dispatch(arrayOf<Any?>(sessionConfig), -804940337, 804940337, System.identityHashCode(sessionConfig)) as UUID
                    ),
                    { response: BackendResponse -> handleBackendResponse(response) },
                    { reason: FailureReason, error: Throwable? -> abort(reason, error) }
                )
                return
            }
            // After a status report or a failed outcome has been delivered, control still reaches
            // the 10048 exception at 903. abort only acts while the state is ACTIVE.
            if (outcome is SessionStatusReport) {
                val code = SessionStatusReport.dispatch(
                    arrayOf<Any?>(outcome), 2036241833, -2036241833, System.identityHashCode(outcome)
                ) as SessionStatus
                when (code) {
                    SessionStatus.ABORTED -> onFocusChangeListener.invoke(AbortedResult(AbortReason.SESSION_ABORTED))
                    SessionStatus.REJECTED -> onFocusChangeListener.invoke(FailedResult(ByteArray(0), FailureReason.SESSION_REJECTED, null))
                    SessionStatus.EXPIRED -> onFocusChangeListener.invoke(FailedResult(ByteArray(0), FailureReason.SESSION_EXPIRED, null))
                    SessionStatus.PENDING -> {}
                }
            } else if (outcome is SessionFailed) {
                if (SessionFailed.dispatch(arrayOf<Any?>(outcome), -167360556, 167360556, System.identityHashCode(outcome)) as Throwable? != null) {
                    onFocusChangeListener.invoke(
                        FailedResult(
                            ByteArray(0),
                            FailureReason.PROCESSING_ERROR,
                            ErrorMapper.toError(
                                SessionFailed.dispatch(arrayOf<Any?>(outcome), -167360556, 167360556, System.identityHashCode(outcome)) as Throwable
                            )
                        )
                    )
                }
            }
            // simpleName is null when no session outcome has arrived yet, and the exception
            // records this.
            val simpleName = if (outcome != null) outcome::class.simpleName else null
            val exception = TerminalException(10048, simpleName, null)
            SdkLog.dispatch(arrayOf<Any?>(exception), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw exception
        } catch (e: Exception) {
            abort(FailureReason.PROCESSING_ERROR, e)
        }
    }

    /**
     * A response is handled only while the state is ACTIVE and no threat is reported. Work on the
     * payload happens under a lock on the base-class state object, so responses for this
     * controller are handled one at a time.
     */
    private fun handleBackendResponse(response: BackendResponse): Unit {
        if (state().get() != TransactionState.ACTIVE) {
            return;
        }
        val status = SecurityMonitor.currentStatus()
        if (status is SecurityStatus.Threat) {
            onFocusChangeListener.invoke(AbortedResult(ThreatMapper.toAbortReason(status)))
            return
        }
        // State is read again through stateOf(this) after the threat check, so a response is
        // dropped if the transaction left ACTIVE in the meantime.
        if (TransactionControllerBase.stateOf(this).get() != TransactionState.ACTIVE) {
            return
        }
        synchronized(TransactionControllerBase.stateOf(this)) {
            val payload = BackendResponse.dispatch(
                arrayOf<Any?>(response), -1757963938, 1757963940, System.identityHashCode(response)
            ) as ByteArray
            SdkLog.dispatch(
                arrayOf<Any?>(
                    LogLevel.INFO,
                    decodeTable(
                        "",
                        (TypedValue.complexToFraction(0, 0f, 0f).compareTo(0f) + 77).toByte(),
                        View.resolveSize(0, 0) + 47
                    ).intern() + payload.size
                ), 1728359828, -1728359826, System.currentTimeMillis().toInt()
            )
            // The event detail carries the first matching tagged value in the payload, or an empty
            // string when nothing matches.
            val detail = EventDetails.forTag(findTaggedValue(payload))
            EventReporter.dispatch(arrayOf<Any?>(130007, detail, null, 4), 11396988, -11396987, 130007)
            try {
                // The response id and bytes are stored in fontPadding before callbacks().onData
                // runs. Any Exception from storing or from onData is logged and becomes an abort
                // with PROCESSING_ERROR.
                ResponseStore.dispatch(
                    arrayOf<Any?>(
                        fontPadding,
                        BackendResponse.dispatch(arrayOf<Any?>(response), 2112904450, -2112904449, System.identityHashCode(response)) as UUID?
                    ), -972143322, 972143324, System.identityHashCode(fontPadding)
                )
                ResponseStore.dispatch(
                    arrayOf<Any?>(
                        fontPadding,
                        BackendResponse.dispatch(arrayOf<Any?>(response), 837421259, -837421259, System.identityHashCode(response)) as ByteArray?
                    ), -535425540, 535425541, System.identityHashCode(fontPadding)
                )
                callbacks().onData(payload)
            } catch (e: Exception) {
                SdkLog.dispatch(
                    arrayOf<Any?>(
                        decodeTable(
                            "",
                            (110 - KeyEvent.keyCodeFromString("")).toByte(),
                            68 - AndroidCharacter.getMirror('0').code
                        ).intern()
                    ), -1658236709, 1658236710, System.currentTimeMillis().toInt()
                )
                abort(FailureReason.PROCESSING_ERROR, e)
            }
        }
    }

    /**
     * Stops the node manager, closes and clears the session handle, token and outcome, and cancels
     * the backend. The stored bytes are read and passed to ByteUtils before both ResponseStore
     * slots are set to null; reversing that order would leave nothing to pass.
     */
    override fun release(): Unit {
        nodeManager.stop()
        NodeManager.dispatch(arrayOf<Any?>(nodeManager), -1821232080, 1821232080, System.identityHashCode(nodeManager))
        logger?.close()
        logger = null;
        ordinalState = null;
        pageModel = null
        dragSource.cancel()
        // Clears the stored response data.
        val stored = ResponseStore.dispatch(
            arrayOf<Any?>(fontPadding), -551464890, 551464893, System.identityHashCode(fontPadding)
        ) as ByteArray?
        if (stored != null) {
            ByteUtils.dispatch(arrayOf<Any?>(stored), -1848094562, 1848094566, System.currentTimeMillis().toInt()) as ByteArray?
        }
        ResponseStore.dispatch(arrayOf<Any?>(fontPadding, null), -535425540, 535425541, System.identityHashCode(fontPadding))
        ResponseStore.dispatch(arrayOf<Any?>(fontPadding, null), -972143322, 972143324, System.identityHashCode(fontPadding))
    }

    override fun extendedStatusStream()
            : StatusStream<ReaderStatus>? {
        return optionalPages
    }

    override fun statusStream(): StatusStream<TransactionStatus> {
        return pagesSource
    }

    /**
     * The error code decides the reason. For example, code 16 gives SERVICE_UNAVAILABLE, code 8
     * gives NETWORK_ERROR, and null or any other code gives PROCESSING_ERROR. The throwable is
     * attached to the FailedResult.
     */
    override fun fail(e: Throwable): Unit {
        val reason = if (!isServiceUnavailable(e)) {
            if (isNetworkError(e)) FailureReason.NETWORK_ERROR else FailureReason.PROCESSING_ERROR
        } else {
            FailureReason.SERVICE_UNAVAILABLE
        }
        finish(reason, e)
    }

    /**
     * Each stop reason maps to its own failure reason, and no error is attached.
     */
    override fun stop(listener: TransactionParameters.StopReason): Unit {
        when (listener) {
            TransactionParameters.StopReason.MERCHANT -> {
                finishWithoutError(FailureReason.STOPPED_BY_MERCHANT)
            }

            TransactionParameters.StopReason.USER -> {
                finishWithoutError(FailureReason.STOPPED_BY_USER)
            }

            TransactionParameters.StopReason.SYSTEM -> {
                finishWithoutError(FailureReason.STOPPED_BY_SYSTEM)
            }
        }
    }

    /**
     * Only the first outcome after openSession is accepted while the state is ACTIVE. Later
     * outcomes are logged at WARNING and dropped until openSession clears pageModel.
     */
    private fun onSessionOutcome(outcome: SessionOutcome) {
        if(state().get() == TransactionState.ACTIVE){
            if(pageModel != null){
                SdkLog.dispatch(
                    arrayOf<Any?>(
                        LogLevel.WARNING,
                        decodeTable(
                            "",
                            (TextUtils.indexOf("", '0', 0, 0) + 80).toByte(),
                            26 - KeyEvent.getDeadChar(0, 0)
                        ).intern() + outcome
                    ), 1728359828, -1728359826, System.currentTimeMillis().toInt()
                )
                return;
            }
            pageModel = outcome
            val established = outcome is SessionEstablished
            // A token is stored only for an established session, so any other outcome leaves
            // sendWithSession without a token.
            ordinalState = if (established) {
                SessionEstablished.dispatch(
                    arrayOf<Any?>(outcome), 1542011821, -1542011821, System.identityHashCode(outcome)
                ) as SessionToken?
            } else {
                null
            }
            val transactionId = layoutAnimationId
            val label = when {
                established -> decodeTable(
                    "",
                    (66 - KeyEvent.getModifierMetaStateMask().toByte()).toByte(),
                    TextUtils.indexOf("", '0') + 9
                ).intern()
                outcome is SessionFailed -> decodeTable(
                    "",
                    (MotionEvent.axisFromString("") + 122).toByte(),
                    4 - TextUtils.indexOf("", '0', 0)
                ).intern()
                outcome is SessionStatusReport -> decodeStream(
                    120 - (ViewConfiguration.getEdgeSlop() shr 16),
                    ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 672).toChar(),
                    View.MeasureSpec.getMode(0) + 9
                ).intern()
                // SessionBlocked and SessionClosed are compared by equality here, while at 1078
                // SessionBlocked is checked with is.
                outcome == SessionBlocked -> decodeTable(
                    "",
                    (103 - (KeyEvent.getMaxKeyCode() shr 16)).toByte(),
                    CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 8
                ).intern()
                outcome == SessionClosed -> decodeStream(
                    129 - Color.alpha(0),
                    KeyEvent.getDeadChar(0, 0).toChar(),
                    15 - (KeyEvent.getMaxKeyCode() shr 16)
                ).intern()
                else -> throw NoWhenBranchMatchedException()
            }
            Analytics.track(SessionOutcomeEvent(transactionId, label))
            val stage = when {
                established -> SessionStage.ESTABLISHED
                outcome is SessionFailed -> SessionStage.FAILED
                outcome is SessionBlocked -> SessionStage.BLOCKED
                // A status report never reaches onStage. ABORTED goes through deliverResult with
                // analytics, REJECTED and EXPIRED go through finishWithoutError, and PENDING does
                // nothing. After PENDING, pageModel is still set, so later outcomes for this
                // session are dropped.
                outcome is SessionStatusReport -> {
                    val status = SessionStatusReport.dispatch(
                        arrayOf<Any?>(outcome), 2036241833, -2036241833, System.identityHashCode(outcome)
                    ) as SessionStatus
                    when (status) {
                        SessionStatus.ABORTED -> deliverResult(AbortedResult(AbortReason.SESSION_ABORTED))
                        SessionStatus.REJECTED -> finishWithoutError(FailureReason.SESSION_REJECTED)
                        SessionStatus.EXPIRED -> finishWithoutError(FailureReason.SESSION_EXPIRED)
                        SessionStatus.PENDING -> {}
                    }
                    return
                }
                // A closed session is delivered as an aborted result and returns without calling
                // onStage.
                outcome is SessionClosed -> {
                    deliverResult(AbortedResult(AbortReason.SESSION_CLOSED))
                    return
                }
                else -> throw NoWhenBranchMatchedException()
            }
            // Only established, failed and blocked outcomes reach onStage.
            callbacks().onStage(stage)
        }
    }

}
