package com.nordarex.tsdk.crypto

/** The view a [WidgetHost] creates; its callers use no member of it. */
interface WidgetView
