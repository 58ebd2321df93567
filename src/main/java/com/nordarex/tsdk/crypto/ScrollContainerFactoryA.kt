package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactoryA : Function0<ComponentSpec> {
  private var encodedData: ByteArray? = byteArrayOf()

  private var encodedLength: Int = 13

  // Rolling counters that steer the guard branches below.
  private var stateA: Int = 0

  private var stateB: Int = 1

  private var flagA: Int = 0

  private var flagB: Int = 1

  private var xorKey: Long = 4353039230614482768L

  init {
    flagA = (flagB + 17) % 128
  }

  public override fun invoke(): ComponentSpec {
    val i = flagA + 93
    flagB = i % 128
    val container = create()
    if (i % 2 == 0) {
      throw ArithmeticException("/ by zero")
    }
    val i1 = flagB + 101
    flagA = i1 % 128
    if (i1 % 2 == 0) {
      return container
    }
    throw NullPointerException()
  }

  public fun create(): ComponentSpec {
    val firstOut = arrayOfNulls<Any>(1)
    decryptString("", 36972 - Process.getGidForName(""), firstOut)
    val first = (firstOut[0] as String).intern()

    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
    val secondOut = arrayOfNulls<Any>(1)
    decryptString("",
        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 13462, secondOut)
    val second = (secondOut[0] as String).intern()

    @Suppress("UNCHECKED_CAST")
    val set = SetRegistry.lookup(arrayOfNulls<Any>(0), -2072213507, 2072213513,
        System.currentTimeMillis().toInt()) as Set<Nothing>
    val dependency = Dependency(DependencyType.STANDARD, 1)
    val category = SpecCategory.PRIMARY

    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
    val thirdOut = arrayOfNulls<Any>(1)
    decryptString("", (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 9281, thirdOut)
    val third = (thirdOut[0] as String).intern()

    val container = ComponentSpec(first, second, set, dependency, category, third)
    val i = flagA + 101
    flagB = i % 128
    if (i % 2 == 0) {
      throw ArithmeticException("/ by zero")
    }
    return container
  }

  private fun decryptBytes(length: Short, offset: Int, start: Byte, out: Array<Any?>) {
    var index = 4 - start * 4
    val data = encodedData
    var value = 98 - offset
    val size = length * 2 + 1
    val bytes = ByteArray(size)
    val last = size - 1
    if (data == null) {
      value += index
      index++
    }
    var pos = 0
    while (true) {
      bytes[pos] = value.toByte()
      val next = pos + 1
      if (pos == last) {
        // Each byte maps to the char of the same unsigned value.
        out[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      val b = data!![index]
      index++
      value += b
      pos = next
    }
  }

  // Decodes a string through helpers that are resolved by reflection and cached.
  private fun decryptString(text: String, key: Int, out: Array<Any?>) {
    val i = stateB + 61
    stateA = i % 128
    val chars = text.toCharArray()
    val state = DecodeState()
    state.key = key
    val length = chars.size
    val values = LongArray(length)
    state.index = 0
    while (state.index < chars.size) {
      val i2 = stateA + 39
      stateB = i2 % 128
      val index = state.index
      val c = chars[index]
      val methodCache = ClassResolver.methodCache
      val value = try {
        var method = methodCache[-948056705]
        if (method == null) {
          val cls = ClassResolver.resolveClass(View.MeasureSpec.getMode(0) + 69,
              (32226 - View.resolveSizeAndState(0, 0, 0)).toChar(),
              TextUtils.getOffsetBefore("", 0) + 934) as Class<*>
          val nameOut = arrayOfNulls<Any>(1)
          decryptBytes(0, 1, 0, nameOut)
          method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java,
              Any::class.java)
          methodCache.put(-948056705, method)
        }
        (method as Method).invoke(null, c.code, state, state) as Long
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      values[index] = value xor (xorKey xor 0x34278295192ff578L)
      try {
        var method = methodCache[-1317872680]
        if (method == null) {
          val cls = ClassResolver.resolveClass(46 - Color.alpha(0),
              (KeyEvent.getModifierMetaStateMask().toByte() + 43185).toChar(),
              1106 - TextUtils.indexOf("", "", 0)) as Class<*>
          val nameOut = arrayOfNulls<Any>(1)
          decryptBytes(0, 0, 0, nameOut)
          method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
          methodCache.put(-1317872680, method)
        }
        (method as Method).invoke(null, state, state)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }

    val result = CharArray(length)
    state.index = 0
    while (state.index < chars.size) {
      val index = state.index
      val i2 = stateB + 123
      stateA = i2 % 128
      result[index] = values[index].toInt().toChar()
      try {
        val methodCache = ClassResolver.methodCache
        var method = methodCache[-1317872680]
        if (method == null) {
          val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
          val cls = ClassResolver.resolveClass(
              47 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
              (View.MeasureSpec.makeMeasureSpec(0, 0) + 43184).toChar(),
              TextUtils.lastIndexOf("", '0', 0, 0) + 1107) as Class<*>
          val nameOut = arrayOfNulls<Any>(1)
          decryptBytes(0, 0, 0, nameOut)
          method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
          methodCache.put(-1317872680, method)
        }
        (method as Method).invoke(null, state, state)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }
    out[0] = String(result)
  }
}
