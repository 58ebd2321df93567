/*
 * Stores a BigIntHolder and exposes it through the final holder(), which goes through dispatch to
 * readHolder; dispatch ignores its three key arguments.
 */
package com.nordarex.tsdk.crypto;

public class HandleBase extends FlagHolder {

  private BigIntHolder holder;

  public final BigIntHolder holder() {
    return (BigIntHolder) dispatch(new Object[]{this}, 1274734885, -1274734885, System.identityHashCode(this));
  }

  private static int depthA = 1;
  private static int depthB = 0;

  private static Object readHolder(Object[] args) {
    HandleBase self = (HandleBase) args[0];
    int d2 = depthB;
    int v1 = d2 & 0x33;
    int v2 = d2 ^ 0x33;
    int v3 = v1 | v2;
    int v4 = v1 & v3;
    // v5 reduces to depthB + 51. depthB is never reassigned in this class, so v5 is 51, which is
    // odd, and the holder is returned.
    int v5 = v4 + v3;
    depthA = v5 % 128;
    boolean flag2 = v5 % 2 != 0;
    BigIntHolder result = self.holder;
    if (!flag2) {
      throw null;
    }
    return result;
  }

  public static Object dispatch(Object[] args, int index, int key1, int key2) {
    Object method = readHolder(args);
    return method;
  }

  public HandleBase(BigIntHolder holder) {
    super(false);
    this.holder = holder;
  }
}
