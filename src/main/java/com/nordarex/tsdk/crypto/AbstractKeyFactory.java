/*
 * Converts encoded key specs into keys: X.509 specs become public keys through DigestInfo and
 * toPublicKey, PKCS#8 specs become private keys through PrivateKeyInfo and toPrivateKey, and each
 * parsed key's provider key must belong to the accepted set before conversion. Error messages are
 * built from strings that decodeString rebuilds at run time with a sixteen-round Feistel loop
 * whose steps are reflective methods, looked up once and cached in MethodResolver.methodCache.
 * Static counters shared by every instance are advanced on each call, and their parity picks which
 * branch runs. The static initializer must fill the byte table before any name is rebuilt.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Set;

public abstract class AbstractKeyFactory extends KeyFactorySpi implements KeyInfoConverter
{
  /**
   * Accepted Key2 values; checkKey tests only membership, and the set is kept by reference, so
   * later changes by the caller take effect here.
   */
  private final Set<Key2> keys;

  private final Key2 placeholderKey;

  /**
   * Runs init once at class load, so stringBytes is set before decodeBytes or decodeString can
   * read it.
   */
  static
  {
    init();
  }

  /**
   * A null set is accepted here but makes the first checkKey call fail with a NullPointerException
   * from contains.
   */
  public AbstractKeyFactory(final Set<Key2> keys)
  {
	super();
    this.placeholderKey = null;
    this.keys = keys;
  }

  /**
   * Returns quietly for a member of the set; otherwise throws InvalidKeySpecException whose text
   * is a decoded prefix followed by the key's string form.
   */
  private void checkKey(final Key2 key) throws InvalidKeySpecException
  {
	  // Advances the shared counters; for example, with stateStep still at its initial 1, i
	  // becomes 24 and stateIndex 24.
	  int i = stateStep + 23;
	  stateIndex = i % 128;
	  if(this.keys.contains(key)){
		  i = stateStep + 95;
		  stateIndex = i % 128;
		  // With stateStep at 1 the second sum is 96, which is even, so the test yields 74 and an
		  // accepted key returns normally.
		  if((i % 2 != 0 ? 12 : 74) == 74){
			  return;
		  }
		  throw null;
	  }
	  StringBuilder builder = new StringBuilder();
	  long elapsedRealtime = SystemClock.elapsedRealtime();
	  Object[] message = new Object[1];
	  decodeString(new int[]{}, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 32, message);
	  throw new InvalidKeySpecException(builder.append(((String) message[0]).intern()).append(key).toString());
  }

  /**
   * Only X509EncodedKeySpec input is converted; any other spec type gets an
   * InvalidKeySpecException naming the spec.
   */
  @Override
  public PublicKey engineGeneratePublic(final KeySpec spec) throws InvalidKeySpecException
  {
	  // With stateStep at 1, i is 78, which is even, so the spec is handled; step then becomes
	  // 193, stateStep 65 and parity 1, which leads to the plain return.
	  int i = stateStep + 77;
	  int step = i % 128;
	  stateIndex = step;
	  if(i % 2 == 0){
		  if(spec instanceof X509EncodedKeySpec){
			  step += 115;
			  stateStep = step % 128;
			  int parity = step % 2;
			  byte[] encoded = ((X509EncodedKeySpec) spec).getEncoded();
			  try
			  {
				  final DigestInfo key = DigestInfo.wrap(encoded);
				  // The wrapped key is passed to DigestInfo.resolve along with its identity hash;
				  // the CipherProvider it returns supplies the key that must be in the accepted
				  // set.
				  this.checkKey(((CipherProvider)DigestInfo.resolve(new Object[]{key}, 208383713, -208383713, System.identityHashCode(key))).getKey());
				  final PublicKey publicKey = this.toPublicKey(key);
				  if(parity != 0){
					  return publicKey;
				  }
				  int unused = 49 / 0;
				  return publicKey;
			  }
			  catch (final Exception ex)
			  {
				  // Every failure in the try, including checkKey's own InvalidKeySpecException, is
				  // rewrapped with only ex.toString(), so the original stack trace is lost and the
				  // message starts with the exception's class name.
				  throw new InvalidKeySpecException(ex.toString());
			  }
		  }
		  // The message is the decoded prefix, the spec's string form and a decoded suffix.
		  StringBuilder builder = new StringBuilder();
		  Object[] prefix = new Object[1];
		  decodeString(new int[]{}, 26 - ExpandableListView.getPackedPositionChild(0L), prefix);
		  StringBuilder withSpec = builder.append(((String) prefix[0]).intern()).append(spec);
		  Object[] suffix = new Object[1];
		  decodeString(new int[]{-941255831, 135064989}, -TextUtils.lastIndexOf("", '0', 0, 0), suffix);
		  throw new InvalidKeySpecException(withSpec.append(((String) suffix[0]).intern()).toString());
	  }
	  throw null;
  }

  @Override
  public PrivateKey engineGeneratePrivate(final KeySpec spec) throws InvalidKeySpecException
  {
	  // With stateStep at 1, i is 126, which is even, so the spec is processed.
	  int i = stateStep + 125;stateIndex = i % 128;
	  if((i % 2 != 0 ? 1 : 0) != 1) {
		  // Only PKCS8EncodedKeySpec input gets past this test.
		  if((spec instanceof PKCS8EncodedKeySpec ? 0 : 1) != 1) {
			  byte[] encoded = ((PKCS8EncodedKeySpec) spec).getEncoded();
			  final PrivateKey privateKey;
			  try
			  {
				  // PrivateKeyInfo.dispatch parses the raw bytes; its result must be a
				  // PrivateKeyInfo, or the cast fails and is reported as InvalidKeySpecException.
				  final PrivateKeyInfo key = (PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{encoded}, 2071795853, -2071795853, (int) System.currentTimeMillis());
				  this.checkKey(key.getCipherProvider().getKey());
				  privateKey = this.toPrivateKey(key);
			  }
			  catch (final Exception ex)
			  {
				  throw new InvalidKeySpecException(ex.toString());
			  }
			  // The counter is updated only after a key was built successfully.
			  i = (stateStep + 59) % 128;stateIndex = i;
			  return privateKey;
		  }
		  StringBuilder builder = new StringBuilder();
		  float maxVolume = AudioTrack.getMaxVolume();
		  Object[] prefix = new Object[1];
		  decodeString(new int[]{}, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 30, prefix);
		  // Unlike the public path, this message names the spec's class rather than the spec
		  // itself.
		  StringBuilder withType = builder.append(((String) prefix[0]).intern()).append(spec.getClass());
		  Object[] suffix = new Object[1];
		  decodeString(new int[]{-941255831, 135064989}, 1 - View.MeasureSpec.getSize(0), suffix);
		  throw new InvalidKeySpecException(withType.append(((String) suffix[0]).intern()).toString());
	  }
	  throw null;
  }

  /**
   * Resets the delta table used by decodeBytes and the seed value; a call here discards any
   * previous table.
   */
  static void init() {
	  stringBytes = new byte[]{};
	  stringSeed = 179;
  }

  // Decrypts a string packed as int pairs; the cipher steps are resolved reflectively.
  private static void decodeString(int[] src, int count, Object[] out)
  {
    // Any throwable from decoding, checked or not, leaves through rethrow without being wrapped.
    try
    {
      CipherState state = new CipherState();
      char[] block = new char[4];
      char[] chars = new char[src.length * 2];
      int[] table = stateTable;
      Throwable failure;
      decode:
      {
        // Each table entry is passed through a reflective int-to-int method; this mapped copy only
        // supplies the length used for the round keys below.
        if (table != null)
        {
          int step = stateB + 3;
          stateA = step % 128;
          int tableLength = table.length;
          int[] mapped = new int[tableLength];
          for (int k = 0; k < tableLength; k++)
          {
            int entry = table[k];
            int value;
            try
            {
              Object[] args = {entry};
              Map methodCache = MethodResolver.methodCache;
              // The method is looked up once under a fixed key and reused on later calls; its
              // class comes from MethodResolver.resolveClass and its name from decodeBytes.
              Object method = methodCache.get(2088758631);
              if (method == null)
              {
                Class type = (Class) MethodResolver.resolveClass(View.MeasureSpec.getMode(0) + 34,
                    (char) (-1 - ImageFormat.getBitsPerPixel(0)),
                    ExpandableListView.getPackedPositionType(0L) + 1194);
                byte nameLength = (byte) stringBytes.length;
                Object[] name = new Object[1];
                decodeBytes((byte) 0, nameLength, (byte) (nameLength - 4), name);
                method = type.getMethod((String) name[0], int.class);
                methodCache.put(2088758631, method);
              }
              value = (Integer) ((Method) method).invoke(null, args);
            }
            catch (Throwable t)
            {
              failure = t;
              // Leaving the labelled block sends control to the cause-unwrapping code after it.
              break decode;
            }
            mapped[k] = value;
          }
          table = mapped;
        }
        int length = table.length;
        int[] roundKeys = new int[length];
        // The round keys come from a second mapped copy of stateTable, of which the first length
        // entries are copied.
        int[] source = stateTable;
        if ((source != null ? 1 : 58) != 58)
        {
          int step = stateA + 3;
          stateB = step % 128;
          int sourceLength = source.length;
          int[] mapped = new int[sourceLength];
          for (int k = 0; (k < sourceLength ? 48 : 32) != 32; k++)
          {
            int entry = source[k];
            int value;
            try
            {
              Object[] args = {entry};
              Map methodCache = MethodResolver.methodCache;
              Object method = methodCache.get(2088758631);
              if (method == null)
              {
                int classId = (android.os.Process.myPid() >> 22) + 34;
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                Class type = (Class) MethodResolver.resolveClass(classId,
                    (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                    1193 - TextUtils.indexOf("", '0', 0));
                byte nameLength = (byte) stringBytes.length;
                Object[] name = new Object[1];
                decodeBytes((byte) 0, nameLength, (byte) (nameLength - 4), name);
                method = type.getMethod((String) name[0], int.class);
                methodCache.put(2088758631, method);
              }
              value = (Integer) ((Method) method).invoke(null, args);
            }
            catch (Throwable t)
            {
              failure = t;
              break decode;
            }
            mapped[k] = value;
          }
          source = mapped;
        }
        System.arraycopy(source, 0, roundKeys, 0, length);
        state.index = 0;
        // This loop ends only when state.index reaches src.length, and nothing else in this method
        // changes state.index besides the reflective call at the bottom of each pass.
        while (true)
        {
          int index = state.index;
          if (index < src.length)
          {
            int first = src[index];
            char c0 = block[0] = (char) (first >> 16);
            char c1 = block[1] = (char) first;
            char c2 = block[2] = (char) (src[index + 1] >> 16);
            index++;
            char c3 = block[3] = (char) src[index];
            // Two 16-bit chars form one 32-bit half; for example, c0 0x0001 and c1 0x0002 give
            // 0x00010002.
            state.left = (c0 << 16) + c1;
            state.right = (c2 << 16) + c3;
            CipherState.permuteKeys(roundKeys);
            for (int round = 0; round < 16; round++)
            {
              // The left half is XORed in place with this round's key before mixing; the
              // reflective step then combines the result with the state, and the halves swap as in
              // a Feistel round.
              int mixed = CipherState.mix(state.left ^= roundKeys[round]);
              int value;
              try
              {
                Object[] args = new Object[4];
                args[3] = state;
                args[2] = state;
                args[1] = mixed;
                args[0] = state;
                Map methodCache = MethodResolver.methodCache;
                Object method = methodCache.get(-525720768);
                if (method == null)
                {
                  float maxVolume = AudioTrack.getMaxVolume();
                  Class type = (Class) MethodResolver.resolveClass((maxVolume > 0.0F ? 1
                      : maxVolume == 0.0F ? 0 : -1) + 50,
                      (char) (View.MeasureSpec.getMode(0) + 9557),
                      3031 - TextUtils.indexOf("", "", 0));
                  byte zero = (byte) 0;
                  Object[] name = new Object[1];
                  decodeBytes(zero, zero, zero, name);
                  method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                      Object.class);
                  methodCache.put(-525720768, method);
                }
                value = (Integer) ((Method) method).invoke(null, args);
              }
              catch (Throwable t)
              {
                failure = t;
                break decode;
              }
              state.left = state.right;
              state.right = value;
            }
            // The last swap uses round keys 16 and 17, so the key array needs at least 18 entries.
            int left = state.left;
            int right = state.right;
            int newRight = left ^ roundKeys[16];
            state.right = newRight;
            int newLeft = right ^ roundKeys[17];
            state.left = newLeft;
            block[0] = (char) (newLeft >>> 16);
            block[1] = (char) newLeft;
            block[2] = (char) (newRight >>> 16);
            block[3] = (char) newRight;
            CipherState.permuteKeys(roundKeys);
            int position = state.index;
            // Each block fills four chars starting at twice the index, so chars must hold
            // src.length * 2 entries.
            chars[position * 2] = block[0];
            chars[position * 2 + 1] = block[1];
            chars[position * 2 + 2] = block[2];
            chars[position * 2 + 3] = block[3];
            try
            {
              Object[] args = new Object[2];
              args[1] = state;
              args[0] = state;
              Map methodCache = MethodResolver.methodCache;
              Object method = methodCache.get(-1688645334);
              if (method == null)
              {
                Class type = (Class) MethodResolver.resolveClass(52
                    - (ViewConfiguration.getTouchSlop() >> 8),
                    (char) (Color.rgb(0, 0, 0) + 16808870), AndroidCharacter.getMirror('0') + 2065);
                byte zero = (byte) 0;
                byte three = (byte) (zero + 3);
                Object[] name = new Object[1];
                decodeBytes(zero, three, (byte) (three - 3), name);
                method = type.getMethod((String) name[0], Object.class, Object.class);
                methodCache.put(-1688645334, method);
              }
              ((Method) method).invoke(null, args);
              continue;
            }
            catch (Throwable t)
            {
              failure = t;
              break decode;
            }
          }
          // Only the first count chars become the result, so count must not exceed src.length * 2.
          String result = new String(chars, 0, count);
          int step = stateB + 55;
          stateA = step % 128;
          if (step % 2 != 0)
          {
            int unused = 28 / 0;
          }
          out[0] = result;
          return;
        }
      }
      // Reflective calls wrap errors in InvocationTargetException, so a cause, if present, is
      // thrown in place of the wrapper.
      Throwable cause = failure.getCause();
      if (cause != null)
      {
        throw cause;
      }
      throw failure;
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  // Rebuilds a reflective member name from the obfuscated byte table.
  private static void decodeBytes(int i, byte b, short x, Object[] y) {
	  // The output has x * 4 + 1 bytes; reading starts at offset 4 - i * 4 in the table, and the
	  // first byte is b + 117.
	  int length = x * 4 + 1;
	  byte[] stringBytes = AbstractKeyFactory.stringBytes;
	  int position = 4 - i * 4;
	  int value = b + 117;
	  byte[] string = new byte[length];
	  int index = -1;
	  int last = length - 1;
	  if (stringBytes == null)
	  {
	    // Without a table, the start value is lowered by the final index and reading begins one
	    // place later.
	    position++;
	    value += -last;
	    index = -1;
	  }
	  while (true)
	  {
	    index++;
	    string[index] = (byte) value;
	    if (index == last)
	    {
	      // The deprecated String(byte[], int) constructor uses 0 as the high byte, so each byte
	      // becomes one char from 0 to 255.
	      y[0] = new String(string, 0);
	      return;
	    }
	    // Each later byte is the previous one minus the next table entry; for example, x = 1 with
	    // i = 0 reads four entries starting at offset 4.
	    byte delta = stringBytes[position];
	    position++;
	    value += -delta;
	  }
  }

  // Throws any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is erased, so a checked throwable leaves undeclared; the RuntimeException
    // return type lets callers write throw rethrow(t), although the method never returns.
    throw (T) thrown;
  }

  private static int stringSeed;

  /**
   * Delta table for decodeBytes; its length, cast to a byte, also sets the length of the
   * reflective method names decodeString rebuilds.
   */
  private static byte[] stringBytes;

  /**
   * Counters advanced only by decodeString; each ends up in the range 0 to 127 through the modulo.
   */
  private static int stateA = 0;
  private static int stateB = 1;
  /**
   * Counters advanced by the key methods, and their parity picks the branch taken there.
   */
  private static int stateIndex = 0;
  private static int stateStep = 1;
  /**
   * Source of the round keys for decodeString, mapped through a reflective method before use.
   */
  private static int[] stateTable = { };
}
