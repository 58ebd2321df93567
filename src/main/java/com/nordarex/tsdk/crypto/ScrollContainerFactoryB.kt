package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerFactoryB : Function0<ComponentSpec> {
  private var encodedData: ByteArray? = byteArrayOf()

  private var encodedLength: Int = 240

  // Rolling counters that steer the guard branches below.
  private var stateA: Int = 0

  private var stateB: Int = 1

  private var flagA: Int = 0

  private var flagB: Int = 1

  private var xorKey: Long = 5213921458613477474L

  init {
    val i = flagB + 31
    flagA = i % 128
    if (i % 2 != 0) {
      throw ArithmeticException("/ by zero")
    }
  }

  public override fun invoke(): ComponentSpec {
    val i = flagB + 75
    flagA = i % 128
    if (i % 2 == 0) {
      return create()
    }
    create()
    throw NullPointerException()
  }

  public fun create(): ComponentSpec {
    val firstOut = arrayOfNulls<Any>(1)
    decryptString("", 1 - View.MeasureSpec.getMode(0), firstOut)
    val first = (firstOut[0] as String).intern()

    val secondOut = arrayOfNulls<Any>(1)
    decryptString("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1, secondOut)
    val second = (secondOut[0] as String).intern()

    @Suppress("UNCHECKED_CAST")
    val set = SetRegistry.lookup(arrayOfNulls<Any>(0), -1500058892, 1500058899,
        System.currentTimeMillis().toInt()) as Set<Nothing>
    val dependency = Dependency(DependencyType.STANDARD, 1)
    val category = SpecCategory.SECONDARY

    val thirdOut = arrayOfNulls<Any>(1)
    decryptString("", -MotionEvent.axisFromString(""), thirdOut)
    val third = (thirdOut[0] as String).intern()

    val container = ComponentSpec(first, second, set, dependency, category, third)
    flagB = (flagA + 89) % 128
    return container
  }

  private fun decryptBytes(start: Byte, seed: Short, lengthFactor: Int, out: Array<Any?>) {
    val length = 1 - lengthFactor * 2
    var index = start + 4
    var value = seed * 2 + 113
    val data = encodedData
    val bytes = ByteArray(length)
    if (data == null) {
      value += length
    }
    var pos = 0
    while (true) {
      index++
      bytes[pos] = value.toByte()
      pos++
      if (pos == length) {
        // Each byte maps to the char of the same unsigned value.
        out[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      value += data!![index]
    }
  }

  // Decodes a string through helpers that are resolved by reflection and cached.
  private fun decryptString(text: String, key: Int, out: Array<Any?>) {
    val i = stateA + 115
    stateB = i % 128
    if (i % 2 == 0) {
      throw NullPointerException()
    }
    val chars = text.toCharArray()
    val i1 = stateB + 77
    stateA = i1 % 128

    val cursor = DecodeCursor()
    val decoded = CipherState.prepare(xorKey xor 0x25344a1df206043bL, chars, key)
    cursor.index = 4
    while (cursor.index < decoded.size) {
      val i2 = stateB + 81
      stateA = i2 % 128
      val index = cursor.index
      val relative = index - 4
      cursor.offset = relative
      val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
      val offset = relative.toLong()
      val seed = xorKey
      val methodCache = ClassResolver.methodCache
      val decodedChar = try {
        var method = methodCache[-45983516]
        if (method == null) {
          val cls = ClassResolver.resolveClass(TextUtils.indexOf("", '0') + 36,
              (54921 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
              2692 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>
          val nameOut = arrayOfNulls<Any>(1)
          decryptBytes(-1, 0, 0, nameOut)
          val longType = Long::class.javaPrimitiveType
          method = cls.getMethod(nameOut[0] as String, longType, longType, longType)
          methodCache.put(-45983516, method)
        }
        (method as Method).invoke(null, mixed, offset, seed) as Char
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      decoded[index] = decodedChar
      try {
        var method = methodCache[2129558084]
        if (method == null) {
          val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
          val classIndex = 52 - (if (currentThreadTimeMillis < -1L) -1
              else if (currentThreadTimeMillis == -1L) 0 else 1)
          val marker = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
          val scrollFriction = ViewConfiguration.getScrollFriction()
          method = (ClassResolver.resolveClass(classIndex, marker,
              (if (scrollFriction > 0.0F) 1 else if (scrollFriction == 0.0F) 0 else -1) + 91) as Class<*>)
              .getMethod("", Any::class.java, Any::class.java)
          methodCache.put(2129558084, method)
        }
        (method as Method).invoke(null, cursor, cursor)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }
    out[0] = String(decoded, 4, decoded.size - 4)
  }
}
