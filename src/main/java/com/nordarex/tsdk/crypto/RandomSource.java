package com.nordarex.tsdk.crypto;

import java.security.SecureRandom;

public interface RandomSource {
  /**
   * @return the {@code SecureRandom} instance to use
   */
  SecureRandom secureRandom();

}
