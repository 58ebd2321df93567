package com.nordarex.tsdk.crypto

import java.util.Date

/** The clock a session config gives (DateProvider is one). */
interface BaseConfig {
    fun now(): Date
}
