package com.nordarex.tsdk.crypto;

/** Hands out tint handles through the SDK's hidden class table, which is not available here. */
final class TintHandleSource {
    private TintHandleSource() {
    }

    static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }
}
