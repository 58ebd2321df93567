/*
 * Wraps a bound EventBridge receiver as a one-argument function over ViewEvent and forwards each
 * call to EventBridge.handle. The method name and signature strings passed to
 * FunctionReferenceImpl are built by decodeString when each instance is constructed. decodeString
 * transforms the text one character at a time through two static methods found by reflection and
 * cached in ReflectionHelper.methodCache, and decodeBytes supplies the name of one of those
 * methods. The companion counters are plain shared mutable fields that every decode step and every
 * call updates. The companion init must set seed and keyBytes before the first decodeString runs.
 */
package com.nordarex.tsdk.i

import com.nordarex.tsdk.crypto.DecodeCursor
import com.nordarex.tsdk.crypto.ReflectionHelper
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The reference is declared with arity 1, bound to boundReceiver, owned by EventBridge and with
 * flags 0. Both strings are interned after decoding.
 */
internal class FocusChangeHandler(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, EventBridge::class.java, decodeString("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 1).intern(), decodeString("", -TextUtils.lastIndexOf("", '0', 0, 0)).intern(), 0), Function1<ViewEvent, Any?> {
   companion object {

      private var keyOffset: Int = 0
      /**
       * These two counters are stepped modulo 128 on each decode call and each character, and the
       * decoded output never reads them.
       */
      private var cursorA: Int = 0
      private var cursorB: Int = 1
      private var stateA: Int = 0
      private var stateB: Int = 1
      /**
       * Set in the companion init. It is mixed with a fixed constant for prepare and passed
       * unchanged to every per-character call.
       */
      private var seed: Long = 0L

      // Decodes an obfuscated string; each character step is resolved reflectively and cached by key.
      private fun decodeString(encoded: String, salt: Int): String {
         val entry = cursorB + 57
         cursorA = entry % 128
         val chars: CharArray = encoded.toCharArray()
         val cursor = DecodeCursor()
         // The first four characters of the prepared array act as a rolling key for the rest, so
         // the work starts at position 4.
         val decoded: CharArray = DecodeCursor.prepare(seed xor 0x25344a1df206043bL, chars, salt)
         cursor.position = 4
         while (true) {
            val pos = cursor.position
            if (pos >= decoded.size) {
               break
            }
            val step = cursorA + 117
            cursorB = step % 128
            // The index is the zero-based offset into the returned text. For example, pos 9 gives
            // index 5.
            cursor.index = pos - 4
            // Each character is xored with one of the four prefix characters in turn. At pos 9 it
            // uses decoded[1].
            val mixed: Long = (decoded[pos].code xor decoded[pos % 4].code).toLong()
            val index: Long = cursor.index.toLong()
            try {
               val args = arrayOf<Any>(mixed, index, seed)
               val cache = ReflectionHelper.methodCache
               // The method is resolved once under this key, and later characters and later calls
               // reuse the cached Method.
               var method = cache[-45983516]
               if (method == null) {
                  val ownerClass = ReflectionHelper.lookupClass((ViewConfiguration.getWindowTouchSlop() shr 8) + 35,
                      ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 54922).toChar(),
                      2692 - TextUtils.lastIndexOf("", '0', 0, 0)
                  ) as Class<*>
                  val nameHolder = arrayOfNulls<Any>(1)
                  decodeBytes(0, 0, 0, nameHolder)
                  val methodName = nameHolder[0] as String
                  method = ownerClass.getMethod(methodName, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                  cache[-45983516] = method
               }
               // The reflected static method returns the final character for this position in
               // place.
               decoded[pos] = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
               // This unwraps the reflection wrapper so callers see the underlying exception. When
               // there is no cause it rethrows e itself.
               throw e.cause ?: e
            }
            try {
               // The loop reads cursor.position again after this call, so the call must move the
               // position forward or the loop never ends.
               val args = arrayOf<Any>(cursor, cursor)
               val cache = ReflectionHelper.methodCache
               var method = cache[2129558084]
               if (method == null) {
                  val redBase = Color.red(0) + 51
                  val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                  val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                  method = (ReflectionHelper.lookupClass(redBase,
                      (1 - (if (globalActionKeyTimeout < 0L) -1 else (if (globalActionKeyTimeout == 0L) 0 else 1))).toChar(),
                      (if (complexToFraction > 0.0f) 1 else (if (complexToFraction == 0.0f) 0 else -1)) + 92
                  ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                  cache[2129558084] = method
               }
               (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
         }

         // The four-character prefix is dropped. A prepared array shorter than four makes this
         // constructor throw.
         return String(decoded, 4, decoded.size - 4)
      }

      /**
       * Builds an ISO-8859-1 string of 1 - 2*lengthArg bytes. The first byte is the start value,
       * and each later byte adds the next key byte to the running value. With lengthArg 0 the
       * length is 1, so the loop returns before reading the key.
       */
      private fun decodeBytes(lengthArg: Byte, valueArg: Int, indexArg: Int, out: Array<Any?>) {
         var value = 113 - valueArg * 2
         var index = indexArg * 4 + 4
         val key = keyBytes
         val length = 1 - lengthArg * 2
         val bytes = ByteArray(length)
         var pos: Int
         if (key == null) {
            value += index++
            pos = 0
         } else {
            pos = 0
         }
         while (true) {
            val next = pos + 1
            bytes[pos] = value.toByte()
            if (next == length) {
               out[0] = String(bytes, Charsets.ISO_8859_1)
               return
            }
            // If the key is null and more than one byte is requested, the !! throws.
            val delta = key!![index]
            index++
            value = delta.toInt() + value
            pos = next
         }
      }

      private var keyBytes: ByteArray? = null

      private fun initKeys() {
         keyBytes = byteArrayOf()
         keyOffset = 105
      }

      /**
       * seed must be assigned before initKeys, and both must be assigned before any instance
       * decodes its strings.
       */
      init {
         seed = 4926549891943522316L
         initKeys()
      }
   }

   /**
    * This forwards to handleEvent and steps stateA/stateB modulo 128 around the call.
    */
   override fun invoke(event: ViewEvent) {
      val entry = stateA + 29
      stateB = entry % 128
      handleEvent(event)
      val exit = stateB + 55
      stateA = exit % 128
      if (exit % 2 == 0) {
         return
      }
      // an odd counter value ends in an ArithmeticException
      throw ArithmeticException("/ by zero")
   }

   fun handleEvent(event: ViewEvent) {
      val entry = stateB + 83
      stateA = entry % 128
      // The bound receiver is cast to EventBridge. If any other type was bound, the cast throws
      // ClassCastException.
      EventBridge.handle(receiver as EventBridge, event)
      if (entry % 2 != 0) {
         throw ArithmeticException("/ by zero")
      }
      val exit = stateA + 115
      stateB = exit % 128
      if (exit % 2 == 0) {
         throw NullPointerException()
      }
   }
}
