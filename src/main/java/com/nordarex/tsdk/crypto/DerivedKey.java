package com.nordarex.tsdk.crypto;

import javax.crypto.SecretKey;

/** The secret key a {@link SecretKeyDeriver} derives for a label. */
public interface DerivedKey extends SecretKey {
}
