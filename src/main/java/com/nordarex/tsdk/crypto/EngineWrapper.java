package com.nordarex.tsdk.crypto;

/** The counter-mode stream cipher a symmetric table builds over its {@link AesEngine}. */
final class EngineWrapper {
    private final AesEngine engine;

    EngineWrapper(AesEngine engine) {
        this.engine = engine;
    }
}
