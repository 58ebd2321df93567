/*
 * Keeps three string buffers for log lines and builds each line's prefix at call time, by running
 * stored character data through static methods looked up by reflection. When the object is first
 * accessed, its property initializers and both init blocks run in declaration order, so initTables
 * and initKeys fill the tables before the first decodeChars call. The append and log methods build
 * a prefixed line, hand it to record or flush, and then flush touches LogSink. These methods step
 * callCounter and callParity modulo 128, and whether several of them return normally depends on
 * the parity of those counters. Resolved Method objects are shared through ReflectionCache.methods
 * under fixed integer keys.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.time.format.DateTimeFormatter

/*
 * In-memory log buffers; line prefixes are decoded at runtime.
 */
object CipherText {
  /**
   * Read by decodeName for every name byte after the first, and by decodeChars for one name seed
   * at index 1; only initTables assigns it.
   */
  private var byteTable: ByteArray? = null
  /**
   * Its low five bits seed the name of the counter-advancing method in decodeChars: 197 and 0x1f
   * gives 5.
   */
  private var byteTableSeed = 0
  /**
   * Passed as the third argument of the four-argument mixing method for every character that
   * decodeChars produces.
   */
  private var charKey = 0L
  /**
   * decodeChars reads index offset + position for each position, so offset + length must not
   * exceed this array's size.
   */
  private var encodedChars: CharArray? = null
  /**
   * decodeIndexed checks this first; when it is true the byte path returns, so the char and index
   * paths do not run.
   */
  private var useByteInput = false
  /**
   * decodeIndexed copies this table through a reflective char mapping on each call; the field
   * itself is never replaced by the mapped copy.
   */
  private var alphabet: CharArray? = null
  private var useCharInput = false
  /**
   * Passed through a reflective int-to-int method to get the value that decodeIndexed subtracts
   * from every looked-up char.
   */
  private var alphabetKey = 0
  /**
   * Stepped modulo 128 by both decode methods; in decodeIndexed the parity of decodeCounter + 25
   * or decodeParity + 63 picks the cursor's starting position.
   */
  private var decodeCounter = 0
  private var decodeParity = 1
  /**
   * Stepped modulo 128 by the logging methods; flush, record and appendRaw use their parity to
   * decide whether to return normally.
   */
  private var callCounter = 0
  private var callParity = 1

  /**
   * initTables and initKeys must run before decodeChars, which dereferences encodedChars and
   * byteTable with !!. This block runs before the buffer initializers below, so it must not touch
   * logBuffer, auxBuffer or rawBuffer.
   */
  init {
    initTables()
    initKeys()
    // PointF.length(0, 0) is 0, so count is 23; elapsedRealtimeNanos is positive, so offset is 28;
    // MeasureSpec.getMode(0) is 0, so the key is 41868.
    val length = PointF.length(0.0f, 0.0f)
    val count = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 23
    val elapsed = SystemClock.elapsedRealtimeNanos()
    val offset = 29 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
    val key = (41868 - View.MeasureSpec.getMode(0)).toChar()
    val out = arrayOfNulls<Any>(1)
    decodeChars(count, offset, key, out)
    // ofPattern throws IllegalArgumentException for an invalid pattern, and that exception would
    // make initialization of this object fail.
    DateTimeFormatter.ofPattern((out[0] as String).intern())
  }

  private val logBuffer = StringBuilder()
  private val auxBuffer = StringBuilder()
  private val rawBuffer = StringBuilder()

  /**
   * callParity starts at 1, so this sets callCounter to 72; because 72 is even, the first flush
   * call returns normally.
   */
  init {
    val next = callParity + 71
    callCounter = next % 128
    next % 2
  }

  /**
   * args must hold a CipherText at index 0 and a String at index 1, or the casts throw
   * ClassCastException. The prefix key is 59679 because PointF.length(0, 0) is 0.
   */
  @JvmStatic
  fun appendLineImpl(args: Array<Any?>, tag: Int, check: Int, identity: Int): Any? {
    val self = args[0] as CipherText
    val message = args[1] as String
    val buffer = logBuffer
    val line = StringBuilder()
    val count = ImageFormat.getBitsPerPixel(0) + 10
    val offset = TextUtils.indexOf("", "")
    val length = PointF.length(0.0f, 0.0f)
    val key = ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 59679).toChar()
    val out = arrayOfNulls<Any>(1)
    decodeChars(count, offset, key, out)
    // The line is the prefix, then the message, then a newline, and it goes to record together
    // with logBuffer.
    record(buffer, line.append((out[0] as String).intern()).append(message).append('\n').toString())
    val next = callParity + 11
    callCounter = next % 128
    next % 2
    return null
  }

  /**
   * Empties all three buffers together and steps callCounter twice, first from callParity + 41 and
   * then from callParity + 121.
   */
  @JvmStatic
  fun clear() {
    val next = callParity + 41
    callCounter = next % 128
    next % 2
    logBuffer.clear()
    auxBuffer.clear()
    rawBuffer.clear()
    val after = callParity + 121
    callCounter = after % 128
    after % 2
  }

  /**
   * Returns normally only when callCounter + 107 is odd, which means callCounter is even; for
   * example, 72 gives 179.
   */
  fun appendRaw(message: String) {
    val next = callCounter + 107
    callParity = next % 128
    if (next % 2 != 0) {
      record(rawBuffer, message)
      val after = callParity + 29
      callCounter = after % 128
      after % 2
      return
    }
    record(rawBuffer, message)
    throw NullPointerException()
  }

  /**
   * Color.green(0) is 0 and PointF.length(0, 0) is 0, so the prefix is 9 chars read from
   * encodedChars starting at index 9.
   */
  fun appendDetail(message: String) {
    val buffer = logBuffer
    val line = StringBuilder()
    val count = Color.green(0) + 9
    val length = PointF.length(0.0f, 0.0f)
    val offset = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 9
    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
    val key = ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 22872).toChar()
    val out = arrayOfNulls<Any>(1)
    decodeChars(count, offset, key, out)
    record(buffer, line.append((out[0] as String).intern()).append(message).append('\n').toString())
    val next = callParity + 67
    callCounter = next % 128
    next % 2
  }

  /**
   * A blank message skips both the decoding and flush. Otherwise the parity of callCounter + 91
   * picks one of two prefix spans. TextUtils.indexOf on an empty string returns -1, so the first
   * branch reads 10 chars from index 18.
   */
  @JvmStatic
  fun logIfNotBlank(message: String) {
    val next = callParity + 13
    callCounter = next % 128
    next % 2
    if (!message.isBlank()) {
      val inner = callCounter + 91
      callParity = inner % 128
      val decoded: Any?
      if (inner % 2 != 0) {
        val count = TextUtils.indexOf("", '0', 0) + 11
        val offset = 17 - TextUtils.indexOf("", '0', 0, 0)
        val key = (45261 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeChars(count, offset, key, out)
        decoded = out[0]
      } else {
        val count = 29 - TextUtils.indexOf("", 'P', 0)
        val offset = 17 shl TextUtils.indexOf("", '^', 0, 0)
        val key = ((ViewConfiguration.getScrollDefaultDelay() ushr 3) + 45261).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeChars(count, offset, key, out)
        decoded = out[0]
      }
      (decoded as String).intern() + message
      flush()
    }
  }

  /**
   * Only bytesText is non-null here, so decodeIndexed needs useByteInput to be true; initKeys sets
   * it. shift is 127 plus the upper bits of the key repeat timeout.
   */
  @JvmStatic
  fun logValue(message: String) {
    val next = callParity + 97
    callCounter = next % 128
    next % 2
    val shift = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127
    val out = arrayOfNulls<Any>(1)
    decodeIndexed(null, "", null, shift, out)
    (out[0] as String).intern() + message
    flush()
    val after = callParity + 55
    callCounter = after % 128
    after % 2
  }

  // Entries are not kept; only the sink is touched.
  private fun record(buffer: StringBuilder, line: String) {
    // flush runs first; afterwards this returns only when callParity + 93 is even. For example,
    // callParity 1 gives 94 and marker 98.
    val next = callParity + 93
    callCounter = next % 128
    val marker = if (next % 2 != 0) 22 else 98
    flush()
    if (marker == 98) {
      return
    }
    throw NullPointerException()
  }

  // Decodes a string from encodedChars through reflectively resolved transforms.
  private fun decodeChars(length: Int, offset: Int, key: Char, out: Array<Any?>) {
    // The same IndexCounter is passed as both arguments of the step method, so each loop ends only
    // if that call moves counter.index forward.
    val counter = IndexCounter()
    // Holds one Long for each output char between the mixing pass and the char conversion pass.
    val values = LongArray(length)
    counter.index = 0
    while (true) {
      val position = counter.index
      if (position >= length) {
        break
      }
      val next = decodeParity + 37
      decodeCounter = next % 128
      next % 2
      val source = encodedChars!![offset + position]
      val scrambled = try {
        val args = arrayOf<Any?>(source.code)
        val cache = ReflectionCache.methods
        // On a cache miss, the class comes from ReflectionCache.loadClass and the name from
        // decodeName; the Method is then stored, so later characters skip the lookup.
        var method = cache[1073987954]
        if (method == null) {
          val classLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 35
          val length2 = PointF.length(0.0f, 0.0f)
          val type = ReflectionCache.loadClass(classLength,
            ((if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1) + 54922).toChar(),
            -16774523 - Color.rgb(0, 0, 0)) as Class<*>
          val nameSecond: Byte = 0
          val name = arrayOfNulls<Any>(1)
          decodeName(6.toShort(), nameSecond.toInt(), nameSecond.toInt(), name)
          method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
          cache[1073987954] = method
        }
        (method as Method).invoke(null, *args) as Long
      } catch (e: Throwable) {
        // Method.invoke wraps the callee's exceptions in InvocationTargetException; rethrowing the
        // cause lets callers see the original exception type.
        throw e.cause ?: e
      }
      val index = counter.index.toLong()
      val mixKey = charKey
      // The mixing call gets the scrambled value, the char's index, charKey and the key code, so
      // the same source char at different positions can give different values.
      val value = try {
        val args = arrayOfNulls<Any>(4)
        args[3] = key.code
        args[2] = mixKey
        args[1] = index
        args[0] = scrambled
        val cache = ReflectionCache.methods
        var method = cache[1625422853]
        if (method == null) {
          val timeout = ViewConfiguration.getZoomControlsTimeout()
          val type = ReflectionCache.loadClass((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 46,
            (Color.blue(0) + 60672).toChar(),
            TextUtils.getCapsMode("", 0, 0) + 2431) as Class<*>
          // The name seed is byteTable[1] negated, so byteTable must have at least two entries by
          // the time this method is first resolved.
          val nameFirst = (-byteTable!![1]).toByte()
          val nameSecond: Byte = 0
          val name = arrayOfNulls<Any>(1)
          decodeName(nameFirst.toShort(), nameSecond.toInt(), nameSecond.toInt(), name)
          val longType = Long::class.javaPrimitiveType
          method = type.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
          cache[1625422853] = method
        }
        (method as Method).invoke(null, *args) as Long
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      values[position] = value
      try {
        val args = arrayOfNulls<Any>(2)
        args[1] = counter
        args[0] = counter
        val cache = ReflectionCache.methods
        var method = cache[-9173745]
        if (method == null) {
          val friction = ViewConfiguration.getScrollFriction()
          val type = ReflectionCache.loadClass(39 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
            896 - TextUtils.getOffsetBefore("", 0)) as Class<*>
          // With byteTableSeed at 197, nameFirst is 5 and nameSecond is 0, so decodeName builds a
          // one-byte name.
          val nameFirst = (byteTableSeed and 0x1f).toByte()
          val nameSecond = (nameFirst - 5).toByte()
          val name = arrayOfNulls<Any>(1)
          decodeName(nameFirst.toShort(), nameSecond.toInt(), nameSecond.toInt(), name)
          method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
          cache[-9173745] = method
        }
        (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }
    // Each Long becomes a char by keeping its low 16 bits; for example, 65601 becomes code 65.
    val chars = CharArray(length)
    counter.index = 0
    while (true) {
      val current = counter.index
      if (current >= length) {
        out[0] = String(chars)
        return
      }
      val next = decodeCounter + 33
      decodeParity = next % 128
      next % 2
      chars[current] = values[current].toInt().toChar()
      try {
        val args = arrayOfNulls<Any>(2)
        args[1] = counter
        args[0] = counter
        val cache = ReflectionCache.methods
        // This uses the same cache key as the first pass, so the method resolved there is reused
        // and this lookup runs only if that entry is missing.
        var method = cache[-9173745]
        if (method == null) {
          val classLength = 37 - Process.getGidForName("")
          val classKey = View.resolveSizeAndState(0, 0, 0).toChar()
          val length2 = PointF.length(0.0f, 0.0f)
          val type = ReflectionCache.loadClass(classLength, classKey,
            (if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1) + 896) as Class<*>
          val nameFirst = (byteTableSeed and 0x1f).toByte()
          val nameSecond = (nameFirst - 5).toByte()
          val name = arrayOfNulls<Any>(1)
          decodeName(nameFirst.toShort(), nameSecond.toInt(), nameSecond.toInt(), name)
          method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
          cache[-9173745] = method
        }
        (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }
  }

  /**
   * Returns normally only when callCounter is even. For example, 72 gives 105 and then 73, and
   * both are odd. Reading LogSink initializes that object on first use.
   */
  private fun flush() {
    val next = callCounter + 33
    callParity = next % 128
    if (next % 2 != 0) {
      val sink = LogSink
      val again = callCounter + 1
      callParity = again % 128
      if (again % 2 != 0) {
        return
      }
      throw NullPointerException()
    }
    val sink = LogSink
    throw NullPointerException()
  }

  // Decodes a string by reversed lookup into the alphabet, from bytes, chars or indices.
  private fun decodeIndexed(text: String?, bytesText: String?, indices: IntArray?, shift: Int, out: Array<Any?>) {
    // ISO-8859-1 gives one byte per char, and chars above 255 become '?'.
    val bytes: ByteArray? = if (bytesText != null) {
      val next = decodeCounter + 89
      decodeParity = next % 128
      next % 2
      bytesText.toByteArray(Charsets.ISO_8859_1)
    } else {
      null
    }
    val chars: CharArray? = if (text != null) {
      val next = decodeCounter + 71
      decodeParity = next % 128
      next % 2
      text.toCharArray()
    } else {
      null
    }
    val cursor = IndexCounter()
    // The mapped copy replaces only the local table, so each call maps the alphabet again from its
    // unchanged field.
    var table = alphabet
    if (table != null) {
      val next = decodeCounter + 53
      decodeParity = next % 128
      next % 2
      val size = table.size
      val mapped = CharArray(size)
      for (index in 0 until size) {
        val source = table[index]
        val mappedChar = try {
          val args = arrayOf<Any?>(source.code)
          val cache = ReflectionCache.methods
          var method = cache[437526885]
          if (method == null) {
            val classLength = 51 - (ViewConfiguration.getTapTimeout() shr 16)
            val classKey = (15254 - Gravity.getAbsoluteGravity(0, 0)).toChar()
            val maxVolume = AudioTrack.getMaxVolume()
            val type = ReflectionCache.loadClass(classLength, classKey,
              (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 423) as Class<*>
            val nameFirst: Byte = 3
            val nameSecond = (nameFirst - 3).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(nameFirst.toShort(), nameSecond.toInt(), nameSecond.toInt(), name)
            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            cache[437526885] = method
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        mapped[index] = mappedChar
      }
      table = mapped
    }
    val keySource = alphabetKey
    // The subtraction key is derived once per call and used for every output char.
    val key = try {
      val args = arrayOf<Any?>(keySource)
      val cache = ReflectionCache.methods
      var method = cache[-1505531103]
      if (method == null) {
        val type = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0') + 43,
          (Process.getGidForName("") + 1).toChar(),
          1151 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>
        val nameFirst: Byte = 0
        val nameSecond = nameFirst
        val name = arrayOfNulls<Any>(1)
        decodeName(nameFirst.toShort(), nameSecond.toInt(), nameSecond.toInt(), name)
        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
        cache[-1505531103] = method
      }
      (method as Method).invoke(null, *args) as Int
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
    // bytesText must be non-null on this path. The cursor starts at 0 or 1, depending on the
    // parity of decodeCounter + 25.
    if (useByteInput) {
      val next = decodeCounter + 25
      decodeParity = next % 128
      cursor.end = bytes!!.size
      val result = CharArray(cursor.end)
      cursor.position = if (next % 2 == 0) 1 else 0
      while (true) {
        val position = cursor.position
        var end = cursor.end
        if (position >= end) {
          out[0] = String(result)
          return
        }
        end--
        result[position] = (table!![bytes[end - position] + shift].code - key).toChar()
        // The cursor is advanced only by this reflective call, which shares cache key 1644889849
        // with the char path.
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = cursor
          args[0] = cursor
          val cache = ReflectionCache.methods
          var method = cache[1644889849]
          if (method == null) {
            val type = ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 33,
              (TextUtils.getCapsMode("", 0, 0) + 60900).toChar(),
              1228 - TextUtils.getCapsMode("", 0, 0)) as Class<*>
            val nameFirst: Byte = 2
            val nameSecond = (nameFirst - 2).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(nameFirst.toShort(), nameSecond.toInt(), nameSecond.toInt(), name)
            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            cache[1644889849] = method
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }
    // This path runs only when useByteInput is false; text must be non-null, and here shift is
    // subtracted from the char code rather than added.
    if (useCharInput) {
      val next = decodeParity + 63
      decodeCounter = next % 128
      cursor.end = chars!!.size
      val result = CharArray(cursor.end)
      cursor.position = if (next % 2 == 0) 0 else 1
      while (true) {
        val position = cursor.position
        var end = cursor.end
        if (position >= end) {
          out[0] = String(result)
          return
        }
        end--
        result[position] = (table!![chars[end - position].code - shift].code - key).toChar()
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = cursor
          args[0] = cursor
          val cache = ReflectionCache.methods
          var method = cache[1644889849]
          if (method == null) {
            val classLength = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 33
            val complex = TypedValue.complexToFloat(0)
            val maxVolume = AudioTrack.getMaxVolume()
            val type = ReflectionCache.loadClass(classLength,
              ((if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 60900).toChar(),
              (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1227) as Class<*>
            val nameFirst: Byte = 2
            val nameSecond = (nameFirst - 2).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(nameFirst.toShort(), nameSecond.toInt(), nameSecond.toInt(), name)
            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            cache[1644889849] = method
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }
    // This path runs only when both flags are false, and indices must be non-null. It always
    // starts at 0 and advances the cursor locally, one step at a time.
    cursor.end = indices!!.size
    val result = CharArray(cursor.end)
    cursor.position = 0
    val next = decodeCounter + 33
    decodeParity = next % 128
    next % 2
    while (true) {
      var position = cursor.position
      var end = cursor.end
      if (position >= end) {
        break
      }
      val step = decodeParity + 117
      decodeCounter = step % 128
      step % 2
      end--
      result[position] = (table!![indices[end - position] - shift].code - key).toChar()
      position++
      cursor.position = position
    }
    out[0] = String(result)
  }

  /**
   * Fills every key field that decodeChars and decodeIndexed read; the first init block calls it
   * right after initTables.
   */
  @JvmStatic
  internal fun initKeys() {
    charKey = -6594299780370866931L
    encodedChars = charArrayOf()
    useCharInput = true
    useByteInput = true
    alphabetKey = 1517327230
    alphabet = charArrayOf()
  }

  /**
   * Packs this and the message in the order that appendLineImpl casts them; the three trailing
   * integers are the tag, its negation and this object's identity hash.
   */
  fun appendLine(message: String) {
    appendLineImpl(arrayOf<Any?>(this, message), 1410303755, -1410303755, System.identityHashCode(this))
  }

  // Decodes a reflective member name from byteTable.
  private fun decodeName(seed: Short, start: Int, size: Int, out: Array<Any?>) {
    // length is 1 - size * 3, and every caller here passes 0 as size. The name is therefore one
    // byte: 106 - seed when byteTable is set, or that value minus 4 when it is null. Each later
    // byte would subtract the next byteTable entry.
    var index = start * 2 + 4
    val table = byteTable
    val length = 1 - size * 3
    var value = 106 - seed
    val bytes = ByteArray(length)
    val last = length - 1
    var position = 0
    if (table == null) {
      value += -index
      index++
    }
    while (true) {
      bytes[position] = value.toByte()
      if (position == last) {
        out[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      position++
      value += -table!![index]
      index++
    }
  }

  /**
   * Must run before decodeName reads byteTable; the seed 197 has 5 as its low five bits.
   */
  @JvmStatic
  internal fun initTables() {
    byteTable = byteArrayOf()
    byteTableSeed = 197
  }
}
