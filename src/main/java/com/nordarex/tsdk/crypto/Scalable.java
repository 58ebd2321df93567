package com.nordarex.tsdk.crypto;

public interface Scalable extends KeyProvider {
   void setScale(float density);
}
