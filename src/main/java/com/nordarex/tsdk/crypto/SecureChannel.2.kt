package com.nordarex.tsdk.crypto

class SecureChannel(
    private val byteSink: ByteSink,
    private val codec: ChannelCodec,
) : CipherLayer {

    // Random source bound to the sink, built through the factory's dispatcher (selector 0)
    private val random = EntropySource.Factory.dispatch(
        arrayOf<Any?>(byteSink),
        432297298,
        -432297298,
        System.currentTimeMillis().toInt(),
    ) as EntropySource

    private val buffer = ScrollRenderer(random)

    private val session = TerminalSession2()

    private var flag = false

    override fun isReady(): Boolean {
        return this.flag
    }

    override fun writeChunk(plainText: ByteArray) {
        this.codec.write(plainText)
        // Set only after write returns, so a throwing write leaves isReady false.
        this.flag = true
    }

    override fun readChunk(buf: ByteArray): ByteArray {
        return this.buffer.render(buf)
    }

    override fun flush() {
        // Cleared before flushing, so isReady is false even if a flush below throws.
        this.flag = false
        this.codec.flush()
        this.buffer.flush()
    }

    // Pads the input with random bytes up to a 64-byte block before writing it
    override fun writeAlt(plainText: ByteArray) {
        // Input longer than 64 bytes gives a negative size and throws, and exactly 64 bytes adds
        // no padding; a 20-byte input gets 44 random bytes.
        val padding = ByteArray(64 - plainText.size)
        this.random.nextBytes(padding)
        this.byteSink.write(plainText + padding)
    }

    override fun writeTriple(plain: ByteArray, ctrl: ByteArray, mac: ByteArray) {
        val signer = SecureChannelCodec.readKey(ctrl)
        val verifier = CryptoDecoder(BaseBuffer())
        verifier.setKey(signer)
        // The MAC is checked over the whole of plain, and a mismatch throws
        // SecurityViolationException.
        verifier.decode(plain, plain.size)
        if (!verifier.verify(mac)) {
            throw SecurityViolationException()
        }
    }

    // Runs the value through the session operation (selector 0) with the key derived from weight
    override fun transformPair(value: ByteArray, weight: ByteArray): ByteArray =
        keyFor(weight).use { key ->
            TerminalSession2.dispatch(
                arrayOf<Any?>(
                    value,
                    KeyMaterialOps.dispatch(
                        arrayOf<Any?>(key),
                        -1666671016,
                        1666671017,
                        System.identityHashCode(key),
                    ) as ByteArray,
                ),
                1039438744,
                -1039438744,
                System.currentTimeMillis().toInt(),
            ) as ByteArray
        }

    // Runs the value through the session operation (selector 2) with the key derived from weight
    override fun transformPairAlt(value: ByteArray, weight: ByteArray): ByteArray =
        keyFor(weight).use { key ->
            TerminalSession2.dispatch(
                arrayOf<Any?>(
                    value,
                    KeyMaterialOps.dispatch(
                        arrayOf<Any?>(key),
                        -1666671016,
                        1666671017,
                        System.identityHashCode(key),
                    ) as ByteArray,
                ),
                1474315904,
                -1474315902,
                System.currentTimeMillis().toInt(),
            ) as ByteArray
        }

    override fun exchange(data: ByteArray): ByteArray {
        // Empty data skips the sink update but still returns the next block.
        if (data.isNotEmpty()) {
            this.byteSink.update(data)
        }
        return this.buffer.nextBlock()
    }

    /**
     * Each call derives a fresh key, which the callers close through use.
     */
    private fun keyFor(source: ByteArray): KeyMaterial {
        return KeyMaterial(this.codec.derive(source))
    }

}
