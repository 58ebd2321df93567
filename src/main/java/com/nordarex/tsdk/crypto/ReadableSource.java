/*
 * Cloneable source with a request accessor and a read that yields a Response2 or throws
 * IOException.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface ReadableSource extends Cloneable {
    
    interface Marker {
    
    }
    
    @NotNull
    Request2 request();
    
    @NotNull
    Response2 read() throws IOException;
    
}
