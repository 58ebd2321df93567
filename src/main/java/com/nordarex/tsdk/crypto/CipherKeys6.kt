/*
 * Holds two key arrays, a Terminal and a TransitionVisibility. The getters update a counter pair
 * in the companion, which every instance shares. firstKey, secondKey, terminalValue and
 * combinedKey throw NullPointerException when their step is odd. So the result of a getter depends
 * on the getters that ran before it, on any instance.
 */
package com.nordarex.tsdk.crypto

class CipherKeys6(
    private val key1: ByteArray,
    private val key2: ByteArray,
    private val terminal: Terminal,
    private val visibility: TransitionVisibility
) {
    val firstKey: ByteArray
        get() {
            val counter = secondaryCounter
            // With the starting values, step is 1 + 103 = 104, which is even, so key1 is returned
            // and primaryCounter becomes 56.
            val step = counter + 103
            primaryCounter = step % 128
            if (step % 2 != 0) {
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    throw e
                }
            }
            primaryCounter = (counter + 55) % 128
            // This returns the stored array itself, not a copy, so any writes by the caller change
            // this object's key.
            return key1
        }

    val secondKey: ByteArray
        get() {
            val step = secondaryCounter + 113
            primaryCounter = step % 128
            return if (step % 2 == 0) {
                key2
            } else {
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    throw e
                }
            }
        }

    val terminalValue: Terminal
        get() {
            val step = secondaryCounter + 9
            primaryCounter = step % 128
            return if (step % 2 == 0) {
                terminal
            } else {
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    throw e
                }
            }
        }

    val visibilityValue: TransitionVisibility
        get() {
            val step = primaryCounter + 93
            secondaryCounter = step % 128
            val value = visibility
            // This getter has no exception path. For example, a primaryCounter of 0 gives a
            // secondaryCounter of 93 and a primaryCounter of 108.
            primaryCounter = (secondaryCounter + 15) % 128
            return value
        }

    // Three bytes of each key followed by the terminal and visibility bytes
    val combinedKey: ByteArray
        get() {
            secondaryCounter = (primaryCounter + 21) % 128
            // key1 and key2 must each hold at least three bytes, or indexing throws
            // ArrayIndexOutOfBoundsException.
            val bs = ByteArray(8)
            bs[0] = key1[0]
            bs[1] = key1[1]
            bs[2] = key1[2]
            bs[3] = key2[0]
            bs[4] = key2[1]
            bs[5] = key2[2]
            bs[6] = terminal.code()
            bs[7] = visibility.flag()
            // If primaryCounter is 0 on entry, secondaryCounter is 21 and step is 100, so the
            // array is returned.
            val step = secondaryCounter + 79
            primaryCounter = step % 128
            return if (step % 2 == 0) {
                bs
            } else {
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    throw e
                }
            }
        }

    companion object {
        // Control-flow counters; an odd step aborts the call
        private var primaryCounter = 0
        private var secondaryCounter = 1
    }
}
