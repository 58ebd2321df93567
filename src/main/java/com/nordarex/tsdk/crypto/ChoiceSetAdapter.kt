package com.nordarex.tsdk.crypto

class ChoiceSetAdapter internal constructor(
    choices: Array<ChoiceSet>
) : BaseAdapter<ChoiceSet>(choices, 27) {
    companion object {
        /** Shared entry point; the member is chosen by the sum of [selector] and [offset]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, seed: Int): Any? =
            if (selector + offset != 1) {
                (args[0] as ChoiceSetAdapter).codeOf(args[1] as ChoiceSet)
            } else {
                // Only a sum of 1 takes the choice directly from args[0]; every other sum needs
                // the adapter in args[0] and the choice in args[1].
                choiceCode(args[0] as ChoiceSet)
            }

        private fun choiceCode(choice: ChoiceSet): Byte = choice.code()
    }

    /**
     * Both dispatch paths end in choice.code(), so they return the same byte.
     */
    override fun codeOf(value: ChoiceSet): Byte
        = choiceCode(value)
}
