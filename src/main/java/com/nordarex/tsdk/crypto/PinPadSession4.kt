/*
 * Wraps a global endpoint as a child indicator, exposing values derived from it and building a
 * message whose handler may adjust incoming payloads. The key and flag are read from the endpoint
 * once, at construction. pinPadType and stepResult are mutable state, written and read through the
 * companion dispatch. buildMessage runs a request, inspects the returned entry list, attaches a
 * handler, and returns a new message bound to context().
 */
package com.nordarex.tsdk.crypto

class PinPadSession4(
    source: SessionSource,
    cx: ConfigSource?,
    listener: SessionListener
) : ChildIndicatorBase<GlobalEndpoint>(
    source, cx, listener,
    IndicatorKind
        .GLOBAL_ENDPOINT
) {
    /**
     * Has no value until dispatch's fallback branch sets it; reading it earlier, as dispatch sum 6
     * does, throws.
     */
    lateinit var pinPadType: PinPadType

    val encodedKey: ByteArray = ByteEncoder.encode(endpoint().identifier(), 5)

    val endpointFlag: Boolean = endpoint()
        .flag()

    var stepResult: StepResult = StepResult
        .INITIAL

    fun encodedValue(): ByteArray? {
        val value = endpoint().value()
        if (value != null) {
            // Integer division truncates toward zero: 12345 gives 123, -50 gives 0 and is still
            // encoded, while -150 gives -1 and yields null.
            val units = value.toLong() / 100L
            if (units >= 0L) {
                return ByteEncoder.dispatch(arrayOf<Any?>(units, 3), -1326837538, 1326837540, 3) as ByteArray
            }
        }
        return null
    }

    fun buildMessage(): Message {
        val request = ListRequest(this)
        val response = BaseHolder.dispatch(
            arrayOf<Any?>(request), 2106415163, -2106415163, System.identityHashCode(request)
        ) as ListResponse
        val entries = ListResponse.dispatch(
            arrayOf<Any?>(response), 1104529132, -1104529132, System.identityHashCode(response)
        ) as EntryList
        val listKey = Keys.dispatch(
            arrayOf<Any?>(), 1377461080, -1377461052, System.currentTimeMillis().toInt()
        ) as Key
        // Evaluated once here; the handler below captures this Boolean, so it never sees later
        // changes to entries.
        val hasEntry = entries.hasEntry(
            Key.dispatch(arrayOf<Any?>(listKey), -523876338, 523876338, System.identityHashCode(listKey)) as String
        )
        attach(createHandler(entries, true) { message: Message ->
            val matchKey = Keys.dispatch(
                arrayOf<Any?>(), -1881882504, 1881882737, System.currentTimeMillis().toInt()
            ) as Key
            if (message.header().name() ==
                Key.dispatch(arrayOf<Any?>(matchKey), -523876338, 523876338, System.identityHashCode(matchKey)) as String
            ) {
                // The payload is adjusted only when the list lacked this key's entry at build
                // time.
                if (!hasEntry) {
                    val other = messageFor(
                        Keys.dispatch(
                            arrayOf<Any?>(), -1609906460, 1609906800, System.currentTimeMillis().toInt()
                        ) as Key
                    )
                    val payload = message.payload()
                    // Merge the first byte of the other message's payload into this one.
                    payload[0] = (message.payload()[0].toInt() or other.payload()[0].toInt()).toByte()
                }
            }
        })
        val messageKey = Keys.dispatch(
            arrayOf<Any?>(), -1615469829, 1615469915, System.currentTimeMillis().toInt()
        ) as Key
        return Message.create(
            Key.dispatch(arrayOf<Any?>(messageKey), -523876338, 523876338, System.identityHashCode(messageKey)) as String,
            context()
        )
    }

    companion object {
        /** Shared entry point; the member is chosen by the sum of [selector] and [offset]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, seed: Int): Any? {
            val session = args[0] as PinPadSession4
            // Sums 1 to 7 select a member, and any other sum stores args[1] as pinPadType. For
            // example, selector 10 with offset -7 gives 3, which stores args[1] as stepResult and
            // returns null.
            return when (selector + offset) {
                1 -> session.encodedKey
                2 -> session.buildMessage()
                3 -> {
                    session.stepResult = args[1] as StepResult
                    null
                }
                4 -> session.stepResult
                5 -> session.endpointFlag
                6 -> session.pinPadType
                7 -> session.encodedValue()
                else -> {
                    session.pinPadType = args[1] as PinPadType
                    null
                }
            }
        }
    }
}
