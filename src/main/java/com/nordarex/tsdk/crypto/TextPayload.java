/*
 * Payload type whose only behaviour is handing its nullable text and a null second argument to
 * AbstractItem.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class TextPayload extends AbstractItem {
    public TextPayload(@Nullable String text) {
        super(text, null);
    }
}
