package com.nordarex.tsdk.crypto

/** Kind of a settings descriptor; plain values read by the hidden machinery. */
enum class SettingsKind { PRIMARY, UiMessageCallback }
