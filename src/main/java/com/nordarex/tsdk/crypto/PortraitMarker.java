/*
 * Marker interface without methods that makes every implementing type Serializable.
 */
package com.nordarex.tsdk.crypto;

import java.io.Serializable;

public interface PortraitMarker extends Serializable {
}
