package com.nordarex.tsdk.crypto

/** Maps a status to the event that reports it. */
object StatusMapper {
    /** args[0] is the new [StatusModel.Status]; the result is its [StatusEvent.Changed]. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
        StatusEvent.Changed(args[0] as StatusModel.Status)
}
