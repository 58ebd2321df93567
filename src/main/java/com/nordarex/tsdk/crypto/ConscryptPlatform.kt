package com.nordarex.tsdk.crypto

import org.conscrypt.Conscrypt

/** Whether Conscrypt (an optional library) is on the class path and its native part loads. */
object ConscryptPlatform {
    fun isSupported(): Boolean = try {
        Class.forName("org.conscrypt.Conscrypt", false, javaClass.classLoader)
        Conscrypt.isAvailable()
    } catch (e: ClassNotFoundException) {
        false
    }
}
