/*
 * Sends a terminal session's bytes over a TerminalChannel after a value from SessionKeys has been
 * applied to the config. launch and start enter the companion's dispatch, which either calls
 * runSession directly or re-enters itself with dual set to true. runSession resolves the authed
 * record and parses the primary session, plus a secondary one from TouchAdapter in dual mode. It
 * then locks the config and writes the primary bytes. The shared stateSeed and stateIndex counters
 * are rewritten on every path as sums taken modulo 128.
 */
package com.nordarex.tsdk.crypto

class SessionDispatcher(
    private val channel: TerminalChannel,
    private val keys: SessionKeys
) {
    fun launch(config: TerminalConfig, dual: Boolean) {
        // The dual flag travels in the third array slot, which runSession reads back as a Boolean.
        dispatch(arrayOf(this, config, dual), -656872774, 656872774, System.identityHashCode(this))
    }

    companion object {

    // Rolling counters updated along every path.
    private var stateSeed: kotlin.Int = 0
    private var stateIndex: kotlin.Int = 1

    // Runs the session unless the selector arguments resolve to 1, in which case it re-enters with dual mode on.
    @JvmStatic
    fun dispatch(o: Array<Any?>, opcode: kotlin.Int, operand: kotlin.Int, noise: kotlin.Int): Any? {
        // These masks mix the noise argument with opcode and operand, so the identity hash from
        // launch also enters the branch test.
        val notNoise = noise.inv()
        val maskA = (notNoise or opcode).inv()
        val maskB = (opcode.inv() or operand).inv()
        val consume: kotlin.Any?

        if (opcode * 765 + operand * -1527 + (operand or maskA) * 764 + ((notNoise or operand).inv() or maskB) * -1528 + ((opcode or operand.inv()).inv() or maskB or maskA) * 764 != 1) consume = runSession(o)
          else {
            val dispatcher: SessionDispatcher = o[0] as SessionDispatcher;
        val config = o[1] as TerminalConfig;
        val seed = stateSeed
        // (seed or 10) shl 1 minus (seed xor 10) is seed plus 10, so stateIndex becomes seed plus
        // 9 mod 128, e.g. 0 gives 9.
        stateIndex = (((seed or 0xa) shl 1) - (seed xor 0xa) - 1) % 128
        // Re-enters with launch's opcode and operand but with dual forced to true.
        dispatch(arrayOf(dispatcher, config, true), -656872774, 656872774, System.identityHashCode(dispatcher))
        val seedAfter = stateSeed
        val low = seedAfter and 0x67
        val high = seedAfter or 0x67
        // low xor high plus twice (high and low) is seed plus 0x67, e.g. seed 0 gives 103.
        stateIndex = ((low xor high) + ((high and low) shl 1)) % 128
        consume = null
          }

          return consume
    }

    private fun runSession(o: Array<Any?>): Any? {
        val dispatcher: SessionDispatcher = o[0] as SessionDispatcher;
        val config = o[1] as TerminalConfig;
        val dual = o[2] as Boolean;
        val seed = stateSeed
        val seedLow = seed and 1
        val seedMerged = (seed xor 1) or seedLow
        // (seed and 1) plus (seed or 1) is seed plus 1, e.g. 4 gives 5.
        stateIndex = ((seedLow and seedMerged) + (seedMerged or seedLow)) % 128
        // The !! throws NullPointerException when the config has no session for the record
        // SessionFactory returns.
        val record = config.sessionAt(
            SessionFactory.dispatch(arrayOf<Any?>(), -625532248, 625532531, System.currentTimeMillis().toInt()) as AuthedSessionRecord
        )!!
        val primarySession = SessionRecord.parse(record.readBytes(), 0).first as SessionRecord
        val secondarySession = if (dual) {
            val secondary = SessionRecord.parse(TouchAdapter(config).primary(), 0).first as SessionRecord
            val index = stateIndex
            val low = index and 0x29
            val high = index or 0x29
            // In dual mode this adds 41 to stateIndex, mod 128.
            stateSeed = ((low and high) + (high or low)) % 128
            secondary
        } else {
            val index = stateIndex
            val low = index and 9
            val shifted = ((index xor 9) or low) shl 1
            val negated = -((index or 9) and low.inv())
            // Twice (index or 9) minus (index xor 9) is index plus 9, e.g. 5 gives 14.
            stateSeed = ((shifted and negated) + (negated or shifted)) % 128
            null
        }
        // Key 4 is decoded and applied to the config before config.lock() is called.
        val handshakeValue = NumberCodec.decodeInt(dispatcher.keys.lookup(4))
        TerminalConfig.dispatch(arrayOf(config, handshakeValue), 1713867654, -1713867649, handshakeValue)
        config.lock()
        val bytes = primarySession.readBytes()
        if (secondarySession != null) {
            val current = stateSeed
            // sum is stateSeed plus 49. An even sum, e.g. stateSeed 1 giving 50, throws
            // NullPointerException before anything is written.
            val sum = (current and 0x31) + (current or 0x31)
            stateIndex = sum % 128
            if (sum % 2 == 0) {
                secondarySession.readBytes()
                throw NullPointerException()
            }
            // The secondary bytes are read but discarded, so only the primary bytes reach the
            // channel.
            secondarySession.readBytes()
        }
        dispatcher.channel.write(bytes)
        val last = stateSeed
        val low = last and 0x4f
        // mixed is last or 0x4f, and low plus mixed is last plus 79, e.g. 0 gives 79.
        val mixed = -(-((last xor 0x4f) or low))
        stateIndex = ((low xor mixed) + ((mixed and low) shl 1)) % 128
        return null
          }

          @JvmStatic
          fun start(dispatcher: SessionDispatcher, config: TerminalConfig) {
            // Passes only the dispatcher and config, with the current time truncated to Int as
            // noise.
            dispatch(arrayOf(dispatcher, config), -1199985760, 1199985761, System.currentTimeMillis().toInt())
        }
    }
}
