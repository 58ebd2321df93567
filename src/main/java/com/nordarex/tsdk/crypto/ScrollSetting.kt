package com.nordarex.tsdk.crypto

/** A boolean scroll setting (see ScrollFlag); its callers call no member of it. */
interface ScrollSetting
