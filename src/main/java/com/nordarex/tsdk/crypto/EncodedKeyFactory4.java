/*
 * Converts between encoded key specs and key objects as a Java KeyFactorySpi: X.509 specs become
 * WrappedPublicKey through DigestInfo.wrap and toPublicKey, PKCS#8 specs become EncodedPrivateKey3
 * through PayloadWriter.parse, PrivateKeyInfo.dispatch and toPrivateKey, and engineGetKeySpec goes
 * the other way through dispatch and keySpecFor. Every rejection message is built by decodeString,
 * which maps characters through static methods found by reflection, named by decodeName and cached
 * in MethodCache.methodCache. The static counters stateA and stateB are shared by all instances
 * and rewritten on nearly every call, and the parity of stateB decides which branches run,
 * starting from stateB = 1.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

/**
 * Also serves as a KeyInfoConverter, so toPrivateKey and toPublicKey are both entry points for
 * other code and the last step of engineGeneratePrivate and engineGeneratePublic.
 */
public final class EncodedKeyFactory4 extends KeyFactorySpi implements KeyInfoConverter {
    /**
     * Table that decodeName walks, adding one entry to its running byte value for each character
     * after the first.
     */
    private static byte[] encodedBytes;
    private static int encodedLength;
    private static int sequence;
    private static int seqStep;
    /**
     * Every write takes a sum modulo 128, so both stay in 0 to 127; from stateA = 0 and stateB =
     * 1, each method here leaves stateA even and stateB odd, which keeps the parity branches below
     * on their passing side.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Passed as the second int argument to the mix method for every character decodeString
     * produces.
     */
    private static int seedValue;

    static {
        // Runs before the counters are set, so the table is assigned before any static method can
        // reach decodeName.
        EncodedKeyFactory4.initEncodedBytes();
        sequence = 0;
        seqStep = 1;
        stateA = 0;
        stateB = 1;
        seedValue = -952213074;
    }

    static void initEncodedBytes() {
        encodedBytes = new byte[] {};
        encodedLength = 205;
    }

    /**
     * The tag arguments and caller hash are ignored; args must hold the factory, the key and the
     * requested spec class in that order, because keySpecFor casts them by position.
     */
    public static Object dispatch(final Object[] args, final int tagA, final int tagB, final int callerHash) {
        return keySpecFor(args);
    }

    @Override
    public final Key engineTranslateKey(final Key someKey) throws InvalidKeyException {
        // Both parity tests here pass only when stateB is odd: with stateB = 1, step is 56 and
        // counter becomes 124, both even.
        int counter = EncodedKeyFactory4.stateB;
        final int step = counter + 55;
        EncodedKeyFactory4.stateA = step % 128;
        final boolean isPrivate = someKey instanceof EncodedPrivateKey3;
        if (step % 2 != 0) {
            // always fails with an ArithmeticException
            final int trap = 18 / 0;
        }
        if (isPrivate) {
            return someKey;
        }
        counter += 123;
        EncodedKeyFactory4.stateA = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        // Any key that is neither EncodedPrivateKey3 nor WrappedPublicKey, null included, is
        // rejected with a decoded message rather than converted.
        if (!(someKey instanceof WrappedPublicKey)) {
            final double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            final Object[] decodedMessage = new Object[1];
            // The int arguments come from platform calls on fixed inputs;
            // convertQuartSecToDecDegrees(0) is 0.0, so the first argument is 19.
            decodeString((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 19,
                    Long.signum(SystemClock.elapsedRealtimeNanos()) + 200, false,
                    "",
                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 20, decodedMessage);
            final String decoded = ((String) decodedMessage[0]).intern();
            throw new InvalidKeyException(decoded);
        }
        return someKey;
    }

    @Override
    public final KeySpec engineGetKeySpec(final Key theKey, final Class keyClass) throws InvalidKeySpecException {
        // The tag pair and identity hash passed here are not read by dispatch.
        return (KeySpec) dispatch(new Object[] { this, theKey, keyClass }, -724567674, 724567674, System.identityHashCode(this));
    }

    @Override
    public final PublicKey engineGeneratePublic(final KeySpec theKeySpec) throws InvalidKeySpecException {
        final int step = EncodedKeyFactory4.stateB + 63;
        EncodedKeyFactory4.stateA = step % 128;
        // X.509 specs are the only input accepted; the parity test passes when stateB is odd, e.g.
        // 1 + 63 = 64.
        final boolean isX509 = theKeySpec instanceof X509EncodedKeySpec;
        if (step % 2 != 0) {
            // always fails with an ArithmeticException
            final int trap = 65 / 0;
        }
        if (isX509) {
            final X509EncodedKeySpec public_key_spec = (X509EncodedKeySpec) theKeySpec;
            final byte[] encoded = public_key_spec.getEncoded();
            final PublicKey key;
            try {
                // Any exception from DigestInfo.wrap or toPublicKey becomes an
                // InvalidKeySpecException carrying only e.toString(), so the original stack trace
                // is not chained.
                final DigestInfo key_info = DigestInfo.wrap(encoded);
                key = this.toPublicKey(key_info);
            }
            catch (Exception e) {
                throw new InvalidKeySpecException(e.toString());
            }
            // stateA is even here, so next is odd and the key is returned; for example stateA 64
            // gives next 143 and stateB 15.
            final int next = EncodedKeyFactory4.stateA + 79;
            EncodedKeyFactory4.stateB = next % 128;
            if (next % 2 != 0) {
                return key;
            }
            throw null;
        }
        // Any other spec, null included, ends here; StringBuilder appends a null spec as the text
        // null.
        final float length = PointF.length(0.0F, 0.0F);
        final Object[] prefix = new Object[1];
        decodeString(16 - View.resolveSizeAndState(0, 0, 0),
                (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 196, true,
                "",
                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 27, prefix);
        final StringBuilder message = new StringBuilder().append(((String) prefix[0]).intern()).append(theKeySpec);
        final Object[] suffix = new Object[1];
        decodeString(Long.signum(SystemClock.uptimeMillis()),
                146 - (ViewConfiguration.getDoubleTapTimeout() >> 16), true, "",
                ExpandableListView.getPackedPositionType(0L) + 1, suffix);
        throw new InvalidKeySpecException(message.append(((String) suffix[0]).intern()).toString());
    }

    @Override
    public final PrivateKey engineGeneratePrivate(final KeySpec theKeySpec) throws InvalidKeySpecException {
        // No parity test guards this method; both values written to stateA are even when stateB is
        // odd.
        int counter = EncodedKeyFactory4.stateB;
        EncodedKeyFactory4.stateA = (counter + 21) % 128;
        if (theKeySpec instanceof PKCS8EncodedKeySpec) {
            counter += 85;
            EncodedKeyFactory4.stateA = counter % 128;
            final PKCS8EncodedKeySpec private_key_spec = (PKCS8EncodedKeySpec) theKeySpec;
            final byte[] encoded = private_key_spec.getEncoded();
            try {
                // The parse, the cast to PrivateKeyInfo and toPrivateKey all sit inside the try,
                // so any of their failures surfaces as InvalidKeySpecException with e.toString()
                // as message.
                final PrivateKeyInfo key_info = (PrivateKeyInfo) PrivateKeyInfo.dispatch(
                        new Object[] { PayloadWriter.parse(encoded) }, 2071795853, -2071795853,
                        (int) System.currentTimeMillis());
                return this.toPrivateKey(key_info);
            }
            catch (Exception e) {
                throw new InvalidKeySpecException(e.toString());
            }
        }
        // A null spec reaches here too, but throws NullPointerException at getClass after the
        // prefix is decoded.
        final Object[] prefix = new Object[1];
        // Long.signum(elapsedRealtime()) is 1 on a running device and Color.blue(0) is 0, so this
        // call gets shift 2 and offset 198.
        decodeString(3 - Long.signum(SystemClock.elapsedRealtime()), 198 - Color.blue(0), false,
                "",
                31 - KeyEvent.normalizeMetaState(0), prefix);
        final StringBuilder message = new StringBuilder().append(((String) prefix[0]).intern()).append(theKeySpec.getClass());
        final Object[] suffix = new Object[1];
        decodeString(1 - Gravity.getAbsoluteGravity(0, 0),
                (ViewConfiguration.getPressedStateDuration() >> 16) + 146, true, "",
                View.combineMeasuredStates(0, 0) + 1, suffix);
        throw new InvalidKeySpecException(message.append(((String) suffix[0]).intern()).toString());
    }

    @Override
    public final PrivateKey toPrivateKey(final PrivateKeyInfo keyInfo) throws IOException {
        // The new stateB comes from the stateA left by the caller, so an even stateA gives an odd
        // stateB, e.g. 0 + 73 = 73.
        final EncodedPrivateKey3 result = new EncodedPrivateKey3(keyInfo);
        EncodedKeyFactory4.stateB = (EncodedKeyFactory4.stateA + 73) % 128;
        return result;
    }

    @Override
    public final PublicKey toPublicKey(final DigestInfo keyInfo) throws IOException {
        // Same update as toPrivateKey: an even stateA such as 64 gives stateB 93.
        final WrappedPublicKey result = new WrappedPublicKey(keyInfo);
        EncodedKeyFactory4.stateB = (EncodedKeyFactory4.stateA + 29) % 128;
        return result;
    }

    private static Object keySpecFor(final Object[] array) {
        try {
            // A wrong element type raises ClassCastException, which the outer catch passes on
            // unchanged.
            final EncodedKeyFactory4 encodedKeyFactory4 = (EncodedKeyFactory4) array[0];
            final Key key = (Key) array[1];
            final Class class1 = (Class) array[2];
            unsupported: {
                // The parity test passes when stateB is odd (1 + 81 = 82). isAssignableFrom is
                // called on PKCS8EncodedKeySpec, so only that class or a subclass is accepted;
                // asking for KeySpec.class breaks out to the unsupported message, and a null
                // class1 throws NullPointerException.
                if (key instanceof EncodedPrivateKey3) {
                    final int step = EncodedKeyFactory4.stateB + 81;
                    EncodedKeyFactory4.stateA = step % 128;
                    if (step % 2 != 0) {
                        final boolean assignable = PKCS8EncodedKeySpec.class.isAssignableFrom(class1);
                        // always fails with an ArithmeticException
                        final int trap = 7 / 0;
                        if (!assignable) {
                            break unsupported;
                        }
                    } else if (!PKCS8EncodedKeySpec.class.isAssignableFrom(class1)) {
                        break unsupported;
                    }
                    // The spec wraps whatever getEncoded returns, and stateB is then recomputed
                    // from the even stateA.
                    final byte[] encoded = key.getEncoded();
                    final PKCS8EncodedKeySpec result = new PKCS8EncodedKeySpec(encoded);
                    EncodedKeyFactory4.stateB = (EncodedKeyFactory4.stateA + 117) % 128;
                    return result;
                }
                // Keys of any other class are rejected naming key.getClass(); a null key throws
                // NullPointerException there instead, after the prefix is decoded.
                if (!(key instanceof WrappedPublicKey)) {
                    final Object[] prefix = new Object[1];
                    decodeString(KeyEvent.getDeadChar(0, 0) + 9, Drawable.resolveOpacity(0, 0) + 196, true,
                            "",
                            21 - TextUtils.indexOf("", '0', 0), prefix);
                    final StringBuilder message = new StringBuilder().append(((String) prefix[0]).intern()).append(key.getClass());
                    final Object[] suffix = new Object[1];
                    decodeString(Long.compare(SystemClock.currentThreadTimeMillis(), -1L),
                            146 - View.MeasureSpec.makeMeasureSpec(0, 0), true, "",
                            Long.signum(SystemClock.elapsedRealtime()), suffix);
                    throw new InvalidKeySpecException(message.append(((String) suffix[0]).intern()).toString());
                }
                // A WrappedPublicKey converts only when class1 is X509EncodedKeySpec or a
                // subclass; otherwise control leaves the labelled block.
                if (X509EncodedKeySpec.class.isAssignableFrom(class1)) {
                    final byte[] encoded = key.getEncoded();
                    return new X509EncodedKeySpec(encoded);
                }
            }
            // Reached by break from the private branch or by falling out of the public one; the
            // message names the requested class.
            final Object[] prefix = new Object[1];
            decodeString(17 - Long.signum(SystemClock.elapsedRealtime()),
                    (android.os.Process.myPid() >> 22) + 196, true,
                    "",
                    TextUtils.lastIndexOf("", '0', 0, 0) + 28, prefix);
            final StringBuilder message = new StringBuilder().append(((String) prefix[0]).intern()).append(class1);
            final Object[] suffix = new Object[1];
            decodeString(-TextUtils.lastIndexOf("", '0'), 146 - TextUtils.indexOf("", "", 0, 0), true, "",
                    1 - (ViewConfiguration.getScrollBarSize() >> 8), suffix);
            throw new InvalidKeySpecException(message.append(((String) suffix[0]).intern()).toString());
        } catch (Throwable t) {
            // InvalidKeySpecException and every other throwable leave unchanged through rethrow,
            // so engineGetKeySpec callers see the original exception type.
            throw rethrow(t);
        }
    }

    // Decodes an obfuscated string; each character is mixed through a reflectively resolved method,
    // then the result is optionally rotated and reversed.
    private static void decodeString(final int shift, final int offset, final boolean reverse, final String encoded,
            final int length, final Object[] out) {
        try {
            // A null encoded gives a null source, which throws NullPointerException at the first
            // character.
            final char[] source = encoded != null ? encoded.toCharArray() : null;
            // DecodeState carries index, the current source char and shift; state.index is the
            // only loop counter, so the loop ends only if the advance method moves it up to
            // length.
            final DecodeState state = new DecodeState();
            char[] result = new char[length];
            state.index = 0;
            EncodedKeyFactory4.sequence = (EncodedKeyFactory4.seqStep + 105) % 128;
            Throwable failure;
            decode:
            while (true) {
                final int index = state.index;
                // Once every position is filled, the buffer is rotated and optionally reversed
                // before it is published through out[0].
                if (index >= length) {
                    if (shift > 0) {
                        // rotate the decoded characters right by the shift
                        state.shift = shift;
                        // The rotation moves position shift to the front: with length 5 and shift
                        // 2, abcde becomes cdeab. A shift greater than length makes arraycopy
                        // throw, which is passed on like other failures.
                        final char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        System.arraycopy(copy, 0, result, length - state.shift, state.shift);
                        System.arraycopy(copy, state.shift, result, 0, length - state.shift);
                    }
                    if (reverse) {
                        EncodedKeyFactory4.sequence = (EncodedKeyFactory4.seqStep + 97) % 128;
                        // Reversal fills a fresh array from the end, so cdeab becomes baedc;
                        // state.index is reset because the main loop left it at length, and
                        // advance runs after each character.
                        final char[] reversed = new char[length];
                        state.index = 0;
                        while (true) {
                            final int position = state.index;
                            if (position >= length) {
                                result = reversed;
                                break;
                            }
                            reversed[position] = result[length - position - 1];
                            try {
                                final Object[] advanceArgs = new Object[] { state, state };
                                final Map methodCache = MethodCache.methodCache;
                                // Resolved once through MethodCache.resolveClass and decodeName
                                // and stored under 1146700402; later decodeString calls reuse the
                                // cached Method.
                                Object advance = methodCache.get(1146700402);
                                if (advance == null) {
                                    final Class owner = (Class) MethodCache.resolveClass(View.resolveSize(0, 0) + 40,
                                            (char) TextUtils.getOffsetBefore("", 0),
                                            View.combineMeasuredStates(0, 0) + 475);
                                    final Object[] name = new Object[1];
                                    decodeName((byte) 0, (byte) 0, (byte) 0, name);
                                    advance = owner.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(1146700402, advance);
                                }
                                ((Method) advance).invoke(null, advanceArgs);
                            } catch (Throwable e) {
                                // Leaving through the decode label sends this failure down the
                                // same unwrap-and-throw path as the main loop.
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    out[0] = new String(result);
                    return;
                }
                // The slot first holds offset plus the source char, cut to 16 bits by the char
                // cast; for example offset 196 and char code 10 give 206, which goes with
                // seedValue to the mix method.
                final char current = result[index] = (char) (offset + (state.current = source[index]));
                final int seed = EncodedKeyFactory4.seedValue;
                Map methodCache;
                char decoded;
                try {
                    final Object[] mixArgs = new Object[] { (int) current, seed };
                    methodCache = MethodCache.methodCache;
                    // Cached under -1852852329 after the first lookup; the name comes from
                    // decodeName with valueSeed 1, and the method must be static because invoke
                    // gets a null receiver.
                    Object mix = methodCache.get(-1852852329);
                    if (mix == null) {
                        final int classSeed = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 44;
                        final char classKey = (char) (46745 - TextUtils.lastIndexOf("", '0', 0, 0));
                        final float scrollFriction = ViewConfiguration.getScrollFriction();
                        final Class owner = (Class) MethodCache.resolveClass(classSeed, classKey,
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 724);
                        final Object[] name = new Object[1];
                        decodeName((byte) 0, (byte) 0, (byte) 1, name);
                        mix = owner.getMethod((String) name[0], int.class, int.class);
                        methodCache.put(-1852852329, mix);
                    }
                    // A null result throws NullPointerException on unboxing and a non-Character
                    // result throws ClassCastException; both end the decode like any failure.
                    decoded = (Character) ((Method) mix).invoke(null, mixArgs);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                result[index] = decoded;
                try {
                    final Object[] advanceArgs = new Object[] { state, state };
                    Object advance = methodCache.get(1146700402);
                    if (advance == null) {
                        // The arguments only matter when the cache misses; 40 - Color.red(0) is
                        // 40.
                        final Class owner = (Class) MethodCache.resolveClass(40 - Color.red(0),
                                (char) (ViewConfiguration.getTapTimeout() >> 16),
                                475 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                        final Object[] name = new Object[1];
                        decodeName((byte) 0, (byte) 0, (byte) 0, name);
                        advance = owner.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(1146700402, advance);
                    }
                    ((Method) advance).invoke(null, advanceArgs);
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Method.invoke wraps exceptions from the target in InvocationTargetException, so the
            // cause is thrown when present and other failures are thrown as they are.
            final Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable t) {
            // rethrow passes the throwable on unwrapped, so this method declares no checked
            // exceptions yet can throw any.
            throw rethrow(t);
        }
    }

    // Builds a method name from the running sums of the encoded byte table.
    private static void decodeName(final int lengthSeed, final int indexSeed, final int valueSeed, final Object[] out) {
        // decodeString always passes lengthSeed 0, so length is 1: one byte is written and the
        // method returns before reading the table, and the two names differ only by valueSeed 0 or
        // 1.
        int index = indexSeed * 4 + 4;
        int value = 109 - valueSeed;
        final int length = lengthSeed * 2 + 1;
        final byte[] table = encodedBytes;
        final byte[] name = new byte[length];
        int position = -1;
        final int last = length - 1;
        if (table == null) {
            value += index++;
        }
        while (true) {
            position++;
            // Each byte is the running sum cut to 8 bits; a name of length n reads n - 1 table
            // entries starting at index.
            name[position] = (byte) value;
            if (position == last) {
                // String(byte[], int) with high byte 0 maps each byte to the char with the same
                // low 8 bits, so values 128 to 255 become Latin-1 characters rather than negative
                // numbers.
                out[0] = new String(name, 0);
                return;
            }
            final byte delta = table[index];
            index++;
            value += delta;
        }
    }

    /**
     * The cast to T is erased, so t is thrown as it is, checked or not; the RuntimeException
     * return type lets callers write throw rethrow(t), which the compiler treats as ending the
     * branch.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
