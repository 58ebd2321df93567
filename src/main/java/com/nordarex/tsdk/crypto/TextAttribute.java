/*
 * Attribute type that only passes its nullable text and a null second argument to AbstractItem.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class TextAttribute extends AbstractItem {
    public TextAttribute(@Nullable String text) {
        super(text, null);
    }
}
