/*
 * Groups two fixed sets of components chosen by subclass. Standard pairs a BlockDigest and a
 * StringDecoder10 with an EngineWrapper around an AesEngine, while Compact holds a
 * StringDecryptor5 built with 128 and two Sha2Digest instances built with 256 and 512.
 */
package com.nordarex.tsdk.crypto;

abstract class TableFactory {
    static final class Standard extends TableFactory {
        private final BlockDigest texts;

        private final StringDecoder10 keys;

        private final EngineWrapper engine;

        Standard() {
            this.texts = new BlockDigest();
            this.keys = new StringDecoder10();
            this.engine = new EngineWrapper(new AesEngine());
        }
    }

    static final class Compact extends TableFactory {
        private final ByteWriter writer;

        private final Sha2Digest tableA;

        private final Sha2Digest tableB;

        Compact() {
            this.writer = new StringDecryptor5(128);
            this.tableA = new Sha2Digest(256);
            this.tableB = new Sha2Digest(512);
        }
    }
}
