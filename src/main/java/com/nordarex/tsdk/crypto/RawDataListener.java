package com.nordarex.tsdk.crypto;

public interface RawDataListener{
	void init(byte[] data);
	void multiplyH(byte[] data);
}
