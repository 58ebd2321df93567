/*
 * Factory builds a Panel or a Form from the same three arguments, and the Kind passed to create
 * decides which one. create packs its arguments into an array for dispatch, which ignores
 * selector, salt and hash and always runs body. The object's two counters are seeded in init and
 * rewritten on every build.
 */
package com.nordarex.tsdk.crypto

/**
 * Builds a Panel or a Form for the given kind.
 */
public object Factory {
    /** What [create] builds: a [Panel] for [Kind.Primary], a [Form] otherwise. */
    enum class Kind { Primary }

    class Config

    class Annotations

    class TerminalSessionState

    interface Output

    class Panel(val config: Config, val annotations: Annotations, val state: TerminalSessionState) : Output

    class Form(val config: Config, val annotations: Annotations, val state: TerminalSessionState) : Output

    @JvmStatic
    private var stateA: Int = 0

    @JvmStatic
    private var stateB: Int = 1

    init {
        val a = stateA
        // The doubled and negated terms add up to stateA + 0x4d, so stateB starts out at 77.
        val doubled = ((a xor 0x4d) or (a and 0x4d)) shl 1
        val negated = -((a.inv() and 0x4d) or (a and 0x4d.inv()))
        val sum = (doubled and negated) + (negated or doubled)
        stateB = sum % 128
    }

    @JvmStatic
    public fun create(
        scheme: Kind,
        config: Config,
        annotations: Annotations,
        state: TerminalSessionState,
    ): Output {
        // The time value only fills the hash slot, and dispatch never reads that slot.
        return Factory.dispatch(arrayOf<Any?>(scheme, config, annotations, state), -1572363862, 1572363862, System.currentTimeMillis().toInt()) as Output
    }

    @JvmStatic
    public fun dispatch(args: Array<Any?>, selector: Int, salt: Int, callSiteHash: Int): Any? {
        return this.body(args)
    }

    @JvmStatic
    private fun body(args: Array<Any?>): Any? {
        val scheme = args[0] as Kind
        val config = args[1] as Config
        val annotations = args[2] as Annotations
        val state = args[3] as TerminalSessionState
        val a = stateA
        val mixed = a xor 0x3b
        // doubled is (stateA or 0x3b) times two and negated is -(stateA xor 0x3b), so sum is
        // stateA + 59; with stateA at 0, stateB becomes 59.
        val doubled = ((a and 0x3b) or mixed) shl 1
        val negated = -mixed
        val sum = (doubled xor negated) + ((doubled and negated) shl 1)
        stateB = sum % 128
        if (scheme == Kind.Primary) {
            val panel = Panel(
                config,
                annotations,
                state
            )
            val current = stateA
            val low = current and 0x5b
            val high = (current xor 0x5b) or low
            // next works out to stateA + 91; the panel is returned whatever the parity of that
            // value.
            val next = ((low or high) shl 1) - (high xor low)
            stateB = next % 128
            return panel
        } else {
            val form = Form(
                config,
                annotations,
                state
            )
            val current = stateB
            val next = (current xor 0x22) + ((current and 0x22) shl 1) - 1
            stateA = next % 128
            if (next % 2 == 0) {
                return form
            }
            throw NullPointerException()
        }
    }
}
