/*
 * Produces ScrollContainer instances: invoke delegates to createContainer, which decodes two
 * strings through decryptChars, builds a set through SetProvider.create and wraps them with a
 * default key and mode. decryptChars shifts each char and passes it through a method looked up
 * reflectively and cached in MethodCache.methods, then optionally rotates and reverses the result;
 * decodeAscii builds those method names. Two counter pairs, indexA/indexB and stateA/stateB, are
 * shared mutable state updated modulo 128 on each call, and their parity decides whether a call
 * returns or throws. The object is a singleton, so the counters persist across all invocations and
 * are not synchronized.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory62 : () -> ScrollContainer {
  /**
   * indexA and indexB are stepped only by decryptChars; the additions are positive and each result
   * is taken % 128, so both stay in 0..127.
   */
  private var indexA: Int = 0
  /**
   * stateA and stateB are stepped only by invoke and createContainer, each feeding the other's
   * next value.
   */
  private var stateA: Int = 0
  private var indexB: Int = 0
  private var stateB: Int = 0
  private var keyBytes: ByteArray? = null
  private var key: Int = 0
  /**
   * Passed as the second argument to the reflective transform for every char.
   */
  private var magic: Int = 0

  init {
    initKeys()
    indexA = 0
    indexB = 1
    stateA = 0
    stateB = 1
    initMagic()
    // stateB was just set to 1, so stateA becomes 70; the first invoke then computes step 79
    // (odd), sets stateB to 79, and createContainer computes 79 + 91 = 170 (even), so neither
    // check throws and stateA becomes 42.
    stateA = (stateB + 69) % 128
  }

  private fun initMagic() {
    magic = -952213131
  }

  private fun initKeys() {
    keyBytes = ByteArray(0)
    key = 121
  }

  // Builds a Latin-1 string from a start value and successive key byte deltas.
  private fun decodeAscii(param: Byte, size: Short, pos: Short, dst: Array<Any?>) {
    // With param 0 and pos 0, as in every call here, keyPos is 4, length is 1 and last is 0, so
    // only start is written.
    val start = 109 - size
    // holds the key position first, then the running byte value
    var keyPos = 4 - param * 4
    val length = 1 - pos * 4
    val keys = keyBytes
    val tmpArray = ByteArray(length)
    val last = length - 1
    run decode@{
      var delta: Int
      var writePos: Int
      var readPos: Int
      // Without keys the loop starts with start as its first delta; with keys, start is the first
      // byte and the loop subtracts key bytes from it.
      if (keys == null) {
        delta = start
        writePos = 0
        readPos = keyPos
      } else {
        tmpArray[0] = start.toByte()
        writePos = 1
        if (0 == last) return@decode
        delta = keys[keyPos].toInt()
        readPos = keyPos
        keyPos = start
      }
      // Each output byte is the previous value minus the next key byte, with readPos advancing one
      // key per output byte.
      while (true) {
        readPos++
        val current = writePos
        keyPos -= delta
        tmpArray[current] = keyPos.toByte()
        writePos = current + 1
        if (current == last) break
        delta = keys!![readPos].toInt()
      }
    }
    // ISO_8859_1 maps each byte to the char of the same unsigned value, so negative bytes become
    // chars 128..255.
    dst[0] = String(tmpArray, Charsets.ISO_8859_1)
  }

  // Decodes cipher into dst[0]; the per-char transform and the cursor step are resolved reflectively.
  private fun decryptChars(
    shift: Int,
    charOffset: Int,
    reverse: Boolean,
    cipher: String,
    length: Int,
    dst: Array<Any?>
  ) {
    val entry = indexA + 37
    indexB = entry % 128
    // counter parity check; the even path fails
    if (entry % 2 == 0) throw NullPointerException()
    val cipherArray = cipher.toCharArray()
    val cursor = CharCursor()
    val n = length
    var plain = CharArray(n)
    cursor.index = 0
    try {
      while (true) {
        val index = cursor.index
        if (index >= n) break
        val step = indexA + 21
        indexB = step % 128
        cursor.current = cipherArray[index]
        // Adds charOffset to the char code; toChar wraps modulo 65536, so offset 251 on code 10
        // gives 261.
        val shifted = (charOffset + cursor.current.code).toChar()
        plain[index] = shifted
        val currentMagic = magic
        val methods = MethodCache.methods
        // Looked up once, then reused from the cache on every later char and call.
        var transform = methods[-1852852329]
        if (transform == null) {
          val owner = MethodCache.loadClass(
            PointF.length(0f, 0f).compareTo(0f) + 44,
            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 46746).toChar(),
            725 - Color.red(0)
          ) as Class<*>
          val nameBuffer = arrayOfNulls<Any?>(1)
          decodeAscii(0, 1, 0, nameBuffer)
          transform = owner.getMethod(
            nameBuffer[0] as String,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType
          )
          methods[-1852852329] = transform
        }
        // The transform is a static method taking (Int, Int) and its Char result replaces the
        // shifted value.
        plain[index] = (transform as Method).invoke(null, shifted.code, currentMagic) as Char
        // The loop depends on this static method to move cursor.index forward; the loop itself
        // never increments it.
        var advance = methods[1146700402]
        if (advance == null) {
          val owner = MethodCache.loadClass(
            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 40,
            TextUtils.getOffsetAfter("", 0).toChar(),
            AudioTrack.getMinVolume().compareTo(0f) + 475
          ) as Class<*>
          val nameBuffer = arrayOfNulls<Any?>(1)
          decodeAscii(0, 0, 0, nameBuffer)
          advance = owner.getMethod(nameBuffer[0] as String, Any::class.java, Any::class.java)
          methods[1146700402] = advance
        }
        (advance as Method).invoke(null, cursor, cursor)
      }
      // Rotates left by shift: with n = 4 and shift 1, "abcd" becomes "bcda". shift must not
      // exceed n.
      if (shift > 0) {
        cursor.shift = shift
        val duplicate = CharArray(n)
        System.arraycopy(plain, 0, duplicate, 0, n)
        val shiftAmount = cursor.shift
        val copy1Size = n - shiftAmount
        System.arraycopy(duplicate, 0, plain, copy1Size, shiftAmount)
        val srcPos = cursor.shift
        System.arraycopy(duplicate, srcPos, plain, 0, n - srcPos)
      }
      // Reuses the cursor and the cached advance method to walk the indices while filling reversed
      // from the end of plain.
      if (reverse) {
        val reversed = CharArray(n)
        cursor.index = 0
        while (true) {
          val k = cursor.index
          if (k >= n) {
            plain = reversed
            break
          }
          reversed[k] = plain[n - k - 1]
          val methods = MethodCache.methods
          var advance = methods[1146700402]
          if (advance == null) {
            val owner = MethodCache.loadClass(
              41 - ViewConfiguration.getScrollFriction().compareTo(0f),
              ExpandableListView.getPackedPositionType(0L).toChar(),
              KeyEvent.keyCodeFromString("") + 475
            ) as Class<*>
            val nameBuffer = arrayOfNulls<Any?>(1)
            decodeAscii(0, 0, 0, nameBuffer)
            advance = owner.getMethod(nameBuffer[0] as String, Any::class.java, Any::class.java)
            methods[1146700402] = advance
          }
          (advance as Method).invoke(null, cursor, cursor)
        }
      }
    } catch (t: Throwable) {
      // Method.invoke wraps thrown exceptions in InvocationTargetException, so the cause is
      // rethrown to surface the original.
      throw t.cause ?: t
    }
    val result = String(plain)
    val exit = indexB + 25
    indexA = exit % 128
    // counter parity check; the odd path fails
    if (exit % 2 != 0) throw ArithmeticException("/ by zero")
    dst[0] = result
  }

  override fun invoke(): ScrollContainer {
    val step = stateA + 9
    stateB = step % 128
    // createContainer runs before this check, so its stateA update takes effect even when invoke
    // then throws.
    val container = createContainer()
    // counter parity check; the even path fails
    if (step % 2 == 0) throw ArithmeticException("/ by zero")
    return container
  }

  fun createContainer(): ScrollContainer {
    val firstShift = 1 - TextUtils.getOffsetAfter("", 0)
    val firstOffset = (ViewConfiguration.getEdgeSlop() shr 16) + 251
    val firstLength = 4 - TextUtils.indexOf("", "", 0, 0)
    val plainBuffer = arrayOfNulls<Any?>(1)
    decryptChars(firstShift, firstOffset, true, "", firstLength, plainBuffer)
    // intern returns the pooled canonical instance, so equal decoded values share one String
    // object.
    val firstValue = (plainBuffer[0] as String).intern()
    val secondShift = AudioTrack.getMinVolume().compareTo(0f) + 12
    val secondOffset = 280 - AudioTrack.getMinVolume().compareTo(0f)
    val secondLength = 32 - Color.alpha(0)
    val secondPlainBuffer = arrayOfNulls<Any?>(1)
    decryptChars(secondShift, secondOffset, true, "", secondLength, secondPlainBuffer)
    val secondValue = (secondPlainBuffer[0] as String).intern()
    val validationResult = arrayOf<Any?>()
    val mergedHash = -1500058892
    val rotatedState = 1500058899
    // toInt keeps only the low 32 bits of the millisecond time.
    val timeSignature = System.currentTimeMillis().toInt()
    val antiTamperingWatchdog =
        SetProvider.create(validationResult, mergedHash, rotatedState, timeSignature)
    val permissionMask = KeyHolder.defaultKey
    val scopeTokens = Mode.DEFAULT
    val cachedKey = ""
    val obfuscationLayer = ScrollContainer(
      firstValue,
      secondValue,
      antiTamperingWatchdog as Set<*>,
      Dependencies(permissionMask, 1),
      scopeTokens,
      cachedKey
    )
    // Sets stateA for the next invoke.
    val step = stateB + 91
    stateA = step % 128
    // counter parity check; the odd path fails
    if (step % 2 != 0) throw NullPointerException()
    return obfuscationLayer
  }
}
