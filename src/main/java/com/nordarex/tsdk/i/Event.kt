package com.nordarex.tsdk.i

/** An event a [EventReceiver] is handed. */
interface Event
