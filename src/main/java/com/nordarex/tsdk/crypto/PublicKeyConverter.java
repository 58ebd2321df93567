/*
 * Turns a public key object into a DigestInfo that pairs an algorithm identifier with the key's
 * encoded body, choosing the layout from the key's runtime type. RSA, DSA, EC and four raw-byte
 * key types each get their own identifier. EC keys also vary by how their parameters are given,
 * and when parameters carry an id and key type, the point coordinates are written byte-reversed
 * into a fixed-size buffer through copyPadded. Keys of any other type end in an IOException whose
 * text comes from decryptString, which rebuilds a string from the static tables and key ints using
 * methods found by reflection, cached in ReflectionCache.methodCache and named through
 * decodeMethodName. All static fields are set by the static initializer, and several counters
 * among them are rewritten during calls, so the class keeps shared mutable static state.
 */
package com.nordarex.tsdk.crypto;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PublicKeyConverter
{
	private static int cursorA;
	private static int cursorB;
	private static int stateA;
	private static int stateB;
	// parameter sets whose points are written in the compact encoding
	private static Set knownOids;
	private static int seed;
	private static byte[] byteTable;
	private static short[] shortTable;
	private static byte[] encodedBytes;
	private static int keyC;
	private static int keyA;
	private static int keyB;
	/**
	 * Runs initEncoded before initKeys and fills knownOids last, so seed, the tables and the three
	 * key ints are set before createDigestInfo consults knownOids or reaches decryptString.
	 */
	static 
	{
		seed=0;
		PublicKeyConverter.initEncoded();
		cursorA =0;
		cursorB = 1;
		stateA =0;
		stateB = 1;
		PublicKeyConverter.initKeys();
		// Five identifiers are registered; createDigestInfo tests membership with the parameter
		// id, so an id absent here falls through to the width test on the x coordinate.
		PublicKeyConverter.knownOids = new HashSet(5);
		PublicKeyConverter.knownOids.add(CommonOids.keyC);
		PublicKeyConverter.knownOids.add(CommonOids.keyA);
		PublicKeyConverter.knownOids.add(CommonOids.compactParamSet);
		PublicKeyConverter.knownOids.add(CommonOids.compactParamSetAlt);
		PublicKeyConverter.knownOids.add(CommonOids.shortTable);
		int next = stateA + 87;
		stateB = next % 128;
		if ((next % 2 == 0 ? 67 : 54) == 67)
		{
			try
			{
				throw null;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
	}

	/**
	 * Sets encodedBytes, the source decodeMethodName reads, and seed, whose low two bits become
	 * decodeMethodName's first argument inside decryptString; 181 & 3 is 1.
	 */
	static void initEncoded()
	{
		PublicKeyConverter.encodedBytes = new byte[]{};
 		PublicKeyConverter.seed=181;
    }
	
	/**
	 * Assigns the three ints that decryptString XORs with a 64-bit mask and narrows to int, and
	 * the byteTable it reads characters from.
	 */
	static void initKeys()
    //called by static initializer
	{
		PublicKeyConverter.keyC=1592206251;
		PublicKeyConverter.keyA=71961191;
		PublicKeyConverter.keyB=1628535459;
		byte b[];
        b = new byte[]{};
        PublicKeyConverter.byteTable=b;
	
	}

	// Builds a string from the encoded tables, resolving the helpers it needs by reflection
	private static void decryptString(byte xorKey, int lengthKey, int mode, int position, short addend, Object[] out)
	{
		// Every reflective failure leaves the labelled block with the throwable stored in failure;
		// the outer catch then rethrows whatever escapes without wrapping it.
		try
		{
			// state carries the read index, the loop count and the previous and current characters
			// between the reflective append call and the loop below.
			DecodeState state = new DecodeState();
			StringBuilder builder = new StringBuilder();
			int keyAValue = PublicKeyConverter.keyA;
			Throwable failure;
			decode:
			{
				int length;
				try
				{
					Object[] args = new Object[2];
					args[1] = keyAValue;
					args[0] = lengthKey;
					Map methodCache = ReflectionCache.methodCache;
					// The resolved Method is cached under a fixed integer key, so the class load
					// and name lookup happen only on the first call; the later lookup with the
					// same key finds this entry.
					Object method = methodCache.get(1450409688);
					if (method == null)
					{
						long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
						Class target = (Class) ReflectionCache.loadClass(68
								- (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
								(char) (View.getDefaultSize(0, 0) + 38944),
								(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 829);
						byte first = (byte) 0;
						byte second = (byte) first;
						Object[] name = new Object[1];
						decodeMethodName(first, second, (byte) (second - 1), name);
						String methodName = (String) name[0];
						Class[] types = new Class[2];
						types[1] = types[0] = int.class;
						// The lookup asks for a method taking two ints, and invoke passes a null
						// receiver, so the method must be static.
						method = target.getMethod(methodName, types);
						methodCache.put(1450409688, method);
					}
					// The invoked method maps lengthKey and keyA to a length; -1 means the length
					// has to be read from the tables instead.
					length = (Integer) ((Method) method).invoke(null, args);
				}
				catch (Throwable e)
				{
					failure = e;
					break decode;
				}
				int flag;
				// flag records whether the length came from the tables; it also adds one to the
				// starting read index further down.
				if (length == -1)
				{
					int next = cursorB + 49;
					cursorA = next % 128;
					int parity = next % 2;
					flag = 1;
				}
				else
				{
					flag = 0;
				}
				if (flag != 0)
				{
					int next = cursorA + 49;
					cursorB = next % 128;
					int parity = next % 2;
					// Each byteTable entry is passed through a reflected static int-to-byte method
					// into a new array of the same length; both loop arms do the same lookup and
					// differ only in the expressions feeding loadClass.
					byte[] table = PublicKeyConverter.byteTable;
					if (table != null)
					{
						int tableLength = table.length;
						byte[] decoded = new byte[tableLength];
						for (int index = 0; index < tableLength; index++)
						{
							int step = cursorA + 53;
							cursorB = step % 128;
							if ((step % 2 == 0 ? 76 : 52) != 52)
							{
								byte value = table[index];
								byte byteValue;
								try
								{
									Object[] args = {(int) value};
									Map methodCache = ReflectionCache.methodCache;
									Object method = methodCache.get(41066018);
									if (method == null)
									{
										Class target = (Class) ReflectionCache.loadClass(27
												- KeyEvent.keyCodeFromString(""),
												(char) (TextUtils.lastIndexOf("", '0', 0) + 52539),
												(ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2165);
										byte first = (byte) (seed & 3);
										byte second = (byte) (first - 1);
										Object[] name = new Object[1];
										decodeMethodName(first, second, (byte) (second - 1), name);
										method = target.getMethod((String) name[0], int.class);
										methodCache.put(41066018, method);
									}
									byteValue = (Byte) ((Method) method).invoke(null, args);
								}
								catch (Throwable e)
								{
									failure = e;
									break decode;
								}
								decoded[index] = byteValue;
							}
							else
							{
								byte value = table[index];
								byte byteValue;
								try
								{
									Object[] args = {(int) value};
									Map methodCache = ReflectionCache.methodCache;
									Object method = methodCache.get(41066018);
									if (method == null)
									{
										Class target = (Class) ReflectionCache.loadClass(27
												- KeyEvent.getDeadChar(0, 0),
												(char) (TextUtils.indexOf("", "") + 52538),
												2165 - TextUtils.indexOf("", "", 0));
										byte first = (byte) (seed & 3);
										byte second = (byte) (first - 1);
										Object[] name = new Object[1];
										decodeMethodName(first, second, (byte) (second - 1), name);
										method = target.getMethod((String) name[0], int.class);
										methodCache.put(41066018, method);
									}
									byteValue = (Byte) ((Method) method).invoke(null, args);
								}
								catch (Throwable e)
								{
									failure = e;
									break decode;
								}
								decoded[index] = byteValue;
							}
						}
						int step = cursorA + 75;
						cursorB = step % 128;
						int stepParity = step % 2;
						table = decoded;
					}
					// With a byte table present, a reflected call maps position and keyC to an
					// index into byteTable; otherwise the index into shortTable is computed
					// directly.
					if (table != null)
					{
						byte[] source = PublicKeyConverter.byteTable;
						int keyCValue = PublicKeyConverter.keyC;
						int lookup;
						try
						{
							Object[] args = new Object[2];
							args[1] = keyCValue;
							args[0] = position;
							Map methodCache = ReflectionCache.methodCache;
							Object method = methodCache.get(1450409688);
							if (method == null)
							{
								long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
								int classId = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 66;
								char classKey = (char) (38944 - TextUtils.indexOf("", ""));
								long elapsedRealtime = SystemClock.elapsedRealtime();
								Class target = (Class) ReflectionCache.loadClass(classId, classKey,
										830 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
								byte first = (byte) 0;
								byte second = (byte) first;
								Object[] name = new Object[1];
								decodeMethodName(first, second, (byte) (second - 1), name);
								String methodName = (String) name[0];
								Class[] types = new Class[2];
								types[1] = types[0] = int.class;
								method = target.getMethod(methodName, types);
								methodCache.put(1450409688, method);
							}
							lookup = (Integer) ((Method) method).invoke(null, args);
						}
						catch (Throwable e)
						{
							failure = e;
							break decode;
						}
						// Both operands are XORed with the same 64-bit mask and narrowed to int,
						// and their sum is narrowed to byte, so a length from this path lies in
						// -128..127.
						length = (byte) ((byte) (int) (source[lookup] ^ 0xf0a445a3044a0a79L)
								+ (int) (PublicKeyConverter.keyA ^ 0xf0a445a3044a0a79L));
					}
					else
					{
						// Same scheme as the byte path, but the entry and the sum are narrowed to
						// short, and the index is position plus the masked keyC.
						length = (short) ((short) (int) (shortTable[position
								+ (int) (PublicKeyConverter.keyC ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
								+ (int) (PublicKeyConverter.keyA ^ 0xf0a445a3044a0a79L));
					}
				}
				// A length of zero or less skips all appending, so out[0] receives the builder
				// with nothing appended.
				if ((length > 0 ? 64 : 91) == 64)
				{
					// Starting index for the backward walk; for example position 10, length 5 and
					// a masked keyC of 0 give 13 without flag and 14 with it.
					state.index = position + length - 2 + (int) (PublicKeyConverter.keyC ^ 0xf0a445a3044a0a79L)
							+ (flag != 0 ? 1 : 0);
					int keyBValue = PublicKeyConverter.keyB;
					Object appended;
					try
					{
						// The four-argument reflected call takes state, mode, keyB and builder;
						// its result is used as the StringBuilder, and the first character
						// appended is whatever state.current holds once it returns.
						Object[] args = new Object[4];
						args[3] = builder;
						args[2] = keyBValue;
						args[1] = mode;
						args[0] = state;
						Map methodCache = ReflectionCache.methodCache;
						Object method = methodCache.get(1865008631);
						if (method == null)
						{
							int classId = Gravity.getAbsoluteGravity(0, 0) + 41;
							long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
							long otherChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
							Class target = (Class) ReflectionCache.loadClass(classId,
									(char) ((childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1) + 1),
									181 - (otherChildPosition < 0L ? -1 : otherChildPosition == 0L ? 0 : 1));
							Class[] types = new Class[4];
							types[0] = Object.class;
							types[2] = types[1] = int.class;
							types[3] = Object.class;
							method = target.getMethod("", types);
							methodCache.put(1865008631, method);
						}
						appended = ((Method) method).invoke(null, args);
					}
					catch (Throwable e)
					{
						failure = e;
						break decode;
					}
					((StringBuilder) appended).append(state.current);
					// previous feeds the running sum in the loop, so each later character is an
					// offset from the one before it.
					state.previous = state.current;
					byte[] table = PublicKeyConverter.byteTable;
					if (table != null)
					{
						int tableLength = table.length;
						byte[] decoded = new byte[tableLength];
						int index = 0;
						while (index < tableLength)
						{
							int step = cursorA + 79;
							cursorB = step % 128;
							if ((step % 2 == 0 ? 1 : 0) != 1)
							{
								decoded[index] = (byte) (int) (table[index] ^ 0xf0a445a3044a0a79L);
								index++;
								continue;
							}
							decoded[index] = (byte) (int) (table[index] - -1106683041972352391L);
							index >>= 1;
						}
						table = decoded;
					}
					// useBytes is 1 when a byte table exists; the loop then reads from the
					// byteTable field, otherwise from shortTable.
					int useBytes = (table != null ? 0 : 1) != 1 ? 1 : 0;
					// Counting starts at 1 because the first character was already appended, so
					// the loop adds length - 1 more.
					state.count = 1;
					while (state.count < length)
					{
						if ((useBytes != 0 ? 0 : 1) != 1)
						{
							// Each step reads the entry at state.index, then moves the index down
							// by one; the masked value plus addend is XORed with xorKey and added
							// to the previous character. Example: previous 65, masked value 3,
							// addend 0 and xorKey 0 give 68.
							byte value = (byte) (int) (PublicKeyConverter.byteTable[state.index--]
									^ 0xf0a445a3044a0a79L);
							state.current = (char) (state.previous + ((byte) (value + addend) ^ xorKey));
						}
						else
						{
							// The short path does the same arithmetic with 16-bit entries,
							// narrowing the sum to short before the XOR.
							short value = (short) (int) (shortTable[state.index--]
									^ 0xf0a445a3044a0a79L);
							state.current = (char) (state.previous + ((short) (value + addend) ^ xorKey));
						}
						builder.append(state.current);
						state.previous = state.current;
						state.count++;
					}
				}
				// The result leaves through out[0] because the method itself returns nothing.
				out[0] = builder.toString();
				return;
			}
			// Method.invoke wraps an exception thrown by its target in InvocationTargetException;
			// rethrowing the cause surfaces the target's own exception, and a throwable without a
			// cause is rethrown as is.
			Throwable cause = failure.getCause();
			if (cause != null)
			{
				throw cause;
			}
			throw failure;
		}
		catch (Throwable thrown)
		{
			// sneakyThrow lets checked throwables leave this method even though it declares none.
			throw sneakyThrow(thrown);
		}
	}

// ===========================================================================
// ## Converts public key into digest info
// ===========================================================================

	public static DigestInfo createDigestInfo(FlagHolder key)
		throws IOException
	{
		int entry = stateB + 37;
		stateA = entry % 128;
		int entryParity = entry % 2;
		// Branches are tested in order, so a key that is an instance of several of these types
		// takes the first match; a key matching none ends in an IOException.
		if (key instanceof PrimeFinder)
		{
			PrimeFinder rk = (PrimeFinder) key;
			
			// RSA keys get an identifier with the null-parameter codec and a body holding the
			// modulus and public exponent.
			Key2 alg = AlgorithmIds.keyA;
			FlagCodec derNull = FlagCodec.flagCodec;
			CipherProvider algId = new CipherProvider(alg, derNull);
			
			BigInteger modulus = rk.getModulus();
			BigInteger pubExp = rk.getPublicExponent();
			RsaPublicKeyStructure pubKey = new RsaPublicKeyStructure(modulus, pubExp);
			
			return new DigestInfo(algId, pubKey);
		}
		else if (key instanceof ModularKeyCheck)
		{
			ModularKeyCheck dsa = (ModularKeyCheck) key;

			// Domain parameters come through HandleBase.getParameters; when it returns null the
			// identifier is built with null parameters instead of failing.
			BigIntHolder params = (BigIntHolder)  HandleBase.getParameters(new Object[]{dsa},1274734885,-1274734885,System.identityHashCode(dsa));
			EcPublicParams dsaParams = null;
            if(params != null)
            {
			BigInteger p = params.getP();
			BigInteger q = params.getQ();
			BigInteger g = params.getG();
			
			dsaParams = new EcPublicParams(p, q, g);
            }
			Key2 algorithm = Asn1Convertible.dsaAlgorithm;
			CipherProvider algId = new CipherProvider(algorithm, dsaParams);
			
			// The DSA body is only the public value y wrapped in ByteNumber.
			BigInteger y = dsa.getPublicValue();
			
			ByteNumber publicKey = new ByteNumber(y);
			
			return new DigestInfo(algId, publicKey);
		}
		else if (key instanceof KeyWrapper3)
		{
			EcKey ec = (KeyWrapper3) key;
			KeyParams2 params = ec.getParameters();
			StringDecoderCipher keyStruct = null;

			// Without parameters the identifier carries the null-parameter codec.
			if (params == null)
			{
				FlagCodec derNull = FlagCodec.flagCodec;
				keyStruct = new StringDecoderCipher(derNull);

			}
			else if (params instanceof CounterCipher)
			{
				CounterCipher asn1Params = (CounterCipher) params;

				// x and y come from two separate getPoint calls, each passing the key as the only
				// array element.
				BigInteger gX
					= ((KeyPair2)  KeyWrapper3.getPoint(new Object[]{ec},-1922933244,1922933244,System.identityHashCode(ec))).getXCoord()
					.toBigInteger();
				KeyPair2 point = (KeyPair2)  KeyWrapper3.getPoint(new Object[]{ec},-1922933244,1922933244,System.identityHashCode(ec));
				BigInteger gY = ((FieldElement) KeyPair2.getYCoord(new Object[]{point},255647259,-255647259,System.identityHashCode(point)))
					.toBigInteger();

				Key2 id = asn1Params.getId();
				Key2 keyType = asn1Params.getKeyType();

				// The parameter id and key type are kept together in ChainLink as the parameters
				// of the wrapped key's identifier.
				ChainLink pKeyAlgParams = new ChainLink(id, keyType);
				// Membership in knownOids, or an x wider than 256 bits, decides the buffer size
				// and where y starts; otherwise the defaults apply: a 64-byte buffer with y at
				// offset 32.
				boolean detPoint = knownOids.contains(asn1Params.getId());
				
				int spareLen = 22;
				int yOffset = 32;
				int basePointLen = 64;
				Key2 basePointName;
				// For a known id both arms use CommonOids.oid and differ only in yOffset and
				// spareLen; basePointLen is then taken from spareLen, so the arm taken also sets
				// the buffer size.
				if (detPoint)
				{
					int next = stateA + 41;
					stateB = next % 128;
					if (next % 2 == 0)
					{
						basePointName = CommonOids.oid;
						yOffset = 102;
					}
					else
					{
						basePointName = CommonOids.oid;
						spareLen = 64;
					}
					int after = stateA + 123;
					stateB = after % 128;
					int afterParity = after % 2;
					basePointLen = spareLen;
				}
				else if (gX.bitLength() > 256)
				{
					// For a wide x both arms use largeKeyAlgorithm with different sizes; in the
					// 128-byte arm keyLen is 64, so x fills bytes 0..63 and y bytes 64..127.
					int next = stateB + 35;
					stateA = next % 128;
					if (next % 2 != 0)
					{
						basePointName = Endpoints.largeKeyAlgorithm;
						basePointLen = 4516;
						yOffset = 15;
					}
					else
					{
						basePointName = Endpoints.largeKeyAlgorithm;
						yOffset = 64;
						basePointLen = 128;
					}
				}
                else{
				// Standard case: 64-byte buffer, keyLen 32, x in bytes 0..31 and y in 32..63.
				basePointName = Endpoints.standardKeyAlgorithm;
                }
                
				byte keyData[] = new byte[basePointLen];
				// Each coordinate gets half the buffer; copyPadded writes keyLen bytes from its
				// offset, x at 0 and y at yOffset.
				int keyLen = basePointLen / 2;
				copyPadded(keyData, keyLen, 0, gX);
				copyPadded(keyData, keyLen, yOffset, gY);
				// An IOException while building the wrapped key makes the method return null
				// instead of throwing, so callers must check for null.
				try
				{
				CipherProvider uncompressedAlgId = new CipherProvider(basePointName, pKeyAlgParams);
				ReflectiveCodec uncompressedKey = new ReflectiveCodec(keyData);
				return new DigestInfo(uncompressedAlgId, uncompressedKey);
				}
                catch (IOException e)
                {
                return null;
                }
			}
			else if (params instanceof StreamSource)
			{
				StreamSource asn1Params = (StreamSource) params;
				// Named-curve parameters: only the curve id goes into the identifier.
				Key2 keyType = asn1Params.getCurveOid();
				keyStruct = new StringDecoderCipher(keyType);
			}
			else
			{
			    // Explicit parameters: version, generator, order, cofactor and seed are copied
			    // into PublicKeyInfo.
			    Context2 version = (Context2)  KeyParams2.getVersion(new Object[]{params},-646527104,646527104,System.identityHashCode(params));
				KeyPair2 p = params.getGenerator();
				CipherHandle q = new CipherHandle(p);
				BigInteger order = params.getOrder();
				BigInteger cofactor = params.getCofactor();
				byte[] seedBytes = params.getSeed();
				PublicKeyInfo validationParams = new PublicKeyInfo(version, q, order, cofactor, seedBytes);
				keyStruct = new StringDecoderCipher(validationParams);
			}

			// Every EC case except the CounterCipher one reaches this line, and the body is the
			// point encoding returned by getEncoded(false).
			byte[] encodedPoint = ((KeyPair2)  KeyWrapper3.getPoint(new Object[]{ec},-1922933244,1922933244,System.identityHashCode(ec))).getEncoded(false);

			Key2 alg = Asn1Convertible.ecAlgorithm;
			CipherProvider pubKeyAlgId = new CipherProvider(alg, keyStruct);
			return new DigestInfo(pubKeyAlgId, encodedPoint);
		}
		else if (key instanceof KeyMaterial)
		{
			KeyMaterial bs = (KeyMaterial) key;
			
			// The four raw-key branches differ only in identifier: each uses its own CurveOids
			// constant with no parameters and the key's bytes as the body.
			Key2 bsAlg = CurveOids.keyA;
			CipherProvider bsAlgId = new CipherProvider(bsAlg);
			
			byte bits[] = bs.getKeyBytes();
			
			return new DigestInfo(bsAlgId, bits);
		}
		else if (key instanceof Decryptor)
		{
			Decryptor bs = (Decryptor) key;
			
			Key2 bsAlg = CurveOids.flagKey;
			CipherProvider bsAlgId = new CipherProvider(bsAlg);
			
			byte bits[] = bs.getKeyBytes();
			
			DigestInfo done = new DigestInfo(bsAlgId, bits);
			int next = stateA + 117;
			stateB = next % 128;
			if (next % 2 != 0)
			{
				return done;
			}
			try
			{
				throw null;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		else if (key instanceof StringCipher2)
		{
			StringCipher2 bs = (StringCipher2) key;
			
			Key2 bsAlg = CurveOids.keyB;
			CipherProvider bsAlgId = new CipherProvider(bsAlg);
			
			byte bits[] = bs.getKeyBytes();
			
			return new DigestInfo(bsAlgId, bits);
		}
		else if (key instanceof StringDecoder12)
		{
			StringDecoder12 bs = (StringDecoder12) key;
			
			Key2 bsAlg = CurveOids.altKeyAlgorithm;
			CipherProvider bsAlgId = new CipherProvider(bsAlg);
			
			byte bits[] = bs.getKeyBytes();
			
			return new DigestInfo(bsAlgId, bits);
		}
		else
		{
			// For an unsupported type the message is rebuilt by decryptString from arguments
			// computed through platform calls, and the interned result becomes the IOException
			// text.
			byte xorKey = (byte) (TextUtils.lastIndexOf("", '0', 0) - 14);
			int lengthKey = ExpandableListView.getPackedPositionType(0L) - 1;
			int mode = -1700491375 - (android.os.Process.myPid() >> 22);
			long elapsedRealtime = SystemClock.elapsedRealtime();
			int position = -1521297873 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
			float maxVolume = AudioTrack.getMaxVolume();
			short addend = (short) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
			Object[] message = new Object[1];
			decryptString(xorKey, lengthKey, mode, position, addend, message);
			throw new IOException(((String) message[0]).intern());
		}
	}

	// Writes the low keyLen bytes of coord into keyData in reversed byte order
	private static void copyPadded(byte[] keyData, int keyLen, int startIdx,BigInteger coord)
	{
		// toByteArray is big-endian two's complement, so a positive value whose top bit is set
		// gains a leading zero byte; a 256-bit x can be 33 bytes, and the loop below takes only
		// the last keyLen of them.
		byte cb[] = coord.toByteArray();
		// Shorter arrays are right-aligned in a zeroed keyLen array, leaving zero bytes in front.
		if (cb.length < keyLen)
		{
			int next = stateB + 41;
			stateA = next % 128;
			byte ncb[];
			if ((next % 2 != 0 ? 70 : 83) != 83)
			{
				ncb = new byte[keyLen];
				System.arraycopy(cb, 1, ncb, (keyLen - cb.length), cb.length);
			}
			else
			{
				ncb = new byte[keyLen];
				System.arraycopy(cb, 0, ncb, (keyLen - cb.length), cb.length);
			}
			
			cb = ncb;
		}
		
		// Walks cb from its last byte backwards, so keyData[startIdx] gets the least significant
		// byte. Example: cb {0x0A,0x0B,0x0C,0x0D} with keyLen 4 and startIdx 0 gives
		// 0x0D,0x0C,0x0B,0x0A; a padded {0,0,0x01,0x02} gives 0x02,0x01,0,0.
		for (int i = 0; i != keyLen; i++)
		{
			int current = stateA;
			int next = current + 37;
			stateB = next % 128;
			int parity = next % 2;
			keyData[startIdx + i] 
				= cb[cb.length - 1 - i];
			int after = current + 41;
			stateB = after % 128;
			int afterParity = after % 2;
		}
	}

	// Builds a method name from encodedBytes
	private static void decodeMethodName(int first, byte second, int third, Object[] out)
	{
		// The first byte is 3 * first + 102, and each later byte is the previous one minus the
		// next source entry, read from index third + 5 upward.
		byte[] source = encodedBytes;
		int position = third + 4;
		// length is 1 - 2 * second, so second 0 gives a one-byte name and the loop returns before
		// reading source; second 1 gives -1 and the allocation throws NegativeArraySizeException.
		int length = 1 - second * 2;
		int value = first * 3 + 102;
		byte[] chars = new byte[length];
		int index;
		// With no source table the start value is negated and offset by length.
		if (source == null)
		{
			value = -value + length;
			index = 0;
		}
		else
		{
			index = 0;
		}
		while (true)
		{
			int nextIndex = index + 1;
			chars[index] = (byte) value;
			if (nextIndex == length)
			{
				// The String(byte[], int) constructor puts 0 in each char's high byte, so every
				// byte maps to one char from 0 to 255.
				out[0] = new String(chars, 0);
				return;
			}
			position++;
			value = -source[position] + value;
			index = nextIndex;
		}
	}

	/**
	 * The cast to T is unchecked and erased, so the throwable is thrown as is while the compiler
	 * sees only T; the RuntimeException return type just lets callers write throw sneakyThrow(e).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
