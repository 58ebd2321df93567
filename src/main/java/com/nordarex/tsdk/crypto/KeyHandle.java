package com.nordarex.tsdk.crypto;

import java.security.Key;

public interface KeyHandle extends Key {
    /** The label SessionRecord writes for the key; may be null. */
    String label();
}
