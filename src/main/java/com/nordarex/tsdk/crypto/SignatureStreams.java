/*
 * Wraps a java.security.Signature in a SignatureOutputStream: streamFor packs the signature into a
 * one-element array and passes it to createStream, which reads only element zero and casts it
 * back.
 */
package com.nordarex.tsdk.crypto;

import java.io.OutputStream;
import java.security.Signature;

public final class SignatureStreams
{
	private static int counter = 1;
	private static int base;

	
	public static Object createStream(Object[] parameters ,int k1, int k2,int k3)
	{
	Signature signature=(Signature)parameters[0];
	SignatureOutputStream returnVal1=new SignatureOutputStream(signature);
	int next = base + 68 - 1;
	counter=next%128;
	int parity = next % 2;
	return returnVal1;
	}
	public static OutputStream streamFor(Signature sig)
	{
		Object parameters[]={sig};
		return (OutputStream)createStream(parameters,-29947443,29947443,(int)System.currentTimeMillis());
	}
}
