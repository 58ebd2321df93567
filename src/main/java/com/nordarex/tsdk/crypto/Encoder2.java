/*
 * Encoder contract: write a String or a byte range to an OutputStream, each returning an int, and
 * transform maps one length to another.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder2
{

    /**
     * The same shape Codec uses to hex-decode a substring.
     */
    public int write( String str, OutputStream os ) throws IOException;

    /**
     * The same shape Codec uses to hex-encode a byte range.
     */
    public int write( byte[] str, int offset, int len, OutputStream os )
	    throws IOException;

    public int transform( int len );
}
