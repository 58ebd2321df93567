/*
 * Supplies a ScrollContainer whose two text fields are produced at run time by a block decryption
 * routine instead of being stored as literals. The object is itself a factory function. invoke
 * delegates to scrollContainer, which calls decodeString twice and then assembles the container
 * with a default animation and style, an empty trailing string and a set from MapSetProvider.
 * decodeString derives round keys from decodeSeed through transformKey and runs a 16-round Feistel
 * network on each block. It finds its round and step methods by reflection and caches them in
 * ReflectionRegistry.methodCache, taking their names from decodeBytes over encodedBytes, so
 * initKeyBytes and resetSeed must run first, as init ensures.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerProvider13 : () -> ScrollContainer {
    private var encodedBytes: ByteArray? = null
    private var cipherKey: Int = 0
    private var decodeSeed: IntArray? = null
    /**
     * stateA to stateD stay in 0..127 because of the % 128 updates, and only the parity of a sum
     * with them picks a branch; nothing in this object writes stateC, so it stays 0.
     */
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1

    /**
     * With stateC at 0 the sum is 105, which is odd, so stateD becomes 105 and no exception is
     * raised; the key bytes and seed are in place before any decode reads them.
     */
    init {
        initKeyBytes()
        resetSeed()
        val i = stateC + 105
        stateD = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * With stateC at 0 the sum is 37, which is odd, so the first branch returns a freshly built
     * container.
     */
    override fun invoke(): ScrollContainer {
        val i = stateC + 37
        stateD = i % 128
        if (i % 2 != 0) {
            return scrollContainer()
        }
        scrollContainer()
        throw NullPointerException()
    }

    fun scrollContainer(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        // TextUtils.lastIndexOf on an empty string gives -1, so the length is 2: the two ints form
        // one block of four chars, of which only the first two are kept.
        decodeString(intArrayOf(-561981267, 1909759002), 1 - TextUtils.lastIndexOf("", '0', 0), first)
        val firstText = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 34, second)
        val secondText = (second[0] as String).intern()
        val set = MapSetProvider.createSet(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val animation = AnimationSpec(AnimationType.DEFAULT, -1, -1)
        val style = ContainerStyle.DEFAULT
        val container = ScrollContainer(firstText, secondText, set, animation, style, "")
        // 0 + 91 = 91 is odd, so the container is returned.
        val i = stateC + 91
        stateD = i % 128
        if (i % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    fun resetSeed() {
        decodeSeed = intArrayOf()
    }

    fun initKeyBytes() {
        encodedBytes = byteArrayOf()
        cipherKey = 247
    }

    // Builds a name from a start value and the running differences stored in encodedBytes.
    private fun decodeBytes(position: Byte, initial: Short, count: Int, holder: Array<Any?>) {
        // With count 0 the size is 1 and end is 0, so only 121 - initial is stored and data is
        // never read; a count of -4 gives 17 bytes, read from index position * 3 + 4 on.
        val size = 1 - count * 4
        val data = encodedBytes
        var pos = position * 3 + 4
        var last = 121 - initial
        val result = ByteArray(size)
        val end = size - 1
        // When data is null, the starting value comes from pos and end instead of initial.
        if (data == null) {
            last = pos - end
            pos++
        }
        var idx = 0
        while (true) {
            result[idx] = last.toByte()
            if (idx == end) {
                holder[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            last -= data!![pos]
            pos++
            idx++
        }
    }

    // Decrypts character pairs in 64-bit blocks over 16 rounds; round and step functions are resolved by reflection.
    private fun decodeString(encoded: IntArray, length: Int, holder: Array<Any?>) {
        // state carries the block halves and the block index between this loop and the reflected
        // methods, which receive it as arguments.
        val state = CipherState()
        val buf = CharArray(4)
        // Each int holds two 16-bit chars, so out has two chars per input int.
        val out = CharArray(encoded.size * 2)
        var seed = decodeSeed
        if (seed != null) {
            val i1 = stateB + 13
            stateA = i1 % 128
            val count = seed.size
            val transformed = IntArray(count)
            var j = 0
            while (j < count) {
                val i4 = stateB + 35
                stateA = i4 % 128
                // Both branches pass 34, char 0 and 1194: Color.argb(0,0,0,0) is 0, -16777216
                // minus Color.rgb(0,0,0) is 0, complexToFloat(0) is 0, normalizeMetaState(0) is 0
                // and AudioTrack.getMaxVolume() is 1.0.
                if (i4 % 2 != 0) {
                    transformed[j] = transformKey(
                        seed[j],
                        Color.argb(0, 0, 0, 0) + 34,
                        (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                        TextUtils.indexOf("", "", 0, 0) + 1194
                    )
                } else {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val classLength = (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1) + 34
                    val classKey = KeyEvent.normalizeMetaState(0).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    transformed[j] = transformKey(
                        seed[j],
                        classLength,
                        classKey,
                        1195 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)
                    )
                    j++
                }
            }
            val i4 = stateA + 93
            stateB = i4 % 128
            seed = transformed
        }
        // seed only fixes the size of keys. The values come from a second transformKey pass over
        // decodeSeed with the same 34, char 0 and 1194, given a positive zoom timeout and uptime;
        // the rounds read keys[0] to keys[17].
        val size = seed!!.size
        val keys = IntArray(size)
        var source = decodeSeed
        if (source != null) {
            val i1 = stateB + 45
            stateA = i1 % 128
            val transformed = IntArray(source.size)
            for (j in transformed.indices) {
                val classLength = 34 - TextUtils.indexOf("", "", 0, 0)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val uptimeMillis = SystemClock.uptimeMillis()
                transformed[j] = transformKey(
                    source[j],
                    classLength,
                    (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1193
                )
            }
            source = transformed
        }
        System.arraycopy(source, 0, keys, 0, size)
        state.index = 0
        // Each pass reads encoded[index] and encoded[index + 1] as one 64-bit block; nothing here
        // advances state.index, so the loop ends only through the reflected step call at its
        // bottom.
        while (state.index < encoded.size) {
            var pos = state.index
            val word = encoded[pos]
            val c0 = (word shr 16).toChar()
            buf[0] = c0
            val c1 = word.toChar()
            buf[1] = c1
            val c2 = (encoded[pos + 1] shr 16).toChar()
            buf[2] = c2
            pos++
            val c3 = encoded[pos].toChar()
            buf[3] = c3
            // Packing example: the word 0x00010002 gives c0 = 1 and c1 = 2, and left rebuilds it
            // as (1 shl 16) + 2.
            state.left = (c0.code shl 16) + c1.code
            state.right = (c2.code shl 16) + c3.code
            CipherState.expandKey(keys)
            // In each round left is whitened with keys[j] and passed through CipherState.mix and
            // the reflected round function, then the halves swap so the result becomes the new
            // right.
            for (j in 0 until 16) {
                val i3 = stateA + 77
                stateB = i3 % 128
                state.left = state.left xor keys[j]
                val mixed = CipherState.mix(state.left)
                val round: Int
                try {
                    val cache = ReflectionRegistry.methodCache
                    // The Method is resolved once, from the class loadClass returns for 51, char
                    // 9557 and 3031 and a name from decodeBytes; later rounds and blocks reuse the
                    // cached entry.
                    var method = cache.get(-525720768)
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            51 - View.getDefaultSize(0, 0),
                            (View.resolveSize(0, 0) + 9557).toChar(),
                            3030 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>
                        val nameLength = encodedBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, nameLength.toShort(), (nameLength - 4).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Int::class.java, Any::class.java, Any::class.java)
                        cache.put(-525720768, method)
                    }
                    round = (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = round
                val i5 = stateA + 71
                stateB = i5 % 128
            }
            // After 16 rounds the last swap is undone: the halves are whitened with keys[16] and
            // keys[17] and trade places.
            val left = state.left
            val right = state.right
            val newRight = left xor keys[16]
            state.right = newRight
            val newLeft = right xor keys[17]
            state.left = newLeft
            buf[0] = (newLeft ushr 16).toChar()
            buf[1] = newLeft.toChar()
            buf[2] = (newRight ushr 16).toChar()
            buf[3] = newRight.toChar()
            // keys goes through CipherState.expandKey again after every block, so the next block
            // uses whatever schedule that call leaves.
            CipherState.expandKey(keys)
            val index = state.index
            // Four chars are written from index * 2, so index must rise by 2 per block to avoid
            // overlap, matching two ints per block.
            out[index * 2] = buf[0]
            out[index * 2 + 1] = buf[1]
            out[index * 2 + 2] = buf[2]
            out[index * 2 + 3] = buf[3]
            try {
                val cache = ReflectionRegistry.methodCache
                var method = cache.get(-1688645334)
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        52 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (31654 - View.resolveSize(0, 0)).toChar(),
                        2113 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // A count of 0 makes decodeBytes return a one-byte name built from initial 1
                    // alone.
                    decodeBytes(0, 1, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1688645334, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length may be less than out.size, which drops the padding chars of the last block.
        holder[0] = String(out, 0, length)
    }

    /**
     * Runs value through a static int-to-int method found by reflection. The class arguments only
     * matter on the first call, before the Method is cached under 2088758631, so later calls
     * ignore them.
     */
    private fun transformKey(value: Int, classLength: Int, classKey: Char, classOffset: Int): Int {
        try {
            val cache = ReflectionRegistry.methodCache
            var method = cache.get(2088758631)
            if (method == null) {
                val type = ReflectionRegistry.loadClass(classLength, classKey, classOffset) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, 0, name)
                method = type.getMethod(name[0] as String, Int::class.java)
                cache.put(2088758631, method)
            }
            return (method as Method).invoke(null, value) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
}
