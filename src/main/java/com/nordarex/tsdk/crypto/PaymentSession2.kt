/*
 * Manages one payment session handler at a time. `open` builds a `RequestBuilder` and a
 * `SessionHandler2` for a merchant and terminal, after discarding any leftover handler that is
 * already closed. `close` drops the current handler, and `reset` shuts the object down for good.
 * All three lock on `started`, which also works as a one-way shutdown flag: once `reset` sets it,
 * `open` throws and `close` does nothing. Log and event text comes from the companion's decode
 * helpers, which fill one-element arrays using methods looked up by reflection and cached in
 * `ReflectionCache`.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Pair
import kotlin.Unit

/**
 * Holds at most one [SessionHandler2] at a time. All changes to it are made
 * while holding the lock on [started].
 */
class PaymentSession2(
  private val id: String,
  private val state: SessionState,
  config: SessionConfig,
  writer: ByteWriter2,
  flags: Flagged
) {
  private val config = config
  private val writer = writer
  /**
   * Null until the first `open`. It is replaced in `open`, cleared by `close` and `reset`, and
   * read or written only while holding the `started` lock.
   */
  private var session: SessionHandler2? = null
  /**
   * Set only by `setTitle` during `open`, so reading it before the first `open` throws
   * `UninitializedPropertyAccessException`.
   */
  private lateinit var title: String
  private val flags = flags
  /**
   * False until `reset` runs. It is the monitor for every change to `session`, and once true it is
   * never set back to false here.
   */
  private val started = AtomicBoolean(false)

  init {
    // Runs once per instance, with an empty argument array and the current time truncated to
    // `Int`.
    TransactionSession.dispatch(arrayOf<Any?>(), 1596486782, -1596486780, System.currentTimeMillis().toInt())
  }

  /** Opens a new session handler, closing the previous one if it is still around. */
  fun open(
    service: KeyHolder,
    merchantId: String,
    terminalId: String,
    timeoutTable: IntTriple3,
    display: Transformer2,
    dukptService: () -> Unit,
    fallbackHandler: TimeoutPolicy
  ): Pair<TerminalSession2?, SessionSource> = synchronized(started) {
    // A `reset` instance cannot be reopened, and because this check runs under the lock, it cannot
    // interleave with a concurrent `reset`.
    if (started.get()) {
      val error = TerminalException(19, null, null)
      ErrorReporter.report(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
      throw error
    }

    // The decode helpers write their result into slot 0 of a one-element array. The caller casts
    // that slot to `String` and interns it before use, as is done here before `merchantId` is
    // appended.
    val prefix = arrayOfNulls<Any>(1)
    decodeChars("", 1 - (ViewConfiguration.getFadingEdgeLength() shr 16), prefix)
    ErrorReporter.report(
      arrayOf<Any?>(LogTag, (prefix[0] as String).intern() + merchantId),
      1728359828, -1728359826, System.currentTimeMillis().toInt()
    )

    // The value of the `try` becomes the return value: the pair produced by `handler.open` on
    // success, or a null session with a `FailedResult` when an exception is caught.
    return@synchronized try {
      session?.let {
        // A previous handler that is still open blocks the new one, while a closed leftover is
        // closed again, cleared and replaced.
        if (it.isOpen) {
          ErrorLog.log(arrayOf<Any?>(120008, null, null, 6), 11396988, -11396987, 120008)
          val error = TerminalException(21, null, null)
          ErrorReporter.report(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
          throw error
        }

        ErrorLog.log(arrayOf<Any?>(120009, null, null, 6), 11396988, -11396987, 120009)
        val notice = arrayOfNulls<Any>(1)
        decodeChars("", 1 - Color.green(0), notice)
        EventBus.post(EncodedText3((notice[0] as String).intern()))
        it.close()
        // Cleared before anything new is built, so if a later step throws, `session` does not
        // still point at the discarded handler.
        session = null
      }

      // Runs before any handler exists, so a failure in `state.update` ends the `open` with
      // `session` still null.
      setTitle(terminalId)

      val uuid = UuidGenerator.next(
        arrayOf<Any?>(writer), -1300577396, 1300577396, System.currentTimeMillis().toInt()
      ) as UUID
      val requestBuilder = RequestBuilder(
        service, merchantId, id,
      )
      val handler = SessionHandler2(
        this,
        display,
        requestBuilder,
        service,
        merchantId,
        uuid, timeoutTable
      )
      // Assigned before `handler.open` runs, so if that call throws, this handler stays in
      // `session` and the next `open` checks its `isOpen`.
      session = handler

      handler.open(dukptService, fallbackHandler)
    } catch (e: Exception) {
      val message = arrayOfNulls<Any>(1)
      decodeRotated(
        Color.alpha(0) + 18,
        TextUtils.getOffsetAfter("", 0) + 157,
        true,
        "",
        TextUtils.indexOf("", "", 0, 0) + 22,
        message
      )
      ErrorReporter.report(
        arrayOf<Any?>((message[0] as String).intern()),
        -1658236709, 1658236710, System.currentTimeMillis().toInt()
      )

      // The caller gets no exception from here: the mapped error is returned inside a
      // `FailedResult` built with `Health`.
      val error = ResultMapper.map(e)
      Pair(null, FailedResult(Health, error))
    }
  }

  /** Closes the active session handler, if there is one. */
  fun close() {
    synchronized(started) {
      // After `reset`, this call does nothing, since `reset` has already closed the handler and
      // set `started`.
      if (!started.get()) {
        session?.let {
          val message = arrayOfNulls<Any>(1)
          decodeRotated(
            View.MeasureSpec.getMode(0) + 5,
            Gravity.getAbsoluteGravity(0, 0) + 163,
            true,
            "",
            View.MeasureSpec.getMode(0) + 10,
            message
          )
          ErrorReporter.report(
            arrayOf<Any?>(LogTag, (message[0] as String).intern()),
            1728359828, -1728359826, System.currentTimeMillis().toInt()
          )
          ErrorLog.log(arrayOf<Any?>(140001, null, null, 6), 11396988, -11396987, 140001)

          val notice = arrayOfNulls<Any>(1)
          decodeChars("", KeyEvent.normalizeMetaState(0) + 1, notice)
          EventBus.post(EncodedText3((notice[0] as String).intern()))
          it.close()
          session = null
        }
      }
    }
  }

  /** Shuts this object down for good; later calls to [open] fail. */
  fun reset() = synchronized(started) {
    // `getAndSet` makes the cleanup run at most once: a second `reset` reads `true` and skips the
    // block. `TransactionSession.close` is always called before the handler is closed.
    if (!started.getAndSet(true)) {
      TransactionSession.close()
      session?.close()
      session = null
    }
  }

  /** Stores the title and hands it to [state]. */
  private fun setTitle(title: String) {
    // Stored before the update, so `title` keeps the new value even if `state.update` throws.
    this.title = title

    try {
      state.update(this.title)
    } catch (thr: Exception) {
      // Any `Exception` from `update` is rethrown as a `TerminalException` with code 2 and the
      // original message.
      val error = TerminalException(2, thr.message, null)
      ErrorReporter.report(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
      throw error
    }
  }

  fun state() : SessionState{
    // Routes through the companion's `dispatch`, which casts slot 0 back to `PaymentSession2` and
    // returns its `state`. The three `Int` arguments are not read there.
    return dispatch(arrayOf<Any?>(this), -981966541, 981966541, System.identityHashCode(this)) as SessionState
  }

  fun config() : SessionConfig {
    return config
  }

  fun flagged() : Flagged {
    return flags
  }

  companion object {
    /**
     * Ignores `i`, `i1` and `i2`. `os` needs a `PaymentSession2` at index 0, or the index or the
     * cast throws.
     */
    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any = (os[0] as PaymentSession2).state

    /**
     * Null until `initTables` runs from the companion `init`. `decodeBytes` reads its entries when
     * building method names.
     */
    private var decodeTable: ByteArray? = null
    /**
     * Its low bits (`seed and 7`, `seed and 3`) set the `start` and `count` arguments of
     * `decodeBytes` in the decode helpers.
     */
    private var seed = 0
    /**
     * XORed with a constant to seed `CharCursor.prepare`, and also passed unchanged to the
     * per-character method.
     */
    private var seedLong = 3828842589117131716L
    private var keyInt = -952213008

    init {
      initTables()
    }

    /** Decodes an obfuscated string literal into out[0]. */
    private fun decodeChars(text: String?, offset: Int, out: Array<Any?>) {
      // `CharCursor.prepare` returns an array whose first four chars act as a key. Every char from
      // index 4 onward is rewritten in place.
      val chars = text?.toCharArray()
      val cursor = CharCursor()
      val decoded = CharCursor.prepare(seedLong xor 0x25344a1df206043bL, chars, offset)
      cursor.index = 4
      while (true) {
        val index = cursor.index
        if (index >= decoded.size) {
          // Drops the four key chars, so a prepared array of size 9 yields a 5-char string.
          out[0] = String(decoded, 4, decoded.size - 4)
          return
        }
        cursor.offset = index - 4
        // The key cycles with the index: index 4 uses slot 0, index 5 uses slot 1, and index 8
        // uses slot 0 again. The position passed along counts from 0 at index 4.
        val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
        val position = (index - 4).toLong()
        val methods = ReflectionCache.methods
        val ch = try {
          val args = arrayOf<Any?>(mixed, position, seedLong)
          // Looked up once and stored in `ReflectionCache.methods` under a fixed key, so later
          // chars and later calls skip the class and name lookup.
          var method = methods[-45983516]
          if (method == null) {
            val type = ReflectionCache.loadClass(
              35 - (ViewConfiguration.getFadingEdgeLength() shr 16),
              (ExpandableListView.getPackedPositionGroup(0L) + 54922).toChar(),
              View.combineMeasuredStates(0, 0) + 2693
            ) as Class<*>
            val first = (seed and 7).toByte()
            val second = (first - 5).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeBytes(first.toInt(), second.toInt(), second, name)
            method = type.getMethod(
              name[0] as String,
              Long::class.javaPrimitiveType,
              Long::class.javaPrimitiveType,
              Long::class.javaPrimitiveType
            )
            methods[-45983516] = method
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          // Rethrows the cause of the reflective failure when there is one, so callers see the
          // invoked method's own exception rather than the reflection wrapper.
          throw e.cause ?: e
        }
        decoded[index] = ch
        // Nothing in this loop increments `cursor.index`, so moving to the next char depends on
        // this call, which receives the cursor.
        try {
          val args = arrayOf<Any?>(cursor, cursor)
          var method = methods[2129558084]
          if (method == null) {
            val classIndex = (ViewConfiguration.getLongPressTimeout() shr 16) + 51
            val friction = ViewConfiguration.getScrollFriction()
            method = (ReflectionCache.loadClass(
              classIndex,
              (1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(),
              92 - TextUtils.indexOf("", "")
            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            methods[2129558084] = method
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }

    /** Decodes an obfuscated string literal into out[0], rotating and optionally reversing it. */
    private fun decodeRotated(shift: Int, base: Int, reverse: Boolean, text: String?, length: Int, out: Array<Any?>) {
      val chars = text?.toCharArray()
      val cursor = RotationCursor()
      // Each position first gets `base` plus the matching input char (base 100 and code 5 give
      // 105). The reflective result then overwrites it.
      var decoded = CharArray(length)
      cursor.index = 0
      while (true) {
        val index = cursor.index
        if (index >= length) {
          if (shift > 0) {
            cursor.shift = shift
            val copy = CharArray(length)
            System.arraycopy(decoded, 0, copy, 0, length)
            // Rotates left by `shift`: with length 5 and shift 2, the first two chars move to the
            // end, so `abcde` becomes `cdeab`.
            System.arraycopy(copy, 0, decoded, length - cursor.shift, cursor.shift)
            System.arraycopy(copy, cursor.shift, decoded, 0, length - cursor.shift)
          }
          if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            while (true) {
              val position = cursor.index
              if (position >= length) {
                decoded = reversed
                break
              }
              // Mirrors the array: with length 4, `reversed[0]` takes `decoded[3]` and
              // `reversed[3]` takes `decoded[0]`.
              reversed[position] = decoded[length - position - 1]
              try {
                val args = arrayOf<Any?>(cursor, cursor)
                val methods = ReflectionCache.methods
                var method = methods[1146700402]
                if (method == null) {
                  val classIndex = Color.argb(0, 0, 0, 0) + 40
                  val friction = ViewConfiguration.getScrollFriction()
                  val type = ReflectionCache.loadClass(
                    classIndex,
                    ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) - 1).toChar(),
                    475 - View.combineMeasuredStates(0, 0)
                  ) as Class<*>
                  val first = (seed and 3).toByte()
                  val second = (first - 1).toByte()
                  val name = arrayOfNulls<Any>(1)
                  decodeBytes(first.toInt(), second.toInt(), second, name)
                  method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                  methods[1146700402] = method
                }
                (method as Method).invoke(null, *args)
              } catch (e: Throwable) {
                throw e.cause ?: e
              }
            }
          }
          out[0] = String(decoded)
          return
        }
        // `text` is read only while `index` is below `length`, so a null `text` is touched only
        // when `length` is positive.
        cursor.current = chars!![index]
        val raw = (base + cursor.current.code).toChar()
        decoded[index] = raw
        val methods = ReflectionCache.methods
        val ch = try {
          // `keyInt` is passed with every char, and the returned `Char` replaces the raw value
          // stored just before.
          val args = arrayOf<Any?>(raw.code, keyInt)
          var method = methods[-1852852329]
          if (method == null) {
            val type = ReflectionCache.loadClass(
              TextUtils.lastIndexOf("", '0', 0, 0) + 45,
              (TextUtils.lastIndexOf("", '0') + 46747).toChar(),
              (Process.myTid() shr 22) + 725
            ) as Class<*>
            val first = 0.toByte()
            val second = first
            val name = arrayOfNulls<Any>(1)
            decodeBytes(first.toInt(), second.toInt(), second, name)
            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            methods[-1852852329] = method
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        decoded[index] = ch
        // As in `decodeChars`, the index moves forward only through this call on the cursor, and
        // this method is shared with the reverse loop through the same cache key.
        try {
          val args = arrayOf<Any?>(cursor, cursor)
          var method = methods[1146700402]
          if (method == null) {
            val classIndex = 40 - (ViewConfiguration.getTapTimeout() shr 16)
            val kind = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
            val nanos = SystemClock.elapsedRealtimeNanos()
            val type = ReflectionCache.loadClass(
              classIndex,
              kind,
              (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 474
            ) as Class<*>
            val first = (seed and 3).toByte()
            val second = (first - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeBytes(first.toInt(), second.toInt(), second, name)
            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            methods[1146700402] = method
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }

    /** Builds a short name from [decodeTable] into out[0]. */
    private fun decodeBytes(start: Int, offset: Int, count: Byte, out: Array<Any?>) {
      val table = decodeTable
      // Starts at `3 - 3 * offset` and rises by one per byte written, so the bytes use consecutive
      // table entries.
      var tableIndex = 3 - offset * 3
      var value = start + 108
      // `count` 0 gives length 1, so one byte is written and the method returns without reading
      // the table; `count` -1 gives length 3.
      val length = 1 - count * 2
      val bytes = ByteArray(length)
      var position = -1
      val last = length - 1
      if (table == null) {
        value += -tableIndex
        position = -1
      }
      while (true) {
        position++
        bytes[position] = value.toByte()
        tableIndex++
        if (position == last) {
          // Each byte becomes one char with a zero high byte.
          out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
          return
        }
        // Each later byte is the previous value minus the next table entry, so a value of 110 and
        // an entry of 4 give 106.
        value += -table!![tableIndex]
      }
    }

    /**
     * Called from the companion `init`, which runs after the field initializers. That order means
     * these assignments replace the initial null and 0 before any decode helper reads them.
     */
    private fun initTables() {
      decodeTable = byteArrayOf()
      seed = 157
    }
  }
}
