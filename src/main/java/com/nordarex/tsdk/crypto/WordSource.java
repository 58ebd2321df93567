package com.nordarex.tsdk.crypto;

/// 提供整型字数组的接口
public interface WordSource {
  /// 返回字数组
  public int[] words();

  /// 取最后一个
  public int last();
}
