/*
 * Wraps an element together with an integer kind and picks the element's concrete type from that
 * kind. wrap dispatches on its input: an existing wrapper comes back as is, a Source3 is converted
 * by its tag, and a byte array is parsed with PayloadWriter.fromBytes and sent through wrap again.
 * toString and toPayloadWriter both branch on the stored kind to choose how the element is read.
 * Static counters shared by every instance are advanced as methods run, and the message text for
 * errors and toString comes from decodeString, which maps a char table through methods found by
 * reflection and cached in ReflectionCache.methods.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public final class TypedWrapper
    extends Asn1Encodable
    implements Decodable
{
    /**
     * The wrapped element, fixed at construction; its runtime type follows the kind chosen in wrap
     * (for example Chain for kind 4).
     */
    private Asn1Element source;
    /**
     * Counter shared by all calls to decodeString and written there as (cursorB + constant) % 128,
     * so it stays within 0 to 127.
     */
    private static int cursorA;
    /**
     * Tag value copied from the Source3 or passed to the constructor; toString and toPayloadWriter
     * switch on it.
     */
    private int kind;
    /**
     * Shared counter written by wrap and the instance methods, always reduced modulo 128 when
     * written.
     */
    private static int nextState;
    private static int currentState;
    private static int cursorB;
    /**
     * Byte deltas read by decodeChunk, filled by init before anything else in the static block
     * runs.
     */
    private static byte[] packedBytes;
    private static int seed;
    /**
     * Source characters for decodeString, which maps the whole table and then copies a slice of
     * it.
     */
    private static char[] charTable;
    
    static {
        // init must run first so packedBytes and seed exist before the counters are set.
        init();
        cursorA = 0;
        cursorB = 1;
        nextState = 0;
        currentState = 1;
        TypedWrapper.charTable = "".toCharArray();
    }
    
    // Builds a short name from the packed bytes and stores it in out[0].
    private static void decodeChunk(final byte lenShift, final short seedShift, final int max, final Object[] out) {
        // Index into packedBytes; it is incremented before each read, so the first delta read is
        // at 4 - lenShift * 3.
        int absD = 3 - lenShift * 3;
        // Value of the first output byte; each later byte adds the next packed delta to the
        // running value.
        int a = max * 3 + 65;
        final byte[] packed = TypedWrapper.packedBytes;
        // Output length; for example seedShift = -1 gives n = 3, so three bytes are produced.
        final int n = 1 - seedShift * 2;
        final byte[] chunk = new byte[n];
        final int lastIndex = n - 1;
        int k = 0;
        // Without packed data, the start value comes from the index and the length rather than
        // from max.
        if (packed == null) {
            a = absD + lastIndex;
        }
        while (true) {
            ++absD;
            chunk[k] = (byte)a;
            // Stops after the last slot is written, so for n = 1 no delta is ever read.
            if (k == lastIndex) {
                break;
            }
            ++k;
            a += packed[absD];
        }
        // The two-argument byte constructor sets each char's high byte to 0, so each char equals
        // its byte's unsigned value.
        out[0] = new String(chunk, 0);
    }
    
    // Accepts an existing wrapper, a tagged source or encoded bytes and returns the matching wrapper.
    private static Object wrap(final Object[] array) {
        final Object o = array[0];
        // Advances the shared state by 51, modulo 128; the parity of the sum chooses between the
        // two null checks below.
        final int state = TypedWrapper.nextState + 51;
        int current = state % 128;
        TypedWrapper.currentState = current;
        checked: {
            if (state % 2 == 0) {
                final int unused = 17 / 0;
                // A null input skips the type checks and falls through to the cast at the end of
                // this method.
                if (o == null) {
                    break checked;
                }
            }
            else if (o == null) {
                break checked;
            }
            // Inputs that are already wrappers skip conversion and are returned unchanged.
            if (!(o instanceof TypedWrapper)) {
                if (o instanceof Source3) {
                    final Source3 source3 = (Source3)o;
                    final int kind = source3.getTag();
                    // The tag alone decides the element type and becomes the wrapper's kind, so
                    // toString later reads the element by the same kind.
                    switch (kind) {
                        // Tags outside 0 to 8 fail, and the message ends with the tag value.
                        default: {
                            final StringBuilder sb2 = new StringBuilder();
                            final Object[] array4 = new Object[1];
                            decodeString(true, new int[0], "", array4);
                            throw new IllegalArgumentException(sb2.append(((String)array4[0]).intern()).append(kind).toString());
                        }
                        // Tags 1, 2 and 6 become ByteString elements, which toString prints
                        // through getString.
                        case 1:
                        case 2:
                        case 6: {
                            final ByteString text = ByteString.fromSource(source3);
                            return new TypedWrapper(kind, text);
                        }
                        // Tags 0, 3 and 5 become sequences; Asn1Sequence.fromSource receives false
                        // as its second argument.
                        case 0:
                        case 3:
                        case 5: {
                            final Asn1Sequence sequence = Asn1Sequence.fromSource(source3, false);
                            return new TypedWrapper(kind, sequence);
                        }
                        // Only tag 4 becomes a Chain, which toPayloadWriter marks with a true
                        // flag.
                        case 4: {
                            final Chain chain = Chain.fromSource(source3);
                            return new TypedWrapper(kind, chain);
                        }
                        case 7: {
                            final ByteResource resource = ByteResource.fromSource(source3, false);
                            return new TypedWrapper(kind, resource);
                        }
                        case 8: {
                            final Key2 key = Key2.fromSource(source3);
                            return new TypedWrapper(kind, key);
                        }
                    }
                }
                // Encoded bytes are parsed first, then the parsed object goes back through wrap,
                // so it is converted by the same rules as any other input.
                if (o instanceof byte[]) {
                    current += 89;
                    TypedWrapper.nextState = current % 128;
                    final int n4 = current % 2;
                    try {
                        // The three integer arguments of create are not read; only the array
                        // element matters.
                        return (TypedWrapper)create(new Object[] { PayloadWriter.fromBytes((byte[])o) }, -1084817825, 1084817825, (int)System.currentTimeMillis());
                    }
                    catch (IOException ex) {
                        final Object[] array2 = new Object[1];
                        decodeString(true, new int[0], "", array2);
                        throw new IllegalArgumentException(((String)array2[0]).intern());
                    }
                }
                // Any other input type fails, and the message ends with the input's class name.
                final StringBuilder sb = new StringBuilder();
                final Object[] array3 = new Object[1];
                decodeString(false, new int[0], "", array3);
                throw new IllegalArgumentException(sb.append(((String)array3[0]).intern()).append(o.getClass().getName()).toString());
            }
        }
        // Reached for an existing wrapper or for null; the cast lets null through, so null comes
        // back.
        final TypedWrapper wrapper = (TypedWrapper)o;
        current += 53;
        TypedWrapper.nextState = current % 128;
        final int n2 = current % 2;
        return wrapper;
    }
    
    /**
     * Public entry that hands the single-element array to wrap; the three integers are not used.
     */
    public static Object create(final Object[] array, final int n, final int n2, final int n3) {
        return wrap(array);
    }
    
    /**
     * Builds a DispatchNode from the kind and element; its first argument is true only when the
     * kind is 4, for example kind 4 gives true and kind 1 gives false.
     */
    @Override
    public final PayloadWriter toPayloadWriter() {
        final boolean b = this.kind != 4;
        boolean b2 = false;
        computed: {
            if (!b) {
                TypedWrapper.nextState = (TypedWrapper.currentState + 125) % 128;
                final int n = TypedWrapper.nextState % 2;
                TypedWrapper.currentState = (TypedWrapper.nextState + 71) % 128;
                final int n2 = TypedWrapper.currentState % 2;
                b2 = true;
                break computed;
            }
            b2 = (0x0 != 0);
        }
        return new DispatchNode(b2, this.kind, this.source);
    }
    
    /**
     * Writes the kind, a decoded separator, then the element in a kind-specific form.
     */
    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.kind);
        final Object[] array = new Object[1];
        decodeString(false, new int[0], "", array);
        sb.append(((String)array[0]).intern());
        final int kind = this.kind;
        int state;
        // Kinds 1 and 2 go to the last branch and are read as ByteString, the same as kind 6.
        if (kind != 1 && kind != 2) {
            if (kind == 4) {
                // Kind 4 is re-read through Chain.getInstance rather than relying on the element's
                // own toString.
                sb.append(Chain.getInstance(this.source).toString());
            }
            else {
                if (kind != 6) {
                    // Kinds 0, 3, 5, 7 and 8 print through the element's own toString.
                    sb.append(this.source.toString());
                    state = TypedWrapper.currentState + 9;
                    TypedWrapper.nextState = state % 128;
                }
                else {
                    sb.append(ByteString.from(this.source).getString());
                    state = TypedWrapper.nextState + 89;
                    TypedWrapper.currentState = state % 128;
                }
                final int n = state % 2;
            }
        }
        else {
            sb.append(ByteString.from(this.source).getString());
            state = TypedWrapper.nextState + 89;
            TypedWrapper.currentState = state % 128;
            final int n = state % 2;
        }
        return sb.toString();
    }
    
    /**
     * Returns the element stored at construction and advances the shared counter while doing so.
     */
    public final Asn1Element getSource() {
        final int state = TypedWrapper.currentState;
        TypedWrapper.nextState = (state + 121) % 128;
        final int n = (state + 121) % 2;
        final Asn1Element current = this.source;
        final int next = state + 73;
        TypedWrapper.nextState = next % 128;
        if (next % 2 == 0) {
            return current;
        }
        final int unused = 94 / 0;
        return current;
    }
    
    /**
     * Returns the kind stored at construction and advances the shared counter before returning.
     */
    public final int getKind() {
        TypedWrapper.currentState = (TypedWrapper.nextState + 89) % 128;
        final int n = TypedWrapper.currentState % 2;
        if (n != 0) {
            return this.kind;
        }
        throw null;
    }
    
    /**
     * Typed convenience over create; the result of wrap is cast to TypedWrapper.
     */
    public static TypedWrapper of(final Object o) {
        return (TypedWrapper)create(new Object[] { o }, -1084817825, 1084817825, (int)System.currentTimeMillis());
    }
    
    /**
     * Private, so within this class only wrap creates instances, which keeps the kind and element
     * type paired as the tag table sets them.
     */
    private TypedWrapper(final int n, final Asn1Element source) {
        this.source = source;
        this.kind = n;
    }
    
    // Decodes a string from the character table and stores it in out[0].
    private static void decodeString(final boolean reverse, final int[] params, final String s, final Object[] out) {
        try {
            Object data = s;
            if (s != null) {
                data = s.getBytes("");
                TypedWrapper.cursorA = (TypedWrapper.cursorB + 69) % 128;
                final int n5 = TypedWrapper.cursorA % 2;
            }
            final byte[] bytes = (byte[])data;
            final IndexHolder indexHolder = new IndexHolder();
            // params holds the slice offset, slice length, amount subtracted per char and rotation
            // count, in that order.
            final int n = params[0];
            final int n2 = params[1];
            final int n3 = params[2];
            final int n4 = params[3];
            char[] table = TypedWrapper.charTable;
            Throwable error;
            decode: {
                // Each table char is mapped through a one-argument reflective method, and the
                // mapped array replaces the table before slicing.
                if (table != null) {
                    final int length = table.length;
                    final char[] mapped = new char[length];
                    int i = 0;
                    while (i < length) {
                        final int state = TypedWrapper.cursorB + 91;
                        TypedWrapper.cursorA = state % 128;
                        if (state % 2 != 0) {
                            final char c = table[i];
                            final char value;
                            try {
                                final Object[] args = { (int)c };
                                final Map cache = ReflectionCache.methods;
                                // Lookup is cached under a fixed key, so the class is loaded and
                                // the method resolved only on the first call; later calls reuse
                                // the stored Method.
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    final Class type = (Class)ReflectionCache.loadClass(Gravity.getAbsoluteGravity(0, 0) + 51,
                                            (char)(MotionEvent.axisFromString("") + 15255), 424 - Color.red(0));
                                    final byte zero = 0;
                                    final Object[] name = new Object[1];
                                    decodeChunk(zero, zero, zero, name);
                                    method = type.getMethod((String)name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                value = (Character)((Method)method).invoke(null, args);
                            }
                            catch (Throwable t) {
                                // Any failure is kept and leaves the decode block, so the
                                // unwrapping below handles it.
                                error = t;
                                break decode;
                            }
                            mapped[i] = value;
                            i >>>= 1;
                        }
                        else {
                            final char c = table[i];
                            final char value;
                            try {
                                final Object[] args = { (int)c };
                                final Map cache = ReflectionCache.methods;
                                Object method = cache.get(436394827);
                                if (method == null) {
                                    final long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                    final long elapsed = SystemClock.elapsedRealtime();
                                    final Class type = (Class)ReflectionCache.loadClass((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 52,
                                            (char)(15255 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1)),
                                            (ViewConfiguration.getTouchSlop() >> 8) + 424);
                                    final byte zero = 0;
                                    final Object[] name = new Object[1];
                                    decodeChunk(zero, zero, zero, name);
                                    method = type.getMethod((String)name[0], int.class);
                                    cache.put(436394827, method);
                                }
                                value = (Character)((Method)method).invoke(null, args);
                            }
                            catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            mapped[i] = value;
                            i++;
                        }
                    }
                    table = mapped;
                }
                // Takes params[1] chars starting at params[0] from the mapped table.
                char[] chars = new char[n2];
                System.arraycopy(table, n, chars, 0, n2);
                // Each char is combined with the previous output char through one of two
                // reflective methods, chosen by whether its flag byte equals 1.
                if (bytes != null) {
                    final char[] mixed = new char[n2];
                    indexHolder.current = 0;
                    char previous = '\0';
                    while (true) {
                        final int index = indexHolder.current;
                        if (index >= n2) {
                            break;
                        }
                        if (bytes[index] != 1) {
                            final char c = chars[index];
                            final char value;
                            try {
                                final Object[] args = new Object[2];
                                args[1] = (int)previous;
                                args[0] = (int)c;
                                final Map cache = ReflectionCache.methods;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    final Class type = (Class)ReflectionCache.loadClass(69 - KeyEvent.normalizeMetaState(0),
                                            (char)(View.MeasureSpec.makeMeasureSpec(0, 0) + 32226),
                                            934 - Gravity.getAbsoluteGravity(0, 0));
                                    final byte zero = 0;
                                    final Object[] name = new Object[1];
                                    decodeChunk(zero, zero, (byte)(zero | 0x13), name);
                                    method = type.getMethod((String)name[0], int.class, int.class);
                                    cache.put(2014389375, method);
                                }
                                value = (Character)((Method)method).invoke(null, args);
                            }
                            catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            mixed[index] = value;
                        }
                        else {
                            final char c = chars[index];
                            final char value;
                            try {
                                final Object[] args = new Object[2];
                                args[1] = (int)previous;
                                args[0] = (int)c;
                                final Map cache = ReflectionCache.methods;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    final Class type = (Class)ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0, 0) + 34,
                                            (char)Color.blue(0),
                                            (ViewConfiguration.getPressedStateDuration() >> 16) + 1194);
                                    final byte zero = 0;
                                    final Object[] name = new Object[1];
                                    decodeChunk(zero, zero, (byte)(zero + 1), name);
                                    method = type.getMethod((String)name[0], int.class, int.class);
                                    cache.put(927710185, method);
                                }
                                value = (Character)((Method)method).invoke(null, args);
                            }
                            catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            mixed[index] = value;
                        }
                        // The char just produced feeds the next step, so each output depends on
                        // all earlier ones.
                        previous = mixed[indexHolder.current];
                        try {
                            final Object[] args = new Object[2];
                            args[1] = indexHolder;
                            args[0] = indexHolder;
                            final Map cache = ReflectionCache.methods;
                            // A third cached method receives the shared IndexHolder and moves it
                            // forward, which ends the loop once it reaches the slice length.
                            Object method = cache.get(625315228);
                            if (method == null) {
                                final int first = TextUtils.lastIndexOf("", '0', 0) + 52;
                                final long elapsedNanos = SystemClock.elapsedRealtimeNanos();
                                method = ((Class)ReflectionCache.loadClass(first,
                                        (char)(1 - (elapsedNanos < 0L ? -1 : elapsedNanos == 0L ? 0 : 1)),
                                        41 - (android.os.Process.myPid() >> 22)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(625315228, method);
                            }
                            ((Method)method).invoke(null, args);
                        }
                        catch (Throwable t) {
                            error = t;
                            break decode;
                        }
                        TypedWrapper.cursorB = (TypedWrapper.cursorA + 53) % 128;
                        final int n6 = TypedWrapper.cursorB % 2;
                    }
                    chars = mixed;
                }
                // Rotates left by n4; for example "abcde" with n4 = 2 gives n11 = 3 and becomes
                // "cdeab".
                if (n4 > 0) {
                    final char[] array6 = new char[n2];
                    System.arraycopy(chars, 0, array6, 0, n2);
                    final int n11 = n2 - n4;
                    System.arraycopy(array6, 0, chars, n11, n4);
                    System.arraycopy(array6, n4, chars, 0, n11);
                }
                // Reverses the chars when asked; for example "abc" becomes "cba".
                if (reverse) {
                    final char[] array7 = new char[n2];
                    for (indexHolder.current = 0; indexHolder.current < n2; indexHolder.current++) {
                        array7[indexHolder.current] = chars[n2 - indexHolder.current - 1];
                    }
                    chars = array7;
                }
                // Lowers every char by params[2]; for example 'd' with 3 becomes 'a'.
                if (n3 > 0) {
                    for (indexHolder.current = 0; indexHolder.current < n2; indexHolder.current++) {
                        chars[indexHolder.current] -= params[2];
                    }
                }
                out[0] = new String(chars);
                return;
            }
            // Reflective calls wrap failures, so the cause is thrown when it exists so that
            // callers see the original exception.
            final Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    /**
     * The unchecked generic cast lets any Throwable, checked or not, leave a method that declares
     * none; the return type only lets callers write throw.
     */
    private static <E extends Throwable> RuntimeException rethrow(final Throwable t) throws E {
        throw (E)t;
    }
    
    /**
     * Sets the packed deltas and seed; the static block calls this before setting its counters.
     */
    static void init() {
        TypedWrapper.packedBytes = new byte[] {};
        TypedWrapper.seed = 30;
    }
}
