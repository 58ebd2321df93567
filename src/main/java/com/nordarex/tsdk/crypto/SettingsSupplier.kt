/*
 * Builds and returns a ScrollContainer from three strings, an empty set made by SetFactory, a
 * TerminalCreationFailure and ContainerMode.STANDARD. Each string comes from buildString, which
 * takes a slice of the chars table and runs every character through three methods. Those methods
 * are looked up by reflection and kept in ReflectionCache.methodCache. Their names come from
 * decodeName, which reads encodedBytes. The init block must fill encodedBytes, blendKey and chars
 * before any string is built, and the counters stateA, stateB, indexA and indexB are shared
 * mutable state changed on every call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.ByteBuffer

/**
 * Implements () -> Any, so callers can use it as a supplier; invoke hands back the container built
 * by createContainer.
 */
internal object SettingsSupplier: () -> Any {
    /**
     * Set by init0; decodeName adds its bytes one at a time into the name it builds.
     */
    private var encodedBytes: ByteArray? = null

    private var constantB = 0

    /**
     * Character table filled by initChars. buildString reads len characters from it, forward or
     * backward from an offset, so every offset and length passed in must stay inside its 1215
     * entries.
     */
    private lateinit var chars: CharArray

    /**
     * Passed unchanged as the third argument of the reflective mix call for every character, so
     * changing it changes every string built.
     */
    private var blendKey: Long = 0

    /**
     * stateA and stateB feed each other. buildString sets stateB from stateA + 93 and stateA from
     * stateB + 57, each modulo 128, so both stay in 0..127 once updated.
     */
    private var stateA = 0

    private var stateB = 1

    /**
     * indexA and indexB work the same way: invoke and createContainer update each one from the
     * other modulo 128, and their parity chooses the path those methods take.
     */
    private var indexA = 0

    private var indexB = 1

    /**
     * Order matters here: init0 runs before anything that calls decodeName, and the counters are
     * reset before initChars and before the first parity check.
     */
    init {
        init0()
        stateA = 0
        stateB = 1
        indexA = 0
        indexB = 1
        initChars()
        // With indexB at 1, step is 74, so indexA becomes 74 and the even step skips the branch
        // below.
        val step = indexB + 73
        indexA = step % 128
        if (step % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 48 / 0
        }
    }

    /**
     * The parity of indexB + 113 picks the path. For example, indexB = 1 gives step 114, which is
     * even, so indexA becomes 114; the container is built, and indexB becomes (114 + 73) % 128 =
     * 59 before the return.
     */
    override fun invoke(): Any {
        val step = indexB + 113
        indexA = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            val next = indexA + 73
            indexB = next % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Builds the three strings in a fixed order and interns each one, so equal strings share a
     * single instance. Each length, offset and key is a constant adjusted by the result of a
     * platform call, either shifted or reduced to its sign.
     */
    fun createContainer(): ScrollContainer {
        val firstLength = (android.os.Process.myPid() shr 22) + 2
        val firstOffset = -1 - ExpandableListView.getPackedPositionChild(0L)
        val firstKey = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 52245).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        buildString(len = firstLength, offset = firstOffset, key = firstKey, out = firstOut)
        // The cast relies on buildString having stored a String in slot 0. If buildString throws,
        // nothing is stored and the exception passes up through this method.
        val firstString = (firstOut[0] as String).intern()
        val complexToFloat = TypedValue.complexToFloat(0)
        // The sign test maps the float to -1, 0 or 1 before 24 is added, so the length falls in
        // 23..25.
        val secondLength = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 24
        val secondOffset = View.resolveSize(0, 0) + 2
        val secondKey = TextUtils.indexOf("", "", 0, 0).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        buildString(len = secondLength, offset = secondOffset, key = secondKey, out = secondOut)
        val secondString = (secondOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.create(arrayOfNulls<Any>(0), 1871544825, -1871544811,
            System.currentTimeMillis().toInt()) as Set<Nothing>
        val failure = TerminalCreationFailure(FailureSource.SOURCE)
        val mode = ContainerMode.STANDARD
        val thirdLength = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1189
        val thirdOffset = 26 - (ViewConfiguration.getTouchSlop() shr 8)
        val thirdKey = Gravity.getAbsoluteGravity(0, 0).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        buildString(len = thirdLength, offset = thirdOffset, key = thirdKey, out = thirdOut)
        val thirdString = (thirdOut[0] as String).intern()
        // The constructor takes its arguments in this fixed order: first string, second string,
        // set, failure, mode, then third string.
        val container = ScrollContainer(firstString, secondString, set, failure, mode, thirdString)
        val step = indexB + 103
        indexA = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Decodes [len] characters of [chars] around [offset] with [key] through methods
     * resolved by [ReflectionCache]; the resulting string is stored in out[0].
     */
    private fun buildString(len: Int, offset: Int, key: Char, out: Array<Any?>) {
        try {
            // The cursor's position is the loop index. Only the reflective advance method moves
            // it, and that method gets the cursor as both of its arguments, so each loop ends only
            // if that call moves position forward.
            val cursor = Cursor()
            // Holds one mixed long per character. The second pass narrows each one to Int and then
            // Char, which keeps its low 16 bits.
            val ls = LongArray(len)
            cursor.position = 0
            while (cursor.position < len) {
                val position = cursor.position
                // The parity of stateA + 93 sets the direction for each character. Odd reads chars
                // forward from offset and even reads backward, so on the even path offset - (len -
                // 1) must not drop below zero.
                val step = stateA + 93
                stateB = step % 128
                if (step % 2 != 0) {
                    val source = chars[offset + position]
                    val methodCache = ReflectionCache.methodCache
                    // Each reflective method is resolved only once and stored in methodCache under
                    // a fixed int key. Both branches use the same keys, so whichever branch runs
                    // first fills the cache for the other.
                    var charMethod = methodCache[1073987954]
                    if (charMethod == null) {
                        val owner = ReflectionCache.resolveClass(TextUtils.lastIndexOf("", '0', 0, 0) + 36,
                            (54922 - (android.os.Process.myTid() shr 22)).toChar(),
                            2692 - KeyEvent.getModifierMetaStateMask().toByte()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        charMethod = owner.getMethod(name[0] as String, Int::class.java)
                        methodCache[1073987954] = charMethod
                    }
                    // The char method takes the character code as an Int and returns the Long that
                    // goes into the mix step.
                    val code = (charMethod as Method).invoke(null, source.code) as Long
                    val cursorValue = cursor.position.toLong()
                    var mixMethod = methodCache[1625422853]
                    if (mixMethod == null) {
                        val owner = ReflectionCache.resolveClass(Color.blue(0) + 47,
                            (60672 - Drawable.resolveOpacity(0, 0)).toChar(),
                            2431 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        mixMethod = owner.getMethod(name[0] as String, Long::class.java, Long::class.java,
                            Long::class.java, Int::class.java)
                        methodCache[1625422853] = mixMethod
                    }
                    // The mix step combines four values: the character value, the cursor position
                    // as a Long, blendKey, and the key argument as an Int.
                    val mixed = (mixMethod as Method).invoke(null, code, cursorValue, blendKey, key.code) as Long
                    ls[position] = mixed
                    var advanceMethod = methodCache[-9173745]
                    if (advanceMethod == null) {
                        val owner = ReflectionCache.resolveClass(37 - TextUtils.indexOf("", '0'),
                            KeyEvent.keyCodeFromString("").toChar(),
                            896 - View.combineMeasuredStates(0, 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                } else {
                    // Performs the same three reflective steps as the forward branch; the source
                    // character is read at offset - position.
                    val source = chars[offset - position]
                    val methodCache = ReflectionCache.methodCache
                    var charMethod = methodCache[1073987954]
                    if (charMethod == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.resolveClass(35
                            - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            (54921 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 2693) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        charMethod = owner.getMethod(name[0] as String, Int::class.java)
                        methodCache[1073987954] = charMethod
                    }
                    val code = (charMethod as Method).invoke(null, source.code) as Long
                    val cursorValue = cursor.position.toLong()
                    var mixMethod = methodCache[1625422853]
                    if (mixMethod == null) {
                        val classId = 47 - (ViewConfiguration.getTapTimeout() shr 16)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.resolveClass(classId,
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 60672).toChar(),
                            2431 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        mixMethod = owner.getMethod(name[0] as String, Long::class.java, Long::class.java,
                            Long::class.java, Int::class.java)
                        methodCache[1625422853] = mixMethod
                    }
                    val mixed = (mixMethod as Method).invoke(null, code, cursorValue, blendKey, key.code) as Long
                    ls[position] = mixed
                    var advanceMethod = methodCache[-9173745]
                    if (advanceMethod == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val classId = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 38
                        val classKey = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.resolveClass(classId, classKey,
                            896 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
            }
            // The second pass reuses the cursor and the advance method, so position is reset to 0
            // before it starts.
            val cs = CharArray(len)
            cursor.position = 0
            while (cursor.position < len) {
                val position = cursor.position
                cs[position] = ls[position].toInt().toChar()
                val methodCache = ReflectionCache.methodCache
                var advanceMethod = methodCache[-9173745]
                if (advanceMethod == null) {
                    val owner = ReflectionCache.resolveClass(38 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        Color.alpha(0).toChar(),
                        896 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 2, name)
                    advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[-9173745] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
                // After each character, stateA is set from stateB + 57 modulo 128, which changes
                // the parity seen by the first pass on the next call.
                val step = stateB + 57
                stateA = step % 128
            }
            // out[0] is set only when both passes finish; if anything throws, it stays null.
            out[0] = String(cs)
        } catch (e: Throwable) {
            // reflective failures surface with their original cause
            throw e.cause ?: e
        }
    }

    /** Builds a method name from [encodedBytes]; the result is stored in out[0]. */
    private fun decodeName(b: Byte, b1: Byte, b2: Byte, out: Array<Any?>) {
        // The name length is b * 2 + 1. Every caller passes b = 0, so each name is one byte, and
        // its value is b2 + 99; the b2 values 0, 1 and 2 therefore give three different names.
        val length = b * 2 + 1
        var value = b2 + 99
        var index = 4 - b1 * 3
        val source = encodedBytes
        val result = ByteArray(length)
        var pos = 0
        // A null source would shift the starting value by length and the index by one. init0 has
        // already set encodedBytes before any call arrives here.
        if (source == null) {
            value = length + value
            index++
        }
        // Each later byte is a running sum: the previous value plus the next source byte, starting
        // at index 4 - b1 * 3. Each value is truncated to a byte when stored.
        while (true) {
            result[pos] = value.toByte()
            if (++pos == length) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has exactly length
                // characters.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value += source!![index]
            index++
        }
    }

    /**
     * Sets encodedBytes, which decodeName reads, and sets constantB.
     */
    private fun init0() {
        encodedBytes = byteArrayOf()
        constantB = 231
    }

    /**
     * Sets blendKey and fills chars with 1215 chars read from a byte buffer, two bytes per char in
     * ByteBuffer's default big-endian order. This must finish before createContainer's first
     * buildString call.
     */
    private fun initChars() {
        blendKey = -5722669023466021254L
        val c = CharArray(1215)
        ByteBuffer.wrap(("").toByteArray(java.nio.charset.StandardCharsets.ISO_8859_1)).asCharBuffer().get(c, 0, 1215)
        chars = c
    }
}
