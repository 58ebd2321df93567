package com.nordarex.tsdk.crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** AES in the encrypt direction on 16-byte blocks, handed on to Bouncy Castle's AES engine. */
public final class AesEngine {
    private final BlockCipher engine = AESEngine.newInstance();

    public void init(ByteChunk key) {
        engine.init(true, new KeyParameter(key.getBytes()));
    }

    public int getBlockSize() {
        return engine.getBlockSize();
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return engine.processBlock(in, inOff, out, outOff);
    }

    public void reset() {
        engine.reset();
    }

    /** The call form with the arguments {engine, in, inOff, out, outOff}: processes one block. */
    public static Object processBlock(Object[] args, int key, int check, int seed) {
        AesEngine aes = (AesEngine) args[0];
        return Integer.valueOf(aes.processBlock((byte[]) args[1], ((Number) args[2]).intValue(), (byte[]) args[3],
                ((Number) args[4]).intValue()));
    }
}
