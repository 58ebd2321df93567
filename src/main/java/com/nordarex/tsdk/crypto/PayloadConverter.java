/*
 * Turns the key and payload holder types of this package into a DigestInfo, picking a branch in
 * convert by the runtime type of the input and failing with an IOException for any type it does
 * not handle. Each branch pulls encoded bytes and an algorithm identifier out of the input, mostly
 * through static dispatch helpers called with int pairs, wraps the identifier in a CipherProvider
 * and pairs it with the bytes or a wrapper around them. The private decodeString and decodeName
 * helpers rebuild text at run time, resolving helper methods reflectively through MethodResolver
 * and caching them in its shared methodCache. convert calls decodeString only to build its error
 * message.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public final class PayloadConverter {
    /**
     * Source table for decodeName. The null initializer runs first and initStatics replaces it in
     * the static block, so the field is already non-null when any method here runs.
     */
    private static byte[] nameBytes = null;
    private static int nameOffset = 0;
    // Control-flow counters; their values never change what is returned.
    private static int decodeFlowState;
    private static int decodeFlowToggle;
    private static int convertFlowState;
    private static int convertFlowToggle;
    // Key words for the string decoder.
    private static char keyWord0;
    private static char keyWord1;
    private static char keyWord2;
    private static char keyWord3;

    static {
        // Runs before the assignments below, so the field initializers above are overwritten
        // before any decode can happen.
        initStatics();
        decodeFlowState = 0;
        decodeFlowToggle = 1;
        convertFlowState = 0;
        convertFlowToggle = 1;
        // The key words are used in pairs: keyWord1 and keyWord0 when the second char of a pair is
        // updated, and keyWord2 and keyWord3 when the first char is updated.
        keyWord0 = '\u5849';
        keyWord1 = '\u1bb7';
        keyWord2 = '\u244f';
        keyWord3 = '\u9fae';
    }

    // Decodes an encoded string pair by pair in 16 rounds, using reflectively resolved helpers.
    private static void decodeString(String encoded, int length, Object[] result) {
        // Every failure, including checked exceptions from the reflective helpers, reaches the
        // outer catch and is rethrown through rethrow, so callers see the original exception type
        // even though no throws clause is declared.
        try {
            // A null input leaves source null, so reading source.length on the next lines throws
            // NullPointerException, and that exception is rethrown the same way.
            char[] source = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            DecodeCursor cursor = new DecodeCursor();
            // The buffer matches the input length, but only its first length chars become the
            // result. A length larger than the input makes new String throw.
            char[] decoded = new char[source.length];
            cursor.index = 0;
            char[] pair = new char[2];
            int flow = decodeFlowState + 93;
            decodeFlowToggle = flow % 128;
            int parity = flow % 2;
            while (true) {
                int position = cursor.index;
                // Stops once the cursor reaches the end of the input. This method sets
                // cursor.index only once, to 0, so the loop relies on the reflective call at the
                // end of each pair to move it forward.
                if ((position < source.length ? 1 : 0) != 1) {
                    result[0] = new String(decoded, 0, length);
                    return;
                }
                // Two chars are read per pass. With an odd-length input, the second read runs past
                // the end and throws.
                pair[0] = source[position];
                position++;
                pair[1] = source[position];
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, ending at
                // 58224 - 16 * 40503 = -589824. Because it is an int, it goes negative instead of
                // wrapping at 16 bits.
                int sum = 58224;
                int round = 0;
                while (true) {
                    Throwable failure;
                    failed: {
                        // The ternary is compared with 98, so the round body runs while round <
                        // 16. After the sixteenth round, control falls through to the write-out
                        // below.
                        if ((round < 16 ? 71 : 98) != 98) {
                            int roundFlow = decodeFlowState + 25;
                            decodeFlowToggle = roundFlow % 128;
                            int roundParity = roundFlow % 2;
                            char second = pair[1];
                            char first = pair[0];
                            // Java applies + before ^, so this is (first + sum) ^ ((first << 4) +
                            // k). Here k is the low 16 bits of keyWord1 XOR the long constant,
                            // which the (char) cast keeps.
                            int mixed = first + sum ^ (first << 4) + (char) (int) (keyWord1 ^ 0x8c7f1b8cf2d29489L);
                            // first is a non-negative int after promotion, so >>> 5 only drops the
                            // low five bits; for example, 0x1234 gives 0x91.
                            int shifted = first >>> 5;
                            char key = keyWord0;
                            Map methodCache;
                            char updatedSecond;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) key;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) second;
                                methodCache = MethodResolver.methodCache;
                                // The Method is looked up under this int key in the shared cache
                                // and reused for every later half-round and call. The second
                                // half-round normally finds the entry the first one stored.
                                Object method = methodCache.get(278554171);
                                // On a cache miss, the owning class is loaded through
                                // MethodResolver.loadClass and the four-int method is fetched with
                                // getMethod, which finds only public members.
                                if (method == null) {
                                    int classId = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 43;
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class owner = (Class) MethodResolver.loadClass(classId,
                                            (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                            + 52892), 339 - (ViewConfiguration.getScrollBarSize() >> 8));
                                    Class[] parameterTypes = new Class[4];
                                    Class<Integer> intType = int.class;
                                    parameterTypes[0] = intType;
                                    parameterTypes[1] = intType;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = intType;
                                    method = owner.getMethod("", parameterTypes);
                                    methodCache.put(278554171, method);
                                }
                                // The method is invoked statically with (second, mixed, shifted,
                                // key). Its boxed char result is unboxed and becomes the new
                                // second char straight away.
                                updatedSecond = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable caught) {
                                // Leaves the labelled block for the unwrapping code below,
                                // skipping the rest of the round.
                                failure = caught;
                                break failed;
                            }
                            pair[1] = updatedSecond;
                            char original = pair[0];
                            // The first char is mixed from the already updated second char, so the
                            // two half-rounds must stay in this order or every round would produce
                            // different output.
                            int mixedSecond = updatedSecond + sum ^ (updatedSecond << 4) + (char) (int) (keyWord2 ^ 0x8c7f1b8cf2d29489L);
                            int shiftedSecond = updatedSecond >>> 5;
                            char secondKey = keyWord3;
                            char updatedFirst;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) secondKey;
                                args[2] = shiftedSecond;
                                args[1] = mixedSecond;
                                args[0] = (int) original;
                                // Uses the same cache and key as the first half-round. The miss
                                // path here resolves the class with its own arguments but stores
                                // the result under the same key.
                                Object method = methodCache.get(278554171);
                                if (method == null) {
                                    int classId = Color.blue(0) + 43;
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    Class owner = (Class) MethodResolver.loadClass(classId,
                                            (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 52892),
                                            387 - AndroidCharacter.getMirror('0'));
                                    Class[] parameterTypes = new Class[4];
                                    Class<Integer> intType = int.class;
                                    parameterTypes[0] = intType;
                                    parameterTypes[1] = intType;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = intType;
                                    method = owner.getMethod("", parameterTypes);
                                    methodCache.put(278554171, method);
                                }
                                updatedFirst = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable caught) {
                                failure = caught;
                                break failed;
                            }
                            pair[0] = updatedFirst;
                            sum -= 40503;
                            // continue goes back to the round test, and once round reaches 16 the
                            // finished pair is written out.
                            round++;
                            continue;
                        }
                        // cursor.index has not moved since the pair was read, so the pair goes
                        // back to the same two positions it came from.
                        int outPosition = cursor.index;
                        decoded[outPosition] = pair[0];
                        decoded[outPosition + 1] = pair[1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            // The cursor is passed as both arguments of the two-Object helper. The
                            // outer loop then re-reads cursor.index, so the loop finishes only if
                            // this call moves it past the pair.
                            args[0] = cursor;
                            Map methodCache = MethodResolver.methodCache;
                            Object method = methodCache.get(575768547);
                            if (method == null) {
                                // On a miss, the class comes from MethodResolver.loadClass and the
                                // method name from decodeName with zero seeds. The Method is then
                                // cached under its own key.
                                Class owner = (Class) MethodResolver.loadClass(TextUtils.lastIndexOf("", '0',
                                        0, 0) + 40, (char) TextUtils.indexOf("", "", 0),
                                        TextUtils.getOffsetBefore("", 0) + 1740);
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] methodName = new Object[1];
                                decodeName(zero, zeroCopy, (byte) zeroCopy, methodName);
                                method = owner.getMethod((String) methodName[0], Object.class, Object.class);
                                methodCache.put(575768547, method);
                            }
                            ((Method) method).invoke(null, args);
                            // Breaking out of the round loop happens only after a successful call.
                            // Control then returns to the outer loop for the next pair.
                            break;
                        } catch (Throwable caught) {
                            failure = caught;
                        }
                    }
                    // Reflective calls wrap a helper's own exception in InvocationTargetException,
                    // so throwing its cause brings back the original exception. A failure with no
                    // cause, such as a lookup error, is thrown as is.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Tests the input against each supported type in order and returns on the first match, so an
     * input implementing several of these types takes the earliest branch. Each branch builds a
     * CipherProvider around an AlgorithmIds value and pairs it with key bytes, either raw or
     * wrapped.
     */
    public static DigestInfo convert(FlagHolder input) throws IOException {

        if (input instanceof KeyedByteDecoder) {
            KeyedByteDecoder sk = (KeyedByteDecoder)input;
            int rsaKeySize = sk.getLength();

            // The spec comes straight from a dispatch helper given the key length, both in the
            // array and as the final int. The encoded bytes go into DigestInfo without a wrapper.
            CipherProvider spec = (CipherProvider) TokenRegistry.dispatch(new Object[]{rsaKeySize}, -1670244489, 1670244495, rsaKeySize);
            byte[] keyData = sk.getEncoded();

            return new DigestInfo(spec, keyData);

        } else if (input instanceof KeyBytes) {
            KeyBase pbk = (KeyBase)input;

            // The identifier is fixed. The key from getKey is converted and wrapped in DerWrapper
            // to become the spec's parameters.
            AlgorithmIds id = KeyAlgorithmOid.keyBytesId;
            CipherProvider ex2 = TokenRegistry.toKey(pbk.getKey());
            DerWrapper keyval = new DerWrapper(ex2);
            CipherProvider spec = new CipherProvider(id, keyval);

            // In most branches below, the last int argument to a helper is the identity hash of
            // the object being read. In the rest it is the current time cut to int.
            int identityHashCorde = System.identityHashCode(pbk);

            byte[] keyData =  (byte[])KeyBytes.invokeBytes(new Object[]{pbk}, -1203708322, 1203708322, identityHashCorde);

            return new DigestInfo(spec, keyData);

        } else if (input instanceof ByteKeyHolder) {

            ByteKeyHolder dk = (ByteKeyHolder)input;
            AlgorithmIds id = KeyAlgorithmOid.byteKeyHolderId;

            // This spec carries no parameters, only the fixed byteKeyHolderId.
            CipherProvider spec = new CipherProvider(id);

            int identityHashCorde = System.identityHashCode(dk);
            byte[] keyData = (byte[]) ByteKeyHolder.invokeBytes(new Object[]{dk}, 2050456261, -2050456261, identityHashCorde);

            return new DigestInfo(spec, keyData);

        } else if (input instanceof EncryptedBlob2) {

            EncryptedBlob2 sk2 = (EncryptedBlob2)input;

            long now = System.currentTimeMillis();

            // The bytes are built with a ByteSink3 in four dispatch steps that must run in this
            // order: create, pass 1, pass sk2, then extract the bytes. Each step returns the sink
            // that the next step receives.
            ByteSink3 bw = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693, (int) now);

            bw = (ByteSink3) ByteSink3.dispatch(new Object[]{bw, 1}, -2000105770, 2000105777, 1);
            // The identity hash is re-read after each step because the step returns a sink
            // reference that may be a new object.
            int identityHashCorde = System.identityHashCode(bw);
            bw = (ByteSink3) ByteSink3.dispatch(new Object[]{bw, sk2}, 1965437814, -1965437808, identityHashCorde);
            identityHashCorde = System.identityHashCode(bw);

            byte[] keyData = (byte[]) ByteSink3.dispatch(new Object[]{bw}, 567195956, -567195955, identityHashCorde);

            AlgorithmIds id = ExtendedOids.byteSinkId;
            CipherProvider spec = new CipherProvider(id);
            ReflectiveCodec keyval = new ReflectiveCodec(keyData);

            return new DigestInfo(spec, keyval);

        } else if (input instanceof TaggedPayload) {
            TaggedPayload t2 = (TaggedPayload)input;

            long now = System.currentTimeMillis();

            ByteSink3 bw = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693, (int) now);

            // This is the same four-step ByteSink3 sequence as the branch above. The only
            // differences are that the second step gets the op count instead of 1, and the third
            // step gets getPayload() rather than the whole input.
            int opCount = t2.getOpCount();
            bw = (ByteSink3) ByteSink3.dispatch(new Object[]{bw, opCount}, -2000105770, 2000105777, opCount);

            int identityHashCorde = System.identityHashCode(bw);
            bw = (ByteSink3) ByteSink3.dispatch(new Object[]{bw, t2.getPayload()}, 1965437814, -1965437808, identityHashCorde);

            identityHashCorde = System.identityHashCode(bw);
            byte[] keyData = (byte[]) ByteSink3.dispatch(new Object[]{bw}, 567195956, -567195955, identityHashCorde);

            AlgorithmIds id = ExtendedOids.byteSinkId;
            CipherProvider spec = new CipherProvider(id);
            ReflectiveCodec keyval = new ReflectiveCodec(keyData);

            return new DigestInfo(spec, keyval);

        } else if (input instanceof Cipher4) {

            Cipher4 dec = (Cipher4) input;

            byte[] dat = dec.getData();

            int identityHashCorde = System.identityHashCode(dec);
            // The algorithm id is derived from a CodeEntry extracted by a helper. The data bytes
            // come straight from getData and are wrapped in ReflectiveCodec.
            CodeEntry entry = (CodeEntry) Envelope.dispatch(new Object[]{dec}, 543705479, -543705479, identityHashCorde);

            long now = System.currentTimeMillis();

            AlgorithmIds id = (AlgorithmIds) TokenRegistry.dispatch(new Object[]{entry}, 1108900533, -1108900531, (int) now);

            CipherProvider spec = new CipherProvider(id);
            ReflectiveCodec keyval = new ReflectiveCodec(dat);

            return new DigestInfo(spec, keyval);

        } else if (input instanceof ByteBlock5) {

            ByteBlock5 ais = (ByteBlock5) input;

            int identityHashCorde = System.identityHashCode(ais);
            byte[] keyData = (byte[]) ByteBlock5.invokeBytes(new Object[]{ais}, -314312578, 314312579, identityHashCorde);

            identityHashCorde = System.identityHashCode(ais);
            // The bytes and a StringKeys value come from two separate helpers. The id is resolved
            // from the StringKeys, and the bytes are wrapped in KeyBlob2 rather than
            // ReflectiveCodec.
            StringKeys stringArray = (StringKeys) Dispatcher4.invoke(new Object[]{ais}, -533162870, 533162870, identityHashCorde);

            AlgorithmIds id = TokenRegistry.fromStringKeys(stringArray);

            CipherProvider spec = new CipherProvider(id);
            KeyBlob2 keyval = new KeyBlob2(keyData);

            return new DigestInfo(spec, keyval);

        } else if (input instanceof EncodedBlock2) {
            int flow = convertFlowState + 23;
            convertFlowToggle = flow % 128;
            int parity = flow % 2;

            EncodedBlock2 cb2 = (EncodedBlock2) input;
            byte[] n = cb2.getPrimaryBytes();
            byte[] e = cb2.getSecondaryBytes();

            int identityHashCorde = System.identityHashCode(cb2);
            byte[] encoded = (byte[]) EncodedBlock2.dispatch(new Object[]{cb2}, -1693417472, 1693417472, identityHashCorde);

            // An encoding longer than the two parts combined is kept whole. For example, parts of
            // 256 and 3 bytes with a 300-byte encoding give 300 > 259, so the branch returns the
            // encoding under PlaceholderOids. An encoding of 259 bytes or fewer falls through to
            // the parameterised form.
            if ( encoded.length > (n.length + e.length)) {

                AlgorithmIds oid = PlaceholderOids.encodedBlockId;

                CipherProvider spec = new CipherProvider(oid);
                ReflectiveCodec algId = new ReflectiveCodec(encoded);

                return new DigestInfo(spec, algId);
            }

            AlgorithmIds oid = KeyAlgorithmOid.encodedBlockId;

            int keySize = cb2.getParameters().getCount();

            CipherProvider id = TokenRegistry.toName(cb2.getKey());

            // In the parameterised form, the spec carries the parameter count and the provider
            // named by the key, and the payload keeps the two byte parts separate.
            KeyedIndex rsaElements = new KeyedIndex(keySize, id);

            CipherProvider spec = new CipherProvider(oid, rsaElements);
            EncryptedPayload keyval = new EncryptedPayload(n, e);

            DigestInfo di3 = new DigestInfo(spec, keyval);

            int exitFlow = convertFlowToggle + 123;
            convertFlowState = exitFlow % 128;
            if ((exitFlow % 2 != 0 ? 30 : 82) == 82) {
                return di3;
            }
            try {
                throw null;
            } catch (Throwable thrown) {
                throw thrown;
            }

        } else if (input instanceof BlockStore) {
            int flow = convertFlowToggle + 73;
            convertFlowState = flow % 128;
            int parity = flow % 2;

            BlockStore pb = (BlockStore) input;
            byte[] n = pb.getEncoded();
            byte[] e = pb.getSecondaryBytes();

            byte[] enc = pb.getFullEncoding();
            // This is the same length test as the EncodedBlock2 branch, except that the primary
            // part here comes from getEncoded.
            if ( enc.length > (n.length + e.length)) {

                AlgorithmIds oid = PlaceholderOids.blockStoreId;

                CipherProvider spec = new CipherProvider(oid);
                ReflectiveCodec algId = new ReflectiveCodec(enc);

                DigestInfo di2 = new DigestInfo(spec, algId);
                int exitFlow = convertFlowState + 67;
                convertFlowToggle = exitFlow % 128;
                int exitParity = exitFlow % 2;
                return di2;
            }

            AlgorithmIds oid = KeyAlgorithmOid.blockStoreId;

            int keySize = pb.getParameters().getCount();

            ScreenSpec rangeSpec = pb.getParameters();

            int identityHashCorde = System.identityHashCode(rangeSpec);
            int offset = (int)ScreenSpec.invokeCount(new Object[]{rangeSpec}, -394551539, 394551540, identityHashCorde);

            identityHashCorde = System.identityHashCode(pb);
            String pubKey = (String) NamedToken.dispatch(new Object[]{pb}, 587167789, -587167789, identityHashCorde);
            CipherProvider id = TokenRegistry.toName(pubKey);

            // Unlike KeyedIndex above, KeyedPair also takes the offset read from the parameters
            // through ScreenSpec.invokeCount.
            KeyedPair rsaElements = new KeyedPair(keySize, offset, id);

            CipherProvider spec = new CipherProvider(oid, rsaElements);
            ByteBlock4 keyval = new ByteBlock4(pb.getEncoded(), pb.getSecondaryBytes());

            return new DigestInfo(spec, keyval);

        } else if (input instanceof SecureBlock2) {

            SecureBlock2 sb2 = (SecureBlock2) input;

            int identityHashCorde = System.identityHashCode(sb2);
            int t = (int) SecureBlock2.dispatch(new Object[]{sb2}, 2130349145, -2130349143, identityHashCorde);

            identityHashCorde = System.identityHashCode(sb2);
            int count = (int) SecureBlock2.dispatch(new Object[]{sb2}, -1904793849, 1904793850, identityHashCorde);

            identityHashCorde = System.identityHashCode(sb2);
            // Three values are read from the same object by separate helper calls, each with a
            // freshly computed identity hash. They are then combined with the parameters named by
            // algName.
            BitMatrix y = (BitMatrix) SecureBlock2.dispatch(new Object[]{sb2}, -291347211, 291347211, identityHashCorde);

            identityHashCorde = System.identityHashCode(sb2);
            String algName = (String) LabelBase.invoke(new Object[]{sb2}, -751085857, 751085857, identityHashCorde);

            CipherProvider id = TokenRegistry.parametersForName(algName);

            KeyedSpec rsaElements =
                    new KeyedSpec(t,
                                            count, y, id);

            AlgorithmIds oid = KeyAlgorithmOid.secureBlockId;

            CipherProvider spec = new CipherProvider(oid);

            // Here the second DigestInfo argument is the KeyedSpec itself rather than byte data,
            // and the spec has only the fixed secureBlockId.
            return new DigestInfo(spec, rsaElements);

        } else if (input instanceof ByteCipherBlockAlt) {

            ByteCipherBlockAlt au = (ByteCipherBlockAlt) input;

            int identityHashCorde = System.identityHashCode(au);
            byte[] keyData = (byte[]) ByteCipherBlockAlt.invokeBytes(new Object[]{au}, -144820513, 144820514, identityHashCorde);

            identityHashCorde = System.identityHashCode(au);
            ReflectiveKeyTable entry = (ReflectiveKeyTable) KeyedHolder.dispatch(new Object[]{au}, -681724113, 681724113, identityHashCorde);

            long now = System.currentTimeMillis();

            // As in the Cipher4 branch, the id comes from a helper that is given an extracted
            // entry and the current time.
            AlgorithmIds id = (AlgorithmIds) TokenRegistry.dispatch(new Object[]{entry},  54286809, -54286805, (int) now);

            CipherProvider spec = new CipherProvider(id);
            ReflectiveCodec keyval = new ReflectiveCodec(keyData);

            return new DigestInfo(spec, keyval);

        } else if (input instanceof SealedBlock) {

            SealedBlock sd = (SealedBlock) input;

            int identityHashCorde = System.identityHashCode(sd);
            byte[] keyData = (byte[]) SealedBlock.dispatch(new Object[]{sd}, 1794945267, -1794945267, identityHashCorde);

            identityHashCorde = System.identityHashCode(sd);
            StringDecoder18 entry = (StringDecoder18) CipherBase.dispatch(new Object[]{sd}, 1212745890, -1212745890, identityHashCorde);

            AlgorithmIds id =  TokenRegistry.dispatchDecoder(entry);

            CipherProvider spec = new CipherProvider(id);
            // The bytes are wrapped twice here: ReflectiveCodec inside DerSequence.
            DerSequence keyval = new DerSequence(new ReflectiveCodec(keyData));

            return new DigestInfo(spec, keyval);

        } else if (input instanceof CipherState) {

            CipherState sy = (CipherState) input;

            int identityHashCorde = System.identityHashCode(sy);
            byte[] keyData = (byte[]) CipherState.dispatch(new Object[]{sy}, -1214932144, 1214932144, identityHashCorde);

            identityHashCorde = System.identityHashCode(sy);
            StringDecoder17 entry = (StringDecoder17) StateHolder2.dispatch(new Object[]{sy}, -348172819, 348172819, identityHashCorde);

            // The id is resolved from the StringDecoder17 entry through lookupAlgorithm, which the
            // SingleByteSlot branch also uses, with a ResultCode.
            AlgorithmIds id = TokenRegistry.lookupAlgorithm(entry);

            CipherProvider spec = new CipherProvider(id);
            ReflectiveCodec keyval = new ReflectiveCodec(keyData);

            return new DigestInfo(spec, keyval);

        } else if (input instanceof SealedPayload) {

            SealedPayload sp = (SealedPayload) input;

            int identityHashCorde = System.identityHashCode(sp);
            byte[] message = (byte[]) SealedPayload.dispatch(new Object[]{sp}, -406063211, 406063211, identityHashCorde);

            // The id comes directly from getKey, so this branch needs only one helper call.
            AlgorithmIds oid = TokenRegistry.algorithmFor(sp.getKey());

            CipherProvider spec = new CipherProvider(oid);
            ReflectiveCodec algId = new ReflectiveCodec(message);
            return new DigestInfo(spec, algId);

        } else if (input instanceof SingleByteSlot) {

            SingleByteSlot sp = (SingleByteSlot) input;

            int identityHashCorde = System.identityHashCode(sp);
            byte[] ciphertext = (byte[]) SingleByteSlot.dispatch(new Object[]{sp}, -1778543919, 1778543919, identityHashCorde);

            identityHashCorde = System.identityHashCode(sp);
            ResultCode mode = (ResultCode) ContextHolder2.dispatch(new Object[]{sp}, 853418037, -853418037, identityHashCorde);

            AlgorithmIds oid = TokenRegistry.lookupAlgorithm(mode);

            CipherProvider spec = new CipherProvider(oid);
            // The result is the ciphertext with one leading byte. For example, a 32-byte
            // ciphertext gives a 33-byte array whose index 0 holds the tag and whose indices 1 to
            // 32 hold the ciphertext.
            byte[] test = new byte[ciphertext.length + 1];
            identityHashCorde = System.identityHashCode(sp);
            // The mode is fetched again here for the prefix byte, with a freshly read identity
            // hash.
            ResultCode prefixMode = (ResultCode) ContextHolder2.dispatch(new Object[]{sp}, 853418037, -853418037, identityHashCorde);
            // The cast keeps only the low eight bits of getTag(), so a tag of 0x104 is stored as
            // 0x04.
            test[0] = (byte) (prefixMode.getTag() + 0);
            System.arraycopy(ciphertext, 0, test, 1, ciphertext.length);
            return new DigestInfo(spec, test);

        } else if (input instanceof EncryptedBlob) {

            EncryptedBlob ak = (EncryptedBlob)input;

            int identityHashCorde = System.identityHashCode(ak);
            Algorithm algorithm = (Algorithm) BaseKeyHolder.dispatch(new Object[]{ak}, 484251600, -484251600, identityHashCorde);

            AlgorithmIds oid = TokenRegistry.dispatchAlgorithm(algorithm);

            CipherProvider spec = new CipherProvider(oid);
            // The key bytes go into DigestInfo with no wrapper.
            byte[] encoded = ak.getKeyBytes();

            return new DigestInfo(spec, encoded);

        } else if (input instanceof JoinedBlob) {

            JoinedBlob cl = (JoinedBlob)input;

            int identityHashCorde = System.identityHashCode(cl);
            byte[] keyData = (byte[]) JoinedBlob.dispatch(new Object[]{cl}, 695283254, -695283254, identityHashCorde);

            identityHashCorde = System.identityHashCode(cl);
            StringDecoder16 entry = (StringDecoder16) KeyedStringHolder.dispatch(new Object[]{cl}, -1159158004, 1159158004, identityHashCorde);

            // The id is picked by the TokenRegistry.dispatch overload that takes a
            // StringDecoder16.
            AlgorithmIds id = TokenRegistry.dispatch(entry);

            CipherProvider spec = new CipherProvider(id);
            ReflectiveCodec keyval = new ReflectiveCodec(keyData);

            return new DigestInfo(spec, keyval);

        } else if (input instanceof EncodedBytes) {

            EncodedBytes vk = (EncodedBytes)input;

            int identityHashCorde = System.identityHashCode(vk);
            byte[] keyData =  (byte[])EncodedBytes.invokeEncoded(new Object[]{vk}, -766812418, 766812418, identityHashCorde);

            identityHashCorde = System.identityHashCode(vk);
            StringConstants entry = (StringConstants) CipherSession.dispatch(new Object[]{vk}, -276402163, 276402163, identityHashCorde);

            // algorithmFor also serves the SealedPayload and DecodeTable branches. Here it is
            // given a StringConstants entry.
            AlgorithmIds id = TokenRegistry.algorithmFor(entry);

            CipherProvider spec = new CipherProvider(id);
            ReflectiveCodec keyval = new ReflectiveCodec(keyData);

            return new DigestInfo(spec, keyval);

        } else if (input instanceof KeyIvPair) {

            KeyIvPair ctx = (KeyIvPair) input;

            int identityHashCorde = System.identityHashCode(ctx);
            EncodedStrings entry = (EncodedStrings) StringHolder.dispatch(new Object[]{ctx}, -329340475, 329340475, identityHashCorde);

            long now = System.currentTimeMillis();

            AlgorithmIds id = (AlgorithmIds) TokenRegistry.dispatch(new Object[]{entry}, -918561069, 918561072, (int) now);

            CipherProvider spec = new CipherProvider(id);
            identityHashCorde = System.identityHashCode(ctx);
            // In this branch, the id is resolved before the bytes are read, and the bytes stay
            // unwrapped.
            byte[] keyData = (byte[]) KeyIvPair.dispatch(new Object[]{ctx}, -2062723824, 2062723825, identityHashCorde);

            return new DigestInfo(spec, keyData);

        } else if (input instanceof ByteKey) {

            ByteKey k = (ByteKey) input;

            int identityHashCorde = System.identityHashCode(k);
            byte[] keyData = (byte[]) ByteKey.dispatch(new Object[]{k}, -1359923937, 1359923937, identityHashCorde);

            identityHashCorde = System.identityHashCode(k);
            KeyConstants entry = (KeyConstants) KeyHolder.dispatch(new Object[]{k}, -1506557543, 1506557543, identityHashCorde);

            // The id comes from the KeyConstants entry, and the bytes are wrapped in
            // ReflectiveCodec.
            AlgorithmIds id = TokenRegistry.dispatch(entry);

            CipherProvider spec = new CipherProvider(id);
            ReflectiveCodec keyval = new ReflectiveCodec(keyData);

            DigestInfo result = new DigestInfo(spec, keyval);
            int flow = convertFlowToggle + 37;
            convertFlowState = flow % 128;
            if ((flow % 2 != 0 ? 82 : 61) != 82) {
                return result;
            }
            try {
                int failure = 10 / 0;
                return result;
            } catch (Throwable thrown) {
                throw thrown;
            }

        } else if (input instanceof ConfigLoader) {

            ConfigLoader pf = (ConfigLoader) input;

            int identityHashCorde = System.identityHashCode(pf);
            byte[] priviateKey = (byte[]) ConfigLoader.dispatch(new Object[]{pf}, 24138121, -24138121, identityHashCorde);

            // The id comes from getSpec rather than a helper call, so only the key bytes go
            // through a dispatch helper.
            AlgorithmIds oid = TokenRegistry.dispatch(pf.getSpec());

            CipherProvider spec = new CipherProvider(oid);
            ReflectiveCodec algId = new ReflectiveCodec(priviateKey);

            return new DigestInfo(spec, algId);

        } else if (input instanceof DecodeTable) {

            DecodeTable du = (DecodeTable)input;

            // No helper is called here: both the bytes and the spec come from the input's own
            // getters.
            byte[] publicExponent = du.getEncoded();

            AlgorithmIds id = TokenRegistry.algorithmFor(du.getSpec());
            CipherProvider spec = new CipherProvider(id);

            ReflectiveCodec keyval = new ReflectiveCodec(publicExponent);

            return new DigestInfo(spec, keyval);

        } else {

            // Any other type ends here, and so does null, because instanceof is false for null.
            // The exception message is built at run time by decodeString and interned.
            int length = 29 - Gravity.getAbsoluteGravity(0, 0);
            Object[] decoded = new Object[1];
            decodeString("",
                    length, decoded);
            String name = ((String) decoded[0]).intern();
            throw new IOException(name);
        }
    }

    // Builds a reflective method name from nameBytes.
    private static void decodeName(short lengthSeed, byte indexSeed, short valueSeed, Object[] result) {
        byte[] source = nameBytes;
        // Each seed is scaled by 4. A lengthSeed of 0 gives one output byte, and each step down in
        // lengthSeed adds four more; for example, -1 gives 5.
        int index = 3 - indexSeed * 4;
        int value = valueSeed * 4 + 110;
        int length = 1 - lengthSeed * 4;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int position;
        // A null source lowers the start value by last. Such a call can only finish when length is
        // 1, because any later step reads source.
        if (source == null) {
            position = 0;
            value = -last + value;
        } else {
            position = 0;
        }
        while (true) {
            // index is incremented before each read, so a start index of 3 first reads source[4].
            index++;
            decoded[position] = (byte) value;
            if (position == last) {
                // new String(bytes, 0) uses the hibyte constructor, so each char is the stored
                // byte's unsigned value with a zero high byte.
                result[0] = new String(decoded, 0);
                return;
            }
            position++;
            // Each later byte is the previous value minus the next source byte. The running value
            // stays an int and is truncated only when stored.
            value = -source[index] + value;
        }
    }

    /**
     * Called from the static block before any other static state is assigned, so decodeName never
     * sees the field's initial null.
     */
    static void initStatics() {
        nameBytes = new byte[]{};
        nameOffset = 12;
    }

    /**
     * Throws any Throwable without a throws clause, because the cast to T is erased and checked
     * exceptions pass straight through. The RuntimeException return type lets callers write throw
     * rethrow(x), and the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
