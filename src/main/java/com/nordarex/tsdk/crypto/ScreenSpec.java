/*
 * Builds, once at class load, a read-only table of 32 screen specs by crossing eight width/height
 * pairs with four key string sources, and serves them by id through forId. Each spec divides its
 * width by its height to size a KeyType, then builds a Countable from that KeyType's description
 * and counts. Key lookups and some accessors go through int-driven dispatch helpers, here and in
 * BitOps and KeyType, which pick a result from the constants passed in. The static decode routine,
 * used for exception messages, runs per-character steps through methods loaded by reflection and
 * cached in HiddenClasses.methodCache, with names built by buildName from nameSeed and nameBytes.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed set of specs, each made of a width, a height and a key store, looked up by id.
 */
public final class ScreenSpec {
    /**
     * Read by buildName as per-character increments; set to an empty array by initNames.
     */
    private static byte[] nameBytes = null;
    /**
     * Base for reflected method names: decode subtracts 3 or 2 from it to get the seed passed to
     * buildName.
     */
    private static int nameSeed;
    /**
     * Mixed with a fixed constant and XORed into every value decode produces; set by
     * initDecodeKey.
     */
    private static long decodeKey;
    private final int widthUnits, heightUnits;
    private final KeyType keyType;
    private final Countable countable;
    
    /**
     * Filled once in the static block and never changed afterward.
     */
    private static final Map<Integer, ScreenSpec> SPECS;

    static {
        // initNames and initDecodeKey run before any spec is built because a constructor given
        // invalid sizes reaches decode through divideExact0, and decode reads nameSeed, nameBytes
        // and decodeKey.
        nameSeed = 0;
        initNames();
        initDecodeKey();

		final Map<Integer, ScreenSpec> m = new HashMap<>();
		ScreenSpec[] specs = {
				new ScreenSpec(20, 2, KeyStringsSecondary.FIRST),
				new ScreenSpec(20, 4, KeyStringsSecondary.FIRST),
				new ScreenSpec(40, 2, KeyStringsSecondary.FIRST),
				new ScreenSpec(40, 4, KeyStringsSecondary.FIRST),
				new ScreenSpec(40, 8, KeyStringsSecondary.FIRST),
				new ScreenSpec(60, 3, KeyStringsSecondary.FIRST),
				new ScreenSpec(60, 6, KeyStringsSecondary.FIRST),
				new ScreenSpec(60, 12, KeyStringsSecondary.FIRST),
				
				new ScreenSpec(20, 2, KeyStringsSecondary.SECOND),
				new ScreenSpec(20, 4, KeyStringsSecondary.SECOND),
				new ScreenSpec(40, 2, KeyStringsSecondary.SECOND),
				new ScreenSpec(40, 4, KeyStringsSecondary.SECOND),
				new ScreenSpec(40, 8, KeyStringsSecondary.SECOND),
				new ScreenSpec(60, 3, KeyStringsSecondary.SECOND),
				new ScreenSpec(60, 6, KeyStringsSecondary.SECOND),
				new ScreenSpec(60, 12, KeyStringsSecondary.SECOND),
				
				new ScreenSpec(20, 2, KeyStringsSecondary.THIRD),
				new ScreenSpec(20, 4, KeyStringsSecondary.THIRD),
				new ScreenSpec(40, 2, KeyStringsSecondary.THIRD),
				new ScreenSpec(40, 4, KeyStringsSecondary.THIRD),
				new ScreenSpec(40, 8, KeyStringsSecondary.THIRD),
				new ScreenSpec(60, 3, KeyStringsSecondary.THIRD),
				new ScreenSpec(60, 6, KeyStringsSecondary.THIRD),
				new ScreenSpec(60, 12, KeyStringsSecondary.THIRD),
				
				new ScreenSpec(20, 2, KeyStringsSecondary.FOURTH), 
				new ScreenSpec(20, 4, KeyStringsSecondary.FOURTH), 
				new ScreenSpec(40, 2, KeyStringsSecondary.FOURTH), 
				new ScreenSpec(40, 4, KeyStringsSecondary.FOURTH), 
				new ScreenSpec(40, 8, KeyStringsSecondary.FOURTH), 
				new ScreenSpec(60, 3, KeyStringsSecondary.FOURTH), 
				new ScreenSpec(60, 6, KeyStringsSecondary.FOURTH), 
				new ScreenSpec(60, 12, KeyStringsSecondary.FOURTH),
		};
		
    	// Keys are BitOps.dispatch applied to 1 through 32. forId repeats the same call, so a
    	// lookup finds the spec stored for the same i, and an id whose transformed value was never
    	// stored returns null.
    	for (int i = 1; i <= specs.length; i++) {
            m.put((Integer) BitOps.dispatch(new Object[]{i}, 1232476270, -1232476269, i), specs[i - 1]);
        }
        
        // Only the unmodifiable view is kept, so callers cannot add or replace specs.
        SPECS = Collections.unmodifiableMap(m);
    }
    
    /**
     * Selects by the arithmetic check on the three ints: either the key type's description or the height units.
     */
    public static Object dispatch(Object[] args, int first, int second, int third) {
        // The branch depends only on the three ints. getHashCode casts the result to Integer, so
        // its constants must reach readHeightUnits. describe and the constructor cast to String,
        // so theirs must reach the key-type branch.
        int notFirst = ~first;
        int notThird = ~third;
        Object result;
    	if (first * -665 + second * 334 + notFirst * -333 + (~(notFirst | notThird) | ~(second | third)) * 333
                + (~(notFirst | third) | ~(second | notThird)) * 333 != 1) {
            // args[0] must be a ScreenSpec whose keyType is already assigned; the constructor sets
            // keyType before calling here.
            ScreenSpec spec = (ScreenSpec) args[0];
            KeyType keyType = spec.keyType;
            result = (String) KeyType.dispatch(new Object[]{keyType}, 1771327925, -1771327925,
                    System.identityHashCode(keyType));
        } else {
            result = readHeightUnits(args);
        }
        return result;
    }

    /**
     * Decodes {@code encoded} with {@code key}; the per-character steps are methods found by reflection.
     */
    private static void decode(String encoded, int key, Object[] out) {
        try {
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            DecoderState state = new DecoderState();
            state.key = key;
            // A null encoded string throws NullPointerException here, and the outer catch rethrows
            // it.
            int length = chars.length;
            long[] decoded = new long[length];
            state.index = 0;
            // Nothing in this loop writes state.index, so the loop advances only if the second
            // reflected call updates it.
            while (state.index < chars.length) {
                int index = state.index;
                char c = chars[index];
                Map cache;
                long value;
                try {
                    Object[] args = new Object[3];
                    args[2] = state;
                    args[1] = state;
                    args[0] = (int) c;
                    cache = HiddenClasses.methodCache;
                    // On a cache miss the class is loaded and the method resolved once, then
                    // stored, so later characters and later calls skip the reflection.
                    Object method = cache.get(-948056705);
                    if (method == null) {
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class type = (Class) HiddenClasses.loadClass(View.resolveSize(0, 0) + 69,
                                (char) (Color.green(0) + 32226),
                                (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 933);
                        // With nameSeed at 3, seed and count are 0, so buildName yields a
                        // one-character name from 97, which is "a".
                        byte seed = (byte) (nameSeed - 3);
                        byte count = (byte) seed;
                        Object[] name = new Object[1];
                        buildName(seed, count, (byte) (count - 1), name);
                        method = type.getMethod((String) name[0], int.class, Object.class, Object.class);
                        cache.put(-948056705, method);
                    }
                    // A null receiver means a static method is invoked, and it must return a Long.
                    value = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Reflection wraps the callee's exception. Rethrowing the cause shows callers
                    // the original error instead of the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                decoded[index] = value ^ (decodeKey ^ 0x34278295192ff578L);
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(-1317872680);
                    if (method == null) {
                        Class type = (Class) HiddenClasses.loadClass((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 46,
                                (char) (Color.rgb(0, 0, 0) + 16820400), Color.rgb(0, 0, 0) + 16778322);
                        // Seed 1 and count 0 give a one-character name from 98, which is "b".
                        byte seed = (byte) (nameSeed - 2);
                        byte count = (byte) (seed - 1);
                        Object[] name = new Object[1];
                        buildName(seed, count, (byte) (count - 1), name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-1317872680, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // The second pass narrows each long to a char, keeping only its low 16 bits.
            char[] result = new char[length];
            state.index = 0;
            while (state.index < chars.length) {
                int index = state.index;
                result[index] = (char) (int) decoded[index];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Map cache = HiddenClasses.methodCache;
                    // This is the same cache key as in the first loop, so it is normally filled
                    // already and loadClass is skipped.
                    Object method = cache.get(-1317872680);
                    if (method == null) {
                        Class type = (Class) HiddenClasses.loadClass(45 - TextUtils.lastIndexOf("", '0'),
                                (char) (KeyEvent.normalizeMetaState(0) + 43184), KeyEvent.getDeadChar(0, 0) + 1106);
                        byte seed = (byte) (nameSeed - 2);
                        byte count = (byte) (seed - 1);
                        Object[] name = new Object[1];
                        buildName(seed, count, (byte) (count - 1), name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-1317872680, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // The method is void, so the decoded text goes back through the caller's one-element
            // array.
            out[0] = new String(result);
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables escape without a throws clause.
            throw sneakyThrow(thrown);
        }
    }
    
    private static Object readHeightUnits(Object[] args) {
        // The int is returned boxed, which matches the Integer cast in getHashCode.
        return ((ScreenSpec) args[0]).heightUnits;
    }

    static void initDecodeKey() {
        decodeKey = 3145872854979644401L;
    }

 		public static ScreenSpec forId(int i) {
  			return SPECS.get((Integer) BitOps.dispatch(new Object[]{i}, 1232476270, -1232476269, i));
		}
 

 		protected final KeyType getKeyType() {
  			return this.keyType;
		}

  		protected final Countable getCountable() {
   			return this.countable;
 		}
  
  		public final int getCount() {
			return this.keyType.getCount();
		}
  
 		public final int getHeightUnits() {
  			return this.widthUnits;
		}
 
 		private int countKeys() {
    			return this.keyType.countKeys();
 		}
    
  		private int countNavigation() {
   			return this.keyType.countNavigation();
  		}
    
   		public final int getHashCode() {
			// The instance's identity hash is passed as the third dispatch argument.
			return ((Integer) dispatch(new Object[]{this}, -394551539, 394551540, System.identityHashCode(this))).intValue();
  		}
    
  		protected final String describe() {
		   return (String) dispatch(new Object[]{this}, 799444611, -799444611, System.identityHashCode(this));
  		}
	 
    
 		/**
 		 * keyType must be assigned before the countable line, because dispatch and the count
 		 * helpers read it. countable is assigned last.
 		 */
 		private ScreenSpec(int i, int i2, KeyStore2 keyStore) {
  			this.widthUnits = i;
  			this.heightUnits = i2;
    			this.keyType = new KeyType(divideExact0(i, i2), keyStore);
   			// this is passed to dispatch before construction finishes; that branch reads only
   			// keyType.
   			this.countable = KeyName.create((String) dispatch(new Object[]{this}, 799444611, -799444611, System.identityHashCode(this)), getCount(), countNavigation(), countKeys(), getHeightUnits(), i2);
		}

 		public ScreenSpec(int i, int i2, KeyStoreSource source) {
 			// The source's value is turned into a KeyStore2 before the private constructor runs.
 			this(i, i2, KeyStoreFactory.fromValue(source.getValue()));
 		}
    
 		/**
 		 * Returns width divided by height when the division is exact and the quotient is not 1:
 		 * (40, 8) gives 5 and (20, 2) gives 10, while (2, 2), (30, 4) or a width below 2 throw. A
 		 * height of 0 throws ArithmeticException at the modulo.
 		 */
 		private static int divideExact0(int i, int i2) throws IllegalArgumentException {
	if (i >= 2) {
	    if (i % i2 == 0) {
	        int quotient = i / i2;
	        if (quotient != 1) {
	            return quotient;
	        }
	        Object[] os = new Object[1];
	        decode("", TextUtils.indexOf("", "") + 5309, os);
	        throw new IllegalArgumentException(((String) os[0]).intern());
	    }
	    Object[] os = new Object[1];
	    decode("", 37529 - (android.os.Process.getThreadPriority(0) + 20 >> 6), os);
	    throw new IllegalArgumentException(((String) os[0]).intern());
	}
	Object[] os = new Object[1];
	decode("", Color.argb(0, 0, 0, 0) + 40343, os);
	throw new IllegalArgumentException(((String) os[0]).intern());
    }

    /**
     * Builds a method name from {@code nameBytes}, starting at {@code seed + 97}.
     */
    private static void buildName(int seed, int count, int offset, Object[] out) {
        // Each step writes the current value and then adds the next byte of nameBytes, starting at
        // offset + 5. With count 0 the size is 1, so the loop returns after one character and
        // never reads source. A larger count needs nameBytes to hold enough entries.
        byte[] source = nameBytes;
        int index = offset + 4;
        int size = count * 3 + 1;
        int value = seed + 97;
        byte[] result = new byte[size];
        int position = -1;
        int last = size - 1;
        if (source == null) {
            value += index;
        }
        while (true) {
            position++;
            result[position] = (byte) value;
            if (position == last) {
                // The byte-array constructor with high byte 0 maps each byte straight to a char of
                // the same low 8 bits.
                out[0] = new String(result, 0);
                return;
            }
            index++;
            value += source[index];
        }
    }

    static void initNames() {
        nameBytes = new byte[]{};
        nameSeed = 3;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any throwable is thrown without being declared.
        // The RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
