/*
 * Maps an X509Certificate through clean to a certificate, or to null.
 */
package com.nordarex.tsdk.crypto;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CertificateCleaner {
   @Nullable
   X509Certificate clean(@NotNull X509Certificate certificate);
}
