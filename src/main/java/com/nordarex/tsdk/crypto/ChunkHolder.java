/*
 * Holds a new empty ChunkList under an optional key, using the default holder settings.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class ChunkHolder extends BaseHolder<ChunkList> {
    public ChunkHolder(@Nullable Key key) {
        super(key, HolderDefaults.settings(), new ChunkList());
    }
}
