/*
 * Collects sensor samples from a SensorWatcher into a future, finishing once a count is reached or
 * a sample's dispatched value exceeds a threshold, and keeps a progress label while it runs. The
 * label's starting prefix comes from decode. decode walks the data characters one at a time
 * through a CipherState, calling step methods that it finds by reflection and caches in
 * ReflectCache.cache. name builds those method names as running byte sums over a table. The label
 * is set before the watcher starts, and after that the callback alone changes the shared list and
 * the label.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.hardware.SensorManager
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.core.SensorSample
import com.nordarex.tsdk.core.SensorWatcher
import java.lang.reflect.Method
import java.util.concurrent.CompletableFuture

class CryptoBatch(private val manager: SensorManager) {

    // Progress label, "<collected>/<size>" once results arrive.
    private var label: String? = null

    // Collects results until `size` have arrived or one reports a value above `threshold`.
    // Completes with an empty array when the session cannot be started.
    fun collect(threshold: Long, size: Int): CompletableFuture<Array<SensorSample>> {
        // The label starts as the decoded prefix followed by size, and the first result overwrites
        // it with the count form.
        label = decode(
            ImageFormat.getBitsPerPixel(0) + 1,
            "",
            "\u0000\u0000\u0000\u0000",
            "",
            (24639 - TextUtils.getTrimmedLength("")).toChar()
        ).intern() + size

        // The callback captures this list and the future, so every result the watcher delivers is
        // appended here.
        val list = mutableListOf<SensorSample>()
        val future = CompletableFuture<Array<SensorSample>>()

        // startListening returns a Boolean, and false is what routes to the empty-array completion
        // below.
        if (!SensorWatcher(manager, object : Function2<SensorSample, SensorWatcher, Unit> {
                override fun invoke(result: SensorSample, session: SensorWatcher) {
                    list.add(result)
                    label = "${list.size}/$size"

                    // Both sides are compared as unsigned 32-bit values, so threshold -1L becomes
                    // 0xFFFFFFFF and only the count can end the session; 5_000_000_000L keeps its
                    // low 32 bits, 705_032_704. With size 0 or less, the first result already
                    // satisfies list.size >= size.
                    if (list.size >= size || (SensorSample.dispatch(
                            arrayOf<Any>(result),
                            -799686446,
                            799686446,
                            System.identityHashCode(result)
                        ) as Int).toUInt() > threshold.toUInt()
                    ) {
                        // The watcher is stopped before the future receives a copy of the list;
                        // toTypedArray snapshots it at this moment.
                        session.stopListening()
                        future.complete(list.toTypedArray())
                    }
                }
            }).startListening()
        ) {
            future.complete(emptyArray())
        }

        return future
    }

    private companion object {
        private const val KEY_CHAR = '\u83fd'
        private const val KEY_LONG = -7857406271031558402L
        private const val KEY_INT = 2000469758
        /**
         * The unsigned literal is reinterpreted bit for bit as a signed Long.
         */
        private val mask = 0x92f4e2a0773cbefeuL.toLong()

        private val table: ByteArray? = byteArrayOf()

        // Builds a method name from the table, starting at the given offsets.
        private fun name(start: Int, offset: Int, value: Int): String {
            val source = table
            var index = offset + 4
            val length = start * 4 + 1
            var current = value + 66
            val out = ByteArray(length)
            val last = length - 1
            var position = 0
            // Without a table, the first byte is shifted by the index of the last byte.
            if (source == null) {
                current += last
            }
            while (true) {
                index++
                out[position] = current.toByte()
                if (position == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                current += source!![index]
            }
        }

        // Decodes a string from the seed, key and data characters using reflectively resolved steps.
        private fun decode(shift: Int, seedText: String, keyText: String, dataText: String, charMask: Char): String {
            val data = dataText.toCharArray()
            val keySource = keyText.toCharArray()
            val seedSource = seedText.toCharArray()
            val state = CipherState()
            val seed = seedSource.copyOf()
            val key = keySource.copyOf()
            // Only seed[0] and key[2] are altered up front, by charMask and shift, before any
            // character is processed.
            seed[0] = (seed[0].code xor charMask.code).toChar()
            key[2] = key[2] + shift.toChar().code
            val out = CharArray(data.size)
            state.index = 0
            // One pass per data character; the loop moves state.index forward itself at the end of
            // each pass.
            while (state.index < data.size) {
                // Each resolved Method is stored under a fixed integer key, so the class lookup
                // and the name building run only the first time that key is missed.
                val cache = ReflectCache.cache
                val first: Int
                val second: Int
                try {
                    var firstMethod = cache[353130590]
                    if (firstMethod == null) {
                        val type = ReflectCache.lookup(
                            53 - View.resolveSizeAndState(0, 0, 0),
                            View.MeasureSpec.getSize(0).toChar(),
                            1053 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>
                        // -1 and 0x35 is 0x35, so with start 0 the method name is a single
                        // character of code 0x35+66.
                        firstMethod = type.getMethod(name(0, -1, -1 and 0x35), Any::class.java)
                        cache[353130590] = firstMethod
                    }
                    // first selects which key character feeds both the step call and the mix call.
                    first = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod = cache[-691465544]
                    if (secondMethod == null) {
                        val type = ReflectCache.lookup(
                            52 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (View.MeasureSpec.getSize(0) + 31654).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 2114
                        ) as Class<*>
                        secondMethod = type.getMethod(name(0, -1, -1 and 0x34), Any::class.java)
                        cache[-691465544] = secondMethod
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Reflection wraps what the target throws, so the cause is rethrown when
                    // present to surface the real error.
                    throw e.cause ?: e
                }
                // The seed repeats every 4 positions, so position 5 uses seed[1].
                val product = seed[state.index % 4].code * 32718
                val keyChar = key[first]
                try {
                    var stepMethod = cache[-661413683]
                    if (stepMethod == null) {
                        val type = ReflectCache.lookup(
                            40 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (Drawable.resolveOpacity(0, 0) + 46272).toChar(),
                            TextUtils.getTrimmedLength("") + 1700
                        ) as Class<*>
                        stepMethod = type.getMethod(
                            name(0, -1, -1 + 1),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-661413683] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, product, keyChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondProduct = seed[second].code * 32718
                val secondKeyChar = key[first]
                val mixed: Char
                try {
                    var mixMethod = cache[902311227]
                    if (mixMethod == null) {
                        val type = ReflectCache.lookup(
                            Color.red(0) + 49,
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 2982
                        ) as Class<*>
                        mixMethod = type.getMethod(
                            name(0, -1, -(-1)),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[902311227] = mixMethod
                    }
                    // The mix method takes two ints and returns a Char, which then replaces
                    // key[second].
                    mixed = (mixMethod as Method).invoke(null, secondProduct, secondKeyChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                key[second] = mixed
                // Records state.key as it stands after the step call, so later positions see an
                // updated seed.
                seed[second] = state.key.toChar()
                val current = state.key.toChar()
                val index = state.index
                // The three constant terms are the same at every position, so each output
                // character is state.key xor the data character xor one fixed value. Only the low
                // 16 bits are kept by the final toChar.
                out[index] = (current.code.toLong()
                        xor data[index].code.toLong()
                        xor (KEY_LONG xor mask)
                        xor (KEY_INT.toLong() xor mask).toInt().toLong()
                        xor (KEY_CHAR.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            return String(out)
        }
    }
}
