package com.nordarex.tsdk.crypto

/** Where a pin pad configuration comes from: the defaults or custom values. */
enum class SettingsSource { DEFAULT, CUSTOM }
