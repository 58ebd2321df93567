/*
 * Content type with no state of its own that passes null to its superclass constructor.
 */
package com.nordarex.tsdk.crypto;

public final class ContentView extends AbstractContent {
    public ContentView() {
        super(null);
    }
}
