/*
 * Builds a ContainerSpec from three decoded strings, a set from SetProvider, a default
 * ContainerOption and ContainerMode.DEFAULT, and exposes that construction as the object's
 * function value. The init block fills nameBytes and charKey, which decodeString and nameOf later
 * read. create calls decodeString three times. decodeString turns source chars into text through
 * two helper methods, looked up by reflection and cached in ReflectionCache, whose names come from
 * nameOf. invokeTick and decodeTick are only ever written, as values from 0 to 127.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory9 : () -> ContainerSpec {
  // Source bytes from which reflective helper method names are rebuilt.
  private var nameBytes: ByteArray? = null
  private var nameKey: Int = 0
  /**
   * Set once by initKey and passed as the second int argument to the character-mixing helper for
   * every decoded char.
   */
  private var charKey: Int = 0
  /**
   * decodeSeed and invokeSeed are not changed after init; they only feed the parity checks and the
   * modulo-128 tick values.
   */
  private var decodeSeed: Int = 0
  private var decodeTick: Int = 0
  private var invokeTick: Int = 0
  private var invokeSeed: Int = 0

  /**
   * initNames and initKey run here, before any call to create, so nameOf and decodeString never
   * see an unset table or key.
   */
  init {
    initNames()
    decodeSeed = 0
    decodeTick = 1
    invokeTick = 0
    invokeSeed = 1
    initKey()
    // invokeSeed is 1, so tick is 66. That is even, so the branch below is not taken and
    // invokeTick becomes 66.
    val tick = invokeSeed + 65
    invokeTick = tick % 128
    if (tick % 2 != 0) {
      14 / 0
    }
  }

  override fun invoke(): ContainerSpec {
    // With invokeSeed at 1, tick is 114, which is even, so the first branch returns create's
    // result.
    val tick = invokeSeed + 113
    invokeTick = tick % 128
    if (tick % 2 == 0) {
      val container = create()
      val next = invokeSeed + 53
      invokeTick = next % 128
      return container
    }
    create()
    throw NullPointerException()
  }

  fun create(): ContainerSpec {
    val first = arrayOfNulls<Any>(1)
    // The arguments mix literal constants with platform calls made on fixed inputs.
    decodeString(View.MeasureSpec.getSize(0) + 2, 183 - (ViewConfiguration.getDoubleTapTimeout() shr 16), false, "", 2 - View.MeasureSpec.getMode(0), first)
    val s1 = (first[0] as String).intern()
    val second = arrayOfNulls<Any>(1)
    decodeString(4 - (ViewConfiguration.getFadingEdgeLength() shr 16), Color.green(0) + 230, true, "", 31 - Process.getGidForName(""), second)
    val s2 = (second[0] as String).intern()
    // Passes an empty argument array and the current time truncated to Int, then casts the result
    // to a set.
    val s3 = SetProvider.dispatch(arrayOf<Any>(), 1870925661, -1870925660, System.currentTimeMillis().toInt()) as Set<*>
    val option = ContainerOption(OptionSource.DEFAULT, 0, 252)
    val mode = ContainerMode.DEFAULT
    val third = arrayOfNulls<Any>(1)
    decodeString(39 - SystemClock.currentThreadTimeMillis().compareTo(-1L), 219 - TextUtils.indexOf("", ""), false, "", 70 - ExpandableListView.getPackedPositionType(0L), third)
    val s4 = (third[0] as String).intern()
    val container = ContainerSpec(s1, s2, s3, option, mode, s4)
    val tick = invokeSeed + 53
    invokeTick = tick % 128
    return container
  }

  internal fun initKey() {
    charKey = -952213176
  }

  internal fun initNames() {
    nameBytes = byteArrayOf()
    nameKey = 136
  }

  // Rebuilds a method name from nameBytes and stores it in out[0].
  private fun nameOf(seed: Short, count: Int, start: Byte, out: Array<Any?>) {
    // Every call shown passes count 0, which makes size 1. The loop writes one byte, seed + 108
    // truncated (plus position when nameBytes is null), and returns before reading the table.
    var value: Int = seed + 108
    var position: Int = start + 4
    val size = 1 - count * 2
    val table = nameBytes
    val bytes = ByteArray(size)
    var filled: Int
    if (table == null) {
      value += position
      filled = 0
    } else {
      filled = 0
    }
    while (true) {
      position++
      val next = filled + 1
      bytes[filled] = value.toByte()
      if (next == size) {
        // The high-byte constructor with 0 maps each byte to a char from 0 to 255.
        out[0] = java.lang.String(bytes, 0).toString()
        return
      }
      value += table!![position]
      filled = next
    }
  }

  // Offsets each char of source, mixes it with charKey through a reflectively loaded helper,
  // then rotates the result by shift and optionally reverses it; the text goes to out[0].
  private fun decodeString(shift: Int, offset: Int, reverse: Boolean, source: String, length: Int, out: Array<Any?>) {
    val chars = source.toCharArray()
    val start = decodeSeed + 29
    decodeTick = start % 128
    val state = DecodeState()
    var result = CharArray(length)
    state.index = 0
    var failure: Throwable? = null
    // Only a caught Throwable leaves this loop by break. Success returns from inside the first
    // branch.
    outer@ while (true) {
      val index = state.index
      if (index >= length) {
        // A positive shift rotates left by shift. For example, length 5, shift 2 turns abcde into
        // cdeab: copy[2..4] goes to the front and copy[0..1] to the end.
        if (shift > 0) {
          state.shift = shift
          val copy = CharArray(length)
          System.arraycopy(result, 0, copy, 0, length)
          System.arraycopy(copy, 0, result, length - state.shift, state.shift)
          System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
          val reversed = CharArray(length)
          state.index = 0
          // Nothing here increments state.index. The loop ends only if the helper called with
          // state changes it, or if that call throws.
          while (true) {
            val position = state.index
            if (position >= length) {
              result = reversed
              break
            }
            reversed[position] = result[length - position - 1]
            try {
              val args = arrayOfNulls<Any>(2)
              args[1] = state
              args[0] = state
              val cache = ReflectionCache.methods
              // The same cache key 1146700402 is used by the state helper below, so whichever call
              // site runs first stores the method for both.
              var method = cache.get(1146700402)
              if (method == null) {
                val cls = ReflectionCache.loadClass(40 - ExpandableListView.getPackedPositionGroup(0L), ExpandableListView.getPackedPositionType(0L).toChar(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 475) as Class<*>
                val b: Byte = 1
                val b1 = (b - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                nameOf(b.toShort(), b1.toInt(), (b1 - 1).toByte(), name)
                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache.put(1146700402, method)
              }
              (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
              failure = e
              break@outer
            }
          }
        }
        val text = String(result)
        val end = decodeSeed + 87
        decodeTick = end % 128
        out[0] = text
        return
      }
      val tick = decodeSeed + 113
      decodeTick = tick % 128
      state.current = chars[index]
      // The char is first stored with the offset added, then replaced once the helper mixes its
      // code with charKey.
      val c = (offset + state.current.code).toChar()
      result[index] = c
      val key = charKey
      val transformed = try {
        val args = arrayOfNulls<Any>(2)
        args[1] = key
        args[0] = c.code
        val cache = ReflectionCache.methods
        var method = cache.get(-1852852329)
        if (method == null) {
          // The class is loaded and the method resolved only on the first miss. Later chars reuse
          // the cached Method.
          val cls = ReflectionCache.loadClass(SystemClock.currentThreadTimeMillis().compareTo(-1L) + 43, (46746 - TextUtils.getCapsMode("", 0, 0)).toChar(), CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 725) as Class<*>
          val b: Byte = 0
          val b1 = b
          val name = arrayOfNulls<Any>(1)
          nameOf(b.toShort(), b1.toInt(), (b1 - 1).toByte(), name)
          method = cls.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
          cache.put(-1852852329, method)
        }
        (method as Method).invoke(null, *args) as Char
      } catch (e: Throwable) {
        failure = e
        break
      }
      result[index] = transformed
      // Advancing to the next char depends on this state helper, since the outer loop never
      // increments state.index itself.
      try {
        val args = arrayOfNulls<Any>(2)
        args[1] = state
        args[0] = state
        val cache = ReflectionCache.methods
        var method = cache.get(1146700402)
        if (method == null) {
          val cls = ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 40, (ViewConfiguration.getLongPressTimeout() shr 16).toChar(), (ViewConfiguration.getKeyRepeatDelay() shr 16) + 475) as Class<*>
          val b: Byte = 1
          val b1 = (b - 1).toByte()
          val name = arrayOfNulls<Any>(1)
          nameOf(b.toShort(), b1.toInt(), (b1 - 1).toByte(), name)
          method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
          cache.put(1146700402, method)
        }
        (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        failure = e
        break
      }
    }
    // Reached only after a break, so failure has been set. When a wrapped cause is present, such
    // as from a reflective invoke, that cause is rethrown instead of the wrapper.
    val error = failure!!
    val cause = error.cause
    if (cause != null) {
      throw cause
    }
    throw error
  }
}
