/*
 * Builds a session whose keyY comes from decodeText and which keeps a divider padding string given
 * by the caller. decodeText reads its input two chars at a time and runs each pair through 16
 * rounds of mixing, half of each round done by a reflected four-int method. It then writes the
 * pair back and advances a PairCursor through another reflected call. Reflected methods are cached
 * by id in ReflectionCache.methodCache, so a lookup happens only on a miss. The decoded chars are
 * returned cut to a requested length.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class DefaultSession(
  dividerPadding: String
) : BaseCipher(
  keyY = run {
    /**
     * decodeText returns its result in slot 0 of this array, and the result is interned before it
     * is passed up as keyY.
     */
    val out = arrayOfNulls<Any>(1)
    decodeText("", 29 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), out)
    (out[0] as String).intern()
  },
) {
  // This is kept apart from the inherited keyDivider. getDivider returns this value, not the UUID.
  private val dividerPadding: String = dividerPadding

  companion object {
    /**
     * Holds the deltas that decodeBytesAlt adds to its running value. When it is null, a different
     * starting value is used.
     */
    private var stringData2: ByteArray? = ByteArray(0)
    /**
     * charB and charC feed the shift terms in decodeText. charA and charD go to the reflected step
     * as its fourth argument.
     */
    private var charA = '\u665b'
    private var charB = '\u1e19'
    private var charC = '\u466c'
    private var charD = '\ubc78'

    // Builds a method name of `count` bytes from a seed and the deltas in stringData2.
    private fun decodeBytesAlt(start: Short, count: Short, seed: Byte, out: Array<Any?>) {
      // A seed of 0 starts the value at 110.
      var value = seed * 2 + 110
      val src = stringData2
      // The name length is 1 - 4·count. With count 0, as in every call shown, it is one byte and
      // the delta table is never read.
      val size = 1 - count * 4
      var position = 4 - start * 2
      val buf = ByteArray(size)
      val last = size - 1
      var i = 0
      if (src == null) {
        position++
        value = last + value
      }
      while (true) {
        buf[i] = value.toByte()
        if (i == last) {
          out[0] = String(CharArray(size) { (buf[it].toInt() and 0xff).toChar() })
          return
        }
        i++
        val delta = src!![position]
        position++
        value = delta + value
      }
    }

    // Decodes `str` two chars at a time in 16 rounds; each round step runs in a method
    // resolved by reflection. The result is cut to `length` chars.
    private fun decodeText(str: String?, length: Int, out: Array<Any?>) {
      // A null str fails at source!! before any work is done.
      val source = str?.toCharArray()
      val cursor = PairCursor()
      val dest = CharArray(source!!.size)
      cursor.index = 0
      val pair = CharArray(2)
      // Each pair is read at index and index + 1, so the input needs an even length. The index
      // moves only through the reflected call at the end of the loop.
      while (cursor.index < source.size) {
        var index = cursor.index
        pair[0] = source[index]
        index++
        pair[1] = source[index]

        // sum starts at 58224 and drops by 40503 after each round: 17721 after one round and
        // -22782 after two.
        var sum = 58224
        var round = 0
        while (round < 16) {
          val right = pair[1]
          val left = pair[0]
          // The left half is mixed with sum and with charB, which is reduced to its low 16 bits
          // through a 64-bit xor.
          val mixedLeft = (left.code + sum) xor
            ((left.code shl 4) + (charB.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
          val shiftedLeft = left.code ushr 5
          val methodCache = ReflectionCache.methodCache
          val first = try {
            // Both halves of a round use the same id, so the second lookup finds what the first
            // one cached.
            var method = methodCache[278554171]
            if (method == null) {
              val loaded = ReflectionCache.loadClass(
                View.MeasureSpec.getMode(0) + 43,
                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 52893).toChar(),
                (KeyEvent.getMaxKeyCode() shr 16) + 339
              ) as Class<*>
              val intType = Int::class.javaPrimitiveType
              method = loaded.getMethod("", intType, intType, intType, intType)
              methodCache.put(278554171, method)
            }
            (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, charA.code) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          // The new right half is used immediately to compute the left update, so these two steps
          // must stay in this order.
          pair[1] = first

          val other = pair[0]
          val mixedRight = (first.code + sum) xor
            ((first.code shl 4) + (charC.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
          val shiftedRight = first.code ushr 5
          val second = try {
            var method = methodCache[278554171]
            if (method == null) {
              val loaded = ReflectionCache.loadClass(
                43 - View.MeasureSpec.getSize(0),
                (View.getDefaultSize(0, 0) + 52893).toChar(),
                TextUtils.indexOf("", "", 0, 0) + 339
              ) as Class<*>
              val intType = Int::class.javaPrimitiveType
              method = loaded.getMethod("", intType, intType, intType, intType)
              methodCache.put(278554171, method)
            }
            (method as Method).invoke(null, other.code, mixedRight, shiftedRight, charD.code) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          pair[0] = second

          sum -= 40503
          round++
        }

        val position = cursor.index
        // The pair is written back at its own start position, so dest keeps the same layout as
        // source.
        dest[position] = pair[0]
        dest[position + 1] = pair[1]
        try {
          val methodCache = ReflectionCache.methodCache
          var method = methodCache[575768547]
          if (method == null) {
            val minVolume = AudioTrack.getMinVolume()
            val loaded = ReflectionCache.loadClass(
              (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 39,
              (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
              1740 - Drawable.resolveOpacity(0, 0)
            ) as Class<*>
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytesAlt(0, 0, 0, nameOut)
            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
            methodCache.put(575768547, method)
          }
          (method as Method).invoke(null, cursor, cursor)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }

      // length can be below dest.size to drop trailing chars, but it must not exceed dest.size.
      out[0] = String(dest, 0, length)
    }
  }

  // Returns the padding string passed to the constructor.
  fun getDivider(): String {
    return dividerPadding
  }
}
