/*
 * Builds a ContainerDescriptor from three decoded strings, a string set from SetProvider.dispatch,
 * default settings and a default kind. The object's init block fills the keys and constants before
 * any call. invoke delegates to createContainer, which calls decryptString once per string with
 * its own length, table offset and key. decryptString finds three helper methods through
 * ReflectionCache, gets their names from decodeBytes, and keeps them in the shared method cache
 * for later calls. The stateLow/stateHigh and stepA/stepB counters are updated modulo 128 along
 * the way, and the parity of stateLow decides which branch runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * As a Kotlin object this is a lazily created singleton, and as a Function0 it can be called like
 * a function. Its init block runs once, on first access, before invoke or createContainer can run.
 */
internal object ScrollContainerFactory16 : Function0<Any?> {
    /**
     * decodeBytes reads this only when it builds more than one byte. When it is null, decodeBytes
     * lowers its starting value by the output length instead.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Passed unchanged as the third argument of the mixer method for every character that
     * decryptString decodes.
     */
    private var blendKey: Long = 0L
    /**
     * decryptString reads its source characters from here, at table positions offset through
     * offset + length - 1 on the branch that runs.
     */
    private lateinit var charTable: CharArray
    /**
     * Nothing here reassigns this, so it stays 0. That makes the first loop's parity 77 and the
     * second loop's 67, both odd, so the else paths run.
     */
    private var stateLow: Int = 0
    private var stateHigh: Int = 1
    private var stepA: Int = 0
    private var stepB: Int = 1

    init {
        // Keys come before constants, and both come before the stepA update, so every field is set
        // before the object can be used.
        initKeys()
        initConstants()
        val step = stepB + 7
        stepA = step % 128
    }

    /**
     * Does no work of its own beyond updating stepB; it returns whatever createContainer builds.
     */
    override fun invoke(): ContainerDescriptor {
        stepB = (stepA + 111) % 128
        val container = createContainer()
        stepB = (stepA + 99) % 128
        return container
    }

    fun createContainer(): ContainerDescriptor {
        val decrypted = arrayOfNulls<Any>(1)
        // The platform calls here give fixed results: the empty-string indexOf and resolveOpacity
        // return 0, and the mirror of '0' is '0' (code 48). This gives length 4, offset 0 and key
        // 0, so the string comes from table positions 0 through 3.
        decryptString(4 - TextUtils.indexOf("", "", 0), 48 - AndroidCharacter.getMirror('0').code, Drawable.resolveOpacity(0, 0).toChar(), decrypted)
        // intern() makes equal decoded strings share one pooled instance.
        val primaryText = (decrypted[0] as String).intern()
        val decrypted2 = arrayOfNulls<Any>(1)
        // indexOf of '0' in an empty string is -1, so the length is 32. The offset is 4 and the
        // key is char 1316. That covers table positions 4 through 35, which start right after the
        // first string's range.
        decryptString(TextUtils.indexOf("", '0') + 33, 4 - View.resolveSizeAndState(0, 0, 0), (1316 - Gravity.getAbsoluteGravity(0, 0)).toChar(), decrypted2)
        val secondaryText = (decrypted2[0] as String).intern()
        // The last argument is the current wall-clock time in milliseconds, truncated to Int. The
        // result is cast to Set<String> without a check.
        val supportedSet = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val settings = ContainerSettings(ContainerDefaults.DEFAULT, 0, 0b1000)
        val kind = ContainerKind.DEFAULT
        val decrypted3 = arrayOfNulls<Any>(1)
        // Length 310 and offset 36 continue the table just after the second string, ending at
        // position 345. The key is -1 + 1 = 0.
        decryptString(310 - Color.alpha(0), View.MeasureSpec.makeMeasureSpec(0, 0) + 36, (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(), decrypted3)
        val detailText = (decrypted3[0] as String).intern()
        // The constructor takes the three decoded strings in the order primary, secondary, detail,
        // with the set, settings and kind between them.
        val container = ContainerDescriptor(primaryText, secondaryText, supportedSet, settings, kind, detailText)
        stepB = (stepA + 105) % 128
        return container
    }

    private fun initKeys() {
        keyBytes = ByteArray(0)
        keyOffset = 0x3d
    }

    private fun initConstants() {
        blendKey = -8098951767377180662L
        charTable = CharArray(0)
    }

    // Builds a helper method name from the key bytes.
    private fun decodeBytes(len: Byte, s: Short, h: Short, getVar: Array<Any?>) {
        // The output length is 1 - len * 4. Every caller passes len 0, which gives exactly one
        // byte.
        val n = 1 - len * 4
        val keyLocal = keyBytes
        var hypnos = s + 4
        var erythros = h + 0x63
        val aether = ByteArray(n)
        var index = 0
        if (keyLocal == null) {
            // Only when there are no key bytes is the starting value lowered by the output length.
            erythros = -n + erythros
        }
        // Each pass writes the current value and stops once the array is full. When more bytes
        // remain, the next byte is the previous value minus the next key byte. With one byte the
        // loop ends before keyBytes is read.
        while (true) {
            hypnos++
            val next = index + 1
            aether[index] = erythros.toByte()
            if (next == n) {
                // ISO-8859-1 maps each byte to the char with the same unsigned value, so the name
                // keeps exactly n characters.
                getVar[0] = String(aether, Charsets.ISO_8859_1)
                return
            }
            val delta = keyLocal!![hypnos]
            index = next
            erythros = -delta + erythros
        }
    }

    // Decodes a string from the character table; the helper methods are resolved
    // reflectively once and kept in the shared method cache.
    private fun decryptString(length: Int, offset: Int, key: Char, getVar: Array<Any?>) {
        // holder.index is the loop counter for both passes. It goes to the advancer method as both
        // arguments. Nothing else here changes it, so each loop ends only because that call moves
        // the index forward.
        val holder = IndexCursor()
        val values = LongArray(length)
        holder.index = 0
        while (holder.index < length) {
            val index = holder.index
            val parity = stateLow + 77
            stateHigh = parity % 128
            // The two branches differ in how they read charTable and in the loadClass arguments
            // they compute. Both use the same cache keys, so whichever branch resolves a method
            // first fills the cache for the other.
            if (parity % 2 == 0) {
                val charValue = charTable[offset % index]
                try {
                    val cache = ReflectionCache.methodCache
                    // The fixed integer keys are shared by every decryptString call. Each helper
                    // is looked up and reflected once, then reused from the cache.
                    var charToLong = cache[1073987954]
                    if (charToLong == null) {
                        val type = ReflectionCache.loadClass(
                            35 - View.getDefaultSize(0, 0),
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 54922).toChar(),
                            2693 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        ) as Class<*>
                        val seed: Byte = 0
                        val base = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, base.toShort(), (-base).toByte().toShort(), name)
                        charToLong = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1073987954] = charToLong
                    }
                    // A static call, since the receiver is null, that turns the table character's
                    // code into a Long before mixing.
                    val charCode = (charToLong as Method).invoke(null, charValue.code) as Long
                    val position = holder.index.toLong()
                    val blend = blendKey
                    var mixer = cache[1625422853]
                    if (mixer == null) {
                        val slop = (ViewConfiguration.getWindowTouchSlop() shr 8) + 47
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionCache.loadClass(
                            slop,
                            (elapsedRealtimeNanos.compareTo(0L) + 60671).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 2432
                        ) as Class<*>
                        val seed: Byte = 0
                        val base = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, base.toShort(), (base + 1).toByte().toShort(), name)
                        mixer = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1625422853] = mixer
                    }
                    // The mixed value for this position depends on the character code, its index
                    // within this string, blendKey and the per-call key.
                    values[index] = (mixer as Method).invoke(null, charCode, position, blend, key.code) as Long
                    var advancer = cache[-9173745]
                    if (advancer == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val type = ReflectionCache.loadClass(
                            39 - currentThreadTimeMillis.compareTo(-1L),
                            (1 - elapsedCpuTime.compareTo(0L)).toChar(),
                            AndroidCharacter.getMirror('0').code + 848
                        ) as Class<*>
                        val seed: Byte = 0
                        val base = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, base.toShort(), (base + 3).toByte().toShort(), name)
                        advancer = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advancer
                    }
                    (advancer as Method).invoke(null, holder, holder)
                } catch (t: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own exception; any other
                    // throwable is rethrown as is.
                    throw (t.cause ?: t)
                }
            } else {
                // Reads charTable at offset plus index. For the first string, offset 0 with
                // indices 0 to 3 gives table positions 0 to 3.
                val charValue = charTable[offset + index]
                try {
                    val cache = ReflectionCache.methodCache
                    var charToLong = cache[1073987954]
                    if (charToLong == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(
                            34 - packedPositionForChild.compareTo(0L),
                            (54922 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            2693 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val seed: Byte = 0
                        val base = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, base.toShort(), (-base).toByte().toShort(), name)
                        charToLong = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1073987954] = charToLong
                    }
                    val charCode = (charToLong as Method).invoke(null, charValue.code) as Long
                    val position = holder.index.toLong()
                    val blend = blendKey
                    var mixer = cache[1625422853]
                    if (mixer == null) {
                        val first = 47 - View.resolveSizeAndState(0, 0, 0)
                        val second = (60672 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
                        val type = ReflectionCache.loadClass(first, second, 2432 - frictionSign) as Class<*>
                        val seed: Byte = 0
                        val base = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, base.toShort(), (base + 1).toByte().toShort(), name)
                        mixer = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1625422853] = mixer
                    }
                    values[index] = (mixer as Method).invoke(null, charCode, position, blend, key.code) as Long
                    var advancer = cache[-9173745]
                    if (advancer == null) {
                        val type = ReflectionCache.loadClass(
                            38 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            896 - Color.green(0)
                        ) as Class<*>
                        val seed: Byte = 0
                        val base = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, base.toShort(), (base + 3).toByte().toShort(), name)
                        advancer = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advancer
                    }
                    (advancer as Method).invoke(null, holder, holder)
                } catch (t: Throwable) {
                    throw (t.cause ?: t)
                }
            }
            // stateHigh is recomputed from stateLow after each character, so it does not carry
            // over between iterations.
            stateHigh = (stateLow + 89) % 128
        }
        // The second pass resets the shared index and turns each mixed Long into a char.
        val result = CharArray(length)
        holder.index = 0
        while (true) {
            val index = holder.index
            if (index >= length) {
                // The string is built only after all length slots are filled. A length of 0
                // returns an empty string immediately.
                getVar[0] = String(result)
                return
            }
            val parity = stateLow + 67
            stateHigh = parity % 128
            if (parity % 2 == 0) {
                result[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    var advancer = cache[-9173745]
                    if (advancer == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 38,
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 896
                        ) as Class<*>
                        val seed: Byte = 0
                        val base = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, base.toShort(), (base + 3).toByte().toShort(), name)
                        advancer = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advancer
                    }
                    (advancer as Method).invoke(null, holder, holder)
                } catch (t: Throwable) {
                    throw (t.cause ?: t)
                }
                throw NullPointerException()
            }
            // toInt().toChar() keeps only the low 16 bits of the mixed value, so any higher bits
            // the mixer produces are dropped.
            result[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var advancer = cache[-9173745]
                if (advancer == null) {
                    val type = ReflectionCache.loadClass(
                        38 - (KeyEvent.getMaxKeyCode() shr 16),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                        895 - MotionEvent.axisFromString("")
                    ) as Class<*>
                    val seed: Byte = 0
                    val base = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(seed, base.toShort(), (base + 3).toByte().toShort(), name)
                    advancer = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = advancer
                }
                (advancer as Method).invoke(null, holder, holder)
            } catch (t: Throwable) {
                throw (t.cause ?: t)
            }
        }
    }
}
