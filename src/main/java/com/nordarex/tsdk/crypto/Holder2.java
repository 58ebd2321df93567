/*
 * Empty interface holding an empty nested Marker interface; neither declares methods.
 */
package com.nordarex.tsdk.crypto;

public interface Holder2 {
    
    public interface Marker {
    
    }
    
    
}
