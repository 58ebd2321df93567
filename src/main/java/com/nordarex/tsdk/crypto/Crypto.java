package com.nordarex.tsdk.crypto;

import java.io.IOException;

/** A SEQUENCE being read from a stream: its elements are read in full by loadObject. */
public interface Crypto extends Asn1Element {
    PayloadWriter loadObject() throws IOException;
}
