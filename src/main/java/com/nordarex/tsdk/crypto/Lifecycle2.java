/*
 * Two-step contract of begin and end, both without arguments or result.
 */
package com.nordarex.tsdk.crypto;

public interface Lifecycle2 {
    
    public void begin();
    
    public void end();
    
}
