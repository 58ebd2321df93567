/*
 * Declares a timeout setter plus accessors for a ScrollListener and an AbstractValue.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface EuropeEndpoint {
   void setFocusTimeout(long timeout);

   @NotNull
   ScrollListener getScrollListener();

   @NotNull
   AbstractValue mode();
}
