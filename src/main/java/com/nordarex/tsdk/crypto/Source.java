/*
 * Declares a size and a single byte value for implementers to supply.
 */
package com.nordarex.tsdk.crypto;

interface Source {
    int size();

    byte value();
}
