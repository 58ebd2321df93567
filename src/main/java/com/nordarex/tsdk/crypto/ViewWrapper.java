/*
 * Pairs a Key2 with the key parameters inherited from KeyParams2, which come either from a
 * PublicKeyInfo or from another KeyParams2's getters. getKey reads the field through the static
 * lookupKey.
 */
package com.nordarex.tsdk.crypto;

public class ViewWrapper extends KeyParams2 {

    private static int lookupSeed = 1;
    private static int lookupState;

    /**
     * Takes the instance from objArr[0] and ignores the three int arguments. Each call also
     * updates the static counters.
     */
    public static Object lookupKey(Object[] objArr, int i, int i2, int i3) {
        ViewWrapper thiz = (ViewWrapper) objArr[0];
        lookupState = (lookupSeed + 25) % 128;
        lookupSeed = ((lookupState ^ 83) + 2 * (lookupState & 83)) % 128;
        return thiz.key;
    }

    private Key2 key;

    public final Key2 getKey() {
        return (Key2) lookupKey(new Object[]{this}, 180406132, -180406132, System.identityHashCode(this));
    }

    public ViewWrapper(Key2 key2, PublicKeyInfo publicKeyInfo) {
        super(publicKeyInfo);
        this.key = key2;
    }

    public ViewWrapper(Key2 key2, KeyParams2 keyParams2) {
        super(keyParams2.getContext(), keyParams2.getKeyPair(), keyParams2.getModulus(), keyParams2.getExponent(), keyParams2.getEncoded());
        this.key = key2;
    }
}
