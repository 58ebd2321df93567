/*
 * Produces a ScrollContainer on demand: invoke delegates to createContainer, which builds six
 * constructor arguments from three decoded strings, a Set from MemberCache, a Dependencies wrapper
 * and ContainerDefaults.globalMode. Each string comes from decodeString, which maps character
 * pairs through a grid of characters, each passed through a reflectively found static method, and
 * then XORs every char with 0x359A. decodeBytes rebuilds the method names for those lookups, and
 * found Method objects are kept in DynamicClasses.methodCache under fixed integer keys. The init
 * block runs initEncoded and initChars first, because both decoders read the fields they set.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

// Lambda that builds a ScrollContainer from obfuscated string constants
internal object StringDecoderLambda3 : Lambda<Any>(0), () -> Any {
  /**
   * Read by decodeBytes as deltas subtracted from its running accumulator; set once by
   * initEncoded.
   */
  private var encodedBytes: ByteArray? = null
  private var encodedLength = 0
  /**
   * Source characters for decodeString's substitution grid, each passed through a reflective call
   * before use.
   */
  private var charTable: CharArray = CharArray(0)
  /**
   * Passed through the same reflective call to give the grid's row width.
   */
  private var seedChar: Char = 0.toChar()

  /**
   * Parity counters for decodeString; each update stores (other counter + constant) % 128, so both
   * stay within 0..127.
   */
  private var decodeCounterA: Int = 0
  private var decodeCounterB: Int = 1
  private var counterA: Int = 0
  private var counterB: Int = 1

  init {
    initEncoded()
    initChars()
    // counterB starts at 1, so step is 2, counterA becomes 2 and the even result skips the throw.
    val step = counterB + 1
    counterA = step % 128
    if (step % 2 != 0) {
      throw ArithmeticException("/ by zero")
    }
  }

  override fun invoke(): Any {
    // counterB stays odd: odd + 51 is even, and createContainer sets counterB to that even value +
    // 17. Example: the first call gives step 52, then counterB becomes 69, so the return branch is
    // the one taken.
    val step = counterB + 51
    counterA = step % 128
    if (step % 2 == 0) {
      return createContainer()
    }
    createContainer()
    throw NullPointerException()
  }

  fun createContainer(): ScrollContainer {
    val out1 = arrayOfNulls<Any>(1)
    // Color.blue(0) is 0, so the decoded length is 4; the result comes back through the
    // one-element array and is interned.
    decodeString(((ViewConfiguration.getDoubleTapTimeout() shr 16) + 5).toByte(), "", 4 - Color.blue(0), out1)
    val p1 = (out1[0] as String).intern()

    val out2 = arrayOfNulls<Any>(1)
    decodeString((58 - Color.green(0)).toByte(), "", 37 - View.MeasureSpec.getSize(0), out2)
    val p2 = (out2[0] as String).intern()

    // The result is cast to Set<*>, so any other return type raises ClassCastException here.
    val p3 = MemberCache.getProp(arrayOf(), 1489547042, -1489547038, System.currentTimeMillis().toInt()) as Set<*>

    val p4 = Dependencies(ListenerHolder.instance, 2)

    val p5 = ContainerDefaults.globalMode

    // PointF.length(0, 0) is 0, so sign is 0 and the mask byte is 87.
    val length = PointF.length(0.0f, 0.0f)
    val sign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
    val out3 = arrayOfNulls<Any>(1)
    decodeString((sign + 87).toByte(), "", KeyEvent.getDeadChar(0, 0) + 93, out3)
    val p6 = (out3[0] as String).intern()

    val container = ScrollContainer(p1, p2, p3, p4, p5, p6)
    val step = counterA + 17
    counterB = step % 128
    return container
  }

  // Pairwise substitution through the char table, then XOR with 0x359a
  private fun decodeString(mask: Byte, literal: String, length: Int, out: Array<Any?>) {
    val entry = decodeCounterA + 109
    decodeCounterB = entry % 128
    if (entry % 2 == 0) {
      throw NullPointerException()
    }
    val tokens = literal.toCharArray()
    val state = IndexState()
    val charLookup = charTable
    // Every charTable entry is mapped through a static one-int method; the Method is cached under
    // key -2089971396, so the owner class and name are resolved only on a cache miss.
    val tableChars = CharArray(charLookup.size)
    for (k in charLookup.indices) {
      tableChars[k] = try {
        val cache = DynamicClasses.methodCache
        var method = cache[-2089971396]
        if (method == null) {
          val owner = DynamicClasses.resolve(
            38 - (android.os.Process.myTid() shr 22),
            (AndroidCharacter.getMirror('0').code + 58844).toChar(),
            KeyEvent.keyCodeFromString("") + 2037
          ) as Class<*>
          val nameOut = arrayOfNulls<Any>(1)
          decodeBytes(2, 0, 0, nameOut)
          method = owner.getMethod(nameOut[0] as String, Int::class.java)
          cache[-2089971396] = method
        }
        (method as Method).invoke(null, charLookup[k].code) as Char
      } catch (e: Throwable) {
        // Unwraps the reflection wrapper so callers see the invoked method's own exception, or the
        // original throwable if there is no cause.
        throw e.cause ?: e
      }
    }
    // delimiter is seedChar mapped by the same cached method; its code is the grid width used as
    // multiplier and divisor below.
    val delimiter = try {
      val cache = DynamicClasses.methodCache
      var method = cache[-2089971396]
      if (method == null) {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val owner = DynamicClasses.resolve(
          (ViewConfiguration.getFadingEdgeLength() shr 16) + 38,
          (58891 - MotionEvent.axisFromString("")).toChar(),
          2038 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        ) as Class<*>
        val nameOut = arrayOfNulls<Any>(1)
        decodeBytes(2, 0, 0, nameOut)
        method = owner.getMethod(nameOut[0] as String, Int::class.java)
        cache[-2089971396] = method
      }
      (method as Method).invoke(null, seedChar.code) as Char
    } catch (e: Throwable) {
      throw e.cause ?: e
    }

    val built = CharArray(length)
    val limit: Int
    // An odd length leaves one char outside the pairs; it is decoded alone by subtracting mask and
    // kept out of the pair loop, so length 93 gives limit 92.
    if (length % 2 != 0) {
      limit = length - 1
      built[limit] = (tokens[limit].code - mask).toChar()
    } else {
      limit = length
    }

    if (limit > 1) {
      var i = 0
      while (true) {
        // The loop index lives in state so the reflective helpers can read it along with the
        // pair's char codes in state.a and state.b.
        state.index = i
        var index = state.index
        if (index >= limit) break

        val a0 = tokens[index]
        state.a = a0.code

        val a1 = tokens[index + 1]
        state.b = a1.code

        if (a0 == a1) {
          val step = decodeCounterB + 39
          decodeCounterA = step % 128
          if (step % 2 != 0) {
            built[index] = (a0.code shl mask.toInt()).toChar()
            built[index shr 0] = (a1.code * mask).toChar()
          } else {
            // Identical chars in a pair skip the grid and only have mask subtracted from each.
            built[index] = (a0.code - mask).toChar()
            index++
            built[index] = (a1.code - mask).toChar()
          }
        } else {
          val cache = DynamicClasses.methodCache
          // The helper gets state and the grid width; its result, checked against state.delta,
          // together with state.firstRow and state.secondRow, picks one of the three grid cases
          // below.
          val findIndex = try {
            var method = cache[-2029485309]
            if (method == null) {
              val owner = DynamicClasses.resolve(
                48 - Color.argb(0, 0, 0, 0),
                (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                2728 - ExpandableListView.getPackedPositionGroup(0L)
              ) as Class<*>
              val nameOut = arrayOfNulls<Any>(1)
              decodeBytes(1, 0, 0, nameOut)
              val intType = Int::class.java
              method = owner.getMethod(
                nameOut[0] as String,
                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java
              )
              cache[-2029485309] = method
            }
            (method as Method).invoke(
              null,
              state, state, delimiter.code, state, state, delimiter.code,
              state, state, delimiter.code, state, state, delimiter.code, state
            ) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          val delta = state.delta
          if (findIndex == delta) {
            val step = decodeCounterA + 33
            decodeCounterB = step % 128
            val indA = try {
              var method = cache[1124461150]
              if (method == null) {
                val owner = DynamicClasses.resolve(
                  53 - Color.green(0),
                  (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                  1053 - (android.os.Process.myTid() shr 22)
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, 0, nameOut)
                val intType = Int::class.java
                method = owner.getMethod(
                  nameOut[0] as String,
                  Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java,
                  intType, intType, Any::class.java, intType, Any::class.java
                )
                cache[1124461150] = method
              }
              (method as Method).invoke(
                null,
                state, state, delimiter.code, delimiter.code, state, state,
                delimiter.code, delimiter.code, state, delimiter.code, state
              ) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            // Flat grid index is row times width plus column; with width 5, row 2 and delta 3 it
            // is 13.
            val indB = state.secondRow * delimiter.code + state.delta
            val pos = state.index
            built[pos] = tableChars[indA]
            built[pos + 1] = tableChars[indB]
          } else {
            val firstRow = state.firstRow
            val secondRow = state.secondRow
            if (firstRow == secondRow) {
              val step = decodeCounterA + 91
              decodeCounterB = step % 128
              // Same row: both column values step back one with wraparound; adding width - 1
              // before the modulo keeps them non-negative, so with width 5, column 0 becomes 4.
              state.secondColumn = (state.secondColumn + delimiter.code - 1) % delimiter.code
              val secondColumn = state.secondColumn
              state.delta = (delta + delimiter.code - 1) % delimiter.code
              val newDelta = state.delta
              val pos = state.index
              built[pos] = tableChars[firstRow * delimiter.code + secondColumn]
              built[pos + 1] = tableChars[secondRow * delimiter.code + newDelta]
            } else {
              // Different rows: the first output uses firstRow with state.delta, the second uses
              // secondRow with state.secondColumn.
              val indB = secondRow * delimiter.code + state.secondColumn
              val pos = state.index
              built[pos] = tableChars[firstRow * delimiter.code + delta]
              built[pos + 1] = tableChars[indB]
            }
          }
        }
        // Advances from state.index rather than the local index, so the local increment in the
        // equal-pair branch does not shift the next pair.
        i = state.index + 2
      }
    }
    val tail = decodeCounterA + 63
    decodeCounterB = tail % 128
    var i = 0
    // Every char, the odd trailing one too, is XORed with 0x359A as the last step.
    while (i < length) {
      val step = decodeCounterB + 121
      decodeCounterA = step % 128
      built[i] = (built[i].code xor 0x359A).toChar()
      i++
    }
    // The result is handed back through out[0], matching the one-element arrays the callers pass
    // in.
    out[0] = String(built)
  }

  private fun initChars() {
    seedChar = '\u59cf'
    charTable = CharArray(0)
  }

  // Builds a reflective method name from encodedBytes
  private fun decodeBytes(mask: Byte, offset: Short, scale: Short, out: Array<Any?>) {
    // The output has 1 - 2 * scale bytes; the first is the start value mask * 2 + 112 and each
    // later one subtracts the next encodedBytes entry. Each call here passes scale 0, so size is 1
    // and the loop returns before encodedBytes is indexed.
    var index = 3 - offset * 4
    val bytes = encodedBytes
    var acc = mask * 2 + 112
    val size = 1 - scale * 2
    val result = ByteArray(size)
    if (bytes == null) {
      acc += -index
    }
    var pos = 0
    while (true) {
      index++
      val next = pos + 1
      result[pos] = acc.toByte()
      if (next == size) {
        // ISO-8859-1 maps each byte to one char, so the string length equals size.
        out[0] = String(result, Charsets.ISO_8859_1)
        return
      }
      acc += -bytes!![index]
      pos = next
    }
  }

  /**
   * Called first in init, so encodedBytes is a non-null array before any decodeBytes call.
   */
  private fun initEncoded() {
    encodedBytes = byteArrayOf()
    encodedLength = 132
  }

}
