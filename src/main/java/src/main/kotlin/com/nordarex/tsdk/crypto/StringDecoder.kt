package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

object StringDecoder {

  @JvmStatic
  fun wrap(value: Boolean): TextSource = BooleanHolder(value)

  @JvmStatic
  fun wrap(value: String): TextSource = StringHolder(value)

  @JvmStatic
  fun wrap(value: Enum<*>): TextSource = EnumName(value)

  @JvmStatic
  fun combine(available: TextSource, maybeNull: TextSource?): TextSource {
    return if (maybeNull == null) {
      available
    } else {
      wrap(available.text() + decode(false, intArrayOf(), "\u0000\u0000").intern() + maybeNull.text())
    }
  }

  // Encoded character table read by decode
  private val encoded = charArrayOf('\uc84f', '\uc882')

  // Byte table read by buildName
  private val nameTable: ByteArray? = byteArrayOf()

  private const val nameSeed = 19

  // Looks up a static method once, caches it under the given key and invokes it;
  // a failure is rethrown as its cause when there is one.
  private fun invokeCached(
    key: Int,
    owner: () -> Any,
    name: () -> String,
    parameterTypes: Array<Class<*>>,
    vararg args: Any?
  ): Any? {
    try {
      val cache = ReflectionCache.methodCache
      var method = cache[key]
      if (method == null) {
        method = (owner() as Class<*>).getMethod(name(), *parameterTypes)
        cache[key] = method
      }
      return (method as Method).invoke(null, *args)
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
  }

  // Builds a method name from nameTable, starting at a seeded character value.
  private fun buildName(positionSeed: Byte, lengthSeed: Byte, valueSeed: Int): String {
    val table = nameTable
    val length = 1 - lengthSeed * 4
    var value = 122 - valueSeed * 3
    var position = 3 - positionSeed * 4
    val out = ByteArray(length)
    val last = length - 1
    if (table == null) {
      value = last + -position
    }
    var index = 0
    while (true) {
      position++
      out[index] = value.toByte()
      if (index == last) {
        // Each byte becomes one char with a zero high byte
        return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
      }
      value += -table!![position]
      index++
    }
  }

  private fun decode(isReversed: Boolean, params: IntArray, data: String?): String {
    val filter = data?.toByteArray(Charsets.ISO_8859_1)
    val dc = DecodeState()
    val offset = params[0]
    val length = params[1]
    val shift = params[2]
    val delLen = params[3]
    var e = encoded

    val mapped = CharArray(e.size)
    var k = 0
    while (k < e.size) {
      mapped[k] = invokeCached(
        436394827,
        {
          val maxVolume = AudioTrack.getMaxVolume()
          val first = 52 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
          val second = (Color.rgb(0, 0, 0) + 16792470).toChar()
          val complexToFloat = TypedValue.complexToFloat(0)
          ReflectionCache.loadClass(
            first,
            second,
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 424
          )
        },
        { buildName(0, 0, nameSeed) },
        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
        e[k].code
      ) as Char
      k++
    }
    e = mapped

    var a2sp = CharArray(length)
    System.arraycopy(e, offset, a2sp, 0, length)

    if (filter != null) {
      val result = CharArray(length)
      dc.index = 0
      var previous = '\u0000'
      while (true) {
        val index = dc.index
        if (index >= length) {
          a2sp = result
          break
        }
        if (filter[index].toInt() == 1) {
          result[index] = invokeCached(
            927710185,
            {
              ReflectionCache.loadClass(
                TextUtils.lastIndexOf("", '0', 0, 0) + 35,
                TextUtils.indexOf("", "").toChar(),
                KeyEvent.getModifierMetaStateMask().toByte() + 1195
              )
            },
            { buildName(0, 0, 0x12) },
            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
            a2sp[index].code,
            previous.code
          ) as Char
        } else {
          result[index] = invokeCached(
            2014389375,
            {
              val uptimeMillis = SystemClock.uptimeMillis()
              ReflectionCache.loadClass(
                70 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                (32226 - Color.red(0)).toChar(),
                (Process.myTid() shr 22) + 934
              )
            },
            { buildName(0, 0, 0) },
            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
            a2sp[index].code,
            previous.code
          ) as Char
        }
        previous = result[dc.index]
        // Advances dc.index
        invokeCached(
          625315228,
          {
            val uptimeMillis = SystemClock.uptimeMillis()
            val first = 52 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
            val second = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
            val complexToFloat = TypedValue.complexToFloat(0)
            ReflectionCache.loadClass(
              first,
              second,
              41 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
            )
          },
          { "" },
          arrayOf<Class<*>>(Any::class.java, Any::class.java),
          dc,
          dc
        )
      }
    }

    if (delLen > 0) {
      val a2cr = CharArray(length)
      System.arraycopy(a2sp, 0, a2cr, 0, length)
      System.arraycopy(a2cr, 0, a2sp, length - delLen, delLen)
      System.arraycopy(a2cr, delLen, a2sp, 0, length - delLen)
    }

    if (isReversed) {
      val reversed = CharArray(length)
      var index = 0
      while (true) {
        dc.index = index
        index = dc.index
        if (index >= length) {
          break
        }
        reversed[index] = a2sp[length - index - 1]
        index++
      }
      a2sp = reversed
    }

    if (shift > 0) {
      dc.index = 0
      while (true) {
        var index = dc.index
        if (index >= length) {
          break
        }
        a2sp[index] = (a2sp[index].code - params[2]).toChar()
        index++
        dc.index = index
      }
    }
    return String(a2sp)
  }

  class StringHolder internal constructor(private val value: String) : TextSource {
    override fun text(): String = value
  }

  class EnumName internal constructor(private val value: Enum<*>) : TextSource {
    override fun text(): String = value.ordinal.toString()
  }

  class BooleanHolder internal constructor(private val value: Boolean) : TextSource {
    override fun text(): String = value.toString()
  }
}
