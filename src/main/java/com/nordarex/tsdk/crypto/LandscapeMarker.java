/*
 * Empty marker interface with no methods, so types take part only by implementing it.
 */
package com.nordarex.tsdk.crypto;

public interface LandscapeMarker {
}
