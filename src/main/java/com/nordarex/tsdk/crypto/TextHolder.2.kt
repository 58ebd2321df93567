package com.nordarex.tsdk.crypto

class TextHolder(private val text: String) {
    fun text(): String {
        return text
    }

    companion object {
        private fun readText(args: Array<Any?>): Any? {
            // Throws ClassCastException unless args[0] is a TextHolder.
            val holder: TextHolder = args[0] as TextHolder
            val value: String = holder.text()
            return value
        }

        /**
         * The selector and hash arguments are ignored.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selectorPart: Int, selectorRest: Int, identityHash: Int): Any? {
            return readText(args)
        }
    }

}
