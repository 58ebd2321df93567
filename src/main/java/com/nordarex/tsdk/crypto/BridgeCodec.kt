package com.nordarex.tsdk.crypto

/** Logging and conversion through the bridge; Codec.java is the SDK's string codec, another class. */
internal object BridgeCodec {

    fun register(listener: Listener, tag: String) {
        ListenerRegistry.register(listener, tag)
    }

    fun matches(s1: String, s2: String): Boolean {
        return ReflectionBridge.instance().matches(s1, s2)
    }

    fun processToString(input: ByteArray): String {
        return ByteFormat.format(ReflectionBridge.instance().process(input))
    }

    /**
     * The default is evaluated on each call, so omitting the message logs whatever the bridge
     * reads at that moment.
     */
    fun log(message: String = ReflectionBridge.instance().readText(), isWarn: Boolean = false) {
        ReflectionBridge.instance().write(FixedTextHolder(message), isWarn)
    }

    /**
     * A null throwable stays null; otherwise it is sanitized before dispatch. Level 3 goes out as
     * 190003.
     */
    fun logEvent(
        level: Int,
        message: String?,
        throwable: Throwable?,
    ) {
        // The level is passed on shifted by a fixed offset.
        ListenerDispatcher.dispatch(level + 190000, message, throwable?.let { sanitizeThrowable(it) })
    }

    fun bytesFor(intValue: Int): ByteArray {
        return ReflectionBridge.instance().bytesFor(intValue)
    }

    fun combine(lineEncrypted: ByteArray, base64: ByteArray): ByteArray {
        return ReflectionBridge.instance().combine(lineEncrypted, base64)
    }

    fun readText(): String {
        return ReflectionBridge.instance().readText()
    }

    fun convertIfEnabled(input: ByteArray): ByteArray {
        val enabled: Boolean = SdkFlags.ENABLED
        // Without the flag the input is handed back unchanged.
        if (!enabled) {
            return input
        }
        return ReflectionBridge.instance().convert(input)
    }

    fun read(source: DataSource): ReadResult {
        // The source is closed after reading, even if the read throws.
        return source.use { ReflectionBridge.instance().read(it) }
    }

    fun dispatchKey(key: Key, value: String) {
        ReflectionBridge.instance().attach(key)
        log(value)
    }
}
