package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of data that can be presented as an {@link InputStream}.
 */
public interface StreamSource extends Asn1Element {
    /**
     * @return a stream with the data behind this source.
     */
    InputStream openStream();

    PayloadWriter loadObject() throws IOException;
}
