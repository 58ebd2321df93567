package com.nordarex.tsdk.crypto

/** The settings a [SettingsBundle] belongs to; the bundle only prints it. */
class NestedSettings
