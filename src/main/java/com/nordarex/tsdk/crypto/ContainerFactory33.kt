package com.nordarex.tsdk.crypto

import java.lang.reflect.Method

/**
 * Singleton function that builds the [ContainerDescriptor] instance.
 */
internal object ContainerFactory33 : () -> ContainerDescriptor {

  private var seed: Int = 0

  private fun initSeed() {
    this.seed = -952213182
  }

  /**
   * Decodes an obfuscated string at runtime and places it in out[0].
   *
   * Each character is shifted by [base] and transformed by a reflectively
   * resolved method, then the result is rotated by [offset] and, if
   * [reversed] is set, reversed.
   */
  private fun decodeString(
    offset: Int,
    base: Int,
    reversed: Boolean,
    encoded: String,
    length: Int,
    out: Array<Any?>,
  ) {
    val src = encoded.toCharArray()
    val ctx = DecodeState()
    var result = CharArray(length)
    ctx.index = 0

    while (ctx.index < length) {
      ctx.current = src[ctx.index]
      val shifted = (base + ctx.current.code).toChar()
      result[ctx.index] = shifted
      val seedValue = seed
      val transformed: Char
      try {
        var method = ClassResolver.methodCache[-1852852329]
        if (method == null) {
          val cls = ClassResolver.loadClass(44, 46746.toChar(), 725) as Class<*>
          val nameBase = (keyShift and 3).toByte()
          val nameOffset = (nameBase - 1).toByte()
          val name = arrayOfNulls<Any>(1)
          decodeBytes(nameBase.toInt(), nameOffset.toInt(), nameOffset.toShort(), name)
          method = cls.getMethod(
            name[0] as String,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
          )
          ClassResolver.methodCache[-1852852329] = method
        }
        transformed = (method as Method).invoke(null, shifted.code, seedValue) as Char
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      result[ctx.index] = transformed
      advance(ctx)
    }
    if (offset > 0) {
      ctx.offset = offset
      val temp = CharArray(length)
      System.arraycopy(result, 0, temp, 0, length)
      System.arraycopy(temp, 0, result, length - ctx.offset, ctx.offset)
      System.arraycopy(temp, ctx.offset, result, 0, length - ctx.offset)
    }
    if (reversed) {
      val reverse = CharArray(length)
      ctx.index = 0
      while (ctx.index < length) {
        reverse[ctx.index] = result[length - ctx.index - 1]
        advance(ctx)
      }
      result = reverse
    }
    out[0] = String(result)
  }

  /**
   * Moves the decode state to the next character through a reflectively resolved method.
   */
  private fun advance(ctx: DecodeState) {
    try {
      var method = ClassResolver.methodCache[1146700402]
      if (method == null) {
        val cls = ClassResolver.loadClass(40, '\u0000', 475) as Class<*>
        val name = arrayOfNulls<Any>(1)
        decodeBytes(0, 0, 0, name)
        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
        ClassResolver.methodCache[1146700402] = method
      }
      (method as Method).invoke(null, ctx, ctx)
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
  }

  override fun invoke(): ContainerDescriptor {
    return createContainer()
  }

  /**
   * Constructs [ContainerDescriptor] from strings decoded at runtime.
   */
  fun createContainer(): ContainerDescriptor {
    val _kid = run {
      val out = arrayOfNulls<Any>(1)
      decodeString(5, 195, true, "", 6, out)
      (out[0] as String).intern()
    }
    val _clientId = run {
      val out = arrayOfNulls<Any>(1)
      decodeString(15, 236, true, "", 20, out)
      (out[0] as String).intern()
    }
    val _symmetricKey = run {
      val out = SetSupplier.dispatch(
        arrayOfNulls<Any>(0),
        -1500058892,
        1500058899,
        System.currentTimeMillis().toInt(),
      ) as Set<String>
      out
    }
    val _symmetricAlgo = run {
      val out = Dependencies(DependencySource.primary, 1)
      out
    }
    val jwtSigningKey = SigningKey.DEFAULT
    val _ecPublicKey = run {
      val out = arrayOfNulls<Any>(1)
      decodeString(174, 227, true, "", 376, out)
      (out[0] as String).intern()
    }
    return ContainerDescriptor(
      _kid,
      _clientId,
      _symmetricKey,
      _symmetricAlgo,
      jwtSigningKey,
      _ecPublicKey,
    )
  }

  private var keyBytes: ByteArray? = null
  private var keyShift: Int = 0

  private fun initKey() {
    this.keyBytes = ByteArray(0)
    this.keyShift = 45
  }

  /**
   * Decodes bytes from [keyBytes] into a [String] and places it in out[0].
   *
   * @param valueBase  start value (actual start = 109 - valueBase)
   * @param lengthBase base length (actual = lengthBase * 4 + 1)
   * @param indexBase  index offset (start index = 3 - indexBase * 4)
   * @param out output array; result placed in out[0]
   */
  private fun decodeBytes(valueBase: Int, lengthBase: Int, indexBase: Short, out: Array<Any?>) {
    val table = keyBytes
    val length = lengthBase * 4 + 1
    var j = 3 - indexBase * 4
    var value = 109 - valueBase
    val result = ByteArray(length)
    if (table == null) {
      value = length + j
    }
    var i = 0

    while (true) {
      result[i] = value.toByte()
      if (++i == length) {
        out[0] = result.toString(Charsets.ISO_8859_1)
        return
      }
      j++
      value += table!![j]
    }
  }

  init {
    initKey()
    initSeed()
  }
}
