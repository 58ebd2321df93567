/*
 * Builds a ScrollContainer by decoding three strings at run time and pairing them with a set and
 * fixed defaults. Each string is decoded character by character through a method found by
 * reflection, and a second reflected step method advances a shared DecodeState. Both methods are
 * looked up once, stored under constant keys in RuntimeClasses.methodCache, and reused on later
 * calls.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * ScrollContainer 提供者
 */
internal object ScrollContainerProvider18 : Lambda<ScrollContainer>(0), () -> ScrollContainer {

    /** 传给字符变换方法的密钥 */
    private const val CHAR_KEY = -952213024

    /** 方法缓存中字符变换方法的键 */
    private const val CHAR_METHOD_KEY = -1852852329

    /** 方法缓存中解码步进方法的键 */
    private const val STEP_METHOD_KEY = 1146700402

    /** 方法名解码用的字节表 */
    private val NAME_BYTES = byteArrayOf()

    /**
     * Runs buildContainer on every call, so nothing is cached at this level.
     */
    override fun invoke(): ScrollContainer = buildContainer()

    private fun buildContainer(): ScrollContainer {
        // The three decoded strings are interned before they are stored, so equal values share one
        // String instance.
        val id = decodeString(
            TextUtils.getOffsetBefore("", 0) + 1,
            -16777113 - Color.rgb(0, 0, 0),
            true,
            "",
            (KeyEvent.getMaxKeyCode() shr 16) + 4
        )
        val overflow = decodeString(
            25 - TextUtils.lastIndexOf("", '0'),
            TextUtils.indexOf("", '0', 0) + 135,
            false,
            "",
            26 - (android.os.Process.myPid() shr 22)
        )
        val colorMap = SetFactory.create(arrayOf<Any>(), -462593472, 462593480, System.currentTimeMillis().toInt())
        val direction = decodeString(
            TextUtils.indexOf("", '0', 0) + 29,
            128 - TextUtils.getTrimmedLength(""),
            false,
            "",
            View.getDefaultSize(0, 0) + 55
        )
        // The set from SetFactory is cast without a per-element check, because generic type
        // arguments are erased at run time.
        return ScrollContainer(
            first = id.intern(),
            second = overflow.intern(),
            keys = colorMap as Set<String>,
            dependencies = ScrollAnimation(
                ScrollConfig.animMaxOptions,
                0,
                54
            ),
            mode = ContainerDefaults.defaultListener,
            extra = direction.intern(),
            scrollable = true
        )
    }

    // 解码字符串：逐字符经反射变换，随后可选循环右移与反转
    private fun decodeString(shift: Int, seed: Int, reverse: Boolean, text: String?, length: Int): String {
        // Each source character is read by index, so text must hold at least length characters.
        val source = text?.toCharArray()
        val state = DecodeState()
        var output = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.sourceChar = source!![index]
            // The seed is added to the character code before the reflected transform; for example,
            // seed 3 and 'a' (97) give 100.
            output[index] = (seed + state.sourceChar.code).toChar()
            output[index] = try {
                val cache = RuntimeClasses.methodCache
                // The method is loaded and stored only on a cache miss, so every later character
                // and every later call reuse it.
                val method = (cache.get(CHAR_METHOD_KEY) as Method?) ?: run {
                    val minVolume = AudioTrack.getMinVolume()
                    val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                    val type = RuntimeClasses.loadClass(
                        44 - TextUtils.getOffsetBefore("", 0),
                        (volumeSign + 46746).toChar(),
                        725 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    ) as Class<*>
                    val found = type.getMethod(
                        decodeName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache.put(CHAR_METHOD_KEY, found)
                    found
                }
                method.invoke(null, output[index].code, CHAR_KEY) as Char
            } catch (e: Throwable) {
                // Reflection wraps the invoked method's exceptions, so the cause is rethrown to
                // surface the original error.
                throw e.cause ?: e
            }
            advance(
                state,
                39 - TextUtils.indexOf("", '0'),
                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                475 - View.getDefaultSize(0, 0)
            )
        }
        // The first shift characters move to the end; for example, "abcde" with shift 2 becomes
        // "cdeab". A shift greater than length makes arraycopy throw.
        if (shift > 0) {
            state.shift = shift
            // The copy is needed because the source and destination ranges of the two moves
            // overlap within one array.
            val copy = CharArray(length)
            System.arraycopy(output, 0, copy, 0, length)
            System.arraycopy(copy, 0, output, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, output, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            // The loop body never changes state.index, so the loop ends only if advance moves it
            // forward.
            while (state.index < length) {
                val index = state.index
                reversed[index] = output[length - index - 1]
                advance(
                    state,
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 40,
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                    Color.alpha(0) + 475
                )
            }
            output = reversed
        }
        return String(output)
    }

    // 通过反射调用步进方法推进解码状态
    private fun advance(state: DecodeState, classId: Int, classSeed: Char, classIndex: Int) {
        try {
            val cache = RuntimeClasses.methodCache
            val method = (cache.get(STEP_METHOD_KEY) as Method?) ?: run {
                val type = RuntimeClasses.loadClass(classId, classSeed, classIndex) as Class<*>
                // This shares the cache with the character method but uses a different key, so the
                // two lookups don't replace each other.
                val found = type.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                cache.put(STEP_METHOD_KEY, found)
                found
            }
            // The same state object is passed as both arguments.
            method.invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // 由字节表累加得到方法名
    private fun decodeName(offset: Byte, count: Short, base: Short): String {
        // The first byte written is base + 108, and each later byte adds the next table entry to a
        // running sum.
        var value = base + 108
        var position = 4 - offset * 4
        // A count of 0 gives a length of 1, so the result is a single byte and the table is never
        // read.
        val length = 1 - count * 3
        val source = NAME_BYTES
        val result = ByteArray(length)
        var written = 0
        while (true) {
            result[written++] = value.toByte()
            if (written == length) {
                // 每个字节按 0..255 映射为字符
                return String(result, Charsets.ISO_8859_1)
            }
            value += source[position++]
        }
    }

}
