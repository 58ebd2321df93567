/*
 * Drains bytes from a Buffer2 into a java.io.OutputStream. write copies the requested count
 * segment by segment, checks the Timeout before each segment, and hands fully drained segments
 * back to SegmentPool. flush and close call through to the stream, and timeout returns the Timeout
 * given at construction. flush, close, timeout and describe also advance the shared companion
 * counters stateA and stateB, and then the parity of the new value decides whether they return or
 * throw. toString goes through dispatch and describe, which build a prefix with decodeString and
 * buildName and then append the stream and a closing parenthesis.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Method
import okio.Timeout

internal class StreamWriter(
  private val sink: OutputStream,
  private val timeout: Timeout
) : ByteSink {

  @Throws(IOException::class)
  override fun write(
    source: Buffer2,
    byteCount: Long
  ) {
    // Checks byteCount against the Long that dispatch reads for source, with offset 0, before any
    // byte is written.
    StringCodec.checkOffsetAndCount(
      Buffer2.dispatch(arrayOf<Any?>(source), 1168826820, -1168826818, System.identityHashCode(source)) as Long,
      0L,
      byteCount
    )

    stateA = (stateB + 21) % 128
    var remaining = byteCount
    // A byteCount of 0 skips the loop entirely. Otherwise each pass handles at most the unread
    // part of one head segment.
    while (remaining > 0L) {
      stateB = (stateA + 71) % 128
      // Checking before each segment lets a long write stop between segments rather than only at
      // the start.
      timeout.throwIfReached()

      // Relies on the check above having ensured source holds enough bytes that a head segment
      // exists while remaining is positive.
      val head = source.head!!
      // Takes the smaller of what is still wanted and what the head holds. For example, remaining
      // 10000 with pos 0 and limit 8192 copies 8192, and the next pass copies 1808.
      val toCopy = minOf(remaining, (head.limit - head.pos).toLong()).toInt()
      sink.write(head.data, head.pos, toCopy)

      // Advancing pos lets a partly consumed segment resume at the right offset on the next write.
      head.pos += toCopy
      remaining -= toCopy.toLong()
      // Stores the dispatch-read Long minus toCopy back into source, keeping it in step with the
      // bytes just consumed.
      Buffer2.dispatch(
        arrayOf<Any?>(
          source,
          (Buffer2.dispatch(arrayOf<Any?>(source), 1168826820, -1168826818, System.identityHashCode(source)) as Long) - toCopy
        ),
        443281929,
        -443281918,
        System.identityHashCode(source)
      )

      // Only a fully drained segment is unlinked. Its successor from pop becomes the head before
      // recycling, so source never points at a pooled segment.
      if (head.pos == head.limit) {
        source.head = head.pop()
        SegmentPool.recycle(head)
      }
    }
  }

  override fun flush() {
    // sink.flush runs on both branches, and only the follow-up parity decides the outcome. With
    // stateA 0, step is 85 (odd), stateB becomes 85, and next is 114 (even), so the method
    // returns.
    val step = stateA + 85
    stateB = step % 128
    if (step % 2 != 0) {
      sink.flush()
      val next = stateB + 29
      stateA = next % 128
      if (next % 2 == 0) {
        return
      }
      throw NullPointerException()
    }
    sink.flush()
    throw NullPointerException()
  }

  override fun close() {
    // The stream is closed before the parity test, so it is closed even when the exception
    // follows. With stateA 0, stateB becomes 101 and next is 182 (even), so the method returns.
    stateB = (stateA + 101) % 128
    sink.close()
    val next = stateB + 81
    stateA = next % 128
    if (next % 2 == 0) {
      return
    }
    throw NullPointerException()
  }

  override fun timeout(): Timeout {
    // Two parity tests guard the return. With stateB 1, step is 122 (even) and check is 195 (odd),
    // so the stored Timeout is returned.
    val step = stateB + 121
    val next = step % 128
    stateA = next
    if (step % 2 != 0) {
      throw NullPointerException()
    }
    val result = timeout
    val check = next + 73
    stateB = check % 128
    if (check % 2 == 0) {
      throw ArithmeticException("/ by zero")
    }
    return result
  }

  /**
   * dispatch ignores its three Int arguments, so this always reaches describe with this writer.
   */
  override fun toString(): String =
    dispatch(arrayOf<Any?>(this), 2132531223, -2132531223, System.identityHashCode(this)) as String


  companion object {

    // 0xf0a445a3044a0a79 as a signed long
    private const val XOR_KEY = -0x0F5BBA5CFBB5F587L

    /**
     * stateCounterA and stateCounterB are only touched inside decodeString, and each update keeps
     * them in 0..127 through % 128.
     */
    @JvmStatic
    private var stateCounterB = 1

    /**
     * Living in the companion, stateA and stateB are shared by every StreamWriter instance and
     * change on nearly every call.
     */
    @JvmStatic
    private var stateB = 1

    @JvmStatic
    private var stateA = 0

    /**
     * Read only on the decodeString paths taken when byteTable is null.
     */
    @JvmStatic
    private val shortTable: ShortArray? = null

    @JvmStatic
    private var stateCounterA = 0

    @JvmStatic
    private val tableSeed = 69

    /**
     * Read by buildName. When it is null, buildName takes its first byte value from position and
     * size instead of from seed.
     */
    @JvmStatic
    private val encodedTable: ByteArray? = byteArrayOf()

    @JvmStatic
    private var byteTable: ByteArray? = byteArrayOf()

    @JvmStatic
    private val indexKey = 1994851924

    @JvmStatic
    private val lengthKey = 71961188

    @JvmStatic
    private val appendKey = 259264979

    /**
     * key, check and hash are not used. args[0] must be a StreamWriter, or the cast in describe
     * fails.
     */
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
      return describe(args)
    }

    private fun describe(args: Array<Any?>): Any {
      val writer = args[0] as StreamWriter
      val builder = StringBuilder()
      // Each decodeString argument is computed from a framework call result combined with a
      // constant.
      val mask = (View.MeasureSpec.makeMeasureSpec(0, 0) - 84).toByte()
      val lengthSeed = -24 - (ViewConfiguration.getScrollBarSize() shr 8)
      val appendSeed = -188619575 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
      val friction = ViewConfiguration.getScrollFriction()
      val indexSeed = -1923943470 + (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
      val shift = (ImageFormat.getBitsPerPixel(0) - 82).toShort()
      val prefix = arrayOfNulls<Any>(1)
      decodeString(mask, lengthSeed, appendSeed, indexSeed, shift, prefix)
      // The text is the decoded prefix, then the sink's own string form, then ')'.
      val text = builder.append((prefix[0] as String).intern()).append(writer.sink).append(')').toString()
      // The parity check runs after the text is built, and an even step throws instead of
      // returning it.
      val step = stateA + 33
      stateB = step % 128
      if (step % 2 == 0) {
        throw ArithmeticException("/ by zero")
      }
      return text
    }

    // Rebuilds an obfuscated string from the tables above and stores it in out[0].
    private fun decodeString(
      mask: Byte,
      lengthSeed: Int,
      appendSeed: Int,
      indexSeed: Int,
      shift: Short,
      out: Array<Any?>
    ) {
      val state = DecodeState()
      val builder = StringBuilder()
      val key = lengthKey
      // The length comes from a two-int method looked up through ReflectionCache, cached under its
      // key, and invoked with lengthSeed and lengthKey.
      var length = try {
        var method = ReflectionCache.methods[1450409688]
        if (method == null) {
          val type = ReflectionCache.loadClass(
            67 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            (38944 - KeyEvent.normalizeMetaState(0)).toChar(),
            Color.red(0) + 829
          ) as Class<*>
          val first: Byte = -1
          val second = (first + 1).toByte()
          val name = arrayOfNulls<Any>(1)
          buildName(first.toShort(), second.toInt(), second, name)
          method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
          ReflectionCache.methods[1450409688] = method
        }
        (method as Method).invoke(null, lengthSeed, key) as Int
      } catch (e: Throwable) {
        // Rethrowing the cause surfaces the exception raised inside the reflected method rather
        // than its reflective wrapper.
        throw e.cause ?: e
      }
      // A length of -1 selects the table path, which recomputes the length from byteTable or
      // shortTable.
      val useTable = length == -1
      if (useTable) {
        stateCounterA = (stateCounterB + 45) % 128
        var table = byteTable
        if (table != null) {
          val decoded = ByteArray(table.size)
          for (index in 0 until table.size) {
            val value = try {
              var method = ReflectionCache.methods[41066018]
              if (method == null) {
                val pointLength = PointF.length(0.0f, 0.0f)
                val type = ReflectionCache.loadClass(
                  ExpandableListView.getPackedPositionGroup(0L) + 27,
                  (52538 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                  2164 - TextUtils.lastIndexOf("", '0', 0)
                ) as Class<*>
                val first: Byte = -1
                val second = (first + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                buildName(first.toShort(), second.toInt(), (second + 1).toByte(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[41066018] = method
              }
              (method as Method).invoke(null, table[index].toInt()) as Byte
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            decoded[index] = value
          }
          table = decoded
        }
        length = if (table != null) {
          val source = byteTable
          val position = try {
            var method = ReflectionCache.methods[1450409688]
            if (method == null) {
              val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
              val uptime = SystemClock.uptimeMillis()
              val type = ReflectionCache.loadClass(
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 67,
                (38944 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 828
              ) as Class<*>
              val first: Byte = -1
              val second = (first + 1).toByte()
              val name = arrayOfNulls<Any>(1)
              buildName(first.toShort(), second.toInt(), second, name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
              ReflectionCache.methods[1450409688] = method
            }
            (method as Method).invoke(null, indexSeed, indexKey) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          ((source!![position].toLong() xor XOR_KEY).toInt().toByte() +
            (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
        } else {
          ((shortTable!![indexSeed + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort() +
            (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
        }
      }
      if (length > 0) {
        // The start index for the backward walk through the table, shifted by one more on the
        // table path.
        val start = indexSeed + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt()
        val extra = if (useTable) {
          stateCounterB = (stateCounterA + 91) % 128
          1
        } else {
          0
        }
        state.index = start + extra
        // The first character comes from a four-argument reflected method that receives state and
        // builder. Its result is cast to StringBuilder and gets state.outChar appended.
        val result = try {
          var method = ReflectionCache.methods[1865008631]
          if (method == null) {
            val packed = ExpandableListView.getPackedPositionForGroup(0)
            val type = ReflectionCache.loadClass(
              41 - KeyEvent.normalizeMetaState(0),
              Color.argb(0, 0, 0, 0).toChar(),
              182 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
            ) as Class<*>
            method = type.getMethod(
              "",
              Any::class.java,
              Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType,
              Any::class.java
            )
            ReflectionCache.methods[1865008631] = method
          }
          (method as Method).invoke(null, state, appendSeed, appendKey, builder)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        (result as StringBuilder).append(state.outChar)
        // Each later character is a delta from the previous one, so lastChar must hold the
        // character just appended.
        state.lastChar = state.outChar
        var table = byteTable
        if (table != null) {
          val decoded = ByteArray(table.size)
          for (index in 0 until table.size) {
            decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
          }
          table = decoded
        }
        val useBytes = table != null
        var next = 1
        // Produces characters 1 through length minus 1, so the output has length characters
        // including the first. Each one is lastChar plus ((entry + shift) truncated, XOR mask);
        // with lastChar 65, a truncated sum of 3 and mask 0, the next code is 68.
        while (true) {
          state.loopIndex = next
          if (state.loopIndex >= length) {
            break
          }
          val counter = stateCounterB
          stateCounterA = (counter + 107) % 128
          // Uses byteTable entries when byteTable is non-null, otherwise shortTable entries.
          // state.index moves down by one per character.
          if (useBytes) {
            stateCounterA = (counter + 27) % 128
            val value = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
            state.outChar = (state.lastChar.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
          } else {
            val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
            state.outChar = (state.lastChar.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
          }
          builder.append(state.outChar)
          state.lastChar = state.outChar
          next = state.loopIndex + 1
        }
      }
      out[0] = builder.toString()
    }

    // Builds a reflective member name from the encoded table and stores it in out[0].
    private fun buildName(start: Short, half: Int, seed: Byte, out: Array<Any?>) {
      // Produces size = half * 2 + 1 bytes. Each byte after the first is the previous value minus
      // encodedTable[position]. With half 0, size is 1, so one byte is stored and the method
      // returns before reading the table.
      var position = start + 4
      var value = seed * 3 + 102
      val table = encodedTable
      val size = half * 2 + 1
      val bytes = ByteArray(size)
      var count = 0
      if (table == null) {
        value = position - size
      }
      while (true) {
        position++
        val next = count + 1
        bytes[count] = value.toByte()
        if (next == size) {
          // ISO_8859_1 maps each byte to the char with the same code in 0..255, so no byte is lost
          // or merged.
          out[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        val step = table!![position]
        count = next
        value -= step
      }
    }
  }
}
