/*
 * Stores the optional and main data of a SlicedBytes as entries of a SessionHandle. write packs
 * both values into an array for dispatch, which unpacks them, calls writeEntries and returns null
 * without reading its three integer parameters. writeEntries writes the optional data first and
 * then the main data, each through the same steps: find or create an entry, fill it, then hand it
 * back to the session.
 */
package com.nordarex.tsdk.crypto

object SessionWriter {

    @JvmStatic
    fun dispatch(args: Array<Any?>, selector: Int, key: Int, hash: Int): Any? {
        // The casts require args to hold a SessionHandle and then a SlicedBytes; any other shape
        // throws before anything is written.
        writeEntries(args[0] as SessionHandle, args[1] as SlicedBytes)
        return null
    }

    /**
     * Stores the optional data and the main data of [bytes] in entries of [session],
     * creating each entry when the session has none for its slot.
     */
    private fun writeEntries(session: SessionHandle, bytes: SlicedBytes) {
        val extra = bytes.extraData()
        if (extra != null) {
            var extraEntry: SlotEntry? = session.findEntry(
                SlotRegistry.dispatch(arrayOf<Any?>(), -1682963128, 1682963325, System.currentTimeMillis().toInt()) as Slot
            )
            // A missing entry is built from the string that the slot's dispatch returns, with two
            // nulls, false and 30 as its other arguments.
            if (extraEntry == null) {
                val slot = SlotRegistry.dispatch(arrayOf<Any?>(), -1682963128, 1682963325, System.currentTimeMillis().toInt()) as Slot
                extraEntry = SlotEntry.Factory.create(
                    Slot.dispatch(arrayOf<Any?>(slot), -523876338, 523876338, System.identityHashCode(slot)) as String,
                    null, null, false, 30
                )
            }
            extraEntry.setData(extra)
            // Both a found entry and a newly created one reach this call, only after their data
            // has been set.
            SessionHandle.dispatch(arrayOf<Any?>(session, extraEntry), 1037938627, -1037938624, System.identityHashCode(session))
        }

        var entry: SlotEntry? = session.findEntry(
            SlotRegistry.dispatch(arrayOf<Any?>(), -2138211136, 2138211449, System.currentTimeMillis().toInt()) as Slot
        )
        if (entry == null) {
            val slot = SlotRegistry.dispatch(arrayOf<Any?>(), -2138211136, 2138211449, System.currentTimeMillis().toInt()) as Slot
            entry = SlotEntry.Factory.create(
                Slot.dispatch(arrayOf<Any?>(slot), -523876338, 523876338, System.identityHashCode(slot)) as String,
                null, null, false, 30
            )
        }
        entry.setData(SlicedBytes.dispatch(arrayOf<Any?>(bytes), 953184608, -953184608, System.identityHashCode(bytes)) as ByteArray)
        SessionHandle.dispatch(arrayOf<Any?>(session, entry), 1037938627, -1037938624, System.identityHashCode(session))
    }

    @JvmStatic
    fun write(session: SessionHandle, bytes: SlicedBytes) {
        // The current time, truncated to Int, fills the hash parameter, which dispatch ignores.
        dispatch(arrayOf<Any?>(session, bytes), 699186009, -699186009, System.currentTimeMillis().toInt())
    }
}
