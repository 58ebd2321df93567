/*
 * Builds a new ScrollContainer each time it is invoked, from three strings produced by
 * decodeString, a set returned by Registry.dispatch, a ContainerAnimation and Defaults.DEFAULT.
 * decodeString walks a slice of charTable and passes each char through two helper methods found by
 * reflection. It then steps a shared DecodeCursor through a third helper. The helper names come
 * from unscrambleString, and the resolved Method objects are cached in ReflectionCache.methods.
 * The init block must run initKeys and initSeeds before any decoding, since unscrambleString reads
 * keyBytes and decodeString reads seedValue and charTable. The offset and index counters are
 * rewritten modulo 128 and feed the parity checks that pick branches in init and decodeString.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import com.nordarex.tsdk.crypto.SessionConfigKind as SessionConfig

internal object ScrollContainerProvider9 : Function0<ScrollContainer> {
    /**
     * Source chars for decodeString, read at hmacByte0In + position. Set by initSeeds.
     */
    private var charTable: CharArray = CharArray(0)
    private var indexA: Int = 0
    private var indexB: Int = 0
    /**
     * Read by unscrambleString. Whether it is null changes the starting byte value there.
     */
    private var keyBytes: ByteArray? = null
    private var keyMask: Int = 0
    private var offsetA: Int
    private var offsetB: Int
    /**
     * Passed to the second helper as its third long argument for every char.
     */
    private var seedValue: Long = 0L

    init {
        // initKeys runs first and initSeeds last, so keyBytes, seedValue and charTable are all set
        // before invoke can reach decodeString.
        initKeys()
        this.indexA = 0
        this.indexB = 1
        this.offsetA = 0
        this.offsetB = 1
        initSeeds()
        // offsetA is 0 here, so counter is 103, which is odd. The check yields 45 and the
        // exception is not thrown.
        val counter = this.offsetA + 103
        this.offsetB = counter % 128
        if ((if (counter % 2 == 0) 99 else 45) != 45) {
            throw NullPointerException()
        }
    }

    // Decodes rawLen chars of the char table, starting at hmacByte0In, through reflectively resolved helpers.
    private fun decodeString(rawLen: Int, hmacByte0In: Int, tagByteIn: Char, decoded: Array<Any?>) {
        // The cursor is the only loop index. Both loops rely on the third helper, called with the
        // cursor twice, to move cursor.index, because nothing else in the loop body changes it.
        val cursor = DecodeCursor()
        // Holds one long per output char, filled in the first pass and narrowed to chars in the
        // second.
        val mixed = LongArray(rawLen)
        cursor.index = 0
        val methods = ReflectionCache.methods
        while (cursor.index < rawLen) {
            val counter = indexB + 67
            indexA = counter % 128
            val position = cursor.index
            val code = charTable[hmacByte0In + position]
            val keyed = try {
                val args = arrayOf<Any?>(code.code)
                // On the first miss for this key, the owner class comes from
                // ReflectionCache.loadClass and the method name from unscrambleString. Later calls
                // reuse the cached Method.
                var method = methods[1073987954]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        35 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (54922 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                        TextUtils.indexOf("", "", 0, 0) + 2693
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unscrambleString(0, 0, 1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods[1073987954] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Rethrows the underlying cause, so a failure inside the reflected helper reaches
                // the caller as the helper's own exception rather than a wrapper.
                throw e.cause ?: e
            }
            val cursorPosition = cursor.index.toLong()
            val seed = seedValue
            val combined = try {
                // The arguments are filled in the order keyed, cursor position, seed, tag char
                // code, which matches the getMethod signature (long, long, long, int) below.
                val args = arrayOfNulls<Any>(4)
                args[3] = tagByteIn.code
                args[2] = seed
                args[1] = cursorPosition
                args[0] = keyed
                var method = methods[1625422853]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        47 - Color.green(0),
                        (60672 - Color.alpha(0)).toChar(),
                        Color.rgb(0, 0, 0) + 16779647
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unscrambleString(0, 0, 2, name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    methods[1625422853] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Stored by position captured before the cursor moves, so each slot is written once
            // per pass.
            mixed[position] = combined
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                var method = methods[-9173745]
                if (method == null) {
                    val ownerLength = 38 - Color.alpha(0)
                    val ownerKey = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val owner = ReflectionCache.loadClass(
                        ownerLength,
                        ownerKey,
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 896
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unscrambleString(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[-9173745] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The second pass turns each long into a char. toInt followed by toChar keeps the low 16
        // bits, so for example 0x10041 becomes 0x0041.
        val chars = CharArray(rawLen)
        // Reset so the second pass starts again at the first mixed slot.
        cursor.index = 0
        while (cursor.index < rawLen) {
            val counter = indexB + 93
            indexA = counter % 128
            val position = cursor.index
            // indexB is set to 1 in init and not reassigned in this object, so counter is 94. That
            // is even, the check yields 9, and this branch is skipped.
            if ((if (counter % 2 != 0) 25 else 9) == 25) {
                chars[position] = mixed[position].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methods
                    var method = cache[-9173745]
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 38,
                            (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                            (Process.myPid() shr 22) + 896
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        unscrambleString(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            chars[position] = mixed[position].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                val cache = ReflectionCache.methods
                var method = cache[-9173745]
                if (method == null) {
                    val ownerLength = 38 - KeyEvent.normalizeMetaState(0)
                    val ownerKey = KeyEvent.getDeadChar(0, 0).toChar()
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.loadClass(
                        ownerLength,
                        ownerKey,
                        (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 895
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unscrambleString(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Returned through the array slot, because the method itself returns nothing.
        decoded[0] = String(chars)
    }

    private fun initKeys() {
        // An empty array rather than null, so unscrambleString skips its null adjustment.
        this.keyBytes = ByteArray(0)
        this.keyMask = 127
    }

    /**
     * Delegates to createContainer. Each call therefore builds a fresh container, with the counter
     * updates before and after it.
     */
    override fun invoke(): ScrollContainer {
        val counter = this.offsetA + 17
        this.offsetB = counter % 128
        val createContainer = createContainer()
        val next = this.offsetB + 85
        this.offsetA = next % 128
        return createContainer
    }

    fun createContainer(): ScrollContainer {
        val length = arrayOfNulls<Any>(1)
        // rawLen, hmacByte0In and tagByteIn give the char count, the start offset into charTable
        // and the tag passed to the second helper.
        val rawLen = 4 - KeyEvent.keyCodeFromString("")
        val pointLength = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so this selects 0.
        val hmacByte0In = if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1
        val tagByteIn = (48 - AndroidCharacter.getMirror('0').code).toChar()
        decodeString(rawLen, hmacByte0In, tagByteIn, length)
        // Interned, so equal decoded strings share one instance.
        val intern = (length[0] as String).intern()
        val length2 = arrayOfNulls<Any>(1)
        val rawLen2 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 41
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val hmacByte0In2 = 5 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
        val tagByteIn2 = TextUtils.getCapsMode("", 0, 0).toChar()
        decodeString(rawLen2, hmacByte0In2, tagByteIn2, length2)
        val intern2 = (length2[0] as String).intern()
        // The result of Registry.dispatch is cast straight to Set, so any other return type fails
        // here with ClassCastException.
        val scrollPhase = Registry.dispatch(arrayOfNulls<Any>(0), 1489547042, -1489547038, System.currentTimeMillis().toInt()) as Set<*>
        val frameSpec = ContainerAnimation(SessionConfig.timeout, 0, 8)
        val defaults = Defaults.DEFAULT
        val rawLen3 = TextUtils.indexOf("", "", 0) + 51
        val hmacByte0In3 = ExpandableListView.getPackedPositionGroup(0L) + 45
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val tagByteIn3 = (22911 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
        val length3 = arrayOfNulls<Any>(1)
        decodeString(rawLen3, hmacByte0In3, tagByteIn3, length3)
        val intern3 = (length3[0] as String).intern()
        // The constructor order is the first string, the second string, the set, the animation,
        // the defaults and the third string.
        val container = ScrollContainer(intern, intern2, scrollPhase, frameSpec, defaults, intern3)
        // Only offsetB changes here. invoke then overwrites offsetA from the new offsetB.
        val counter = this.offsetA + 105
        this.offsetB = counter % 128
        return container
    }

    private fun initSeeds() {
        this.seedValue = -5405255734057394141L
        this.charTable = CharArray(0)
    }

    /**
     * Writes hmacByteIn * 2 + 1 bytes and returns them as one string in plaintext[0]. The first
     * byte starts from 101 - hmacInByteIn, and each later byte subtracts the next keyBytes entry.
     */
    private fun unscrambleString(hmacByteIn: Int, offsetIn: Short, hmacInByteIn: Int, plaintext: Array<Any?>) {
        var value = 101 - hmacInByteIn
        var index = 3 - offsetIn * 2
        val source = keyBytes
        val size = hmacByteIn * 2 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var position = 0
        // With no key array, the first byte is lowered by the current index, 3 - offsetIn * 2.
        if (source == null) {
            value = -index + value
        }
        while (true) {
            bytes[position] = value.toByte()
            val next = position + 1
            index++
            if (position == last) {
                // Each byte becomes one char with a zero high byte
                plaintext[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            // This line is reached only when more than one byte is needed. With hmacByteIn 0 the
            // size is 1, so the loop returns after the first byte and never indexes source.
            // Otherwise indexing starts at 4 - offsetIn * 2.
            val b = source!![index]
            position = next
            value = -b + value
        }
    }
}
