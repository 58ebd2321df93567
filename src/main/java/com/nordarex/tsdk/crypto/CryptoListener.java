package com.nordarex.tsdk.crypto;

public interface CryptoListener extends CryptoMarker{
}
