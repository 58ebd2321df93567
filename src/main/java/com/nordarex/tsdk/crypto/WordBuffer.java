/*
 * Holds an int array given at construction and serves the WordSource calls plus equals and
 * hashCode through one static dispatch keyed by the sum of salt and num. Each public method packs
 * itself, and for equals the other object too, into args and passes its identity hash as params,
 * which dispatch does not read. The branches read the stored array and move the shared static
 * counters primaryState and secondaryState, each kept in 0..127 by % 128. equals and hashCode are
 * both computed from the stored array through ByteArrays rather than from object identity.
 */
package com.nordarex.tsdk.crypto;

final class WordBuffer implements WordSource {
  /// 调度过程中轮转的状态值，恒为偶数
  private static int secondaryState;

  /// 调度过程中轮转的状态值，恒为奇数
  private static int primaryState = 1;

  /// 以传入数组的副本初始化
  WordBuffer(int[] data) {
    this.words = ByteArrays.copyOf(data);
  }

  /// 构造时复制的字数组
  private int[] words;

  @Override
  public final int hashCode() {
    // -21765074 + 21765077 = 3, which selects hashWords.
    return ((Integer) dispatch(new Object[] {this}, -21765074, 21765077, System.identityHashCode(this))).intValue();
  }

  @Override
  public final boolean equals(Object o) {
    // The sum is 2, which selects sameWords; the Boolean result is unboxed on return.
    return (Boolean) dispatch(new Object[] {this, o}, -2139233736, 2139233738, System.identityHashCode(this));
  }

  @Override
  public final int[] words() {
    // The sum is 0, which matches none of 1, 2 or 3, so the default branch returns
    // ByteArrays.copyOf of the stored array.
    return (int[]) dispatch(new Object[] {this}, -203353647, 203353647, System.identityHashCode(this));
  }

  @Override
  public final int last() {
    // The sum is 1, which selects lastWord.
    return ((Integer) dispatch(new Object[] {this}, -87126043, 87126044, System.identityHashCode(this))).intValue();
  }

  /// 按 salt 与 num 之和选择操作：1 取最后一个，2 比较，3 求 hash，其余返回字数组副本
  public static Object dispatch(Object[] args, int salt, int num, int params) {
    int sel = salt + num;
    Object result;
    if (sel != 0x01) {
      if (sel != 0x02) {
        if (sel != 0x03) {
          WordBuffer self = (WordBuffer) args[0];
          secondaryState = (primaryState + 93) % 128;
          result = ByteArrays.copyOf(self.words);
          primaryState = (secondaryState + 101) % 128;
        } else {
          result = hashWords(args);
        }
      } else {
        result = sameWords(args);
      }
    } else {
      result = lastWord(args);
    }
    return result;
  }

  /// 取最后一个
  private static Object lastWord(Object[] args) {
    WordBuffer self = (WordBuffer) args[0];
    int state = primaryState;
    secondaryState = (state + 61) % 128;
    int[] words = self.words;
    // For {4, 9, 2} this reads 2; an empty array makes the index -1 and throws
    // ArrayIndexOutOfBoundsException.
    int last = words[words.length - 1];
    int check = state + 97;
    secondaryState = check % 128;
    if (check % 2 != 0) {
      throw null;
    }
    return last;
  }

  /// 比较两个 WordBuffer 的字数组内容是否一致
  private static Object sameWords(Object[] args) {
    WordBuffer self = (WordBuffer) args[0];
    Object target = args[1];
    int state = primaryState + 59;
    int masked = state % 128;
    secondaryState = masked;
    if (state % 2 != 0) {
      throw new ArithmeticException("/ by zero");
    }
    // The same reference answers true before any type check or array comparison.
    if (self == target) {
      primaryState = (masked + 7) % 128;
      return Boolean.TRUE;
    }
    if ((target instanceof WordBuffer)) {
      final WordBuffer other = (WordBuffer) target;
      boolean same = ByteArrays.equal(self.words, other.words);
      secondaryState = (primaryState + 55) % 128;
      return same;
    }
    // A null target or any target that is not a WordBuffer ends here as false, since instanceof is
    // false for null.
    primaryState = (masked + 87) % 128;
    return Boolean.FALSE;
  }

  /// 求字数组内容的 hash
  private static Object hashWords(Object[] args) {
    WordBuffer self = (WordBuffer) args[0];
    int state = secondaryState + 99;
    primaryState = state % 128;
    int hash = ByteArrays.hashOf(self.words);
    if (state % 2 == 0) {
      throw new ArithmeticException("/ by zero");
    }
    return hash;
  }
}
