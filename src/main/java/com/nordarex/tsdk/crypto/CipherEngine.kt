/*
 * Turns each public create call into a SessionResult by casting the incoming PinPadContext to
 * PinPadSession and handing it to a private builder. Four builders pass through sessionFor into
 * buildSession, which assembles a SessionConfig and an envelope and then calls buildResult with
 * options from buildOptions. activeSession calls buildSession directly, while standardSession,
 * internalSession and createSession assemble their own config. sendControl issues a command and
 * returns nothing. No instance state is kept, and the companion getters create new byte arrays on
 * every read.
 */
package com.nordarex.tsdk.crypto

/**
 * Session implementation that builds [SessionResult]s for a [PinPadSession].
 *
 * Every variant differs only in the terminal, flavor, channel mode, qualifier
 * and command set it hands to [buildSession].
 */
public class CipherEngine : BaseSession(), SessionFactory, TransactionProcessor {

    /**
     * Every create method casts with as, so a context that is not a PinPadSession throws
     * ClassCastException before any session is built.
     */
    public override fun createDefaultSession(context: PinPadContext, channel: Channel): SessionResult =
        defaultSession(context as PinPadSession, channel)

    public override fun createPayloadSession(context: PinPadContext, channel: Channel, payload: ByteArray): SessionResult =
        payloadSession(context as PinPadSession, channel, payload)

    public override fun createActiveSession(context: PinPadContext, channel: Channel, payload: ByteArray): SessionResult =
        activeSession(context as PinPadSession, channel, payload)

    public override fun createExtendedSession(context: PinPadContext, channel: Channel): SessionResult =
        extendedSession(context as PinPadSession, channel)

    public override fun createBasicSession(context: PinPadContext, channel: Channel): SessionResult =
        basicSession(context as PinPadSession, channel)

    public override fun createStandardSession(context: PinPadContext, channel: Channel): SessionResult =
        standardSession(context as PinPadSession, channel)

    public override fun createInternalSession(context: PinPadContext, channel: Channel): SessionResult =
        internalSession(context as PinPadSession, channel)

    private fun buildSession(
        terminal: Terminal,
        flavor: Flavor,
        session: PinPadSession,
        channel: Channel,
        mode: ChannelMode,
        qualifier: ValueQualifier,
        parameters: ByteArray,
        commandSet: CommandSet
    ): SessionResult {
        // The caller's terminal, command set and parameters go into the config, while transport
        // and protocol always come from the BaseSession defaults.
        val config = SessionConfig(
            terminal,
            BaseSession.defaultTransport(),
            commandSet,
            BaseSession.defaultProtocol(),
            parameters
        )
        // The envelope always receives emptyParameters(), never the parameters argument, so caller
        // bytes reach only the config.
        val envelope = BaseSession.buildEnvelope(session, terminal, mode, emptyParameters())
        // The third argument is null here; createSession is the only caller that supplies a
        // context description.
        return buildResult(
            session,
            channel,
            null,
            BaseSession.buildOptions(flavor, qualifier, true, null, null, null),
            envelope,
            config
        )
    }

    private fun defaultSession(session: PinPadSession, channel: Channel): SessionResult =
        sessionFor(session, channel, ChannelMode.SECURE, CommandSet.DEFAULT)

    // The payload is only required to be present; the session itself does not carry it.
    private fun payloadSession(session: PinPadSession, channel: Channel, payload: ByteArray): SessionResult =
        sessionFor(session, channel, ChannelMode.SECURE, CommandSet.PAYLOAD)

    /**
     * Unlike payloadSession, the payload is passed on as the config parameters, with the active
     * terminal, the default channel mode and Flavor.CUSTOM.
     */
    private fun activeSession(session: PinPadSession, channel: Channel, payload: ByteArray): SessionResult =
        buildSession(
            BaseSession.activeTerminal(),
            Flavor.CUSTOM,
            session,
            channel,
            BaseSession.defaultChannelMode(),
            ValueQualifier.PAYLOAD,
            payload,
            CommandSet.PAYLOAD
        )

    /**
     * Shares sessionFor's EXTERNAL defaults and differs from the basic session only in its command
     * set.
     */
    private fun extendedSession(session: PinPadSession, channel: Channel): SessionResult =
        sessionFor(session, channel, ChannelMode.SECURE, CommandSet.EXTENDED)

    private fun basicSession(session: PinPadSession, channel: Channel): SessionResult =
        sessionFor(session, channel, ChannelMode.SECURE, CommandSet.BASIC)

    /**
     * Transport.DEFAULT is used directly, and the envelope is built for Terminal.STANDARD in PLAIN
     * mode while the config takes defaultTerminal().
     */
    private fun standardSession(session: PinPadSession, channel: Channel): SessionResult {
        val config = SessionConfig(
            BaseSession.defaultTerminal(),
            Transport.DEFAULT,
            BaseSession.defaultCommandSet(),
            BaseSession.defaultProtocol(),
            BaseSession.defaultParameters()
        )
        val envelope = BaseSession.buildEnvelope(session, Terminal.STANDARD, ChannelMode.PLAIN, emptyParameters())
        return buildResult(
            session,
            channel,
            null,
            BaseSession.buildOptions(Flavor.STANDARD, ValueQualifier.STANDARD, true, null, null, null),
            envelope,
            config
        )
    }

    /**
     * No envelope is built, so buildResult receives null for it. The config uses the INTERNAL
     * terminal and protocol, while the options pair Flavor.EXTERNAL with the INTERNAL qualifier.
     */
    private fun internalSession(session: PinPadSession, channel: Channel): SessionResult {
        val config = SessionConfig(
            Terminal.INTERNAL,
            BaseSession.defaultTransport(),
            BaseSession.defaultCommandSet(),
            Protocol.INTERNAL,
            BaseSession.defaultParameters()
        )
        return buildResult(
            session,
            channel,
            null,
            BaseSession.buildOptions(Flavor.EXTERNAL, ValueQualifier.INTERNAL, true, null, null, null),
            null,
            config
        )
    }

    /**
     * Builds no result and sends the three control bytes in DIRECT mode with a null final
     * argument.
     */
    public fun sendControl(session: PinPadSession, channel: Channel) {
        BaseSession.sendCommand(session, channel, Terminal.CONTROL, ChannelMode.DIRECT, controlParameters(), null)
    }

    /**
     * Terminal, flavor, qualifier and key parameters are fixed here, so only the channel mode and
     * command set vary, and all four callers pass SECURE.
     */
    private fun sessionFor(
        session: PinPadSession,
        channel: Channel,
        mode: ChannelMode,
        commandSet: CommandSet
    ): SessionResult =
        buildSession(
            Terminal.EXTERNAL,
            Flavor.EXTERNAL,
            session,
            channel,
            mode,
            BaseSession.defaultQualifier(),
            BaseSession.keyParameters(),
            commandSet
        )

    /**
     * The terminal argument reaches only the envelope, while the config uses configuredTerminal().
     */
    public fun createSession(
        session: PinPadSession,
        channel: Channel,
        terminal: Terminal,
        flavor: Flavor,
        marker: Marker
    ): SessionResult {
        val config = SessionConfig(
            BaseSession.configuredTerminal(),
            BaseSession.defaultTransport(),
            BaseSession.defaultCommandSet(),
            BaseSession.defaultProtocol(),
            BaseSession.defaultParameters()
        )
        val envelope = BaseSession.buildEnvelope(session, terminal, ChannelMode.DIRECT, emptyParameters())
        // This is the only buildOptions call that passes false as the fourth argument and a marker
        // as the sixth.
        val options = BaseSession.buildOptions(flavor, BaseSession.defaultQualifier(), true, false, null, marker)
        return buildResult(session, channel, ContextMapper.describe(session), options, envelope, config)
    }

    public companion object {
        // A fresh array is returned on every access so callers may modify it.
        private val controlBytes: ByteArray
            get() = byteArrayOf(0, 0, 3)

        /**
         * Like controlBytes, this getter returns a new three-byte array on each access.
         */
        private val emptyBytes: ByteArray
            get() = byteArrayOf(0, 0, 0)

        /**
         * Each call reads the getter again, so two calls return separate arrays of equal content.
         */
        public fun controlParameters(): ByteArray = controlBytes

        public fun emptyParameters(): ByteArray = emptyBytes
    }
}
