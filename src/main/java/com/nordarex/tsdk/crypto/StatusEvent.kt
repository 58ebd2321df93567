package com.nordarex.tsdk.crypto

/** What a terminal status listener is told. */
sealed class StatusEvent {
    /** The status changed to [status]. */
    class Changed(val status: StatusModel.Status) : StatusEvent()

    /** A message of the service, described by [text]. */
    class Described(val text: String) : StatusEvent()
}
