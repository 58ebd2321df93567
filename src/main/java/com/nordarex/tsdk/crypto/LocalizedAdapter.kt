/*
 * Builds a BaseHolder from the controller, the preferred language and a new StringDecoder24.
 */
package com.nordarex.tsdk.crypto

class LocalizedAdapter(controller: PinPadController): BaseHolder<StringDecoder24>(controller, LocalizationModule.preferredLanguage, StringDecoder24())
