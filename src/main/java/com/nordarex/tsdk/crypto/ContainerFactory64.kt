package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Builds the default [ScrollContainer]. Its strings are decoded at run time
 * with a digraph lookup over a character table.
 */
internal object ContainerFactory64 : () -> ScrollContainer {
    private var base: Char = 0.toChar()
    private var table: CharArray? = null
    private var key: ByteArray? = null
    private var keyLen: Int = 0

    init {
        keyLen = 60
        key = ByteArray(0)

        base = '\u59cc'
        table = CharArray(0)
    }

    private fun buildKeyString(m: Byte, context: Byte, startPos: Int, dst: Array<Any?>) {
        val k = key
        var i = 0
        var j = 4 - m * 2
        var b = 116 - context * 2
        val out = ByteArray(startPos * 4 + 1)
        val last = out.size - 1
        if (k == null) {
            b = -j + last
            j++
        }
        while (true) {
            out[i] = b.toByte()
            if (i == last) {
                dst[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            val step = k!![j]
            j++
            i++
            b = -step + b
        }
    }

    private fun decodeChars(
        m: Byte,
        encoded: String?,
        length: Int,
        dst: Array<Any?>,
    ) {
        val chars = encoded?.toCharArray()
        val state = DecodeState()
        val source = table
        // Each table entry is mapped through a reflectively resolved char function.
        val tbl = if (source != null) {
            CharArray(source.size) { pos ->
                try {
                    var method = ReflectionCache.methodCache[-2089971396] as Method?
                    if (method == null) {
                        val cls = ReflectionCache.resolveClass(
                            KeyEvent.keyCodeFromString("") + 38,
                            (View.getDefaultSize(0, 0) + 58892).toChar(),
                            2037 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyString(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[-2089971396] = method
                    }
                    method.invoke(null, source[pos].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        } else {
            source
        }

        val base = try {
            var method = ReflectionCache.methodCache[-2089971396] as Method?
            if (method == null) {
                val cls = ReflectionCache.resolveClass(
                    38 - Color.green(0),
                    (58892 - TextUtils.indexOf("", "", 0)).toChar(),
                    View.resolveSize(0, 0) + 2037,
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildKeyString(0, 0, 0, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache[-2089971396] = method
            }
            method.invoke(null, this.base.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val out = CharArray(length)

        var i = length
        if (i % 2 != 0) {
            i--
            out[i] = (chars!![i].code - m).toChar()
        }

        if (i > 1) {
            state.index = 0
            while (state.index < i) {
                val idx = state.index
                if (chars!![idx].also { state.charA = it } == chars[idx + 1].also { state.charB = it }) {
                    out[idx] = (state.charA.code - m).toChar()
                    out[idx + 1] = (state.charB.code - m).toChar()
                } else {
                    val intType = Int::class.javaPrimitiveType
                    val pairResult = try {
                        var method = ReflectionCache.methodCache[-2029485309] as Method?
                        if (method == null) {
                            val cls = ReflectionCache.resolveClass(
                                KeyEvent.getDeadChar(0, 0) + 48,
                                View.resolveSize(0, 0).toChar(),
                                2728 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(0, 1, 0, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java,
                            )
                            ReflectionCache.methodCache[-2029485309] = method
                        }
                        method.invoke(
                            null,
                            state, state, base.code,
                            state, state, base.code,
                            state, state, base.code,
                            state, state, base.code,
                            state,
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val colB = state.colB
                    if (pairResult == colB) {
                        // Same column: the first index comes from the reflective lookup.
                        val first = try {
                            var method = ReflectionCache.methodCache[1124461150] as Method?
                            if (method == null) {
                                val cls = ReflectionCache.resolveClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 53,
                                    TextUtils.getTrimmedLength("").toChar(),
                                    1053 - (ViewConfiguration.getTouchSlop() shr 8),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildKeyString(0, 2, 0, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java,
                                )
                                ReflectionCache.methodCache[1124461150] = method
                            }
                            method.invoke(
                                null,
                                state, state, base.code, base.code,
                                state, state, base.code, base.code,
                                state, base.code, state,
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val second = state.rowB * base.code + state.colB
                        val pos = state.index
                        out[pos] = tbl!![first]
                        out[pos + 1] = tbl[second]
                    } else {
                        val row = state.row
                        val rowB = state.rowB
                        if (row == rowB) {
                            // Same row: shift both columns back by one.
                            val col = ((state.col + base.code - 1) % base.code).also { state.col = it }
                            val shiftedColB = ((colB + base.code - 1) % base.code).also { state.colB = it }
                            val pos = state.index
                            out[pos] = tbl!![row * base.code + col]
                            out[pos + 1] = tbl[rowB * base.code + shiftedColB]
                        } else {
                            val second = rowB * base.code + state.col
                            val pos = state.index
                            out[pos] = tbl!![row * base.code + colB]
                            out[pos + 1] = tbl[second]
                        }
                    }
                }
                state.index += 2
            }
        }

        for (k in 0 until length) out[k] = (out[k].code xor 0x359a).toChar()
        dst[0] = String(out)
    }

    fun createContainer(): ScrollContainer {
        val bufH = arrayOfNulls<Any>(1)
        decodeChars((MotionEvent.axisFromString("") + 117).toByte(), "", TextUtils.indexOf("", "", 0) + 2, bufH)

        val bufT = arrayOfNulls<Any>(1)
        decodeChars((View.MeasureSpec.getMode(0) + 22).toByte(), "", Color.alpha(0) + 30, bufT)

        val header = (bufH[0] as String).intern()
        val title = (bufT[0] as String).intern()
        val items = AccentRegions.control(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt(),
        ) as Set<AccentRegion>
        val footer = AnimationSpec(AnimationDefaults.timeoutMs, delay = -1, duration = -1)
        val mode = ContainerDefaults.masterKey

        val bufS = arrayOfNulls<Any>(1)
        decodeChars((TextUtils.getOffsetAfter("", 0) + 42).toByte(), "", Color.rgb(0, 0, 0) + 16777276, bufS)

        return ScrollContainer(
            first = header,
            second = title,
            keys = items,
            dependencies = footer,
            mode = mode,
            extra = (bufS[0] as String).intern(),
        )
    }

    override fun invoke(): ScrollContainer = createContainer()

}
