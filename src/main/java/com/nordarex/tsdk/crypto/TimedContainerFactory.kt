/*
 * Builds a ScrollContainer from three decrypted strings, a Set from SetProvider, a
 * BoundedDependency of ALTERNATE type and SECONDARY mode each time the object is invoked.
 * decryptStringWithKey copies a key and a table, changes the first key char with a mask and the
 * third table char with a shift. Then, for each input char, it runs four reflective methods over a
 * shared CipherState to pick two indices, update the state and derive a new table char. Each
 * output char is the state's value XORed with the input char and with the three stored keys masked
 * by KEY_MASK. The reflective methods are cached in RuntimeClasses.methodCache, and decodeName
 * supplies their names.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object TimedContainerFactory : () -> Any {

    // Equals 0x92f4e2a0773cbefe.
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * Byte table read by decodeName; initTable sets it before any decryption can run.
     */
    private var encodedBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * keyInt, keyChar and keyLong are each XORed with KEY_MASK in the last step of
     * decryptStringWithKey; initKeys sets them.
     */
    private var keyInt: Int = 0
    private var keyChar: Char = 0.toChar()
    private var keyLong: Long = 0L
    /**
     * These four counters stay in 0..127 after every update, since each is a non-negative sum
     * taken % 128.
     */
    private var decryptSequence: Int = 0
    private var decryptCheck: Int = 0
    private var sequenceE: Int = 0
    private var sequenceF: Int = 0

    /**
     * Runs once on first access, setting the table and keys before invoke can reach
     * decryptStringWithKey.
     */
    init {
        initTable()
        decryptSequence = 0
        decryptCheck = 1
        sequenceE = 0
        sequenceF = 1
        initKeys()
        val step = sequenceE + 93
        sequenceF = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): Any {
        val step = sequenceF + 5
        sequenceE = step % 128
        val parity = step % 2
        val container = subclass()
        val nextStep = sequenceE + 49
        sequenceF = nextStep % 128
        if (nextStep % 2 == 0) {
            val quotient = 32 / 0
            return container
        }
        return container
    }

    /**
     * Each decryptStringWithKey call takes a shift, key text, table text, encrypted text and mask
     * char, and each result is interned so equal strings share one instance.
     */
    fun subclass(): ScrollContainer {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // compareTo returns -1, 0 or 1, so the shift 1 - sign passed below is 2, 1 or 0.
        val sign = threadTime.compareTo(-1L)
        val mask = (TextUtils.indexOf("", "", 0) + 34235).toChar()
        val out = arrayOfNulls<Any>(1)
        decryptStringWithKey(1 - sign, "", "", "", mask, out)
        val first = (out[0] as String).intern()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        // compareTo again gives -1..1, so the shift is the constant moved by at most one.
        val secondShift = packedPositionForGroup.compareTo(0L) + 202674575
        val secondMask = (KeyEvent.keyCodeFromString("") + 19516).toChar()
        val out1 = arrayOfNulls<Any>(1)
        decryptStringWithKey(secondShift, "", "",
            "",
            secondMask, out1)
        val second = (out1[0] as String).intern()
        // The cast throws ClassCastException if SetProvider returns anything but a Set.
        val set = SetProvider.provide(arrayOf<Any?>(), -2072213507, 2072213513, System.currentTimeMillis().toInt()) as Set<*>
        val dependency = BoundedDependency(DependencyType.ALTERNATE, 2, 8)
        val mode = ContainerMode.SECONDARY
        val thirdShift = TextUtils.indexOf("", '0', 0) + 802424003
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        // The mask is char 0, 1 or 2, depending on the sign of the packed child position.
        val thirdMask = (packedPositionForChild.compareTo(0L) + 1).toChar()
        val out2 = arrayOfNulls<Any>(1)
        decryptStringWithKey(thirdShift, "", "",
            "",
            thirdMask, out2)
        val third = (out2[0] as String).intern()
        val container = ScrollContainer(first, second, set, dependency, mode, third)
        val step = sequenceE + 43
        sequenceF = step % 128
        if (step % 2 == 0) {
            val quotient = 67 / 0
            return container
        }
        return container
    }

    // Decrypts a string with the key and table; the plain text is written to out[0].
    private fun decryptStringWithKey(
        shift: Int,
        keyText: String?,
        tableText: String?,
        encrypted: String?,
        mask: Char,
        out: Array<Any?>
    ) {
        // A null encrypted, key or table text leaves its array null, and the !! below then throws
        // NullPointerException.
        val chars: CharArray?
        if (encrypted != null) {
            chars = encrypted.toCharArray()
            val step = decryptCheck + 61
            decryptSequence = step % 128
            val parity = step % 2
        } else {
            chars = null
        }
        val table = tableText?.toCharArray()
        val keyChars: CharArray?
        if (keyText != null) {
            val step = decryptCheck + 89
            decryptSequence = step % 128
            if (step % 2 != 0) {
                keyText.toCharArray()
                throw NullPointerException()
            }
            keyChars = keyText.toCharArray()
        } else {
            keyChars = null
        }
        val state = CipherState()
        val keyLength = keyChars!!.size
        // These are working copies: the writes inside the loop change keyCopy and tableCopy, not
        // keyChars or table.
        val keyCopy = CharArray(keyLength)
        val tableLength = table!!.size
        val tableCopy = CharArray(tableLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        System.arraycopy(table, 0, tableCopy, 0, tableLength)
        // Needs at least one key char and three table chars, or an ArrayIndexOutOfBoundsException
        // is thrown; the shift is added to the char code and cut to 16 bits, so code 10 with shift
        // 2 becomes 12.
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        tableCopy[2] = (tableCopy[2].code + shift).toChar()
        val length = chars!!.size
        val result = CharArray(length)
        state.index = 0
        // state.index is the loop counter and is advanced only at the end of the loop, so each
        // reflective call sees the index of the char being decoded.
        while (state.index < length) {
            // Both index methods receive only the state; firstIndex selects a table char, and
            // secondIndex selects the key and table slots rewritten below.
            val firstIndex = try {
                var method = RuntimeClasses.methodCache[353130590]
                if (method == null) {
                    val type = RuntimeClasses.load(
                        101 - AndroidCharacter.getMirror('0').code,
                        (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                        MotionEvent.axisFromString("") + 1054
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java)
                    RuntimeClasses.methodCache[353130590] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception, so its cause is rethrown, or e itself
                // when there is none.
                throw e.cause ?: e
            }
            val secondIndex = try {
                var method = RuntimeClasses.methodCache[-691465544]
                if (method == null) {
                    val classId = 52 - (ViewConfiguration.getTouchSlop() shr 8)
                    val minVolume = AudioTrack.getMinVolume()
                    val type = RuntimeClasses.load(
                        classId,
                        (31654 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                        KeyEvent.normalizeMetaState(0) + 2113
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java)
                    RuntimeClasses.methodCache[-691465544] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // keyCopy needs at least four chars once index reaches 3; a key char with code 2 gives
            // keyValue 2 * 32718 = 65436.
            val keyValue = keyCopy[state.index % 4].code * 32718
            val tableChar = tableCopy[firstIndex]
            // The return value is ignored; this call acts only through state, which it receives
            // together with the key value and the table char.
            try {
                var method = RuntimeClasses.methodCache[-661413683]
                if (method == null) {
                    val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 40
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val type = RuntimeClasses.load(
                        classId,
                        (globalActionKeyTimeout.compareTo(0L) + 46271).toChar(),
                        TextUtils.indexOf("", "", 0, 0) + 1700
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0x35, 0, name)
                    method = type.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    RuntimeClasses.methodCache[-661413683] = method
                }
                (method as Method).invoke(null, state, keyValue, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val secondKeyValue = keyCopy[secondIndex].code * 32718
            val secondTableChar = tableCopy[firstIndex]
            val decoded = try {
                var method = RuntimeClasses.methodCache[902311227]
                if (method == null) {
                    val classId = 49 - Drawable.resolveOpacity(0, 0)
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val type = RuntimeClasses.load(
                        classId,
                        packedPositionForGroup.compareTo(0L).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 2983
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0x34, 0, name)
                    method = type.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    RuntimeClasses.methodCache[902311227] = method
                }
                (method as Method).invoke(null, secondKeyValue, secondTableChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing back into the copies makes each later char depend on the table and key as
            // changed by earlier chars.
            tableCopy[secondIndex] = decoded
            // state.value is never assigned in this method, so it holds whatever the reflective
            // calls left in state.
            val value = state.value
            keyCopy[secondIndex] = value
            val index = state.index
            // Only the low 16 bits of each term reach the output, since the result is cut to a
            // Char; keyInt's term keeps its low 32 bits and keyChar's term its low 16 bits before
            // widening back to Long.
            result[index] = ((value.code xor chars[index].code).toLong() xor
                (keyLong xor KEY_MASK) xor
                (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = index + 1
        }
        out[0] = String(result)
    }

    // Builds a reflective method name from the byte table; the name is written to out[0].
    private fun decodeName(length: Int, base: Short, offset: Short, out: Array<Any?>) {
        // length must be 0 or less, since a positive value makes size negative and ByteArray
        // throws. Every call here passes 0, so the name is one byte of value 119 - base (for
        // example 119 - 0x35 = 66), and the table is not read.
        var value = 119 - base
        val table = encodedBytes
        val size = 1 - length * 2
        var index = 4 - offset * 4
        val bytes = ByteArray(size)
        val last = size - 1
        // Without a table, value grows by the starting index and index moves up by one before the
        // loop.
        if (table == null) {
            value += index
            index++
        }
        var count = 0
        while (true) {
            bytes[count] = value.toByte()
            val next = count + 1
            if (count == last) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each further byte is the previous value plus the next table byte, reading from index
            // 4 - offset*4 onward.
            value = table!![index] + value
            index++
            count = next
        }
    }

    /**
     * Called only from init; the values feed the final XOR in decryptStringWithKey.
     */
    private fun initKeys() {
        keyChar = '\ubefe'
        keyLong = -2645265539173884314L
        keyInt = 2_000_469_758
    }

    private fun initTable() {
        encodedBytes = byteArrayOf()
        keyOffset = 131
    }
}
