/*
 * Holds a new BlockCipher3 under HolderKeys.text for the given source.
 */
package com.nordarex.tsdk.crypto

class TextRenderer(source: HolderSource) :
        BaseHolder<BlockCipher3>(
                source,
                HolderKeys.text,
                BlockCipher3()
        )
