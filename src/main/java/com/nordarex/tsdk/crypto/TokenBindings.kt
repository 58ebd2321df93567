/*
 * Holds an owner, a session label, a token-to-binding map and a mutable text field, and verifies
 * the bindings against a copier under a merged label. matches walks every binding. It checks those
 * whose owner equals this owner, and stops at the first binding with another owner by reporting an
 * error and throwing SdkException 4002. The report prefix and the toString result are rebuilt at
 * runtime by decodeString from the companion's encoded tables. decodeString finds helper methods
 * by reflection and caches them in ReflectionCache.methods under fixed integer keys, with
 * decodeName building their names.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * text is a public mutable field that takes part in equals and hashCode, so changing it while the
 * object sits in a hash-based set or map key changes its hash.
 */
class TokenBindings(
    private val owner: TokenOwner,
    private val label: SessionLabel,
    private val bindings: Map<Token, Binding>,
    @JvmField var text: String?
) {

    fun owner(): TokenOwner = owner
    fun label(): SessionLabel = label

    fun bindings(): Map<Token, Binding> = bindings

    /**
     * The result is either true or an exception, never false. A foreign-owned binding throws
     * mid-loop, after earlier bindings have already run check.
     */
    fun matches(other: ByteRangeCopier, verification: SessionLabel): Boolean {
        // Bindings are checked against the given label combined with this one
        val combined = SessionLabel()
        combined.addAll(verification)
        combined.addAll(label())
        bindings.forEach { (_, binding) ->
            if (binding.owner() == owner()) {
                binding.check(other, combined)
            } else {
                // The decode arguments come from platform calls with fixed inputs. Each sign
                // comparison reduces a float or long to -1, 0 or 1 before a fixed offset is
                // applied.
                val complexToFloat = TypedValue.complexToFloat(0)
                val key = ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) - 61).toByte()
                val lengthIndex = 18 - View.MeasureSpec.getSize(0)
                val step = 90757952 - View.MeasureSpec.getMode(0)
                val offset = 376906698 - View.MeasureSpec.getSize(0)
                val complexToFloat1 = TypedValue.complexToFloat(0)
                val salt = (if (complexToFloat1 > 0.0f) 1 else if (complexToFloat1 == 0.0f) 0 else -1).toShort()
                val out = arrayOfNulls<Any>(1)
                decodeString(key, lengthIndex, step, offset, salt, out)
                // intern returns the pooled canonical instance of the decoded text.
                val prefix = (out[0] as String).intern()
                val tokenOwner = owner()
                // The report uses the owner's encoded form, while the exception below carries the
                // owner's id.
                ErrorReporter.report(prefix + ByteFormatter.format(tokenOwner.encoded()))
                // Throwing inside forEach leaves matches at once, so bindings after this one are
                // not checked.
                throw SdkException(4002, ByteFormatter.format(owner().id()))
            }
        }
        return true
    }

    override fun toString(): String {
        // None of the fields appear in the result; the text comes only from decodeString, fed by
        // shifted and offset platform values.
        val key = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) - 63).toByte()
        val lengthIndex = ((android.os.Process.getThreadPriority(0) + 20) shr 6) - 20
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val step = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 90757943
        val offset = 376906737 - View.getDefaultSize(0, 0)
        val salt = (android.os.Process.myTid() shr 22).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeString(key, lengthIndex, step, offset, salt, out)
        return (out[0] as String).intern()
    }

    /**
     * Compares the same four values that hashCode combines, so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenBindings) return false

        if (owner != other.owner) return false
        if (label != other.label) return false
        if (bindings != other.bindings) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        var result = owner.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + bindings.hashCode()
        // A null text contributes 0 to the hash.
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Every use XORs MASK with a widened entry or seed and then truncates to Int, Byte or
         * Short, so only MASK's low 32, 8 or 16 bits matter at each site.
         */
        private const val MASK = -0x0f5bba5cfbb5f587L
        private var nameTable: ByteArray? = byteArrayOf()
        private var encodedShorts: ShortArray? = null
        /**
         * offsetSeed is only used after XOR with MASK. lengthSeed is passed raw to the reflective
         * length lookup but XORed with MASK when added to a table entry.
         */
        private var offsetSeed = -305998257
        private var lengthSeed = 71961199
        private var stepSeed = -19058832
        private var encodedBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string from the encoded tables into out[0]
        private fun decodeString(key: Byte, lengthIndex: Int, step: Int, offset: Int, salt: Short, out: Array<Any?>) {
            // state carries index, current, previous and count between the reflective call and the
            // loop that reads the tables backward.
            val state = DecodeState()
            val builder = StringBuilder()
            // The length first comes from a static two-int method looked up once and cached under
            // 1450409688. A result of -1 means the length must be read from the tables instead.
            var length: Int = try {
                val cache = ReflectionCache.methods
                var method = cache[1450409688]
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(
                        67 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                        (38944 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1)).toChar(),
                        Drawable.resolveOpacity(0, 0) + 829
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first.toInt(), second.toShort(), second.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[1450409688] = method
                }
                (method as Method).invoke(null, lengthIndex, lengthSeed) as Int
            } catch (e: Throwable) {
                // Reflection wraps callee failures, so the cause is rethrown to surface the
                // callee's own exception.
                throw e.cause ?: e
            }
            val wasMissing = length == -1
            if (wasMissing) {
                // Maps each byte of encodedBytes through a one-int reflective method (cached under
                // 41066018) into a new array; encodedBytes itself stays unchanged.
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var position = 0
                    while (position < size) {
                        val value = bytes[position]
                        val mapped = try {
                            val cache = ReflectionCache.methods
                            var method = cache[41066018]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    27 - (android.os.Process.myTid() shr 22),
                                    (52538 - TextUtils.getTrimmedLength("")).toChar(),
                                    2165 - (ViewConfiguration.getTapTimeout() shr 16)
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (-first).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second.toShort(), (second - 1).toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = mapped
                        position++
                    }
                    bytes = decoded
                }
                // bytes is non-null exactly when encodedBytes is, so the byte table is chosen
                // whenever it exists, otherwise encodedShorts.
                if (bytes != null) {
                    val table = encodedBytes
                    val index = try {
                        val cache = ReflectionCache.methods
                        var method = cache[1450409688]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                67 - Color.alpha(0),
                                (38944 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                828 - ImageFormat.getBitsPerPixel(0)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second.toShort(), second.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, offset, offsetSeed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The entry index comes from the cached two-int method applied to offset and
                    // offsetSeed. The unmasked entry plus the masked lengthSeed is truncated to a
                    // byte, so length falls in -128..127.
                    length = ((table!![index].toLong() xor MASK).toInt().toByte() +
                            (lengthSeed.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // The short table gives lengths up to 32767, indexed directly by offset plus
                    // the masked offsetSeed.
                    length = ((encodedShorts!![offset + (offsetSeed.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                            (lengthSeed.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or below skips decoding and leaves an empty builder, so out[0]
            // becomes an empty string.
            if (length > 0) {
                // Reading starts here and moves downward. For example, offset 10, length 3 and
                // masked offsetSeed s give index 11 + s, or 12 + s when the length came from the
                // tables.
                state.index = offset + length - 2 + (offsetSeed.toLong() xor MASK).toInt() + (if (wasMissing) 1 else 0)
                val result = try {
                    val cache = ReflectionCache.methods
                    var method = cache[1865008631]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val cls = ReflectionCache.loadClass(
                            42 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (android.os.Process.myPid() shr 22).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 182
                        ) as Class<*>
                        method = cls.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1865008631] = method
                    }
                    (method as Method).invoke(null, state, step, stepSeed, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (position in 0 until size) {
                        decoded[position] = (bytes[position].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val hasBytes = bytes != null
                // count starts at 1 because the first character was appended above.
                state.count = 1
                while (state.count < length) {
                    if (hasBytes) {
                        // Each character is the previous code plus ((entry + salt) as byte XOR
                        // key), and index is decremented after the read. For example, previous 65,
                        // a byte sum of 5 and key 0 give 70.
                        val value = (encodedBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + salt).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                        // The short path keeps 16 bits of entry plus salt before the XOR with key.
                        state.current = (state.previous.code + ((value + salt).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // out is an output parameter; callers read out[0] and cast it to String.
            out[0] = builder.toString()
        }

        // Builds a reflective method name from the name table into out[0]
        private fun decodeName(start: Int, shift: Short, count: Short, out: Array<Any?>) {
            val table = nameTable
            // Each name byte is a running sum: it starts from shift*3 + 102, and each later byte
            // adds the next table entry.
            var value = shift * 3 + 102
            var position = start + 4
            // count 0 gives a one-byte name. A positive count makes size negative, and ByteArray
            // then throws NegativeArraySizeException.
            val size = 1 - count * 2
            val bytes = ByteArray(size)
            var written: Int
            // With size 1 the loop returns before touching table, so a null table is never read in
            // that case.
            if (table == null) {
                value += size
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == size) {
                    // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to a char
                    // in 0..255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // position is advanced before each read, so the first table entry used is at start
                // + 5.
                position++
                value += table!![position]
                written = next
            }
        }
    }
}
