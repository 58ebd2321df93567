/*
 * Builds a ScrollContainer on demand through a no-argument callable, with the companion holding
 * one shared instance. Calling invoke runs createContainer, which fills the container with three
 * strings from decryptString, a string set from SetRegistry, and a fixed animation config and
 * mode. decryptString takes each character through three static methods found by reflection and
 * cached in ClassResolver.methodCache; decodeMethodName builds the names of those methods. The
 * companion init fills stringData, decodeTable and the branch counters before the instance is
 * created, so any decode happens after this setup.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements Function0, so the instance can be passed wherever a
 * () -> ScrollContainer is expected and is called through invoke.
 */
internal class ScrollContainerProvider10 internal constructor() : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {
    /**
     * Builds a fresh ScrollContainer on each call from three interned decoded strings, a registry
     * set, an AnimationConfig and ContainerMode.DEFAULT; nothing is cached between calls.
     */
    fun createContainer(): ScrollContainer {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The length, offset and key arguments are worked out from platform values such as the
        // thread clock and ViewConfiguration timeouts, and the decoded result is interned so equal
        // strings share one instance.
        val intern = decryptString(3 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1), View.resolveSizeAndState(0, 0, 0), (55362 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()).intern()
        val intern2 = decryptString(ExpandableListView.getPackedPositionType(0L) + 30, (ViewConfiguration.getJumpTapTimeout() shr 16) + 2, (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()).intern()
        // The set comes from SetRegistry.invokeDispatch with no arguments, two fixed ints and the
        // low 32 bits of the wall clock; the unchecked cast relies on that call returning a Set of
        // strings.
        val set = SetRegistry.invokeDispatch(arrayOf<Any>(), 1489547042, -1489547038, System.currentTimeMillis().toInt()) as Set<String>
        // The animation uses the dragListener style with the fixed values 0 and 252, so every
        // container built here gets the same animation settings.
        val animation = AnimationConfig(AnimationStyle.dragListener, 0, 252)
        val mode = ContainerMode.DEFAULT
        val intern3 = decryptString(Color.argb(0, 0, 0, 0) + 89, 32 - (ViewConfiguration.getDoubleTapTimeout() shr 16), (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()).intern()
        // Argument order matches the ScrollContainer constructor: first decoded string, second
        // decoded string, set, animation, mode, then the third decoded string.
        val container = ScrollContainer(intern, intern2, set, animation, mode, intern3)
        // After init, branchState is 93 and nothing else in this class writes it, so step is 202
        // and branchCounter becomes 74.
        val step = branchState + 109
        branchCounter = step % 128
        // 202 is even, so with the state left by init the container is returned and the throw
        // below is not reached.
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Character table read by decryptString at offset plus position; initDecodeData sets it.
         */
        private var decodeTable: CharArray? = null
        /**
         * Passed unchanged as the third argument to the per-character mixing method for every
         * character.
         */
        private var decodeSeed = 0L

        /**
         * Byte table read by decodeMethodName for names longer than one byte; initStringData sets
         * it.
         */
        private var stringData: ByteArray? = null
        private var stringSeed = 0

        // Counters feeding the opaque branch checks
        private var decodeBranchSeed = 0
        private var decodeBranchState = 0
        private var branchCounter = 0
        private var branchState = 0

        /**
         * Exposed as a static Java field so Java callers can use the single shared provider
         * without going through Companion.
         */
        @JvmField
        val instance: ScrollContainerProvider10

        /**
         * The order matters: initStringData runs first, then the counters are reset, then
         * initDecodeData, and only after that is the instance created, so the decode tables are
         * set before any caller can reach invoke.
         */
        init {
            initStringData()
            decodeBranchSeed = 0
            decodeBranchState = 1
            branchCounter = 0
            branchState = 1
            initDecodeData()
            instance = ScrollContainerProvider10()
            // branchCounter is 0 here, so step is 93 and branchState becomes 93; 93 is odd, so
            // init finishes without throwing.
            val step = branchCounter + 93
            branchState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Sets the seed and character table that decryptString reads; calling it again resets
         * both.
         */
        @JvmStatic
        internal fun initDecodeData() {
            decodeSeed = 8171321876222115925L
            decodeTable = charArrayOf()
        }

        /**
         * Sets stringData to a non-null array, which keeps decodeMethodName off its null-data
         * branch.
         */
        @JvmStatic
        internal fun initStringData() {
            stringData = byteArrayOf()
            stringSeed = 185
        }

        // Decodes a string from the table, each character mixed through reflectively resolved helpers
        private fun decryptString(length: Int, offset: Int, key: Char): String {
            // The cursor is shared with the reflective helpers, which receive it as both
            // arguments; its index is the loop position in both phases.
            val cursor = DecodeCursor()
            // Holds one mixed long per output character between the first and the second phase.
            val decoded = LongArray(length)
            cursor.index = 0
            // Set only in a catch block just before breaking out of the decode loop, so it is
            // always assigned when the rethrow code below runs.
            lateinit var failure: Throwable
            decode@ while (true) {
                val position = cursor.index
                // The first phase runs while the cursor index is below length; once it reaches
                // length, the second phase turns the stored longs into characters. With length 0
                // both phases end at once and the result is an empty string.
                if (position >= length) {
                    val chars = CharArray(length)
                    cursor.index = 0
                    while (true) {
                        val charPosition = cursor.index
                        if (charPosition >= length) {
                            return String(chars)
                        }
                        // decodeBranchSeed is set to 0 in init and not changed anywhere else here,
                        // so step is 15, which is odd, and the loop skips this block and goes to
                        // the conversion after it.
                        val step = decodeBranchSeed + 15
                        decodeBranchState = step % 128
                        if (step % 2 == 0) {
                            // The long is cut to an Int and then to a Char, so only its low 16
                            // bits reach the string.
                            chars[charPosition] = decoded[charPosition].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = cursor
                                args[0] = cursor
                                // Each helper Method is resolved on first use and stored in the
                                // shared methodCache under a fixed int key, so later characters
                                // and later calls skip the class lookup and getMethod.
                                val methodCache = ClassResolver.methodCache
                                var method = methodCache[-9173745]
                                if (method == null) {
                                    // The class lookup arguments are worked out from
                                    // ViewConfiguration values; the result is cast to Class and
                                    // searched for a public static two-Object method.
                                    val classKey = 38 - (ViewConfiguration.getScrollBarSize() shr 8)
                                    val scrollFriction = ViewConfiguration.getScrollFriction()
                                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val resolved = ClassResolver.resolveClass(classKey,
                                            (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                                            (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 895) as Class<*>
                                    val low: Byte = -1
                                    val high = (low + 1).toByte()
                                    val name = decodeMethodName(low.toInt(), high, (high + 2).toByte().toInt())
                                    method = resolved.getMethod(name, Any::class.java, Any::class.java)
                                    methodCache[-9173745] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                failure = e
                                break@decode
                            }
                            throw NullPointerException()
                        }
                        // The path normally taken in the second phase: store the character, then
                        // call the cursor helper. Nothing else in this loop changes cursor.index,
                        // so this call is what moves the loop forward.
                        chars[charPosition] = decoded[charPosition].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val methodCache = ClassResolver.methodCache
                            // Uses the same cache key, -9173745, as the first phase, so a Method
                            // resolved there is reused here.
                            var method = methodCache[-9173745]
                            if (method == null) {
                                val classKey = (ViewConfiguration.getJumpTapTimeout() shr 16) + 38
                                val classTag = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                                val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val resolved = ClassResolver.resolveClass(classKey, classTag,
                                        896 - (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1)) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = decodeMethodName(low.toInt(), high, (high + 2).toByte().toInt())
                                method = resolved.getMethod(name, Any::class.java, Any::class.java)
                                methodCache[-9173745] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Any failure in lookup or invocation, including a failed cast, ends
                            // decoding and goes to the rethrow code below.
                            failure = e
                            break@decode
                        }
                    }
                } else {
                    // With decodeBranchSeed at 0, step is 113, which is odd, so the first phase
                    // uses the else branch, which reads decodeTable at offset plus position.
                    val step = decodeBranchSeed + 113
                    decodeBranchState = step % 128
                    if (step % 2 == 0) {
                        // Taken only when the sum is even; it reads the table at offset divided by
                        // position instead of offset plus position.
                        val encoded = decodeTable!![offset / position]
                        val methodCache: MutableMap<Int, Any?>
                        val charValue: Long
                        try {
                            val args = arrayOf<Any?>(encoded.code)
                            methodCache = ClassResolver.methodCache
                            var method = methodCache[1073987954]
                            if (method == null) {
                                val resolved = ClassResolver.resolveClass((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 35,
                                        (TextUtils.getOffsetBefore("", 0) + 54922).toChar(),
                                        (android.os.Process.myTid() shr 22) + 2693) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = decodeMethodName(low.toInt(), high, (high + 1).toByte().toInt())
                                method = resolved.getMethod(name, Int::class.java)
                                methodCache[1073987954] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break@decode
                        }
                        val cursorValue = cursor.index.toLong()
                        val seed = decodeSeed
                        val mixedValue: Long
                        try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = key.code
                            args[2] = seed
                            args[1] = cursorValue
                            args[0] = charValue
                            var method = methodCache[1625422853]
                            if (method == null) {
                                val resolved = ClassResolver.resolveClass(Color.alpha(0) + 47,
                                        (60672 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                        TextUtils.indexOf("", '0', 0, 0) + 2432) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = decodeMethodName(low.toInt(), high, high.toInt())
                                val longType = Long::class.java
                                method = resolved.getMethod(name, longType, longType, longType, Int::class.java)
                                methodCache[1625422853] = method
                            }
                            mixedValue = (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break@decode
                        }
                        decoded[position] = mixedValue
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            var method = methodCache[-9173745]
                            if (method == null) {
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val classKey = (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 37
                                val classTag = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                                val complexValue = TypedValue.complexToFloat(0)
                                val resolved = ClassResolver.resolveClass(classKey, classTag,
                                        (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 896) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = decodeMethodName(low.toInt(), high, (high + 2).toByte().toInt())
                                method = resolved.getMethod(name, Any::class.java, Any::class.java)
                                methodCache[-9173745] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            failure = e
                            break@decode
                        }
                    } else {
                        // For example, with offset 30 and a cursor at 2, this reads
                        // decodeTable[32]; an index outside the table throws and ends up in the
                        // catch below.
                        val encoded = decodeTable!![offset + position]
                        val methodCache: MutableMap<Int, Any?>
                        val charValue: Long
                        try {
                            // The table character is passed as its Int code to a one-Int method
                            // that returns a long.
                            val args = arrayOf<Any?>(encoded.code)
                            methodCache = ClassResolver.methodCache
                            var method = methodCache[1073987954]
                            // The lookup arguments here come from CPU time, a tap timeout and
                            // View.resolveSize, and the name is one byte built by decodeMethodName
                            // with seed 1.
                            if (method == null) {
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val resolved = ClassResolver.resolveClass((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 34,
                                        (54922 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                        2693 - View.resolveSize(0, 0)) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = decodeMethodName(low.toInt(), high, (high + 1).toByte().toInt())
                                method = resolved.getMethod(name, Int::class.java)
                                methodCache[1073987954] = method
                            }
                            // The cast to Long means the helper's boxed result must be a
                            // java.lang.Long, or a ClassCastException ends decoding.
                            charValue = (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break@decode
                        }
                        // The cursor index is read after the first helper call, so if that call
                        // moved it, the moved value is what gets mixed.
                        val cursorValue = cursor.index.toLong()
                        val seed = decodeSeed
                        val mixedValue: Long
                        try {
                            // The mixing method is called as (charValue, cursorValue, decodeSeed,
                            // key code), matching the long, long, long, int signature resolved
                            // below.
                            val args = arrayOfNulls<Any>(4)
                            args[3] = key.code
                            args[2] = seed
                            args[1] = cursorValue
                            args[0] = charValue
                            var method = methodCache[1625422853]
                            if (method == null) {
                                val resolved = ClassResolver.resolveClass(View.getDefaultSize(0, 0) + 47,
                                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 60672).toChar(),
                                        Color.blue(0) + 2431) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = decodeMethodName(low.toInt(), high, high.toInt())
                                val longType = Long::class.java
                                method = resolved.getMethod(name, longType, longType, longType, Int::class.java)
                                methodCache[1625422853] = method
                            }
                            mixedValue = (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break@decode
                        }
                        // The result is stored at the position read at the top of this pass, not
                        // at the current cursor index, so a helper that moves the cursor cannot
                        // shift where results go.
                        decoded[position] = mixedValue
                        // Advances through the same cursor helper as the second phase; if it never
                        // moves cursor.index forward, this loop does not end.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            var method = methodCache[-9173745]
                            if (method == null) {
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val classKey = 39 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                                val classTag = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                                val uptime = SystemClock.uptimeMillis()
                                val resolved = ClassResolver.resolveClass(classKey, classTag,
                                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 895) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = decodeMethodName(low.toInt(), high, (high + 2).toByte().toInt())
                                method = resolved.getMethod(name, Any::class.java, Any::class.java)
                                methodCache[-9173745] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            failure = e
                            break@decode
                        }
                    }
                }
            }
            // Surface the real failure behind reflective invocation wrappers
            val cause = failure.cause
            // Reflective Method.invoke wraps exceptions thrown by the target method, so the cause
            // is thrown when present. A failure that has no cause, such as a failed cast, is
            // thrown as it is.
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        /**
         * Builds a method name by starting at seed plus 99 and, for each later byte, subtracting
         * the next stringData byte. Every call in this file passes lengthKey 0, which gives a
         * one-byte name.
         */
        private fun decodeMethodName(start: Int, lengthKey: Byte, seed: Int): String {
            // For example, lengthKey 0 gives length 1 and lengthKey -1 gives 4; a lengthKey of 1
            // or more makes the length zero or negative, so ByteArray or the first write fails.
            val length = 1 - lengthKey * 3
            val data = stringData
            // start is -1 at every call here, so position begins at 3 and the first read from data
            // is at index 4.
            var value = seed + 99
            var position = start + 4
            val result = ByteArray(length)
            var index = 0
            // Only when stringData has not been set; the start value is then rebased as position
            // minus value.
            if (data == null) {
                value = position + -value
            }
            while (true) {
                val next = index + 1
                // The write comes before the length check, so the first byte is always produced,
                // even when no data is read.
                result[index] = value.toByte()
                position++
                if (next == length) {
                    // Uses the String(bytes, hibyte) constructor with hibyte 0, so each byte
                    // becomes one character whose high byte is zero.
                    return java.lang.String(result, 0).toString()
                }
                // Reached only for names longer than one byte; data must then be non-null and at
                // least as long as the last position read.
                val delta = data!![position]
                index = next
                value += -delta
            }
        }
    }

    /**
     * The Function0 entry point; it only updates branchCounter and hands off to createContainer.
     */
    operator override fun invoke(): ScrollContainer {
        // branchState is 93 after init, so step is 142 and branchCounter becomes 14 before
        // createContainer runs.
        val step = branchState + 49
        branchCounter = step % 128
        val container = this.createContainer()
        // next is 140, which is even, so the container from createContainer is returned.
        val next = branchState + 47
        branchCounter = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }
}
