/*
 * Wraps a Source so that each read and close runs inside an AsyncTimeout. asyncTimeout.enter() is
 * called before delegating, and exitTimeout reports afterwards whether the deadline passed; if it
 * did, the result or IOException is replaced by the timeout's exception. The companion's dispatch
 * hands the wrapped AsyncTimeout back to timeout() and owner(). decryptStrings produces the text
 * that toString places before the delegate: it derives round keys from intKeys through reflective
 * calls cached in Lookup.methodCache, then runs each pair of key ints through sixteen rounds to
 * get four chars.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.IOException
import java.lang.reflect.Method
import okio.Buffer
import okio.Source
import okio.Timeout

/**
 * [Source] that forwards to [delegate] while [asyncTimeout] watches each read and close.
 */
class TimeoutSource internal constructor(
  private val asyncTimeout: AsyncTimeout,
  private val delegate: Source
) : Source {

  companion object {

    /**
     * Byte table read by decodeString; every reflective method name here is built from
     * encodedBytes[2] + 1, and transformKey also uses the table size.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()

    private var encodedOffset = 0x4a

    private var sequenceA = 0
    private var sequenceB = 1

    private var stateA = 0
    private var stateB = 1

    /**
     * Source of the round keys; each element passes through transformKey before decryptStrings
     * copies it into roundKeys.
     */
    private var intKeys: IntArray? = intArrayOf()

    @JvmStatic
    private fun unwrapAsync(args: Array<Any?>): Any? {
      val wrapper = args[0] as TimeoutSource
      val step = stateB + 121
      stateA = step % 128
      val owner = wrapper.asyncTimeout
      if (step % 2 != 0) {
        throw NullPointerException()
      }
      return owner
    }

    @JvmStatic
    fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
      return unwrapAsync(args)
    }

    /**
     * Reads keys two ints at a time, turns each pair into four chars and stores the first count
     * chars as a String in out[0]; keys.size must be even because each block also reads
     * keys[state.index + 1].
     */
    private fun decryptStrings(keys: IntArray, count: Int, out: Array<in Any?>) {
      val state = CipherState()
      // Holds one block as four 16-bit halves: the high and low halves of the first int, then
      // those of the second.
      val chunk = CharArray(4)
      val result = CharArray(keys.size * 2)
      var b: IntArray? = intKeys
      if (b != null) {
        val step = sequenceA + 55
        sequenceB = step % 128
        val source: IntArray = b
        val transformed = IntArray(source.size)
        var idx = if (step % 2 == 0) 1 else 0
        while (idx < source.size) {
          transformed[idx] = transformKey(source[idx]) {
            Lookup.loadClass(
              34 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
              (ViewConfiguration.getTapTimeout() shr 16).toChar(),
              1194 - KeyEvent.keyCodeFromString("")
            )
          }
          idx++
        }
        b = transformed
      }
      // length comes from the first transformed copy, but the values copied into roundKeys come
      // from the second pass over intKeys.
      val length = b!!.size
      val roundKeys = IntArray(length)
      var src0: IntArray? = intKeys
      if (src0 != null) {
        sequenceA = (sequenceB + 59) % 128
        val source: IntArray = src0
        val transformed = IntArray(source.size)
        var idx = 0
        while (idx < source.size) {
          val step = sequenceB + 1
          sequenceA = step % 128
          if (step % 2 != 0) {
            transformed[idx] = transformKey(source[idx]) {
              Lookup.loadClass(
                33 - ExpandableListView.getPackedPositionChild(0L),
                TextUtils.indexOf("", "").toChar(),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1194
              )
            }
            // this path does not advance the index
          } else {
            transformed[idx] = transformKey(source[idx]) {
              val threadTime = SystemClock.currentThreadTimeMillis()
              val realtime = SystemClock.elapsedRealtimeNanos()
              Lookup.loadClass(
                threadTime.compareTo(-1L) + 33,
                (1 - realtime.compareTo(0L)).toChar(),
                (KeyEvent.getMaxKeyCode() shr 16) + 1194
              )
            }
            idx++
          }
        }
        src0 = transformed
      }
      // roundKeys needs at least 18 entries: the rounds read indices 0 to 15 and the final step
      // reads 16 and 17.
      System.arraycopy(src0!!, 0, roundKeys, 0, length)
      // state.index is the position in keys of the current block's first int.
      state.index = 0
      while (state.index < keys.size) {
        val k = keys[state.index]
        // For k = 0x00410042, chunk[0] is 0x41 and chunk[1] is 0x42, and left is rebuilt as (0x41
        // shl 16) + 0x42, which is k again.
        chunk[0] = (k shr 0x10).toChar()
        chunk[1] = k.toChar()
        chunk[2] = (keys[state.index + 1] shr 0x10).toChar()
        chunk[3] = keys[state.index + 1].toChar()
        state.left = (chunk[0].code shl 0x10) + chunk[1].code
        state.right = (chunk[2].code shl 0x10) + chunk[3].code
        CipherState.process(roundKeys)
        var round = 0
        // In each round, left is xored with that round's key and mixed; the reflective call's
        // result becomes the new right, and the old right moves to left.
        while (round < 16) {
          state.left = state.left xor roundKeys[round]
          val mixed = CipherState.mix(state.left)
          // Cached under -525720768 and called statically with (state, mixed, state, state), which
          // matches the Object, int, Object, Object signature it is looked up with.
          val value = invokeLookup(-525720768, {
            val owner = Lookup.loadClass(
              (ViewConfiguration.getScrollDefaultDelay() shr 16) + 51,
              ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9557).toChar(),
              (ViewConfiguration.getKeyRepeatDelay() shr 16) + 3031
            ) as Class<*>
            val first = (encodedBytes!![2] + 1).toByte()
            owner.getMethod(
              decodeName(first, first, first),
              Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
            )
          }, state, mixed, state, state) as Int
          state.left = state.right
          state.right = value
          round++
        }
        // After the rounds the halves swap sides: right becomes left xor roundKeys[16] and left
        // becomes right xor roundKeys[17].
        val left = state.left
        val right = state.right
        val newRight = left xor roundKeys[16]
        state.right = newRight
        val newLeft = right xor roundKeys[17]
        state.left = newLeft
        chunk[0] = (newLeft ushr 0x10).toChar()
        chunk[1] = newLeft.toChar()
        chunk[2] = (newRight ushr 0x10).toChar()
        chunk[3] = newRight.toChar()
        CipherState.process(roundKeys)
        // Each key int yields two chars, so the block at state.index fills result from state.index
        // * 2 through the next three slots.
        val base = state.index * 2
        result[base] = chunk[0]
        result[base + 1] = chunk[1]
        result[base + 2] = chunk[2]
        result[base + 3] = chunk[3]
        // moves the state on to the next block
        invokeLookup(-1688645334, {
          val owner = Lookup.loadClass(
            TextUtils.lastIndexOf("", '0', 0) + 53,
            (31654 - Color.alpha(0)).toChar(),
            Color.green(0) + 2113
          ) as Class<*>
          val first = (encodedBytes!![2] + 1).toByte()
          val second = (first + 3).toByte()
          owner.getMethod(decodeName(first, second, (second - 3).toByte()), Any::class.java, Any::class.java)
        }, state, state)
      }
      // Only the first count chars are kept; the result array holds keys.size * 2 chars, so count
      // must not exceed that.
      out[0] = String(result, 0, count)
    }

    /**
     * Because the cache key 2088758631 is fixed, only the first call's loadOwner is ever run;
     * every later call reuses that Method whatever owner its lambda would load.
     */
    private fun transformKey(value: Int, loadOwner: () -> Any?): Int =
      invokeLookup(2088758631, {
        val owner = loadOwner() as Class<*>
        val table = encodedBytes!!
        val first = (table[2] + 1).toByte()
        val second = table.size.toByte()
        owner.getMethod(decodeName(first, second, (second - 4).toByte()), Int::class.javaPrimitiveType)
      }, value) as Int

    /**
     * Resolves the method cached under [key] once and invokes it statically,
     * rethrowing the cause of a failed call where there is one.
     */
    private fun invokeLookup(key: Int, resolve: () -> Method, vararg args: Any?): Any? {
      try {
        val cache = Lookup.methodCache
        var method = cache[key]
        // On a miss, resolve runs once and its Method is stored, so later calls with the same key
        // skip the lookup.
        if (method == null) {
          method = resolve()
          cache[key] = method
        }
        return (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        // Method.invoke wraps a failure of the target in InvocationTargetException, so unwrapping
        // it surfaces the target's own exception.
        throw e.cause ?: e
      }
    }

    /**
     * Unpacks the single-slot out array that decodeString fills.
     */
    private fun decodeName(first: Byte, second: Byte, third: Byte): String {
      val out = arrayOfNulls<Any>(1)
      decodeString(first.toInt(), second.toShort(), third.toInt(), out)
      return out[0] as String
    }

    /**
     * Builds 1 - type * 2 bytes. The first byte is param + 117, and each following byte adds the
     * table entry after the previous position, starting at 4 - start * 4. For example, type -2
     * gives 5 bytes, and a type above 0 gives a negative size.
     */
    private fun decodeString(type: Int, param: Short, start: Int, out: Array<in Any?>) {
      var value = param + 117
      val size = 1 - type * 2
      var position = 3 - start * 4
      val table = encodedBytes
      val result = ByteArray(size)
      val last = size - 1
      var idx = 0
      if (table == null) {
        value = last + position
      }
      while (true) {
        result[idx] = value.toByte()
        position++
        if (idx == last) {
          // each byte becomes one char with a zero high byte
          out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
          return
        }
        idx++
        value += table!![position]
      }
    }
  }

  /**
   * Returns the wrapped AsyncTimeout through dispatch rather than reading the field.
   */
  override fun timeout(): Timeout {
    val step = stateA + 5
    stateB = step % 128
    val timeout = dispatch(arrayOf<Any?>(this), 1608347908, -1608347908, System.identityHashCode(this)) as AsyncTimeout
    if (step % 2 == 0) {
      throw ArithmeticException("/ by zero")
    }
    return timeout
  }

  override fun read(sink: Buffer, byteCount: Long): Long {
    stateA = (stateB + 67) % 128
    // enter() must come before delegate.read so that the deadline covers the whole call.
    asyncTimeout.enter()
    val result = try {
      try {
        delegate.read(sink, byteCount)
      } catch (e: IOException) {
        throw if (exitTimeout()) {
          asyncTimeout.newTimeoutException(e).also { stateA = (stateB + 81) % 128 }
        } else {
          e
        }
      }
    } catch (e: Throwable) {
      // The outer catch also receives what the inner catch rethrows, so on the IOException path
      // exitTimeout runs a second time.
      exitTimeout()
      throw e
    }
    // A read that returned normally but finished after the deadline still fails with a timeout
    // exception.
    if (exitTimeout()) {
      throw asyncTimeout.newTimeoutException(null)
    }
    return result
  }

  /**
   * Uses the same enter and exit bracket as read, around delegate.close().
   */
  override fun close() {
    val step = stateB + 5
    stateA = step % 128
    asyncTimeout.enter()
    try {
      try {
        delegate.close()
      } catch (e: IOException) {
        throw if (exitTimeout()) asyncTimeout.newTimeoutException(e) else e
      }
    } catch (e: Throwable) {
      exitTimeout()
      throw e
    }
    val timedOut = exitTimeout()
    if (step % 2 != 0) {
      throw ArithmeticException("/ by zero")
    }
    if (timedOut) {
      throw asyncTimeout.newTimeoutException(null)
    }
    val next = stateB + 115
    stateA = next % 128
    if (next % 2 != 0) {
      throw NullPointerException()
    }
  }

  /**
   * Asks AsyncTimeout.dispatch whether the timeout fired; read and close treat true as a timeout.
   */
  private fun exitTimeout(): Boolean =
    AsyncTimeout.dispatch(arrayOf<Any?>(asyncTimeout), 290185875, -290185874, System.identityHashCode(asyncTimeout)) as Boolean

  private fun owner(): AsyncTimeout =
    dispatch(arrayOf<Any?>(this), 1608347908, -1608347908, System.identityHashCode(this)) as AsyncTimeout

  /**
   * Appends the decoded prefix, then the delegate, then a closing parenthesis (0x29).
   */
  override fun toString() = StringBuilder().apply {
    val out = arrayOfNulls<Any>(1)
    // Color.green(0) is 0, so count is 20.
    decryptStrings(intArrayOf(), 20 - Color.green(0), out)
    append((out[0] as String).intern())
    append(delegate)
    append(0x29.toChar())
  }.toString().also { stateA = (stateB + 37) % 128 }

}
