/*
 * Declares a class with no fields or methods, so its instances hold no state.
 */
package com.nordarex.tsdk.crypto;

public class EmptyMarker {
}
