package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.io.InputStream;

/** A BIT STRING as read from an encoding: its unused bits, its contents as a stream and its loaded form. */
public interface BytesView extends Asn1Element {
    PayloadWriter loadedObject() throws IOException;

    int getPadBits();

    InputStream contentStream() throws IOException;
}
