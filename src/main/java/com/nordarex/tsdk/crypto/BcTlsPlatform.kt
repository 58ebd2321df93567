package com.nordarex.tsdk.crypto

/** Whether Bouncy Castle's TLS provider (an optional library) is on the class path. */
object BcTlsPlatform {
    val isSupported: Boolean = try {
        Class.forName("org.bouncycastle.jsse.provider.BouncyCastleJsseProvider", false, javaClass.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
