package com.nordarex.tsdk.crypto

/** The details of one numbered event, in the order given. */
class EventData(val details: Array<EventDetails>) : Notifier
