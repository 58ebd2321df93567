/*
 * Builds a ScrollContainer on demand: calling the object runs createContainer, which decodes three
 * strings with decodeChars, reads a set from Registry.lookup, and combines them with a
 * Dependencies and the ScrollDefaults tag. decodeChars resolves three helper methods by
 * reflection, caches each in ReflectionCache.methodCache under a fixed int key, and gets their
 * names from decodeName, which reads keyBytes. The init block must fill the key bytes, seed and
 * char table before any decoding runs. Four int fields step through values modulo 128 as calls
 * proceed.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Being a zero-arity Lambda that also implements () -> Any lets this singleton be passed wherever
 * a no-argument function is expected; each call yields a new container.
 */
internal object TagProvider294 : Lambda<Any>(0), () -> Any {
    /**
     * Read by decodeName; when null, decodeName starts from a value derived from position and
     * length instead.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Passed as the third long to the combine helper for every decoded char.
     */
    private var seed: Long = 0L
    /**
     * lateinit, so decodeChars throws UninitializedPropertyAccessException if initTables has not
     * run first.
     */
    private lateinit var charTable: CharArray
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    /**
     * initKeys and initTables run before the object is usable, so every later decode sees the keys
     * and tables they set.
     */
    init {
        initKeys()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initTables()
        // stateB is 1 here, so stateA becomes 58.
        stateA = (stateB + 57) % 128
    }

    override fun invoke(): Any {
        // On a first call stateB is 1, so stateA becomes 120.
        stateA = (stateB + 119) % 128
        val container = createContainer()
        // createContainer has just set stateA to (1 + 9) % 128 = 10, so stateB becomes 89.
        stateB = (stateA + 79) % 128
        return container
    }

    fun createContainer(): ScrollContainer {
        val s: String
        val s1: String
        val s2: String
        // decodeChars has no return value; it writes the decoded String into slot 0 of this
        // one-element array.
        val o = arrayOfNulls<Any>(1)
        decodeChars((ViewConfiguration.getPressedStateDuration() shr 16) + 4, ViewConfiguration.getMaximumDrawingCacheSize() shr 24, (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(), o)
        // Interning makes equal decoded strings share one instance.
        s = (o[0] as String).intern()
        val o1 = arrayOfNulls<Any>(1)
        decodeChars(33 - View.getDefaultSize(0, 0), 4 - Color.red(0), (Process.myPid() shr 22).toChar(), o1)
        s1 = (o1[0] as String).intern()
        // The result must be a Set, or the cast throws ClassCastException; the last argument is
        // the current time truncated to Int.
        val set: Set<*> = Registry.lookup(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val unlto = Dependencies(ScrollDefaults.dragListener, 2)
        val tagl = ScrollDefaults.tag
        val o2 = arrayOfNulls<Any>(1)
        decodeChars(View.MeasureSpec.getSize(0) + 239, 36 - Process.getGidForName(""), (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(), o2)
        s2 = (o2[0] as String).intern()
        // Argument order is s, s1, set, unlto, tagl, s2.
        val sc = ScrollContainer(s, s1, set, unlto, tagl, s2)
        stateA = (stateB + 9) % 128
        return sc
    }

    // Builds a method name byte by byte from the key bytes.
    private fun decodeName(base: Short, offset: Short, half: Byte, out: Array<Any?>) {
        // Every call in this code passes half 0, giving length 1 and last 0, so the loop stores
        // one byte and returns before reading any key byte.
        val length = 1 - half * 2
        var value = 101 - base
        val bytes = keyBytes
        // Position starts four past offset and is advanced before each key byte is read.
        var position = offset + 4
        val resultArray = ByteArray(length)
        var counter = -1
        val last = length - 1
        if (bytes == null) {
            value = position + -last
            counter = -1
        }
        while (true) {
            counter++
            position++
            resultArray[counter] = value.toByte()
            // The result is finished once the last slot is filled, so no key byte is read after
            // it.
            if (counter == last) {
                // ISO_8859_1 maps each byte to exactly one char in the range 0 to 255.
                out[0] = String(resultArray, Charsets.ISO_8859_1)
                return
            }
            // Each following byte is the previous value minus the key byte at the advanced
            // position.
            value += -bytes!![position]
        }
    }

    // Decodes a string from the char table through reflectively resolved helper methods.
    private fun decodeChars(length: Int, offset: Int, seedXor: Char, out: Array<Any?>) {
        // The whole decode sits in one try so that reflective failures reach the caller unwrapped.
        try {
            // Neither loop increments state.i itself; progress depends on the advance method
            // invoked with state.
            val state = DecodeState()
            // Holds one long per output char, filled by the first pass and narrowed in the second.
            val finalKey = LongArray(length)
            state.i = 0
            counterB = (counterA + 89) % 128

            while (state.i < length) {
                val index = state.i
                // Reads charTable[offset + index], so offset + length must not exceed the table
                // size.
                val tableChar = charTable[offset + index]
                val cache = ReflectionCache.methodCache

                // Each helper is resolved once, stored under its int key, and reused by later
                // iterations and later calls.
                var method = cache[1073987954]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0) + 36, (54922 - Color.argb(0, 0, 0, 0)).toChar(), 2693 - ExpandableListView.getPackedPositionGroup(0L)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(1, -1, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1073987954] = method
                }
                // Static invocation with a null receiver, taking the char code and returning a
                // Long.
                val mixed = (method as Method).invoke(null, tableChar.code) as Long

                var combine = cache[1625422853]
                if (combine == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectionCache.loadClass(
                        48 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        (60673 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                        2431 - TextUtils.indexOf("", "", 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(2, -1, 0, name)
                    // The combine helper takes three longs and an int: mixed value, position, seed
                    // and seedXor.
                    combine = owner.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1625422853] = combine
                }
                finalKey[index] = (combine as Method).invoke(null, mixed, state.i.toLong(), seed, seedXor.code) as Long

                // All three lookup sites for the advance helper share key -9173745, so whichever
                // runs first fills the cache for the rest.
                var advance = cache[-9173745]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(38 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(), 895 - TextUtils.lastIndexOf("", '0')) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, -1, 0, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = advance
                }
                (advance as Method).invoke(null, state, state)
            }

            val charArray = CharArray(length)
            state.i = 0
            while (state.i < length) {
                val index = state.i
                val step = counterA + 123
                counterB = step % 128
                // With counterA at 0, step is 123, which is odd, so this branch is skipped.
                if (step % 2 == 0) {
                    charArray[index] = finalKey[index].toInt().toChar()
                    val cache = ReflectionCache.methodCache
                    var advance = cache[-9173745]
                    if (advance == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass(
                            38 - (Process.myTid() shr 22),
                            Color.argb(0, 0, 0, 0).toChar(),
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 895
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, -1, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                    throw NullPointerException()
                }
                // Narrowing to Int and then to Char keeps the low 16 bits of each long.
                charArray[index] = finalKey[index].toInt().toChar()
                val cache = ReflectionCache.methodCache
                var advance = cache[-9173745]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(86 - AndroidCharacter.getMirror('0').code, TextUtils.getTrimmedLength("").toChar(), 896 - (ViewConfiguration.getScrollDefaultDelay() shr 16)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, -1, 0, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = advance
                }
                (advance as Method).invoke(null, state, state)
            }

            // The result is delivered through out[0], as createContainer expects.
            out[0] = String(charArray)
        } catch (e: Throwable) {
            // Unwrap reflective invocation failures
            throw e.cause ?: e
        }
    }

    /**
     * Must run before decodeName is called, because it sets the keyBytes that decodeName reads.
     */
    private fun initKeys() {
        keyBytes = ByteArray(0)
        keyOffset = 92
    }

    /**
     * Sets the seed and char table that decodeChars reads.
     */
    private fun initTables() {
        seed = -5016546585863612294L
        charTable = CharArray(0)
    }
}
