package com.nordarex.tsdk.crypto;

/** What a {@link StateHandler} asks before it marks each of its two stages done. */
interface StateOwner {
    boolean allowsFirstStage();

    boolean allowsSecondStage();
}
