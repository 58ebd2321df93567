package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies a [ContainerDescriptor] whose strings are decoded through reflectively loaded helpers.
 */
@Suppress("unused")
internal object EndpointFactory89 : () -> ContainerDescriptor {

    // 0x92f4e2a0773cbefe as a signed long
    private const val SEED_MASK = -0x6d0b1d5f88c34102L

    private var keyBytes: ByteArray? = ByteArray(0)

    private var seedLong: Long = -7857406271031558402L
    private var seedChar: Char = '\ubefe'

    private var seedInt: Int = -564820793

    override fun invoke(): ContainerDescriptor {
        return createContainer()
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ContainerDescriptor {
        val roleOps = ViewConfiguration.getLongPressTimeout() shr 16
        val roleKey = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 23764).toChar()
        val role = decodeString(roleOps, "", "\u0000\u0000\u0000\u0000", "", roleKey).intern()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val totalOps = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
        val totalKey = (6777 - TextUtils.indexOf("", '0')).toChar()
        val total = decodeString(totalOps, "", "\u0000\u0000\u0000\u0000", "", totalKey).intern()
        val set = Registry.lookup(
            emptyArray(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String?>
        val dependencies = Dependencies(Seeds.KEY_SEED, 10)
        val source = ContainerMode.PRIMARY
        val recOps = ViewConfiguration.getLongPressTimeout() shr 16
        val recKey = View.combineMeasuredStates(0, 0).toChar()
        val rec = decodeString(recOps, "", "\u0000\u0000\u0000\u0000", "", recKey).intern()
        return ContainerDescriptor(role, total, set, dependencies, source, rec)
    }

    private fun decodeString(ops: Int, t1: String, t2: String, t3: String, xorKey: Char): String {
        val ax = t3.toCharArray()
        val ay = t2.toCharArray()
        val az = t1.toCharArray()
        val stateHolder = CipherState()
        val a = az.copyOf()
        val b = ay.copyOf()
        a[0] = (a[0].code xor xorKey.code).toChar()
        b[2] = (b[2].code + ops).toChar()
        val result = CharArray(ax.size)

        stateHolder.index = 0
        try {
            while (stateHolder.index < ax.size) {
                val cache = ReflectionCache.methodCache

                var firstMethod = cache[353130590]
                if (firstMethod == null) {
                    val type = ReflectionCache.loadClass(
                        53 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1053
                    ) as Class<*>
                    firstMethod = type.getMethod(decodeBytes(0, 0x35, 0), Any::class.java)
                    cache[353130590] = firstMethod
                }
                val first = (firstMethod as Method).invoke(null, stateHolder) as Int

                var secondMethod = cache[-691465544]
                if (secondMethod == null) {
                    val type = ReflectionCache.loadClass(
                        Drawable.resolveOpacity(0, 0) + 52,
                        ((ViewConfiguration.getTouchSlop() shr 8) + 31654).toChar(),
                        TextUtils.indexOf("", "", 0, 0) + 2113
                    ) as Class<*>
                    secondMethod = type.getMethod(decodeBytes(0, 0x34, 0), Any::class.java)
                    cache[-691465544] = secondMethod
                }
                val second = (secondMethod as Method).invoke(null, stateHolder) as Int

                val p1 = a[stateHolder.index % 4].code * 32718
                val c1 = b[first]
                var stepMethod = cache[-661413683]
                if (stepMethod == null) {
                    val type = ReflectionCache.loadClass(
                        40 - TextUtils.getCapsMode("", 0, 0),
                        (46272 - Color.green(0)).toChar(),
                        MotionEvent.axisFromString("") + 1701
                    ) as Class<*>
                    stepMethod = type.getMethod(
                        decodeBytes(0, 0, 0),
                        Any::class.java,
                        Int::class.java,
                        Int::class.java
                    )
                    cache[-661413683] = stepMethod
                }
                (stepMethod as Method).invoke(null, stateHolder, p1, c1.code)

                val p2 = a[second].code * 32718
                val c2 = b[first]
                var mixMethod = cache[902311227]
                if (mixMethod == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        49 - Color.red(0),
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                        2982 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    ) as Class<*>
                    mixMethod = type.getMethod(decodeBytes(0, 1, 0), Int::class.java, Int::class.java)
                    cache[902311227] = mixMethod
                }
                val calc = (mixMethod as Method).invoke(null, p2, c2.code) as Char

                b[second] = calc
                a[second] = stateHolder.prop
                val c3 = a[second]
                val index = stateHolder.index
                val mixed = c3.code.toLong() xor ax[index].code.toLong() xor (seedLong xor SEED_MASK)
                result[index] = (
                    (seedInt.toLong() xor SEED_MASK).toInt().toLong() xor
                        mixed xor
                        (seedChar.code.toLong() xor SEED_MASK).toInt().toChar().code.toLong()
                    ).toInt().toChar()
                stateHolder.index = index + 1
            }
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        return java.lang.String(result).toString()
    }

    private fun decodeBytes(i: Int, mask: Byte, enc: Int): String {
        @Suppress("UnnecessaryVariable")
        val keyRef = keyBytes

        val outLen = 1 - i * 3
        var cursor = enc * 3 + 4
        var pos = mask.toInt() + 66
        val decoded = ByteArray(outLen)
        val last = outLen - 1

        if (keyRef == null) pos = -last + cursor++

        for (idx in decoded.indices) {
            decoded[idx] = pos.toByte()
            if (idx == last) break
            pos -= keyRef!![cursor++]
        }

        return String(decoded, Charsets.ISO_8859_1)
    }
}
