/*
 * Holds a new SecureKeyHolder under HolderKeys.scroll for the given source.
 */
package com.nordarex.tsdk.crypto

class ScrollRenderer(source: HolderSource) :
        BaseHolder<SecureKeyHolder>(
                source,
                HolderKeys.scroll,
                SecureKeyHolder()
        )
