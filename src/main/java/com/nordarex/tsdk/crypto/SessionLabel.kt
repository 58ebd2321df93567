/*
 * Holds a terminal session and a text label, and exposes them as label, session and mode. clear
 * resets the session and empties the text. Every accessor and the static dispatch entry go through
 * the companion's private helpers. Those helpers also update two shared static counters, and the
 * counters' parity decides whether readLabel or readMode throws.
 */
package com.nordarex.tsdk.crypto

/**
 * text is a var only because clearLabel overwrites it with an empty string.
 */
class SessionLabel(private val sessionRef: TerminalSession2, private var text: String) :
    ModeHandler() {
    /**
     * The mode is fixed at LABEL for every instance.
     */
    private val modeRef = ModeType.LABEL

    override fun getMode(): ModeType {
        return readMode(this)
    }

    val label: String
        get() {
            return readLabel(this)
        }

    override fun clear() {
        clearLabel(this)
    }

    val session: TerminalSession2
        get() {
            return readSession(this)
        }

    companion object {
        // Guard counters: guardCounter stays even and guardMirror odd, so the throwing branches are not taken.
        private var guardCounter = 0
        private var guardMirror = 1

        /** Runs the member chosen by [first] + [second] on the label in [args]; [hash] is not used. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val target = args[0] as SessionLabel
            // For example, first 0 and second 3 sum to 3, which clears the label and returns null.
            // Any sum other than 1, 2 or 3 falls through to reading the label.
            return when (first + second) {
                1 -> readMode(target)
                2 -> readSession(target)
                3 -> {
                    clearLabel(target)
                    null
                }
                else -> readLabel(target)
            }
        }

        private fun readLabel(target: SessionLabel): String {
            // Worked example: with guardCounter 0, step is 103. guardMirror becomes 103, step is
            // odd, and the text is returned.
            val step = guardCounter + 0x67
            guardMirror = step % 128
            val text = target.text
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return text
        }

        private fun readMode(target: SessionLabel): ModeType {
            // Worked example: with guardMirror 1, step is 46. guardCounter becomes 46, step is
            // even, and LABEL is returned.
            val step = guardMirror + 0x2d
            guardCounter = step % 128
            val mode = target.modeRef
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return mode
        }

        private fun readSession(target: SessionLabel): TerminalSession2 {
            val counter = guardCounter
            guardMirror = (counter + 0x1b) % 128
            val session = target.sessionRef
            // This second write overwrites the first, so guardMirror ends as counter + 0x33 mod
            // 128, which is odd while counter is even.
            guardMirror = (counter + 0x33) % 128
            return session
        }

        private fun clearLabel(target: SessionLabel) {
            guardMirror = (guardCounter + 0x73) % 128
            // The session is reset before the text is emptied, so if reset throws, the old text is
            // kept.
            target.sessionRef.reset()
            target.text = ""
            // Worked example: with guardCounter 0, guardMirror becomes 115, and guardCounter
            // becomes (115 + 113) % 128 = 100, which stays even.
            guardCounter = (guardMirror + 0x71) % 128
        }
    }
}
