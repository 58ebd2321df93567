package com.nordarex.tsdk.crypto;

/**
 * Cipher-style contract: init takes a direction flag and Host parameters, then update and doFinal
 * write into caller arrays and return an int.
 */
public interface CryptoListener extends CryptoMarker{
    int update(byte[] out, int outOff) throws IllegalStateException, CipherException;

    int doFinal(byte[] in, int inOff, int len, byte[] out) throws InputLengthException;

    void init(boolean encrypting, Host params) throws IllegalArgumentException;
}
