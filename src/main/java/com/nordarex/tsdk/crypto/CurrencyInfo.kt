package com.nordarex.tsdk.crypto

import java.io.Serializable

/** The currency a configuration request names; callers pass it on unread. */
class CurrencyInfo : Serializable
