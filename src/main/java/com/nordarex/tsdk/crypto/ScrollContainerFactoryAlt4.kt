/*
 * Builds a ContainerSpec through the Function0 interface, with a RANGED ParameterSpec from 0 to 4
 * and three strings from decodeString. decodeString expands its input with
 * KeyedDecodeState.prepare, keyed by seedValue xor a constant. It then replaces each char after
 * the first four with the result of a reflected mix method cached in ReflectionCache.methods, and
 * returns only the part past that four-char prefix. The counters stateA to stateD are shared and
 * updated modulo 128. invoke() uses the parity of stateC + 109 to decide between returning and
 * throwing after create() has already run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0

internal object ScrollContainerFactoryAlt4 : Function0<ContainerSpec> {
    /**
     * init leaves stateC at 126, so 126 + 109 = 235 is odd and the container is returned; stateD
     * ends at (126 + 39) % 128 = 37, overwriting the value create() set.
     */
    override fun invoke(): ContainerSpec {
        val step = stateC + 109
        stateD = step % 128
        val container: ContainerSpec
        if (step % 2 != 0) {
            container = create()
        } else {
            container = create()
            throw ArithmeticException("/ by zero")
        }
        val next = stateC + 39
        stateD = next % 128
        return container
    }

    @Suppress("UNCHECKED_CAST")
    fun create(): ContainerSpec {
        val identifier = `decodeString`("", ExpandableListView.getPackedPositionForGroup(0).compareTo(0)).intern()
        // KeyEvent.normalizeMetaState(0), and Color.green(0) in the detail call, both evaluate to
        // 0 as the position argument.
        val label = `decodeString`("", KeyEvent.normalizeMetaState(0)).intern()
        // The cast is unchecked because of erasure; only a non-Set result fails.
        val set = SpecSets.resolve(arrayOfNulls<Any>(0), -1572179973, 1572179982, System.currentTimeMillis().toInt()) as Set<String>
        val requirement = ParameterSpec(RequirementKind.RANGED, 0, 4)
        val scope = SpecScope.DEFAULT
        val detail = `decodeString`("", Color.green(0)).intern()
        val container = ContainerSpec(identifier, label, set, requirement, scope, detail)
        val step = stateC + 49
        stateD = step % 128
        return container
    }

    private var keyOffset = 238
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1
    private var encodedBytes: ByteArray = byteArrayOf()
    /**
     * The same seed is passed raw to the mix method and, xored with a constant, to prepare.
     */
    private var seedValue = -2650056857215406969L

    // Builds a short ISO-8859-1 string from encodedBytes, used as a reflective method name.
    private fun `decodeChunk`(start: Byte, lengthSeed: Int, base: Byte, out: Array<Any?>) {
        var index = 4 - start * 3
        var value = 113 - base * 4
        // All callers pass zeros, so index starts at 4, length is 1, and the loop returns after
        // one byte without reading source.
        val length = 1 - lengthSeed * 2
        val source = encodedBytes
        val bytes = ByteArray(length)
        val last = length - 1
        if (source == null) {
            value = index + -value
            index++
        }
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += -source[index]
            index++
        }
    }

    // Expands the input with the seed, then maps each char after the 4-char prefix through a reflected method.
    private fun `decodeString`(encoded: String, position: Int): String {
        val countStep = stateB + 69
        stateA = countStep % 128
        val source = encoded.toCharArray()
        val nextStep = stateA + 101
        stateB = nextStep % 128
        val state = KeyedDecodeState()
        val chars = KeyedDecodeState.prepare(seedValue xor 0x25344a1df206043bL, source, position)
        state.index = 4
        // The index starts at 4 because the first four chars act as a key; the loop relies on the
        // reflected call with state to advance state.index.
        while (state.index < chars.size) {
            val index = state.index
            state.position = index - 4
            // Each char is xored with chars[index % 4]. For index 6 the key char is chars[2] and
            // the offset passed on is 2.
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            val offset = state.position.toLong()
            val charValue = try {
                val methods = ReflectionCache.methods
                var mixMethod = methods[-45983516]
                if (mixMethod == null) {
                    val classId = (ViewConfiguration.getJumpTapTimeout() shr 16) + 35
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        (54923 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                        (android.os.Process.myPid() shr 22) + 2693
                    ) as Class<*>
                    val first: Byte = 0
                    val second = first
                    val nameOut = arrayOfNulls<Any>(1)
                    `decodeChunk`(first, second.toInt(), second, nameOut)
                    val longType = Long::class.javaPrimitiveType
                    mixMethod = owner.getMethod(nameOut[0] as String, longType, longType, longType)
                    methods[-45983516] = mixMethod
                }
                (mixMethod as Method).invoke(null, mixed, offset, seedValue) as Char
            } catch (e: Throwable) {
                // The InvocationTargetException cause is rethrown so callers see the mix method's
                // own exception.
                throw e.cause ?: e
            }
            chars[index] = charValue
            try {
                val methods = ReflectionCache.methods
                var advanceMethod = methods[2129558084]
                if (advanceMethod == null) {
                    val classId = Color.red(0) + 51
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    advanceMethod = (ReflectionCache.loadClass(
                        classId,
                        ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar(),
                        92 - Color.argb(0, 0, 0, 0)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods[2129558084] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val loopStep = stateB + 37
            stateA = loopStep % 128
        }

        // This assumes prepare returned at least four chars; otherwise the String constructor
        // throws.
        return String(chars, 4, chars.size - 4)
    }

    init {
        // The field initializers have set stateD to 1, so stateC becomes 126 before any call.
        val step = stateD + 125
        stateC = step % 128
    }
}
