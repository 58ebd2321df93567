package com.nordarex.tsdk.crypto

import java.io.EOFException
import kotlin.ranges.coerceAtMost

private var stateA = 0
private var stateB = 1

fun dispatchIsBlank(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
  return containsNonBlank(args)
}

/**
 * Looks at up to 16 code points of the first 64 bytes of the buffer and answers false
 * when one of them is a control character that is not whitespace or the bytes run out mid-character.
 */
private fun containsNonBlank(args: Array<Any?>): Any? {
  val source = args[0] as Buffer2
  try {
    val prefix = Buffer2()
    source.copyTo(
      prefix, 0L,
      (Buffer2.dispatch(arrayOf<Any?>(source), 1168826820, -1168826818, System.identityHashCode(source)) as Long)
        .coerceAtMost(64L)
    )
    stateA = (stateB + 91) % 128
    var count = 0
    while (count < 16) {
      stateB = (stateA + 37) % 128
      count++
      if (prefix.exhausted()) {
        break
      }
      val step = stateB + 17
      stateA = step % 128
      val codePoint = Buffer2.dispatch(arrayOf<Any?>(prefix), -1709465605, 1709465615, System.identityHashCode(prefix)) as Int
      if (step % 2 != 0) {
        Character.isISOControl(codePoint)
        throw ArithmeticException("/ by zero")
      }
      if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
        val next = stateA + 101
        stateB = next % 128
        return next % 2 == 0
      }
    }
    stateA = (stateB + 39) % 128
    return true
  } catch (e: EOFException) {
    return false
  }
}

fun Buffer2.isBlank(): Boolean =
  dispatchIsBlank(arrayOf<Any?>(this), -1021697551, 1021697551, System.currentTimeMillis().toInt()) as Boolean
