package com.nordarex.tsdk.crypto

/**
 * The kind of a message between the terminal service and its clients; [code] is the
 * Message.what it travels under.
 */
open class MessageType(@JvmField val code: Int) {

    fun code(): Int = code

    companion object {
        @JvmField val DEFAULT = MessageType(0)
        @JvmField val STANDARD = MessageType(1)
        @JvmField val TEXT = MessageType(5)
        @JvmField val ERROR = MessageType(6)
        @JvmField val REQUEST = MessageType(7)
        @JvmField val RESPONSE = MessageType(8)
        @JvmField val REPLY = MessageType(9)
        @JvmField val EXIT = MessageType(10)
        @JvmField val TAG = MessageType(11)
        @JvmField val TAG_STATUS = MessageType(12)
        @JvmField val SILENT = MessageType(13)
        @JvmField val CONFIG_STATUS = MessageType(14)
        @JvmField val CONFIG_RESULT = MessageType(15)
        @JvmField val CONFIG_EVENT = MessageType(16)
    }
}
