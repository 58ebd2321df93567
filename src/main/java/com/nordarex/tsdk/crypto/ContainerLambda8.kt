/*
 * Builds a ContainerDescriptor whose string fields are produced at run time from a character
 * table, and exposes it as a no-argument function. Construction fills the byte and character
 * tables and seeds two pairs of mod-128 counters; invoke updates the state counters and hands off
 * to createContainer. createContainer calls decodeString three times, and decodeString calls
 * decodeChunk to build method names that are looked up by reflection and memoised in
 * ClassResolver.methodCache through cachedMethod. The indexA/indexB pair picks branches inside
 * decodeString, while stateA/stateB decide whether the constructor and createContainer throw.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Singleton function object; every field below is shared mutable state, so each call to invoke or
 * decodeString advances the same counters.
 */
internal object ContainerLambda8 : () -> Any {
    private var decodedBytes: ByteArray? = null
    private var stringKey = 0
    private var decodedChars: CharArray? = null
    private var indexA = 0
    private var indexB = 1
    private var stateA = 0
    private var stateB = 1

    init {
        init0()
        indexA = 0
        indexB = 1
        stateA = 0
        stateB = 1
        initChars()
        // With stateA seeded to 0, i is 43 and stateB becomes 43; 43 is odd, so the
        // NullPointerException branch is not taken.
        val i = stateA + 43
        stateB = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Builds a short name from the byte table, starting at 122 - 3 * i.
    private fun decodeChunk(i: Int, s: Short, s1: Short, os: Array<Any?>) {
        val bs: ByteArray? = decodedBytes
        var i2 = s1 * 2 + 4
        var i4 = 122 - i * 3
        // The output is s * 4 + 1 bytes long, so s = 0 yields a one-byte name whose only byte is
        // the starting value 122 - i * 3, and the loop returns before reading the table.
        val i5 = s * 4 + 1
        val bs2 = ByteArray(i5)
        val i7 = i5 - 1
        var i3 = 0
        // This adjustment runs only when the table is null; init0 sets it to an empty array, so
        // normally reading starts at index s1 * 2 + 4.
        if (bs == null) {
            i4 += -i2
            i2 += 1
        }
        while (true) {
            bs2[i3] = i4.toByte()
            val next = i3 + 1
            if (i3 == i7) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has as many chars as
                // bs2 has bytes.
                os[0] = String(bs2, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the previous one minus the next table entry, a running
            // difference.
            i4 += -bs!![i2]
            i2 += 1
            i3 = next
        }
    }

    override fun invoke(): Any {
        // After construction stateB is 43, so the first call sets stateA to 46 before
        // createContainer runs.
        val i = stateB + 3
        stateA = i % 128
        val container = createContainer()
        val i2 = stateB + 1
        stateA = i2 % 128
        return container
    }

    private fun init0() {
        decodedBytes = byteArrayOf()
        stringKey = 81
    }

    private fun initChars() {
        decodedChars = charArrayOf()
    }

    // Rebuilds a string from the character table: per-character transforms, rotation, reversal and key subtraction.
    private fun decodeString(z: Boolean, ints: IntArray, s: String?, os: Array<Any?>) {
        var bs: ByteArray? = null
        if (s != null) {
            // On a first call indexB is 1, so check is 18 and even, and the bytes of s are kept as
            // per-position flags for the chaining pass below.
            val check = indexB + 17
            indexA = check % 128
            if (check % 2 != 0) {
                s.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            bs = s.toByteArray(Charsets.ISO_8859_1)
        }
        val cursor = DecodeCursor()
        val offset = ints[0]
        val length = ints[1]
        val key = ints[2]
        val reverse = ints[3]
        var table = decodedChars
        if (table != null) {
            // Every table char is passed through a reflected static method taking one int, and the
            // results form a new table; decodedChars itself is not modified.
            val size = table.size
            val chars = CharArray(size)
            var i4 = 0
            while (i4 < size) {
                val i5 = indexB + 7
                indexA = i5 % 128
                if (i5 % 2 != 0) {
                    val c = table[i4]
                    val charValue = try {
                        // Both branches use the same cache key, so whichever branch runs first
                        // supplies the Method that later calls reuse.
                        cachedMethod(436394827) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val cls = ClassResolver.resolveClass(
                                51 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                (15255 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                                TextUtils.indexOf("", "", 0) + 424,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(19, 0, 0, name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        }.invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception to the caller.
                        throw (e.cause ?: e)
                    }
                    chars[i4] = charValue
                    i4 = i4 ushr 0
                } else {
                    val c = table[i4]
                    val charValue = try {
                        cachedMethod(436394827) {
                            val cls = ClassResolver.resolveClass(
                                51 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (TextUtils.indexOf("", '0') + 15255).toChar(),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 424,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(19, 0, 0, name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        }.invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    chars[i4] = charValue
                    i4++
                }
            }
            table = chars
        }
        var charArray = CharArray(length)
        // Takes the slice of length chars starting at offset; if offset + length exceeds the table
        // size, arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(table, offset, charArray, 0, length)

        if (bs != null) {
            val check = indexA + 103
            indexB = check % 128
            val data: CharArray
            var prevValue: Char
            // The parity of indexA + 103 sets the seed that the first character is combined with:
            // 1 when even, 0 when odd.
            if (check % 2 == 0) {
                data = CharArray(length)
                cursor.position = 0
                prevValue = '\u0001'
            } else {
                data = CharArray(length)
                cursor.position = 0
                prevValue = '\u0000'
            }
            while (true) {
                val i = cursor.position
                if (i >= length) {
                    charArray = data
                    break
                }
                // A flag byte of 1 selects one two-int method and any other value selects another;
                // both receive the current char and the previously produced output char, so each
                // output depends on the ones before it.
                if (bs[i].toInt() == 1) {
                    val c1 = charArray[i]
                    data[i] = try {
                        cachedMethod(927710185) {
                            val cls = ClassResolver.resolveClass(
                                34 - ((Process.getThreadPriority(0) + 20) shr 6),
                                (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                                1194 - ExpandableListView.getPackedPositionGroup(0L),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(18, 0, 0, name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        }.invoke(null, c1.code, prevValue.code) as Char
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                } else {
                    val c1 = charArray[i]
                    data[i] = try {
                        cachedMethod(2014389375) {
                            val cls = ClassResolver.resolveClass(
                                69 - View.MeasureSpec.getMode(0),
                                (32226 - View.getDefaultSize(0, 0)).toChar(),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 934,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, 0, 0, name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        }.invoke(null, c1.code, prevValue.code) as Char
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                }
                // The output just written becomes the seed for the next position; the reflected
                // call that follows receives the cursor twice and is the only step in the loop
                // that can change cursor.position.
                prevValue = data[cursor.position]
                try {
                    cachedMethod(625315228) {
                        (ClassResolver.resolveClass(
                            51 - TextUtils.getOffsetAfter("", 0),
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                            Color.green(0) + 41,
                        ) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw (e.cause ?: e)
                }
            }
        }
        var i = 0
        // Rotates left by reverse positions: with length 5 and reverse 2, abcde becomes cdeab,
        // because the first two chars move to the tail and the rest shift to the front.
        if (reverse > 0) {
            val check = indexA + 117
            indexB = check % 128
            val data = CharArray(length)
            System.arraycopy(charArray, 0, data, 0, length)
            System.arraycopy(data, 0, charArray, length - reverse, reverse)
            System.arraycopy(data, reverse, charArray, 0, length - reverse)
        }

        // Fills data from the far end so that data[i] equals charArray[length - 1 - i]; for length
        // 3, abc becomes cba.
        if (z) {
            val data = CharArray(length)
            while (true) {
                cursor.position = i
                i = cursor.position
                if (i >= length) {
                    break
                }
                val check = indexB + 35
                indexA = check % 128
                if (check % 2 == 0) {
                    data[i] = charArray[length - i - 1]
                    i = i + 1
                    continue
                }
                data[i] = charArray[length - i - 1]
                i += 0
            }
            charArray = data
        }

        if (key > 0) {
            var j = 0
            while (true) {
                cursor.position = j
                j = cursor.position
                if (j >= length) {
                    break
                }
                // Subtracts the key from every char; with key 3, the char d becomes a.
                charArray[j] = charArray[j] - ints[2]
                j = j + 1
            }
        }
        val result = String(charArray)
        val check = indexB + 31
        indexA = check % 128
        if (check % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 56 / 0
            os[0] = result
            return
        }
        // The result is returned through os[0], the one-element out-array convention that
        // decodeChunk also uses.
        os[0] = result
    }

    private fun cachedMethod(key: Int, make: () -> Method): Method {
        // The first call for a key runs make and stores its Method; later calls with that key
        // reuse the stored Method without resolving the class again.
        var method = ClassResolver.methodCache[key]
        if (method == null) {
            method = make()
            ClassResolver.methodCache[key] = method
        }
        return method as Method
    }

    fun createContainer(): ContainerDescriptor {
        val os1 = arrayOfNulls<Any>(1)
        this.decodeString(true, intArrayOf(), null, os1)
        // Each decoded string is interned, so it shares one instance with every other interned
        // string of the same content.
        val obj1 = (os1[0] as String).intern()
        val os2 = arrayOfNulls<Any>(1)
        this.decodeString(true, intArrayOf(), "", os2)
        val obj2 = (os2[0] as String).intern()
        // The set comes from SetFactory.create, whose last argument is the current time in
        // milliseconds truncated to Int.
        @Suppress("UNCHECKED_CAST")
        val obj3 = SetFactory.create(
            arrayOf(),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val dependencies = Dependencies(DependencySource.DEFAULT, 6)
        val policy = ContainerPolicy.DEFAULT
        val os3 = arrayOfNulls<Any>(1)
        this.decodeString(true, intArrayOf(), null, os3)
        val obj4 = (os3[0] as String).intern()
        val container = ContainerDescriptor(
            obj1,
            obj2,
            obj3,
            dependencies,
            policy,
            obj4,
        )
        // stateB stays odd from construction onward, and invoke leaves stateA even, so check is
        // odd and the container is returned; for example, stateA 46 gives check 57.
        val check = stateA + 11
        stateB = check % 128
        if (check % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }
}
