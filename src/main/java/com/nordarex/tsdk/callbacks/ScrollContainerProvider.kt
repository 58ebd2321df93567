package com.nordarex.tsdk.callbacks

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.crypto.ContainerKind
import com.nordarex.tsdk.crypto.Cursor
import com.nordarex.tsdk.crypto.DependencyInfo
import com.nordarex.tsdk.crypto.DependencySource
import com.nordarex.tsdk.crypto.ReflectHelper
import com.nordarex.tsdk.crypto.ScrollContainer
import com.nordarex.tsdk.crypto.SetSource
import java.lang.reflect.Method

/**
 * Serves as a no-argument function that yields a ScrollContainer, so callers can pass the object
 * wherever a () -> ScrollContainer is expected; every call builds a new container through
 * createScrollContainer.
 */
internal object ScrollContainerProvider : () -> ScrollContainer {

    /**
     * Byte table that decodeName subtracts from when it builds names longer than one byte;
     * initNameTable fills it before anything else runs.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Masked with 0xb to form the first argument for decodeName when resolving the
     * cursor-advancing method: 38 and 0xb gives 2, so the second argument becomes 0.
     */
    private var nameSeed: Int = 0
    /**
     * Character table that decryptString first maps through a looked-up static char function and
     * then indexes with each source element shifted by the offset.
     */
    private var alphabet: CharArray? = null
    /**
     * When false, decryptString reads codeSource; when true (and decodeBytes is false), it reads
     * charSource.
     */
    private var decodeChars: Boolean = false
    private var keySeed: Int = 0
    /**
     * Checked before decodeChars, so when it is true the byteSource branch wins regardless of
     * decodeChars.
     */
    private var decodeBytes: Boolean = false
    /**
     * These four counters are only ever rewritten modulo 128, so they stay in 0..127; the parity
     * of a counter plus a constant picks between equivalent branches.
     */
    private var decodeTick: Int = 0
    private var decodeTock: Int = 1
    private var invokeTick: Int = 0
    private var invokeTock: Int = 1

    /**
     * Runs once on first access of the object: the name table and counters are set, then resetKeys
     * fixes the decoding flags, seed and alphabet.
     */
    init {
        initNameTable()
        decodeTick = 0
        decodeTock = 1
        invokeTick = 0
        invokeTock = 1
        resetKeys()
        // With invokeTock just set to 1, invokeTick becomes (1 + 107) % 128 = 108.
        val tick = invokeTock + 107
        invokeTick = tick % 128
    }

    /**
     * Both branches return the result of createScrollContainer; the parity of invokeTick + 5 only
     * decides which branch runs. Starting from 108, tick is 113, which is odd, so the else branch
     * is taken.
     */
    override fun invoke(): ScrollContainer {
        val tick = invokeTick + 5
        invokeTock = tick % 128
        val container: ScrollContainer
        if (tick % 2 == 0) {
            container = createScrollContainer()
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unreachable = 81 / 0
        } else {
            container = createScrollContainer()
        }
        val next = invokeTock + 65
        invokeTick = next % 128
        return container
    }

    /**
     * Assembles a ScrollContainer from three strings decoded by decryptString, a set obtained from
     * SetSource.dispatch, a DependencyInfo with DEFAULT source and value 3, and
     * ContainerKind.DEFAULT. The decoded strings are interned, so equal results share one
     * instance.
     */
    fun createScrollContainer(): ScrollContainer {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of the fraction picks the offset: positive gives 126, zero gives 127, negative
        // gives 128.
        val firstOffset = 127 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(null, "", null, firstOffset, firstOut)
        val s = (firstOut[0] as String).intern()
        // combineMeasuredStates ORs its two arguments, so with both zero the offset is 127.
        val secondOffset = View.combineMeasuredStates(0, 0) + 127
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(null, "", null, secondOffset, secondOut)
        val s2 = (secondOut[0] as String).intern()
        // The time in milliseconds is truncated to Int before it is passed. If the result is not a
        // Set, the cast throws ClassCastException.
        val set = SetSource.dispatch(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencyInfo = DependencyInfo(DependencySource.DEFAULT, 3)
        val kind = ContainerKind.DEFAULT
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // Same sign-to-offset mapping as the first string: 126, 127 or 128.
        val thirdOffset = 127 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(null, "", null, thirdOffset, thirdOut)
        val s3 = (thirdOut[0] as String).intern()
        val scrollContainer =
            ScrollContainer(s, s2, set, dependencyInfo, kind, s3)
        val tick = invokeTick + 107
        invokeTock = tick % 128
        return scrollContainer
    }

    /**
     * Decodes one string into out[0]. The decodeBytes flag selects the byteSource branch;
     * otherwise decodeChars selects charSource over codeSource. In every branch, output char i is
     * built from the source element at position length - 1 - i, so the source is read back to
     * front. That element, shifted by offset, indexes keyChars, and the shift is subtracted from
     * the char found there.
     */
    private fun decryptString(charSource: String?, byteSource: String?, codeSource: IntArray?, offset: Int, out: Array<Any?>) {
        var baseKeyBytes: ByteArray? = null
        // Only this branch fills baseKeyBytes, and the decodeBytes branch dereferences it with !!,
        // so a null byteSource there throws a NullPointerException.
        if (byteSource != null) {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "CAST_NEVER_SUCCEEDS")
            baseKeyBytes = (byteSource as java.lang.String).getBytes("")
            val tick = decodeTick + 25
            decodeTock = tick % 128
        }
        var chars: CharArray? = null
        // chars stays null unless charSource is given; the decodeChars branch relies on it with
        // !!.
        if (charSource != null) {
            val tick = decodeTock + 51
            decodeTick = tick % 128
            chars = charSource.toCharArray()
        }
        val cursor = Cursor()
        var keyChars = alphabet
        // Map every alphabet entry through the looked-up static char transform
        if (keyChars != null) {
            val tick = decodeTock + 101
            decodeTick = tick % 128
            // The mapped copy has the same length as the alphabet, so every index valid for the
            // original stays valid after mapping.
            val length = keyChars.size
            val mapped = CharArray(length)
            var i = 0
            while (i < length) {
                val step = decodeTick + 17
                decodeTock = step % 128
                // Both parity paths perform the same lookup and store the same mapped char; they
                // differ only in how they move the index.
                if (step % 2 != 0) {
                    val current = keyChars[i]
                    val mappedChar = try {
                        // The Method is cached under a fixed integer key, so the class lookup and
                        // name decoding run only on the first miss; later calls reuse the cached
                        // Method.
                        var method = ReflectHelper.methodCache.get(437526885)
                        if (method == null) {
                            val holder = ReflectHelper.loadClass(
                                51 - KeyEvent.keyCodeFromString(""),
                                (15254 - (Process.myTid() shr 22)).toChar(),
                                424 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            ) as Class<*>
                            val first: Byte = 3
                            val second = (first - 3).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first, second, second, nameOut)
                            // The method takes one primitive int and is invoked statically, with a
                            // null receiver, on the char's code; its result is cast to Char.
                            method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectHelper.methodCache.put(437526885, method)
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of the reflective failure, such as the exception
                        // wrapped by InvocationTargetException, so the caller sees the original
                        // error rather than the reflection wrapper.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                    i++
                    continue
                }
                val current = keyChars[i]
                val mappedChar = try {
                    var method = ReflectHelper.methodCache.get(437526885)
                    if (method == null) {
                        val holder = ReflectHelper.loadClass(
                            51 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 15254).toChar(),
                            424 - Drawable.resolveOpacity(0, 0)
                        ) as Class<*>
                        val first: Byte = 3
                        val second = (first - 3).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first, second, second, nameOut)
                        method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectHelper.methodCache.put(437526885, method)
                    }
                    (method as Method).invoke(null, current.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[i] = mappedChar
                i = i shl 1
            }
            keyChars = mapped
        }
        // The shift that every branch subtracts comes from a static int function applied to
        // keySeed, resolved once and cached under its own key.
        val seed = keySeed
        val shift = try {
            var method = ReflectHelper.methodCache.get(-1505531103)
            if (method == null) {
                val position = ExpandableListView.getPackedPositionForGroup(0)
                val holder = ReflectHelper.loadClass(
                    (if (position < 0L) -1 else if (position == 0L) 0 else 1) + 42,
                    View.MeasureSpec.getSize(0).toChar(),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1152
                ) as Class<*>
                // Name arguments 0, 0, 0 give a one-byte name, as every decodeName call here does.
                val first: Byte = 0
                val second = first
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(first, second, second, nameOut)
                method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ReflectHelper.methodCache.put(-1505531103, method)
            }
            (method as Method).invoke(null, seed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (decodeBytes) {
            // For three bytes, index 0 reads byte 2, index 1 reads byte 1 and index 2 reads byte
            // 0, each plus the offset, to pick a char from keyChars.
            cursor.length = baseKeyBytes!!.size
            val buf = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(buf)
                    return
                }
                length--
                buf[index] = (keyChars!![baseKeyBytes[length - index] + offset].code - shift).toChar()
                // The looked-up method advances the cursor
                try {
                    var method = ReflectHelper.methodCache.get(1644889849)
                    if (method == null) {
                        val holder = ReflectHelper.loadClass(
                            AndroidCharacter.getMirror('0').code - 15,
                            (ExpandableListView.getPackedPositionType(0L) + 60900).toChar(),
                            1228 - KeyEvent.getDeadChar(0, 0)
                        ) as Class<*>
                        // Gives first = 2 and second = 0 with the seed of 38, so the name is again
                        // one byte long.
                        val first = (nameSeed and 0xb).toByte()
                        val second = (first - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first, second, second, nameOut)
                        // This method takes two Object parameters; the same cursor is passed as
                        // both.
                        method = holder.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectHelper.methodCache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (!decodeChars) {
            // Unlike the other branches, this loop advances cursor.index itself. For a codeSource
            // of length 4, index 0 reads element 3 minus the offset, index 1 reads element 2, and
            // so on.
            cursor.length = codeSource!!.size
            val buf = CharArray(cursor.length)
            cursor.index = 0
            val tick = decodeTock + 43
            decodeTick = tick % 128
            while (true) {
                var index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    break
                }
                length--
                buf[index] = (keyChars!![codeSource[length - index] - offset].code - shift).toChar()
                index++
                cursor.index = index
            }
            // Returns after writing out[0], so the charSource branch below is never reached from
            // here.
            out[0] = String(buf)
            return
        }
        val tick = decodeTock + 23
        decodeTick = tick % 128
        // The decodeChars branch; the parity of decodeTick + 27 chooses the indexing formula for
        // each character.
        cursor.length = chars!!.size
        val buf = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
            val index = cursor.index
            var length = cursor.length
            if (index >= length) {
                out[0] = String(buf)
                return
            }
            val step = decodeTick + 27
            decodeTock = step % 128
            if (step % 2 == 0) {
                buf[index] = (keyChars!![chars[length * index].code + offset].code - shift).toChar()
                try {
                    var method = ReflectHelper.methodCache.get(1644889849)
                    if (method == null) {
                        val holder = ReflectHelper.loadClass(
                            33 - View.getDefaultSize(0, 0),
                            (Color.alpha(0) + 60900).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 1228
                        ) as Class<*>
                        val first = (nameSeed and 0xb).toByte()
                        val second = (first - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first, second, second, nameOut)
                        method = holder.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectHelper.methodCache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // The odd-parity path reads the chars back to front, subtracting the offset, as
                // the codeSource branch does.
                length--
                buf[index] = (keyChars!![chars[length - index].code - offset].code - shift).toChar()
                try {
                    var method = ReflectHelper.methodCache.get(1644889849)
                    if (method == null) {
                        val position = ExpandableListView.getPackedPositionForGroup(0)
                        val first = 33 - (if (position < 0L) -1 else if (position == 0L) 0 else 1)
                        val second = ((ViewConfiguration.getPressedStateDuration() shr 16) + 60900).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val holder = ReflectHelper.loadClass(
                            first,
                            second,
                            1229 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                        ) as Class<*>
                        val nameFirst = (nameSeed and 0xb).toByte()
                        val nameSecond = (nameFirst - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(nameFirst, nameSecond, nameSecond, nameOut)
                        method = holder.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectHelper.methodCache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Sets both flags to true, which routes decryptString into the byteSource branch, and fixes
     * the seed passed to the shift function.
     */
    private fun resetKeys() {
        decodeChars = true
        decodeBytes = true
        keySeed = 1517327115
        alphabet = CharArray(0)
    }

    /**
     * Builds a name of lengthSeed * 2 + 1 bytes. The first byte is 106 - valueSeed, and each later
     * byte subtracts nameBytes[position], where position starts at 3 - positionSeed * 2 and is
     * incremented before each read. Every call shown passes a lengthSeed of 0, so the size is 1
     * and the loop returns before reading the table.
     */
    private fun decodeName(valueSeed: Byte, positionSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
        var position = 3 - positionSeed * 2
        val keyBytes = nameBytes
        val size = lengthSeed * 2 + 1
        var value = 106 - valueSeed
        val buf = ByteArray(size)
        val last = size - 1
        var index = 0
        if (keyBytes == null) {
            // Only applies when there is no table; with a single-byte name, last is 0 and the
            // value is unchanged.
            value += -last
        }
        while (true) {
            buf[index] = value.toByte()
            position++
            if (index == last) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(CharArray(buf.size) { (buf[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value += -keyBytes!![position]
        }
    }

    /**
     * Must run before decodeName builds any name longer than one byte, since those names read
     * nameBytes with !!.
     */
    private fun initNameTable() {
        nameBytes = ByteArray(0)
        nameSeed = 38
    }
}
