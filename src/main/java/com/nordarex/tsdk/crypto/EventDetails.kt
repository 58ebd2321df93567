package com.nordarex.tsdk.crypto

/** The detail text attached to a session event. */
class EventDetails private constructor(val text: String?) : Notifier {
    override fun toString(): String = text.orEmpty()

    companion object {
        @JvmStatic
        fun from(text: String?): EventDetails = EventDetails(text)

        @JvmStatic
        fun fromText(text: String?): EventDetails = EventDetails(text)

        @JvmStatic
        fun fromListener(listener: Any?): EventDetails = EventDetails(listener?.toString())
    }
}
