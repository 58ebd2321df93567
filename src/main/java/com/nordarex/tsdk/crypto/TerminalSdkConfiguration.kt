/*
 * Declares an empty singleton object with no state or behaviour.
 */
package com.nordarex.tsdk.crypto

object TerminalSdkConfiguration
