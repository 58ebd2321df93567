/*
 * Declares five short-valued operations, with no fields or bodies, that ShortOps overrides and
 * routes through its dispatch method.
 */
package com.nordarex.tsdk.crypto;

abstract class ShortSource {

    protected abstract short mixShort(short value);

    protected abstract short pickShort(int bits);

    protected abstract short foldShort(short value);

    protected abstract short flipShort(short value);

    protected abstract short combineShorts(short a, short b);
}
