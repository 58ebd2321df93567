/*
 * Lazily loads and caches a key info and a context, each computed once under the instance lock. By
 * default the context comes from the key info, which is loaded first if needed.
 */
package com.nordarex.tsdk.crypto;

public abstract class SessionHolder {
    private PublicKeyInfo keyInfo;
    private Context2 context;

    protected abstract PublicKeyInfo loadKeyInfo();

    protected Context2 createContext() { return getKeyInfo().getContext(); }

    public final synchronized PublicKeyInfo getKeyInfo() {
        if (this.keyInfo == null)
            this.keyInfo = loadKeyInfo();
        return keyInfo;
    }
    public final synchronized Context2 getContext() {
        if (context == null)
            context = createContext();
        return context;
    }
}
