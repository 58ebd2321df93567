/*
 * Checked exception with no fields and only the implicit no-argument constructor.
 */
package com.nordarex.tsdk.crypto;

public final class FocusException extends Exception {}
