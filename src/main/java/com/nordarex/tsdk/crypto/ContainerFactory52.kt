/*
 * Builds a ModuleDescriptor whose three string fields come from decodeString, which runs pairs of
 * packed ints through a 16-round Feistel-style block loop. The object's init block fills nameBytes
 * and key, and decodeString relies on both. key supplies the round keys, and nameBytes feeds
 * decodeName, which makes the method names passed to getMethod. Methods found by reflection are
 * put in ReflectionCache.methods under fixed int ids, and each lookup checks that cache first.
 * invoke delegates to createDescriptor, so the object can be used as a Function0 producing a
 * ModuleDescriptor.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory52 : Function0<ModuleDescriptor> {
    /**
     * Read with !! in decodeString and indexed by decodeName, so it must be set before any decode
     * runs.
     */
    private var nameBytes: ByteArray? = null
    private var key: IntArray? = null

    /**
     * init must run before initKey, and both run when the object is first accessed, before invoke
     * can be reached.
     */
    init {
        init()
        initKey()
    }

    /**
     * Each call builds a new descriptor and repeats all three decodes and the registry dispatch.
     */
    override fun invoke(): ModuleDescriptor = createDescriptor()

    /**
     * The suppression covers the unchecked cast of the dispatch result to Set<Nothing>.
     */
    @Suppress("UNCHECKED_CAST")
    fun createDescriptor(): ModuleDescriptor {
        val first = arrayOfNulls<Any>(1)
        // compareTo returns 1 when elapsed time is positive, so length is 1 + 3 = 4, the four
        // chars that two packed ints decode to.
        decodeString(
            intArrayOf(
                -80731520,
                -1340455508
            ),
            SystemClock.elapsedRealtime().compareTo(0L) + 3,
            first
        )
        // intern() makes equal decoded strings share one instance.
        val asString = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(
            intArrayOf(),
            KeyEvent.getDeadChar(0, 0) + 21,
            second
        )
        val asString0 = (second[0] as String).intern()
        val set = FeatureRegistry.dispatch(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencies = Dependencies(DependencyType.DEFAULT, 2)
        val mode = ModuleMode.DEFAULT
        val third = arrayOfNulls<Any>(1)
        decodeString(
            intArrayOf(),
            ViewConfiguration.getScrollFriction().compareTo(0.0f) + 127,
            third
        )
        val asString1 = (third[0] as String).intern()
        // The decoded strings go into the first, second and last constructor slots, in decode
        // order.
        val isExpanded = ModuleDescriptor(asString, asString0, set, dependencies, mode, asString1)
        return isExpanded
    }

    // Decrypts pairs of packed ints into chars with a 16-round Feistel cipher keyed by [key].
    private fun decodeString(args: IntArray, length: Int, result: Array<Any?>) {
        // state carries index, left and right, and is passed to the reflective calls so they can
        // read and change it.
        val state = CipherState()
        val block = CharArray(4)
        // Each input int yields two chars, so two ints give a four-char buffer.
        val chars = CharArray(args.size * 2)
        var keys = key
        if (keys != null) {
            val mapped = IntArray(keys.size)
            for (i in keys.indices) {
                val callArgs = arrayOf<Any?>(keys[i])
                // Each key word is replaced by the int result of a static one-int method, cached
                // under id 2088758631.
                val value = try {
                    val cache = ReflectionCache.methods
                    var method = cache.get(2088758631)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            33 - ExpandableListView.getPackedPositionChild(0L),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1194
                        ) as Class<*>
                        val size = nameBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The name's seed is nameBytes' size and its offset is that size minus 4.
                        decodeName(0, size, (size - 4).toByte(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *callArgs) as Int
                } catch (e: Throwable) {
                    // Reflection wraps thrown exceptions, so the cause is rethrown when present to
                    // surface the callee's own exception.
                    throw e.cause ?: e
                }
                mapped[i] = value
            }
            keys = mapped
        }
        val roundKeys = IntArray(keys!!.size)
        var source = key
        if (source != null) {
            val mapped = IntArray(source.size)
            for (i in source.indices) {
                val callArgs = arrayOf<Any?>(source[i])
                val value = try {
                    val cache = ReflectionCache.methods
                    var method = cache.get(2088758631)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            View.MeasureSpec.getMode(0) + 34,
                            (Color.rgb(0, 0, 0) + 16777216).toChar(),
                            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 1193
                        ) as Class<*>
                        val size = nameBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, size, (size - 4).toByte(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *callArgs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[i] = value
            }
            source = mapped
        }
        // roundKeys is filled from the second mapped copy of key.
        System.arraycopy(source, 0, roundKeys, 0, roundKeys.size)
        state.index = 0
        // Nothing here increments state.index. The loop relies on the calls that receive state to
        // advance it, and a step of 2 keeps the writes at position * 2 contiguous.
        while (state.index < args.size) {
            val index = state.index
            val word = args[index]
            // Each int is split into its high and low 16-bit halves. Reassembling them at 134 and
            // 135 gives back left = args[index] and right = args[index + 1].
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (args[index + 1] shr 16).toChar()
            block[3] = args[index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // Paired with the call at 178, so flipKey brackets each block's rounds.
            CipherState.flipKey(roundKeys)
            for (round in 0 until 16) {
                // Each round xors left with its round key, derives f from it and combines f with
                // state reflectively to get the new right half. The old right half then becomes
                // left.
                state.left = state.left xor roundKeys[round]
                val f = CipherState.roundFunction(state.left)
                val next = try {
                    val callArgs = arrayOf<Any?>(state, f, state, state)
                    val cache = ReflectionCache.methods
                    var method = cache.get(-525720768)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            51 - View.combineMeasuredStates(0, 0),
                            (9557 - Color.red(0)).toChar(),
                            3031 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(-525720768, method)
                    }
                    (method as Method).invoke(null, *callArgs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = next
            }
            val left = state.left
            val right = state.right
            // After the rounds, the halves are swapped and whitened with roundKeys[16] and
            // roundKeys[17].
            val newRight = left xor roundKeys[16]
            state.right = newRight
            val newLeft = roundKeys[17] xor right
            state.left = newLeft
            // ushr splits the halves without sign extension.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.flipKey(roundKeys)
            val position = state.index
            chars[position * 2] = block[0]
            chars[position * 2 + 1] = block[1]
            chars[position * 2 + 2] = block[2]
            chars[position * 2 + 3] = block[3]
            // Per-block step on the cipher state, resolved reflectively.
            try {
                val callArgs = arrayOf<Any?>(state, state)
                val cache = ReflectionCache.methods
                var method = cache.get(-1688645334)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        AudioTrack.getMinVolume().compareTo(0.0f) + 52,
                        ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 31654).toChar(),
                        2113 - PointF.length(0.0f, 0.0f).compareTo(0.0f)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 3, 0, name)
                    method = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Any::class.java
                    )
                    cache.put(-1688645334, method)
                }
                (method as Method).invoke(null, *callArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length cuts the buffer, so 4 decoded chars with length 3 keep only the first three.
        result[0] = String(chars, 0, length)
    }

    private fun initKey() {
        // decodeString sizes roundKeys from this array's length.
        key = intArrayOf()
    }

    // Builds a reflective method name from the bytes in [nameBytes].
    private fun decodeName(count: Short, seed: Byte, offset: Byte, result: Array<Any?>) {
        // Output bytes start at seed + 117. After each byte, value drops by the next nameBytes
        // entry.
        var value = seed + 117
        val bytes = nameBytes
        // count 0 gives one byte, and the loop returns before it reads nameBytes.
        val size = count * 2 + 1
        // position starts at 3 - offset * 4 and is incremented before each read.
        var position = 3 - offset * 4
        val out = ByteArray(size)
        var i = 0
        if (bytes == null) {
            // When nameBytes is null, the starting value is size minus position instead.
            value = size + -position
        }
        while (true) {
            position++
            out[i] = value.toByte()
            if (++i == size) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has size chars.
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            value += -bytes!![position]
        }
    }

    private fun init() {
        // decodeString reads this array's size as decodeName's seed.
        nameBytes = byteArrayOf()
    }
}
