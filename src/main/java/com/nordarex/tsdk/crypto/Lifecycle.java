/*
 * Declares paired start and stop calls for a component that runs between them.
 */
package com.nordarex.tsdk.crypto;

public interface Lifecycle {
   void start();

   void stop();
}
