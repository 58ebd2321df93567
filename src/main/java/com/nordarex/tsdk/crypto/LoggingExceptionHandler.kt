/*
 * Logs a caught exception at error level, with its message placed behind a prefix that is built at
 * runtime and not stored as a literal. decode builds that prefix by mapping each encoded unit
 * through a character table and a key, both first passed through static methods reached by
 * reflection. cachedMethod finds those methods by names built in methodName and keeps them in
 * ReflectionCache.methods under an integer key, so each lookup is resolved once. unwrapping
 * rethrows the cause of any reflective failure.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal class LoggingExceptionHandler : ExceptionHandlerBase() {
    override fun exceptionHandler(e: Throwable) {
        val prefix = arrayOfNulls<Any>(1)
        // decode writes its result into prefix[0], which the next line casts to String; the offset
        // is a platform value shifted right by 16, plus 127.
        decode(null, "", null, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127, prefix)
        StringLogger.log(arrayOf<Any?>(LogTag.ERROR, "${(prefix[0] as String).intern()}${e.message}"), 4, 5, 0)
    }

    private companion object {
        private val NAME_BYTES = byteArrayOf()
        private val DECODE_CHARS = true
        private val DECODE_BYTES = true
        private val KEY = 1517327207
        private val TABLE = charArrayOf()

        // Rebuilds an obfuscated string from the encoded table; the result is stored in out[0].
        private fun decode(text: String?, encoded: String?, codes: IntArray?, offset: Int, out: Array<Any?>) {
            // Only one input is read, chosen by the flags: bytes when DECODE_BYTES is set, else
            // chars when DECODE_CHARS is set, else codes, so the other two may be null.
            val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
            val chars = text?.toCharArray()
            val cursor = DecodeCursor()
            val table = CharArray(TABLE.size)
            // table keeps the length of TABLE, but each entry is first passed through a reflected
            // static method that takes an int and returns a Char.
            for (index in TABLE.indices) {
                table[index] = unwrapping {
                    cachedMethod(437526885, 3, {
                        ReflectionCache.loadClass(
                            51 - TextUtils.getTrimmedLength(""),
                            (15255 - Process.getElapsedCpuTime().sign).toChar(),
                            MotionEvent.axisFromString("") + 425,
                        )
                    }, Int::class.javaPrimitiveType).invoke(null, TABLE[index].code) as Char
                }
            }
            // The key is also passed through a reflected int method; every decoded unit is a table
            // entry's code minus this key.
            val key = unwrapping {
                cachedMethod(-1505531103, 0, {
                    ReflectionCache.loadClass(
                        42 - TextUtils.indexOf("", ""),
                        Color.red(0).toChar(),
                        ((Process.getThreadPriority(0) + 20) shr 6) + 1152,
                    )
                }, Int::class.javaPrimitiveType).invoke(null, KEY) as Int
            }
            if (!DECODE_BYTES) {
                if (DECODE_CHARS) {
                    // The input is read in reverse: output position p takes input index limit - 1
                    // - p, so with three chars, output 0 comes from input 2, and the char code
                    // minus offset picks the table entry.
                    cursor.limit = chars!!.size
                    val decoded = CharArray(chars.size)
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        val limit = cursor.limit
                        if (position >= limit) {
                            out[0] = String(decoded)
                            return
                        }
                        decoded[position] = (table[chars[limit - 1 - position].code - offset].code - key).toChar()
                        // position is not incremented in this loop, so it ends only if this
                        // reflected call, given the cursor twice, moves cursor.position forward.
                        unwrapping {
                            cachedMethod(1644889849, 2, {
                                ReflectionCache.loadClass(
                                    34 - SystemClock.currentThreadTimeMillis().compareTo(-1L).sign,
                                    (ExpandableListView.getPackedPositionForChild(0, 0).sign + 60901).toChar(),
                                    1229 - SystemClock.uptimeMillis().sign,
                                )
                            }, Any::class.java, Any::class.java).invoke(null, cursor, cursor)
                        }
                    }
                }
                // Same reversed mapping as the chars branch, but the position is advanced locally
                // and written back to the cursor on each pass.
                cursor.limit = codes!!.size
                val decoded = CharArray(codes.size)
                var position = 0
                while (true) {
                    cursor.position = position
                    position = cursor.position
                    val limit = cursor.limit
                    if (position >= limit) {
                        out[0] = String(decoded)
                        return
                    }
                    // With two codes and an offset of 5, position 0 uses codes[1] - 5 as the table
                    // index.
                    decoded[position] = (table[codes[limit - 1 - position] - offset].code - key).toChar()
                    position++
                }
            }
            cursor.limit = bytes!!.size
            val decoded = CharArray(bytes.size)
            cursor.position = 0
            while (true) {
                val position = cursor.position
                val limit = cursor.limit
                if (position >= limit) {
                    out[0] = String(decoded)
                    return
                }
                // Here the offset is added rather than subtracted. Kotlin bytes are signed, so a
                // byte of 0x80 or above is negative before the offset is added.
                decoded[position] = (table[bytes[limit - 1 - position] + offset].code - key).toChar()
                unwrapping {
                    cachedMethod(1644889849, 2, {
                        ReflectionCache.loadClass(
                            32 - ExpandableListView.getPackedPositionChild(0L),
                            (60900 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                            1228 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        )
                    }, Any::class.java, Any::class.java).invoke(null, cursor, cursor)
                }
            }
        }

        // Looks up a reflected helper method, resolving and caching it on first use.
        private fun cachedMethod(key: Int, nameOffset: Int, locateOwner: () -> Any?, vararg parameterTypes: Class<*>?): Method {
            // On a hit, locateOwner is never called, so class loading and name building run only
            // on a miss.
            val cached = ReflectionCache.methods[key] as Method?
            if (cached != null) return cached
            val owner = locateOwner() as Class<*>
            // second is 0, so methodName is asked for count * 3 + 1 = 1 character, whose code is
            // 106 minus the base byte nameOffset.
            val first: Byte = -1
            val second = (first + 1).toByte()
            val name = arrayOfNulls<Any>(1)
            methodName(first, second, (second + nameOffset).toByte(), name)
            // getMethod finds only public methods, inherited ones included. If no method matches,
            // it throws NoSuchMethodException, which reaches the caller.
            val method = owner.getMethod(name[0] as String, *parameterTypes)
            // The entry is stored only under the caller's key, so every call site that shares a
            // key must also share the owner, name offset and parameter types.
            ReflectionCache.methods.put(key, method)
            return method
        }

        // Rebuilds a reflected method name; the result is stored in out[0].
        private fun methodName(start: Byte, count: Byte, base: Byte, out: Array<Any?>) {
            // Each character is a running sum: the first is 106 minus base, and each later one
            // adds the next NAME_BYTES entry, starting at index start + 5.
            var value = 106 - base
            val size = count * 3 + 1
            val source = NAME_BYTES
            var index = start + 4
            val name = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                // toByte keeps the low 8 bits, so a sum above 255 wraps.
                name[position] = value.toByte()
                if (position == last) {
                    // Each byte is widened as unsigned, so the name reads as Latin-1.
                    out[0] = String(CharArray(size) { (name[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                position++
                value += source[index]
            }
        }

        // Reflection failures surface their underlying cause when there is one.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps errors from the called method in InvocationTargetException,
                // and rethrowing its cause exposes the original. The Char and Int casts inside the
                // block are covered as well.
                throw e.cause ?: e
            }
    }
}
