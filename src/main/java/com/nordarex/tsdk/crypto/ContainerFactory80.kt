/*
 * Builds ScrollContainer instances, either directly through createContainer or through invoke,
 * which lets the object serve as a no-argument function. createContainer gets its id and tag
 * strings from decodeString, which rebuilds text from a character array using a four-character
 * prefix and two methods found by reflection and cached in ReflectCache; decodeBytes supplies the
 * name of one of those methods. The children come from CollectionFactory.dispatch, and the
 * animation and callbacks come from ScrollConfig and ScrollCallbacks. invoke and createContainer
 * also advance the stateA and stateB counters, whose parity decides whether a branch throws; the
 * object keeps these counters and the cursors with no synchronization, so concurrent callers share
 * them.
 */
package com.nordarex.tsdk.crypto

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Fabrica de contenedores de scroll
 */
internal object ContainerFactory80 : Function0<ScrollContainer> {

    private var encodedData: ByteArray = byteArrayOf()
    private val seed = 53
    private val keyValue = -4253647884671533552L
    private var cursorA = 0
    private var cursorB = 1
    private var stateA = 0
    private var stateB = 1

    init {
        // Sets stateA to 4, so stateA starts even.
        stateA = (stateB + 3) % 128
    }

    // Contadores de control de flujo: stateB siempre es impar, asi que las ramas que lanzan no se alcanzan
    override fun invoke(): ScrollContainer {
        // With stateB at 1, turn is 16 and stateA becomes 16; createContainer then sets stateB to
        // 101, so next is 196 and stateA ends at 68.
        val turn = stateB + 15
        stateA = turn % 128
        if (turn % 2 != 0) {
            createContainer()
            throw NullPointerException()
        }
        val container = createContainer()
        val next = stateB + 95
        stateA = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    fun createContainer(): ScrollContainer {
        val idOut = arrayOfNulls<Any>(1)
        decodeString("", 1 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), idOut)
        val scrollId = (idOut[0] as String).intern()
        val tagOut = arrayOfNulls<Any>(1)
        decodeString("", 1 - TextUtils.getTrimmedLength(""), tagOut)
        val scrollTag = (tagOut[0] as String).intern()

        // The result is cast to Set without a check, so any other return type fails here with
        // ClassCastException.
        val scrollChildren = CollectionFactory.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Any>

        val scrollAnimation = ScrollAnimation(
            ScrollConfig.dragConfig,
            1,
            16
        )

        val container = ScrollContainer(
            scrollId,
            scrollTag,
            scrollChildren,
            scrollAnimation,
            ScrollCallbacks.defaultCallbacks,
            ""
        )
        // stateA is only ever given even values (4, or an even turn reduced mod 128), so this sum
        // is odd and stateB stays odd.
        val turn = stateA + 85
        stateB = turn % 128
        if (turn % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    private fun decodeString(data: String, key: Int, op0: Array<Any?>) {
        val op2 = data.toCharArray()
        cursorB = (cursorA + 7) % 128
        val dec0 = DecodeState()
        // Expands the input characters into a working array whose first four entries act as a
        // prefix for the XOR below.
        val dec1 = DecodeState.decode((keyValue xor 0x25344A1DF206043BL), op2, key)
        dec0.index = 4
        // The loop body never changes dec0.index itself; it hands dec0 to the second cached
        // reflected method on each pass.
        while (dec0.index < dec1.size) {
            val pos = dec0.index
            dec0.step = pos - 4
            // Each character from index 4 on is XORed with one of the four prefix characters,
            // cycling through them as pos % 4.
            val vA = (dec1[pos].code xor dec1[pos % 4].code).toLong()
            try {
                // Each method is resolved once under its integer key and reused from
                // ReflectCache.methods afterwards.
                var charMethod = ReflectCache.methods.get(-45983516)
                if (charMethod == null) {
                    val owner = ReflectCache.loadClass(
                        35 + View.MeasureSpec.getSize(0),
                        (54922 + TypedValue.complexToFraction(
                            0,
                            0F,
                            0F
                        ).sign.toInt()).toChar(),
                        2693 + CdmaCellLocation.convertQuartSecToDecDegrees(0).sign.toInt()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameOut)
                    charMethod = owner.getMethod(
                        nameOut[0] as String,
                        java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE
                    )
                    ReflectCache.methods.put(-45983516, charMethod)
                }
                // The result is cast to Char, so a reflected method returning any other type
                // throws ClassCastException.
                dec1[pos] = (charMethod as Method).invoke(
                    null,
                    vA,
                    dec0.step.toLong(),
                    keyValue
                ) as Char
                var stepMethod = ReflectCache.methods.get(2129558084)
                if (stepMethod == null) {
                    stepMethod = (ReflectCache.loadClass(
                        50 - ExpandableListView.getPackedPositionForChild(0, 0).sign.toInt(),
                        TypedValue.complexToFloat(0).sign.toInt().toChar(),
                        92 + (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectCache.methods.put(2129558084, stepMethod)
                }
                (stepMethod as Method).invoke(null, dec0, dec0)
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException, so the cause is rethrown
                // to give callers the underlying exception.
                throw e.cause ?: e
            }
            cursorA = (cursorB + 15) % 128
        }
        // Drops the four prefix characters and keeps only the decoded part.
        op0[0] = String(dec1, 4, dec1.size - 4)
    }

    private fun decodeBytes(pos: Short, len: Byte, key: Int, op0: Array<Any?>) {
        // Output length is 2 * len + 1, so a len of 0 yields a single byte.
        val op2 = ByteArray(1 + (2 * len))
        var vA = 0
        val op1 = encodedData
        var vB = -(3 * pos) + 3
        var vC = 3 * key + 113
        do {
            op2[vA] = vC.toByte()
            vB += 1
            // The check comes before encodedData is read, so with len 0 the loop stops after
            // writing the first byte and never indexes encodedData.
            if (vA == op2.lastIndex) break
            vA += 1
            vC += -op1[vB]
        } while (true)
        // ISO-8859-1 maps each byte to exactly one character.
        op0[0] = String(op2, Charsets.ISO_8859_1)
    }
}
