/*
 * Declares hooks for SSLSockets: support checks overall and for one socket, configuration with an
 * optional hostname and a protocol list, and protocol selection, which may return null.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SslSocketAdapter {
    boolean isSupported();

    boolean supportsSocket(@NotNull SSLSocket socket);

    void configure(@NotNull SSLSocket socket, @Nullable String hostname, @NotNull List<? extends AlpnProtocol> protocols);

    @Nullable
    String selectProtocol(@NotNull SSLSocket socket);
}
