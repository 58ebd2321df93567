package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Holder of three {@link BigInteger} values and an optional {@link ByteBlock3}.
 */
public class BigIntHolder implements ByteSource4 {
  private BigInteger first, second, third;
  private ByteBlock3 block;
  
  
  /**
   * Constructor with {@link ByteBlock3}.
   * 
   * @param first
   *          {@link BigInteger}
   * @param second
   *          {@link BigInteger}
   * @param third
   *          {@link BigInteger}
   * @param block
   *          {@link ByteBlock3}
   */
  public BigIntHolder(BigInteger first, BigInteger second, BigInteger third,
        ByteBlock3 block)
  {
    this.third = third;
    this.first = first;
    this.second = second;
    this.block = block;
  }
  
  
  /**
   * Constructor without {@link ByteBlock3}.
   * 
   * @param first
   *          {@link BigInteger}
   * @param second
   *          {@link BigInteger}
   * @param third
   *          {@link BigInteger}
   */
  public BigIntHolder(BigInteger first, BigInteger second, BigInteger third)
  {
    // The block stays null here, so block() returns null.
    this.third = third;
    this.first = first;
    this.second = second;
  }
  
  
  /**
   * Get {@link ByteBlock3}.
   * 
   * @return {@link ByteBlock3}, or null if none was given
   */
  public final ByteBlock3 block()
  {
    return block;
  }
  
  
  /**
   * Get third.
   * 
   * @return {@link BigInteger}
   */
  public final BigInteger third()
  {
    return third;
  }
  
  
  /**
   * Get second.
   * 
   * @return {@link BigInteger}
   */
  public final BigInteger second()
  {
    return second;
  }
  
  
  /**
   * Get first.
   * 
   * @return {@link BigInteger}
   */
  public final BigInteger first()
  {
    return first;
  }
  
  
  /**
   * {@inheritDoc}
   * 
   * @see Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // XOR keeps the hash consistent with equals, since the block is left out of both. Swapped
    // values hash alike, and two equal values cancel each other. A null value throws
    // NullPointerException.
    return first.hashCode() ^ second.hashCode() ^ third.hashCode();
  }
  
  
  /**
   * {@inheritDoc}
   * <p/>
   * Only the three {@link BigInteger} values are compared; the block is not.
   * 
   * @see Object#equals(Object)
   */
  @Override
  public boolean equals(Object other)
  {
    // Also returns false for null. Subclass instances can still compare equal.
    if (!(other instanceof BigIntHolder)) {
      return false;
    }
    BigIntHolder holder = (BigIntHolder) other;
    // Each field is compared with equals, so a null value on either side throws
    // NullPointerException.
    return holder.first.equals(first)
        && holder.second.equals(second)
        && holder.third.equals(third);
  } 
}
