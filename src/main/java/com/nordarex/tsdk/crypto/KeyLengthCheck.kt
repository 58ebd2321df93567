/*
 * Accepts only 16-byte keys, passing them to KeyBytesHolder, and otherwise throws an
 * IllegalArgumentException whose message is built by decrypt. decrypt makes two passes over a
 * shared cursor. The first pass turns each encoded char into a Long through one static method and
 * combines it with the position, decodeKey and seed through a second. The second pass narrows each
 * Long to a Char. Every method is found reflectively, once per integer key, through cachedMethod
 * and methodName, and unwrapped rethrows the underlying cause of any failed call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The superclass constructor receives key before the init block below checks its size, so
 * KeyBytesHolder also sees a key that is then rejected.
 */
class KeyLengthCheck(key: ByteArray) : KeyBytesHolder(key)
{
    init
    {
        if (key.size != 16)
        {
            // The message length, start offset and seed all come from platform calls with fixed
            // arguments.
            val length = Drawable.resolveOpacity(0, 0) + 19
            val offset = ExpandableListView.getPackedPositionForChild(0, 0).sign + 1
            val char = (ViewConfiguration.getKeyRepeatDelay().toLong() shr 16).toInt().toChar()
            throw IllegalArgumentException(decrypt(length, offset, char).intern())
        }
    }

    companion object
    {
        private var nameBytes: ByteArray? = byteArrayOf()
        private lateinit var encodedChars: CharArray
        private var decodeKey = 0L
        private var stepCounter = 0
        private var branchCounter = 1
        private var initCounter = 0
        private var initState = 1

        init
        {
            initKeys()
            // initCounter is still 0 here, so initState becomes 61.
            initState = (initCounter + 61) % 128
        }

        // Decodes a message through methods of helper classes that are looked up reflectively
        private fun decrypt(length: Int, offset: Int, seed: Char): String
        {
            val cursor = IndexHolder()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length)
            {
                val index = cursor.index
                // stepCounter starts at 0, and the second loop sets it to an odd branchCounter
                // plus 51, so it stays even and step is always odd. For example, 0 gives step 107,
                // then stepCounter 30, then step 137, which is 9 mod 128. odd is therefore true on
                // every pass.
                val step = stepCounter + 107
                branchCounter = step % 128
                val odd = step % 2 != 0
                // With odd true, characters are read from encodedChars one by one starting at
                // offset.
                val encoded = if (odd) encodedChars[offset + index] else encodedChars[offset shr index]
                val charValue = unwrapped {
                    // The owner lambda runs only on a cache miss, so whichever class is chosen on
                    // the first call stays bound to this key for all later calls.
                    cachedMethod(1073987954, 1, arrayOf<Class<*>?>(Int::class.javaPrimitiveType)) {
                        if (odd) ReflectionCache.findClass(TypedValue.complexToFraction(0, 0.0f, 0.0f).sign.toInt() + 35,
                            (54922 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            AndroidCharacter.getMirror('0').code + 2645)
                        else ReflectionCache.findClass(Gravity.getAbsoluteGravity(0, 0) + 35,
                            (ExpandableListView.getPackedPositionForChild(0, 0).sign + 54923).toChar(),
                            2693 - (ViewConfiguration.getScrollBarFadeDuration() shr 16))
                    }.invoke(null, encoded.code) as Long
                }
                val mixed = unwrapped {
                    cachedMethod(1625422853, 2, arrayOf<Class<*>?>(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)) {
                        if (odd) ReflectionCache.findClass(Process.getGidForName("") + 48,
                            (60672 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            2431 - (ViewConfiguration.getKeyRepeatTimeout() shr 16))
                        else ReflectionCache.findClass(AndroidCharacter.getMirror('0').code - 1,
                            (60672 - TextUtils.getTrimmedLength("")).toChar(),
                            TextUtils.getTrimmedLength("") + 2431)
                    }.invoke(null, charValue, cursor.index.toLong(), decodeKey, seed.code) as Long
                }
                values[index] = mixed
                // Nothing else in this loop changes cursor.index, so the loop depends on this
                // call, given the cursor twice, to move it on.
                unwrapped {
                    cachedMethod(-9173745, 0, arrayOf<Class<*>?>(Any::class.java, Any::class.java)) {
                        if (odd) ReflectionCache.findClass(AudioTrack.getMinVolume().sign.toInt() + 38,
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                            Process.getElapsedCpuTime().sign + 895)
                        else ReflectionCache.findClass(TextUtils.lastIndexOf("", '0') + 39,
                            View.getDefaultSize(0, 0).toChar(),
                            Color.red(0) + 896)
                    }.invoke(null, cursor, cursor)
                }
            }
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length)
            {
                val index = cursor.index
                // This sets the starting counter for the next decrypt call, and the value stays
                // even as traced above.
                stepCounter = (branchCounter + 51) % 128
                // Keeps the low 16 bits of each combined value as the character.
                chars[index] = values[index].toInt().toChar()
                unwrapped {
                    cachedMethod(-9173745, 0, arrayOf<Class<*>?>(Any::class.java, Any::class.java)) {
                        ReflectionCache.findClass(CdmaCellLocation.convertQuartSecToDecDegrees(0).sign.toInt() + 38,
                            TextUtils.getTrimmedLength("").toChar(),
                            896 - View.resolveSize(0, 0))
                    }.invoke(null, cursor, cursor)
                }
            }
            return String(chars)
        }

        // Rethrows the cause of a failed reflective call where there is one
        private inline fun <T> unwrapped(block: () -> T): T =
            try
            {
                block()
            } catch (e: Throwable)
            {
                // Method.invoke reports the target's exception as the cause of the one it throws.
                // So the cause is thrown when there is one, and the caught throwable otherwise.
                throw e.cause ?: e
            }

        // Looks up a method once and keeps it in the shared cache under the given key
        private inline fun cachedMethod(key: Int, nameIndex: Byte, parameterTypes: Array<Class<*>?>, owner: () -> Any?): Method
        {
            val methods = ReflectionCache.methods
            var method = methods[key]
            // On a miss, getMethod is called once and the result is stored, and later calls with
            // the same key reuse the stored Method.
            if (method == null)
            {
                val type = owner() as Class<*>
                // getMethod finds only public methods, inherited ones included, that match the
                // name and parameter types.
                method = type.getMethod(methodName(0, nameIndex, -1), *parameterTypes)
                methods[key] = method
            }
            return method as Method
        }

        private fun methodName(length: Short, shift: Byte, start: Int): String
        {
            val source = nameBytes
            // size is length*3+1. With length 0, which is what the only caller passes, result
            // holds one byte equal to 101 minus shift (shift 2 gives 99), and the loop returns
            // before it reads source.
            val size = length * 3 + 1
            var position = start + 4
            var value = 101 - shift
            val result = ByteArray(size)
            var index = -1
            val last = size - 1
            if (source == null)
            {
                index = -1
                value = -last + position
            }
            while (true)
            {
                index++
                result[index] = value.toByte()
                position++
                if (index == last)
                {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += -source!![position]
            }
        }

        private fun initKeys()
        {
            // Runs from the companion init, so the lateinit encodedChars and decodeKey are both
            // set before any constructor can call decrypt.
            decodeKey = -1878154355281615712L
            encodedChars = charArrayOf()
        }
    }
}
