/*
 * Routes the mixing of a key with a second int array through one static dispatch, which picks the
 * work from the sum of its salt and num arguments. xorWords passes a sum of 1 and reaches
 * mergeKeyAndIv, which hands key, the fixed table and the second array to WordArithmetic, then
 * makes a second WordArithmetic call on that array alone. xorBytes passes a sum of 0 and reaches
 * mapKeyAndSeed, which forwards both arrays to ByteDecoder. Both paths update the shared static
 * counters primaryState and secondaryState, kept in 0..127 by % 128.
 */
package com.nordarex.tsdk.crypto;

/// 密码算法辅助
abstract class CipherHelper {
  /// 调度过程中轮转的状态值，恒为奇数
  private static int primaryState = 1;

  /// 固定的 8 字常量，与 key 一起交给 [WordArithmetic] 运算
  private static final int[] table =
      new int[] {
        0x5CF5_D3ED,
        0x5812_631A,
        0xA2F7_9CD6,
        0x14DE_F9DE,
        0x0000_0000,
        0x0000_0000,
        0x0000_0000,
        0x1000_0000,
      };

  /// 调度过程中轮转的状态值，恒为偶数
  private static int secondaryState = 66;

  /// 依据 key[0] 的最低位用 [table] 对 key 与 keyIv 运算，再对 keyIv 做第二次运算
  static void xorWords(int[] key, int[] keyIv) {
    // -367276031 + 367276032 = 1, so dispatch takes the int-array branch; dispatch never reads the
    // time value passed as params.
    dispatch(new Object[] {key, keyIv}, -367276031, 367276032, (int) System.currentTimeMillis());
  }

  /// 把字节数组与整型数组交给 [ByteDecoder] 处理
  static void xorBytes(byte[] key, int[] keyIv) {
    // 1174758959 + -1174758959 = 0, which is not 1, so dispatch takes the byte-array branch.
    dispatch(new Object[] {key, keyIv}, 1174758959, -1174758959, (int) System.currentTimeMillis());
  }

  /// 按 salt 与 num 之和选择操作：和为 1 时处理整型数组，否则处理字节数组
  public static Object dispatch(Object[] args, int salt, int num, int params) {
    // Any sum other than 1 falls to the byte path, so a caller must put a byte[] first in args
    // there or the cast in mapKeyAndSeed fails.
    if (salt + num != 1) {
      return mapKeyAndSeed(args);
    } else {
      return mergeKeyAndIv(args);
    }
  }

  /// 将密匙和向量混合至最终密匙
  private static Object mergeKeyAndIv(Object[] args) {
    int[] key = (int[]) args[0];
    int[] iv = (int[]) args[1];
    primaryState = (secondaryState + 59) % 128;
    // key[0] 最低位取反
    int bit = ~key[0] & 1;
    ((Integer) WordArithmetic.dispatch(new Object[] {Integer.valueOf(bit), key, table, iv}, -719660483, 719660518, bit))
        .intValue();
    ((Integer) WordArithmetic.dispatch(new Object[] {iv, Integer.valueOf(1)}, 1537513003, -1537512998, 1)).intValue();
    int state = secondaryState + 103;
    primaryState = state % 128;
    if (state % 2 == 0) {
      throw null;
    }
    return null;
  }

  /// 将字节数组与整型数组交给 [ByteDecoder] 处理
  private static Object mapKeyAndSeed(Object[] args) {
    byte[] key = (byte[]) args[0];
    int[] iv = (int[]) args[1];
    int state = primaryState + 57;
    secondaryState = state % 128;
    ByteDecoder.dispatch(new Object[] {key, iv}, -1459673397, 1459673397, (int) System.currentTimeMillis());
    if (state % 2 != 0) {
      throw new ArithmeticException("/ by zero");
    }
    secondaryState = (primaryState + 119) % 128;
    return null;
  }
}
