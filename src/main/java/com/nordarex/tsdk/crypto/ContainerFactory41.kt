/*
 * Builds a ScrollContainer from three decoded text values, a set returned by WidthProvider.select,
 * a Dependencies instance and the shared ContainerPolicy.policy. Each text comes from
 * decryptString, which first runs the encoded chars through DecodeState.decodeChars. It then
 * rewrites each character after a four-character header through a method looked up by reflection.
 * decodeBytes builds that method's name from keyBytes. Both reflected methods are looked up on
 * first use, stored in ReflectCache.cache and reused after that.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing the no-argument function type lets the object serve as a ScrollContainer supplier,
 * and invoke simply delegates to createContainer.
 */
internal object ContainerFactory41 : () -> ScrollContainer {
    private var keyBytes: ByteArray? = ByteArray(0)
    private var keySeed = 83
    private var key = 898695201996233673L

    private fun decodeBytes(length: Int, offset: Short, index: Int, dst: Array<Any?>) {
        val kb = keyBytes
        var k: Int = 3 - offset * 3
        var s: Int = length * 4 + 113
        // The output holds index * 2 + 1 bytes, so index 0 gives a single byte and the loop
        // returns before reading keyBytes.
        val result = ByteArray(index * 2 + 1)
        val last = result.size - 1
        if (kb == null) {
            s = -s + last
        }

        var j = 0
        while (true) {
            k++
            result[j] = s.toByte()
            // The byte is stored before this check, so the final byte is written without reading
            // another key byte.
            if (j == last) {
                dst[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // Each following byte is the previous value minus the next key byte; k was already
            // advanced, so the first read uses index 4 - offset * 3.
            s = -kb!![k] + s
            j++
        }
    }

    private fun decryptString(encoded: String?, key: Int, dst: Array<Any?>) {
        val chars: CharArray? = encoded?.toCharArray()
        val ds = com.nordarex.tsdk.crypto.DecodeState()
        val decoded = com.nordarex.tsdk.crypto.DecodeState.decodeChars(
            ContainerFactory41.key xor 0x25344a1df206043bL, chars, key)

        // The first four decoded chars form a header, so processing starts at position 4.
        ds.position = 4
        while (ds.position < decoded.size) {
            val c = ds.position
            val idx = c - 4
            ds.offset = idx
            // Each payload char is XORed with a header char chosen by c % 4; for example,
            // positions 4, 5 and 8 use header chars 0, 1 and 0.
            val plain = (decoded[c].code xor decoded[c % 4].code).toLong()
            val b = idx.toLong()
            val k = ContainerFactory41.key
            try {
                // Caching under a fixed key skips the class lookup and name decoding on every
                // later character.
                var charMethod = ReflectCache.cache[-45983516]
                if (charMethod == null) {
                    val elapsed = SystemClock.elapsedRealtime()
                    val classId = (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 34
                    val marker = (TextUtils.indexOf("", '0') + 54923).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectCache.findClass(
                        classId,
                        marker,
                        2694 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameOut)
                    charMethod = owner.getMethod(
                        nameOut[0] as String,
                        Long::class.java,
                        Long::class.java,
                        Long::class.java
                    )
                    ReflectCache.cache.put(-45983516, charMethod)
                }
                // The reflected method receives the XORed value, the zero-based payload index and
                // the key, and its Char result replaces decoded[c].
                decoded[c] = (charMethod as Method).invoke(null, plain, b, k) as Char

                var stepMethod = ReflectCache.cache[2129558084]
                if (stepMethod == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    stepMethod = (ReflectCache.findClass(
                        51 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        92 - ExpandableListView.getPackedPositionGroup(0L)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectCache.cache.put(2129558084, stepMethod)
                }
                (stepMethod as Method).invoke(null, ds, ds)
            } catch (e: Throwable) {
                // Unwrap reflective failures to their underlying cause
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        // The four header chars are left out of the returned text.
        dst[0] = String(decoded, 4, decoded.size - 4)
    }

    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        decryptString("", KeyEvent.normalizeMetaState(0), firstOut)
        // Interning makes equal texts share a single String instance.
        val firstText = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString("", TextUtils.indexOf("", "", 0, 0), secondOut)
        val secondText = (secondOut[0] as String).intern()
        val path = WidthProvider.select(arrayOf<Any>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = com.nordarex.tsdk.crypto.Dependencies(HierarchyListener.dragListener, 3)
        val policy = ContainerPolicy.policy
        val lastOut = arrayOfNulls<Any>(1)
        decryptString("", ViewConfiguration.getTouchSlop() shr 8, lastOut)
        val lastText = (lastOut[0] as String).intern()
        return ScrollContainer(firstText, secondText, path, dependencies, policy, lastText)
    }

    override fun invoke(): ScrollContainer = createContainer()
}
