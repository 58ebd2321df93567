package com.nordarex.tsdk.crypto

import java.net.InetSocketAddress
import java.net.Proxy

/** The proxy a connection went through, handed to [Interceptor.intercept]. */
class ProxySettings(val proxy: Proxy, val socketAddress: InetSocketAddress)
