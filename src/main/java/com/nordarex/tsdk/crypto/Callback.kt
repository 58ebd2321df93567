/*
 * Keeps a process-wide list of Callback listeners that can be added one at a time and later fired
 * all at once, with both public entry points going through dispatch. Dispatch uses its three
 * integer keys to choose between adding a listener and draining the list. The list is guarded by a
 * single lock object, and drain takes the whole list before it calls any listener.
 */
package com.nordarex.tsdk.crypto

fun interface Callback {
    fun onEvent()

    companion object Registry {
        private var seedA: Int = 0
        private var stateX: Int = 1

        private var listeners = ArrayList<Callback>()
        private val lock = Any()

        // With seedA at 0, sum is 51 and stateX becomes 51 % 128 = 51, so the odd check means the
        // exception is not thrown during class setup.
        init {
            val sum = seedA + 51
            stateX = sum % 128
            if (sum % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        fun register(cb: Callback) {
            dispatch(arrayOf<Any?>(cb), -1807070358, 1807070359, System.currentTimeMillis().toInt())
        }

        fun flush() {
            dispatch(arrayOf<Any?>(), -1191074232, 1191074232, System.currentTimeMillis().toInt())
        }

        // Swaps in a fresh list under the lock and runs the old listeners outside it, so a
        // listener that registers during onEvent lands in the new list and waits for the next
        // flush; args is ignored.
        private fun drain(args: Array<Any?>): Any? = (synchronized(lock) { val snapshot = listeners; listeners = ArrayList(); snapshot }).forEach { it.onEvent() }.let { null }
        // args[0] must be a Callback or the cast throws ClassCastException; duplicates are added
        // again and fire once per entry.
        private fun enqueue(args: Array<Any?>): Any? = (args[0] as Callback).let { cb -> synchronized(lock) { listeners.add(cb) } }.let { null }

        // The mixed arithmetic on the keys evaluates to 1 for enqueue; anything else drains.
        fun dispatch(args: Array<Any?>, keyA: Int, keyB: Int, keyC: Int): Any? {
            // Only an expression value of exactly 1 routes to enqueue; every other value,
            // including from unexpected key triples, drains instead.
            val notA = keyA.inv()
            val notB = keyB.inv()
            val notC = keyC.inv()
            return if (keyA * -209 + keyB * -209 + (notA or notB).inv() * 210 +
                ((notB or notC).inv() or (notA or keyC).inv()) * 210 +
                ((keyA or notB or keyC).inv() or (keyB or (notA or notC)).inv()) * 210 != 1
            ) drain(args) else enqueue(args)
        }
    }
}
