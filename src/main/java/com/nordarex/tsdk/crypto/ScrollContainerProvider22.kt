/*
 * Supplies ScrollContainer instances as a no-argument function: invoking the object calls create,
 * which decodes three strings with decrypt, gets an item set, a ScrollAnimation and padding from
 * other holders, and passes all six to the ScrollContainer constructor. decrypt steps a
 * CipherState through the data one char at a time, calling four helper methods found by reflection
 * and cached in ReflectionCache.methodCache; decodeName builds those helpers' names from
 * nameTable. All state lives in the object's fields, which init fills before any call: the name
 * table first, then the step counters, then the keys from loadKeys.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerProvider22 : () -> ScrollContainer {
    /**
     * Read by decodeName. initNameTable sets it to an empty but non-null array, so decodeName
     * skips its null-table branch.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * keyInt, keyLong and keyChar are set once by loadKeys and xored into every output char in
     * decrypt.
     */
    private var keyInt: Int = 0
    private var keyLong: Long = 0
    private var keyChar: Char = '\u0000'
    private var decryptStepA: Int = 0
    private var decryptStepB: Int = 0
    /**
     * callStepA and callStepB stay in 0..127 through the % 128 updates; their parities decide
     * whether init, invoke and create return or throw.
     */
    private var callStepA: Int = 0
    private var callStepB: Int = 0

    init {
        initNameTable()
        decryptStepA = 0
        decryptStepB = 1
        callStepA = 0
        callStepB = 1
        loadKeys()
        // With callStepB = 1, step is 24, so callStepA becomes 24 and, being even, no exception is
        // thrown.
        val step = callStepB + 23
        callStepA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes [data] with the given key and table and stores the resulting string in `out[0]`.
     * The per-character mixing steps are resolved reflectively and cached.
     */
    private fun decrypt(shift: Int, key: String?, table: String?, data: String?, mask: Char, out: Array<Any?>) {
        val dataChars: CharArray?
        if (data == null) {
            dataChars = null
        } else {
            val step = decryptStepA + 103
            decryptStepB = step % 128
            dataChars = data.toCharArray()
        }
        val tableChars = table?.toCharArray()
        val keyChars: CharArray?
        if (key != null) {
            val step = decryptStepB + 71
            decryptStepA = step % 128
            keyChars = key.toCharArray()
        } else {
            keyChars = null
        }
        // key, table and data must be non-null, or the !! below throw. The table needs at least
        // three chars for index 2, and for data of four or more chars the key needs at least four,
        // since it is indexed by position % 4.
        val state = CipherState()
        val keyLength = keyChars!!.size
        // The loop rewrites keyCopy and tableCopy in place each round, so it works on these arrays
        // rather than on the arrays made from the arguments.
        val keyCopy = CharArray(keyLength)
        val tableLength = tableChars!!.size
        val tableCopy = CharArray(tableLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        tableCopy[2] = tableCopy[2] + shift
        val length = dataChars!!.size
        val result = CharArray(length)
        state.position = 0
        while (state.position < length) {
            val step = decryptStepA + 115
            decryptStepB = step % 128
            val methods = ReflectionCache.methodCache
            val first: Int
            val second: Int
            try {
                // Each helper is looked up once by class and decoded name, then reused from
                // methodCache under a fixed id for later chars and later calls.
                var firstMethod = methods[353130590]
                if (firstMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        52 - TextUtils.lastIndexOf("", '0'),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        1053 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(53, 0, 0, name)
                    firstMethod = cls.getMethod(name[0] as String, Any::class.java)
                    methods[353130590] = firstMethod
                }
                // first and second are indices computed from the current state: first picks the
                // table char, and second picks which key and table slots are replaced after the
                // step.
                first = (firstMethod as Method).invoke(null, state) as Int
                var secondMethod = methods[-691465544]
                if (secondMethod == null) {
                    val classId = Process.getGidForName("") + 53
                    val classKey = (31653 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2113
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(52, 0, 0, name)
                    secondMethod = cls.getMethod(name[0] as String, Any::class.java)
                    methods[-691465544] = secondMethod
                }
                second = (secondMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflective invocation wraps the helper's exception, so rethrowing the cause
                // surfaces the helper's own exception, or the wrapper if it has no cause.
                throw e.cause ?: e
            }
            // The key char is chosen by position % 4; for example, position 6 reads keyCopy[2].
            val keyMix = keyCopy[state.position % 4].code * 32718
            val tableChar = tableCopy[first]
            try {
                var mixMethod = methods[-661413683]
                if (mixMethod == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val classId = 40 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                    val classKey = ((Process.getThreadPriority(0) + 20 shr 6) + 46272).toChar()
                    val friction = ViewConfiguration.getScrollFriction()
                    val cls = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        1701 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    mixMethod = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-661413683] = mixMethod
                }
                (mixMethod as Method).invoke(null, state, keyMix, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val secondKeyMix = keyCopy[second].code * 32718
            val secondTableChar = tableCopy[first]
            val replacement: Char
            try {
                var charMethod = methods[902311227]
                if (charMethod == null) {
                    val classId = 48 - MotionEvent.axisFromString("")
                    val classKey = TextUtils.indexOf("", "").toChar()
                    val complex = TypedValue.complexToFloat(0)
                    val cls = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        2982 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(1, 0, 0, name)
                    charMethod = cls.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[902311227] = charMethod
                }
                replacement = (charMethod as Method).invoke(null, secondKeyMix, secondTableChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Feeding the replacement back into tableCopy and state.current into keyCopy makes
            // each output char depend on every earlier round, so chars must be decoded in order
            // from position 0.
            tableCopy[second] = replacement
            keyCopy[second] = state.current
            val current = state.current
            val index = state.position
            // -0x6d0b1d5f88c34102L is 0x92f4e2a0773cbefe as a signed long
            val mixed = (current.code xor dataChars[index].code).toLong() xor
                (keyLong xor -0x6d0b1d5f88c34102L) xor
                (keyInt.toLong() xor -0x6d0b1d5f88c34102L).toInt().toLong() xor
                (keyChar.code.toLong() xor -0x6d0b1d5f88c34102L).toInt().toChar().code.toLong()
            result[index] = mixed.toInt().toChar()
            state.position = index + 1
        }
        // The method returns Unit, so the text goes out through out[0], and callers cast and
        // intern it.
        out[0] = String(result)
    }

    /**
     * callStepA is even after init and after every create, because an odd callStepB plus 99 stays
     * even modulo 128. Step here is therefore odd and the first branch returns; for example, 24 +
     * 9 = 33.
     */
    override operator fun invoke(): ScrollContainer {
        val step = callStepA + 9
        callStepB = step % 128
        if (step % 2 != 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    fun create(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(
            Process.myPid() shr 22,
            "",
            "",
            "",
            (TextUtils.indexOf("", '0') + 25972).toChar(),
            firstOut
        )
        // intern returns the pooled instance of each decoded string.
        val name = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(
            View.MeasureSpec.getSize(0) + 1857301592,
            "",
            "",
            "",
            (36978 - View.resolveSize(0, 0)).toChar(),
            secondOut
        )
        val label = (secondOut[0] as String).intern()
        // The result is cast to Set, so a non-Set return from SetFactory.dispatch throws
        // ClassCastException; the seed is the current time cut to an Int.
        val items = SetFactory.dispatch(
            emptyArray<Any?>(),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val scrollAnimation = ScrollAnimation(ListenerHolder.dragListener, 0, 32)
        val scrollPadding = PaddingHolder.padding
        val thirdOut = arrayOfNulls<Any>(1)
        decrypt(
            ViewConfiguration.getEdgeSlop() shr 16,
            "",
            "",
            "",
            (60639 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
            thirdOut
        )
        val direction = (thirdOut[0] as String).intern()
        val result = ScrollContainer(name, label, items, scrollAnimation, scrollPadding, direction)
        // callStepB is odd whenever create runs (1 from init, odd after invoke), so this step is
        // even and the result is returned; for example, 33 + 99 = 132 gives callStepA 4.
        val step = callStepB + 99
        callStepA = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * init calls this before invoke can reach decrypt, so the keys are set before first use.
     */
    private fun loadKeys() {
        keyChar = '\ubefe'
        keyLong = -6222114196957714016L
        keyInt = 2000469758
    }

    /** Builds a method name from [nameTable] and stores it in `out[0]`. */
    private fun decodeName(first: Short, second: Short, count: Byte, out: Array<Any?>) {
        // Every call passes 0 for second and count, so size is 1 and the loop writes only value
        // before returning; the table is never indexed. value is first + 66 cut to one byte and
        // read as ISO-8859-1, giving a one-char name.
        var value = first + 66
        val table = nameTable
        var position = 4 - second * 2
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        if (table == null) {
            value = -value + size
            position++
        }
        var written = 0
        while (true) {
            bytes[written] = value.toByte()
            if (++written == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = -table!![position] + value
            position++
        }
    }

    /**
     * Runs first in init, so nameTable is non-null before any decodeName call.
     */
    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 108
    }
}
