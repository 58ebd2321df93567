package com.nordarex.tsdk.crypto

/** A key of the launch configuration; its name comes from the hidden key table. */
class ConfigKey(@JvmField val name: String) {
    override fun equals(other: Any?): Boolean = other is ConfigKey && other.name == name

    override fun hashCode(): Int = name.hashCode()

    companion object {
        /** Hands back the name of the key in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as ConfigKey).name
    }
}
