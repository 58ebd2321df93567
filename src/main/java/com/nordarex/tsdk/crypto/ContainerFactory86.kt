/*
 * Builds a ContainerSpec on demand: invoke hands off to createContainer, which produces two
 * strings with decodeText, fetches an entry set from EntrySource and combines them with a
 * DependencyEntry and ContainerMode.DEFAULT. decodeText first remaps the encodedChars table one
 * entry at a time through a reflectively resolved method, derives a base key from offsetSeed the
 * same way, and then turns one of three inputs into a reversed, shifted string. Two flags choose
 * that input. decodeBytes supplies the method names for these lookups from encodedBytes. Resolved
 * methods sit in ReflectionLoader.methodCache under fixed integer keys, so a lookup is skipped
 * once its key is cached, while counterA and counterB are rewritten modulo 128 as the code runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory86 : Function0<ContainerSpec> {
    /**
     * decodeFromBytes and decodeFromChars pick the decodeText input path; offsetSeed is the only
     * input to baseKey; the counters are shared by every method and always kept below 128.
     */
    private var counterB = 1; private var instanceCounterA = 0; private var encodedChars = charArrayOf(); private val keyShift = 99; private var offsetSeed = 1517327305; private var instanceCounterB = 1; private var encodedBytes: ByteArray? = byteArrayOf(); private var decodeFromChars = true; private var decodeFromBytes = true; private var counterA = 0

    init {
        val guard = instanceCounterA + 3
        instanceCounterB = guard % 128
        if (guard % 2 == 0) throw NullPointerException()
    }

    /**
     * Writes its result to out[0] instead of returning it. The keyShift parameter shadows the
     * field of the same name, so the field's 99 is never used here. Output char i comes from input
     * element length-1-i, so a three-element input is read at indices 2, 1, 0. That element is
     * offset by keyShift, used as an index into the remapped table, and baseKey is subtracted from
     * the char found there. For example, code 110 with keyShift 99 selects entry 11, and if that
     * entry is 200 with baseKey 5, the output is 195.
     */
    private fun decodeText(preKey: String?, postKey: String?, data: IntArray?, keyShift: Int, out: Array<Any?>) {
        val guard = counterA + 121
        counterB = guard % 128
        if (guard % 2 == 0) throw NullPointerException()
        // postBytes is null when postKey is null, so the byte path requires a non-null postKey.
        val postBytes = postKey?.toByteArray(charset(""))
        val preChars: CharArray?
        if (preKey != null) {
            val check = counterB + 77
            counterA = check % 128
            if (check % 2 == 0) {
                preKey.toCharArray()
                throw NullPointerException()
            }
            preChars = preKey.toCharArray()
        } else {
            preChars = null
        }
        // Holds position and length. In the char and byte loops, only the reflective call changes
        // position, so that call is what lets those loops end.
        val container = DecodeCursor()
        var charTable = encodedChars
        // An empty table is kept as is and no method is resolved for it.
        if (charTable.size != 0) {
            val newTable = CharArray(charTable.size)
            for (idx in charTable.indices) {
                val ch = charTable[idx]
                // Maps each table entry through a method resolved once and cached
                newTable[idx] = try {
                    val methodCache = ReflectionLoader.methodCache
                    // On a cache miss, the class comes from ReflectionLoader.loadClass with
                    // arguments computed from platform calls, and the method name comes from
                    // decodeBytes. The resolved method takes one int.
                    var method = methodCache.get(437526885)
                    if (method == null) {
                        val shift = 51 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val seed = (15254 - KeyEvent.keyCodeFromString("")).toChar()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val loaded = ReflectionLoader.loadClass(shift, seed,
                                424 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0.toByte(), 0.toByte(), name)
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(437526885, method)
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so the underlying
                    // cause is rethrown in its place.
                    throw e.cause ?: e
                }
            }
            charTable = newTable
        }
        // baseKey is offsetSeed passed through the method cached under -1505531103, and it is
        // subtracted from every output char.
        val keyShiftLocal = offsetSeed
        val baseKey = try {
            val methodCache = ReflectionLoader.methodCache
            var method = methodCache.get(-1505531103)
            if (method == null) {
                val shift = 42 - Gravity.getAbsoluteGravity(0, 0)
                val elapsedCpuTime = Process.getElapsedCpuTime()
                val loaded = ReflectionLoader.loadClass(shift,
                        (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                        View.resolveSize(0, 0) + 1152) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 3.toByte(), 0.toByte(), name)
                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methodCache.put(-1505531103, method)
            }
            (method as Method).invoke(null, keyShiftLocal) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // decodeFromBytes takes precedence. Otherwise decodeFromChars selects preKey, and with
        // both flags off the int array is used.
        if (!decodeFromBytes) {
            if (decodeFromChars) {
                // preKey must be non-null whenever this branch runs.
                val buffer = CharArray(preChars!!.size)
                container.length = preChars.size; container.position = 0
                while (true) {
                    val i = container.position
                    var length = container.length
                    if (i >= length) { out[0] = String(buffer); return }
                    val step = counterA + 77
                    counterB = step % 128
                    // After the decrement, length - i is the last index minus i, which walks the
                    // input backwards.
                    length--
                    buffer[i] = (charTable[preChars[length - i].code - keyShift].code - baseKey).toChar()
                    // Advances the cursor through a cached reflective call
                    try {
                        val methodCache = ReflectionLoader.methodCache
                        var method = methodCache.get(1644889849)
                        if (method == null) {
                            val shift = 33 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            val minVolume = AudioTrack.getMinVolume()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val loaded = ReflectionLoader.loadClass(shift,
                                    ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 60900).toChar(),
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1228) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 1.toByte(), 0.toByte(), name)
                            // This method takes two Object arguments and receives the same cursor
                            // twice.
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(1644889849, method)
                        }
                        (method as Method).invoke(null, container, container)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Unlike the other paths, this one advances the cursor locally: i is written into the
            // cursor, read back and incremented, with no reflective call.
            var i = 0
            // data must be non-null on this path.
            val buffer = CharArray(data!!.size)
            container.length = data.size
            while (true) {
                container.position = i
                i = container.position
                var length = container.length
                if (i >= length) break
                length--
                buffer[i] = (charTable[data[length - i] - keyShift].code - baseKey).toChar()
                i++
            }
            out[0] = String(buffer); return
        }
        // Both the output buffer and the cursor length take the size of postKey's byte array.
        val buffer = CharArray(postBytes!!.size)
        container.length = postBytes.size; container.position = 0
        val step = counterA + 35
        counterB = step % 128
        while (true) {
            val i = container.position
            var length = container.length
            if (i >= length) { out[0] = String(buffer); return }
            // Bytes are signed, so keyShift is added rather than subtracted. A byte of -90 plus 99
            // selects table entry 9.
            length--
            buffer[i] = (charTable[postBytes[length - i] + keyShift].code - baseKey).toChar()
            // Advances the cursor through a cached reflective call
            try {
                val methodCache = ReflectionLoader.methodCache
                var method = methodCache.get(1644889849)
                if (method == null) {
                    val shift = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 33
                    val seed = (TextUtils.getCapsMode("", 0, 0) + 60900).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val loaded = ReflectionLoader.loadClass(shift, seed,
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1227) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 1.toByte(), 0.toByte(), name)
                    method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(1644889849, method)
                }
                (method as Method).invoke(null, container, container)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Produces a string of bias*2+1 chars. The first byte is step+103, and each later byte is the
     * running value minus the next encodedBytes element, read from index 4 - count*4 onward. With
     * bias 0 only that first byte is emitted and encodedBytes is never read; with bias 1, the
     * elements at indices 4 and 5 are subtracted in turn when count is 0.
     */
    private fun decodeBytes(count: Int, step: Byte, bias: Byte, out: Array<Any?>) {
        var cursor = step + 103; val length = bias * 2 + 1; val data = encodedBytes
        var index = 3 + 1 - count * 4; val buffer = ByteArray(length); val limit = length - 1; var i = 0
        // When encodedBytes is null, the first byte becomes the start index minus the step-based
        // value. Only a single-byte result then avoids dereferencing the null array.
        if (data == null) { cursor = index++ + -cursor }
        // toByte keeps only the low eight bits, so the running value wraps into the signed byte
        // range.
        while (true) { buffer[i] = cursor.toByte(); if (i == limit) break; i++; val next = data!![index]; index++; cursor += -next }
        // Each byte becomes one char with a zero high byte
        out[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xFF).toChar() })
    }

    /**
     * Implementing Function0 lets the object be passed wherever a no-argument producer of
     * ContainerSpec is expected, and both branches return the result of createContainer.
     */
    override fun invoke(): ContainerSpec {
        val guard = instanceCounterA + 99
        instanceCounterB = guard % 128
        val container: ContainerSpec
        if (guard % 2 == 0) {
            container = createContainer()
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 11 / 0
        } else {
            container = createContainer()
        }
        return container
    }

    /**
     * Each string comes from decodeText with only postKey set and with keyShift computed from a
     * platform sign test. Both strings are interned. EntrySource.fetch receives fixed integers
     * plus the current time truncated to Int, and its result is cast to Set<*>. The spec pairs
     * these with a DependencyEntry built from DependencyDefaults.base and 6, the DEFAULT mode and
     * an empty final argument.
     */
    fun createContainer(): ContainerSpec { val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0); val firstShift = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 128; var out = arrayOfNulls<Any>(1); decodeText(null, "", null, firstShift, out); val firstText = (out[0] as String).intern(); val secondShift = 127 - Drawable.resolveOpacity(0, 0); out = arrayOfNulls<Any>(1); decodeText(null, "", null, secondShift, out); val secondText = (out[0] as String).intern(); val entries = EntrySource.fetch(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>; val dependency = DependencyEntry(DependencyDefaults.base, 6); val instanceId = ContainerMode.DEFAULT; val container = ContainerSpec(firstText, secondText, entries, dependency, instanceId, ""); val guard = instanceCounterA + 7; instanceCounterB = guard % 128; if (guard % 2 == 0) throw NullPointerException(); return container }
}
