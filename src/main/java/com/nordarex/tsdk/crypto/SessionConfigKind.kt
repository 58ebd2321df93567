package com.nordarex.tsdk.crypto

/**
 * The kind [ScrollContainerProvider9] builds its container animation with, a plain value;
 * it names the kinds `SessionConfig`, a name the session config interface already holds.
 */
enum class SessionConfigKind {
    timeout
}
