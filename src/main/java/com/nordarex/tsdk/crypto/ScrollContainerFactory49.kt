package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object ScrollContainerFactory49 : () -> ScrollContainer {

    private var k = 251

    private var decT: ByteArray? = ByteArray(0)

    private var c: CharArray? = charArrayOf()
    private var t: Char = '\u59cf'
    private var fa = 0
    private var fb = 1
    private var ga = 0
    private var gb = 1

    init {
        val i = ga + 53
        gb = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ScrollContainer {
        val i = gb + 43
        ga = i % 128
        val container = create()
        val i2 = ga + 57
        gb = i2 % 128
        if (i2 % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    // Looks up a reflected method in the shared cache, resolving and storing it on first use.
    private fun getCachedMethod(id: Int, factory: () -> Method): Method {
        val cache = SessionClassLookup.methodCache
        var method = cache.get(id)
        if (method == null) {
            method = factory()
            cache.put(id, method)
        }
        return method as Method
    }

    private fun decodeString(p: Byte, s: String?, size: Int, vOut: Array<Any?>) {
        val raw: CharArray?
        if (s != null) {
            raw = s.toCharArray()
            fb = (fa + 97) % 128
        } else {
            raw = null
        }
        val st = DecodeState()
        var keyTable = c
        if (keyTable != null) {
            fb = (fa + 107) % 128
            val keyed = CharArray(keyTable.size)
            for (idx in keyTable.indices) {
                keyed[idx] = try {
                    getCachedMethod(-2089971396) {
                        (SessionClassLookup.classFor(Color.red(0) + 38, (58892 - Color.blue(0)).toChar(), 2037 - (android.os.Process.myPid() shr 22)) as Class<*>)
                            .getMethod(decodeToString(0, 0, 0), Int::class.javaPrimitiveType)
                    }.invoke(null, keyTable[idx].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            keyTable = keyed
        }
        val keyChar = try {
            getCachedMethod(-2089971396) {
                (SessionClassLookup.classFor(((android.os.Process.getThreadPriority(0) + 20) shr 6) + 38, (58892 - (android.os.Process.myPid() shr 22)).toChar(), 2037 - (ViewConfiguration.getPressedStateDuration() shr 16)) as Class<*>)
                    .getMethod(decodeToString(0, 0, 0), Int::class.javaPrimitiveType)
            }.invoke(null, t.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val out = CharArray(size)
        val pairEnd: Int
        if (size % 2 != 0) {
            pairEnd = size - 1
            out[pairEnd] = (raw!![pairEnd].code - p).toChar()
        } else {
            pairEnd = size
        }
        if (pairEnd > 1) {
            fa = (fb + 43) % 128
            st.index = 0
            // Characters are decoded in pairs against the key table.
            while (st.index < pairEnd) {
                val i = st.index
                val first = raw!![i]
                st.first = first
                val second = raw[i + 1]
                st.second = second
                if (first == second) {
                    fa = (fb + 49) % 128
                    out[i] = (first.code - p).toChar()
                    out[i + 1] = (second.code - p).toChar()
                } else {
                    val result = try {
                        getCachedMethod(-2029485309) {
                            (SessionClassLookup.classFor((ViewConfiguration.getTouchSlop() shr 8) + 48, Drawable.resolveOpacity(0, 0).toChar(), 2728 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>)
                                .getMethod(decodeToString(0, 0, 1), Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                        }.invoke(null, st, st, keyChar.code, st, st, keyChar.code, st, st, keyChar.code, st, st, keyChar.code, st) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val col2 = st.secondColumn
                    if (result != col2) {
                        val row1 = st.firstRow
                        val row2 = st.secondRow
                        if (row1 == row2) {
                            fb = (fa + 91) % 128
                            st.firstColumn = (st.firstColumn + keyChar.code - 1) % keyChar.code
                            st.secondColumn = (col2 + keyChar.code - 1) % keyChar.code
                            val at = st.index
                            out[at] = keyTable!![row1 * keyChar.code + st.firstColumn]
                            out[at + 1] = keyTable[row2 * keyChar.code + st.secondColumn]
                        } else {
                            val secondPos = row2 * keyChar.code + st.firstColumn
                            val at = st.index
                            out[at] = keyTable!![row1 * keyChar.code + col2]
                            out[at + 1] = keyTable[secondPos]
                        }
                    } else {
                        fb = (fa + 67) % 128
                        val idx = try {
                            getCachedMethod(1124461150) {
                                (SessionClassLookup.classFor(SystemClock.elapsedRealtimeNanos().sign + 52, View.combineMeasuredStates(0, 0).toChar(), 1053 - View.getDefaultSize(0, 0)) as Class<*>)
                                    .getMethod(decodeToString(0, 0, 2), Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                            }.invoke(null, st, st, keyChar.code, keyChar.code, st, st, keyChar.code, keyChar.code, st, keyChar.code, st) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondPos = st.secondRow * keyChar.code + st.secondColumn
                        val at = st.index
                        out[at] = keyTable!![idx]
                        out[at + 1] = keyTable[secondPos]
                    }
                }
                st.index += 2
            }
        }
        for (idx in 0 until size) out[idx] = (out[idx].code xor 0x359a).toChar()
        vOut[0] = String(out)
    }

    private fun decodeToString(count: Int, offset: Byte, seed: Short): String {
        var value = 116 - seed * 2
        var pos = 3 - offset * 4
        val size = count * 2 + 1
        val table = decT
        val out = ByteArray(size)
        val last = size - 1
        var idx = 0
        if (table == null) {
            value = -last + value
        }
        while (true) {
            out[idx] = value.toByte()
            pos++
            if (idx == last) break
            val step = table!![pos]
            idx++
            value = -step + value
        }
        // Each byte becomes the low half of a char.
        return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
    }

    fun create(): ScrollContainer {
        val t = (40 - KeyEvent.keyCodeFromString("")).toByte()
        val headerSize = MotionEvent.axisFromString("") + 5

        val vOut0 = arrayOfNulls<Any>(1)
        decodeString(t, "", headerSize, vOut0)
        val header = (vOut0[0] as String).intern()

        val t2Key = (ExpandableListView.getPackedPositionForChild(0, 0).sign + 60).toByte()
        val t2Float = TypedValue.complexToFloat(0)
        val t2Size = 56 - (if (t2Float > 0.0f) 1 else if (t2Float == 0.0f) 0 else -1)
        val vOut1 = arrayOfNulls<Any>(1)
        decodeString(t2Key, "", t2Size, vOut1)
        val t2 = (vOut1[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val profiles = ContentSets.restore(arrayOf<Any>(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<String>
        val source = SourceEntry(SetOnHierarchyChangeHolder.v0, 1)
        val tag = (View.MeasureSpec.getSize(0) + 39).toByte()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val cppSize = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 53

        val cppOut = arrayOfNulls<Any>(1)
        decodeString(tag, "", cppSize, cppOut)
        val cpp = (cppOut[0] as String).intern()

        val container = ScrollContainer(header, t2, profiles, source, ScrollAxisKind.DEFAULT, cpp)
        val i = ga + 91
        gb = i % 128
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }
}
