/*
 * Defines a closed set of serializable labels. Two stateless kinds are equal to any instance of
 * their own class, and three holder kinds carry a Throwable, a LabelValue or a LabelType. The
 * stateless kinds send hashCode and equals through a companion dispatch, which picks a branch from
 * two integer keys. Each override's key pair therefore decides which behaviour it gets. The holder
 * kinds return their wrapped value through unwrap.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable

sealed class SecureLabel : Serializable {

    /**
     * Label without state; all instances of this class are equal.
     */
    class Identity(
    ) : SecureLabel() {

        companion object {

            /**
             * Routes to the hash code when [a] + [b] is 1, otherwise to the equality check.
             */
            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun dispatch(args: Array<Any?>, a: Int, b: Int, seed: Int): Any {
                val notA = a.inv()
                val notB = b.inv()
                val notAOrNotB = notA or notB
                val notSeed = seed.inv()
                val aOrNotSeed = a or notSeed
                // The expression works bit by bit to a + b with 32-bit wraparound, whatever the
                // seed. For hashCode, -233973750 + 233973751 gives 1; for equals, -1782531346 +
                // 1782531346 gives 0.
                return when (a * 569 + b * 569 +
                        (notAOrNotB.inv() or (notA or notSeed).inv() or (notB or notSeed).inv()) * -1136 +
                        ((notA or seed).inv() or (notB or seed).inv() or (aOrNotSeed or b).inv()) * -568 +
                        (aOrNotSeed.inv() or (b or notSeed).inv() or (notAOrNotB or seed).inv()) * 568) {
                    1 -> compare(args)
                    else -> probe(args)
                }
            }

            private fun compare(args: Array<Any?>): Any {
                val a = args[0] as Identity
                // Every Identity shares one Class object, so all instances hash alike, which
                // matches the class-only equality in probe. The value can differ between JVM runs.
                return a.javaClass.hashCode()
            }

            private fun probe(args: Array<Any?>): Any {
                val a = args[0] as Identity
                val b = args[1]
                if (a === b) return true
                // A null or differently typed argument yields false. Because only the class is
                // compared, a deserialized copy still equals the original.
                return a::class.java == b?.javaClass
            }
        }

        override fun hashCode(): Int = dispatch(arrayOf(this), -233973750, 233973751, System.identityHashCode(this)) as Int

        override fun equals(other: Any?): Boolean = dispatch(arrayOf(this, other), -1782531346, 1782531346, System.identityHashCode(this)) as Boolean
    }

    /**
     * Label without state; all instances of this class are equal.
     */
    class ListenerIdentity(
    ) : SecureLabel() {

        companion object {

            /**
             * Routes to the equality check when [a] + [b] is 1, otherwise to the hash code.
             */
            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun dispatch(args: Array<Any?>, a: Int, b: Int, seed: Int): Any {
                val notA = a.inv()
                val notSeed = seed.inv()
                val notAOrNotSeed = notA or notSeed
                val notB = b.inv()
                val notSeedOrNotB = notSeed or notB
                // As in Identity, this sums to a + b whatever the seed, but the branches are
                // swapped. The equals keys 1931708206 and -1931708205 give 1 and reach probe,
                // while the hashCode keys cancel to 0 and reach compare.
                return when (a * -183 + b * -183 +
                        ((notAOrNotSeed or b).inv() or (notSeedOrNotB or a).inv()) * -184 +
                        (notSeedOrNotB.inv() or ((notA or notB).inv() or notAOrNotSeed.inv())) * 184 +
                        (a or b) * 184) {
                    1 -> probe(args)
                    else -> compare(args)
                }
            }

            private fun compare(args: Array<Any?>): Any {
                val a = args[0] as ListenerIdentity
                return a.javaClass.hashCode()
            }

            private fun probe(args: Array<Any?>): Any {
                val a = args[0] as ListenerIdentity
                val b = args[1]
                if (a === b) return true
                val t = a::class.java
                val u = b?.javaClass
                // A null other gives a null class and so false.
                return t == u
            }
        }

        override fun hashCode(): Int = dispatch(arrayOf(this), -1234972864, 1234972864, System.identityHashCode(this)) as Int

        override fun equals(other: Any?): Boolean = dispatch(arrayOf(this, other), 1931708206, -1931708205, System.identityHashCode(this)) as Boolean
    }

    /**
     * Label carrying an optional Throwable.
     */
    class ThrowableHolder protected constructor(
    ) : SecureLabel() {
        private var listenerError: Throwable? = null

        fun unwrap(): Throwable? = invoke(arrayOf(this), -1599123076, 1599123076, System.identityHashCode(this)) as Throwable?

        companion object {

            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun invoke(args: Array<Any?>, seed: Int, a: Int, key: Int): Any? {
                // Only args[0] is read; the three integer parameters do not change the result.
                return (args[0] as ThrowableHolder).listenerError
            }
        }
    }

    /**
     * Label carrying a [LabelValue], compared by value.
     */
    class OrdinalHolder(
        private val value: LabelValue,
    ) : SecureLabel() {
        fun unwrap(): LabelValue = value

        /**
         * Delegating to value keeps hash codes consistent with the value-based equals below.
         */
        override fun hashCode(): Int = value.hashCode()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same runtime class, so null or any other label kind returns false
            // before the cast on the next line.
            if (this::class != other?.let { it::class }) return false
            other as OrdinalHolder
            return value == other.value
        }
    }

    /**
     * Label carrying a [LabelType], compared by identity.
     */
    class Holder(
        private val value: LabelType,
    ) : SecureLabel() {
        fun unwrap(): LabelType = value

        /**
         * Identical values share a hash code, so hashing by value stays consistent with the
         * identity comparison in equals.
         */
        override fun hashCode(): Int = value.hashCode()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (this::class != other?.let { it::class }) return false
            other as Holder
            // Uses reference identity, so two Holders wrapping equal but distinct LabelType
            // objects are unequal.
            return value === other.value
        }
    }
}
