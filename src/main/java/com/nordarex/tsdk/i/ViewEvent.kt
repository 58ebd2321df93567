package com.nordarex.tsdk.i

/** A view's focus change or long click, as an [EventBridge] is handed it. */
interface ViewEvent : Event
