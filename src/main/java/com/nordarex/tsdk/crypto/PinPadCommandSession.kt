/*
 * Turns each incoming action into a freshly built processor and returns whatever that processor's
 * execute produces. All processors share the session set up at construction and one
 * TransactionHandler, so state carried from one call to the next lives there. The companion object
 * holds a string decoder that reads the input ints as 32-bit halves and runs them through sixteen
 * Feistel-style rounds. Its round keys come from intData, and several helpers are looked up by
 * reflection and cached in ReflectionCache.methodCache under integer keys. buildName produces the
 * method names for those lookups from keyData.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Six dependencies go to PinPadSessionBase. Only toggle, progress and pinPadType are kept as
 * fields, because handle passes them to the processors.
 */
class PinPadCommandSession(
        listener: SessionCallbacks,
        context: SessionContext,
        stateReader: StateReader,
        channel: ChannelHandler,
        config: EntryFinder,
        message: MessageSink,
        color: SessionColor,
        handler: ExceptionHandler,
        private val toggle: Toggle,
        hint: HintSource,
        private val progress: ProgressListener,
        private val pinPadType: PinPadType
  ) : PinPadSessionBase<PinPadSession4>(context, channel, config, message, color, handler) {

  /**
   * Kotlin runs this init block before the transactions initializer below, since initializers run
   * in declaration order, so nothing here may use transactions.
   */
  init {
    setSession(PinPadSession4(listener, config, hint))
    // bindState is called on the session stored by setSession on the line above, so these two
    // lines must stay in this order.
    session().bindState(stateReader.state(), color)
  }

  /**
   * This single instance is passed to every processor that handle creates.
   */
  private val transactions = TransactionHandler()

  /**
   * Every branch except NO_RESULT builds a new processor and suspends on its execute. Any constant
   * not listed here throws InvalidArgument with code 1 and the action's text.
   */
  override suspend fun handle(action: ActionType): EventResult? {
    return when (action) {
      ActionType.TRANSACTION_STEP -> {
        val processor = TransactionStep(
          session(),
          context(),
          transactions,
          progress
        )
        processor.execute()
      }
      ActionType.FOCUS -> {
        val processor = FocusHandler(
          session(),
          context(),
          transactions,
          handler(),
          channel()
        )
        processor.execute()
      }
      ActionType.ACTION_DISPATCH -> {
        val processor = ActionDispatcher(
          session(),
          context(),
          transactions,
          channel(),
          pinPadType
        )
        processor.execute()
      }
      ActionType.PIN_PAD_REQUEST -> {
        val processor = PinPadRequestHandler2(
          session(),
          context(),
          transactions,
          channel(),
          pinPadType
        )
        processor.execute()
      }
      // CACHE takes the most dependencies, the only ones that also need the message sink, the
      // exception handler and the toggle together.
      ActionType.CACHE -> {
        val pinPadRequest = CacheSession(
          session(),
          context(),
          transactions,
          channel(),
          messageSink(),
          handler(),
          toggle,
          pinPadType
        )
        pinPadRequest.execute()
      }
      ActionType.PAYMENT -> {
        val processor = PaymentProcessor3(
          session(),
          context(),
          transactions,
          channel(),
          toggle
        )
        processor.execute()
      }
      // This returns null without creating any processor.
      ActionType.NO_RESULT -> null
      else -> throw InvalidArgument(1, action.toString())
    }
  }

  companion object {
    /**
     * The array's size becomes nameSeed at the block cipher lookup, and buildName reads its bytes.
     */
    private var keyData: ByteArray? = null
    private var keyLength: Int = 0

      init {
          keyData = ByteArray(0)
          keyLength = 93
      }

    /**
     * decodeString updates stateA and stateB from each other modulo 128, so they stay in 0..127.
     * For example, with stateB 1, stateA becomes (1+105)%128 = 106, and stateB then becomes
     * (106+15)%128 = 121.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var intData: IntArray? = null

      init {
          intData = IntArray(0)
      }

    /**
     * Each pair of ints in input is one 64-bit block that yields four chars. result[0] receives
     * only the first count chars of the output.
     */
    private fun decodeString(input: IntArray, count: Int, result: Array<Any?>) {
      val listener = BlockCipher()
      val chars = CharArray(4)
      val output = CharArray(input.size * 2)

      // The key table is mapped once here only to learn its size
      var keys: IntArray? = intData
      if (keys != null) {
        val array = IntArray(keys.size)
        var i = 0
        val length: Int = keys.size
        while (i < length) {
          val element: Int = keys[i]
          val mapped: Int = try {
            val args: Array<Any?> = arrayOf<Any?>(element)
            val methodCache = ReflectionCache.methodCache
            // This key is shared with the second mapping loop, so whichever loop runs first fills
            // the cache and the other reuses the Method.
            var methodObject: Any? = methodCache[2088758631]
            if (methodObject == null) {
              val type = ReflectionCache.classFor(
                34 - TextUtils.getOffsetBefore("", 0),
                (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                Color.green(0) + 1194
              ) as Class<*>
              methodObject = type.getMethod(
                buildName(0, 0, 0),
                Int::class.javaPrimitiveType
              )
              methodCache[2088758631] = methodObject
            }
            (methodObject as Method).invoke(null, *args) as Int
          } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the target, so rethrowing the cause
            // surfaces the original exception.
            throw e.cause ?: e
          }
          array[i] = mapped
          i++
        }
        keys = array
      }
      val length = keys!!.size
      val roundKeys = IntArray(length)

      // Mapped again to produce the round keys actually used
      var source: IntArray? = intData
      if (source != null) {
        val step = stateB + 105
        stateA = step % 128
        val mappedArray = IntArray(source.size)
        var j = 0
        val sourceLength = source.size
        while (j < sourceLength) {
          val element: Int = source[j]
          val decoded: Int = try {
            val callArgs: Array<Any?> = arrayOf<Any?>(element)
            val methodCache = ReflectionCache.methodCache
            var methodObject: Any? = methodCache[2088758631]
            if (methodObject == null) {
              val elapsedTime = android.os.Process.getElapsedCpuTime().sign
              val type = ReflectionCache.classFor(
                elapsedTime + 33,
                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                1193 - MotionEvent.axisFromString("")
              ) as Class<*>
              methodObject = type.getMethod(
                buildName(0, 0, 0),
                Int::class.javaPrimitiveType
              )
              methodCache[2088758631] = methodObject
            }
            (methodObject as Method).invoke(null, *callArgs) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          mappedArray[j] = decoded
          j++
        }
        source = mappedArray
      }
      // Both arrays come from intData, so source has at least length entries.
      System.arraycopy(source, 0, roundKeys, 0, length)

      listener.index = 0
      // Nothing in this loop body changes listener.index directly. listener is passed to the
      // helper that runs after each block.
      while (listener.index < input.size) {
        val step = stateA + 15
        stateB = step % 128
        var position = listener.index
        // Each int gives two chars, from its high and low 16 bits. For example, 0x00010002 gives
        // chars[0]=1 and chars[1]=2.
        val first = input[position]
        chars[0] = (first shr 16).toChar()
        chars[1] = first.toChar()
        chars[2] = (input[position + 1] shr 16).toChar()
        position++
        chars[3] = input[position].toChar()
        // Recombining reproduces each 32-bit half: (0x0001 shl 16) + 0x0002 = 0x00010002.
        listener.left = (chars[0].code shl 16) + chars[1].code
        listener.right = (chars[2].code shl 16) + chars[3].code
        // expandKey is applied to the same roundKeys array before and after every block.
        BlockCipher.expandKey(roundKeys)

        // Sixteen Feistel-style rounds
        var round = 0
        while (round < 16) {
          listener.left = listener.left xor roundKeys[round]
          val mixed: Int = BlockCipher.mix(listener.left)
          val roundValue: Int = try {
            val args: Array<Any?> = arrayOf<Any?>(listener, mixed, listener, listener)
            val methodCache = ReflectionCache.methodCache
            var methodObject: Any? = methodCache[-525720768]
            if (methodObject == null) {
              // Only the sign of this value is used, as an offset of -1, 0 or 1.
              val dms = CdmaCellLocation.convertQuartSecToDecDegrees(0)
              val type = ReflectionCache.classFor(
                KeyEvent.getDeadChar(0, 0) + 51,
                (9557 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                (if (dms > 0.0) 1 else if (dms == 0.0) 0 else -1) + 3031
              ) as Class<*>
              val nameSeed = keyData!!.size.toByte().toInt()
              methodObject = type.getMethod(
                buildName(0, 0, nameSeed),
                Any::class.java,
                Int::class.javaPrimitiveType,
                Any::class.java,
                Any::class.java
              )
              methodCache[-525720768] = methodObject
            }
            (methodObject as Method).invoke(null, *args) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          listener.left = listener.right
          listener.right = roundValue
          round++
        }

        val left = listener.left
        val right = listener.right
        // The halves are swapped back and XORed with the last two keys.
        val newRight = left xor roundKeys[16]
        listener.right = newRight
        val newLeft = right xor roundKeys[17]
        listener.left = newLeft
        chars[0] = (newLeft ushr 16).toChar()
        chars[1] = newLeft.toChar()
        chars[2] = (newRight ushr 16).toChar()
        chars[3] = newRight.toChar()
        BlockCipher.expandKey(roundKeys)
        val outputIndex = listener.index
        // The block starting at input index i fills output[2i..2i+3], so two ints become four
        // chars.
        output[outputIndex * 2] = chars[0]
        output[outputIndex * 2 + 1] = chars[1]
        output[outputIndex * 2 + 2] = chars[2]
        output[outputIndex * 2 + 3] = chars[3]

        // Reflective helper invoked after each block
        try {
          val args: Array<Any?> = arrayOf<Any?>(listener, listener)
          val methodCache = ReflectionCache.methodCache
          var methodObject: Any? = methodCache[-1688645334]
          if (methodObject == null) {
            val type = ReflectionCache.classFor(
              (android.os.Process.myPid() shr 22) + 52,
              (31653 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
              2113 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            ) as Class<*>
            methodObject = type.getMethod(
              buildName(0, 0, 1),
              Any::class.java,
              Any::class.java
            )
            methodCache[-1688645334] = methodObject
          }
          (methodObject as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      // count must not exceed input.size*2, or the String constructor throws.
      result[0] = String(output, 0, count)
    }

    /**
     * The name is count*3+1 bytes long. It starts at 121-seed and subtracts successive keyData
     * bytes, beginning at index 4-2*offset. With count 0, size is 1 and last is 0, so the loop
     * returns after one byte and never reads keyData.
     */
    private fun buildName(count: Int, offset: Int, seed: Int): String {
      val size: Int = count * 3 + 1
      var value: Int = 121 - seed
      var index: Int = 3 - offset * 2
      val source: ByteArray? = keyData
      val bytes = ByteArray(size)
      val last: Int = size - 1
      var position = 0
      // With no source, the start value becomes index minus last.
      if (source == null) {
        value = index + -last
      }
      while (true) {
        index++
        bytes[position] = value.toByte()
        val next: Int = position + 1
        if (position == last) {
          // ISO_8859_1 maps each byte to exactly one char, so the string has size chars.
          return String(bytes, Charsets.ISO_8859_1)
        }
        value += -source!![index]
        position = next
      }
    }
  }
}
