/*
 * Holds a key made of two byte seeds, four two-dimensional and seven three-dimensional short
 * tables, and a trailing byte run, and turns it back into bytes. The public constructor either
 * expands the two seeds through KeyTableBuilder for the TERTIARY variant, or parses every table
 * straight from the key bytes, moving an offset forward by the count each TableCodec read returns.
 * dispatch and dispatchAlt build the byte form by folding pieces pairwise through
 * BitOps2.dispatch, in the same table order and with the same flags the constructor reads them.
 * The static counters are shared by all instances and rewritten on every call. The nested Strings
 * class fills a static char table when it loads.
 */
package com.nordarex.tsdk.crypto;

import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class KeyTable extends SettingsHolder {
   // flowCounter stays even and stepCounter odd, so the throwing branches below are not taken
   private static int flowCounter;
   private static int stepCounter = 1;
   /**
    * Set only by the TERTIARY branch of the public constructor; the parsing branch and the package
    * constructor leave it null.
    */
   private final byte[] seed;
   /**
    * Always the leading bytes of the key: key[nextFlag(), 64) for TERTIARY, key[0, nextMarker())
    * otherwise, or a clone of rightKey in the package constructor.
    */
   private byte[] publicSeed;
   /**
    * In the parsing branch, the bytes left after the last table; in the TERTIARY branch, taken
    * from the builder's result; null in the package constructor.
    */
   private byte[] trailer;
   /**
    * In the parsing branch the shapes are A firstSize x secondSize, B baseSize x firstSize, D
    * baseSize x secondSize and C firstSize x secondSize, with the sizes taken from the FrameSpec.
    */
   private short[][] subkeysA;
   private short[][] subkeysB;
   private short[][] subkeysC;
   private short[][] subkeysD;
   /**
    * Each is indexed [outer][row][column]; the parsing branch sizes them from baseSize, firstSize
    * and secondSize, for example tablesA as firstSize x baseSize x baseSize.
    */
   private short[][][] tablesA;
   private short[][][] tablesB;
   private short[][][] tablesC;
   private short[][][] tablesD;
   private short[][][] tablesE;
   private short[][][] tablesF;
   private short[][][] tablesG;

   /**
    * The counter updates in this method never reach the returned bytes; only the variant check and
    * the field contents decide the result.
    */
   public static Object dispatch(Object[] params, int selector, int check, int noise) {
      Object result;
      // pairs summing to 1 ask for the full encoding, the others for the key part alone
      if (selector + check != 1) {
         KeyTable keyTable = (KeyTable)params[0];
         stepCounter = (flowCounter + 7) % 128;
         // The TERTIARY form holds only the two seeds, because the public constructor rebuilds
         // every table from them through KeyTableBuilder.
         if (keyTable.getSpec().getCallback() == FrameSpec.Variant.TERTIARY) {
            flowCounter = (stepCounter + 63) % 128;
            result = (byte[])BitOps2.dispatch(
               new Object[]{keyTable.seed, keyTable.publicSeed},
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            stepCounter = (flowCounter + 83) % 128;
         } else {
            // Starts from publicSeed and folds in one encoded table per step, so each step's
            // output is the next step's first operand.
            byte[] encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  keyTable.publicSeed,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.subkeysA}, -2059677269, 2059677271, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.subkeysB}, -2059677269, 2059677271, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            // subkeysD is encoded before subkeysC, matching the constructor's read order; swapping
            // them would make a parsed key land in the wrong fields.
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.subkeysD}, -2059677269, 2059677271, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.subkeysC}, -2059677269, 2059677271, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            // Each Boolean here must match the one the constructor passes when reading the same
            // table: TRUE for tablesA, tablesC and tablesF, FALSE for the rest.
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.tablesA, Boolean.TRUE}, 1026603272, -1026603269, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.tablesB, Boolean.FALSE}, 1026603272, -1026603269, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.tablesC, Boolean.TRUE}, 1026603272, -1026603269, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.tablesD, Boolean.FALSE}, 1026603272, -1026603269, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.tablesE, Boolean.FALSE}, 1026603272, -1026603269, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            encoded = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.tablesF, Boolean.TRUE}, 1026603272, -1026603269, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            // The eleventh and final fold; its output is the key part without the trailer.
            result = (byte[])BitOps2.dispatch(
               new Object[]{
                  encoded,
                  (byte[])TableCodec.apply(
                     new Object[]{keyTable.tablesG, Boolean.FALSE}, 1026603272, -1026603269, (int)System.currentTimeMillis()
                  )
               },
               -1752942012,
               1752942013,
               (int)System.currentTimeMillis()
            );
            flowCounter = (stepCounter + 67) % 128;
         }
      } else {
         result = dispatchAlt(params);
      }

      return result;
   }

   /**
    * Returns the full encoding: for non-TERTIARY specs the key part from dispatch with the trailer
    * folded on, for TERTIARY specs the two seeds alone.
    */
   private static Object dispatchAlt(Object[] params) {
      KeyTable keyTable = (KeyTable)params[0];
      flowCounter = (stepCounter + 123) % 128;
      if (keyTable.getSpec().getCallback() != FrameSpec.Variant.TERTIARY) {
         // The inner dispatch call uses a selector pair that sums to zero, so it takes the
         // key-part branch and does not come back here.
         byte[] encoded = (byte[])BitOps2.dispatch(
            new Object[]{
               (byte[])dispatch(
                  new Object[]{keyTable}, 1257187209, -1257187209, System.identityHashCode(keyTable)
               ),
               keyTable.trailer
            },
            -1752942012,
            1752942013,
            (int)System.currentTimeMillis()
         );
         // With stepCounter at 1, next is 86, which is even, so the encoding is returned and
         // flowCounter becomes 86.
         int next = stepCounter + 85;
         flowCounter = next % 128;
         if (next % 2 == 0) {
            return encoded;
         }
         throw null;
      }

      // Example: stepCounter 1 makes flowCounter 124 above, so next is 191, odd, and the seeds are
      // returned with stepCounter set to 63.
      int next = flowCounter + 67;
      stepCounter = next % 128;
      byte[] encoded = (byte[])BitOps2.dispatch(
         new Object[]{keyTable.seed, keyTable.publicSeed},
         -1752942012,
         1752942013,
         (int)System.currentTimeMillis()
      );
      if (next % 2 == 0) {
         throw new ArithmeticException("/ by zero");
      }
      return encoded;
   }

   /**
    * The selector pair sums to 1, so dispatch forwards to dispatchAlt and the result includes the
    * trailer for non-TERTIARY specs.
    */
   public final byte[] halfKey() {
      return (byte[]) dispatch(
         new Object[]{this}, -1236417039, 1236417040, System.identityHashCode(this)
      );
   }

   /**
    * The selector pair sums to 0, so dispatch returns the key part alone, without the trailer.
    */
   private byte[] rightKey() {
      return (byte[]) dispatch(
         new Object[]{this}, 1257187209, -1257187209, System.identityHashCode(this)
      );
   }

   /**
    * The spec's variant picks the layout of key, and the same variant check in dispatch picks the
    * matching encoding, so a key should be re-read with the spec it was written with.
    */
   public KeyTable(FrameSpec spec, byte[] key) {
      super(true, spec);
      if (spec.getCallback() == FrameSpec.Variant.TERTIARY) {
         // seed covers bytes 0 up to nextFlag() and publicSeed continues from nextFlag() to byte
         // 64, each bound coming from its own nextFlag() call.
         this.seed = BitOps2.copyRange(key, 0, FrameSpec.nextFlag());
         this.publicSeed = BitOps2.copyRange(key, FrameSpec.nextFlag(), 64);
         KeyTableBuilder builder = new KeyTableBuilder(spec, this.seed, this.publicSeed);
         KeyTable built = (KeyTable) KeyTableBuilder.build(
            new Object[]{builder}, -58498109, 58498111, System.identityHashCode(builder)
         );
         // Plain assignments, so this instance and built share the same array objects.
         this.trailer = built.trailer;
         this.subkeysA = built.subkeysA;
         this.subkeysB = built.subkeysB;
         this.subkeysC = built.subkeysC;
         this.subkeysD = built.subkeysD;
         this.tablesA = built.tablesA;
         this.tablesB = built.tablesB;
         this.tablesC = built.tablesC;
         this.tablesD = built.tablesD;
         this.tablesE = built.tablesE;
         this.tablesF = built.tablesF;
         this.tablesG = built.tablesG;
      } else {
         // baseSize comes from FrameSpec.dispatch and the other two sizes from the spec's getters;
         // all three fix the table shapes below.
         int baseSize = ((Integer)FrameSpec.dispatch(
               new Object[]{spec}, -492283178, 492283178, System.identityHashCode(spec)
            ))
            .intValue();
         int firstSize = spec.getSizeB();
         int secondSize = spec.getSizeC();
         this.subkeysA = new short[firstSize][secondSize];
         this.subkeysB = new short[baseSize][firstSize];
         this.subkeysD = new short[baseSize][secondSize];
         this.subkeysC = new short[firstSize][secondSize];
         this.tablesA = new short[firstSize][baseSize][baseSize];
         this.tablesB = new short[firstSize][baseSize][firstSize];
         this.tablesC = new short[secondSize][baseSize][baseSize];
         this.tablesD = new short[secondSize][baseSize][firstSize];
         this.tablesE = new short[secondSize][baseSize][secondSize];
         this.tablesF = new short[secondSize][firstSize][firstSize];
         this.tablesG = new short[secondSize][firstSize][secondSize];
         // Leaving seed null here means nothing on this path depends on it, since the non-TERTIARY
         // encoding starts from publicSeed.
         this.seed = null;
         // The public seed is the first nextMarker() bytes, and table parsing starts right after
         // it.
         this.publicSeed = BitOps2.copyRange(key, 0, FrameSpec.nextMarker());
         // each read fills its table from the key at the offset and returns the bytes it consumed
         int offset = this.publicSeed.length;
         // The read order A, B, D, C and then tablesA to tablesG must match the fold order in
         // dispatch for the encoding to round trip.
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.subkeysA, key, offset}, 1555510154, -1555510148, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.subkeysB, key, offset}, 1555510154, -1555510148, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.subkeysD, key, offset}, 1555510154, -1555510148, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.subkeysC, key, offset}, 1555510154, -1555510148, offset
            ))
            .intValue();
         // The three-dimensional reads take a fourth argument, a Boolean that must equal the one
         // dispatch passes when encoding the same table.
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.tablesA, key, offset, Boolean.TRUE}, 544395819, -544395812, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.tablesB, key, offset, Boolean.FALSE}, 544395819, -544395812, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.tablesC, key, offset, Boolean.TRUE}, 544395819, -544395812, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.tablesD, key, offset, Boolean.FALSE}, 544395819, -544395812, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.tablesE, key, offset, Boolean.FALSE}, 544395819, -544395812, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.tablesF, key, offset, Boolean.TRUE}, 544395819, -544395812, offset
            ))
            .intValue();
         offset += ((Integer)TableCodec.apply(
               new Object[]{this.tablesG, key, offset, Boolean.FALSE}, 544395819, -544395812, offset
            ))
            .intValue();
         // Whatever follows the last table becomes the trailer, which dispatchAlt appends again
         // when encoding.
         this.trailer = BitOps2.copyRange(key, offset, key.length);
      }
   }

   /**
    * Builds a key with no seed and no trailer from tables already in memory, passing each through
    * TableCodec before storing it.
    */
   KeyTable(
      FrameSpec spec,
      byte[] rightKey,
      short[][] subkeysA,
      short[][] subkeysB,
      short[][] subkeysC,
      short[][] subkeysD,
      short[][][] tablesA,
      short[][][] tablesB,
      short[][][] tablesC,
      short[][][] tablesD,
      short[][][] tablesE,
      short[][][] tablesF,
      short[][][] tablesG
   ) {
      super(true, spec);
      this.seed = null;
      this.trailer = null;
      // The clone keeps later writes to the caller's array from changing publicSeed.
      this.publicSeed = (byte[])rightKey.clone();
      // The four two-dimensional tables share one selector pair for TableCodec.apply.
      this.subkeysA = (short[][]) TableCodec.apply(
         new Object[]{subkeysA}, -1832866571, 1832866572, (int)System.currentTimeMillis()
      );
      this.subkeysB = (short[][]) TableCodec.apply(
         new Object[]{subkeysB}, -1832866571, 1832866572, (int)System.currentTimeMillis()
      );
      this.subkeysC = (short[][]) TableCodec.apply(
         new Object[]{subkeysC}, -1832866571, 1832866572, (int)System.currentTimeMillis()
      );
      this.subkeysD = (short[][])
         TableCodec.apply(
            new Object[]{subkeysD}, -1832866571, 1832866572, (int)System.currentTimeMillis()
         );
      // The seven three-dimensional tables use a second selector pair, separate from the one used
      // for the two-dimensional tables.
      this.tablesA = (short[][][])
         TableCodec.apply(
            new Object[]{tablesA}, -1287390795, 1287390800, (int)System.currentTimeMillis()
         );
      this.tablesB = (short[][][])
         TableCodec.apply(
            new Object[]{tablesB}, -1287390795, 1287390800, (int)System.currentTimeMillis()
         );
      this.tablesC = (short[][][])
         TableCodec.apply(
            new Object[]{tablesC}, -1287390795, 1287390800, (int)System.currentTimeMillis()
         );
      this.tablesD = (short[][][])
         TableCodec.apply(
            new Object[]{tablesD}, -1287390795, 1287390800, (int)System.currentTimeMillis()
         );
      this.tablesE = (short[][][])
         TableCodec.apply(
            new Object[]{tablesE}, -1287390795, 1287390800, (int)System.currentTimeMillis()
         );
      this.tablesF = (short[][][])
         TableCodec.apply(
            new Object[]{tablesF}, -1287390795, 1287390800, (int)System.currentTimeMillis()
         );
      this.tablesG = (short[][][])
         TableCodec.apply(
            new Object[]{tablesG}, -1287390795, 1287390800, (int)System.currentTimeMillis()
         );
   }

   /** The string table that shared this name (was KeyTable.2.java). */
   static final class Strings {
       /**
        * Set by initTable together with table when the class loads.
        */
       private static char seed;

       private static char[] table;

       private static int offset;

       /**
        * Rewritten by the static block; starts at 1.
        */
       private static int counter = 1;

       /**
        * Set to false once at class load; nothing in the shown code changes it.
        */
       public static final Boolean READY = Boolean.valueOf(false);

       static  {
           // initTable runs first, so seed and table are filled before the rest of the static
           // block.
           initTable();
           // Filler calls; their results are discarded.
           ViewConfiguration.getWindowTouchSlop();
           ViewConfiguration.getMaximumFlingVelocity();
           Process.myTid();
           KeyEvent.keyCodeFromString("");
           TextUtils.indexOf("", "", 0);
           ViewConfiguration.getMaximumDrawingCacheSize();
           KeyEvent.keyCodeFromString("");
           View.getDefaultSize(0, 0);
           // offset is never assigned, so it stays 0; next is 89, which is odd, so the ternary
           // gives 86, the test fails and no throw happens, leaving counter at 89.
           int next = offset + 89;
           counter = next % 128;
           if ((next % 2 == 0 ? 92 : 86) != 86) {
               try {
                   throw null;
               } catch (Throwable e) {
                   throw e;
               }
           }
       }

       /**
        * Assigns seed and the char table in one step; both stay fixed after class load.
        */
       private static void initTable() {
           seed = '\u59c1';
           table = new char[]{'\u6c37', '\u6c21', '\u6c22', '\u6c7d', '\u6c0f', '\u6c02', '\u6c30', '\u6fcd', '\u6c04',
                   '\u6c1c', '\u6c14', '\u6c20', '\u6c79', '\u6c7f', '\u6c10', '\u6fc9', '\u6c61', '\u6c2a', '\u6c1f',
                   '\u6c06', '\u6c3f', '\u6c7b', '\u6c2f', '\u6fc3', '\u6c25', '\u6c1e', '\u6c32', '\u6c78', '\u6c1d',
                   '\u6fca', '\u6c3c', '\u6c39', '\u6c27', '\u6c6e', '\u6c3a', '\u6c36', '\u6fcc', '\u6c26', '\u6c64',
                   '\u6c17', '\u6c65', '\u6c12', '\u6c11', '\u6c07', '\u6c63', '\u6c7a', '\u6fcb', '\u6c77', '\u6fc1',
                   '\u6c23', '\u6fcf', '\u6c0d', '\u6c16', '\u6c03', '\u6c08', '\u6fce', '\u6fc8', '\u6c0e', '\u6c0b',
                   '\u6c3e', '\u6c01', '\u6fc0', '\u6c62', '\u6c3d'};
       }
   }
}
