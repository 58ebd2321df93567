/*
 * Builds a ScrollContainer on demand as a zero-argument function: invoke delegates to
 * createContainer, which decodes three strings and combines them with an id set from Registry, a
 * Dependencies value and Defaults.standard. Each string comes from decode, which turns slices of
 * the encoded table into longs and back into chars through static methods found by reflection.
 * Those methods are stored in ClassResolver.cache under fixed integer keys, and decodeName
 * supplies their names. The phase and state counters are object-wide mutable fields that every
 * call advances, and their parity picks the branch taken, so each call depends on the ones before
 * it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// Lambda that builds the ScrollContainer; the singleton is exposed as INSTANCE.
internal object ContainerFactory7 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {
  /**
   * Byte table read by decodeName; the null check there picks how its offset and starting
   * accumulator are set.
   */
  private var decodeKey: ByteArray? = byteArrayOf()
  private var decodeMarker: Int = 99
  /**
   * Passed unchanged as the third argument of the mixing method for every decoded character.
   */
  private var blendSeed: Long = -5029315909027078023L
  /**
   * Source table; decode reads the slice from offset up to offset plus length.
   */
  private var encoded: CharArray = charArrayOf()
  /**
   * Advanced only inside decode; each sum is reduced mod 128, so the stored values stay within
   * 0..127.
   */
  private var stateA: Int = 0
  private var stateB: Int = 1
  /**
   * Advanced by init, invoke and createContainer, also reduced mod 128.
   */
  private var phaseA: Int = 0
  private var phaseB: Int = 1

  /**
   * With phaseA at 0, step is 41, which is odd, so construction completes and phaseB starts at 41.
   */
  init {
    val step = phaseA + 41
    phaseB = step % 128
    if (step % 2 == 0) {
      throw NullPointerException()
    }
  }

  /**
   * On the first call phaseA is 0, so step is 93 (odd) and the container is returned from the
   * first branch.
   */
  override fun invoke(): ScrollContainer {
    val step = phaseA + 93
    phaseB = step % 128
    val result: ScrollContainer
    if (step % 2 != 0) {
      result = createContainer()
    } else {
      result = createContainer()
      throw ArithmeticException("/ by zero")
    }
    // phaseA is derived from phaseB, which createContainer has just set; on the first call that
    // gives 33 + 57 = 90.
    val next = phaseB + 57
    phaseA = next % 128
    return result
  }

  fun createContainer(): ScrollContainer {
    // Each string comes from a length, an offset and a key built from platform calls; decode
    // writes its result into a one-element array.
    val firstLength = TextUtils.lastIndexOf("", '0', 0) + 7
    val firstOffset = TextUtils.indexOf("", "", 0, 0)
    val firstKey = (27363 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
    val first = arrayOfNulls<Any>(1)
    decode(firstLength, firstOffset, firstKey, first)
    // intern makes equal strings share one pooled instance.
    val s = (first[0] as String).intern()
    val secondLength = 31 - Color.blue(0)
    val floatValue = TypedValue.complexToFloat(0)
    val secondOffset = (if (floatValue > 0.0F) 1 else if (floatValue == 0.0F) 0 else -1) + 6
    val secondKey = (TextUtils.getTrimmedLength("") + 27615).toChar()
    val second = arrayOfNulls<Any>(1)
    decode(secondLength, secondOffset, secondKey, second)
    val s2 = (second[0] as String).intern()
    val ids = Registry.lookup(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Int>
    val dep = Dependencies(Ids.dragValue, 4)
    val click = Defaults.standard
    val thirdLength = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 97
    val thirdOffset = 36 - TextUtils.lastIndexOf("", '0')
    val threadTime = SystemClock.currentThreadTimeMillis()
    val thirdKey = (5180 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
    val third = arrayOfNulls<Any>(1)
    decode(thirdLength, thirdOffset, thirdKey, third)
    val s3 = (third[0] as String).intern()
    // The first and second decoded strings come first in the argument list, and the third comes
    // last.
    val container = ScrollContainer(s, s2, ids, dep, click, s3)
    // On the first call phaseA is 0, so step is 33 (odd) and the container is returned.
    val step = phaseA + 33
    phaseB = step % 128
    if (step % 2 != 0) {
      return container
    }
    throw NullPointerException()
  }

  // Decodes a string from the encoded table through reflectively resolved helpers.
  private fun decode(length: Int, offset: Int, key: Char, out: Array<Any?>) {
    // The loops read counter.i but never increment it themselves; they pass counter to the method
    // cached under -9173745, so progress through positions relies on that call.
    val counter = CounterBox()
    val values = LongArray(length)
    counter.i = 0
    // Assigned only in catch blocks right before break@outer, so it is always set when the code
    // after the loop runs.
    lateinit var failure: Throwable
    outer@ while (true) {
      val index = counter.i
      // Once every position holds a mixed value, the second phase converts the values to chars.
      if (index >= length) {
        val chars = CharArray(length)
        counter.i = 0
        val step = stateB + 29
        stateA = step % 128
        while (true) {
          val position = counter.i
          if (position >= length) {
            out[0] = String(chars)
            return
          }
          val next = stateA + 23
          stateB = next % 128
          if (next % 2 == 0) {
            chars[position] = values[position].toInt().toChar()
            try {
              val args = arrayOfNulls<Any>(2)
              args[1] = counter
              args[0] = counter
              val cache = ClassResolver.cache
              // The method is resolved once, stored under its key and reused on later iterations
              // and calls.
              var method = cache[-9173745]
              if (method == null) {
                val cls = ClassResolver.resolve(
                  Drawable.resolveOpacity(0, 0) + 38,
                  (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                  896 - TextUtils.getOffsetBefore("", 0)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                // It is invoked with a null receiver, which Method.invoke accepts only for static
                // methods.
                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache[-9173745] = method
              }
              (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
              failure = e
              break@outer
            }
            throw NullPointerException()
          }
          // Each long is narrowed to Int and then to Char, which keeps only its low 16 bits.
          chars[position] = values[position].toInt().toChar()
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = counter
            args[0] = counter
            val cache = ClassResolver.cache
            var method = cache[-9173745]
            if (method == null) {
              val classId = Color.alpha(0) + 38
              val classKey = Color.alpha(0).toChar()
              val nanos = SystemClock.elapsedRealtimeNanos()
              val cls = ClassResolver.resolve(
                classId,
                classKey,
                897 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
              ) as Class<*>
              val name = arrayOfNulls<Any>(1)
              decodeName(0, 0, 0, name)
              method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[-9173745] = method
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            failure = e
            break@outer
          }
        }
      } else {
        // offset plus length must stay within the table, or this read throws
        // ArrayIndexOutOfBoundsException.
        val code = encoded[offset + index]
        val cache = ClassResolver.cache
        val charValue: Long
        try {
          val args = arrayOf<Any?>(code.code)
          var method = cache[1073987954]
          if (method == null) {
            val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
            val cls = ClassResolver.resolve(
              35 - (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1),
              (TextUtils.indexOf("", "") + 54922).toChar(),
              2693 - (ViewConfiguration.getScrollBarSize() shr 8)
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeName(0, 0, 1, name)
            method = cls.getMethod(name[0] as String, Int::class.java)
            cache[1073987954] = method
          }
          // The reflective result is boxed and is unboxed through the Long cast.
          charValue = (method as Method).invoke(null, *args) as Long
        } catch (e: Throwable) {
          failure = e
          break@outer
        }
        val position = counter.i.toLong()
        val seed = blendSeed
        val mixed: Long
        try {
          // The argument order of char value, position, seed and key code matches the parameter
          // types Long, Long, Long and Int declared below.
          val args = arrayOfNulls<Any>(4)
          args[3] = key.code
          args[2] = seed
          args[1] = position
          args[0] = charValue
          var method = cache[1625422853]
          if (method == null) {
            val cls = ClassResolver.resolve(
              47 - (ViewConfiguration.getJumpTapTimeout() shr 16),
              (KeyEvent.normalizeMetaState(0) + 60672).toChar(),
              2431 - (ViewConfiguration.getTapTimeout() shr 16)
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeName(0, 0, 2, name)
            method = cls.getMethod(
              name[0] as String,
              Long::class.java,
              Long::class.java,
              Long::class.java,
              Int::class.java
            )
            cache[1625422853] = method
          }
          mixed = (method as Method).invoke(null, *args) as Long
        } catch (e: Throwable) {
          failure = e
          break@outer
        }
        // The value is stored at index, the same counter value read at the top of this iteration.
        values[index] = mixed
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = counter
          args[0] = counter
          var method = cache[-9173745]
          if (method == null) {
            val cls = ClassResolver.resolve(
              KeyEvent.keyCodeFromString("") + 38,
              (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
              896 - (ViewConfiguration.getLongPressTimeout() shr 16)
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeName(0, 0, 0, name)
            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
            cache[-9173745] = method
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          failure = e
          break@outer
        }
      }
    }
    // Reflection wraps failures, so rethrow the original cause when there is one.
    val cause = failure.cause
    if (cause != null) {
      throw cause
    }
    throw failure
  }

  // Rebuilds a method name from the byte key.
  private fun decodeName(base: Byte, count: Byte, shift: Byte, out: Array<Any?>) {
    // Every call here passes count 0, so length is 1 and the loop stores only the starting byte,
    // then returns before it reads the key. The three calls differ only in shift, so each yields a
    // different byte.
    val length = count * 4 + 1
    val key = decodeKey
    var offset = base * 3 + 4
    var acc = 101 - shift
    val bytes = ByteArray(length)
    var i: Int
    if (key == null) {
      var next = offset
      next++
      i = 0
      acc = -offset + length
      offset = next
    } else {
      i = 0
    }
    while (true) {
      val next = i + 1
      bytes[i] = acc.toByte()
      if (next == length) {
        // ISO_8859_1 maps each byte to exactly one char.
        out[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      val value = key!![offset]
      offset++
      i = next
      // Each later byte subtracts the next key byte from the running accumulator.
      acc = -value + acc
    }
  }
}
