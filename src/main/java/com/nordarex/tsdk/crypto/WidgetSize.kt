package com.nordarex.tsdk.crypto

/** The size a [WidgetHost] is bound with; its callers use no member of it. */
interface WidgetSize
