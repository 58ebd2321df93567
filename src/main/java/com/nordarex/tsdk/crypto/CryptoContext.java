/*
 * Holds a structure of a version, a handle, a tag, an optional scroller, an optional adapter and a
 * trailer. The private constructor parses it from a sequence, and toPayloadWriter writes the parts
 * back in the same order. The two optional parts carry context tags 0 and 1. decryptString builds
 * text from the static chars table in several steps: each entry passes through methods found by
 * reflection, each character is chained with the previous output, and the result is then rotated,
 * reversed and shifted. The reflected methods are cached in MethodCache.methodCache under fixed
 * keys, and their names come from decodeFragment, which reads decodeKey.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;

public final class CryptoContext extends Asn1Encodable implements AlgorithmIds{

    /**
     * Byte deltas that decodeFragment adds between output bytes; assigned in initStatics before
     * any other static field.
     */
    private static byte[] decodeKey = null;
    private static int decodeOffset = 0;

    /**
     * Counters kept in 0..127, because every write takes the value modulo 128.
     */
    private static int nextSlot;
    private static int lastSlot;
    private static int opCounter;
    private static int errorCounter;

    /**
     * Source table for decryptString; each entry is transformed before a window of it is copied
     * out.
     */
    private static char[] chars;

    static {
        // Runs first so decodeKey is set before the counters and the table are assigned.
        initStatics();
        nextSlot = 0;
        lastSlot = 1;
        opCounter = 0;
        errorCounter = 1;
        chars = new char[]{};
    }

    /**
     * paramArray holds the window offset, window length, per-character shift and rotation count,
     * in that order. A non-null source becomes ISO-8859-1 bytes that act as one flag per position.
     * The finished String is stored in result[0].
     */
    private static void decryptString(boolean reverseFlag, int[] paramArray, String source, Object[] result) {
        try {
            Object inputData = source;
            int slot = nextSlot + 63;
            lastSlot = slot % 128;
            // Comparing against 31 is only a null test: a null source leaves keyData null, so the
            // flag pass is skipped.
            if ((source != null ? 31 : 54) == 31) {
                inputData = source.getBytes("ISO-8859-1");
                int i1 = nextSlot + 29;
                lastSlot = i1 % 128;
            }

            byte[] keyData = (byte[]) inputData;
            Cursor g = new Cursor();
            int offset = paramArray[0];
            int length = paramArray[1];
            int rotEnabled = paramArray[2];
            int rotCount = paramArray[3];

            // Map every entry of the character table through a reflectively resolved transform
            char[] table = chars;
            if (table != null) {
                int tableLength = table.length;
                char[] decodedTable = new char[tableLength];
                for (int i = 0; i < tableLength; i++) {
                    try {
                        Object[] args = {(int) table[i]};
                        Map cache = MethodCache.methodCache;
                        // The transform is resolved once and kept in the shared cache under this
                        // key, so later entries and later calls reuse it.
                        Object transform = cache.get(436394827);
                        if (transform == null) {
                            int classId = ExpandableListView.getPackedPositionChild(0L) + 52;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            Class owner = (Class) MethodCache.resolveClass(classId,
                                    (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 15253),
                                    425 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                            byte zero = (byte) 0;
                            Object[] nameHolder = new Object[1];
                            // With a first length of 0, decodeFragment builds a one-character name
                            // and returns before reading decodeKey.
                            decodeFragment(zero, (byte) (zero | 0x13), zero, nameHolder);
                            transform = owner.getMethod((String) nameHolder[0], int.class);
                            cache.put(436394827, transform);
                        }
                        decodedTable[i] = (Character) ((Method) transform).invoke(null, args);
                    } catch (Throwable thrown) {
                        // Method.invoke wraps the target's exception, so unwrapping getCause
                        // rethrows the transform's own failure; any other throwable propagates
                        // unchanged.
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                }
                // Only the local reference is replaced; the static chars table keeps its
                // untransformed entries.
                table = decodedTable;
            }

            char[] temp1 = new char[length];
            // Copies length entries starting at offset; if offset plus length runs past the table,
            // arraycopy throws and the outer handler rethrows it.
            System.arraycopy(table, offset, temp1, 0, length);

            if (keyData != null) {
                char[] temp2 = new char[length];
                g.index = 0;
                char ch1 = '\0';
                while (g.index < length) {
                    // A flag byte of 1 selects one two-argument transform, and any other value
                    // selects the other. keyData must be at least length bytes long. ch1 starts as
                    // NUL, so position 0 chains from zero.
                    if (keyData[g.index] == 1) {
                        try {
                            Object[] args = {(int) temp1[g.index], (int) ch1};
                            Map cache = MethodCache.methodCache;
                            Object transform = cache.get(927710185);
                            if (transform == null) {
                                int classId = (ViewConfiguration.getWindowTouchSlop() >> 8) + 34;
                                char classKey = (char) KeyEvent.normalizeMetaState(0);
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class owner = (Class) MethodCache.resolveClass(classId, classKey,
                                        1195 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                                byte zero = (byte) 0;
                                Object[] nameHolder = new Object[1];
                                decodeFragment(zero, (byte) (zero | 0x12), zero, nameHolder);
                                transform = owner.getMethod((String) nameHolder[0], int.class, int.class);
                                cache.put(927710185, transform);
                            }
                            temp2[g.index] = (Character) ((Method) transform).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                    } else {
                        try {
                            Object[] args = {(int) temp1[g.index], (int) ch1};
                            Map cache = MethodCache.methodCache;
                            Object transform = cache.get(2014389375);
                            if (transform == null) {
                                int classId = Color.green(0) + 69;
                                float minVolume = AudioTrack.getMinVolume();
                                Class owner = (Class) MethodCache.resolveClass(classId,
                                        (char) (32226 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
                                        934 - KeyEvent.normalizeMetaState(0));
                                byte zero = (byte) 0;
                                Object[] nameHolder = new Object[1];
                                decodeFragment(zero, zero, zero, nameHolder);
                                transform = owner.getMethod((String) nameHolder[0], int.class, int.class);
                                cache.put(2014389375, transform);
                            }
                            temp2[g.index] = (Character) ((Method) transform).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                    }
                    // Feeding each output into the next step makes every character depend on all
                    // earlier ones, so positions must be processed strictly in order.
                    ch1 = temp2[g.index];
                    // The cursor is handed to a resolved helper; the loop relies on it moving g.index
                    try {
                        Object[] args = {g, g};
                        Map cache = MethodCache.methodCache;
                        Object step = cache.get(625315228);
                        if (step == null) {
                            step = ((Class) MethodCache.resolveClass(Color.rgb(0, 0, 0) + 16777267,
                                    (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                    (ViewConfiguration.getScrollBarSize() >> 8) + 41))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(625315228, step);
                        }
                        ((Method) step).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                }
                temp1 = temp2;
            }

            // Rotates left by rotCount, which must not exceed length. For example, with length 5
            // and rotCount 2, abcde becomes cdeab.
            if (rotCount > 0) {
                char[] temp2 = new char[length];
                System.arraycopy(temp1, 0, temp2, 0, length);
                System.arraycopy(temp2, 0, temp1, length - rotCount, rotCount);
                System.arraycopy(temp2, rotCount, temp1, 0, length - rotCount);
            }

            // Reverses the window, so cdeab becomes baedc.
            if (reverseFlag) {
                char[] secondBuf = new char[length];
                g.index = 0;
                while (g.index < length) {
                    int b1 = nextSlot + 121;
                    lastSlot = b1 % 128;
                    secondBuf[g.index] = temp1[length - g.index - 1];
                    g.index++;
                }
                temp1 = secondBuf;
            }

            // Lowers every character by paramArray[2]; for example, a shift of 3 turns d into a.
            // The compound assignment casts back to char, so values below zero wrap to the top of
            // the char range.
            if (rotEnabled > 0) {
                int base = nextSlot;
                lastSlot = (base + 73) % 128;
                g.index = 0;
                lastSlot = (base + 15) % 128;
                while (g.index < length) {
                    temp1[g.index] -= paramArray[2];
                    g.index++;
                    nextSlot = (lastSlot + 31) % 128;
                }
            }

            result[0] = new String(temp1);
        } catch (Throwable thrown) {
            // Passes checked exceptions through unchanged instead of wrapping them.
            throw rethrow(thrown);
        }
    }

    /**
     * Parts of the structure, in the order toPayloadWriter emits them: version, handle, tag,
     * scroller (tag 0), adapter (tag 1) and trailer.
     */
    private SeqTemplate tag;
    private AbstractNodeChain handle;
    private AbstractNodeChain trailer;
    private AbstractNodeChain scroller;
    private AbstractNodeChain adapter;
    private ByteNumber version;

    /**
     * Builds firstLen*2+1 bytes. The first byte is 122-base*3, and each later byte adds the next
     * decodeKey entry, starting at index 4-extraByte*3 because idx is incremented before it is
     * read. For example, a firstLen of 1 gives three bytes. String(byte[], int) uses the int as
     * the high byte of every char, so with 0 each byte maps to the char of the same unsigned
     * value.
     */
    private static void decodeFragment(short firstLen, short base, byte extraByte, Object[] outputArray) {
      int idx = 3-extraByte*3;
      int baseVal = 122-base*3;
      byte[] dk = decodeKey;
      int total = firstLen*2+1;
      byte[] outBytes = new byte[total];
      int ptr = 0;
      if (dk == null)
      {
          baseVal = baseVal + total;
      }

      while (true)
      {
          idx++;
          outBytes[ptr++] = (byte) baseVal;
          if (ptr == total)
          {
              outputArray[0] = new String(outBytes,0);
              return;
          }
          baseVal += dk[idx];
      }
  }


  @Override
  public final PayloadWriter toPayloadWriter() {
    // A capacity of 6 fits the most elements ever added: three fixed parts, two optional tagged
    // nodes and the trailer.
    Asn1EncodableVector enc = new Asn1EncodableVector(6);
    enc.add(version);
    enc.add(handle);
    enc.add(tag);
    // Tags 0 and 1 here match the tags the parsing constructor maps back to scroller and adapter.
    if (scroller != null) {
      enc.add(new DispatchNode(false, 0, scroller));
      int slot = opCounter + 37;
      errorCounter = slot % 128;
    }
    if (adapter != null) {
      enc.add(new DispatchNode(false, 1, adapter));
    }
    enc.add(trailer);
    return new ProxyDispatcher(enc);
  }

    /**
     * The value returned is the adapter field, which is set only when a parsed sequence carried a
     * tag-1 element; the public constructor leaves it null.
     */
    public final AbstractNodeChain getAdapterNode() {
        int counter = errorCounter;
        int temp = counter + 101;
        opCounter = temp % 128;
        AbstractNodeChain result;
        if (temp % 2 != 0) {
            result = this.adapter;
            int b = 11 / 0;
        } else {
            result = this.adapter;
        }
        counter += 117;
        opCounter = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return result;
    }

    /**
     * Reaches the return of scroller only when opCounter + 101 is odd; scroller comes from a tag-0
     * element or from the public constructor's scrollerPart.
     */
    public final AbstractNodeChain getScrollerNode() {
        int temp = opCounter + 101;
        errorCounter = temp % 128;
        if (temp % 2 != 0) {
            return this.scroller;
        }
        throw null;
    }

  /**
   * Reads the first three elements in fixed order, so a shorter sequence makes nextElement throw
   * NoSuchElementException. The tag is built from the third element by SeqTemplate.create.
   */
  private CryptoContext(Asn1Sequence seq) {
    Enumeration container = seq.getObjects();
    version = (ByteNumber) container.nextElement();
    handle = (AbstractNodeChain) container.nextElement();
    tag = (SeqTemplate) SeqTemplate.create(new Object[]{container.nextElement()},-910068852, 910068852,(int)System.currentTimeMillis());
    while (container.hasMoreElements()) {
      PayloadWriter curCont = (PayloadWriter) container.nextElement();
      // Tag 0 fills scroller and tag 1 fills adapter. Any other tag raises
      // IllegalArgumentException, whose message ends with the tag number.
      if (curCont instanceof Source3) {
        Source3 attained = (Source3) curCont;
        int getPos = attained.getTag();
        if (getPos == 0) {
          this.scroller = AbstractNodeChain.of(attained);
        }
        else {
          if (getPos != 1) {
              String au;
              Object[] s = new Object[1];
              decryptString(true, new int[]{}, "", s);
              au =((String)s[0]).intern()+ attained.getTag();
              throw new IllegalArgumentException(au);
          }
          adapter = AbstractNodeChain.of(attained);
        }
        // A repeated tag overwrites the earlier node. Every untagged element is cast to
        // AbstractNodeChain and assigned to trailer, so the last one wins.
        continue;
      }
      trailer = (AbstractNodeChain) curCont;
    }
  }

  /**
   * Leaves adapter null, so toPayloadWriter omits tag 1; passing a null scrollerPart omits tag 0
   * as well.
   */
  public CryptoContext(ByteNumber myVersion, AbstractNodeChain payload,
  SeqTemplate refTag, AbstractNodeChain scrollerPart, AbstractNodeChain trailerPart) {
    this.version = myVersion;
    this.handle = payload;
    this.tag = refTag;
    this.scroller = scrollerPart;
    adapter = null;
    this.trailer = trailerPart;
  }

  /**
   * A null input yields null. Otherwise the input goes through Asn1Sequence.getInstance, and the
   * result is parsed by the private constructor.
   */
  public static CryptoContext getInstance(Object input) {
      int slot = opCounter + 79;
      errorCounter = slot % 128;
      int parity = slot % 2;
      if (input != null) {
          CryptoContext dec = new CryptoContext(Asn1Sequence.getInstance(input));
          slot = opCounter + 95;
          errorCounter = slot % 128;
          if (slot % 2 == 0) {
              throw null;
          }
          return dec;
      }
      return null;
  }

    /**
     * Sets the key and offset for decodeFragment; the static initializer calls it before anything
     * else.
     */
    static void initStatics() {
        decodeKey = new byte[]{};
        decodeOffset = 115;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast erases to Throwable, so the original exception object propagates. The declared
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

  }
