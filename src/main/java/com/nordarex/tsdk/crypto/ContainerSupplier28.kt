package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerSupplier28 : () -> ScrollContainer {

    // Equals 0x92f4e2a0773cbefe, applied to each key part before it is mixed into an output char
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    private val keyChar = '\ubefe'
    private val keyLong = 7339106868399958041L
    private val keyInt = 2000469758

    // Deltas and seed used to build the names of the runtime-loaded methods
    private val nameDeltas: ByteArray? = byteArrayOf()
    private val nameSeed = 211

    override fun invoke(): ScrollContainer = createScrollContainer()

    fun createScrollContainer(): ScrollContainer = ScrollContainer(
        first = decryptString(1 - ViewConfiguration.getScrollFriction().compareTo(0.0f), "", "", "", (Process.getElapsedCpuTime().compareTo(0L) + 7410).toChar()).intern(),
        second = decryptString(Process.myPid() shr 22, "", "", "", (50578 - TextUtils.getOffsetBefore("", 0)).toChar()).intern(),
        keys = SetRegistry.lookup(arrayOfNulls<Any>(0), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<String>,
        dependencies = ScrollAnimation(NavBarTitles.getNavBarTitleString, 0, 10),
        mode = ScrollDefaults.DEFAULT,
        extra = decryptString(TextUtils.indexOf("", '0') - 1267642272, "", "", "", (CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 40740).toChar()).intern(),
    )

    // Decodes data with a state seeded from seed and key; each step runs through methods loaded at runtime
    private fun decryptString(keyShift: Int, seed: String, key: String, data: String, seedMask: Char): String {
        val chars = data.toCharArray()
        val chars1 = key.toCharArray()
        val chars2 = seed.toCharArray()
        val pos = CharState()
        val buf = CharArray(chars2.size)
        val keyBuf = CharArray(chars1.size)

        System.arraycopy(chars2, 0, buf, 0, chars2.size)
        System.arraycopy(chars1, 0, keyBuf, 0, chars1.size)

        buf[0] = (buf[0].code xor seedMask.code).toChar()
        keyBuf[2] = (keyBuf[2].code + keyShift).toChar()

        val outLen = chars.size
        val outBuf = CharArray(outLen)
        pos.index = 0
        while (pos.index < outLen) {
            val cache = MethodCache.cache
            val mapIdx1 = try {
                var method = cache[353130590]
                if (method == null) {
                    val owner = MethodCache.loadClass(ExpandableListView.getPackedPositionChild(0L) + 54, View.MeasureSpec.getSize(0).toChar(), Color.argb(0, 0, 0, 0) + 1053) as Class<*>
                    method = owner.getMethod(decodeName(53, 0, 0), Any::class.java)
                    cache[353130590] = method
                }
                (method as Method).invoke(null, pos) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mapIdx2 = try {
                var method = cache[-691465544]
                if (method == null) {
                    val owner = MethodCache.loadClass((ViewConfiguration.getWindowTouchSlop() shr 8) + 52, (TextUtils.getOffsetAfter("", 0) + 31654).toChar(), AndroidCharacter.getMirror('0').code + 2065) as Class<*>
                    method = owner.getMethod(decodeName((nameSeed ushr 2).toByte().toInt(), 0, 0), Any::class.java)
                    cache[-691465544] = method
                }
                (method as Method).invoke(null, pos) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val scrambleFactor = buf[pos.index % 4].code * 32718
            val keyMixer = keyBuf[mapIdx1]
            try {
                var method = cache[-661413683]
                if (method == null) {
                    val owner = MethodCache.loadClass(40 - TextUtils.indexOf("", ""), (View.getDefaultSize(0, 0) + 46272).toChar(), CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 1700) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 0), Any::class.java, Int::class.java, Int::class.java)
                    cache[-661413683] = method
                }
                (method as Method).invoke(null, pos, scrambleFactor, keyMixer.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val newKeyChar = buf[mapIdx2].code * 32718
            val keyMixer2 = keyBuf[mapIdx1]
            val scrambledOut = try {
                var method = cache[902311227]
                if (method == null) {
                    val owner = MethodCache.loadClass(49 - View.combineMeasuredStates(0, 0), View.resolveSizeAndState(0, 0, 0).toChar(), KeyEvent.keyCodeFromString("") + 2982) as Class<*>
                    val nameBase = (nameSeed and 5).toByte()
                    val nameArg = (nameBase - 1).toByte()
                    method = owner.getMethod(decodeName(nameBase.toInt(), nameArg.toInt(), nameArg.toInt()), Int::class.java, Int::class.java)
                    cache[902311227] = method
                }
                (method as Method).invoke(null, newKeyChar, keyMixer2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            keyBuf[mapIdx2] = scrambledOut
            val current = pos.result
            buf[mapIdx2] = current
            val idx = pos.index
            val mixed = (current.code xor chars[idx].code).toLong() xor
                (keyLong xor KEY_MASK) xor
                (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
            outBuf[idx] = mixed.toInt().toChar()
            pos.index = idx + 1
        }
        return String(outBuf)
    }

    // Builds a method name byte by byte from a base value and the name deltas
    private fun decodeName(base: Int, lengthParam: Int, offsetParam: Int): String {
        val length = 1 - lengthParam * 2
        val deltas = nameDeltas
        var current = base + 66
        var offset = 3 - offsetParam * 3
        val bytes = ByteArray(length)
        var index = 0
        if (deltas == null) {
            current += -offset
        }
        while (true) {
            offset++
            bytes[index] = current.toByte()
            if (++index == length) break
            current += -deltas!![offset]
        }
        return String(bytes, Charsets.ISO_8859_1)
    }

}
