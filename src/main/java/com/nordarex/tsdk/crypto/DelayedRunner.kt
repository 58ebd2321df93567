package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.Timer
import java.util.TimerTask

open class DelayedRunner(private val dispatcher: DispatcherM) : ElapsedTimer() {
    private var timer: Timer? = null

    fun scheduleRun(delay: Long) {
        cancelTimer()
        reset()
        if (delay > 0L) {
            val name = decodeString(true, intArrayOf(), "").intern()
            val timer2 = Timer(name, false)
            this.timer = timer2
            timer2.schedule(Task(this), delay)
        }
    }

    final override fun stop() {
        super.stop()
        cancelTimer()
    }

    private fun cancelTimer() {
        val timer2 = this.timer
        if (timer2 != null) {
            timer2.cancel()
            this.timer = null
        }
    }

    class Task(private val outer: DelayedRunner) : TimerTask() {
        override fun run() {
            val dispatcher = outer.dispatcher
            DispatcherM.updateCurrentStateIfAutoApprove(
                arrayOf<Any?>(dispatcher, SpacingSpec(KdfRounds.DEFAULT)),
                -897365046,
                897365046,
                System.identityHashCode(dispatcher)
            )
        }
    }

    companion object {
        private var encodedBytes: ByteArray? = ByteArray(0)
        private val keySeed: Int = 40
        private var keyChars: CharArray? = CharArray(0)

        // Rebuilds a string from the shared key table: optional per-char mapping,
        // masked mixing with the previous char, rotation, reversal and shift.
        private fun decodeString(reverse: Boolean, params: IntArray, mask: String?): String {
            val maskBytes = mask?.toByteArray(charset("ISO-8859-1"))
            val holder = IndexHolder()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = keyChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    val c = table[i]
                    mapped[i] = unwrapping {
                        val cache = ClassResolver.methodCache
                        var method = cache.get(436394827)
                        if (method == null) {
                            val classIndex = View.MeasureSpec.makeMeasureSpec(0, 0) + 51
                            val friction = ViewConfiguration.getScrollFriction()
                            val owner = ClassResolver.loadClass(
                                classIndex,
                                (15255 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(),
                                Drawable.resolveOpacity(0, 0) + 424
                            ) as Class<*>
                            method = owner.getMethod(decodeName(0, 0, 0x13), Int::class.javaPrimitiveType)
                            cache.put(436394827, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (maskBytes != null) {
                val result = CharArray(length)
                var previous = '\u0000'
                holder.index = 0
                // the index holder is advanced by the reflective step at the end of each pass
                while (holder.index < length) {
                    val i = holder.index
                    if (maskBytes[i] == 1.toByte()) {
                        val c = chars[i]
                        result[i] = unwrapping {
                            val cache = ClassResolver.methodCache
                            var method = cache.get(927710185)
                            if (method == null) {
                                val owner = ClassResolver.loadClass(
                                    34 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    View.MeasureSpec.getMode(0).toChar(),
                                    1194 - (ViewConfiguration.getTapTimeout() shr 16)
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeName(0, 0, 0x12),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(927710185, method)
                            }
                            (method as Method).invoke(null, c.code, previous.code) as Char
                        }
                    } else {
                        val c = chars[i]
                        result[i] = unwrapping {
                            val cache = ClassResolver.methodCache
                            var method = cache.get(2014389375)
                            if (method == null) {
                                val classIndex = 68 - KeyEvent.getModifierMetaStateMask().toByte()
                                val cpuTime = Process.getElapsedCpuTime()
                                val owner = ClassResolver.loadClass(
                                    classIndex,
                                    ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 32225).toChar(),
                                    934 - TextUtils.getOffsetBefore("", 0)
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeName(0, 0, 0),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(2014389375, method)
                            }
                            (method as Method).invoke(null, c.code, previous.code) as Char
                        }
                    }
                    previous = result[holder.index]
                    unwrapping {
                        val cache = ClassResolver.methodCache
                        var method = cache.get(625315228)
                        if (method == null) {
                            method = (ClassResolver.loadClass(
                                View.combineMeasuredStates(0, 0) + 51,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 41
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(625315228, method)
                        }
                        (method as Method).invoke(null, holder, holder)
                    }
                }
                chars = result
            }
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    reversed[holder.index] = chars[length - holder.index - 1]
                    holder.index++
                }
                chars = reversed
            }
            if (shift > 0) {
                holder.index = 0
                while (holder.index < length) {
                    chars[holder.index] = (chars[holder.index].code - shift).toChar()
                    holder.index++
                }
            }
            return String(chars)
        }

        // Builds a reflective member name from running differences over encodedBytes.
        private fun decodeName(first: Byte, count: Short, seed: Byte): String {
            val source = encodedBytes
            val length = 1 - count * 2
            var value = 122 - seed * 3
            var index = 3 - first * 3
            val out = ByteArray(length)
            val last = length - 1
            if (source == null) {
                value = -index + value
            }
            var i = 0
            while (true) {
                out[i] = value.toByte()
                index++
                if (i == last) {
                    // each byte becomes one char with a zero high byte
                    return String(out, Charsets.ISO_8859_1)
                }
                i++
                value = -source!![index] + value
            }
        }

        // Reflective failures surface with their original cause.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
    }
}
