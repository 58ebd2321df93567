/*
 * Contract for objects that store and return one nullable session token.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public interface ListenerContract {

    void setToken(@Nullable SessionToken2 token);

    @Nullable
    SessionToken2 getToken();
}
