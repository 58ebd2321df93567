/*
 * Three PIN pad layout choices, with no behavior of their own.
 */
package com.welvetix.sdk.plugin.taponphone.api

public enum class PinPadType {
    STANDARD,
    SHIFTED,
    SHUFFLED
}
