/*
 * Abstract factory whose single build method yields a TapOnPhoneDriver.
 */
package com.welvetix.sdk.plugin.taponphone.driver

abstract class TapOnPhoneDriverBuilder {
    abstract fun build(): TapOnPhoneDriver
}
