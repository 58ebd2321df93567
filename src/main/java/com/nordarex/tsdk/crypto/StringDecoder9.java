/*
 * Implements a digest on top of AbstractCipher whose state is eight 64-bit words. reset loads
 * fixed starting words. read calls finish, writes the first six words as 48 bytes through
 * BufferCodec, then resets the instance. copy and copyFrom duplicate state through the superclass.
 * Most methods also step the shared static counters stateA and stateB by a fixed amount modulo
 * 128, so their values depend on the order and number of calls across all instances. name() builds
 * its string with decodeChars, which transforms character pairs in sixteen rounds using methods
 * looked up by reflection and cached in ClassLookup.cache.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoder9 extends AbstractCipher 
{
    /**
     * Byte table read by decodeBytes; the static initializer sets it to an empty array through
     * initKeys before any other use.
     */
    private static byte[] key;
    /**
     * counterA and counterB are stepped only inside decodeChars, separately from stateA and
     * stateB.
     */
    private static int counterA = 0;
    private static int counterB = 1;
    /**
     * Every update stores a non-negative sum modulo 128, so stateA and stateB stay within 0 to
     * 127.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    private static final int keyLength = 44;
    /**
     * The four chars feed the decodeChars rounds: charA and charD go to the reflective call
     * directly, while charB and charC are first XORed with a 64-bit constant and narrowed to char.
     */
    private static char charA;
    private static char charB;
    private static char charC;
    private static char charD;
    
    static {
        initKeys();
        StringDecoder9.charA = '\u14b3';
        StringDecoder9.charB = '\ue039';
        StringDecoder9.charC = '\u4031';
        StringDecoder9.charD = '\uf11d';
    }
    
    @Override
    protected final DigestState createState() {
        // For example, with stateA at 0 this sets stateB to 3.
        final int n = StringDecoder9.stateA + 3;
        StringDecoder9.stateB = n % 128;
        final int n2 = n % 2;
        final DigestConfig config = this.config;
        // Asks DigestFactory.dispatch for a DigestState, passing this instance, 256 and the
        // config; both constructors call this and ignore the result.
        final DigestState digestResult = (DigestState)DigestFactory.dispatch(new Object[] { this, 256, config }, -736972971, 736972971, 256);
        final int n3 = StringDecoder9.stateA + 95;
        StringDecoder9.stateB = n3 % 128;
        final int n4 = n3 % 2;
        return digestResult;
    }
    
    @Override
    public final void copyFrom(final AbstractCipher node) {
        int n = 1;
        final int n2 = StringDecoder9.stateA + 7;
        StringDecoder9.stateB = n2 % 128;
        if (n2 % 2 == 0) {
            n = 0;
        }
        // The cast means a node that is not a StringDecoder9 raises ClassCastException before any
        // state is copied.
        super.copyStateFrom((StringDecoder9)node);
        if (n != 0) {
            final int n3 = StringDecoder9.stateA + 73;
            StringDecoder9.stateB = n3 % 128;
            if (n3 % 2 == 0) {
                final int n4 = 38 / 0;
            }
            return;
        }
        final int n5 = 56 / 0;
    }
    
    @Override
    public final AbstractCipher copy() {
        // The copy constructor does not call reset, so the new instance keeps whatever state the
        // superclass copies.
        final StringDecoder9 stringDecoder9 = new StringDecoder9(this);
        final int n = StringDecoder9.stateB + 103;
        StringDecoder9.stateA = n % 128;
        final int i = n % 2;
        return stringDecoder9;
    }
    
    @Override
    public final void reset() {
        final int n = StringDecoder9.stateB + 65;
        StringDecoder9.stateA = n % 128;
        final int j = n % 2;
        super.reset();
        // Initial chaining values of the eight state words.
        this.word0 = -3766243637369397544L;
        this.word1 = 7105036623409894663L;
        this.word2 = -7973340178411365097L;
        this.word3 = 1526699215303891257L;
        this.word4 = 7436329637833083697L;
        this.word5 = -8163818279084223215L;
        this.word6 = -2662702644619276377L;
        this.word7 = 5167115440072839076L;
        final int n2 = StringDecoder9.stateA + 99;
        StringDecoder9.stateB = n2 % 128;
        final int n3 = n2 % 2;
    }
    
    @Override
    public final int read(final byte[] array, final int n) {
        // The counters are stepped before finish, so each read advances them even though the
        // digest words are rebuilt afterwards.
        final int n2 = StringDecoder9.stateB + 83;
        StringDecoder9.stateA = n2 % 128;
        final int n3 = n2 % 2;
        // finish runs before any word is read, and reset runs after the output is written, so the
        // same instance can then take a new input.
        this.finish();
        final long word0 = this.word0;
        // Word i is written at offset n + 8*i; with n = 0 the six words land at 0, 8, 16, 24, 32
        // and 40, so the array needs at least n + 48 bytes. word6 and word7 are not written.
        BufferCodec.dispatch(new Object[] { word0, array, n }, 1690742714, -1690742714, n);
        final long word2 = this.word1;
        final int n4 = n + 8;
        BufferCodec.dispatch(new Object[] { word2, array, n4 }, 1690742714, -1690742714, n4);
        final long word3 = this.word2;
        final int n5 = n + 16;
        BufferCodec.dispatch(new Object[] { word3, array, n5 }, 1690742714, -1690742714, n5);
        final long word4 = this.word3;
        final int n6 = n + 24;
        BufferCodec.dispatch(new Object[] { word4, array, n6 }, 1690742714, -1690742714, n6);
        final long word5 = this.word4;
        final int n7 = n + 32;
        BufferCodec.dispatch(new Object[] { word5, array, n7 }, 1690742714, -1690742714, n7);
        final long word6 = this.word5;
        final int n8 = n + 40;
        BufferCodec.dispatch(new Object[] { word6, array, n8 }, 1690742714, -1690742714, n8);
        this.reset();
        final int n9 = StringDecoder9.stateA + 41;
        StringDecoder9.stateB = n9 % 128;
        final boolean b = n9 % 2 == 0;
        if (b) {
            throw null;
        }
        // Returns the number of bytes written into the array.
        return 48;
    }
    
    @Override
    public final int capacity() {
        // Delegates to the static dispatch, which reads only array[0] and returns the boxed value
        // 48 whatever the selector or identity hash.
        return (int)dispatch(new Object[] { this }, -2098618151, 2098618151, System.identityHashCode(this));
    }
    
    @Override
    public final String name() {
        final int n = StringDecoder9.stateA + 121;
        StringDecoder9.stateB = n % 128;
        String s;
        if (n % 2 != 0) {
            final String s2 = "";
            // The second argument to decodeChars sets how many decoded characters are kept in the
            // resulting string.
            final int n2 = 7 - (ViewConfiguration.getWindowTouchSlop() >> 8);
            final Object[] array = new Object[1];
            decodeChars(s2, n2, array);
            s = (String)array[0];
        }
        else {
            final String s3 = "";
            final int n3 = ViewConfiguration.getWindowTouchSlop() + 99 + 35;
            final Object[] array2 = new Object[1];
            decodeChars(s3, n3, array2);
            s = (String)array2[0];
        }
        // intern returns the canonical pooled instance, so repeated calls give the same String
        // object for equal content.
        final String intern = s.intern();
        int n4 = StringDecoder9.stateA + 39;
        StringDecoder9.stateB = n4 % 128;
        if (n4 % 2 != 0) {
            n4 = 27;
        }
        else {
            n4 = 40;
        }
        if (n4 != 27) {
            throw null;
        }
        return intern;
    }
    
    /**
     * Copy path: it skips reset so the copied words are kept.
     */
    private StringDecoder9(final StringDecoder9 stringDecoder9) {
        super(stringDecoder9);
        this.createState();
        CryptoUtil.check();
    }
    
    /**
     * Config path: after createState and the check, reset loads the starting words, so a new
     * instance is ready for input.
     */
    private StringDecoder9(final DigestConfig digestConfig) {
        super(digestConfig);
        this.createState();
        CryptoUtil.check();
        this.reset();
    }
    
    public StringDecoder9() {
        this(DigestConfig.DEFAULT);
    }
    
    /**
     * The selector, n and seed parameters are not read; the only effect is to step stateB twice.
     */
    public static Object dispatch(final Object[] array, final int selector, final int n, final int seed) {
        final StringDecoder9 target = (StringDecoder9)array[0];
        final int state = StringDecoder9.stateA;
        final int n2 = state + 27;
        StringDecoder9.stateB = n2 % 128;
        final int parity = n2 % 2;
        final int n3 = state + 75;
        StringDecoder9.stateB = n3 % 128;
        final int parity2 = n3 % 2;
        return 48;
    }
    
    // Decodes an encoded string two characters at a time through reflectively resolved block rounds.
    private static void decodeChars(final String s, final int n, final Object[] array) {
        try {
            final Object source;
            // A null string stays null, and the later cast and length read then throw a
            // NullPointerException, which leaves through sneakyThrow.
            if (s != null) {
                final int i = StringDecoder9.counterA + 93;
                StringDecoder9.counterB = i % 128;
                if (i % 2 == 0) {
                    source = s.toCharArray();
                    try {
                        final int j = 91 / 0;
                    }
                    catch (Throwable t) {
                        throw t;
                    }
                }
                else {
                    source = s.toCharArray();
                }
            }
            else {
                source = s;
            }
            final char[] chars = (char[])source;
            final CharCursor textDecoder4 = new CharCursor();
            final char[] value = new char[chars.length];
            textDecoder4.position = 0;
            // value2 holds the current pair; position is advanced only by the reflective call near
            // the loop end, and an odd-length input makes chars[position + 1] go out of bounds.
            final char[] value2 = new char[2];
            while (textDecoder4.position < chars.length) {
                value2[0] = chars[textDecoder4.position];
                value2[1] = chars[textDecoder4.position + 1];
                // sum starts at 58224 and drops by 40503 each round, giving 17721 after one round
                // and -22782 after two, so later rounds use negative values.
                int sum = 58224;
                for (int j = 0; j < 16; ++j) {
                    final int k = StringDecoder9.counterB + 77;
                    StringDecoder9.counterA = k % 128;
                    final int parity = k % 2;
                    try {
                        final char right = value2[1];
                        final char left = value2[0];
                        // Because + binds tighter than ^, this computes (left + sum) XOR ((left <<
                        // 4) + narrowed charB).
                        final int mixed = left + sum ^ (left << 4) + (char)(int)(StringDecoder9.charB ^ 0x8c7f1b8cf2d29489L);
                        final int shifted = left >>> 5;
                        final Map q = ClassLookup.cache;
                        Object o;
                        // The resolved Method is cached under 278554171, so the class lookup and
                        // getMethod run only when the shared cache lacks that entry.
                        if ((o = q.get(278554171)) == null) {
                            o = ((Class) ClassLookup.lookup((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 43, (char)((ViewConfiguration.getJumpTapTimeout() >> 16) + 52893), 339 - TextUtils.getTrimmedLength((CharSequence) ""))).getMethod("", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
                            q.put(278554171, o);
                        }
                        // The right char is updated first from values derived from the left char;
                        // the left char is then updated from this new right char, so the two steps
                        // cannot be swapped.
                        final char updatedRight = (Character)((Method)o).invoke(null, new Object[] { (int) right, mixed, shifted, (int) StringDecoder9.charA });
                        value2[1] = updatedRight;
                        final char left2 = value2[0];
                        final int mixed2 = updatedRight + sum ^ (updatedRight << 4) + (char)(int)(StringDecoder9.charC ^ 0x8c7f1b8cf2d29489L);
                        final int shifted2 = updatedRight >>> 5;
                        final char keyChar = StringDecoder9.charD;
                        Object o2;
                        if ((o2 = q.get(278554171)) == null) {
                            o2 = ((Class) ClassLookup.lookup(ExpandableListView.getPackedPositionGroup(0L) + 43, (char)((ViewConfiguration.getDoubleTapTimeout() >> 16) + 52893), TextUtils.getCapsMode((CharSequence) "", 0, 0) + 339)).getMethod("", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
                            q.put(278554171, o2);
                        }
                        value2[0] = (Character)((Method)o2).invoke(null, new Object[] { (int) left2, mixed2, shifted2, (int) keyChar });
                        sum -= 40503;
                    }
                    catch (Throwable exceptionInThread) {
                        final Throwable cause = exceptionInThread.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw exceptionInThread;
                    }
                }
                // Each decoded pair is written back at the same positions it was read from.
                value[textDecoder4.position] = value2[0];
                value[textDecoder4.position + 1] = value2[1];
                try {
                    final Map q3 = ClassLookup.cache;
                    Object o3;
                    if ((o3 = q3.get(575768547)) == null) {
                        final long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        // The class to search is found through ClassLookup, and the method name
                        // comes from decodeBytes with all three arguments zero; both steps run
                        // only while key 575768547 is missing from the cache.
                        final Class holder = (Class) ClassLookup.lookup((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 38, (char)(ViewConfiguration.getScrollDefaultDelay() >> 16), (ViewConfiguration.getWindowTouchSlop() >> 8) + 1740);
                        final byte zero = (byte) 0;
                        final Object[] name = new Object[1];
                        decodeBytes(zero, zero, zero, name);
                        o3 = holder.getMethod((String) name[0], Object.class, Object.class);
                        q3.put(575768547, o3);
                    }
                    // Advances the decoder position past the current pair.
                    ((Method)o3).invoke(null, textDecoder4, textDecoder4);
                }
                catch (Throwable exceptionInThread) {
                    final Throwable cause = exceptionInThread.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw exceptionInThread;
                }
            }
            // Only the first n decoded characters are kept; an n larger than the input length
            // throws StringIndexOutOfBoundsException.
            array[0] = new String(value, 0, n);
        }
        catch (Throwable undeclared) {
            // sneakyThrow rethrows checked throwables unchanged, so callers see the original
            // exception type.
            throw sneakyThrow(undeclared);
        }
    }
    
    private static void decodeBytes(final short index, final int length, final byte b, final Object[] array) {
        // The output has b*4 + 1 bytes, so b = 0 still yields one byte.
        final byte[] array2 = new byte[b * 4 + 1];
        int n = array2.length - 1;
        final byte[] array3 = StringDecoder9.key;
        // With index 0 and length 0, n2 starts at 110 and n3 at 4; when b is 0 the loop writes
        // that single byte and breaks before reading the key.
        int n2 = 110 - index * 4;
        int n3 = length * 2 + 4;
        int n4 = 0;
        // This branch runs only when key is null; it recomputes the start value as n3 minus n2 and
        // moves n3 on by one.
        if (array3 == null) {
            n2 = n3 + -n2;
            ++n3;
            n4 = 0;
        }
        while (true) {
            array2[n4] = (byte)n2;
            final int n5 = n4 + 1;
            // The break comes after the write, so the last slot is filled before the loop ends.
            if (n4 == n) {
                break;
            }
            // Each later byte is the previous value minus key[n3], with n3 moving forward one step
            // per byte.
            n2 += -array3[n3];
            ++n3;
            n4 = n5;
        }
        // The String(byte[], int) constructor uses 0 as the high byte of every char, so each byte
        // becomes one char.
        array[0] = new String(array2, 0);
    }
    
    static void initKeys() {
        // An empty table means any path that reads key[n3] would throw
        // ArrayIndexOutOfBoundsException.
        StringDecoder9.key = new byte[0];
    }
    
    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
