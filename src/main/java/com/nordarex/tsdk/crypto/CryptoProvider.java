/*
 * Abstracts where JCA objects come from: an implementation hands out a Signature for an algorithm
 * name or a CertificateFactory for a type, and reports failed lookups as checked exceptions.
 */
package com.nordarex.tsdk.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public interface CryptoProvider {
    Signature getSignature(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException;
    CertificateFactory getCertificateFactory(String type) throws NoSuchProviderException, CertificateException;
}
