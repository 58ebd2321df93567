package com.nordarex.tsdk.crypto;

public interface Holder {
    /** The default dependency source the container providers name. */
    Mode DEFAULT = Mode.DEFAULT;

    /** The owner token the scroll providers name as a dependency source. */
    Mode ownerToken = Mode.DEFAULT;
}
