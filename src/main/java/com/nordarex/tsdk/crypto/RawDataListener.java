package com.nordarex.tsdk.crypto;

public interface RawDataListener{
	void store(byte[] data);
	void consume(byte[] data);
}
