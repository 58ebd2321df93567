/*
 * Builds a ContainerDefinition when this object is invoked as a zero-argument function: invoke
 * delegates to createContainer, which gets the identifier, name and label from decodeString and
 * the feature set from CapabilityRegistry. decodeString remaps each entry of charTable and derives
 * a shift from markerValue, both through static methods found by reflection, then reads one of
 * three input sources from its last element to its first. decodeLiteral builds the names of those
 * reflected methods from keyBytes. Methods found are stored in ReflectionCache.methods under fixed
 * keys, so later calls skip the class lookup. The step counters are rewritten modulo 128 on each
 * call, and a few branches throw when a step value is odd.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * A single shared instance, so every field below is state shared by all callers; extending Lambda
 * and Function0 lets it be passed wherever a () -> ContainerDefinition is expected.
 */
internal object ContainerFactory35 : Lambda<ContainerDefinition>(0), Function0<ContainerDefinition> {
    private var keyBytes: ByteArray? = ByteArray(0)
    private var seed = 175
    /**
     * The four step counters are always reduced modulo 128, so they stay within 0..127.
     */
    private var decodeStep = 0
    private var decodeNextStep = 1
    private var invokeStep = 0
    private var invokeNextStep = 1
    /**
     * Together with useByteSource this picks the input of decodeString: bytes while useByteSource
     * is true, otherwise chars while this is true, otherwise the int indices.
     */
    private var useCharSource = true
    private var useByteSource = true
    /**
     * Passed to a reflected method whose int result becomes the shift subtracted from every
     * decoded character.
     */
    private var markerValue = 1517327343
    /**
     * When non-null, each entry is remapped before use; the remapped copy is local to one
     * decodeString call and this field is left unchanged.
     */
    private var charTable: CharArray? = CharArray(0)

    init {
        val step = invokeNextStep + 29
        invokeStep = step % 128
        // With the initial invokeNextStep of 1 the step is 30, which is even, so invokeStep
        // becomes 30 and nothing is thrown.
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * The counters are updated around the delegation; for example, with invokeNextStep at 1,
     * invokeStep becomes 34 before createContainer runs.
     */
    override fun invoke(): ContainerDefinition {
        val step = invokeNextStep + 33
        invokeStep = step % 128
        val container = createContainer()
        val nextStep = invokeStep + 37
        invokeNextStep = nextStep % 128
        return container
    }

    fun createContainer(): ContainerDefinition {
        val identifierOut = arrayOfNulls<Any>(1)
        // For any process id below 2^22 the shift yields 0, so the offset passed is 127.
        decodeString(null, "", null, 127 - (Process.myPid() shr 22), identifierOut)
        // intern returns the pooled canonical instance, so equal decoded strings share one object.
        val identifier = (identifierOut[0] as String).intern()
        val nameOut = arrayOfNulls<Any>(1)
        decodeString(null, "", null, 127 - TextUtils.getOffsetAfter("", 0), nameOut)
        val name = (nameOut[0] as String).intern()
        // The cast to Set<String> checks only that the result is a Set; element types are not
        // verified.
        @Suppress("UNCHECKED_CAST")
        val features = CapabilityRegistry.call(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependencies = Dependencies(DependencyType.STANDARD, 2)
        val category = ContainerCategory.DEFAULT
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume becomes 1, 0 or -1, giving an offset of 126, 127 or 128;
        // a minimum volume of 0.0 gives 127.
        val labelOffset = 127 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val labelOut = arrayOfNulls<Any>(1)
        decodeString(null, "", null, labelOffset, labelOut)
        val label = (labelOut[0] as String).intern()
        val container = ContainerDefinition(identifier, name, features, dependencies, category, label)
        val step = invokeStep + 93
        invokeNextStep = step % 128
        return container
    }

    // Expands a short method name from the delta-encoded key bytes into out[0].
    private fun decodeLiteral(startOffset: Byte, lengthKey: Byte, valueKey: Byte, out: Array<Any?>) {
        val compressed = keyBytes
        // The output length is 1 - 4 * lengthKey, so a lengthKey of 0, as every caller passes,
        // yields one byte and the loop returns without reading keyBytes.
        val total = 1 - lengthKey * 4
        var acc: Int = 106 - valueKey
        // Start index into keyBytes, 4 - 2 * startOffset; a startOffset of 0 starts at index 4.
        var ptr = 4 - startOffset * 2
        val result = ByteArray(total)
        var index = -1
        val last = total - 1
        if (compressed == null) {
            acc += ptr
            ptr++
        }
        while (true) {
            index++
            result[index] = acc.toByte()
            // The exit check comes before the next delta is read, so total bytes are written and
            // total - 1 deltas are consumed.
            if (index == last) {
                // ISO-8859-1 maps each byte to the code point with the same unsigned value.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = compressed!![ptr]
            ptr++
            acc += delta
        }
    }

    // Rebuilds a hidden string: each entry of the chosen source is read back to front and
    // mapped through the decoded character table; the result is stored in out[0].
    private fun decodeString(charSource: String?, byteSource: String?, indices: IntArray?, offset: Int, out: Array<Any?>) {
        var bytes: ByteArray? = null
        if (byteSource != null) {
            val step = decodeNextStep + 85
            decodeStep = step % 128
            // The string is converted in both branches; only when the updated step is odd does the
            // call end with a NullPointerException.
            if (step % 2 != 0) {
                byteSource.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            bytes = byteSource.toByteArray(Charsets.ISO_8859_1)
        }
        var chars: CharArray? = null
        if (charSource != null) {
            chars = charSource.toCharArray()
            val step = decodeNextStep + 109
            decodeStep = step % 128
        }
        val cursor = DecodeCursor()
        var table = charTable
        if (table != null) {
            val step = decodeStep + 121
            decodeNextStep = step % 128
            val decodedTable = CharArray(table.size)
            for (index in table.indices) {
                val charStep = decodeStep + 61
                decodeNextStep = charStep % 128
                val original = table[index]
                val mapped = try {
                    // On a cache miss the class is loaded from values computed through platform
                    // calls, the method name comes from decodeLiteral, and the method is stored so
                    // later characters reuse it.
                    var method = ReflectionCache.methods[437526885]
                    if (method == null) {
                        val classKey = ExpandableListView.getPackedPositionType(0L) + 51
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.loadClass(
                            classKey,
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 15254).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 424
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeLiteral(0, 0, 3, methodName)
                        method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(437526885, method)
                    }
                    (method as Method).invoke(null, original.code) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so callers see the
                    // exception the reflected method threw.
                    throw e.cause ?: e
                }
                decodedTable[index] = mapped
            }
            table = decodedTable
        }
        val key = markerValue
        val shift = try {
            var method = ReflectionCache.methods[-1505531103]
            if (method == null) {
                val classKey = Color.argb(0, 0, 0, 0) + 42
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val cls = ReflectionCache.loadClass(
                    classKey,
                    ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar(),
                    Color.rgb(0, 0, 0) + 16778368
                ) as Class<*>
                val methodName = arrayOfNulls<Any>(1)
                decodeLiteral(0, 0, 0, methodName)
                method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods.put(-1505531103, method)
            }
            (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The byte source is the default path; the char path runs only when useByteSource is
        // false, and the indices path only when both flags are false.
        if (!useByteSource) {
            if (!useCharSource) {
                val source = indices!!
                cursor.length = source.size
                val decoded = CharArray(source.size)
                var position = 0
                while (true) {
                    // Writing the position into the cursor and reading it back keeps the loop
                    // driven by the cursor fields, like the other two paths.
                    cursor.position = position
                    position = cursor.position
                    val length = cursor.length
                    if (position >= length) {
                        break
                    }
                    // Output position p takes entry length - 1 - p, so the input is read in
                    // reverse; with length 3, position 0 reads source[2]; offset is subtracted
                    // before the table lookup.
                    decoded[position] = (table!![source[length - 1 - position] - offset].code - shift).toChar()
                    position++
                }
                out[0] = String(decoded)
                return
            }
            val step = decodeStep + 61
            decodeNextStep = step % 128
            val source = chars!!
            cursor.length = source.size
            val decoded = CharArray(source.size)
            // An even step starts at position 1, leaving decoded[0] as the zero character in the
            // result.
            cursor.position = if (step % 2 == 0) 1 else 0
            while (true) {
                val position = cursor.position
                val length = cursor.length
                if (position >= length) {
                    out[0] = String(decoded)
                    return
                }
                decoded[position] = (table!![source[length - 1 - position].code - offset].code - shift).toChar()
                // Advances the cursor position.
                try {
                    var method = ReflectionCache.methods[1644889849]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            81 - AndroidCharacter.getMirror('0').code,
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 60900).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 1228
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeLiteral(0, 0, 2, methodName)
                        // The reflected method takes two Object parameters and receives the same
                        // cursor for both.
                        method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1644889849, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        val source = bytes!!
        cursor.length = source.size
        val decoded = CharArray(source.size)
        cursor.position = 0
        while (true) {
            val position = cursor.position
            val length = cursor.length
            if (position >= length) {
                out[0] = String(decoded)
                return
            }
            // Bytes are signed, so adding the offset shifts the range -128..127 upward; with an
            // offset of 127 the table index lies in -1..254.
            decoded[position] = (table!![source[length - 1 - position] + offset].code - shift).toChar()
            // Advances the cursor position.
            try {
                var method = ReflectionCache.methods[1644889849]
                if (method == null) {
                    // These arguments are computed from different platform calls than the char
                    // path, but the result is cached under the same key 1644889849, so whichever
                    // path runs first fills the shared entry.
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 33,
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 60900).toChar(),
                        1227 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    val methodName = arrayOfNulls<Any>(1)
                    decodeLiteral(0, 0, 2, methodName)
                    method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(1644889849, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
