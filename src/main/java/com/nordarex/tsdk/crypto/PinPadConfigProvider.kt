/*
 * Hands BaseHolder an owner, the pin pad config key and a new PinPadConfig2.
 */
package com.nordarex.tsdk.crypto

class PinPadConfigProvider(owner: Owner) :
    BaseHolder<PinPadConfig2>(owner, ConfigKeys.pinPadConfig(), PinPadConfig2())
