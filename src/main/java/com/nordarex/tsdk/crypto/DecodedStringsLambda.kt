package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object DecodedStringsLambda : Lambda<Any>(0), Function0<Any> {
    private val keyBytes: ByteArray? = byteArrayOf()
    private val keySeed: Int = 170
    private var counterB = 0
    private var counterA = 1
    private var flagB = 0
    private var flagA = 1
    private val seedChar: Char = '姁'
    private val keyChars: CharArray? = charArrayOf()

    init {
        flagB = (flagA + 19) % 128
    }

    private fun getWords(x: Byte, y: String?, w: Int, q: Array<Any?>) {
        val src: CharArray? = if (y == null) {
            null
        } else {
            val step = counterB + 125
            counterA = step % 128
            if (step % 2 == 0) {
                y.toCharArray()
                throw NullPointerException()
            }
            y.toCharArray()
        }
        val c = UiMessageCallbackKtWhenMappings()
        var table = keyChars
        // Decode the substitution table in place
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (i in 0 until length) {
                val ch = table[i]
                val charValue = try {
                    val cache = GemCache.methods
                    var method: Any? = cache[-2089971396]
                    if (method == null) {
                        val nameLength = 37 - TextUtils.lastIndexOf("", '0', 0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = GemCache.loadClass(
                            nameLength,
                            (58893 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 2037
                        ) as Class<*>
                        val b1 = (keySeed and 7).toByte()
                        val b2 = (b1 - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        readBytes(b1.toShort(), b2.toShort(), b2.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = charValue
            }
            table = decoded
        }
        // Width of the substitution table
        val wd = try {
            val cache = GemCache.methods
            var method: Any? = cache[-2089971396]
            if (method == null) {
                val nameLength = View.getDefaultSize(0, 0) + 38
                val ownerKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 58893).toChar()
                val complexToFloat = TypedValue.complexToFloat(0)
                val owner = GemCache.loadClass(
                    nameLength,
                    ownerKey,
                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2037
                ) as Class<*>
                val b1 = (keySeed and 7).toByte()
                val b2 = (b1 - 2).toByte()
                val name = arrayOfNulls<Any>(1)
                readBytes(b1.toShort(), b2.toShort(), b2.toInt(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            (method as Method).invoke(null, seedChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val N = CharArray(w)
        val idx: Int
        if (w % 2 != 0) {
            val step = counterA + 117
            counterB = step % 128
            idx = w - 1
            N[idx] = src!![idx] - x.toInt()
        } else {
            idx = w
        }
        // Decode character pairs against the table
        if (idx > 1) {
            c.index = 0
            while (true) {
                var pos = c.index
                if (pos >= idx) {
                    break
                }
                val first = src!![pos]
                c.firstChar = first
                val second = src[pos + 1]
                c.secondChar = second
                if (first == second) {
                    N[pos] = first - x.toInt()
                    pos++
                    N[pos] = second - x.toInt()
                } else {
                    val index1 = try {
                        val cache = GemCache.methods
                        var method: Any? = cache[-2029485309]
                        if (method == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = GemCache.loadClass(
                                49 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                Color.green(0).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 2728
                            ) as Class<*>
                            val b1 = 1.toByte()
                            val b2 = (b1 - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            readBytes(b1.toShort(), b2.toShort(), b2.toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                            method = owner.getMethod(name[0] as String, *types)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(
                            null,
                            c, c, wd.code, c, c, wd.code, c, c, wd.code, c, c, wd.code, c
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = c.secondColumn
                    if (index1 == secondColumn) {
                        val index2 = try {
                            val cache = GemCache.methods
                            var method: Any? = cache[1124461150]
                            if (method == null) {
                                val nameLength = Color.red(0) + 53
                                val ownerKey = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val owner = GemCache.loadClass(
                                    nameLength,
                                    ownerKey,
                                    1053 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                                ) as Class<*>
                                val b1 = 0.toByte()
                                val b2 = b1
                                val name = arrayOfNulls<Any>(1)
                                readBytes(b1.toShort(), b2.toShort(), b2.toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = owner.getMethod(name[0] as String, *types)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(
                                null,
                                c, c, wd.code, wd.code, c, c, wd.code, wd.code, c, wd.code, c
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val index3 = c.secondRow * wd.code + c.secondColumn
                        val a = c.index
                        N[a] = table!![index2]
                        N[a + 1] = table[index3]
                    } else {
                        val firstRow = c.firstRow
                        val secondRow = c.secondRow
                        if (firstRow == secondRow) {
                            val step = counterA + 75
                            counterB = step % 128
                            c.firstColumn = (c.firstColumn + wd.code - 1) % wd.code
                            val target = c.firstColumn
                            c.secondColumn = (secondColumn + wd.code - 1) % wd.code
                            val part = c.secondColumn
                            val a = c.index
                            N[a] = table!![firstRow * wd.code + target]
                            N[a + 1] = table[secondRow * wd.code + part]
                        } else {
                            val target = secondRow * wd.code + c.firstColumn
                            val a = c.index
                            N[a] = table!![firstRow * wd.code + secondColumn]
                            N[a + 1] = table[target]
                        }
                    }
                }
                c.index += 2
            }
        }
        var i = 0
        while (i < w) {
            val step = counterA + 83
            counterB = step % 128
            N[i] = (N[i].code xor 13722).toChar()
            i++
        }
        q[0] = String(N)
    }

    override fun invoke(): Any {
        val step = flagA + 19
        flagB = step % 128
        if (step % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val b = (TextUtils.lastIndexOf("", '0', 0) + 14).toByte()
        val length = 5 - TextUtils.indexOf("", '0', 0)
        val r = arrayOfNulls<Any>(1)
        getWords(b, "", length, r)
        val m = (r[0] as String).intern()
        val b1 = (93 - MotionEvent.axisFromString("")).toByte()
        val length1 = View.MeasureSpec.getMode(0) + 32
        val m2 = arrayOfNulls<Any>(1)
        getWords(b1, "", length1, m2)
        val v = (m2[0] as String).intern()
        val T = SetFactory.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val w2 = Dependencies(Registry.helperFingerprint, 1)
        val m5 = Accessor.instance
        val b2 = (106 - (android.os.Process.myTid() shr 22)).toByte()
        val length2 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 538
        val m3 = arrayOfNulls<Any>(1)
        getWords(b2, "", length2, m3)
        val s2 = (m3[0] as String).intern()
        val container = ScrollContainer(m, v, T, w2, m5, s2)
        val step = flagB + 101
        flagA = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun readBytes(t: Short, cx: Short, i2: Int, r: Array<Any?>) {
        var ph = t * 2 + 112
        var pm = cx * 4 + 4
        val bytes = keyBytes
        val size = i2 * 2 + 1
        val result = ByteArray(size)
        var index: Int
        if (bytes == null) {
            ph += size
            pm++
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            result[index] = ph.toByte()
            if (next == size) {
                r[0] = java.lang.String(result, 0).toString()
                return
            }
            ph = bytes!![pm] + ph
            pm++
            index = next
        }
    }
}
