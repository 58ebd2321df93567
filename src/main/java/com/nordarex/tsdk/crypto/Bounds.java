/*
 * Plain mutable holder of a public min and max int, both 0 until assigned.
 */
package com.nordarex.tsdk.crypto;

public final class Bounds {
    public int min;
    public int max;
}
