/*
 * Decodes and encodes a three-byte header held by ByteBufferBase. Byte 0 carries a high nibble and
 * a Session code, byte 1 carries two flag bits and a ModeConstants bit, and byte 2 carries a Sink
 * code. readInto fills the buffer through the base class and then splits these bytes into fields,
 * while buffer packs the fields back before handing off to the base class. Each accessor also
 * advances the two shared counters, and several of them throw when a counter sum has the checked
 * parity.
 */
package com.nordarex.tsdk.crypto

class ChannelHeader : ByteBufferBase(Config.holdTime.asInt()) {
    private var nibble: Int = 0
    private lateinit var session: Session
    private lateinit var modeConstants: ModeConstants
    private lateinit var sink: Sink
    private var flagA: Boolean = false
    private var flagB: Boolean = false

    /**
     * The base class reads first, so header() holds fresh bytes before they are decoded, and its
     * result is returned unchanged. For byte 0 = 0x3A and byte 1 = 0x06, nibble becomes 3,
     * Session.of gets 0x0A, both flags become true and ModeConstants.of gets 0.
     */
    private fun defaultReadInto(target: ByteArray?, offset: Int): Int {
        counterB = (counterA + 7) % 128
        val r = super.readInto(target, offset)
        nibble = (header()[0].toInt() and 0xF0) shr 4
        assignSession(
            Session.of(
                (header()[0].toInt() and 0x0F).toByte()
            )
        )
        flagA = if ((header()[1].toInt() and 0x04) == 0x04) {
            counterA = (counterB + 113) % 128
            counterA = (counterB + 89) % 128
            true
        } else {
            counterB = (counterA + 61) % 128
            false
        }
        flagB = if ((header()[1].toInt() and 0x02) == 0x02) {
            counterA = (counterB + 83) % 128
            counterB = (counterA + 13) % 128
            true
        } else {
            counterA = (counterB + 79) % 128
            false
        }
        assignModeConstants(
            ModeConstants.of(
                (header()[1].toInt() and 0x01).toByte()
                )
            )
        assignSink(
            Sink.of(header()[2])
        )

        counterB = (counterA + 115) % 128
        return r
    }

    /**
     * Mirrors readInto by rebuilding bytes 0 to 2 from the stored fields, so session,
     * modeConstants and sink must already be set. With nibble 3, session code 0x0A, flagA true,
     * flagB false and mode code 1, byte 0 becomes 0x3A and byte 1 becomes 0x05.
     */
    private fun defaultBuffer(): ByteArray {
        counterB = (counterA + 31) % 128
        header()[0] = ((nibble shl 4) or getSessionValue().code().toInt()).toByte()
        val flagABit = if (flagA) {
            counterA = (counterB + 115) % 128
            counterA = (counterB + 7) % 128
            1
        } else {
            counterB = (counterA + 117) % 128
            0
        }
        val flagBBit = if (flagB) {
            counterB = (counterA + 45) % 128
            1
        } else {
            counterA = (counterB + 41) % 128
            0
        }
        header()[1] = ((flagABit shl 2) or (flagBBit shl 1) or getModeConstants().code().toInt()).toByte()
        header()[2] = getSinkValue().code()
        val result = super.buffer()
        counterA = (counterB + 27) % 128
        return result
    }

    private fun assignSink(value: Sink) {
        val step = counterA + 125
        counterB = step % 128
        sink = value
        val next = counterB + 105
        counterA = next % 128
        // The sink is stored before this check, so it stays set even when the exception is thrown.
        if (next % 2 == 0) throw NullPointerException()
    }

    private fun getSinkValue(): Sink {
        counterA = (counterB + 59) % 128
        val value = sink
        val next = counterA + 31
        counterB = next % 128
        if (next % 2 != 0) throw ArithmeticException("/ by zero")
        return value
    }

    override fun readInto(target: ByteArray?, offset: Int): Int {
        return defaultReadInto(target, offset)
    }

    override fun buffer(): ByteArray {
        return defaultBuffer()
    }

    fun isFlagB(): Boolean {
        counterA = (counterB + 47) % 128
        val value = flagB
        val next = counterA + 11
        counterB = next % 128
        if (next % 2 != 0) throw NullPointerException()
        return value
    }

    fun isFlagA(): Boolean {
        val step = counterB + 83
        counterA = step % 128
        if (step % 2 == 0) throw NullPointerException()
        val value = flagA
        val next = counterA + 61
        counterB = next % 128
        if (next % 2 != 0) throw ArithmeticException("/ by zero")
        return value
    }

    /**
     * Both checks derive from counterB. With counterB at 0 the sums are 59 and 25, both odd, so
     * the value is returned.
     */
    fun getModeConstants(): ModeConstants {
        val step = counterB + 59
        counterA = step % 128
        if (step % 2 == 0) throw NullPointerException()
        val value = modeConstants
        val next = counterB + 25
        counterA = next % 128
        if (next % 2 == 0) throw NullPointerException()
        return value
    }

    private fun assignModeConstants(value: ModeConstants) {
        val step = counterA + 51
        counterB = step % 128
        modeConstants = value
        // Throws when counterA plus 51 is odd, after modeConstants has already been replaced.
        if (step % 2 != 0) throw NullPointerException()
    }

    private fun getSessionValue(): Session {
        val step = counterB + 23
        counterA = step % 128
        if (step % 2 == 0) throw NullPointerException()
        val value = session
        val next = counterA + 59
        counterB = next % 128
        if (next % 2 != 0) throw NullPointerException()
        return value
    }

    private fun assignSession(value: Session) {
        val step = counterA + 107
        counterB = step % 128
        session = value
        // For example, counterA 1 gives a step of 108, which is even, so nothing is thrown and
        // counterB ends at 66.
        if (step % 2 != 0) throw ArithmeticException("/ by zero")
        counterB = (counterA + 65) % 128
    }

    /**
     * Every ChannelHeader instance shares both counters, so a call through any instance changes what
     * later accessor calls do.
     */
    companion object {
        // Shared state for the parity checks guarding each accessor.
        private var counterA = 1;
        private var counterB = 0;
    }
}
