/*
 * Derives four constant nodes from a root labelled "1.3.101", each by one child call followed by
 * freeze.
 */
package com.nordarex.tsdk.crypto;

public interface CurveOids {
    public static final KeyStore2 root    = new KeyStore2("1.3.101");
    
    public static final KeyStore2 curve110 = root.child("110").freeze();
    public static final KeyStore2 curve111 = root.child("111").freeze();
    public static final KeyStore2 curve112 = root.child("112").freeze();
    public static final KeyStore2 curve113 = root.child("113").freeze();
}
