/*
 * Runs an environment check that looks for decoded marker substrings in four injected sources and
 * returns one of two results built by CheckResults.dispatch. evaluate tries the selected strings,
 * then the message strings, then the message-id strings, then the callback entries, and stops at
 * the first source with a match. The marker text is built at run time by two companion decoders,
 * which call helper methods loaded through reflection and cached in RuntimeClasses.methodCache;
 * methodName builds the names of those helpers. The companion counters stateIndex/stateIndexB and
 * decodeIndex/decodeIndexB are shared across calls, and their parity picks branches, so the path a
 * call takes depends on the calls made before it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The four constructor sources are only read, through getStrings or getEntries, during evaluate.
 */
class TransactionNotAuthorised(
  private val message: UiMessage,
  private val selected: StringSource,
  private val messageId: UiMessageId,
  private val callbacks: EntrySource
) : Check {
  /**
   * Fixed at ENVIRONMENT, so checkType always returns the same category.
   */
  private val type: CheckType = CheckType.ENVIRONMENT

  /**
   * Both writes use the same snapshot of stateIndex, so only the second one lasts: stateIndex 100
   * leaves stateIndexB at (100 + 45) % 128 = 17.
   */
  override fun checkType(): CheckType {
    val current = stateIndex
    stateIndexB = (current + 77) % 128
    val result = type
    stateIndexB = (current + 45) % 128
    return result
  }

  override fun evaluate(): CheckResult {
    // The parity of step gates the whole scan: stateIndex 0 gives step 1 and the scan runs, while
    // stateIndex 1 gives step 2 and control falls through to the throw at the end.
    val step = stateIndex + 1
    stateIndexB = step % 128
    if (step % 2 != 0) {
      val selectedLines = selected.getStrings()
      // An empty list skips the markers entirely, and any() stops at the first line containing
      // either marker; the marker list is rebuilt for each line, so both decoders run once per
      // line.
      val matchesSelected = !selectedLines.isEmpty() && selectedLines.any { line ->
        stateIndex = (stateIndexB + 113) % 128
        listOf(
          decodeKeyed("", 8521 - ExpandableListView.getPackedPositionGroup(0L)).intern(),
          decodeIndexed(null, "", null, 127 - Color.argb(0, 0, 0, 0)).intern()
        ).any { marker -> line.contains(marker) }
      }
      // A match in the selected strings skips the other three sources and goes straight to the
      // result returned after the scan.
      if (matchesSelected) {
        stateIndex = (stateIndexB + 71) % 128
      } else {
        // A second parity gate: an odd messageStep reads the message strings and then throws
        // instead of scanning them.
        val messageStep = stateIndexB + 5
        stateIndex = messageStep % 128
        if (messageStep % 2 != 0) {
          message.getStrings()
          throw NullPointerException()
        }
        val matchesMessage = message.getStrings().any { line ->
          val next = stateIndex + 59
          stateIndexB = next % 128
          // MeasureSpec.getMode(0) is 0, so the key is 0 when next is even and 53731 when it is
          // odd; the marker therefore changes with the counter's parity.
          val key = if (next % 2 == 0) {
            View.MeasureSpec.getMode(0) * 53731
          } else {
            View.MeasureSpec.getMode(0) + 53731
          }
          line.contains(decodeKeyed("", key).intern())
        }
        if (!matchesMessage) {
          val idStep = stateIndex + 81
          stateIndexB = idStep % 128
          if (idStep % 2 == 0) {
            messageId.getStrings()
            throw NullPointerException()
          }
          // This source is reached only when neither of the earlier sources matched, and only when
          // idStep is odd.
          val matchesId = messageId.getStrings().any { line ->
            stateIndexB = (stateIndex + 19) % 128
            // While the ViewConfiguration values stay below 65536, the 16-bit shifts give 0, so
            // the arguments are 127 and 3877.
            val markers = listOf(
              decodeIndexed(null, "", null, 127 - (ViewConfiguration.getLongPressTimeout() shr 16)).intern(),
              decodeKeyed("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 3877).intern()
            )
            stateIndex = (stateIndexB + 15) % 128
            markers.any { marker -> line.contains(marker) }
          }
          if (!matchesId) {
            stateIndex = (stateIndexB + 91) % 128
            // Each entry is turned into bytes by EntrySource.Entry.dispatch and read as UTF-8
            // before it is searched for the marker.
            val matchesEntry = callbacks.getEntries().any { entry ->
              val text = String(
                EntrySource.Entry.dispatch(
                  arrayOf<Any?>(entry),
                  247020620,
                  -247020618,
                  System.identityHashCode(entry)
                ) as ByteArray,
                Charsets.UTF_8
              )
              val uptime = SystemClock.uptimeMillis()
              // The sign of uptimeMillis is added to 6246; for any positive uptime the key is
              // 6247.
              val key = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 6246
              text.contains(decodeKeyed("", key).intern())
            }
            // Only when no source matched does the check return the result from the 1434510462 /
            // -1434510462 dispatch pair.
            if (!matchesEntry) {
              return CheckResults.dispatch(
                arrayOf<Any?>(this),
                1434510462,
                -1434510462,
                System.currentTimeMillis().toInt()
              ) as CheckResult
            }
          }
        }
      }
      // Any match in any source leads to the result from the -1504399827 / 1504399829 dispatch
      // pair.
      return CheckResults.dispatch(
        arrayOf<Any?>(this),
        -1504399827,
        1504399829,
        System.currentTimeMillis().toInt()
      ) as CheckResult
    }
    // An even step reads the selected strings and then ends the call with a NullPointerException.
    selected.getStrings().isEmpty()
    throw NullPointerException()
  }

  private companion object {
    /**
     * Filled by initTables; methodName reads it as the byte table behind the helper method names.
     */
    private var cipherBytes: ByteArray? = null
    private var cipherKeyLength = 0

    /**
     * Companion initializers run in the order they appear, so this block runs after the
     * declarations above it; if it were moved above them, their null and 0 initializers would
     * overwrite what initTables sets.
     */
    init {
      initTables()
    }

    private var decodeIndex = 0
    private var decodeIndexB = 1
    var stateIndex = 0
    var stateIndexB = 1
    /**
     * Combined by XOR with a fixed constant to unmask each value that decodeKeyed produces.
     */
    var seedValue = 8776164869327061082L
    /**
     * decodeIndexed tries its byte source first, then its char source, then its int codes; these
     * two flags pick which source it uses.
     */
    private var decodeFromChars = true
    private var decodeFromBytes = true
    /**
     * Passed through a reflected helper to get the amount decodeIndexed subtracts from every table
     * character.
     */
    private var tableShift = 1517327146
    /**
     * Each character of this table is transformed by a reflected helper before decodeIndexed
     * indexes into the result.
     */
    val charTable = charArrayOf()

    private fun initTables() {
      cipherBytes = byteArrayOf()
      cipherKeyLength = 231
    }

    // Decodes each character through reflectively resolved transforms, driven by the given key.
    private fun decodeKeyed(encoded: String?, key: Int): String {
      // With decodeIndexB 1, next is 80 (even) and the decoding goes on; after the step of 31
      // below, step is 32 (even), which also passes.
      var step = decodeIndexB
      val next = step + 79
      decodeIndex = next % 128
      if (next % 2 != 0) {
        throw NullPointerException()
      }
      val chars: CharArray?
      if (encoded != null) {
        step += 31
        decodeIndex = step % 128
        if (step % 2 != 0) {
          encoded.toCharArray()
          throw NullPointerException()
        }
        chars = encoded.toCharArray()
      } else {
        chars = null
      }
      // DecodeState carries the key and index that are passed to the reflected helpers; the loops
      // below never increment the index themselves, so they end only when the second helper
      // advances it.
      val state = DecodeState()
      state.key = key
      val length = chars!!.size
      val values = LongArray(length)
      state.index = 0
      while (state.index < chars.size) {
        val position = state.index
        val c = chars[position]
        val mixed: Long
        try {
          val args = arrayOf<Any?>(c.code, state, state)
          // The Method is looked up once under a fixed cache id, using a loaded class and a name
          // from methodName, and is reused on every later call.
          var method = RuntimeClasses.methodCache[-948056705]
          if (method == null) {
            val owner = RuntimeClasses.loadClass(
              View.MeasureSpec.makeMeasureSpec(0, 0) + 69,
              (Gravity.getAbsoluteGravity(0, 0) + 32226).toChar(),
              (ViewConfiguration.getScrollBarSize() shr 8) + 934
            ) as Class<*>
            method = owner.getMethod(
              methodName(0, 0, 0),
              Int::class.javaPrimitiveType,
              Any::class.java,
              Any::class.java
            )
            RuntimeClasses.methodCache[-948056705] = method
          }
          mixed = (method as Method).invoke(null, *args) as Long
        } catch (e: Throwable) {
          // Rethrows the helper's own exception rather than the reflection wrapper around it.
          throw e.cause ?: e
        }
        // Each mixed value is unmasked and stored until the second pass converts it.
        values[position] = mixed xor (seedValue xor 0x34278295192ff578L)
        try {
          val args = arrayOf<Any?>(state, state)
          var method = RuntimeClasses.methodCache[-1317872680]
          if (method == null) {
            val owner = RuntimeClasses.loadClass(
              (ViewConfiguration.getScrollBarSize() shr 8) + 46,
              (43184 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
              1106 - Color.red(0)
            ) as Class<*>
            method = owner.getMethod(methodName(0, 0, 1), Any::class.java, Any::class.java)
            RuntimeClasses.methodCache[-1317872680] = method
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        val bump = decodeIndexB + 91
        decodeIndex = bump % 128
      }
      // Converting to Int and then to Char keeps the low 16 bits: 0x10041 becomes 'A'.
      val result = CharArray(length)
      // The index is reset because the first pass left it at the end of the input.
      state.index = 0
      while (state.index < chars.size) {
        val position = state.index
        result[position] = values[position].toInt().toChar()
        try {
          val args = arrayOf<Any?>(state, state)
          var method = RuntimeClasses.methodCache[-1317872680]
          if (method == null) {
            val owner = RuntimeClasses.loadClass(
              Color.blue(0) + 46,
              (android.os.Process.getGidForName("") + 43185).toChar(),
              Drawable.resolveOpacity(0, 0) + 1106
            ) as Class<*>
            method = owner.getMethod(methodName(0, 0, 1), Any::class.java, Any::class.java)
            RuntimeClasses.methodCache[-1317872680] = method
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      val text = String(result)
      // Whether the decoded text is returned or a NullPointerException is thrown depends on the
      // parity of bump.
      val bump = decodeIndex + 95
      decodeIndexB = bump % 128
      if (bump % 2 != 0) {
        return text
      }
      throw NullPointerException()
    }

    // Decodes by indexing into the transformed character table, read back to front.
    private fun decodeIndexed(encoded: String?, encodedBytes: String?, codes: IntArray?, offset: Int): String {
      val bytes: ByteArray? = if (encodedBytes != null) {
        (encodedBytes as java.lang.String).getBytes("")
      } else {
        null
      }
      val chars: CharArray?
      if (encoded == null) {
        chars = null
      } else {
        val next = decodeIndex + 7
        decodeIndexB = next % 128
        if (next % 2 == 0) {
          encoded.toCharArray()
          throw ArithmeticException("/ by zero")
        }
        chars = encoded.toCharArray()
      }
      val state = CursorState()
      var table = charTable
      val tableLength = table.size
      // The transformed table replaces charTable for this call only; the companion field is never
      // changed.
      val decodedTable = CharArray(tableLength)
      for (index in 0 until tableLength) {
        val bump = decodeIndexB + 117
        decodeIndex = bump % 128
        val c = table[index]
        val value: Char
        try {
          val args = arrayOf<Any?>(c.code)
          var method = RuntimeClasses.methodCache[437526885]
          if (method == null) {
            val first = 51 - KeyEvent.getDeadChar(0, 0)
            val second = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 15254).toChar()
            val threadTime = SystemClock.currentThreadTimeMillis()
            val owner = RuntimeClasses.loadClass(
              first,
              second,
              (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 423
            ) as Class<*>
            method = owner.getMethod(methodName(0, 0, 6), Int::class.javaPrimitiveType)
            RuntimeClasses.methodCache[437526885] = method
          }
          value = (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        decodedTable[index] = value
      }
      table = decodedTable
      // The result of the reflected helper is subtracted from every character this method outputs.
      val shift: Int
      try {
        val args = arrayOf<Any?>(tableShift)
        var method = RuntimeClasses.methodCache[-1505531103]
        if (method == null) {
          val owner = RuntimeClasses.loadClass(
            42 - View.resolveSizeAndState(0, 0, 0),
            Color.green(0).toChar(),
            TextUtils.getTrimmedLength("") + 1152
          ) as Class<*>
          method = owner.getMethod(methodName(0, 0, 9), Int::class.javaPrimitiveType)
          RuntimeClasses.methodCache[-1505531103] = method
        }
        shift = (method as Method).invoke(null, *args) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      // Output is written in reverse: with length 3, position 0 reads bytes[2]. An even bump
      // starts at position 1, which leaves output[0] as the zero character.
      if (decodeFromBytes) {
        val bump = decodeIndex + 93
        decodeIndexB = bump % 128
        state.length = bytes!!.size
        val output = CharArray(state.length)
        state.position = if (bump % 2 == 0) 1 else 0
        while (true) {
          val position = state.position
          var remaining = state.length
          if (position >= remaining) {
            return String(output)
          }
          remaining--
          output[position] = (table[bytes[remaining - position] + offset].code - shift).toChar()
          try {
            val args = arrayOf<Any?>(state, state)
            var method = RuntimeClasses.methodCache[1644889849]
            if (method == null) {
              val owner = RuntimeClasses.loadClass(
                33 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 60900).toChar(),
                TextUtils.getOffsetAfter("", 0) + 1228
              ) as Class<*>
              method = owner.getMethod(methodName(0, 0, 7), Any::class.java, Any::class.java)
              RuntimeClasses.methodCache[1644889849] = method
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
      // The char source subtracts offset instead of adding it, and always starts at position 0.
      if (decodeFromChars) {
        state.length = chars!!.size
        val output = CharArray(state.length)
        state.position = 0
        while (true) {
          val position = state.position
          var remaining = state.length
          if (position >= remaining) {
            return String(output)
          }
          remaining--
          output[position] = (table[chars[remaining - position].code - offset].code - shift).toChar()
          try {
            val args = arrayOf<Any?>(state, state)
            var method = RuntimeClasses.methodCache[1644889849]
            if (method == null) {
              val owner = RuntimeClasses.loadClass(
                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 33,
                (TextUtils.getCapsMode("", 0, 0) + 60900).toChar(),
                1228 - View.resolveSizeAndState(0, 0, 0)
              ) as Class<*>
              method = owner.getMethod(methodName(0, 0, 7), Any::class.java, Any::class.java)
              RuntimeClasses.methodCache[1644889849] = method
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
      // The int-code path advances its own position, so it does not depend on the helper.
      var position = 0
      state.length = codes!!.size
      val output = CharArray(state.length)
      while (true) {
        state.position = position
        position = state.position
        var remaining = state.length
        if (position >= remaining) {
          break
        }
        remaining--
        output[position] = (table[codes[remaining - position] - offset].code - shift).toChar()
        position++
      }
      return String(output)
    }

    // Builds the name of a reflectively resolved method from the byte table.
    private fun methodName(first: Short, second: Short, offset: Int): String {
      // When both shorts are 0, size is 1 and last is 0, so the loop returns after its first write
      // with the single character offset + 97 (offset 1 gives "b"), without reading the table.
      var position = 4 - first * 4
      var value = offset + 97
      val size = 1 - second * 2
      val table = cipherBytes
      val out = ByteArray(size)
      val last = size - 1
      var index: Int
      if (table == null) {
        position++
        index = 0
        value = -last + value
      } else {
        index = 0
      }
      while (true) {
        out[index] = value.toByte()
        if (index == last) {
          // Each byte is read as unsigned, so byte values 128 to 255 become chars 128 to 255
          // rather than negative numbers.
          return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
        }
        index++
        val b = table!![position]
        position++
        value = -b + value
      }
    }
  }
}
