/*
 * Takes the next pending item from a KeyContext's current task, marks it as the context's current
 * item and pushes an ItemSelection of its value and label to an OutputHolder, returning PROCESSED.
 * When there is no task, no handle or an empty queue, it calls the registry's dispatch if
 * KeyContext.dispatch says so and returns COMPLETED. handleNextItem packs its arguments into an
 * array for dispatch, which forwards it to process.
 */
package com.nordarex.tsdk.crypto

object ItemDispatcher {
    // Rolling counters; their parity decides whether the guarded exits below throw.
    private var primaryCounter = 0
    private var secondaryCounter = 1

    init {
        // With primaryCounter at 0, this sets secondaryCounter to 117.
        secondaryCounter = (primaryCounter + 0x75) % 128
    }

    @JvmStatic
    fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any? = process(args)

    /**
     * args must hold KeyContext, Scope, OutputHolder, ReflectiveDispatcher and
     * EntryRegistry2 in that order, or a cast throws ClassCastException; data and metadata are
     * never read.
     */
    private fun process(args: Array<Any?>): Any? {
        val ctx = args[0] as KeyContext
        val data = args[1] as Scope
        val appContext = args[2] as OutputHolder
        val metadata = args[3] as ReflectiveDispatcher
        val keychainHelper = args[4] as EntryRegistry2
        secondaryCounter = (primaryCounter + 11) % 128
        val task = ctx.currentTask()
        // queue is null when the context has no current task or TaskResolver gives no handle;
        // otherwise it is the handle's pending list, which must be mutable because an item is
        // removed from it below.
        val queue = if (task == null) {
            secondaryCounter = (primaryCounter + 0x67) % 128
            null
        } else {
            val handle = TaskResolver.dispatch(arrayOf<Any?>(task), 2106415163, -2106415163,
                System.identityHashCode(task)) as TaskHandle?
            if (handle != null) {
                val items = handle.pendingItems()
                primaryCounter = (secondaryCounter + 0x61) % 128
                items
            } else {
                val current = primaryCounter
                secondaryCounter = (current + 0x59) % 128
                secondaryCounter = (current + 0x35) % 128
                null
            }
        }
        var hasItems = false
        if (queue != null) {
            secondaryCounter = (primaryCounter + 0x6d) % 128
            if (queue.isNotEmpty()) {
                primaryCounter = (secondaryCounter + 0x11) % 128
                hasItems = true
            }
        }
        if (!hasItems) {
            secondaryCounter = (primaryCounter + 1) % 128
        }
        if (hasItems) {
            // The non-null assertion holds because hasItems is only set once queue is known to be
            // non-null and non-empty; removing index 0 takes items first to last, one per call.
            val item = queue!!.removeAt(0)
            val selection = ItemSelection(item.value(), item.label())
            ctx.setCurrentItem(item)
            appContext.update(selection)
            val result = EventResult.PROCESSED
            val check = primaryCounter + 0x1b
            secondaryCounter = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            return result
        }
        secondaryCounter = (primaryCounter + 0x75) % 128
        // The registry is dispatched only when this check returns true; either way the call goes
        // on to COMPLETED.
        if (KeyContext.dispatch(arrayOf<Any?>(ctx), 1991696839, -1991696839, System.identityHashCode(ctx)) as Boolean) {
            primaryCounter = (secondaryCounter + 0x5b) % 128
            EntryRegistry2.dispatch(arrayOf<Any?>(keychainHelper), -1238382761, 1238382762,
                System.identityHashCode(keychainHelper))
            primaryCounter = (secondaryCounter + 0x61) % 128
        }
        val result = EventResult.COMPLETED
        val check = secondaryCounter + 0x5b
        primaryCounter = check % 128
        if (check % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    @JvmStatic
    fun handleNextItem(ctx: KeyContext, data: Scope, appContext: OutputHolder, metadata: ReflectiveDispatcher, keychainHelper: EntryRegistry2): EventResult {
        // The result is cast to EventResult, so any other return type from dispatch throws
        // ClassCastException.
        return dispatch(arrayOf<Any?>(ctx, data, appContext, metadata, keychainHelper), -1205947698, 1205947698,
            System.currentTimeMillis().toInt()) as EventResult
    }
}
