package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerProvider6 : Function0<ScrollContainer> {
  private val XOR_MASK = 0x92F4E2A0773CBEFEuL.toLong()

  private var seedValue = 0
  private var xorKeyLong = 0L
  private var xorKeyInt = 0
  private var xorKeyChar = '\u0000'
  private var cipherBytes: ByteArray? = null

  init {
    cipherBytes = byteArrayOf()
    seedValue = 158
    xorKeyLong = -7857406271031558402L
    xorKeyInt = 1416646001
    xorKeyChar = '\ubefe'
  }

  // Decodes cipherText into out[0]; the per-character steps run through reflectively loaded methods.
  private fun decryptString(shift: Int, keyText: String, stateText: String, cipherText: String, seedChar: Char, out: Array<Any?>) {
    val cipher = cipherText.toCharArray()
    val state = stateText.toCharArray()
    val key = keyText.toCharArray()
    val cursor = CipherState()
    val keyCopy = key.copyOf()
    val stateCopy = state.copyOf()
    keyCopy[0] = (keyCopy[0].code xor seedChar.code).toChar()
    stateCopy[2] = (stateCopy[2].code + shift).toChar()
    val result = CharArray(cipher.size)
    cursor.index = 0
    while (cursor.index < cipher.size) {
      val methodCache = DynamicLoader.methodCache
      val first = try {
        var method = methodCache[353130590]
        if (method == null) {
          val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
          val loaded = DynamicLoader.loadClass(
            53 - (ViewConfiguration.getTouchSlop() shr 8),
            Color.alpha(0).toChar(),
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1053
          ) as Class<*>
          val name = arrayOfNulls<Any>(1)
          decodeBytes(53, 0, 0, name)
          method = loaded.getMethod(name[0] as String, Any::class.java)
          methodCache[353130590] = method
        }
        (method as Method).invoke(null, cursor) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      val second = try {
        var method = methodCache[-691465544]
        if (method == null) {
          val loaded = DynamicLoader.loadClass(
            53 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
            (31653 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
            2114 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
          ) as Class<*>
          val name = arrayOfNulls<Any>(1)
          decodeBytes(52, 0, 0, name)
          method = loaded.getMethod(name[0] as String, Any::class.java)
          methodCache[-691465544] = method
        }
        (method as Method).invoke(null, cursor) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      val keyProduct = keyCopy[cursor.index % 4].code * 32718
      val stateChar = stateCopy[first]
      try {
        var method = methodCache[-661413683]
        if (method == null) {
          val loaded = DynamicLoader.loadClass(
            40 - View.resolveSizeAndState(0, 0, 0),
            (View.resolveSize(0, 0) + 46272).toChar(),
            View.resolveSizeAndState(0, 0, 0) + 1700
          ) as Class<*>
          val name = arrayOfNulls<Any>(1)
          decodeBytes(0, 0, 0, name)
          method = loaded.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
          methodCache[-661413683] = method
        }
        (method as Method).invoke(null, cursor, keyProduct, stateChar.code)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      val secondProduct = keyCopy[second].code * 32718
      val secondStateChar = stateCopy[first]
      val mixed = try {
        var method = methodCache[902311227]
        if (method == null) {
          val loaded = DynamicLoader.loadClass(
            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 48,
            TextUtils.getTrimmedLength("").toChar(),
            TextUtils.indexOf("", '0') + 2983
          ) as Class<*>
          val name = arrayOfNulls<Any>(1)
          decodeBytes(1, 0, 0, name)
          method = loaded.getMethod(name[0] as String, Int::class.java, Int::class.java)
          methodCache[902311227] = method
        }
        (method as Method).invoke(null, secondProduct, secondStateChar.code) as Char
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      stateCopy[second] = mixed
      val current = cursor.nextChar
      keyCopy[second] = current
      val index = cursor.index
      result[index] = (current.code xor cipher[index].code).toLong()
        .xor(xorKeyLong xor XOR_MASK)
        .xor((xorKeyInt.toLong() xor XOR_MASK).toInt().toLong())
        .xor((xorKeyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong())
        .toInt().toChar()
      cursor.index = index + 1
    }
    out[0] = String(result)
  }

  override fun invoke(): ScrollContainer {
    val first = arrayOfNulls<Any>(1)
    decryptString(Process.myTid() shr 22, "", "\u0000\u0000\u0000\u0000", "", (4222 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(), first)
    val cordW = (first[0] as String).intern()

    val second = arrayOfNulls<Any>(1)
    decryptString(SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1, "", "\u0000\u0000\u0000\u0000", "", (ViewConfiguration.getLongPressTimeout() shr 16).toChar(), second)
    val millis2 = (second[0] as String).intern()

    val cacheSize = SetFactory.createSet(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
    val graph = Dependencies(HierarchyHolder.sharedListener, 1)
    val option = ContainerOption.DEFAULT

    val third = arrayOfNulls<Any>(1)
    decryptString(View.combineMeasuredStates(0, 0), "", "\u0000\u0000\u0000\u0000", "", (Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(), third)
    val width = (third[0] as String).intern()
    return ScrollContainer(cordW, millis2, cacheSize, graph, option, width)
  }

  // Builds a name from a base value and the running sums of cipherBytes; each byte maps to one char.
  private fun decodeBytes(base: Short, start: Short, size: Short, out: Array<Any?>) {
    var index = start * 4 + 4
    val source = cipherBytes
    var value = base + 66
    val length = 1 - size * 4
    val bytes = ByteArray(length)
    val last = length - 1
    var position = 0
    if (source == null) {
      value = last + index
      index++
    }
    while (true) {
      bytes[position] = value.toByte()
      if (position == last) {
        out[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      val step = source!![index]
      position++
      index++
      value += step
    }
  }

}
