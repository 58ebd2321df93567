/*
 * Handles a pin pad event for a task runner. handle first checks that the provider is enabled. It
 * then has validate load the provider's bytes into the owner, either by a raw import or by
 * splitting a TLV value into header, prefix, body and optional tail tags. Next it requires the
 * prefix and header tags and matches the header's top two bits against the device's pin pad type.
 * After that it suspends on a PIN verification call and routes the outcome through the Router
 * built at construction, to fail, forward or complete.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * pinPadConfig and readerBridge are kept as properties; the remaining arguments go only to the
 * base class or into the Router.
 */
class PinPadHandler(
    owner: Owner,
    binding: Binding,
    requestBuilder: RequestBuilder,
    private val pinPadConfig: PinPadConfig2,
    private val readerBridge: ReflectionBridge,
    type: PinPadTypeProvider,
    configSource: ConfigSource,
) : AbstractTaskRunner(owner, binding, requestBuilder, pinPadConfig) {

    companion object {
        // Static entry point; every call resolves to the unsupported result for the given handler.
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, seed: Int): Any? {
            return unsupportedResult(args)
        }

        /**
         * args must hold a PinPadHandler at index 0, otherwise the cast throws before UNSUPPORTED
         * is returned; the handler itself is never used.
         */
        private fun unsupportedResult(args: Array<out Any?>): Any? {
            args[0] as PinPadHandler
            return EventResult.UNSUPPORTED
        }

        /**
         * Returns true only after a successful raw import or a full tag split; every other path
         * returns false, logging event 20021 when the first byte is -128 or the bytes are empty.
         */
        private fun validate(provider: PinPadConfigProvider, owner: Owner): Boolean {
            // The byte array is fetched anew for each test; isNotEmpty must run first, because
            // first() throws on an empty array. A leading byte of 119 hands the whole array to
            // importData, and its result becomes the result of validate.
            if ((PinPadConfigProvider.dispatch(arrayOf(provider), -1412690702, 1412690710, System.identityHashCode(provider)) as ByteArray).isNotEmpty() &&
                (PinPadConfigProvider.dispatch(arrayOf(provider), -1412690702, 1412690710, System.identityHashCode(provider)) as ByteArray).first() == 119.toByte()
            ) {
                return owner.importData(
                    PinPadConfigProvider.dispatch(arrayOf(provider), -1412690702, 1412690710, System.identityHashCode(provider)) as ByteArray,
                    DataFormat.RAW
                )
            }
            // A leading byte of -128 selects the TLV path; any other non-empty leading byte skips
            // both branches and returns false without logging.
            if ((PinPadConfigProvider.dispatch(arrayOf(provider), -1412690702, 1412690710, System.identityHashCode(provider)) as ByteArray).isNotEmpty() &&
                (PinPadConfigProvider.dispatch(arrayOf(provider), -1412690702, 1412690710, System.identityHashCode(provider)) as ByteArray).first() == (-128).toByte()
            ) {
                val tlv = PinPadConfigProvider.dispatch(arrayOf(provider), -1120439641, 1120439648, System.identityHashCode(provider)) as TlvValue
                // dataLength comes from the TLV's data object, not from the byte array, and drives
                // the range check and the tail decision.
                val dataLength = (TlvValue.dispatch(arrayOf(tlv), 1694133534, -1694133530, System.identityHashCode(tlv)) as DataObject).dataLength()
                val checkedTlv = PinPadConfigProvider.dispatch(arrayOf(provider), -1120439641, 1120439648, System.identityHashCode(provider)) as TlvValue
                // Both TLV checks must pass and dataLength must lie in 11..43 inclusive; for
                // example 10 or 44 fails here and falls through to the log call.
                if (TlvValue.dispatch(arrayOf(checkedTlv), 2114156792, -2114156791, System.identityHashCode(checkedTlv)) as Boolean &&
                    (PinPadConfigProvider.dispatch(arrayOf(provider), -1120439641, 1120439648, System.identityHashCode(provider)) as TlvValue).isComplete() &&
                    dataLength >= 11 && dataLength <= 43
                ) {
                    val headerTag = TagRegistry.dispatch(emptyArray<Any>(), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as Tag
                    // The nesting goes on only while the TagStore query returns false for the
                    // header name, then the prefix name, then the body name, so values the owner
                    // already has are never overwritten.
                    if (!(TagStore.dispatch(
                            arrayOf(owner, Tag.dispatch(arrayOf(headerTag), -523876338, 523876338, System.identityHashCode(headerTag)) as String),
                            -2035730395, 2035730395, System.identityHashCode(owner)
                        ) as Boolean)
                    ) {
                        val prefixTag = TagRegistry.dispatch(emptyArray<Any>(), 917924569, -917924437, System.currentTimeMillis().toInt()) as Tag
                        if (!(TagStore.dispatch(
                                arrayOf(owner, Tag.dispatch(arrayOf(prefixTag), -523876338, 523876338, System.identityHashCode(prefixTag)) as String),
                                -2035730395, 2035730395, System.identityHashCode(owner)
                            ) as Boolean)
                        ) {
                            val bodyTag = TagRegistry.dispatch(emptyArray<Any>(), -1682963128, 1682963325, System.currentTimeMillis().toInt()) as Tag
                            if (!(TagStore.dispatch(
                                    arrayOf(owner, Tag.dispatch(arrayOf(bodyTag), -523876338, 523876338, System.identityHashCode(bodyTag)) as String),
                                    -2035730395, 2035730395, System.identityHashCode(owner)
                                ) as Boolean)
                            ) {
                                // For dataLength exactly 11 the short-circuit skips the tail query
                                // and tailPresent is false; above 11 the tail name is queried the
                                // same way.
                                val tailPresent = dataLength > 11 && run {
                                    val tailTag = TagRegistry.dispatch(emptyArray<Any>(), 200807115, -200806937, System.currentTimeMillis().toInt()) as Tag
                                    TagStore.dispatch(
                                        arrayOf(owner, Tag.dispatch(arrayOf(tailTag), -523876338, 523876338, System.identityHashCode(tailTag)) as String),
                                        -2035730395, 2035730395, System.identityHashCode(owner)
                                    ) as Boolean
                                }
                                if (!tailPresent) {
                                    // Split the value into its header, prefix, body and optional tail tags.
                                    val bytes = (PinPadConfigProvider.dispatch(arrayOf(provider), -1120439641, 1120439648, System.identityHashCode(provider)) as TlvValue).bytes()
                                    // Header entry: byte 0 only.
                                    val headerEntry = TagRegistry.dispatch(emptyArray<Any>(), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as Tag
                                    TagStore.dispatch(
                                        arrayOf(owner, TlvValue.create(
                                            Tag.dispatch(arrayOf(headerEntry), -523876338, 523876338, System.identityHashCode(headerEntry)) as String,
                                            bytes.sliceArray(0 until 1), null, false, 28
                                        )),
                                        1037938627, -1037938624, System.identityHashCode(owner)
                                    )
                                    // Prefix entry: bytes 1 and 2.
                                    val prefixEntry = TagRegistry.dispatch(emptyArray<Any>(), 917924569, -917924437, System.currentTimeMillis().toInt()) as Tag
                                    TagStore.dispatch(
                                        arrayOf(owner, TlvValue.create(
                                            Tag.dispatch(arrayOf(prefixEntry), -523876338, 523876338, System.identityHashCode(prefixEntry)) as String,
                                            bytes.sliceArray(1 until 3), null, false, 28
                                        )),
                                        1037938627, -1037938624, System.identityHashCode(owner)
                                    )
                                    // Body entry: bytes 3 through 10, eight bytes.
                                    val bodyBytes = bytes.sliceArray(3 until 11)
                                    val bodyEntry = TagRegistry.dispatch(emptyArray<Any>(), -1682963128, 1682963325, System.currentTimeMillis().toInt()) as Tag
                                    TagStore.dispatch(
                                        arrayOf(owner, TlvValue.create(
                                            Tag.dispatch(arrayOf(bodyEntry), -523876338, 523876338, System.identityHashCode(bodyEntry)) as String,
                                            bodyBytes, null, false, 28
                                        )),
                                        1037938627, -1037938624, System.identityHashCode(owner)
                                    )
                                    // Tail entry: bytes 11 to the end, so a 15-byte value yields a
                                    // 4-byte tail of indices 11..14; at exactly 11 bytes no tail
                                    // is stored.
                                    if (bytes.size > 11) {
                                        val tailBytes = bytes.sliceArray(11 until bytes.size)
                                        val tailEntry = TagRegistry.dispatch(emptyArray<Any>(), 200807115, -200806937, System.currentTimeMillis().toInt()) as Tag
                                        TagStore.dispatch(
                                            arrayOf(owner, TlvValue.create(
                                                Tag.dispatch(arrayOf(tailEntry), -523876338, 523876338, System.identityHashCode(tailEntry)) as String,
                                                tailBytes, null, false, 28
                                            )),
                                            1037938627, -1037938624, System.identityHashCode(owner)
                                        )
                                    }
                                    // Reached only after the header, prefix, body and any tail
                                    // entries have been written to the owner.
                                    return true
                                }
                            }
                        }
                    }
                }
                // Any failed check inside the -128 branch, whether range, TLV checks or an
                // existing tag, ends here and logs dataLength before returning false.
                EventLog.record(
                    20021,
                    LogDetails.dispatch(arrayOf<Any>(dataLength), 1949768429, -1949768428, dataLength) as LogDetail,
                    4
                )
            } else if ((PinPadConfigProvider.dispatch(arrayOf(provider), -1412690702, 1412690710, System.identityHashCode(provider)) as ByteArray).isEmpty()) {
                // An empty value logs a length of 0.
                EventLog.record(
                    20021,
                    LogDetails.dispatch(arrayOf<Any>(0), 1949768429, -1949768428, 0) as LogDetail,
                    4
                )
            }
            return false
        }
    }

    /**
     * Holds the failure, forward and complete paths used by handle.
     */
    private val router = Router(requestBuilder, readerBridge, configSource, type)

    /**
     * Builds a request from the base-class requestBuilder, owner and binding with fixed primary
     * terminal settings; only the SizeSpec taken from fontScale varies between calls.
     */
    override fun buildResponse(
        fontScale: PinPadConfigProvider,
    ): EventResult {
        ReflectionBridge.dispatch(arrayOf(owner()), 1467806678, -1467806678, System.currentTimeMillis().toInt())
        val requestBuilder = this.requestBuilder()
        val owner = this.owner()
        val binding = this.binding()
        // Three zero bytes passed as fixed request data.
        val bArr = ByteArray(3)
        return RequestBuilder.build(
            requestBuilder, owner,
            binding,
            Terminal.PRIMARY, TerminalConfig.PRIMARY, bArr, Flavor.DEFAULT,
            ValueQualifier.DEFAULT, false,
            Terminal.PRIMARY,
            PinPadConfigProvider.dispatch(arrayOf(fontScale), -1653457936, 1653457941, System.identityHashCode(fontScale)) as SizeSpec,
            null, null, null, null, null,
            null, null, null, false, false, 4193280
        )
    }

    /**
     * Steps run in a fixed order, and each early return skips everything after it: enabled check,
     * validation, tag check, type match, PIN verification, then forward or complete.
     */
    override suspend fun handle(provider: PinPadConfigProvider): EventResult {
        EventLog.record(20020, null, 6)
        // A disabled provider fails with NOT_ENABLED and passes the provider's byte data along
        // with the failure.
        if (!(PinPadConfigProvider.dispatch(arrayOf(provider), 885739007, -885739006, System.identityHashCode(provider)) as Boolean)) {
            return router.failWithData(
                owner(), binding(), ErrorCode.NOT_ENABLED,
                PinPadConfigProvider.dispatch(arrayOf(provider), -293941066, 293941070, System.identityHashCode(provider)) as ByteArray
            )
        }
        // validate also writes the split tags into the owner, so it must run before the tag
        // lookups below.
        if (!validate(provider, owner())) {
            return Router.fail(router, owner(), binding(), ErrorCode.INVALID_DATA)
        }
        val store: TagStore = owner()
        val prefixTag = TagRegistry.dispatch(emptyArray<Any>(), 917924569, -917924437, System.currentTimeMillis().toInt()) as Tag
        val prefixName = Tag.dispatch(arrayOf(prefixTag), -523876338, 523876338, System.identityHashCode(prefixTag)) as String
        val headerTag = TagRegistry.dispatch(emptyArray<Any>(), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as Tag
        val headerName = Tag.dispatch(arrayOf(headerTag), -523876338, 523876338, System.identityHashCode(headerTag)) as String
        // Both the prefix and header names must be present; the raw-import path in validate does
        // not write them, so it may end here with MISSING_TAGS.
        if (!store.hasTags(listOf(prefixName, headerName))) {
            return Router.fail(router, owner(), binding(), ErrorCode.MISSING_TAGS)
        }
        val infoRequest = DeviceInfoRequest(owner())
        // The device's pin pad type is read through a DeviceInfoRequest on the owner.
        val pinPadType = (Commands.dispatch(arrayOf(infoRequest), 2106415163, -2106415163, System.identityHashCode(infoRequest)) as DeviceInfo).pinPadType()
        // The !! relies on hasTags above having confirmed that the header name is present.
        val header = owner().findTag(TagRegistry.dispatch(emptyArray<Any>(), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as Tag)!!
        // The two top bits of the first header byte select which pin pad types are accepted.
        val mode = (header.bytes()[0].toInt() and 0x3f.inv()).toByte()
        // Masking with 0xC0 keeps bits 7 and 6. First byte 0x45 gives 64 and accepts STANDARD
        // only; 0x85 gives -128 and accepts STANDARD or EXTENDED; 0x05 gives 0 and accepts any
        // type; 0xC5 gives -64 and is rejected.
        val accepted = (mode == 64.toByte() && pinPadType == PinPadType.STANDARD) ||
            (mode == (-128).toByte() && (pinPadType == PinPadType.STANDARD || pinPadType == PinPadType.EXTENDED)) ||
            mode == 0.toByte()
        if (!accepted) {
            return Router.fail(router, owner(), binding(), ErrorCode.UNSUPPORTED_TYPE)
        }
        // The instance is created and dropped; the verification call goes through the static
        // dispatch below.
        PinVerification()
        // The block either returns a result directly or returns COROUTINE_SUSPENDED, in which case
        // handle resumes with the value passed to the continuation; either way it is cast to
        // EventResult.
        val result = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            PinVerification.dispatch(
                arrayOf(owner(), binding(), pinPadConfig, continuation),
                1210738048, -1210738048, System.currentTimeMillis().toInt()
            )
        } as EventResult
        // Any verification outcome other than PROCEED is returned to the caller unchanged.
        if (result !== EventResult.PROCEED) {
            return result
        }
        // When the owner holds no records, a request goes out on the secondary terminal before
        // routing.
        if (owner().records().isEmpty()) {
            requestBuilder().send(owner(), binding(), Terminal.SECONDARY, TerminalConfig.SECONDARY, true, ByteArray(3))
        }
        val currentOwner = owner()
        val followUpTag = TagRegistry.dispatch(emptyArray<Any>(), -1924426624, 1924426856, System.currentTimeMillis().toInt()) as Tag
        val hasFollowUp = TagStore.dispatch(
            arrayOf(currentOwner, Tag.dispatch(arrayOf(followUpTag), -523876338, 523876338, System.identityHashCode(followUpTag)) as String),
            -2035730395, 2035730395, System.identityHashCode(currentOwner)
        ) as Boolean
        // A present follow-up tag forwards with the provider; otherwise the flow completes.
        if (hasFollowUp) {
            return router.forward(owner(), binding(), pinPadConfig, provider)
        }
        return router.complete(owner(), binding(), pinPadConfig)
    }

    /**
     * Status updates are not handled and always yield UNSUPPORTED.
     */
    override fun onUpdate(update: StatusUpdate): EventResult {
        return EventResult.UNSUPPORTED
    }

    /**
     * Routes through the companion dispatch, which ignores its keys and returns UNSUPPORTED.
     */
    override fun defaultResult(): EventResult {
        return dispatch(arrayOf(this), 1647444766, -1647444766, System.identityHashCode(this)) as EventResult
    }
}
