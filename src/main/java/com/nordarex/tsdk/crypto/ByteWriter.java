package com.nordarex.tsdk.crypto;

public interface ByteWriter extends Encoder {
   int write(byte encoded[], int in, int len);
}
