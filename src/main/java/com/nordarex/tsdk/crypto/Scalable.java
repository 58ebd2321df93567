/*
 * Extends Feedback with a setter that takes a float level.
 */
package com.nordarex.tsdk.crypto;

public interface Scalable extends Feedback {
   void setVolume(float density);
}
