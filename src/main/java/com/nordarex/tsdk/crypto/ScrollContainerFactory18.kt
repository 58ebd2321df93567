/*
 * Builds a ScrollContainer from three strings decoded at call time, plus a set from SetProvider,
 * fixed dependencies and the default container type. invoke hands off to create, which calls
 * decodeString three times over back-to-back ranges of charTable. decodeString passes each char
 * through static methods found by reflection and cached in ReflectionCache.methods, whose names
 * come from decodeBytes. The companion's counters are shared by all these methods and steer their
 * parity branches. Its initializers must run in source order so keyBytes, charTable and tableSeed
 * are set before INSTANCE is used.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 so INSTANCE can be passed wherever a () -> ScrollContainer is
 * expected.
 */
internal class ScrollContainerFactory18 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {
    override operator fun invoke(): ScrollContainer {
        // stateC is written only by the companion init blocks, where it ends at 56, so step is 139
        // and stateD becomes 11; 139 is odd, so the first branch returns create().
        val step = stateC + 83
        stateD = step % 128
        if (step % 2 != 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    /**
     * Each call builds a new ScrollContainer; the decoded strings are interned, so repeated calls
     * share the same String instances.
     */
    fun create(): ScrollContainer {
        // With meta state 0 and no dead char these give length 4, offset 0 and key 0, so the first
        // string comes from charTable[0..3].
        val firstLength = 4 - KeyEvent.normalizeMetaState(0)
        val firstOffset = KeyEvent.getDeadChar(0, 0)
        val firstKey = KeyEvent.getDeadChar(0, 0).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstLength, firstOffset, firstKey, firstOut)
        val s = (firstOut[0] as String).intern()
        // Shifting these small millisecond values right by 16 leaves 0, so length is 28 and offset
        // 4: the second string covers charTable[4..31], right after the first.
        val secondLength = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 28
        val secondOffset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 4
        val secondKey = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondOffset, secondKey, secondOut)
        val s2 = (secondOut[0] as String).intern()
        // The result is cast to Set<*>, so any other return type raises ClassCastException here.
        val set = SetProvider.resolve(arrayOf<Any?>(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(DependencyType.DEFAULT, 5)
        val containerType = ContainerType.DEFAULT
        // lastIndexOf on an empty string returns -1, so length is 173 and offset 32, continuing
        // after the second range.
        val thirdLength = TextUtils.lastIndexOf("", '0', 0, 0) + 174
        val thirdOffset = KeyEvent.normalizeMetaState(0) + 32
        val thirdKey = (48800 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdLength, thirdOffset, thirdKey, thirdOut)
        val s3 = (thirdOut[0] as String).intern()
        val container = ScrollContainer(s, s2, set, dependencies, containerType, s3)
        // With stateC at 56, step is 69, which is odd, so the container is returned and stateD
        // becomes 69.
        val step = stateC + 13
        stateD = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        private lateinit var charTable: CharArray
        private var tableSeed = 0L
        /**
         * stateA to stateD are counters kept modulo 128; each method adds a constant to one,
         * stores the result in another and branches on its parity.
         */
        private var stateA = 0
        private var stateB = 0
        private var stateC = 0
        private var stateD = 0

        /**
         * Companion initializers run in source order, so the fields are set before INSTANCE is
         * constructed and the check below sees stateD = 1.
         */
        init {
            init0()
            stateA = 0
            stateB = 1
            stateC = 0
            stateD = 1
            init1()
        }

        @JvmField
        val INSTANCE = ScrollContainerFactory18()

        init {
            // 1 + 55 = 56 is even, so no exception is thrown, and stateC starts at 56 for invoke
            // and create.
            val step = stateD + 55
            stateC = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes `length` chars of charTable starting at `offset` through reflectively resolved helpers; result goes to out[0].
        private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            // There are two passes: the first turns each table char into a long through three
            // reflected calls, and the second narrows each long to a char and builds the String.
            try {
                val counter = Counter()
                val values = LongArray(length)
                counter.index = 0
                // counter.index is set only at the start of each pass here, so the loop ends only
                // through the reflected call that receives the counter.
                while (counter.index < length) {
                    val index = counter.index
                    val step = stateB + 9
                    stateA = step % 128
                    val ch = charTable[offset + index]
                    val cache = ReflectionCache.methods
                    // Each method is resolved once and cached under a fixed key; key -9173745 is
                    // also used by the second pass, so whichever path runs first fills it.
                    var mixLookup = cache.get(1073987954)
                    if (mixLookup == null) {
                        val classId = TextUtils.indexOf("", '0') + 36
                        val cpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(classId,
                                (54923 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                                KeyEvent.normalizeMetaState(0) + 2693) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, 0, name)
                        mixLookup = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(1073987954, mixLookup)
                    }
                    // The long returned for the char code is then combined with the position,
                    // tableSeed and the caller's key in the next call.
                    val mixed = (mixLookup as Method).invoke(null, ch.code) as Long
                    val position = counter.index.toLong()
                    val seed = tableSeed
                    var keyLookup = cache.get(1625422853)
                    if (keyLookup == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val classId = 47 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                        val classKey = (Gravity.getAbsoluteGravity(0, 0) + 60672).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(classId, classKey,
                                (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 2430) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 2, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        keyLookup = owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        cache.put(1625422853, keyLookup)
                    }
                    values[index] = (keyLookup as Method).invoke(null, mixed, position, seed, key.code) as Long
                    var advanceLookup = cache.get(-9173745)
                    if (advanceLookup == null) {
                        val classId = 38 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(classId,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                896 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        advanceLookup = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-9173745, advanceLookup)
                    }
                    (advanceLookup as Method).invoke(null, counter, counter)
                }
                val chars = CharArray(length)
                counter.index = 0
                // stateA is only ever set to 0 or to odd stateB plus an odd constant, so it stays
                // even and stateB stays odd; branch is therefore always even, and the second path
                // below is the one taken.
                val step = stateA + 59
                stateB = step % 128
                while (true) {
                    val index = counter.index
                    if (index >= length) {
                        out[0] = String(chars)
                        return
                    }
                    val branch = stateB + 15
                    stateA = branch % 128
                    // Only the low 16 bits of each long survive the toInt().toChar() narrowing.
                    chars[index] = values[index].toInt().toChar()
                    val cache = ReflectionCache.methods
                    var advanceLookup = cache.get(-9173745)
                    if (branch % 2 != 0) {
                        if (advanceLookup == null) {
                            val owner = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0') + 39,
                                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                    895 - TextUtils.lastIndexOf("", '0', 0, 0)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            advanceLookup = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-9173745, advanceLookup)
                        }
                        (advanceLookup as Method).invoke(null, counter, counter)
                        throw NullPointerException()
                    }
                    if (advanceLookup == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 37,
                                Color.alpha(0).toChar(), Color.green(0) + 896) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        advanceLookup = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-9173745, advanceLookup)
                    }
                    (advanceLookup as Method).invoke(null, counter, counter)
                }
            } catch (e: Throwable) {
                // Method.invoke wraps callee exceptions in InvocationTargetException; rethrowing
                // the cause surfaces the callee's own exception to create's caller.
                throw e.cause ?: e
            }
        }

        // Builds a (count * 2 + 1)-byte string from keyBytes; each byte maps to one char with a zero high byte.
        private fun decodeBytes(count: Int, seed: Byte, start: Int, out: Array<Any?>) {
            // Every caller passes count 0, so size is 1 and last is 0; the loop writes one byte
            // and returns before keyBytes is indexed, so the single char depends on seed alone,
            // and seeds 0, 1 and 2 give three distinct names.
            var position = 3 - start * 2
            val bytes = keyBytes
            var value = 101 - seed
            val size = count * 2 + 1
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            if (bytes == null) {
                // value becomes last minus the starting value; for count 0 that is seed - 101.
                value = last + -value
            }
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                value += -bytes!![position]
            }
        }

        private fun init1() {
            // Sets the seed passed to the second reflected method for every char, and the table
            // decodeString reads; this runs after init0 in the first init block.
            tableSeed = 6212999476049230628L
            charTable = charArrayOf()
        }

        private fun init0() {
            // keyBytes is indexed by decodeBytes only when count is above 0.
            keyBytes = byteArrayOf()
            keyOffset = 220
        }
    }
}
