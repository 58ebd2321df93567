/*
 * Declares an empty public class with no members of its own.
 */
package com.nordarex.tsdk.crypto;

public class EmptyHolder {
}
