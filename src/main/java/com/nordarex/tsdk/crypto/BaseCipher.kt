/*
 * Produces the key material each cipher instance carries: a text key decoded from the companion's
 * char table, a keyY that subclasses must supply, a random per-instance divider and a timestamp
 * taken from DateProvider. Decoding runs two passes over a Cursor. The first pass turns each table
 * char into a long through two methods found by reflection. The second pass narrows those longs to
 * chars. Each reflected method is cached under a fixed id in ReflectionCache.methodCache, and
 * decodeBytes builds its name on a miss.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Date
import java.util.UUID

/**
 * Only keyY has no default. The other defaults are evaluated on each construction, so every
 * instance gets a fresh UUID divider and a fresh Date time unless the caller passes values.
 */
open class BaseCipher protected constructor(
  val keyText: String = run {
    /**
     * decodeChars returns its result in slot 0 of this one-element array. The cast below depends
     * on that slot being filled, and intern() makes equal key texts share one String.
     */
    val out = arrayOfNulls<Any>(1)
    decodeChars(
      (ViewConfiguration.getTapTimeout() shr 16) + 3,
      TextUtils.getTrimmedLength(""),
      (19530 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
      out
    )
    (out[0] as String).intern()
  },
  val keyY: String,
  val keyDivider: String = UUID.randomUUID().toString(),
  val timestamp: Long = (DateProvider.dispatch(
    arrayOf<Any?>(DateProvider),
    1473341381,
    -1473341381,
    System.identityHashCode(DateProvider)
  ) as Date).time
) : BaseModel() {
  companion object {
    /**
     * Holds the deltas that decodeBytes subtracts step by step. When it is null, decodeBytes uses
     * a different starting value.
     */
    private var stringData: ByteArray? = ByteArray(0)
    /**
     * Passed unchanged as the third long argument to the second reflected step in decodeChars.
     */
    private var keyConst: Long = -6808880779203907949L
    /**
     * decodeChars reads this table at offset + index, so offset + size must stay within its
     * length.
     */
    private var charTable: CharArray = charArrayOf()

    // Builds a method name of `count` bytes from a seed and the deltas in stringData.
    private fun decodeBytes(count: Short, start: Short, seed: Int, out: Array<Any?>) {
      // Each unit of start moves the read position by four bytes.
      var position = start * 4 + 4
      val src = stringData
      // The name length is 1 - 2·count, so count 0 gives one byte. Every call shown passes 0.
      val size = 1 - count * 2
      var value = seed + 99
      val buf = ByteArray(size)
      val last = size - 1
      var i = 0
      // With no delta table, the first value becomes last minus the start position. For count 0
      // and start 0 that is 0 - 4 = -4, which the 0xff mask later turns into char 252.
      if (src == null) {
        val first = position
        position++
        value = last - first
      }
      while (true) {
        buf[i] = value.toByte()
        if (i == last) {
          // The 0xff mask maps each signed byte into 0..255, so negative bytes do not become high
          // chars.
          out[0] = String(CharArray(size) { (buf[it].toInt() and 0xff).toChar() })
          return
        }
        i++
        val delta = src!![position]
        position++
        value -= delta
      }
    }

    // Decodes `size` chars of charTable starting at `offset`; the arithmetic runs in
    // methods resolved by reflection and cached by id in ReflectionCache.methodCache.
    private fun decodeChars(size: Int, offset: Int, key: Char, out: Array<Any?>) {
      // Both loops change cur.index only through the reflected call that takes (cur, cur). They
      // end only if that call moves the index forward.
      val cur = Cursor()
      val tmp = LongArray(size)
      cur.index = 0

      while (cur.index < size) {
        val index = cur.index
        val ch = charTable[offset + index]
        val methodCache = ReflectionCache.methodCache
        val mixed = try {
          // On a cache miss, the class is loaded, the one-int method is found by its decoded name
          // and then stored. Later chars skip reflection.
          var method = methodCache[1073987954]
          if (method == null) {
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val loaded = ReflectionCache.loadClass(
              35 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
              (TextUtils.lastIndexOf("", '0', 0, 0) + 54923).toChar(),
              TextUtils.getTrimmedLength("") + 2693
            ) as Class<*>
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytes(0, 0, 1, nameOut)
            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
            methodCache.put(1073987954, method)
          }
          (method as Method).invoke(null, ch.code) as Long
        } catch (e: Throwable) {
          // Method.invoke wraps errors thrown by the target, so rethrowing the cause keeps the
          // original exception type for callers.
          throw e.cause ?: e
        }

        // The char's index goes in as a long, which lets the second step vary its result by
        // position.
        val position = cur.index.toLong()
        val decoded = try {
          // This step receives the first step's long, the position, keyConst and the key char's
          // code, matching the four primitive parameters in the lookup.
          var method = methodCache[1625422853]
          if (method == null) {
            val loaded = ReflectionCache.loadClass(
              47 - (ViewConfiguration.getWindowTouchSlop() shr 8),
              (60672 - (Process.myPid() shr 22)).toChar(),
              View.resolveSize(0, 0) + 2431
            ) as Class<*>
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytes(0, 0, 0, nameOut)
            val longType = Long::class.javaPrimitiveType
            method = loaded.getMethod(
              nameOut[0] as String,
              longType,
              longType,
              longType,
              Int::class.javaPrimitiveType
            )
            methodCache.put(1625422853, method)
          }
          (method as Method).invoke(null, mixed, position, keyConst, key.code) as Long
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        tmp[index] = decoded

        try {
          var method = methodCache[-9173745]
          if (method == null) {
            val loaded = ReflectionCache.loadClass(
              TextUtils.getTrimmedLength("") + 38,
              ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
              896 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            ) as Class<*>
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytes(0, 0, 2, nameOut)
            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
            methodCache.put(-9173745, method)
          }
          (method as Method).invoke(null, cur, cur)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }

      // The second pass keeps only the low 16 bits of each long. For example, 0x10041 becomes
      // 0x0041.
      val result = CharArray(size)
      cur.index = 0

      while (cur.index < size) {
        val index = cur.index
        result[index] = tmp[index].toInt().toChar()
        try {
          val methodCache = ReflectionCache.methodCache
          // This reuses the id from the first pass, so the load below runs only if the first pass
          // cached nothing, for example when size is 0.
          var method = methodCache[-9173745]
          if (method == null) {
            val loaded = ReflectionCache.loadClass(
              View.combineMeasuredStates(0, 0) + 38,
              ExpandableListView.getPackedPositionGroup(0L).toChar(),
              896 - (ViewConfiguration.getScrollBarSize() shr 8)
            ) as Class<*>
            val nameOut = arrayOfNulls<Any>(1)
            decodeBytes(0, 0, 2, nameOut)
            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
            methodCache.put(-9173745, method)
          }
          (method as Method).invoke(null, cur, cur)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }

      // A size of 0 yields an empty string.
      out[0] = String(result)
    }
  }
}
